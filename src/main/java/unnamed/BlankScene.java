/*
 * Agent whose input, update and render handlers all do nothing and draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankScene extends Agent {
    public final void handleInput(int keyState, int gameAction) {
    }

    public final void update() {
    }

    public final void render(Graphics g, int x, int y) {
    }
}
