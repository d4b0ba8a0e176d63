/*
 * Shows a result banner chosen by a stored outcome byte, then either clears after a short pause or
 * pauses longer and fades to dark before setting the inherited active flag. start loads the
 * sprites and enters state 1; update routes outcome 0 to state 2 and outcome 1 to state 3, which
 * leads to the fade state 4 that render steps through frame by frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.GameConfig;
import game.GameState;
import game.GameView;

public final class WinScreen extends Agent {

    private GameState gameState;
    private Image background;
    private byte outcome;
    private Sprite overlaySprite;
    private Sprite bannerSprite;
    private byte state = (byte) 0;
    private byte fadeStep = (byte) 0;

    /**
     * The outcome byte also picks the banner frame, 0 or 1.
     */
    public WinScreen(DataInputStream dataInputStream) {
        try {
            this.outcome = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleInput(int keyState, int gameAction) {
    }

    public final void update() {
        switch (this.state) {
            case (byte) 1:
                // Outcomes other than 0 and 1 leave state at 1, so the screen never finishes.
                if (this.outcome == (byte) 0) {
                    this.state = (byte) 2;
                    return;
                } else if (this.outcome == (byte) 1) {
                    this.state = (byte) 3;
                    return;
                } else {
                    return;
                }
            case (byte) 2:
                try {
                    // Sleeps on the calling thread, blocking it for two seconds before the scene
                    // finishes.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                this.overlaySprite = null;
                this.bannerSprite = null;
                this.active = true;
                return;
            case (byte) 3:
                try {
                    // Blocks the calling thread for five seconds before the fade begins.
                    Thread.sleep(5000);
                } catch (InterruptedException e2) {
                }
                this.state = (byte) 4;
                return;
            default:
                return;
        }
    }

    public final void render(Graphics g, int x, int y) {
        g.drawImage(this.background, x, y, 20);
        this.bannerSprite.paint(g);
        // Sets GameView.exiting on every render call, in every state.
        GameView.exiting = true;
        if (this.state == (byte) 4) {
            // overlay is painted once more on every frame, darkening the screen
            for (int i3 = 0; i3 < this.fadeStep; i3++) {
                this.overlaySprite.setPosition(x, y);
                this.overlaySprite.paint(g);
            }
            this.fadeStep++;
            // Successive fade frames paint 0 to 5 overlay copies; on the sixth fade frame fadeStep
            // becomes 6 and the scene finishes.
            if (this.fadeStep > 5) {
                this.overlaySprite = null;
                this.bannerSprite = null;
                this.active = true;
            }
        }
    }

    public final void start(Image image, GameState gameState) {
        this.gameState = gameState;
        this.background = image;
        this.state = (byte) 1;
        try {
            Image createImage = Image.createImage("/images/alpha_b.png");
            this.overlaySprite = new Sprite(createImage, createImage.getWidth(), createImage.getHeight());
            createImage = Image.createImage("/images/start_win.png");
            // The banner sheet holds two frames side by side.
            this.bannerSprite = new Sprite(createImage, createImage.getWidth() / 2, createImage.getHeight());
            this.bannerSprite.setFrame(this.outcome);
            // Centres the banner horizontally within the background's width and vertically within
            // a 160 px band below the top margin.
            this.bannerSprite.setPosition(this.gameState.offsetX + ((image.getWidth() - this.bannerSprite.getWidth()) >> 1), this.gameState.offsetY + GameConfig.margins[1] + ((160 - this.bannerSprite.getHeight()) >> 1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.finished = true;
    }
}
