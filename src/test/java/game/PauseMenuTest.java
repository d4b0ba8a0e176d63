/*
 * Drives the in-stage pause menu through the game's dialog object. Before each test, stage 0 is
 * entered and played; after each test, the game quits to the title. The dialog's mode tells which
 * page is open, with 1 the menu, 2 help, 3 the yes/no question and 4 volume. isClipPending is true
 * while any page is up.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PauseMenuTest {
    private Object game;
    /**
     * The GameScreen's dialog, read once after play starts and polled by every test.
     */
    private Object dialog;

    @Before
    public void play() {
        game = enterStage(0);
        playOn(10000);
        dialog = get(game, "dialog");
    }

    @After
    public void quit() {
        quitToTitle();
    }

    private void menuAgain() {
        // Mode 1 alone is not enough: isClipPending must also be true, so a menu that has already
        // closed does not count.
        waitFor("the menu again", 3000, () -> num(dialog, "mode") == 1 && (Boolean) call(dialog, "isClipPending"));
    }

    private void playAgain() {
        waitFor("the play again", 3000, () -> !(Boolean) call(dialog, "isClipPending"));
    }

    private static int musicVolume() {
        // Reads the volume level of the music object held statically on GameScreen; 0 means muted
        // while the menu is open.
        return num(get(cls("game.GameScreen"), "music"), "volumeLevel");
    }

    @Test
    public void resumeRestoresTheMutedMusic() {
        press(SOFT_LEFT);
        waitFor("the pause menu", 3000, () -> (Boolean) call(dialog, "isClipPending"));
        waitFor("the music to mute", 3000, () -> musicVolume() == 0);
        press(SOFT_LEFT);
        playAgain();
        assertEquals(40, musicVolume());
    }

    @Test
    public void volumeAndHelpGoBackToTheMenu() {
        pauseMenu(1);
        waitFor("the volume dialog", 3000, () -> num(dialog, "mode") == 4);
        // One RIGHT step moves the stored volume from 40 to 60, 20 per step. SOFT_RIGHT then goes
        // back to the menu, and the music stays at 0 until play resumes.
        press(RIGHT);
        press(SOFT_RIGHT);
        menuAgain();
        assertEquals(60, num(state(), "volume"));
        assertEquals(0, musicVolume());
        // Two DOWN presses move the cursor from the volume item onto help.
        press(DOWN);
        press(DOWN);
        press(SOFT_LEFT);
        waitFor("the help", 3000, () -> num(dialog, "mode") == 2);
        // Only the first four characters are compared, since the help's first line starts with the
        // prompt text.
        assertEquals(GameConfig.promptText.substring(0, 4), ((String[]) get(dialog, "textLines"))[0].substring(0, 4));
        press(SOFT_RIGHT);
        menuAgain();
        press(SOFT_LEFT);
        playAgain();
        assertEquals(60, musicVolume());
    }

    @Test
    public void quitAsksAndNoGoesBackToTheMenu() {
        pauseMenu(3);
        waitFor("the yes/no question", 3000, () -> num(dialog, "mode") == 3);
        // SOFT_LEFT answers the quit question with no, so the same GameScreen must still be the
        // scene.
        press(SOFT_LEFT);
        menuAgain();
        assertSame(game, scene());
        // SOFT_RIGHT is pressed on the open menu before the @After quit runs.
        press(SOFT_RIGHT);
    }

    @Test
    public void theTwoKeyCodesAddLivesAndSpecials() {
        Object hero = hero();
        int lives = num(hero, "layer");
        int specials = num(hero, "flipY");
        press(SOFT_LEFT);
        waitFor("the pause menu", 3000, () -> (Boolean) call(dialog, "isClipPending"));
        // Two key codes are typed while the menu is open; together they must add 2 to layer and 2
        // to flipY.
        for (int key : new int[] {UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, DOWN, UP}) {
            press(key);
        }
        for (int key : new int[] {LEFT, RIGHT, LEFT, RIGHT, LEFT, LEFT, LEFT, DOWN, UP}) {
            press(key);
        }
        waitFor("two lives more", 3000, () -> num(hero, "layer") == lives + 2);
        waitFor("two specials more", 3000, () -> num(hero, "flipY") == specials + 2);
        press(SOFT_RIGHT);
    }
}
