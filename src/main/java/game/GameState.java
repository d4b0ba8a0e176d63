/*
 * Holds the screen size and offsets, volume and progress shared by the scenes, and keeps progress
 * in a record store named "sango2_RMS". The record has three fields: a short marker of 10000, the
 * stage, and a level byte. saveGame writes that record. loadGame reads it back and discards the
 * whole store when the marker does not match.
 */
package game;

import unnamed.Actor;
import unnamed.RecordStorage;

public final class GameState {
    private RecordStorage store;
    public short volume = 40;
    public short screenWidth = 0;
    public short screenHeight = 0;
    public short offsetX = 0;
    public short offsetY = 0;
    public Actor actor;
    public short stage = 0;
    public byte level = 1;
    public boolean continued = false;
    private short lastStage = 0;
    public boolean hasSave = false;

    public GameState() {
        this.store = new RecordStorage();
    }

    public final void saveGame() {
        this.store.clear();
        this.store.addShort((short)10000);
        this.store.addShort(this.stage);
        // When an actor exists, its level is saved in place of the level field, so the stored
        // level follows the actor.
        if (this.actor != null) {
            this.store.addByte(this.actor.level);
        } else {
            this.store.addByte(this.level);
        }
        this.store.save("sango2_RMS", 1);
    }

    public final void loadGame() {
        this.hasSave = RecordStorage.storeExists("sango2_RMS");
        if (this.hasSave) {
            this.actor = null;
            this.store.clear();
            this.store.addShort((short)10000);
            this.store.addShort(this.stage);
            this.store.addByte(this.level);
            this.store.load("sango2_RMS", 1);
            // A marker other than 10000 means the record is not in this layout. The store is
            // deleted, and stage and level keep their current values.
            if (this.store.getShort(0) != 10000) {
                RecordStorage.deleteStore("sango2_RMS");
                this.hasSave = false;
                return;
            }
            this.stage = this.store.getShort(1);
            this.level = this.store.getByte(2);
        }
    }
}
