/*
 * Saves stage 3 and level 7, then overwrites them in memory with 0 and 1. It then chooses title
 * item 1 and confirms, and expects the story screen to come up with 3, 7 and hasSave back, so the
 * values can only have come from the save.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueGoesOnToTheSavedStageAtTheSavedLevel() {
        start();
        Object state = state();
        set(state, "stage", (short) 3);
        set(state, "level", (byte) 7);
        call(state, "saveGame");
        set(state, "stage", (short) 0);
        set(state, "level", (byte) 1);
        choose(1);
        press(FIRE);
        waitFor("the story of the saved stage", 5000, () -> "StoryScreen".equals(sceneName()));
        assertEquals(3, num(state, "stage"));
        assertEquals(7, num(state, "level"));
        assertEquals(true, get(state, "hasSave"));
    }
}
