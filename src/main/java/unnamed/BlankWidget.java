package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankWidget extends Agent {
    public final void handleInput(int i, int i2) {
    }

    public final void update() {
    }

    public final void render(Graphics graphics, int i, int i2) {
    }
}
