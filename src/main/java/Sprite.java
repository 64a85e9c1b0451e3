/*
 * Base state and behaviour for figures on the pitch: position, size, facing, animation frame and
 * mode, plus drawing, distances, speed and movement. move confines mode 2 to the field edges and
 * reports an edge hit through GameCanvas.throwInDirection. Other modes get a unit step scaled by
 * speed, are refused entry to goal zones, and keep their centre on the pitch. setTarget followed
 * by repeated moveToTarget calls walks a sprite to a point one step per call through steerToward.
 * activate makes a sprite hold GameCanvas.ball, and placeBall then carries the ball after each
 * move.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x;
    public int y;
    public int width;
    public int height;
    public int speed;
    public int direction;
    public int frame;
    public int mode; // 0 - player's team, 2 - ball
    public int targetX;
    public int targetY;
    public int startDirection;
    public boolean active;
    public boolean arrived;
    public boolean highlighted;

  
    public void draw(Graphics g) {
        // The shadow is drawn before the figure so the figure covers it, offset to sit near the
        // feet.
        g.setClip(-GameCanvas.cameraX + x + 1, -GameCanvas.cameraY + GameCanvas.hudHeight + y + 3 * height / 4 - 4, GameCanvas.shadowImage.getWidth(), GameCanvas.shadowImage.getHeight());
        g.drawImage(GameCanvas.shadowImage, -GameCanvas.cameraX + x + 1, -GameCanvas.cameraY + GameCanvas.hudHeight + y + 3 * height / 4 - 4, 0);
        g.setClip(-GameCanvas.cameraX + x, -GameCanvas.cameraY + GameCanvas.hudHeight + y, GameCanvas.playerWidth, GameCanvas.playerHeight);
        // Columns come from direction % 4, so opposite facings share a column. Rows come from
        // frame plus 3 rows per team colour. Example: direction 6, frame 2, mode 0, homeColor 1
        // shows column 2, row 5.
        g.drawImage(GameCanvas.playersImage, -GameCanvas.cameraX + x - GameCanvas.playerWidth * (direction % 4), -GameCanvas.cameraY + GameCanvas.hudHeight + y - GameCanvas.playerHeight * (frame) - 3 * GameCanvas.playerHeight * (mode == 0 ? GameCanvas.homeColor : GameCanvas.cpuColor), 0);
        g.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x80ff80);
        if (highlighted) {
            // The highlight ring extends 3 pixels beyond the sprite on every side.
            g.drawArc(-GameCanvas.cameraX + x - 3, -GameCanvas.cameraY + GameCanvas.hudHeight + y - 3, width + 6, height + 6, 0, 360);
        }
    }


    public int distanceSquaredTo(Sprite other) {
        // Squared distance between centres, with no square root. Callers compare squared values
        // with each other.
        return (x + width / 2 - (other.x + other.width / 2)) * (x + width / 2 - (other.x + other.width / 2)) + (y + height / 2 - (other.y + other.height / 2)) * (y + height / 2 - (other.y + other.height / 2));
    }


    public int distanceSquaredToPoint(int px, int py) {
        return (x + width / 2 - px) * (x + width / 2 - px) + (y + height / 2 - py) * (y + height / 2 - py);
    }


    /**
     * Also resets speed, so a repositioned sprite picks up the current mode and difficulty.
     */
    public void setPosition(int px, int py) {
        x = px;
        y = py;
        updateSpeed();
    }

    public void updateSpeed() {
        if (mode == 0) {
            speed = 4;
        } else {
			
            // Difficulty 0, 1 and 2 give speeds 2, 3 and 4. Any other value leaves speed
            // unchanged.
            switch (MenuCanvas.difficulty) {
				case 0: speed = 2; break;
                case 1:
                    speed = 3;
                    break;
                case 2:
                    speed = 4;
                    break;
            }
        }
	}

    public int move(int dx, int dy) {
        // Stays 0 on every path that finishes normally. 1 marks an edge hit and -1 a blocked step.
        int result = 0;

        // The ball moves by raw pixels, not speed. A step that would leave x 10..340 or y 30..520
        // stops on the edge, sets throwInDirection to an edge code 0..7 and returns 1. The left and
        // right edges are tested before the top and bottom.
        if (mode == 2) {
            // Handle ball-specific movement and boundaries
            if (x + dx < GameCanvas.borderWidth) {                // Left boundary
                // When the ball crosses the side and end lines together, it is pinned to the
                // corner.
                if (y + dy <= GameCanvas.goalTop) {           // Top-left corner
                    x = GameCanvas.borderWidth;
                    y = GameCanvas.goalTop;
                    GameCanvas.throwInDirection = 3;
                    return 1;
                }
                if (y + dy >= GameCanvas.fieldBottom) {      // Bottom-left corner
                    x = GameCanvas.borderWidth;
                    y = GameCanvas.fieldBottom;
                    GameCanvas.throwInDirection = 1;
                    return 1;
                }
                // Advances y only by the share of dy covered before the edge. With x four past
                // borderWidth, dx -8 and dy 6, y gains 6*4/8 = 3. Integer division truncates
                // toward zero.
                y += dy * (x - GameCanvas.borderWidth) / (-dx);
                x = GameCanvas.borderWidth;
                GameCanvas.throwInDirection = 2;
                return 1;
            }
            else if (x + dx > GameCanvas.fieldRight) {          // Right boundary
                if (y + dy <= GameCanvas.goalTop) {       // Top-right corner
                    x = GameCanvas.fieldRight;
                    y = GameCanvas.goalTop;
                    GameCanvas.throwInDirection = 5;
                    return 1;
                }
                if (y + dy >= GameCanvas.fieldBottom) {      // Bottom-right corner
                    x = GameCanvas.fieldRight;
                    y = GameCanvas.fieldBottom;
                    GameCanvas.throwInDirection = 7;
                    return 1;
                }
                y += dy * (GameCanvas.fieldRight - x) / dx;
                x = GameCanvas.fieldRight;
                GameCanvas.throwInDirection = 6;
                return 1;
            }

            // Same proportion on the other axis. From y two below goalTop with dy -4 and dx 6, x
            // gains 6*2/4 = 3.
            if (y + dy < GameCanvas.goalTop) {                // Top boundary
                x += dx * (y - GameCanvas.goalTop) / (-dy);
                y = GameCanvas.goalTop;
                GameCanvas.throwInDirection = 4;
                return 1;
            }
            if (y + dy > GameCanvas.fieldBottom) {           // Bottom boundary
                x += dx * (GameCanvas.fieldBottom - y) / dy;
                y = GameCanvas.fieldBottom;
                GameCanvas.throwInDirection = 0;
                return 1;
            }

            // Apply movement within boundaries
            if (x + dx > GameCanvas.borderWidth && x + dx < GameCanvas.fieldRight) {
                x += dx;
            }
            if (y + dy > GameCanvas.goalTop && y + dy < GameCanvas.fieldBottom) {
                y += dy;
            }

            frame = (frame + 1) % 2;
        } else {
            // Handle player movement with collision detection
            if (GameCanvas.gameState != GameCanvas.STATE_PASS && x + dx * (speed) + width >= GameCanvas.goalLeft && x + dx * (speed) <= GameCanvas.goalRight) {
                if ((y + dy * (speed) >= 0 && y + dy * (speed) <= 40) || (y + dy * (speed) >= 510 && y + dy * (speed) <= GameCanvas.fieldHeight)) {
                    // Collision detected
                    return -1;
                }
            }

            // Apply horizontal and vertical movement within field bounds
            if (x + dx * (speed) + width / 2 > 7 && x + dx * (speed) + width / 2 < 343) {
                x += dx * (speed);
            }
            if (y + dy * (speed) + height / 2 > 27 && y + dy * (speed) + height / 2 < 523) {
                y += dy * (speed);
            }

            // Figures cycle three frames (0, 1, 2), while the ball above toggles two.
            frame = (frame + 1) % 3;
        }

        // Carry the ball along if this sprite holds it
        placeBall();

        // placeBall ran just before, so a holder's ball has already followed this step.
        return result;
    }



    /**
     * startDirection is the facing restored on arrival.
     */
    public void setTarget(int tx, int ty, int dir) {
        arrived = false;
        targetX = tx;
        targetY = ty;
        startDirection = dir;
        updateSpeed();
    }


    public boolean moveToTarget() {
        if (!arrived) {
            // Walks only while the simulated step ends strictly closer to the target. Example: 2
            // pixels away at speed 4, both axes are zeroed, the distance does not shrink, and
            // arrival is declared.
            if (scoreMove(targetX, targetY, targetX, targetY) < (distanceSquaredToPoint(targetX, targetY))) {
                steerToward(targetX, targetY, false);
            } else {
                arrived = true;
                direction = startDirection;
                updateSpeed();
            }
        } else {
            // Returns at once without moving once arrived.
            return true;
        }

        return arrived;
    }


    public void steerToward(int tx, int ty, boolean step) {
        int dx = 0;
        int dy = 0;

        if (x < tx) {
            dx = 1;
        } else if (x > tx) {
            dx = -1;
        }
        // Zeroing an axis within one step of the target stops the sprite from overshooting and
        // bouncing around it.
        if (Math.abs(x - tx) < (speed)) {
            dx = 0;
        }

        if (y < ty - 1) {
            dy = 1;
        } else if (y > ty) {
            dy = -1;
        }
        if (Math.abs(y - ty) < (speed)) {
            dy = 0;
        }

        direction = directionOf(dx, dy);

        // Try to move towards the target, adjusting for obstacles
        if (move(dx, dy) == -1) { // diagonal move
            if (move(dx, 0) == -1) { // horizontal move
                move(0, dy); // vertical move
            }
        }
    }


    /**
     * Repeats steerToward's step choice and the goal-zone and pitch checks without moving. It
     * returns the squared distance from the resulting centre to (px, py).
     */
    public int scoreMove(int tx, int ty, int px, int py) {
        int dx = 0;
        int dy = 0;

        if (x < tx) {
            dx = 1;
        } else if (x > tx) {
            dx = -1;
        }
        if (Math.abs(x - tx) < (speed)) {
            dx = 0;
        }

        if (y < ty) {
            dy = 1;
        } else if (y > ty) {
            dy = -1;
        }
        if (Math.abs(y - ty) < (speed)) {
            dy = 0;
        }

        // Simulate collision detection
        if (GameCanvas.gameState != GameCanvas.STATE_PASS && x + dx * (speed) + width >= GameCanvas.goalLeft && x + dx * (speed) <= GameCanvas.goalRight) {
            if ((y + dy * (speed) >= 0 && y + dy * (speed) <= 40) || (y + dy * (speed) >= 510 && y + dy * (speed) <= GameCanvas.fieldHeight)) {
                // Collision detected, stop movement
                dx = dy = 0;
            }
        }

        int newX = (x + dx * (speed) + width / 2 > 7 && x + dx * (speed) + width / 2 < 343) ? x + width / 2 + dx * (speed) : x + width / 2;
        int newY = (y + dy * (speed) + height / 2 > 27 && y + dy * (speed) + height / 2 < 523) ? y + height / 2 + dy * (speed) : y + height / 2;

        return (newX - px) * (newX - px) + (newY - py) * (newY - py);
    }


    /**
     * Maps unit steps to facings 0..7 clockwise from up, the order placeBall and the sprite sheet
     * use.
     */
    public int directionOf(int dx, int dy) {
        if (dy == -1) {
            if (dx == -1) {
                return 7; // Upper left
            } else if (dx == 1) {
                return 1; // Upper right
            } else {
                return 0; // Upper
            }
        } else if (dy == 1) {
            if (dx == -1) {
                return 5; // Lower left
            } else if (dx == 1) {
                return 3; // Lower right
            } else {
                return 4; // Lower
            }
        } else {
            if (dx == -1) {
                return 6; // Left
            } else if (dx == 1) {
                return 2; // Right
            } else {
                return -1; // no direction
            }
        }
    }


    public void activate() {
        active = true;
        // 8 equals every path length in PathWalker, so the ball's nextMove does nothing until it
        // is restarted.
        GameCanvas.ball.pathStep = PathWalker.directionOffsets.length;
        GameCanvas.ball.lastTeam = mode;
        GameCanvas.kickCounter = 0;
        placeBall();
    }

  
    public void placeBall() {
        if (active) {
            // The ball is set just outside the edge the holder faces. A facing outside 0..7 leaves
            // the ball where it is.
            switch (direction) {
                case 0: // top
                    GameCanvas.ball.setPosition(x + (width - GameCanvas.ball.width) / 2, y - GameCanvas.ball.height / 2);
                    break;
                case 1: // top right
                    GameCanvas.ball.setPosition(x + width * 3 / 4, y);
                    break;
                case 2: // right
                    GameCanvas.ball.setPosition(x + width - GameCanvas.ball.width / 2, y + (height - GameCanvas.ball.height) / 2);
                    break;
                case 3: // bottom right
                    GameCanvas.ball.setPosition(x + width * 3 / 4, y + height / 2);
                    break;
                case 4: // bottom
                    GameCanvas.ball.setPosition(x + (width - GameCanvas.ball.width) / 2, y + height - GameCanvas.ball.height / 2);
                    break;
                case 5: // bottom left
                    GameCanvas.ball.setPosition(x, y + height / 2);
                    break;
                case 6: // left
                    GameCanvas.ball.setPosition(x - GameCanvas.ball.width / 2, y + (height - GameCanvas.ball.height) / 2);
                    break;
                case 7: // top left
                    GameCanvas.ball.setPosition(x, y);
                    break;
            }
        }
    }


    /**
     * Counts the steps needed to close the larger axis gap, truncated: a gap of (30, 12) at speed
     * 4 gives 7.
     */
    public int stepDistance(int startX, int startY, int endX, int endY) {
        if (Math.abs(startX - endX) > Math.abs(startY - endY)) {
            return Math.abs(startX - endX) / speed;
        }
        return Math.abs(startY - endY) / speed;
    }
}
