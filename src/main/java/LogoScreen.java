/*
 * Shows a logo image once with a sound, then moves to the menu canvas on the next paint. A Timer
 * drives those paints through RepaintTask, first at once and then every four seconds.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LogoScreen extends FullCanvas {

    private Image logoImage;
    private TimerTask logoTask;
    private Timer timer;
    int frame = 0;

    GameMidlet midlet;

    LogoScreen(GameMidlet midlet) {
        try {
            logoImage = Image.createImage("/logo.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        logoTask = new RepaintTask(this);
        timer = new Timer();
        timer.schedule(logoTask, 0, 4000);
        this.midlet = midlet;
        repaint();
    }

    /**
     * Key presses are ignored, so the logo cannot be skipped.
     */
    protected void keyPressed(int keyCode) {
    }

    protected void paint(Graphics g) {

        if (frame == 0) {
            GameSound.playSound(3);
        }

        // Frame 0 draws the logo; any later paint cancels the timer, drops the image for garbage
        // collection and switches to the menu.
        if (frame < 1) {
            g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            frame++;
        }
        else {
            timer.cancel();
            logoImage = null;
            System.gc();
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }

}
