/*
 * An Agent read from the stream as a speaker's name, a line of speech and a speaker index.
 * applyScroll must run before render, because it supplies the background, font and name sprite,
 * and it picks the sprite's frame by the speaker index. render draws the background, wraps the
 * speech to 220 pixels through TypewriterText, puts the name in the box as the first line, and
 * places the sprite just above the box. Any key with a nonzero game action sets active.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.GameState;

// a speech: who speaks and what is said, held on screen until a key
public final class Teleporter extends Agent {
    public String name = "";
    public String label = "";
    private byte speaker = 0;
    private Image background;
    private Font font;
    private Sprite nameSprite;

    public Teleporter(DataInputStream dataInputStream) {
        try {
            this.name = dataInputStream.readUTF();
            this.label = dataInputStream.readUTF();
            this.speaker = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleInput(int keyState, int gameAction) {
        if (gameAction != 0) {
            this.active = true;
        }
    }

    public final void update() {
    }

    public final void render(Graphics g, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the background's top-left
        // corner.
        g.drawImage(this.background, x, y, 20);
        Vector lines = TypewriterText.wrap(this.label, this.font, 220);
        lines.insertElementAt(this.name, 0);
        int top = TypewriterText.paintBox(g, this.font, x, y, lines);
        // paintBox returns the box's top edge, so the sprite's bottom rests on that edge, 4 pixels
        // in from x.
        this.nameSprite.setPosition(x + 4, top - this.nameSprite.getHeight());
        this.nameSprite.paint(g);
    }

    public final void applyScroll(Image image, Font font, GameState gameState, SceneManager sceneManager, Sprite sprite) {
        this.background = image;
        this.font = font;
        this.nameSprite = sprite;
        // speaker is used directly as the frame index, so it must be below the sprite's frame
        // count, or setFrame throws IndexOutOfBoundsException.
        this.nameSprite.setFrame(this.speaker);
        this.finished = true;
    }
}
