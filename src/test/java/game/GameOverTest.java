/*
 * Checks both answers on the continue screen after the hero's last life is lost. The helper enters
 * stage 0 and lets play run. While paused, it zeroes layer and health and calls
 * setSpecialState(0). It then waits for ContinueScreen to reach state 1, where the choice is made.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
    private static void loseTheLastLife() {
        enterStage(0);
        playOn(10000);
        whilePaused(() -> {
            set(hero(), "layer", (byte) 0);
            set(hero(), "health", (short) 0);
            call(hero(), "setSpecialState", 0);
        });
        waitFor("the continue screen", 10000, () -> "ContinueScreen".equals(sceneName()) && num(scene(), "state") == 1);
    }

    @Test
    public void noGoesBackToTheTitle() {
        loseTheLastLife();
        // FIRE on the untouched choice takes the "no" path, back to the title.
        press(FIRE);
        waitFor("the title", 10000, () -> "TitleScreen".equals(sceneName()));
    }

    @Test
    public void yesPlaysTheStageAgainWithThreeLivesAndFiveSpecials() {
        start();
        loseTheLastLife();
        // RIGHT moves the choice over before FIRE confirms it.
        press(RIGHT);
        press(FIRE);
        waitFor("the stage again", 10000, () -> "GameScreen".equals(sceneName()));
        assertEquals(0, num(state(), "stage"));
        // A replayed stage must have layer 3 and flipY 5, the lives and specials the test name
        // gives.
        assertEquals(3, num(hero(), "layer"));
        assertEquals(5, num(hero(), "flipY"));
        enterPlay();
        quitToTitle();
    }
}
