package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletStartsOnTheTitleScreenWithItsMusic() {
        start();
        assertEquals("GameView", display().getCurrent().getClass().getSimpleName());
        assertEquals(1, num(cls("game.GameView"), "sceneId"));
        Object music = get(cls("game.TitleScreen"), "musicPlayer");
        assertEquals(400, ((javax.microedition.media.Player) get(music, "activePlayer")).getState());
        assertEquals(true, get(music, "looping"));
        assertEquals(40, num(music, "volumeLevel"));
        // Checks the MIDlet's first screen: a GameView current with sceneId 1, and the title's
        // music looping at volume level 40. Its player state must be 400, the value of
        // Player.STARTED, and the game thread must be alive.
        assertTrue(gameThreadAlive());
    }
}
