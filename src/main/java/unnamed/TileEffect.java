package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// ends a walk when SceneManager's countdown of this step runs out
public final class TileEffect {
    public byte step = 0;

    public TileEffect(DataInputStream dataInputStream) {
        try {
            this.step = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply(Actor actor) {
        // This puts the actor back to primary state 0 whatever the step.
        actor.setPrimaryState(0);
    }
}
