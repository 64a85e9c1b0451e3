import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static credits screen laid out for 128 x 128. keyPressed stores the key and paint processes it.
 */
class AboutScreen extends FullCanvas {
    int pressCount = 0;
    MenuCanvas owner;
    int frameCounter = 0;
    static int width = 128;
    static int height = 128;

    /** Tracks the last key pressed */
    static int lastKey = Canvas.KEY_NUM9;

    int ready = 0;

    int infoIndex;

  
    static final String[] aboutLines = {
        "(c) Developer:", "Alex Sample, Sample Studio", "(c) Publisher:", "publisher.example"
    };

    /** Constructor: Initializes the About screen that returns to the given menu */
    AboutScreen(MenuCanvas menu) {
        owner = menu;
        ready = 1;
        repaint();
    }

    /** Handles key press events and stores the last key pressed */
    protected void keyPressed(int keyCode) {
        // 9 is excluded because KEY_NUM9 marks "no key". Negative codes are soft and arrow keys. &
        // binds before |.
        if (keyCode >= KEY_NUM0 & keyCode < KEY_NUM9 | keyCode == KEY_STAR | keyCode < 0 | getGameAction(keyCode) == FIRE) {
            lastKey = keyCode;
            repaint();
        }
    }

    /** Handles the action based on the key pressed */
    protected void handleKey(int action) {
        // Clear the key before handling it so the repaint it triggers does not handle it again.
        lastKey = Canvas.KEY_NUM9;

        if (action == KEY_SOFTKEY1 || action == KEY_NUM1) {
            // Back button functionality
            GameMidlet.display.setCurrent(owner);
            owner.repaint();
        }
        else if (getGameAction(action) == FIRE || action == KEY_NUM5) {
            // Nothing to select on this screen
        }
        else {
            // Arrow codes -1..-4 pair with 2, 8, 4 and 6. Both only repaint.
            switch (action) {
            case KEY_NUM2:
            case -1:
                repaint();
                break;

            case KEY_NUM4:
            case -3:
                repaint();
                break;

            case KEY_NUM6:
            case -4:
                repaint();
                break;

            case KEY_NUM8:
            case -2:
                repaint();
                break;
            }
        }
    }

    /** Handles the painting of the About screen */
    protected void paint(Graphics g) {
        // This must run before drawing because it may switch the display back to the menu.
        handleKey(lastKey);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        // Draw title bar
        g.setColor(0x0a047c);
        g.fillRoundRect(1, 0, width - 3, 18, 6, 6);

        g.setColor(0x0000ff);
        g.fillRoundRect(2, -2, width - 5, 18, 6, 6);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xffffff);
        g.drawString("About", width / 2, 1, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, width, height);

        // Draw about information
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x000000);
        for (int i = 0; i < 4; i++) {
            g.drawString(aboutLines[i], 5, 30 + 14 * i, Graphics.TOP | Graphics.LEFT);
        }

        // Draw "OK" button
        g.setColor(0x000088);
        // The box runs past the left and bottom edges, so only its top-right corner shows rounded.
        g.fillRoundRect(-2, height - 12, 30, 22, 8, 8);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("OK", 6, height - 10, Graphics.TOP | Graphics.LEFT);
    }
}
