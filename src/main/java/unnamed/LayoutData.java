package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// places a new primary actor as ItemDef does, then moves it to a random spot around its owner
public final class LayoutData {
    private ItemDef item;
    private short range = (short) 0;

    public LayoutData(DataInputStream dataInputStream) {
        this.item = new ItemDef(dataInputStream);
        try {
            this.range = dataInputStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void layoutItem(SceneManager sceneManager, Actor actor, int i, RandomTable randomTable) {
        this.item.placeInto(sceneManager, actor, i);
        Actor placed = sceneManager.primaryActor;
        // The new actor lands within range of its owner. For example, baseX 100 and range 30 put
        // it from 70 to about 130.
        placed.baseX = placed.prevX = (short) (actor.baseX - this.range + randomTable.randomInRange(0, this.range * 2));
        // Its depth is random within its own box. The prev copies get the same values, so the
        // actor starts with no step from an old spot.
        placed.posY = placed.prevZ = (short) randomTable.randomInRange(placed.boxTop, placed.boxBottom);
    }
}
