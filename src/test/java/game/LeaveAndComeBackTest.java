/*
 * Checks what the game does when another Displayable hides it and the same view is then shown
 * again. On the title, the music must sit at volume 0 with pausePending set until a key is
 * pressed. In play, the player must stop and the pause dialog must be up until SOFT_LEFT resumes
 * it. Both cases expect the volume level back at 40 afterwards.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class LeaveAndComeBackTest {
    /**
     * Shows a plain Form and waits until the game view is no longer current, then restores the
     * same view object and waits for it. The sleeps leave the game threads a moment to react to
     * each change before the caller asserts.
     */
    private static void leaveAndComeBack() {
        Displayable view = display().getCurrent();
        display().getDisplay().setCurrent(new Form("away"));
        waitFor("the game to be hidden", 3000, () -> display().getCurrent() != view);
        sleep(200);
        display().getDisplay().setCurrent(view);
        waitFor("the game again", 3000, () -> display().getCurrent() == view);
        sleep(200);
    }

    @Test
    public void onTheTitleTheMusicIsMutedUntilAKey() {
        start();
        // The music object is read before leaving, so the later checks look at the same instance.
        Object music = get(cls("game.TitleScreen"), "musicPlayer");
        leaveAndComeBack();
        assertEquals(true, get(cls("game.TitleScreen"), "pausePending"));
        assertEquals(0, num(music, "volumeLevel"));
        press(FIRE);
        waitFor("the music back", 3000, () -> num(music, "volumeLevel") == 40);
        assertEquals(Player.STARTED, ((Player) get(music, "activePlayer")).getState());
        assertEquals("TitleScreen", sceneName());
    }

    @Test
    public void inPlayTheMusicStopsAndThePauseMenuOpensUntilResumed() {
        Object game = enterStage(0);
        playOn(10000);
        Object music = get(cls("game.GameScreen"), "music");
        // The Player is captured while playing, so its state can be compared after the round trip.
        Player player = (Player) get(music, "activePlayer");
        leaveAndComeBack();
        assertNotEquals(Player.STARTED, player.getState());
        assertEquals(true, call(get(game, "dialog"), "isClipPending"));
        press(SOFT_LEFT);
        waitFor("the play again", 3000, () -> !(Boolean) call(get(game, "dialog"), "isClipPending"));
        assertEquals(Player.STARTED, player.getState());
        assertEquals(40, num(music, "volumeLevel"));
        quitToTitle();
    }
}
