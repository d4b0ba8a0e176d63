/*
 * Types out the story text for the current stage over a background image, then fades out and hands
 * a result code to the game loop. update drives a small state machine held in mode. paint2 draws
 * the matching frame and steps the fades, switching to nextMode when a fade's counter wraps. Once
 * mode 6 marks the screen finished, endMode is returned through getResultCode. For stages above 5,
 * the background is swapped for an ending image before leaving. The looping music runs from
 * construction until it is released in mode 6.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class StoryScreen extends GameScene {
    private Image fadeWhite;
    private Image fadeBlack;
    public static SoundPlayer bgm;
    private GameScene background = null;
    private GameState gameState = null;
    private LayerManager layers;
    private Sprite sprite;
    private Sprite stageSprite;
    private Vector lines;
    private StringBuffer lineBuffer;
    private Font font;
    private short charIndex = 0;
    private short lineStart = 0;
    private boolean finished = false;
    private int frameCounter;
    /**
     * Mode values in this class: 1 types text; 2 and 3 show the stage image; 4 and 5 show the
     * ending image; 6 finishes; 20 and 21 fade in from white and black; 22 and 23 fade out to
     * white and black; 24 loads the ending image.
     */
    private byte mode = 0;
    /**
     * nextMode is the mode a fade hands over to when its counter wraps. endMode becomes GameView's
     * next sceneKind.
     */
    private byte nextMode = 0;
    private byte endMode = 0;

    public StoryScreen(Graphics graphics, GameState gameState) {
        this.gameState = gameState;
        this.frameCounter = 0;
        // Starts with a fade-in from black, then moves to typing.
        this.mode = (byte)21;
        this.nextMode = (byte)1;
        this.layers = new LayerManager();
        // 240 by 274 is the same layout size that GameView centers with offsetX and offsetY.
        this.layers.setViewWindow(0, 0, 240, 274);
        // Font 0, 0, 8 is system face, plain style, small size. Its width and height drive the
        // line wrapping in update.
        this.font = Font.getFont(0, 0, 8);
        graphics.setFont(this.font);
        try {
            bgm = new SoundPlayer("/sounds/middle.mid", "audio/midi");
            this.fadeWhite = Image.createImage("/images/alpha_w.png");
            this.fadeBlack = Image.createImage("/images/alpha_b.png");
            Image image = Image.createImage("/images/menu_bes.png");
            this.sprite = new Sprite(image, image.getWidth(), image.getHeight());
            image = Image.createImage("/images/stage.png");
            // stage.png is split into three frames of equal height, chosen in update for stages 0,
            // 2 and 4.
            this.stageSprite = new Sprite(image, image.getWidth(), image.getHeight() / 3);
            this.lines = new Vector();
            this.lineBuffer = new StringBuffer();
        } catch (IOException ioException) {
            System.err.println("Failed loading images! 1");
        }
        this.layers.append(this.sprite);
        this.sprite.setPosition(0, 0);
        // Music starts at the shared volume and loops until mode 6 releases it.
        bgm.setLooping(true);
        bgm.setVolume(this.gameState.volume);
        bgm.play(1);
    }

    public final boolean keyPressed(int keyStates, int keyCode) {
        return false;
    }

    public final boolean update() {
        if (this.mode == 1) {
            // Each update call adds one character to the line being typed.
            this.lineBuffer.append(GameConfig.storyTexts[this.gameState.stage].charAt(this.charIndex));
            String string = this.lineBuffer.toString();
            // Past 180 pixels, the character is taken back out and the line is closed. charIndex
            // is not advanced, so the same character opens the next line on the following frame.
            if (this.font.stringWidth(string) > 180) {
                this.lineBuffer.deleteCharAt(this.lineBuffer.length() - 1);
                this.lines.addElement(this.lineBuffer.toString());
                this.lineBuffer.delete(0, this.lineBuffer.length());
                // Each line takes the font height plus 3 pixels. With a 15-pixel font, a line is
                // 18 pixels: the twelfth line reaches 216, which exceeds 200, so the page is
                // cleared, while eleven lines (198) stay.
                if (this.lines.size() * (this.font.getHeight() + 3) > 200) {
                    this.lines.lastElement();
                    this.lines.removeAllElements();
                    this.lineStart = (short)(this.charIndex - this.lineStart);
                    // The sleep blocks the game thread for 3 seconds. Nothing new is flushed
                    // meanwhile, so the display keeps showing the full page.
                    try {
                        Thread.sleep((long)3000);
                    } catch (InterruptedException interruptedException) {
                    }
                }
            } else {
                ++this.charIndex;
                // At the end of the text, stages 0, 2 and 4 show their stage image (mode 2).
                // Stages above 5 fade to black and go to the ending (mode 24). Stages 1, 3 and 5
                // fade straight out with result 6.
                if (this.charIndex == GameConfig.storyTexts[this.gameState.stage].length()) {
                    this.mode = (byte)2;
                    if (this.gameState.stage == 0) {
                        this.stageSprite.setFrame(0);
                    } else if (this.gameState.stage == 2) {
                        this.stageSprite.setFrame(1);
                    } else if (this.gameState.stage == 4) {
                        this.stageSprite.setFrame(2);
                    } else if (this.gameState.stage > 5) {
                        this.frameCounter = 0;
                        this.mode = (byte)23;
                        this.nextMode = (byte)24;
                    } else {
                        this.frameCounter = 0;
                        this.mode = (byte)23;
                        this.nextMode = (byte)6;
                        this.endMode = (byte)6;
                    }
                    // stageSprite is painted directly rather than through layers, so the screen
                    // offsets are added here. It is centered inside the background sprite.
                    this.stageSprite.setPosition(this.gameState.offsetX + this.sprite.getX() + (this.sprite.getWidth() - this.stageSprite.getWidth()) / 2, this.gameState.offsetY + this.sprite.getY() + (this.sprite.getHeight() - this.stageSprite.getHeight()) / 2);
                    try {
                        Thread.sleep((long)3000);
                    } catch (InterruptedException interruptedException) {
                    }
                }
            }
        } else if (this.mode == 24) {
            // Replaces the background sprite in the layer manager, then fades it in from black and
            // moves on to mode 4.
            this.layers.remove(this.sprite);
            try {
                Image image = Image.createImage("/images/ending.png");
                this.sprite = new Sprite(image, image.getWidth(), image.getHeight());
            } catch (IOException ioException) {
                System.err.println("Failed loading images! 1");
            }
            this.layers.append(this.sprite);
            this.sprite.setPosition(0, 0);
            this.frameCounter = 0;
            this.mode = (byte)21;
            this.nextMode = (byte)4;
        } else if (this.mode == 3) {
            // Reached on the frame after mode 2 painted the stage image. The 2-second sleep holds
            // that image on screen before the fade to black, which leaves with result 6.
            this.frameCounter = 0;
            this.mode = (byte)23;
            this.nextMode = (byte)6;
            this.endMode = (byte)6;
            try {
                Thread.sleep((long)2000);
            } catch (InterruptedException interruptedException) {
            }
        } else if (this.mode == 5) {
            // After the ending image has been shown, a 4-second wait precedes the fade-out with
            // result 2, which GameView maps to the title screen.
            this.frameCounter = 0;
            this.mode = (byte)23;
            this.nextMode = (byte)6;
            this.endMode = (byte)2;
            try {
                Thread.sleep((long)4000);
            } catch (InterruptedException interruptedException) {
            }
        } else if (this.mode == 6) {
            StoryScreen storyScreen = this;
            // GameView sees isFinished after this frame and reads endMode. The music is released
            // here, before the next scene is built.
            storyScreen.finished = true;
            bgm.release();
        }
        return false;
    }

    public final boolean paint2(Graphics graphics) {
        if (this.mode == 22) {
            // In a fade-out, the layers are drawn only on the first step. After that, the overlay
            // is drawn again each frame over the previous result, so it builds up over 8 steps.
            if (this.frameCounter == 0) {
                this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            }
            graphics.drawImage(this.fadeWhite, this.gameState.offsetX, this.gameState.offsetY, 20);
            GameView.requestRepaint();
            this.frameCounter = nextFrame(this.frameCounter, 8);
            if (this.frameCounter == 0) {
                this.mode = this.nextMode;
            }
        } else if (this.mode == 23) {
            if (this.frameCounter == 0) {
                this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            }
            graphics.drawImage(this.fadeBlack, this.gameState.offsetX, this.gameState.offsetY, 20);
            GameView.requestRepaint();
            // Five steps: the counter goes 0, 1, 2, 3, 4, then wraps to 0 and the mode switches to
            // nextMode.
            this.frameCounter = nextFrame(this.frameCounter, 5);
            if (this.frameCounter == 0) {
                this.mode = this.nextMode;
            }
        } else if (this.mode == 20) {
            this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            // In a fade-in, the overlay is drawn 5 minus frameCounter times over freshly painted
            // layers: 5 times at step 0, 4 at step 1, and none at step 5, after which the counter
            // wraps.
            for (int i = 6 - this.frameCounter; i > 1; --i) {
                graphics.drawImage(this.fadeWhite, this.gameState.offsetX, this.gameState.offsetY, 20);
            }
            this.frameCounter = nextFrame(this.frameCounter, 6);
            GameView.requestRepaint();
            if (this.frameCounter == 0) {
                this.mode = this.nextMode;
            }
        } else if (this.mode == 21) {
            this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            for (int i = 6 - this.frameCounter; i > 1; --i) {
                graphics.drawImage(this.fadeBlack, this.gameState.offsetX, this.gameState.offsetY, 20);
            }
            this.frameCounter = nextFrame(this.frameCounter, 6);
            GameView.requestRepaint();
            if (this.frameCounter == 0) {
                this.mode = this.nextMode;
            }
        } else if (this.mode == 4) {
            // The ending image is painted and flushed once, and mode 5 then holds it.
            this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            GameView.requestRepaint();
            this.mode = (byte)5;
        } else if (this.mode == 1) {
            this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            graphics.setColor(255, 255, 255);
            // Finished lines start at offsetX+30, offsetY+45 and step down by the font height plus
            // 3. The line still being typed goes on the row after the last one, or on the first
            // row when the page is empty.
            if (this.lines.size() != 0) {
                for (int i = 0; i < this.lines.size(); ++i) {
                    // Anchor 20 is TOP|LEFT.
                    graphics.drawString((String) this.lines.elementAt(i), this.gameState.offsetX + 30, this.gameState.offsetY + 45 + i * (3 + this.font.getHeight()), 20);
                    if (i != this.lines.size() - 1) continue;
                    graphics.drawString(this.lineBuffer.toString(), this.gameState.offsetX + 30, this.gameState.offsetY + 45 + (i + 1) * (3 + this.font.getHeight()), 20);
                }
            } else {
                graphics.drawString(this.lineBuffer.toString(), this.gameState.offsetX + 30, this.gameState.offsetY + 45, 20);
            }
            GameView.requestRepaint();
        } else if (this.mode == 2) {
            this.layers.paint(graphics, this.gameState.offsetX, this.gameState.offsetY);
            // paint2 runs after update in the same frame, so the mode 3 set here is handled by the
            // next update.
            this.stageSprite.paint(graphics);
            this.mode = (byte)3;
            GameView.requestRepaint();
        }
        return false;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final byte getResultCode() {
        return this.endMode;
    }

    /**
     * Events 10 and 11 reapply the shared volume to the music. GameView.forwardCommand sends 11.
     */
    public final void handleEvent(int event) {
        switch (event) {
            case 10: 
            case 11: {
                bgm.setVolume(this.gameState.volume);
            }
        }
    }

    /**
     * Advances a frame counter and wraps it to 0 on reaching count. For example, count 6 gives 0
     * through 5, then 0.
     */
    private static short nextFrame(int idx, int count) {
        if (++idx >= count) {
            idx = 0;
        }
        return (short)idx;
    }
}
