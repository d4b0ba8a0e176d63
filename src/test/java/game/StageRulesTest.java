/*
 * Builds a GameScreen directly on a 240x320 off-screen image, outside the MIDlet. Each test spawns
 * actors through the battle's SceneManager and asserts health, sequences and counters after a set
 * number of ticks. The soldier helper puts a 40-health soldier 20 px in front of the hero. attack
 * forces one of the hero's frames to a chosen kind, and guard stamps a guard value on every frame
 * of an actor's current sequence.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Carousel;
import unnamed.SceneManager;

// the rules of a stage, on one of its own driven tick by tick, its map events left out
public class StageRulesTest {
    private GameScreen game;
    private SceneManager battle;
    private Actor hero;
    private javax.microedition.lcdui.Graphics graphics;

    @Before
    public void stage() {
        start();
        GameState state = new GameState();
        state.screenWidth = 240;
        state.screenHeight = 320;
        graphics = Image.createImage(240, 320).getGraphics();
        game = new GameScreen(graphics, state);
        Vector[] columns = (Vector[]) get(get(game, "stage"), "columnEntries");
        // Blanking every map column leaves no wave, so only actors a test spawns take part.
        java.util.Arrays.fill(columns, null);
        tick(2);
        // The battle and its hero are read only after two ticks have run on the new screen.
        battle = (SceneManager) get(game, "battle");
        hero = battle.secondaryActor;
    }

    private Actor soldier() {
        // Loads soldier1 as the tertiary actor. frameTotal is set to 1000 and the soldier is
        // placed at the hero's posY, 20 px ahead in baseX, before one tick.
        battle.loadTertiary("/file/soldier1");
        Actor soldier = battle.tertiaryActor;
        soldier.frameTotal = 1000;
        soldier.baseX = (short) (hero.baseX + 20);
        soldier.posY = hero.posY;
        tick(1);
        return soldier;
    }

    private void attack(int kind) {
        // Sets idle state 0, jumps to frame 1 and overwrites that frame's kind, so the next tick
        // lands a hit of the given kind.
        hero.setIdleState(0);
        hero.frameIndex = 1;
        hero.currentSeq.frames[1].kind = (byte) kind;
        tick(1);
    }

    private void guard(Actor actor, int guard) {
        // Guard is written on every frame, so it holds whichever frame is current when the hit
        // lands.
        for (int i = 0; i < actor.currentSeq.frames.length; i++) {
            actor.currentSeq.frames[i].guard = (byte) guard;
        }
    }

    /**
     * Returns element 0 of the named state array, such as hurtStates or deathStates.
     */
    private Object state(Actor actor, String list) {
        return ((Object[]) get(actor, list))[0];
    }

    // one frame of GameView's loop
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.update();
            game.paint2(graphics);
            sleep(10);
        }
    }

    /**
     * Sends key code 0x100 with -5, then ticks up to 100 times until the hero's hitStun is
     * nonzero; the tests take that as the combo window being open.
     */
    private void openWindow() {
        game.keyPressed(0x100, -5);
        for (int i = 0; i < 100 && hero.hitStun == 0; i++) {
            tick(1);
        }
    }

    @Test
    public void comboMovesChainInTheirWindowWithFewStrayKeysBetween() {
        openWindow();
        assertSame(state(hero, "fallStates"), hero.currentSeq);
        // Each key maps 6 to (0x20, 0), 5 to (0x100, -5) and 0 to (0, 0). Two 6s with three strays
        // between reach fallStates[3].
        byte[] keys = {6, 0, 0, 0, 6, 0, 5};
        for (byte key : keys) {
            game.keyPressed(key == 6 ? 0x20 : key == 5 ? 0x100 : 0, key == 5 ? -5 : 0);
        }
        assertSame(((Object[]) get(hero, "fallStates"))[3], hero.currentSeq);

        // stage() rebuilds a fresh screen and hero, so each key pattern starts from the same
        // state.
        stage();
        openWindow();
        // Four strays between the 6s break the chain, so only fallStates[1] is reached, the same
        // as with a single 6.
        byte[] tooMany = {6, 6, 0, 0, 0, 0, 5};
        for (byte key : tooMany) {
            game.keyPressed(key == 6 ? 0x20 : key == 5 ? 0x100 : 0, key == 5 ? -5 : 0);
        }
        assertSame(((Object[]) get(hero, "fallStates"))[1], hero.currentSeq);

        stage();
        openWindow();
        byte[] oneSix = {6, 0, 5};
        for (byte key : oneSix) {
            game.keyPressed(key == 6 ? 0x20 : key == 5 ? 0x100 : 0, key == 5 ? -5 : 0);
        }
        assertSame(((Object[]) get(hero, "fallStates"))[1], hero.currentSeq);

        Actor soldier = soldier();
        // A hitStun of 1 on the soldier must be back at 0 within two ticks.
        soldier.hitStun = 1;
        tick(2);
        assertEquals(0, soldier.hitStun);
    }

    @Test
    public void damageIsTheMoveOffsetAndHalfTheAttackLessTheDefenceByGuardKind() {
        Actor soldier = soldier();
        // For example, an offset of 10, an attack of 20 and a defence of 5 give 10 + 20/2 - 5 =
        // 15, leaving 25 of the soldier's 40.
        int damage = ((unnamed.SectionData) state(hero, "fallStates")).offset + hero.attack / 2 - soldier.defense;
        attack(2);
        assertEquals(40 - damage, soldier.health);
        assertSame(state(soldier, "hurtStates"), soldier.currentSeq);

        soldier = soldier();
        // Guard 3 halves the damage by a right shift, so 15 becomes 7. Guard 1 takes no damage at
        // all.
        guard(soldier, 3);
        attack(2);
        assertEquals(40 - (damage >> 1), soldier.health);

        soldier = soldier();
        guard(soldier, 1);
        attack(2);
        assertEquals(40, soldier.health);

        soldier = soldier();
        // Guard 4 takes full damage, sets cooldown to 200 and keeps the standing sequence. A
        // second hit during that cooldown does no damage.
        guard(soldier, 4);
        Object stand = soldier.currentSeq;
        attack(2);
        assertEquals(40 - damage, soldier.health);
        assertEquals(200, soldier.cooldown);
        assertSame(stand, soldier.currentSeq);
        attack(2);
        assertEquals(40 - damage, soldier.health);
    }

    @Test
    public void knockdownsComeFromTheMoveKindRepeatedHitsOrAHitInTheAir() {
        Actor soldier = soldier();
        // Move kind 4 knocks the soldier down with attackOffsetY 35, and kind 5 with 70.
        attack(4);
        assertSame(state(soldier, "deathStates"), soldier.currentSeq);
        assertEquals(35, soldier.attackOffsetY);

        soldier = soldier();
        attack(5);
        assertSame(state(soldier, "deathStates"), soldier.currentSeq);
        assertEquals(70, soldier.attackOffsetY);

        soldier = soldier();
        // A cooldown of 150 turns a plain kind-2 hit into a knockdown and resets cooldown to 0.
        soldier.cooldown = 150;
        attack(2);
        assertSame(state(soldier, "deathStates"), soldier.currentSeq);
        assertEquals(0, soldier.cooldown);

        soldier = soldier();
        // A negative baseY puts the soldier in the air, where a plain hit also knocks it down.
        soldier.baseY = -20;
        attack(2);
        assertSame(state(soldier, "deathStates"), soldier.currentSeq);
    }

    @Test
    public void aKillGivesExperienceLevelsAndEveryFifteenthASpecial() {
        Actor soldier = soldier();
        // A kill adds 10 experience (see StageTest), so 15 becomes 25. Level 2 keeps 5 over with a
        // bar of 30, maxHealth 110 and full health. The 15th kill adds one flipY.
        soldier.health = 5;
        hero.experience = 15;
        hero.kills = 14;
        int specials = hero.flipY;
        attack(2);
        assertEquals(0, soldier.health);
        assertSame(state(soldier, "specialStates"), soldier.currentSeq);
        for (int i = 0; i < 300 && battle.tertiaryActors.contains(soldier); i++) {
            tick(1);
        }
        assertFalse(battle.tertiaryActors.contains(soldier));
        assertEquals(2, hero.level);
        assertEquals(5, hero.experience);
        assertEquals(30, hero.experienceMax);
        assertEquals(110, hero.maxHealth);
        assertEquals(hero.maxHealth, hero.health);
        assertEquals(specials + 1, hero.flipY);
    }

    @Test
    public void theSpecialByLevelLeapsStrikesAroundAndLands() {
        Actor soldier = soldier();
        hero.flipY = 1;
        // With flipY at 1, keyFire spends it and starts jumpStates[0] at the hero's current level.
        game.keyPressed(0, GameConfig.keyFire);
        assertSame(hero.jumpStates[0], hero.currentSeq);
        assertEquals(0, hero.flipY);
        int highest = 0;
        boolean knockedDown = false;
        // Ticks until the hero is back in primaryStates, recording the lowest baseY (negative is
        // up) and whether the soldier ever entered deathStates.
        for (int i = 0; i < 300 && hero.currentSeq != state(hero, "primaryStates"); i++) {
            tick(1);
            highest = Math.min(highest, hero.baseY);
            knockedDown |= soldier.currentSeq == state(soldier, "deathStates");
        }
        assertTrue(highest < 0);
        assertEquals(0, hero.baseY);
        assertSame(state(hero, "primaryStates"), hero.currentSeq);
        assertTrue(soldier.health < 40);
        assertTrue(knockedDown);

        // With flipY spent, keyFire leaves the hero standing.
        game.keyPressed(0, GameConfig.keyFire);
        assertSame(state(hero, "primaryStates"), hero.currentSeq);

        hero.flipY = 1;
        // At level 9 the special uses jumpStates[1], and three ticks later three primary actors
        // are in play.
        hero.level = 9;
        game.keyPressed(0, GameConfig.keyFire);
        assertSame(hero.jumpStates[1], hero.currentSeq);
        tick(3);
        assertEquals(3, battle.primaryActors.size());
    }

    @Test
    public void aPooledActorComesBackWithOnlyItsNewData() {
        battle.loadQuaternary("/file/boss1");
        Actor boss = battle.quaternaryActor;
        // The dying boss is released after one tick, and the next soldier load reuses the same
        // Actor object. Its idleStates come back null, with nothing kept from the boss.
        boss.dying = true;
        tick(1);
        Actor reused = soldier();
        assertSame(boss, reused);
        assertNull(reused.idleStates);
    }

    @Test
    public void theMapLocksAtAWaveAndUnlocksWithTheArrowOnceItIsBeaten() {
        Carousel map = (Carousel) get(game, "stage");
        Actor soldier = soldier();
        Vector wave = new Vector();
        wave.addElement(new unnamed.NoOpScreen());
        wave.addElement(new unnamed.EmptyScene());
        ((Vector[]) get(map, "columnEntries"))[3] = wave;
        // The wave in column 3 holds two entries. With the hero at baseX 400, forty ticks leave
        // the map at firstColumn 0 with one entry still queued. Once the soldier is gone, the wave
        // empties, the arrow shows and the map scrolls.
        hero.baseX = 400;
        tick(40);
        assertEquals(0, num(map, "firstColumn"));
        assertEquals(1, wave.size());
        battle.tertiaryActors.removeElement(soldier);
        tick(40);
        assertTrue(wave.isEmpty());
        assertEquals(true, get(map, "arrowVisible"));
        assertTrue(num(map, "firstColumn") > 0);
    }

    @Test
    public void theLastLifeLostEndsInTheContinueScreenAndAnEarlierOneRevives() {
        // With one life left, a death takes the life, restores full health and drops the hero in
        // through jumpStates[0] until baseY reaches 0.
        hero.layer = 1;
        hero.dying = true;
        tick(1);
        assertEquals(0, hero.layer);
        assertFalse(hero.dying);
        assertEquals(hero.maxHealth, hero.health);
        assertSame(hero.jumpStates[0], hero.currentSeq);
        for (int i = 0; i < 300 && hero.baseY != 0; i++) {
            tick(1);
        }
        assertEquals(0, hero.baseY);

        // A death at layer 0 finishes the screen with result code 7.
        hero.dying = true;
        tick(3);
        assertTrue(game.isFinished());
        assertEquals(7, game.getResultCode());
    }
}
