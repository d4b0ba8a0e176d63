package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// places a new primary actor as ItemDef does, at a random spot around its owner
public final class LayoutData {
    private String path;
    private byte layer = (byte) 0;
    private byte variant = (byte) 1;
    private short speed = (short) 1;
    private short offsetX = (short) 0;
    private short offsetY = (short) 0;
    private short range = (short) 0;
    private short rowOffset = (short) 0;

    public LayoutData(DataInputStream dataInputStream) {
        try {
            this.path = dataInputStream.readUTF();
            this.layer = dataInputStream.readByte();
            this.variant = dataInputStream.readByte();
            this.speed = dataInputStream.readShort();
            this.offsetX = dataInputStream.readShort();
            this.offsetY = dataInputStream.readShort();
            this.range = dataInputStream.readShort();
            this.rowOffset = dataInputStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void layoutItem(SceneManager sceneManager, Actor actor, int i, RandomTable randomTable) {
        sceneManager.loadPrimary(new StringBuffer("/file/").append(this.path).toString());
        sceneManager.primaryActor.groupId = actor.groupId;
        sceneManager.primaryActor.hitGroup = actor.hitGroup;
        sceneManager.primaryActor.critRate = (short) i;
        sceneManager.primaryActor.setFacing(actor.faceRight);
        sceneManager.primaryActor.baseX = (short) (actor.baseX - this.range + randomTable.randomInRange(0, this.range * 2));
        sceneManager.primaryActor.baseY = this.rowOffset;
        sceneManager.primaryActor.posY = (short) randomTable.randomInRange(sceneManager.primaryActor.boxTop, sceneManager.primaryActor.boxBottom);
        sceneManager.primaryActor.resetMotion(0);
        sceneManager.primaryActor.setAttack(this.layer, this.variant, 0, this.speed, this.offsetX, this.offsetY);
    }
}
