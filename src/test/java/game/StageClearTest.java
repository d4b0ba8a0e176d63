/*
 * Plays stage 0 through to its end. It fights until the map locks, solves the timed puzzle from
 * its own step list, waits for the hero's win sequence and leaves the stage. It then checks the
 * save, the next story and the carried-over hero in the next stage.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StageClearTest {
    @Test
    public void aClearedStageIsSavedThenItsStoryThenTheNextStageWithTheKeptHero() {
        enterStage(0);
        Object map = get(scene(), "stage");
        fightThrough(30000, () -> (Boolean) get(map, "stopLeft"));
        // back during the first wave: once it is beaten, the map unlocks all the same
        hold(LEFT, 1500);
        // Fights on until the scene's active event is a TimedPuzzleScene, with up to 90000 ms for
        // the waves.
        fightThrough(90000, () -> get(scene(), "activeEvent") != null && get(scene(), "activeEvent").getClass().getSimpleName().equals("TimedPuzzleScene"));
        Object puzzle = get(scene(), "activeEvent");
        int[] keys = {UP, DOWN, LEFT, RIGHT};
        // Each step's first byte indexes keys. For example, a step starting with 2 presses LEFT,
        // and one starting with 0 presses UP.
        for (byte[] step : (byte[][]) get(puzzle, "steps")) {
            press(keys[step[0]]);
        }
        waitFor("the puzzle's end", 3000, () -> get(scene(), "activeEvent") != puzzle);
        assertEquals(true, get(puzzle, "solved"));
        Object speech = null;
        // The last Teleporter among the puzzle's objects carries the capture line as its name and
        // an empty label.
        for (Object event : (java.util.Vector<?>) get(puzzle, "objects")) {
            if (event.getClass().getSimpleName().equals("Teleporter")) {
                speech = event;
            }
        }
        assertEquals("张角被擒获！", get(speech, "name"));
        assertEquals("", get(speech, "label"));
        Object hero = hero();
        // The first entry of attackStates is the sequence the hero plays on winning.
        Object win = ((Object[]) get(hero, "attackStates"))[0];
        fightThrough(60000, () -> get(hero, "currentSeq") == win);
        fightThrough(60000, () -> !"GameScreen".equals(sceneName()));
        waitFor("the next story", 3000, () -> "StoryScreen".equals(sceneName()));
        assertEquals(1, num(state(), "stage"));
        assertSame(hero, get(state(), "actor"));
        // A fresh GameState loading the save must show stage 1 and the hero's level, so the clear
        // was written before the story.
        Object saved = newInstance("game.GameState");
        call(saved, "loadGame");
        assertEquals(1, num(saved, "stage"));
        assertEquals(num(hero, "level"), num(saved, "level"));

        waitFor("the next stage", 20000, () -> "GameScreen".equals(sceneName()));
        Object next = hero();
        // The next stage builds a new hero object, but level, layer, flipY and experience must
        // match the old one.
        assertNotSame(hero, next);
        assertEquals(num(hero, "level"), num(next, "level"));
        assertEquals(num(hero, "layer"), num(next, "layer"));
        assertEquals(num(hero, "flipY"), num(next, "flipY"));
        assertEquals(num(hero, "experience"), num(next, "experience"));
    }
}
