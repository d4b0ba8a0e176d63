/*
 * Checks that a new game resets the shared GameState. Stage 3 and level 4 are planted first, so
 * the story screen must show them reset to 0 and 1, with no actor kept.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameStartsStageZeroAtLevelOneWithItsStory() {
        start();
        set(state(), "stage", (short) 3);
        set(state(), "level", (byte) 4);
        press(FIRE);
        waitFor("the story", 5000, () -> "StoryScreen".equals(sceneName()));
        assertEquals(0, num(state(), "stage"));
        assertEquals(1, num(state(), "level"));
        assertNull(get(state(), "actor"));
    }
}
