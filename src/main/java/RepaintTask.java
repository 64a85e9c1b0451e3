/*
 * Timer task that asks its LogoScreen to repaint on each run.
 */
import java.util.TimerTask;

class RepaintTask extends TimerTask {

    LogoScreen canvas;

    RepaintTask(LogoScreen canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.repaint();
    }
}
