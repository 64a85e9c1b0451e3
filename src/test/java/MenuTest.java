/*
 * Drives the menu, Settings, the option picker, Help and About with key presses through
 * GameDriver.press, so the host's event thread acts on each key before the next. The @Before
 * resets every Settings value and the menu cursor. Each test then walks a path of keys and checks
 * the cursor, the stored values or what the match starts with. paintOverGreenAndRead catches a
 * screen that lets the previous one show through: it paints the screen over green and reads a spot
 * with no art.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The screens around a match: main menu, Settings, the option picker, Help and About. */
public class MenuTest {

    private static final int DOWN = GameDriver.DOWN, UP = GameDriver.UP, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT,
            FIRE = GameDriver.FIRE, SOFT_LEFT = GameDriver.SOFT_LEFT, SOFT_RIGHT = GameDriver.SOFT_RIGHT;

    @Before
    public void atTheMenuOnNewGame() {
        GameDriver.startAtMenu();
        // The match is idled and every Settings value goes back to its first entry, so each test
        // starts from the same choices.
        GameDriver.idle();
        Arrays.fill(SettingsCanvas.optionValues, 0);
        // As Main in Settings, or Menu in a match, leaves it.
        MenuCanvas.busy = 0;
        GameDriver.show(GameMidlet.menuCanvas);
        // Four UPs reach the top from any item; with Continue hidden the top is item 1.
        GameDriver.press(UP, UP, UP, UP);
    }

    @Test
    public void menuMovesWithinItsItemsWithContinueHidden() {
        assertEquals("Continue stays hidden before a match is left", 1, MenuCanvas.selectedItem);
        // Three DOWNs from item 1 reach Exit, item 4, and a fourth stays there.
        GameDriver.press(DOWN, DOWN, DOWN);
        assertEquals(4, MenuCanvas.selectedItem);
        GameDriver.press(DOWN);
        assertEquals("down stops at Exit", 4, MenuCanvas.selectedItem);
        GameDriver.press(UP);
        assertEquals(3, MenuCanvas.selectedItem);
    }

    @Test
    public void newGameStartsASingleMatchThatWaitsForTheKickOff() {
        // FIRE on New Game shows the match canvas in single mode (0); half a second later it still
        // waits at kick-off.
        GameDriver.press(FIRE);
        GameDriver.waitForScreen(GameMidlet.gameCanvas);
        assertEquals(0, GameDriver.game("gameMode"));
        GameDriver.sleep(500);
        assertEquals(GameCanvas.STATE_KICKOFF, GameCanvas.gameState);
    }

    @Test
    public void settingsMoveWithinBoundsAndStartAppliesThem() {
        // DOWN then FIRE opens Settings, item 2; its right soft key goes back and leaves busy at
        // 0.
        GameDriver.press(DOWN, FIRE);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
        GameDriver.press(SOFT_RIGHT);
        GameDriver.waitForScreen(GameMidlet.menuCanvas);
        assertEquals(0, MenuCanvas.busy);

        GameDriver.press(FIRE);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
        // UP on the first row and LEFT on a value of 0 both stay put.
        GameDriver.press(UP, LEFT);
        assertEquals(0, SettingsCanvas.selectedRow);
        assertEquals(0, SettingsCanvas.optionValues[0]);
        // Rows 0 to 6 get 3, 3, 1, 2, 2, 3 and 2 presses of RIGHT. Rows 4 and 6 stop at 1 and row
        // 5 at 2, and the final DOWN stays on row 6, the last.
        GameDriver.press(RIGHT, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, RIGHT, DOWN, RIGHT, DOWN, RIGHT, RIGHT,
                DOWN, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, DOWN);
        assertEquals(6, SettingsCanvas.selectedRow);
        // Row 1 lists the CPU teams without the player's team 3, so its shown index 3 is team 4.
        assertEquals("the CPU list leaves out your team", SettingsCanvas.teamNames[4], SettingsCanvas.teamNamesShown[3]);
        assertEquals(1, SettingsCanvas.optionValues[4]);
        assertEquals("values stop at the last entry", 2, SettingsCanvas.optionValues[5]);
        assertEquals(1, SettingsCanvas.optionValues[6]);
        // White at (40, 32), between two rows, shows that Settings paints its own background
        // there.
        assertEquals("the gap between two rows", 0xFFFFFF, paintOverGreenAndRead(MenuCanvas.settingsCanvas::paint, 40, 32));

        // Starting from Settings applies each row: team 3, CPU team 4, a round time of 120 whose
        // clock starts at 1200, colour 2, mode 1, difficulty 2 and sound off.
        GameDriver.press(SOFT_LEFT);
        GameDriver.waitForScreen(GameMidlet.gameCanvas);
        assertEquals(3, GameCanvas.homeTeam);
        assertEquals(4, MenuCanvas.awayTeam);
        assertEquals(120, GameMidlet.roundTime);
        assertEquals(1200, GameDriver.game("matchClock"));
        assertEquals(2, GameCanvas.homeColor);
        assertEquals(1, GameDriver.game("gameMode"));
        assertEquals(2, MenuCanvas.difficulty);
        assertFalse(GameSound.enabled);
    }

    @Test
    public void optionPickerStoresOnOkAndKeepsOnCancel() {
        GameDriver.press(DOWN, FIRE);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
        // FIRE on row 2 opens the picker; DOWN, DOWN, UP, DOWN, DOWN lands on entry 3, and OK
        // stores it.
        GameDriver.press(DOWN, DOWN, FIRE);
        OptionsScreen picker = MenuCanvas.settingsCanvas.optionPicker;
        GameDriver.waitForScreen(picker);
        GameDriver.press(DOWN, DOWN, UP, DOWN, DOWN, SOFT_LEFT);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
        assertEquals(3, SettingsCanvas.optionValues[2]);

        GameDriver.press(FIRE);
        GameDriver.waitForScreen(picker);
        // Moving one entry and cancelling leaves the stored 3.
        GameDriver.press(DOWN, SOFT_RIGHT);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
        assertEquals(3, SettingsCanvas.optionValues[2]);
    }

    @Test
    public void helpFromSettingsScrollsBetweenItsEndsAndReturns() {
        GameDriver.press(DOWN, FIRE);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
        GameDriver.press('0');
        GameDriver.waitFor("Help", () -> GameDriver.current() instanceof HelpScreen);
        HelpScreen help = (HelpScreen) GameDriver.current();
        // UP at the top stays at cursor 0, and six DOWNs stop at 4, where the last line is in
        // view.
        GameDriver.press(UP);
        assertEquals(0, help.cursor);
        GameDriver.press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals("the last line, * - Sound, comes into view", 4, help.cursor);
        assertEquals(0xFFFFFF, paintOverGreenAndRead(help::paint, 10, 60));
        GameDriver.press(SOFT_LEFT);
        GameDriver.waitForScreen(MenuCanvas.settingsCanvas);
    }

    @Test
    public void aboutOpensFromTheMenuAndOkReturns() {
        // Two DOWNs from item 1 reach About, item 3; OK returns with the cursor still on it.
        GameDriver.press(DOWN, DOWN, FIRE);
        GameDriver.waitFor("About", () -> GameDriver.current() instanceof AboutScreen);
        assertEquals(0xFFFFFF, paintOverGreenAndRead(((AboutScreen) GameDriver.current())::paint, 100, 100));
        GameDriver.press(SOFT_LEFT);
        GameDriver.waitForScreen(GameMidlet.menuCanvas);
        assertEquals(3, MenuCanvas.selectedItem);
    }

    /** Paints a screen over green, as if the screen before left it there, and reads a pixel it has no art on. */
    private static int paintOverGreenAndRead(Consumer<Graphics> paint, int x, int y) {
        // A 128 by 128 buffer is filled green, as a previous screen could leave it.
        Image buffer = Image.createImage(128, 128);
        Graphics g = buffer.getGraphics();
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 128, 128);
        paint.accept(g);
        int[] pixel = new int[1];
        buffer.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte that getRGB returns, leaving plain RGB to compare.
        return pixel[0] & 0xFFFFFF;
    }
}
