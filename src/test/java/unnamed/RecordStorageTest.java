/*
 * Round-trips GameState through the sango2_RMS record store; setup deletes any existing store so
 * each test starts with none.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import game.GameState;

public class RecordStorageTest {
    @Before
    public void emptyStore() {
        game.Emulator.start();
        if (RecordStorage.storeExists("sango2_RMS")) {
            RecordStorage.deleteStore("sango2_RMS");
        }
    }

    @Test
    public void saveAndLoadRoundTripThroughTheRecordStore() {
        GameState saved = new GameState();
        saved.stage = 4;
        saved.level = 6;
        saved.saveGame();
        // The second save replaces the first, so stage 5 comes back while level 6 is kept.
        saved.stage = 5;
        saved.saveGame();
        GameState loaded = new GameState();
        loaded.loadGame();
        assertTrue(loaded.hasSave);
        assertEquals(5, loaded.stage);
        assertEquals(6, loaded.level);
    }

    @Test
    public void aRecordWithoutTheMagicNumberIsDeletedOnLoad() {
        // A record that starts with 1234 instead of the magic number makes loadGame delete the
        // whole store and keep the defaults, stage 0 and level 1.
        RecordStorage store = new RecordStorage();
        store.addShort((short) 1234);
        store.addShort((short) 2);
        store.addByte((byte) 9);
        store.save("sango2_RMS", 1);
        GameState loaded = new GameState();
        loaded.loadGame();
        assertFalse(RecordStorage.storeExists("sango2_RMS"));
        assertEquals(0, loaded.stage);
        assertEquals(1, loaded.level);
    }
}
