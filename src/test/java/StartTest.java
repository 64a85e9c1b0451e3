import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheLogoThenTheMainMenu() {
        // Uses launch instead of startAtMenu, which waits for the menu, so the logo can be caught
        // before the menu appears.
        GameDriver.launch();
        GameDriver.waitFor("the logo", () -> GameDriver.current() instanceof LogoScreen);
        GameDriver.waitForScreen(GameMidlet.menuCanvas);
    }
}
