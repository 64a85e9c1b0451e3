/*
 * Calls the ball, player, key and restart methods straight on the game's objects and checks exact
 * positions, directions and states. @BeforeClass launches the MIDlet once and ends its match loop.
 * After that nothing else moves the ball or the players between a call and its assertions. The
 * tests share GameCanvas statics such as keyDirection, idleTimer and throwInDirection, so each
 * sets the ones it reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on, called directly with the match loop stopped. */
public class RulesTest {

    private final GameCanvas game = GameMidlet.gameCanvas;
    private final PathWalker ball = GameCanvas.ball;

    @BeforeClass
    public static void stopTheMatchLoop() throws InterruptedException {
        GameDriver.startAtMenu();
        GameDriver.stopLoop();
    }

    @Test
    public void theBallSlowsDownAlongItsPathAndStopsOnThePitchEdges() {
        ball.setPosition(175, 275);
        // Heading down (4) with step -2, the first move only waits. Each later move gains 8 less
        // than the one before: 26, 18, 10, 2, then 0 once the ball has stopped.
        ball.restart(4, -2);
        assertEquals(0, ball.nextMove());
        assertEquals("a negative step only waits", 275, ball.y);
        int[] steps = {26, 18, 10, 2, 0};
        for (int step : steps) {
            int y = ball.y;
            assertEquals(0, ball.nextMove());
            assertEquals(step, ball.y - y);
        }
        // After configure(2, 0, 5), one move takes x from 175, where the downward run left it, to
        // 188, a gain of 13.
        ball.configure(2, 0, 5);
        ball.nextMove();
        assertEquals("scale 5 leaves x unscaled", 188, ball.x);

        // {x, y, direction, x after, y after, edge code}
        int[][] edges = {{14, 300, 5, 10, 304, 2}, {330, 300, 2, 340, 300, 6}, {100, 40, 0, 100, 30, 4},
                {100, 510, 4, 100, 520, 0}, {12, 35, 7, 10, 30, 3}, {12, 515, 5, 10, 520, 1}, {335, 35, 1, 340, 30, 5},
                {335, 515, 3, 340, 520, 7}};
        // Each case ends on an edge: nextMove returns 1 and the ball is held inside x 10 to 340
        // and y 30 to 520. throwInDirection is the direction back into the pitch, e.g. 2 (right)
        // for the left line or 3 (down-right) for the top-left corner.
        for (int[] e : edges) {
            ball.setPosition(e[0], e[1]);
            ball.restart(e[2], 0);
            assertEquals(1, ball.nextMove());
            assertEquals(e[3], ball.x);
            assertEquals(e[4], ball.y);
            assertEquals(e[5], GameCanvas.throwInDirection);
        }
    }

    @Test
    public void playersSteerStepByStepAndArriveFacingAsTold() {
        PlayerUnit p = new PlayerUnit();
        p.setPosition(100, 100);
        // From (100, 100), a step toward (150, 100) moves 4 along x and faces right (2).
        p.steerToward(150, 100, false);
        assertEquals(104, p.x);
        assertEquals(100, p.y);
        assertEquals(2, p.direction);
        // x is 2 from 106, within one step, so only y moves, 4 down, and the facing becomes 4.
        p.steerToward(106, 130, false);
        assertEquals("within a step of the target an axis stops", 104, p.x);
        assertEquals(104, p.y);
        assertEquals(4, p.direction);
        // scoreMove must predict the squared distance that the real steer then leaves.
        int predicted = p.scoreMove(130, 80, 130, 80);
        p.steerToward(130, 80, false);
        assertEquals(predicted, p.distanceSquaredToPoint(130, 80));

        // setTarget gives the spot and the final facing; the loop caps the walk at 100 steps so a
        // player that never arrives fails instead of hanging.
        p.setTarget(140, 60, 6);
        for (int i = 0; i < 100 && !p.moveToTarget(); i++) {
        }
        assertTrue(p.arrived);
        assertEquals(6, p.direction);
        assertTrue(Math.abs(p.x - 140) < 4 && Math.abs(p.y - 60) < 4);
        assertEquals(7, p.stepDistance(0, 0, 30, 10));

        // At (150, 44), moving up hits a goal post: move returns -1 and y stays.
        p.setPosition(150, 44);
        assertEquals("a goal post is in the way", -1, p.move(0, -1));
        assertEquals(44, p.y);
    }

    @Test
    public void keysAndStepsMapToTheEightDirections() {
        // i walks the 3 by 3 grid of steps, with dx = i % 3 - 1 and dy = i / 3 - 1. For example i
        // = 0 is (-1, -1), up-left 7, and the centre (0, 0) has no direction, -1.
        int[] expected = {7, 0, 1, 6, -1, 2, 5, 4, 3};
        for (int i = 0; i < 9; i++) {
            assertEquals(expected[i], ball.directionOf(i % 3 - 1, i / 3 - 1));
        }
        int[][] keys = {{GameDriver.UP, 0}, {GameDriver.RIGHT, 2}, {GameDriver.DOWN, 4}, {GameDriver.LEFT, 6}, {'1', 7},
                {'3', 1}, {'7', 5}, {'9', 3}};
        for (int[] k : keys) {
            // Setting idleTimer to 31 before each press keeps it from combining with the previous
            // release into a diagonal.
            GameCanvas.idleTimer = 31;
            game.keyPressed(k[0]);
            assertEquals(k[1], GameCanvas.keyDirection);
            game.keyReleased(k[0]);
            assertEquals(-1, GameCanvas.keyDirection);
        }
        // An arrow's release sets idleTimer to 0, and with the loop stopped it stays there.
        game.keyPressed(GameDriver.RIGHT);
        game.keyReleased(GameDriver.RIGHT);
        // Pressed right after RIGHT's release, DOWN makes down-right (3).
        game.keyPressed(GameDriver.DOWN);
        assertEquals("right then down", 3, GameCanvas.keyDirection);
        game.keyReleased(GameDriver.DOWN);
        game.keyPressed(GameDriver.DOWN);
        game.keyReleased(GameDriver.DOWN);
        // With idleTimer at 31, LEFT no longer combines with the DOWN released before it.
        GameCanvas.idleTimer = 31;
        game.keyPressed(GameDriver.LEFT);
        assertEquals("too late for a diagonal", 6, GameCanvas.keyDirection);
        game.keyReleased(GameDriver.LEFT);

        PlayerUnit p = new PlayerUnit();
        p.setPosition(100, 100);
        game.keyPressed('7');
        // With '7' held, the player steps 8 pixels on each axis toward down-left, to (92, 108);
        // after the release moveByKey leaves x alone and keeps the facing 5.
        p.moveByKey();
        assertEquals(92, p.x);
        assertEquals(108, p.y);
        game.keyReleased('7');
        p.moveByKey();
        assertEquals(92, p.x);
        assertEquals(5, p.direction);
    }

    @Test
    public void restartsPutTheTakerOnTheBall() {
        game.startRound(0);
        ball.setPosition(100, 30);
        ball.lastTeam = 0;
        // The ball sits on the top line at y 30, last touched by the player, so planThrowIn treats
        // it as over the goal line and sets up a goal kick.
        game.planThrowIn();
        assertEquals("over the CPU's goal line from the player's team: goal kick", 12, GameDriver.game("messageId"));
        assertEquals(GameCanvas.STATE_OVER_GOAL_LINE, GameCanvas.gameState);
        // planGoalKick activates the CPU keeper, goalkeepers[1], facing down the pitch, and hands
        // the ball to the CPU (lastTeam 1).
        game.planGoalKick();
        Sprite keeper = ((Sprite[]) GameDriver.get(game, "goalkeepers"))[1];
        assertTrue(keeper.active);
        assertEquals("facing the pitch", 4, keeper.direction);
        assertEquals(1, ball.lastTeam);

        GameDriver.set("foulingTeam", 0);
        // foulingTeam 0 gives the CPU a penalty; its taker, in mode 1, stands at (175, boxBottom)
        // facing down.
        game.planPenalty();
        Sprite taker = game.allPlayers[GameDriver.game("kickTaker")];
        assertEquals("penalty to the CPU", 1, taker.mode);
        assertEquals(175, taker.x);
        assertEquals(GameCanvas.boxBottom, taker.y);
        assertEquals(4, taker.direction);
        assertEquals(GameCanvas.STATE_PENALTY, GameCanvas.gameState);

        ball.setPosition(175, 380);
        // The camera is brought to the ball first; the free kick at (175, 380) must put three home
        // players 50 pixels below it, at y 430, facing 4.
        game.updateCamera(ball.x, ball.y);
        game.planFreeKick();
        int wall = 0;
        for (Sprite p : game.homePlayers) {
            wall += p.y == ball.y + 50 && p.direction == 4 ? 1 : 0;
        }
        assertEquals("a wall of three between the ball and the player's goal", 3, wall);
        assertEquals(GameCanvas.STATE_FREE_KICK, GameCanvas.gameState);

        GameDriver.set("thrower", 0);
        GameCanvas.throwInDirection = 5;
        // With thrower 0 and edge code 5, the throw goes down-left, exactly as the code says.
        game.takeThrowIn();
        assertEquals("a throw from a corner goes as the edge says", 5, ball.direction);

        GameDriver.set("foulingTeam", 1);
        Sprite inTheOtherBox = game.allPlayers[7];
        // allPlayers[7] stands on the bottom box line. A penalty for the other side must move it
        // up out of the box, yet keep it below the centre at y 275.
        inTheOtherBox.setPosition(175, GameCanvas.boxBottom);
        game.planPenalty();
        assertTrue("a penalty at the top moves a player in the bottom box up out of it", inTheOtherBox.y > 275
                && inTheOtherBox.y < GameCanvas.boxBottom - GameDriver.game("playerHeight"));
    }
}
