/*
 * Moves the fresh main menu's cursor three items down to Exit and fires. It then waits until the
 * emulator's current MIDlet is no longer the game, and gives the match thread five seconds to end.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own: Exit ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidletAndItsMatchLoop() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
        GameDriver.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
        Thread loop = (Thread) GameDriver.get(GameMidlet.gameCanvas, "gameThread");
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
