package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * Plays stage 0 through the emulator until a soldier appears, then keeps that soldier placed in
 * front of the hero at 1 health and strikes with FIRE. The soldier must fall and be removed, the
 * hero must gain 10 experience, and the game must still be running on the same scene.
 */
public class StageTest {
    @Test
    public void theHeroWalksHitsAnEnemyThatDiesAndGainsExperience() {
        Object game = enterStage(0);
        playOn(10000);
        Object hero = hero();
        int x = num(hero, "baseX");
        hold(RIGHT, 600);
        assertTrue(num(hero, "baseX") > x);
        Vector<?> enemies = (Vector<?>) get(battle(), "tertiaryActors");
        long end = System.currentTimeMillis() + 15000;
        // Walks right in short bursts for up to 15000 ms until the battle holds a tertiary actor.
        while (enemies.isEmpty() && System.currentTimeMillis() < end) {
            hold(RIGHT, 300);
            playOn(10000);
        }
        assertFalse("no soldier came", enemies.isEmpty());
        Object soldier = enemies.elementAt(0);
        int experience = num(hero, "experience");
        // The soldier is placed again before each blow, since it may have moved, and at most 10
        // blows are allowed.
        for (int blows = 0; enemies.contains(soldier) && num(soldier, "health") > 0; blows++) {
            assertTrue("the soldier is never hit", blows < 10);
            set(soldier, "frameTotal", (short) 300);
            call(soldier, "resetMotion", 0);
            set(soldier, "baseX", (short) (num(hero, "baseX") + 20));
            set(soldier, "posY", get(hero, "posY"));
            set(soldier, "health", (short) 1);
            press(FIRE);
            sleep(300);
        }
        waitFor("the soldier to fall and go", 5000, () -> !enemies.contains(soldier));
        assertEquals(experience + 10, num(hero, "experience"));
        assertTrue(gameThreadAlive());
        assertSame(game, scene());
    }
}
