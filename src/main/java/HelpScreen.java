/*
 * Shows a scrollable help list of the keypad controls and returns to the settings or game screen
 * when closed. Key handling is split in two: keyPressed only filters a code into the static
 * selectedKey and requests a repaint, and paint calls handleKey before drawing, so each accepted
 * key acts once inside the next paint. The cursor is the index of the first of seven visible list
 * lines. The two constructors choose where closing leads.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class HelpScreen extends FullCanvas {

    SettingsCanvas owner;
    int cursor = 0;
    int tick = 0;
    static int screenWidth = 128;
    static int screenHeight = 128;
    /**
     * KEY_NUM9, which keyPressed never accepts, means no key is waiting.
     */
    static int selectedKey = KEY_NUM9; // No selection
    int mode = 0; // 0 = return to Settings, 1 = return to GameCanvas
    /**
     * Written into GameCanvas.gameState when a mode 1 screen closes; it stays 0 unless set from
     * outside.
     */
    int savedState;
    /**
     * Bit flags for one key press: 0x01 for digits 0 to 8, 0x02 for star, 0x04 for a negative
     * code, 0x08 for the FIRE action; any set bit accepts the key.
     */
    int pending = 0;

    static final String key[] = {
        "1 - Up-Left",
        "2 - Up",
        "3 - Up-Right",
        "4 - Left",
        "5 - Kick",
        "6 - Right",
        "7 - Down-Left",
        "8 - Down",
        "9 - Down-Right",
        "0 - Help",
        "* - Sound"
    };

    HelpScreen(SettingsCanvas owner)  {
        this.owner = owner;
        mode = 0;
        cursor = 0;
        repaint();
    }

    /**
     * Mode 1 takes the shared settings canvas from MenuCanvas for its images and display, and on
     * close goes to the game canvas instead.
     */
    HelpScreen()  {
        this.owner = MenuCanvas.settingsCanvas;
        mode = 1;
        cursor = 0;
        repaint();
    }

    protected void keyPressed(int keyCode) {

        //Checking for legal key codes
        pending   |=  ((keyCode >= KEY_NUM0 && keyCode < KEY_NUM9) ? 0x01 : 0x00); // 48-56
        pending   |=  ((keyCode == KEY_STAR) ? 0x02 : 0x00); // 42
        pending   |=  ((keyCode < 0) ? 0x04 : 0x00);
        pending   |=  ((getGameAction(keyCode) == FIRE) ? 0x08 : 0x00);

        // When no bit is set, pending is already 0, so it only needs clearing after an accepted
        // key.
        if ((pending > 0)) {
            selectedKey = keyCode;
            pending = 0;
            repaint();
        }
    }

    protected void handleKey(int keyCode) {
        selectedKey = KEY_NUM9; // Reset so the key is handled only once

        // Both soft keys and keys 1 and 3 close the screen; every other key is handled below and
        // returns without closing.
        if (keyCode != KEY_SOFTKEY2 && keyCode != KEY_NUM3 && keyCode != KEY_SOFTKEY1 && keyCode != KEY_NUM1) {
            // FIRE and key 5 do nothing here.
            if (getGameAction(keyCode) != FIRE && keyCode != KEY_NUM5) {
                switch (keyCode) {
                    // Left and right only redraw; the list does not move sideways.
                    case -4:
                    case KEY_NUM6:
                        {
                            repaint();
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        {
                            repaint();
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        {
                            GameSound.playSound(0);
                            // Cursor stays within 0 to 4: seven of the 11 lines show at once, and
                            // 4 + 6 reaches the last index 10.
                            cursor += (cursor < 4 ? 1 : 0);
                            repaint();
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        {
                            GameSound.playSound(0);
                            // Stops at 0, the first list line.
                            cursor -= (cursor == 0 ? 0 : 1);
                            repaint();
                        }
                        break;
                }
            }
            return;
        }

        if (mode == 0) {
            owner.menu.midlet.display.setCurrent(owner);
            owner.repaint();
        }
        else if (mode == 1) {
            owner.menu.midlet.display.setCurrent(owner.menu.midlet.gameCanvas);
            // Puts savedState back into the game's state variable as the game canvas is shown.
            GameCanvas.gameState = savedState;
        }
    }

    protected void paint(Graphics g) {

        // The waiting key runs first, so a close or scroll takes effect before this frame is
        // drawn, and selectedKey is KEY_NUM9 again afterwards.
        handleKey(selectedKey);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0x0A047C);
        g.fillRoundRect(1, 0, screenWidth - 3, 18, 6, 6);
        g.setColor(0xFF);
        g.fillRoundRect(2, -2, screenWidth - 5, 18, 6, 6);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xFFFFFF);
        g.drawString("Help", 10, 1, Graphics.TOP | Graphics.LEFT);
        // The 14 by 14 clip at the top right shows only icon rows 112 to 125, since the clip top 3
        // minus the image top -109 gives 112.
        g.setClip(screenWidth - 15, 3, 14, 14);
        g.drawImage(owner.icons, screenWidth - 16, -109, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);

        // A 12 by 6 window above the list shows one part of the selector image; the image offset
        // picks which part, one for cursor 0, the top limit, and another otherwise.
        g.setClip(4, 32, 12, 6);
        g.setColor(0xFFFFFF);
        g.fillRect(4, 32, 12, 6);

        if (cursor == 0) {
            g.drawImage(owner.selector, 4, 24, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawImage(owner.selector, 4, 17, Graphics.TOP | Graphics.LEFT);
        }


        // The same kind of window below the list, with its offset chosen by whether the cursor has
        // reached 4.
        g.setClip(4, 105, 12, 6);
        // Cursor 4 is the last scroll position.
        if (cursor > 3) {
            g.drawImage(owner.selector, -11, 90, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawImage(owner.selector, -11, 97, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(0x0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Keys:", 25, 25, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.fillRect(25, 40, 150, 125);
        g.setColor(0x40A040);
        // Draws key[cursor] to key[cursor + 6] in 11 pixel steps from y 40; at cursor 4 the last
        // line is key[10] at y 106.
        for (int i = cursor; i < cursor + 7; i++) {
            g.drawString(key[i], 25, (40 + ((i - cursor) * 11)), Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x88);
        // The box starts left of the screen and runs below it, so only its top right part shows
        // behind OK.
        g.fillRoundRect(-2, screenHeight - 12, 30, 22, 8, 8);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("OK", 6, screenHeight - 10, Graphics.TOP | Graphics.LEFT);
    }
}
