/*
 * Draws the main menu of five stacked items and acts on the chosen one: resume, start a round,
 * open settings, show the about screen or exit. keyPressed only records a key and asks for a
 * repaint. paint then passes that key to handleKey before drawing, so all menu logic runs inside
 * the paint call. SettingsCanvas fills in the static match options here, and busy keeps this
 * screen from reacting while settings are open.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuCanvas extends FullCanvas {

  public boolean continueHidden = false;
  private static Image logo;
  private static Image ballImage;

  /**
   * Indexes the rows from top to bottom: 0 Continue, 1 New Game, 2 Settings, 3 About, 4 Exit.
   */
  static int selectedItem = 0;
  static int itemChanged = 0;
  /**
   * Holds the key saved by keyPressed until paint hands it to handleKey. KEY_NUM9 means nothing is
   * pending.
   */
  static int lastKey = KEY_NUM9;
  public static int busy = 0;

  int mode, savedState;
  static int width = 128;
  static int height = 128;

  static GameMidlet midlet;

  /**
   * SettingsCanvas overwrites these match options when Start is pressed there.
   */
  public static int difficulty = 0, homeTeam = 0, formColor = 0, matchTime = 120,
      awayTeam = 0, sideWidth = 0, colorCount = 10;

  public static final String[] teamNames = SettingsCanvas.teamNames;

  static SettingsCanvas settingsCanvas = new SettingsCanvas();

  /**
   * Opens on New Game with Continue hidden. A failed ball image load only prints a stack trace,
   * which leaves ballImage null.
   */
  MenuCanvas(GameMidlet midlet) {
    this.midlet = midlet;
    mode = 1;
    busy = 0;
    continueHidden = true;
    selectedItem = 1;

    try {
      ballImage = Image.createImage("/ballm.png");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    repaint();
  }

  protected void keyPressed(int keyCode) {

    if (busy != 0) {
      return;
    }
    else {
      // & binds tighter than |, so this accepts keys 0 through 8, star, any negative code such as
      // the soft keys and arrows, or a key mapped to FIRE.
      if ( (keyCode >= KEY_NUM0) & (keyCode < KEY_NUM9) | (keyCode == KEY_STAR) | (keyCode < 0) |
          (getGameAction(keyCode) == Canvas.FIRE)) {
        lastKey = keyCode;
        repaint();
      }
    }
  }

  /**
   * Resets lastKey first, so the stored key is acted on once even though the repaint calls below
   * lead back into paint.
   */
  protected void handleKey(int keyCode) {
    lastKey = KEY_NUM9;
    if (keyCode == KEY_SOFTKEY2 || keyCode == KEY_NUM3) {
    }
    else if ( (getGameAction(keyCode) == Canvas.FIRE) || (keyCode == KEY_NUM5) ||
             (keyCode == KEY_SOFTKEY1)) {
      switch (selectedItem) {
        case 0:
          // Resumes the match by restoring the state held in savedState.
          GameCanvas.gameState = savedState;
          this.continueHidden = true;
          GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
          break;
        case 1:
          // Starts a round with game type 0, the same index SettingsCanvas passes for Single.
          GameMidlet.gameCanvas.startRound(0);

          GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
          break;
        case 2:
          SettingsCanvas.locked = 0;
          settingsCanvas.resetSelection();
          GameMidlet.display.setCurrent(settingsCanvas);
          // Blocks menu keys while settings are shown. SettingsCanvas sets busy back to 0 when it
          // returns here.
          busy = 1;
          break;
        case 3:
          AboutScreen infoScreen = new AboutScreen(this);
          GameMidlet.display.setCurrent(infoScreen);
          break;
        case 4:
          GameMidlet.display.setCurrent(null);
          // Ends the MIDlet through exit(), which calls destroyApp so the match loop stops.
          midlet.exit();
          break;
      }
    }
    else {
      switch (keyCode) {
        case -1:
        case KEY_NUM2:
          GameSound.playSound(0);
          // Up stops at 0 and down at 4. paint then moves item 0 to 1 while continueHidden is set.
          selectedItem -= (selectedItem == 0) ? 0 : 1;
          itemChanged = 0;
          repaint();
          break;
        case -2:
        case KEY_NUM8:
          GameSound.playSound(0);
          selectedItem += (selectedItem == 4) ? 0 : 1;
          itemChanged = 0;
          repaint();
          break;
        case -3:
        case KEY_NUM4:

          repaint();
          break;
        case -4:
        case KEY_NUM6:

          repaint();
          break;
      }
    }
  }

  protected void paint(Graphics g) {
    // Keys are handled before drawing, so the picture always shows the result of the key just
    // processed.
    handleKey(lastKey);
    if (continueHidden && selectedItem == 0)
      selectedItem = 1;
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, height);

    g.setColor(0x0A047C);
    g.fillRoundRect(1, 0, width - 3, 27, 6, 6);
    g.setColor(0x0000FF);
    g.fillRoundRect(2, -2, width - 5, 27, 6, 6);
    g.drawImage(ballImage, width - 4, 2, Graphics.TOP | Graphics.RIGHT);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.setColor(0xFFFFFF);
    g.drawString("Real Soccer", width / 2, 6, Graphics.HCENTER | Graphics.TOP);

    g.setColor(0x000000);

    // Continue is drawn only while continueHidden is false.
    if (!continueHidden) {
      if (selectedItem != 0)
        g.drawString("Continue", 25, 45, Graphics.LEFT | Graphics.BOTTOM);
      else {
        g.setColor(0x0000FF);
        g.fillRoundRect(21, 28, 88, 20, 4, 4);
        g.setColor(0xFFFFFF);
        g.drawString("Continue", 25, 45, Graphics.LEFT | Graphics.BOTTOM);
        g.setColor(0x000000);
      }
    }
    // Each row sits 18 pixels below the one before: item i has its highlight at y = 28 + 18·i and
    // its text bottom at 45 + 18·i, so Settings (2) uses 64 and 81.
    if (selectedItem != 1)
      g.drawString("New Game", 25, 63, Graphics.LEFT | Graphics.BOTTOM);
    else {
      g.setColor(0x0000FF);
      g.fillRoundRect(21, 46, 88, 20, 4, 4);
      g.setColor(0xFFFFFF);
      g.drawString("New Game", 25, 63, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0x000000);
    }

    if (selectedItem != 2)
      g.drawString("Settings", 25, 81, Graphics.LEFT | Graphics.BOTTOM);
    else {
      g.setColor(0x0000FF);
      g.fillRoundRect(21, 64, 88, 20, 4, 4);
      g.setColor(0xFFFFFF);
      g.drawString("Settings", 25, 81, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0x000000);
    }

    if (selectedItem != 3)
      g.drawString("About", 25, 99, Graphics.LEFT | Graphics.BOTTOM);
    else {
      g.setColor(0x0000FF);
      g.fillRoundRect(21, 82, 88, 20, 4, 4);
      g.setColor(0xFFFFFF);
      g.drawString("About", 25, 99, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0x000000);
    }

    if (selectedItem != 4)
      g.drawString("Exit", 25, 117, Graphics.LEFT | Graphics.BOTTOM);
    else {
      g.setColor(0x0000FF);
      g.fillRoundRect(21, 100, 88, 20, 4, 4);
      g.setColor(0xFFFFFF);
      g.drawString("Exit", 25, 117, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0x000000);
    }

  }
}
