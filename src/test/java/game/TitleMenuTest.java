package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Drives the title menu's seven items and its dialogs on a fresh title screen. Items are picked
 * with choose and FIRE. Each dialog is up while isClipPending is true and closes with SOFT_RIGHT
 * or FIRE. The tests read the results on the title object, the dialog and the shared state.
 */
public class TitleMenuTest {
    @Test
    public void upAndDownTurnTheSevenItems() {
        Object title = freshTitle();
        press(DOWN);
        waitFor("the turn down", 3000, () -> ((short[]) get(title, "itemPositions"))[1] == 1);
        for (int turn = 0; turn < 2; turn++) {
            // Each UP waits for scrollTarget to be back at 0, so each press starts a turn of its
            // own.
            waitFor("the turn to end", 3000, () -> num(title, "scrollTarget") == 0);
            press(UP);
        }
        waitFor("two turns up", 3000, () -> ((short[]) get(title, "itemPositions"))[1] == 6);
        // After one DOWN and two UP presses, the positions form one rotation of 0 to 6 over the
        // seven items.
        assertArrayEquals(new short[] {5, 6, 0, 1, 2, 3, 4}, (short[]) get(title, "itemPositions"));
    }

    @Test
    public void aboutShowsTheMidletNameAndTheBackKeyClosesIt() {
        freshTitle();
        choose(3);
        press(FIRE);
        Object dialog = get(scene(), "dialog");
        waitFor("the about dialog", 3000, () -> (Boolean) call(dialog, "isClipPending"));
        assertEquals("游戏名称：Sango2", ((String[]) get(dialog, "textLines"))[1]);
        press(SOFT_RIGHT);
        waitFor("the dialog to close", 3000, () -> !(Boolean) call(dialog, "isClipPending"));
        assertEquals("TitleScreen", sceneName());
    }

    @Test
    public void helpScrollsWithUpAndDown() {
        freshTitle();
        choose(4);
        press(FIRE);
        Object dialog = get(scene(), "dialog");
        waitFor("the help dialog", 3000, () -> (Boolean) call(dialog, "isClipPending"));
        assertEquals(GameConfig.helpText[0], ((String[]) get(dialog, "textLines"))[0]);
        press(DOWN);
        waitFor("a line down", 3000, () -> num(dialog, "scrollOffset") == 1);
        press(UP);
        // Two UP presses from offset 1 stop at 0; the scroll does not go below the top.
        press(UP);
        waitFor("back to the top", 3000, () -> num(dialog, "scrollOffset") == 0);
        press(SOFT_RIGHT);
        waitFor("the dialog to close", 3000, () -> !(Boolean) call(dialog, "isClipPending"));
    }

    @Test
    public void theVolumeDialogSetsTheTitleMusic() {
        freshTitle();
        choose(5);
        press(FIRE);
        Object dialog = get(scene(), "dialog");
        waitFor("the volume dialog", 3000, () -> (Boolean) call(dialog, "isClipPending") && num(dialog, "mode") == 4);
        // Four RIGHT presses reach the top mark 5, and one LEFT leaves 4. FIRE saves it as 80, 20
        // per mark, for both the state and the title music.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        waitFor("the top mark", 3000, () -> num(dialog, "volumeLevel") == 5);
        press(LEFT);
        press(FIRE);
        waitFor("the dialog to close", 3000, () -> !(Boolean) call(dialog, "isClipPending"));
        assertEquals(80, num(state(), "volume"));
        assertEquals(80, num(get(cls("game.TitleScreen"), "musicPlayer"), "volumeLevel"));
    }

    @Test
    public void continueWithoutASaveStaysOnTheMenu() {
        Object title = freshTitle();
        choose(1);
        press(FIRE);
        // Without a save, item 1 does nothing: after 500 ms the same title is still in state 1.
        sleep(500);
        assertSame(title, scene());
        assertEquals(1, num(title, "state"));
        assertEquals(false, get(state(), "hasSave"));
    }

    @Test
    public void exitAsksAndNoGoesBackWithTheMusic() {
        Object title = freshTitle();
        choose(6);
        press(FIRE);
        waitFor("the exit question", 3000, () -> (Boolean) get(cls("game.TitleScreen"), "exitConfirm"));
        // While the exit question is up the music is not started; answering with SOFT_RIGHT starts
        // it again.
        Player player = (Player) get(get(cls("game.TitleScreen"), "musicPlayer"), "activePlayer");
        assertNotEquals(Player.STARTED, player.getState());
        press(SOFT_RIGHT);
        waitFor("the menu again", 3000, () -> !(Boolean) get(cls("game.TitleScreen"), "exitConfirm"));
        assertEquals(Player.STARTED, player.getState());
        assertSame(title, scene());
    }
}
