/*
 * Checks touch input on the game view. A press and release at a bottom corner acts as a soft key:
 * the right corner rebuilds the title, and the left one opens the pause menu in play. A release
 * inside hit rectangles 2 and 3 sets pendingKey to that rectangle's own key code.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TouchTest {
    private static void touch(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sleep(150);
    }

    @Test
    public void theBottomCornersAreTheSoftKeys() {
        start();
        Object old = scene();
        // (210, 305) is the bottom-right corner; a new TitleScreen object shows that the key was
        // taken.
        touch(210, 305);
        waitFor("a new title screen", 5000, () -> scene() != old && "TitleScreen".equals(sceneName()));
        Object game = enterStage(0);
        playOn(10000);
        touch(20, 305);
        waitFor("the pause menu", 3000, () -> (Boolean) call(get(game, "dialog"), "isClipPending"));
        press(SOFT_RIGHT);
        quitToTitle();
    }

    @Test
    public void theMiddleRectanglesGiveTheirOwnKeys() {
        start();
        Object view = display().getCurrent();
        for (int rect = 2; rect < 4; rect++) {
            // The key is -6 minus the index, so rectangle 2 gives -8 and rectangle 3 gives -9.
            int key = -6 - rect;
            // Only a release is sent, 5 px inside the rectangle's first corner.
            display().pointerReleased(GameConfig.hitRects[rect][0] + 5, GameConfig.hitRects[rect][1] + 5);
            long end = System.currentTimeMillis() + 1000;
            // Busy-waits up to 1000 ms for the view's pendingKey to take the expected value.
            while (num(view, "pendingKey") != key && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            assertEquals(key, num(view, "pendingKey"));
        }
    }
}
