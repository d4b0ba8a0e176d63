/*
 * An Agent that reads one byte when it is built. When execute runs, it passes that byte to the
 * SceneManager's secondaryActor through setAttackState and then sets finished. Its per-frame hooks
 * are empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// the stage is cleared: the hero takes the given pose of its attack states
public final class ClearAction extends Agent {
    private byte state = 0;

    public ClearAction(DataInputStream dataInputStream) {
        try {
            // If the read fails, state keeps 0, and execute passes 0.
            this.state = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleInput(int keyState, int gameAction) {
    }

    public final void update() {
    }

    public final void render(Graphics g, int x, int y) {
    }

    public final void execute(SceneManager sceneManager) {
        sceneManager.secondaryActor.setAttackState(this.state);
        this.finished = true;
    }
}
