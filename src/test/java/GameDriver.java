import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator, in this JVM, and drives its screens as a
 * user does: a key goes to the current screen, which acts on it at its next paint.
 */
class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    /** Starts the MIDlet with the given MicroEmulator options; false when it has been started already. */
    static synchronized boolean launch(String... options) {
        if (started) {
            return false;
        }
        List<String> args = new ArrayList<String>(Arrays.asList(options));
        args.addAll(Arrays.asList("--rms", "memory", "--appclassloader", "system", "GameMidlet"));
        Headless.main(args.toArray(new String[0]));
        started = true;
        return true;
    }

    /** Starts the MIDlet once and waits for its main menu. */
    static void startAtMenu(String... options) {
        if (launch(options)) {
            waitForScreen(GameMidlet.menuCanvas);
        }
    }

    static Displayable current() {
        return GameMidlet.display == null ? null : GameMidlet.display.getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the screen and waits until the display has it. */
    static void show(Displayable screen) {
        GameMidlet.display.setCurrent(screen);
        waitForScreen(screen);
    }

    /** Waits until the display shows the screen; a screen change takes effect after the call. */
    static void waitForScreen(Displayable screen) {
        waitFor("screen " + screen, () -> current() == screen);
    }

    /**
     * Presses the keys as the host does, on its event thread, each acted on before the next: the
     * event thread also paints, so a paint never reads a screen's key while the key is stored.
     */
    static void press(int... keys) {
        DisplayAccess host = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) {
            CountDownLatch delivered = new CountDownLatch(1);
            host.keyPressed(key);
            GameMidlet.display.callSerially(delivered::countDown);
            try {
                delivered.await();
            }
            catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            host.serviceRepaints();
        }
    }

    /** Puts the match where its loop leaves it alone, after any frame in progress has ended. */
    static void idle() {
        GameCanvas.gameState = GameCanvas.STATE_IDLE;
        sleep(300);
        GameCanvas.gameState = GameCanvas.STATE_IDLE;
    }

    /** Ends the match loop for tests that call the game's methods themselves. */
    static void stopLoop() throws InterruptedException {
        GameMidlet.exiting = true;
        ((Thread) get(GameMidlet.gameCanvas, "gameThread")).join();
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static int game(String name) {
        return (Integer) get(GameMidlet.gameCanvas, name);
    }

    static void set(String name, Object value) {
        try {
            field(GameMidlet.gameCanvas, name).set(GameMidlet.gameCanvas, value);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
        catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
