import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Startup order matters: gameCanvas must exist before MenuCanvas, whose New Game and Settings paths
 * use it.
 */
public class GameMidlet extends MIDlet {

    public static Display display;
    public static boolean isPaused = false;
    /**
     * Set when the MIDlet is destroyed; ends the match loop in GameCanvas.run.
     */
    public static boolean exiting = false;
    public static GameCanvas gameCanvas;
    public static MenuCanvas menuCanvas;
    public static MIDlet midlet = null;
    /**
     * Round length in seconds. A RoundTime app property replaces it at startup, and a non-numeric
     * value makes parseInt throw out of the constructor.
     */
    public static int roundTime = 90;

    public GameMidlet() {
        midlet = this;
        display = Display.getDisplay(this);
        if (this.getAppProperty("RoundTime") != null) {
            roundTime = Integer.parseInt(this.getAppProperty("RoundTime"));
        }

        gameCanvas = new GameCanvas();
        // Constructing MenuCanvas first loads that class, which builds the shared SettingsCanvas.
        menuCanvas = new MenuCanvas(this);

        LogoScreen logo = new LogoScreen(this);
        display.setCurrent(logo);
    }

    /**
     * startApp
     */
    public void startApp() {
    }

    /**
     * pauseApp
     */
    public void pauseApp() {
    }

    /**
     * Destroys the application and notifies the platform.
     */
    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * destroyApp
     *
     * @param unconditional boolean
     */
    protected void destroyApp(boolean unconditional) {
        exiting = true;
        Display dp = Display.getDisplay(this);
        // Clears the current screen before the platform is told the MIDlet is gone.
        dp.setCurrent(null);
    }
}
