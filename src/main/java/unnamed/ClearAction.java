package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// every enemy still standing falls into the given special state
public final class ClearAction extends Agent {
    private byte state = 0;

    public ClearAction(DataInputStream dataInputStream) {
        try {
            this.state = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleInput(int i, int i2) {
    }

    public final void update() {
    }

    public final void render(Graphics graphics, int i, int i2) {
    }

    public final void execute(SceneManager sceneManager) {
        clear(sceneManager.tertiaryActors);
        clear(sceneManager.quaternaryActors);
        this.finished = true;
    }

    private void clear(Vector actors) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            actor.health = 0;
            actor.setSpecialState(this.state);
        }
    }
}
