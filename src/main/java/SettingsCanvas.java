/*
 * Shows seven settings rows, each with a chosen index in optionValues, and turns the choices into
 * match options. Like the menu, keyPressed only stores a key, and paint runs handleKey before
 * drawing. Up and down move between rows, left and right step the row's value, and FIRE hands the
 * row to OptionsScreen. Start copies the values into MenuCanvas statics, GameMidlet.roundTime and
 * GameSound.enabled, then starts a round. Main goes back to the menu and locks this screen's
 * input.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SettingsCanvas extends FullCanvas {
  static Image icons, selector;
  /**
   * lastKey KEY_NUM9 means no key is pending. keyPressed never stores it, and handleKey has no
   * branch for it.
   */
  static int selectedRow = 0, selectedColumn = 0, lastKey = KEY_NUM9;
  /**
   * A nonzero value makes keyPressed drop every key. It is set when returning to the menu and
   * cleared by resetSelection, which MenuCanvas calls before showing this screen again.
   */
  public static int locked = 0;
  int resetFlag;
  static int width = 128, height = 128;
  MenuCanvas menu;

  /**
   * Number of choices per row; left and right keep optionValues[row] within 0 to count−1. Rows are
   * 0 your team, 1 CPU team, 2 game time, 3 form color, 4 game type, 5 difficulty, 6 sound.
   */
  static int[] optionCounts = {
      72, 71, 8, 10, 2, 3, 2};
  /**
   * Current choice per row. These survive return visits because resetSelection leaves them alone.
   */
  static int[] optionValues = {
      0, 0, 0, 0, 0, 0, 0};

  static final String[] teamNames = new String[] {
      "AC Milan", "Ajaccio", "Alaves", "Arsenal", "AS Roma", "Aston Villa",
      "Atalanta", "Auxerre", "Barcelona", "Bastia", "Birmingham", "Blackburn", "Bochum", "Bologna",
      "Bolton W.", "Bordeaux", "Brescia", "Chelsea", "Chievo", "Como", "Dynamo Kyiv", "Empoli",
      "Espanyol", "Everton", "Fulham", "Guingamp", "Hannover", "Hertha BSC", "Inter Milan",
      "Juventus", "Lazio", "Le Havre", "Leeds U.", "Lens", "Leverkusen", "Lille", "Liverpool",
      "Lyon", "Malaga", "Mallorca", "Manchester", "Marseille", "Modena", "Monaco", "Munich",
      "Nantes", "Newcastle", "Nice", "Nurnberg", "Osasuna", "Paris S.G.", "Parma", "Perugia",
      "Piacenza", "Real Betis", "Real Madrid", "Reggina", "Rennes", "Schalke", "Sedan", "Sevilla",
      "Sochaux", "Strasbourg", "Stuttgart", "Sunderland", "Torino", "Tottenham", "Troyes", "Udinese",
      "Valencia", "Valladolid", "Villarreal", "West Ham", "Wolfsburg"};

  /**
   * paint fills this with teamNames minus the player's team, so the CPU team index points into
   * this list.
   */
  static final String[] teamNamesShown = new String[] {
      "AC Milan", "Ajaccio", "Alaves", "Arsenal", "AS Roma", "Aston Villa",
      "Atalanta", "Auxerre", "Barcelona", "Bastia", "Birmingham", "Blackburn", "Bochum", "Bologna",
      "Bolton W.", "Bordeaux", "Brescia", "Chelsea", "Chievo", "Como", "Dynamo Kyiv", "Empoli",
      "Espanyol", "Everton", "Fulham", "Guingamp", "Hannover", "Hertha BSC", "Inter Milan",
      "Juventus", "Lazio", "Le Havre", "Leeds U.", "Lens", "Leverkusen", "Lille", "Liverpool",
      "Lyon", "Malaga", "Mallorca", "Manchester", "Marseille", "Modena", "Monaco", "Munich",
      "Nantes", "Newcastle", "Nice", "Nurnberg", "Osasuna", "Paris S.G.", "Parma", "Perugia",
      "Piacenza", "Real Betis", "Real Madrid", "Reggina", "Rennes", "Schalke", "Sedan", "Sevilla",
      "Sochaux", "Strasbourg", "Stuttgart", "Sunderland", "Torino", "Tottenham", "Troyes", "Udinese",
      "Valencia", "Valladolid", "Villarreal", "West Ham", "Wolfsburg"};

  /**
   * Order matches the roundTime cases in handleKey, which store the same times in seconds.
   */
  static final String[] timeNames = new String[] {
      "1 min", "2 min", "3 min", "5 min", "10 min", "15 min", "20 min", "30 min"};
  static final String[] colorNames = new String[] {
      "White", "Orange", "Tomato", "Black", "DarkBlue", "SkyBlue", "Peru", "Red", "Teal", "Green"};

  static final String[] typeNames = new String[] {
      "Single", "Cup"};
  static final String[] difficultyNames = new String[] {
      "Easy", "Normal", "Hard"};
  static final String[] soundNames = new String[] {
      "on", "off"};
  OptionsScreen optionPicker = new OptionsScreen(this);

  SettingsCanvas() {
    menu = GameMidlet.menuCanvas;
    resetFlag = 1;
    locked = 0;
    selectedRow = 0;
    try {
      icons = Image.createImage("/icons.png");
      selector = Image.createImage("/sel.png");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts the cursor on the first row and unlocks input without changing any chosen value.
   */
  void resetSelection() {
    resetFlag = 1;
    locked = 0;
    selectedRow = 0;
    repaint();
  }

  protected void keyPressed(int keyCode) {
    if (locked != 0) {
      return;
    }
    else {
      // & binds tighter than |, so this accepts 0 through 8, star, negative codes and FIRE.
      if ( (keyCode >= KEY_NUM0) & (keyCode < KEY_NUM9) | (keyCode == KEY_STAR) | (keyCode < 0) |
          (getGameAction(keyCode) == Canvas.FIRE)) {
        lastKey = keyCode;
        repaint();
      }
    }
  }

  protected void handleKey(int keyCode) {
    // Cleared first so the key is handled once. The repaint calls below re-enter paint with
    // nothing pending.
    lastKey = KEY_NUM9;
    if (keyCode == KEY_SOFTKEY2 || keyCode == KEY_NUM3) { // back to the main menu
      MenuCanvas.busy = 0;
      GameMidlet.display.setCurrent(GameMidlet.menuCanvas);
      locked = 1;
      GameMidlet.menuCanvas.repaint();
    }
    else if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_NUM1) { // apply settings and start the game
      MenuCanvas.homeTeam = optionValues[0];
      MenuCanvas.difficulty = optionValues[5];
      MenuCanvas.formColor = optionValues[3];
      // The CPU choice skips the player's team, so indexes at or past it shift up by one. With
      // home 3, CPU 3 gives away team 4, while CPU 2 stays 2.
      MenuCanvas.awayTeam = optionValues[1] + ( (optionValues[1] < optionValues[0]) ? 0 : 1);
      // Halves the form color index and adds 2, so color 7 gives 2 + 3 = 5.
      MenuCanvas.sideWidth = 2 + (optionValues[3] / 2);
      // Converts the timeNames entry to seconds, so index 3 ("5 min") gives 300.
      switch (optionValues[2]) {
        case 0:
          GameMidlet.roundTime = 60;
          break;
        case 1:
          GameMidlet.roundTime = 120;
          break;
        case 2:
          GameMidlet.roundTime = 180;
          break;
        case 3:
          GameMidlet.roundTime = 300;
          break;
        case 4:
          GameMidlet.roundTime = 600;
          break;
        case 5:
          GameMidlet.roundTime = 900;
          break;
        case 6:
          GameMidlet.roundTime = 1200;
          break;
        case 7:
          GameMidlet.roundTime = 1800;
          break;
      }

      // Sound row index 1 is "off" in soundNames.
      if (optionValues[6] == 1) {
        GameSound.enabled = false;
      }
      else {
        GameSound.enabled = true;
      }
      // Passes the game type index: 0 Single, 1 Cup.
      GameMidlet.gameCanvas.startRound(optionValues[4]);
      GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
    }
    else if (getGameAction(keyCode) == Canvas.FIRE || keyCode == KEY_NUM5) {
      optionPicker.selectOption(selectedRow);
      GameMidlet.display.setCurrent(optionPicker);
    }
    else if (keyCode == KEY_NUM0) {
      HelpScreen infoScreen = new HelpScreen(this);
      GameMidlet.display.setCurrent(infoScreen);
    }
    else {
      switch (keyCode) {
        case -1:
        case KEY_NUM2:
          GameSound.playSound(0);
          // Up stops at row 0 and down at row 6. Moving resets selectedColumn.
          selectedRow -= (selectedRow == 0) ? 0 : 1;
          selectedColumn = 0;
          repaint();
          break;
        case -2:
        case KEY_NUM8:
          GameSound.playSound(0);
          selectedRow += (selectedRow == 6) ? 0 : 1;
          selectedColumn = 0;
          repaint();
          break;
        case -3:
        case KEY_NUM4:
          // Values stop at both ends, so game time stays at 7 ("30 min") when right is pressed
          // there.
          if (optionValues[selectedRow] > 0) {
            optionValues[selectedRow]--;
          }
          GameSound.playSound(0);
          repaint();
          break;
        case -4:
        case KEY_NUM6:
          if (optionValues[selectedRow] < (optionCounts[selectedRow] - 1)) {
            optionValues[selectedRow]++;
          }
          GameSound.playSound(0);
          repaint();
          break;
      }
    }

  }

  protected void paint(Graphics g) {
    handleKey(lastKey);

    // Sound is set from the sound row on every paint, so the key click follows a toggle from the
    // next key on.
    if (optionValues[6] == 1) {
      GameSound.enabled = false;
    }
    else {
      GameSound.enabled = true;
    }

    // the CPU team list leaves out the player's team
    if(selectedRow<=1){
    for (int i = 0; i < optionValues[0]; i++) {
      teamNamesShown[i] = teamNames[i];
    }
    for (int i = (optionValues[0] + 1); i < optionCounts[0]; i++) {
      teamNamesShown[i - 1] = teamNames[i];
    }
    }

    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, height);
    g.setColor(0x0A047C);
    g.fillRoundRect(1, 0, width - 3, 18, 6, 6);
    g.setColor(0x0000FF);
    g.fillRoundRect(2, -2, width - 5, 18, 6, 6);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.setColor(0xFFFFFF);
    g.drawString("Game Settings", 10, 1, Graphics.TOP | Graphics.LEFT);
    // The clip exposes one 14 by 14 area of the icon sheet, which is drawn shifted upward. The
    // clip is then reset so later drawing is not cut off.
    g.setClip(width - 16, 3, 14, 14);
    g.drawImage(icons, width - 16, -98, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, width, height);

    g.setColor(0x125212);
    // Row bars are 14 pixels apart from y 20, matching the label and value text at 22 + 14·i.
    for (int i = 0; i < 7; i++) {
      g.fillRoundRect(0, 20 + (14 * i), width - 1, 12, 4, 4);
    }

    g.setColor(0x087308);
    for (int i = 0; i < 7; i++) {
      g.fillRoundRect(1, 19 + (14 * i), width - 3, 12, 4, 4);
    }

    g.setColor(0x2E9B2E);
    for (int i = 0; i < 7; i++) {
      g.drawLine(80, 21 + (14 * i), 80, 40 + (13 * i));
    }


    g.setColor(0x87E587);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString("Your team", 2, 22, Graphics.TOP | Graphics.LEFT);
    g.drawString("CPU team", 2, 36, Graphics.TOP | Graphics.LEFT);
    g.drawString("Game time", 2, 50, Graphics.TOP | Graphics.LEFT);
    g.drawString("Form color", 2, 64, Graphics.TOP | Graphics.LEFT);
    g.drawString("Game type", 2, 78, Graphics.TOP | Graphics.LEFT);
    g.drawString("Difficulty", 2, 92, Graphics.TOP | Graphics.LEFT);
    g.drawString("Sound", 2, 106, Graphics.TOP | Graphics.LEFT);

    // The selector image is clipped to a 21 by 7 window on the chosen row, so row 2 draws at y 50.
    g.setClip(57, 22 + (14 * selectedRow), 21, 7);
    g.drawImage(selector, 54, 22 + (14 * selectedRow), Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, width, height);

    g.setColor(0xFFFFFF);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString(teamNames[optionValues[0]], 81, 22, Graphics.TOP | Graphics.LEFT);
    // The CPU team is read from the reduced list, matching how handleKey maps it back to awayTeam.
    g.drawString(teamNamesShown[optionValues[1]], 81, 36, Graphics.TOP | Graphics.LEFT);
    g.drawString(timeNames[optionValues[2]], 81, 50, Graphics.TOP | Graphics.LEFT);
    g.drawString(colorNames[optionValues[3]], 81, 64, Graphics.TOP | Graphics.LEFT);
    g.drawString(typeNames[optionValues[4]], 81, 78, Graphics.TOP | Graphics.LEFT);
    g.drawString(difficultyNames[optionValues[5]], 81, 92, Graphics.TOP | Graphics.LEFT);
    g.drawString(soundNames[optionValues[6]], 81, 106, Graphics.TOP | Graphics.LEFT);

    g.setColor(0x000088);
    g.fillRoundRect(width / 2 - 45 / 2 - 2, height - 11, 45, 12, 8, 8);
    g.fillRoundRect( -2, height - 11, 35, 12, 8, 8);
    g.fillRoundRect(98, height - 11, 29, 12, 8, 8);
    g.setColor(0xFFFFFF);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // The labels match the keys: left soft key starts, right soft key returns to the menu, and 0
    // opens help.
    g.drawString("Start", 3, height - 10, Graphics.TOP | Graphics.LEFT);
    g.drawString("Main", width - 3, height - 10, Graphics.TOP | Graphics.RIGHT);
    g.drawString("0 - Help", width / 2, height - 10, Graphics.TOP | Graphics.HCENTER);

  }
}
