/*
 * Plays single and cup matches through the running match loop, checking kick-off, keys, half and
 * full time, goals, line restarts, fouls, pause, Help and sound. Every test reuses the one
 * GameCanvas that the MIDlet built, and the @Before hands it a fresh single match at kick-off.
 * Helpers park the loop in STATE_IDLE and write positions and private fields through GameDriver.
 * They then set STATE_PLAY and poll gameState until the loop thread reaches the state expected.
 * Nothing assumes a frame has passed: every check after play resumes is a timed poll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A match as its loop plays it. Each test sets the pitch up while the loop leaves the match alone
 * (STATE_IDLE), then lets play run and waits for the state that the rules lead to.
 */
public class MatchTest {

    /**
     * JUnit builds a new instance for each test, but startAtMenu launches the MIDlet only on its
     * first call in the JVM, so every instance gets the same canvas.
     */
    private final GameCanvas game = startedGame();
    private final Sprite[] home = game.homePlayers, away = game.awayPlayers;
    private final PathWalker ball = GameCanvas.ball;

    private static GameCanvas startedGame() {
        GameDriver.startAtMenu();
        return GameMidlet.gameCanvas;
    }

    @Before
    public void aSingleMatchWaitingForItsKickOff() {
        // Idling first keeps the loop from running a frame while startRound rebuilds the match;
        // round type 0 is the single match whose draw is replayed below, and show waits until the
        // canvas is on the display.
        GameDriver.idle();
        game.startRound(0);
        GameDriver.show(game);
    }

    /** Stops the match, puts the outfield players far from the action and leaves no key down. */
    private void setUpPlay() {
        GameDriver.idle();
        for (int i = 0; i < 7; i++) {
            // Home players stand in a column at x 250 and away players at x 300, 50 pixels apart
            // from y 120 to 420, all inactive, clear of the x 12 to 175 spots the tests use.
            home[i].setPosition(250, 120 + 50 * i);
            away[i].setPosition(300, 120 + 50 * i);
            home[i].active = false;
            away[i].active = false;
        }
        // -1 is the direction a key release leaves; attackSide 0 undoes the switch that half time
        // makes, and pendingMessage -1 clears one a previous test may have left.
        GameCanvas.keyDirection = -1;
        GameDriver.set("pendingMessage", -1);
        GameDriver.set("attackSide", 0);
    }

    private void play() {
        GameCanvas.gameState = GameCanvas.STATE_PLAY;
    }

    /**
     * Polls the static gameState that the loop thread writes, failing after GameDriver's 20-second
     * limit.
     */
    private void waitForState(int state) {
        GameDriver.waitFor("state " + state, () -> GameCanvas.gameState == state);
    }

    /** Sets play up with the ball in flight from (x, y), lets it run and waits for the state. */
    private void playBall(int x, int y, int direction, int lastTeam, int until) {
        setUpPlay();
        ball.setPosition(x, y);
        // Directions are the eight-way code that RulesTest maps: 0 up, 2 right, 4 down, 6 left,
        // and the odd values the diagonals between them.
        ball.restart(direction, 0);
        ball.lastTeam = lastTeam;
        play();
        waitForState(until);
    }

    @Test
    public void fireKicksOffKeysMoveTheHolderAndFireKicks() {
        // FIRE at kick-off starts play, seen as matchClock counting down from the value read here.
        assertEquals(GameCanvas.STATE_KICKOFF, GameCanvas.gameState);
        int clock = GameDriver.game("matchClock");
        game.keyPressed(GameDriver.FIRE);
        GameDriver.waitFor("the clock to run", () -> GameDriver.game("matchClock") < clock);

        setUpPlay();
        home[0].setPosition(100, 300);
        home[0].direction = 0;
        home[0].activate();
        play();
        // '9' is the down-right key, direction 3.
        game.keyPressed('9');
        GameDriver.waitFor("a step down-right", () -> home[0].x > 100 && home[0].y > 300);
        game.keyReleased('9');
        // RIGHT is released just before UP is pressed, so the two combine into up-right (1)
        // instead of plain up.
        game.keyPressed(GameDriver.RIGHT);
        game.keyReleased(GameDriver.RIGHT);
        game.keyPressed(GameDriver.UP);
        assertEquals("two arrows close together make a diagonal", 1, GameCanvas.keyDirection);
        int x = home[0].x, y = home[0].y;
        GameDriver.waitFor("a step up-right", () -> home[0].x > x && home[0].y < y);
        game.keyReleased(GameDriver.UP);
        game.keyPressed(GameDriver.FIRE);
        // The holder kicks and goes inactive; the ball leaves in his last direction, 1, and is
        // then seen more than 20 pixels to his right.
        GameDriver.waitFor("the kick", () -> !home[0].active);
        assertEquals(1, ball.direction);
        GameDriver.waitFor("the ball in flight", () -> ball.x > home[0].x + 20);
    }

    @Test
    public void halfTimeSwitchesEnds() {
        setUpPlay();
        // A clock of 2 runs out within a few frames. That gives half time, then a kick-off with
        // ends switched (attackSide 1) and the clock refilled to roundTime times ten, e.g. 1200
        // for a round time of 120.
        GameDriver.set("matchClock", 2);
        play();
        waitForState(GameCanvas.STATE_HALF_TIME);
        assertEquals(16, GameDriver.game("messageId"));
        waitForState(GameCanvas.STATE_KICKOFF);
        assertEquals(1, GameDriver.game("attackSide"));
        assertEquals(GameMidlet.roundTime * 10, GameDriver.game("matchClock"));
    }

    /** Ends the match in play with the given score; returns the message it shows. */
    private int endWith(int playerGoals, int cpuGoals) {
        setUpPlay();
        GameDriver.set("playerScore", playerGoals);
        GameDriver.set("cpuScore", cpuGoals);
        GameDriver.set("matchClock", 0);
        GameDriver.set("clockRunning", false);
        // halfTimeFlag true makes the empty clock end the match rather than the half.
        GameDriver.set("halfTimeFlag", true);
        play();
        waitForState(GameCanvas.STATE_FULL_TIME);
        int message = GameDriver.game("messageId");
        // Clearing messageTimer lets the loop leave the result message at once, so the next state
        // follows without its full wait.
        GameDriver.set("messageTimer", 0);
        return message;
    }

    @Test
    public void theEndShowsTheResultAndADrawnSingleMatchIsReplayed() {
        // In a single match a draw leads to a replay from a reset score and a full clock, while a
        // win leads back to the idle state and the main menu.
        assertEquals("lost", 5, endWith(0, 1));
        assertEquals("draw", 8, endWith(2, 2));
        waitForState(GameCanvas.STATE_KICKOFF);
        assertEquals(0, GameDriver.game("playerScore"));
        assertEquals(GameMidlet.roundTime * 10, GameDriver.game("matchClock"));
        assertEquals("won", 6, endWith(1, 0));
        waitForState(GameCanvas.STATE_IDLE);
        GameDriver.waitForScreen(GameMidlet.menuCanvas);
    }

    @Test
    public void cupRoundsGoOnAgainstNewTeamsUntilALossOrTheFinal() {
        // Round type 1 is the cup. Each win advances roundNumber and picks an opponent other than
        // the last one and the player's team; a loss ends in STATE_IDLE.
        game.startRound(1);
        assertEquals("the first round's title", 0, GameDriver.game("messageId"));
        int firstOpponent = GameCanvas.cpuTeam;
        assertEquals(6, endWith(1, 0));
        GameDriver.waitFor("round 2", () -> GameDriver.game("roundNumber") == 1);
        waitForState(GameCanvas.STATE_KICKOFF);
        assertEquals(1, GameDriver.game("messageId"));
        assertTrue(GameCanvas.cpuTeam != firstOpponent && GameCanvas.cpuTeam != GameCanvas.homeTeam);

        assertEquals("lost", 5, endWith(0, 3));
        waitForState(GameCanvas.STATE_IDLE);

        // Setting roundNumber to 3 right after a fresh cup start makes the next win the final,
        // which then returns to the menu.
        game.startRound(1);
        GameDriver.set("roundNumber", 3);
        assertEquals("the final won", 7, endWith(2, 1));
        waitForState(GameCanvas.STATE_IDLE);
        GameDriver.waitForScreen(GameMidlet.menuCanvas);
    }

    @Test
    public void aGoalCountsForTheScorerAndRestartsFromTheCentre() {
        // The ball at (150, 40) heading up, last touched by the player's team (0), crosses the top
        // goal and the CPU kicks off from the centre, (175, 275). Heading down from (150, 500)
        // with lastTeam 1, it scores for the CPU, and the player kicks off.
        playBall(150, 40, 0, 0, GameCanvas.STATE_KICKOFF);
        assertEquals("the player's goals, left in the HUD", 1, GameDriver.game("playerScore"));
        assertEquals(0, GameDriver.game("cpuScore"));
        assertEquals("the CPU kicks off", 1, GameDriver.game("kickoffTeam"));
        assertEquals(175, ball.x);
        assertEquals(275, ball.y);

        playBall(150, 500, 4, 1, GameCanvas.STATE_KICKOFF);
        assertEquals("the CPU's goals, right in the HUD", 1, GameDriver.game("cpuScore"));
        assertEquals(0, GameDriver.game("kickoffTeam"));
    }

    @Test
    public void theBallOverALineRestartsPlay() {
        // From x 12 heading left (6), the ball crosses the left line. The CPU touched it last, so
        // the player's team, indices below 7, throws, and FIRE sends it rightward, direction 1 to
        // 3.
        playBall(12, 300, 6, 1, GameCanvas.STATE_THROW_IN);
        assertEquals("throw-in", 14, GameDriver.game("messageId"));
        assertTrue("the player's team throws", GameDriver.game("thrower") < 7);
        game.keyPressed(GameDriver.FIRE);
        waitForState(GameCanvas.STATE_PLAY);
        assertTrue("thrown into the pitch", ball.direction >= 1 && ball.direction <= 3);

        // Over the top line from the CPU (lastTeam 1) gives the player a corner, so lastTeam turns
        // 0, and FIRE kicks it down-right (3).
        playBall(100, 40, 0, 1, GameCanvas.STATE_CORNER_OR_GOAL_KICK);
        assertEquals("corner", 13, GameDriver.game("messageId"));
        assertEquals(0, ball.lastTeam);
        game.keyPressed(GameDriver.FIRE);
        waitForState(GameCanvas.STATE_PLAY);
        assertEquals(3, ball.direction);
    }

    @Test
    public void aTackleOnTheCarrierGivesAFreeKickOrInTheBoxAPenalty() {
        // Each row gives the tackler's spot and the expected message: 18 at mid-pitch, and 17 at y
        // 470, in the box near the player's goal at the bottom.
        int[][] cases = {{100, 300, 18}, {100, 470, 17}};
        for (int[] c : cases) {
            setUpPlay();
            GameCanvas.kickCounter = 0;
            away[0].setPosition(c[0], c[1]);
            away[0].direction = 3;
            away[0].activate();
            // Centres home[0] on the ball so that the player's team holds it; away[0] faces
            // down-right (3).
            home[0].setPosition(ball.x + ball.width / 2 - home[0].width / 2, ball.y + ball.height / 2 - home[0].height / 2);
            game.keyPressed(GameDriver.FIRE);
            play();
            waitForState(GameCanvas.STATE_FOUL);
            assertEquals(c[2], GameDriver.game("messageId"));
            GameDriver.waitFor("the kick to be set", () -> GameCanvas.gameState != GameCanvas.STATE_FOUL);
            // kickTaker indices of 7 and up belong to the CPU's side.
            assertTrue("the CPU takes it", GameDriver.game("kickTaker") >= 7);
        }
    }

    @Test
    public void pauseAndMenuLeaveTheMatchAndComeBack() {
        // SOFT_RIGHT pauses at once, inside the key handler. Half a second later play has not
        // moved on, and a second press returns to the state held before, here kick-off.
        game.keyPressed(GameDriver.SOFT_RIGHT);
        assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.gameState);
        GameDriver.sleep(500);
        assertEquals("play stands still", GameCanvas.STATE_PAUSED, GameCanvas.gameState);
        game.keyPressed(GameDriver.SOFT_RIGHT);
        assertEquals(GameCanvas.STATE_KICKOFF, GameCanvas.gameState);

        // SOFT_LEFT leaves for the menu with Continue shown; one UP from New Game reaches it, and
        // FIRE resumes the match where it stood.
        game.keyPressed(GameDriver.SOFT_LEFT);
        GameDriver.waitForScreen(GameMidlet.menuCanvas);
        assertFalse("Continue is shown", GameMidlet.menuCanvas.continueHidden);
        GameDriver.press(GameDriver.UP, GameDriver.FIRE);
        GameDriver.waitForScreen(game);
        assertEquals(GameCanvas.STATE_KICKOFF, GameCanvas.gameState);
    }

    @Test
    public void helpFromTheMatchReturnsToIt() {
        // '0' suspends the match and opens Help; Help's left soft key returns to the canvas at the
        // state it had.
        game.keyPressed('0');
        assertEquals(GameCanvas.STATE_SUSPENDED, GameCanvas.gameState);
        GameDriver.waitFor("Help", () -> GameDriver.current() instanceof HelpScreen);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForScreen(game);
        assertEquals(GameCanvas.STATE_KICKOFF, GameCanvas.gameState);
    }

    @Test
    public void starTogglesSoundAndSettingsShowIt() {
        assertTrue(GameSound.enabled);
        // '*' flips GameSound.enabled and the Settings sound row together, so soundNames reads
        // off.
        game.keyPressed('*');
        assertFalse(GameSound.enabled);
        assertEquals("off", SettingsCanvas.soundNames[SettingsCanvas.optionValues[6]]);
        GameDriver.show(MenuCanvas.settingsCanvas);
        // Painting Settings once must leave the toggle alone, so the paint is forced and served
        // before the check.
        MenuCanvas.settingsCanvas.repaint();
        MenuCanvas.settingsCanvas.serviceRepaints();
        assertFalse("opening Settings keeps it off", GameSound.enabled);
        GameDriver.show(game);
        game.keyPressed('*');
        assertTrue(GameSound.enabled);
        assertEquals("on", SettingsCanvas.soundNames[SettingsCanvas.optionValues[6]]);
    }
}
