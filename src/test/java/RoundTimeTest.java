import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** In a JVM of its own: the MIDlet starts with a RoundTime app property. */
public class RoundTimeTest {

    @Test
    public void theRoundTimePropertySetsTheMatchLength() throws Exception {
        File jad = File.createTempFile("round", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), "RoundTime: 60\n".getBytes("UTF-8"));
        GameDriver.startAtMenu("--propertiesjad", jad.getPath());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(GameMidlet.gameCanvas);
        assertEquals(60, GameMidlet.roundTime);
        assertEquals(600, GameDriver.game("matchClock"));
    }
}
