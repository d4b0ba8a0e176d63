/*
 * An Agent that reveals its text one character per update call. The first key with a game action
 * shows the whole text at once, and a later one sets active. start must supply the background and
 * font before render. Its two static helpers are shared with Teleporter: wrap splits a string into
 * lines that fit a pixel width, and paintBox draws those lines in a black box.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameConfig;
import game.GameState;

// narration typed over the held screen, one letter a frame, until a key
public final class TypewriterText extends Agent {
    private String text = "";
    private short shown = 0;
    private Image background;
    private Font font;

    public TypewriterText(DataInputStream dataInputStream) {
        try {
            this.text = dataInputStream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleInput(int keyState, int gameAction) {
        if (gameAction != 0) {
            if (this.shown < this.text.length()) {
                this.shown = (short) this.text.length();
            } else {
                this.active = true;
            }
        }
    }

    public final void update() {
        if (this.shown < this.text.length()) {
            this.shown++;
        }
    }

    public final void render(Graphics g, int x, int y) {
        g.drawImage(this.background, x, y, 20);
        paintBox(g, this.font, x, y, wrap(this.text.substring(0, this.shown), this.font, 220));
    }

    public final void start(Image image, Font font, GameState gameState) {
        this.background = image;
        this.font = font;
        this.finished = true;
    }

    static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Grows the current line one character at a time. Once it measures wider than width, the
        // text up to the previous character becomes a line, and the overflowing character starts
        // the next one. For example, at 12 pixels per character and a width of 220, 18 characters
        // measure 216 and fit, while the 19th makes 228, so the first line holds characters 0 to
        // 17. The remainder after the loop becomes the last line.
        for (int end = 1; end <= text.length(); end++) {
            if (font.stringWidth(text.substring(start, end)) > width) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        lines.addElement(text.substring(start));
        return lines;
    }

    // a dark box at the foot of the play area with the lines in it
    static int paintBox(Graphics graphics, Font font, int x, int y, Vector lines) {
        // With margins[1] = 44, y = 0 and three lines of font height 16, top is 44 + 160 - 8 - 48
        // = 148. The box fills from 144 down to 204, the lines start at 148, 164 and 180, and the
        // returned 144 is the box's top edge.
        int top = y + GameConfig.margins[1] + 160 - 8 - lines.size() * font.getHeight();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x, top - 4, 240, 160 + y + GameConfig.margins[1] - top + 4);
        graphics.setColor(255, 255, 255);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i), x + 10, top + i * font.getHeight(), 20);
        }
        return top - 4;
    }
}
