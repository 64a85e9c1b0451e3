/**
 * A Sprite of player size that starts in mode 0. moveByKey turns GameCanvas.keyDirection (0..7
 * clockwise from up, -1 for none) into a unit step for Sprite.move, which scales it by speed. With
 * no key held it keeps its last facing and stands still, since no case matches -1.
 */
public class PlayerUnit extends Sprite {

    public PlayerUnit() {
        x = 0;
        y = 0;
        width = GameCanvas.playerWidth;
        height = GameCanvas.playerHeight;
        speed = 5;
        direction = 0;
        frame = 0;
        mode = 0;
        active = false;
        highlighted = false;
        arrived = true;
    }

    // Handles player movement based on the current key input

    public void moveByKey() {
        if (GameCanvas.keyDirection != -1) {
            direction = GameCanvas.keyDirection;
        }

        switch (GameCanvas.keyDirection) {
            case 1: // Up right
                move(2, -2);
                break;
            case 2: // Right
                move(2, 0);
                break;
            case 3: // Down right
                move(2, 2);
                break;
            case 4: // Down
                move(0, 2);
                break;
            case 5: // Down left
                move(-2, 2);
                break;
            case 6: // Left
                move(-2, 0);
                break;
            case 7: // Up left
                move(-2, -2);
                break;
            case 0: // Up
                move(0, -2);
                break;
        }
    }
}
