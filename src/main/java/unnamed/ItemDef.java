/*
 * Describes a spawned item read from a stream and places it relative to an actor. The constructor
 * reads the record. placeInto then loads the item's file and configures the scene manager's
 * primary actor from it, copying group, hit group, attack and visibility from the source actor
 * before positioning it by the actor's facing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemDef {
    private String path;
    private byte layer = (byte) 0;
    private byte variant = (byte) 1;
    private short speed = (short) 1;
    private short offsetX = (short) 0;
    private short offsetY = (short) 0;
    private short spawnX = (short) 0;
    private boolean visible = true;
    private short marginX = (short) 0;
    private short rowOffset = (short) 0;
    private short bottomPad = (short) 0;

    /**
     * Record order: UTF path, layer and variant bytes, seven shorts, then a visibility byte where
     * zero hides the item.
     */
    public ItemDef(DataInputStream dataInputStream) {
        try {
            this.path = dataInputStream.readUTF();
            this.layer = dataInputStream.readByte();
            this.variant = dataInputStream.readByte();
            this.speed = dataInputStream.readShort();
            this.offsetX = dataInputStream.readShort();
            this.offsetY = dataInputStream.readShort();
            this.spawnX = dataInputStream.readShort();
            this.marginX = dataInputStream.readShort();
            this.rowOffset = dataInputStream.readShort();
            this.bottomPad = dataInputStream.readShort();
            if (dataInputStream.readByte() == (byte) 0) {
                this.visible = false;
            } else {
                this.visible = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void placeInto(SceneManager sceneManager, Actor actor, int attack) {
        // Loads from the path under /file/; every line below then configures
        // sceneManager.primaryActor.
        sceneManager.loadPrimary(new StringBuffer("/file/").append(this.path).toString());
        sceneManager.primaryActor.groupId = actor.groupId;
        sceneManager.primaryActor.hitGroup = actor.hitGroup;
        sceneManager.primaryActor.attack = (short) attack;
        sceneManager.primaryActor.visible = this.visible;
        if (actor.faceRight) {
            // Facing right, the item's left edge sits marginX to the right of the actor's left
            // edge.
            sceneManager.primaryActor.baseX = (short) (actor.baseX + this.marginX);
            sceneManager.primaryActor.attackFrames = (short) this.spawnX;
            sceneManager.primaryActor.setFacing(true);
        } else {
            // Mirrors the placement for a left-facing actor: the item's right edge sits marginX
            // inside the actor's right edge. Example: baseX 100, actor width 40, marginX 10, item
            // width 20 gives 100 + 40 - 30 = 110.
            sceneManager.primaryActor.baseX = (short) ((actor.baseX + actor.sprite.getWidth()) - (this.marginX + sceneManager.primaryActor.sprite.getWidth()));
            // spawnX is mirrored within 54, so 10 becomes 44.
            sceneManager.primaryActor.attackFrames = (short) (54 - this.spawnX);
            sceneManager.primaryActor.setFacing(false);
        }
        sceneManager.primaryActor.baseY = this.rowOffset;
        // Puts the item's bottom edge bottomPad pixels below the actor's bottom.
        sceneManager.primaryActor.posY = (short) ((actor.getBottom() + this.bottomPad) - sceneManager.primaryActor.sprite.getHeight());
        sceneManager.primaryActor.resetMotion(0);
        // setAttack runs last, after the position and the resetMotion call.
        sceneManager.primaryActor.setAttack(this.layer, this.variant, 0, this.speed, this.offsetX, this.offsetY);
    }
}
