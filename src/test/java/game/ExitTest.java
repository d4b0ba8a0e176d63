/*
 * Exercises the title menu's exit item end to end. Item 6 with FIRE raises the exit question, and
 * SOFT_LEFT confirms it and shows a page holding a banner image. A second SOFT_LEFT must clear the
 * MIDlet instance and stop the game thread.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitConfirmedShowsTheMoreGamesPageThenTheMidletEnds() {
        start();
        choose(6);
        press(FIRE);
        waitFor("the exit question", 3000, () -> (Boolean) get(cls("game.TitleScreen"), "exitConfirm"));
        press(SOFT_LEFT);
        waitFor("the more games page", 3000, () -> (Boolean) get(cls("game.TitleScreen"), "moreGamesShown"));
        assertNotNull(get(scene(), "bannerImage"));
        press(SOFT_LEFT);
        waitFor("the MIDlet to end", 5000, () -> get(cls("game.GameMIDlet"), "instance") == null && !gameThreadAlive());
    }
}
