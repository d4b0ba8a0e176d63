/*
 * Picks title item 2 with FIRE and waits up to 5000 ms for the MIDlet instance to be null and the
 * game thread to stop.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesOpensItsLinkThenTheMidletEnds() {
        start();
        choose(2);
        press(FIRE);
        waitFor("the MIDlet to end", 5000, () -> get(cls("game.GameMIDlet"), "instance") == null && !gameThreadAlive());
    }
}
