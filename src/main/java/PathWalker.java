import javax.microedition.lcdui.Graphics;

/**
 * The ball, in mode 2. Offset rows are indexed by the same 0..7 direction codes as directionOf.
 */
public class PathWalker extends Sprite {

    // Direction offsets for ball movement
    public static final int[][][] directionOffsets = {
        { // Up
            { 0, -15 }, { 0, -13 }, { 0, -11 }, { 0, -9 }, { 0, -7 }, { 0, -5 }, { 0, -3 }, { 0, -1 }
        },
        { // Up-right
            { 15, -15 }, { 13, -13 }, { 11, -11 }, { 9, -9 }, { 7, -7 }, { 5, -5 }, { 3, -3 }, { 1, -1 }
        },
        { // Right
            { 15, 0 }, { 13, 0 }, { 11, 0 }, { 9, 0 }, { 7, 0 }, { 5, 0 }, { 3, 0 }, { 1, 0 }
        },
        { // Down-right
            { 15, 15 }, { 13, 13 }, { 11, 11 }, { 9, 9 }, { 7, 7 }, { 5, 5 }, { 3, 3 }, { 1, 1 }
        },
        { // Down
            { 0, 15 }, { 0, 13 }, { 0, 11 }, { 0, 9 }, { 0, 7 }, { 0, 5 }, { 0, 3 }, { 0, 1 }
        },
        { // Down-left
            { -15, 15 }, { -13, 13 }, { -11, 11 }, { -9, 9 }, { -7, 7 }, { -5, 5 }, { -3, 3 }, { -1, 1 }
        },
        { // Left
            { -15, 0 }, { -13, 0 }, { -11, 0 }, { -9, 0 }, { -7, 0 }, { -5, 0 }, { -3, 0 }, { -1, 0 }
        },
        { // Up-left
            { -15, -15 }, { -13, -13 }, { -11, -11 }, { -9, -9 }, { -7, -7 }, { -5, -5 }, { -3, -3 }, { -1, -1 }
        }
    };

    /**
     * A value at or past the path length means the ball is idle.
     */
    public int pathStep = directionOffsets[0].length; // step along the direction offset path
    /**
     * Set by activate to the holder's mode; -1 before any holder.
     */
    public int lastTeam = -1; // set to the mode of the sprite that takes the ball
    public int scale; // speed modifier for movement

	public PathWalker() {
        // initialize default properties
        x = 0;
        y = 0;
        speed = 1;
        direction = 0;
        frame = 0;
        mode = 2; // indicates ball mode
        arrived = true;
    }

    // Moves the ball one step along its current path

    public int nextMove() {
        if (pathStep < directionOffsets[direction].length) {
            if (pathStep >= 0) {
                // Only a path that passes through exactly 0 plays the kick sound. An odd negative
                // start skips it.
                if (pathStep == 0) {
                    GameSound.playSound(1); // play sound at the start of the path
                }
                // Stepping by 2 from 0 uses offsets 13, 9, 5 and 1 and then stops: four moves that
                // slow down.
                pathStep += 2;
                // x is scaled by scale / 5 and y is always doubled. With scale 10, 13 gives 26 px
                // on both axes.
                return move(
                        (scale * directionOffsets[direction][pathStep - 1][0]) / 5,
                        directionOffsets[direction][pathStep - 1][1] * 2
                );
            } else {
                // Each call here is a blank frame: a start of -4 waits two calls.
                pathStep += 2; // negative steps only delay the movement
            }
        }
        // 0 means still in flight, idle or waiting. 1 from move means an edge was hit.
        return 0;
    }


    public void draw(Graphics g) {
        g.setClip(-GameCanvas.cameraX + x, -GameCanvas.cameraY + GameCanvas.hudHeight + y, width, height);
        // Ball frames are stacked vertically. Unlike players, no shadow is drawn.
        g.drawImage(GameCanvas.ballImage, -GameCanvas.cameraX + x, -GameCanvas.cameraY + GameCanvas.hudHeight + y - frame * height, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }


    public void setDirection(int dir) {// Sets the direction of the ball movement

        restart(dir, 0);
    }


    public void configure(int dir, int step, int moveSpeed) {// Configures the ball's movement path and speed

        direction = dir;
        pathStep = step;
        scale = moveSpeed;
    }

  
    public void restart(int dir, int step) {// Restarts the ball's movement along a new path

        // Scale 10 gives x the same doubling as y.
        configure(dir, step, 10);
    }


    public void setPosition(int px, int py) {
        // Also runs when a holder carries the ball, so a carried ball keeps animating.
        frame = (frame + 1) % 2; // toggle frame for animation
        super.setPosition(px, py);
    }
}
