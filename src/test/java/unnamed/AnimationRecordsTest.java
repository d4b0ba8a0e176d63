/*
 * Drives SceneManager.runActions on the soldier loaded from /file/soldier1. Each test builds
 * record objects from streams made by data(), holding only their fields and no type code. It puts
 * them in the current frame through run() and checks the actor or the actors it spawns. Within a
 * test the actor keeps the fields that earlier runs left, including frameIndex, which some records
 * move.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import game.Emulator;

// the records of an animation frame, as SceneManager.runActions applies them
public class AnimationRecordsTest {
    private SceneManager manager;
    private Actor actor;
    private RandomTable random = new RandomTable();

    @Before
    public void soldier() {
        Emulator.start();
        manager = new SceneManager();
        manager.originY = game.GameConfig.carouselY;
        manager.viewWidth = 240;
        manager.viewHeight = (short) (game.GameConfig.carouselY + 80);
        manager.loadTertiary("/file/soldier1");
        actor = manager.tertiaryActor;
    }

    /**
     * A Byte becomes one byte, a Short two big-endian bytes and anything else a writeUTF string. A
     * bare int would box to Integer and fail the String cast, hence b() and s().
     */
    static DataInputStream data(Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object value : values) {
                if (value instanceof Byte) {
                    out.writeByte((Byte) value);
                } else if (value instanceof Short) {
                    out.writeShort((Short) value);
                } else {
                    out.writeUTF((String) value);
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private void run(Object... records) {
        Vector events = new Vector();
        for (Object record : records) {
            events.addElement(record);
        }
        // Replaces the events of whatever frame is current, so a later run acts on the frame that
        // earlier records moved to.
        actor.currentSeq.frames[actor.frameIndex].events = events;
        manager.runActions(actor, random);
    }

    private static byte b(int value) {
        return (byte) value;
    }

    private static short s(int value) {
        return (short) value;
    }

    @Test
    public void flagAndStateRecordsSetTheActor() {
        actor.frameTotal = 1;
        run(new FlagData(data(b(1))), new FlagRecord(data(b(1))), new FlipAction(data(b(0))), new OffsetRecord(data(s(8))), new Constants(), new Constants());
        assertTrue(actor.locked);
        assertTrue(actor.inAction);
        assertFalse(actor.enabled);
        assertEquals(8, actor.hitStun);
        assertEquals(0, actor.frameTotal);
        run(new ExitPoint(data(b(6), b(0))));
        // Emulator.get reads the private deathStates array; ExitPoint(6, 0) is expected to select
        // its entry 0.
        assertSame(((Object[]) game.Emulator.get(actor, "deathStates"))[0], actor.currentSeq);
        run(new Timing(data(s(2))));
        assertEquals(2, actor.frameIndex);
        run(new FlagAction());
        assertTrue(actor.dying);
    }

    @Test
    public void motionRecordsStartStopTurnAndLand() {
        actor.faceRight = false;
        // Facing left with direction 31 gives attackFrames 54 - 31 = 23. The two Placement bytes
        // become attackType 3 and strength 4, and its second short becomes attackOffsetY.
        run(new FlagValue(data(b(1), b(31))), new Placement(data(b(3), b(4), s(0), s(60), s(0), s(1))));
        assertEquals(54 - 31, actor.attackFrames);
        assertEquals(3, actor.attackType);
        assertEquals(4, actor.attackStrength);
        assertEquals(60, actor.attackOffsetY);
        // ValueRecord(1) leaves a negative baseY alone. With baseY 3 it clamps baseY to 0, jumps
        // to frame 1 and sets grounded.
        actor.baseY = -5;
        run(new ValueRecord(data(b(1))));
        assertEquals(-5, actor.baseY);
        actor.baseY = 3;
        run(new ValueRecord(data(b(1))));
        assertEquals(0, actor.baseY);
        assertEquals(1, actor.frameIndex);
        assertTrue(actor.grounded);
        actor.attackType = 1;
        run(new ResetAction());
        assertEquals(0, actor.attackType);

        // WeightRecord(1) jumps once lastX passes boxRight. CountRecord(1) jumps with attackFrames
        // 27 at boxTop but not with 9.
        actor.frameIndex = 0;
        actor.lastX = (short) (actor.boxRight + 1);
        run(new WeightRecord(data(b(1))));
        assertEquals(1, actor.frameIndex);
        actor.frameIndex = 0;
        actor.posY = actor.boxTop;
        actor.attackFrames = 27;
        run(new CountRecord(data(b(1))));
        assertEquals(1, actor.frameIndex);
        actor.frameIndex = 0;
        actor.attackFrames = 9;
        run(new CountRecord(data(b(1))));
        assertEquals(0, actor.frameIndex);
    }

    @Test
    public void aWalkEndsWhenTheCountdownRunsOut() {
        // attackType stays 1 for frameOffset + 1 runs of TileEffect(0); the next run clears it and
        // selects primaryStates[0].
        actor.setSecondaryState(0);
        actor.setHitStun(3, 1, 0);
        manager.resetFrame();
        TileEffect end = new TileEffect(data(b(0)));
        for (int tick = 1; tick < game.GameConfig.frameOffset + 2; tick++) {
            run(end);
            assertEquals(1, actor.attackType);
        }
        run(end);
        assertEquals(0, actor.attackType);
        assertSame(((Object[]) game.Emulator.get(actor, "primaryStates"))[0], actor.currentSeq);
    }

    @Test
    public void thrownAndScatteredActorsTakeTheirOwnersSide() {
        // currentSeq.value 12 becomes the wave's attack. The fields follow MakeAssets.itemDef, and
        // its speed 10 becomes attackOffsetZ.
        actor.currentSeq.value = 12;
        actor.faceRight = false;
        run(new ItemDef(data("wave", b(1), b(0), s(0), s(10), s(1), s(0), s(20), s(0), s(-20), b(1))));
        Actor wave = manager.primaryActor;
        assertEquals(actor.groupId, wave.groupId);
        assertEquals(actor.hitGroup, wave.hitGroup);
        assertEquals(12, wave.attack);
        assertFalse(wave.faceRight);
        assertEquals(54, wave.attackFrames);
        assertEquals(10, wave.attackOffsetZ);

        // ItemDef's fields plus a range. The bolt lands within 100 of the thrower's baseX at
        // height -100 and joins the wave as a second primary actor.
        run(new LayoutData(data("bolt", b(3), b(8), s(0), s(0), s(1), s(0), s(0), s(-100), s(0), b(1), s(100))));
        Actor bolt = manager.primaryActor;
        assertNotSame(wave, bolt);
        assertEquals(2, manager.primaryActors.size());
        assertTrue(Math.abs(bolt.baseX - actor.baseX) <= 100);
        assertTrue(bolt.posY >= bolt.boxTop && bolt.posY <= bolt.boxBottom);
        assertEquals(-100, bolt.baseY);
        assertEquals(8, bolt.attackStrength);
    }
}
