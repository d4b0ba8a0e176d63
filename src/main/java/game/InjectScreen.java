/*
 * Draws and drives a modal overlay with four modes: a four-item menu (1), a scrolling text panel
 * (2), a two-button message box (3) and a five-step volume slider (4). A caller calls open with a
 * mode, a phase and a clip rectangle, and open runs layout to place sprites and set the clip.
 * After that, paint draws the current mode each frame and handleKey changes selection, scroll or
 * volume, switching mode in place or calling close, which puts back the saved clip. The text panel
 * needs setText or setTextLines to have built the wrapped lines first. Screen size, volume and
 * offsets come from GameState, and further flags are shared through static fields of GameView and
 * SplashScene.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Actor;

public final class InjectScreen {
    /**
     * When true, the next open only stores mode and phase and resets the frame origin, leaving
     * savedClip and clipPending as they were; open clears it after that one use. handleKey sets it
     * before opening the help text from the menu, so the menu's saved clip survives.
     */
    private static boolean skipLayout = false;
    /**
     * Scratch copy of the clip while paint briefly widens it to full screen in mode 2.
     */
    private static int savedClipX = 0;
    private static int savedClipY = 0;
    private static int savedClipWidth = 0;
    private static int savedClipHeight = 0;
    private Graphics graphics = null;
    private GameState context;

    private Sprite bottomBar;
    private Sprite keyHighlight;
    private Sprite frame;
    private Sprite menuSprite;
    private Sprite messageSprite;
    private Sprite choiceSprite;
    private Sprite volumeSprite;
    private Sprite volumeMark;
    private Sprite arrowSprite;

    /**
     * Clip rectangle as x, y, width, height, taken from open's last four arguments and reapplied
     * by close.
     */
    private short[] savedClip = new short[4];
    /**
     * Offsets of the two choice buttons from the frame's top-left corner, one {x, y} pair per
     * button.
     */
    private short[][] choicePositions = {{20, 30}, {48, 30}};
    /**
     * Highlighted item: 0 to 3 in the menu, 0 or 1 in the choice box.
     */
    private short selected = 0;
    /**
     * Slider step from 0 to 5; each step is 20 units of context.volume, so step 5 is volume 100.
     */
    private short volumeLevel = 0;
    /**
     * Scratch list used only while wrapping text; it is emptied again before each wrap method
     * returns.
     */
    private Vector lines;
    private String[] textLines;
    /**
     * Index of the first wrapped line shown in mode 2.
     */
    private short scrollOffset = 0;
    /**
     * Rows shown at once; the wrap methods recompute it as textHeight / lineHeight minus 2.
     */
    private short visibleLines = 10;
    private short lineHeight = 15;
    private short textWidth = 0;
    private short textHeight = 0;
    /**
     * Blink timing for the scroll arrows: frameCounter cycles through 0 to 2 * scrollDelay, so
     * with 3 the arrows are drawn on 3 of every 6 paints.
     */
    private byte scrollDelay = 3;
    private byte frameCounter = 0;
    /**
     * RGB components of the text and border colour.
     */
    private short[] colors = {148, 97, 82};
    /**
     * Top-left of the text panel; the value -1 in both fields makes layout centre instead.
     */
    private short frameX;
    private short frameY;
    /**
     * Set once the menu sees the full codeOne sequence; applyScroll consumes it.
     */
    private boolean codeOneEntered = false;
    private boolean codeTwoEntered = false;
    // Direction key sequences tracked while the main menu is open
    private final byte[] codeOne = {8, 8, 2, 2, 4, 6, 4, 6, 2, 8};
    /**
     * Both sequences use the codes stored in lastDirection: 8 and 2 come from moving the menu
     * selection back and forward, 4 and 6 from the two other direction bits.
     */
    private final byte[] codeTwo = {4, 6, 4, 6, 4, 4, 4, 2, 8};
    /**
     * Count of consecutive matching keys; goes back to 0 on a mismatch or after a full match.
     */
    private byte codeOneIndex = 0;
    private byte codeTwoIndex = 0;
    /**
     * Direction code of the current key press in menu mode, 0 when the key is not a direction.
     */
    private byte lastDirection = 0;
    /**
     * True from an open that stores a clip until the next close; read through isClipPending.
     */
    private boolean clipPending = false;
    /**
     * 1 menu, 2 text, 3 choice box, 4 volume; at 0 paint draws nothing and handleKey ignores keys.
     */
    private short mode = 0;
    /**
     * Sub-variant: in mode 3, phase 1 shows message frame 0 and makes confirm change volume, phase
     * 2 shows frame 1; phase 4 loads the slider from volume; phase 5 centres the text panel.
     */
    private short phase = 0;

    /**
     * Loads every sprite sheet and cuts it into frames: keyHighlight into 2 rows, menuSprite into
     * 8 rows (four items, plain then highlighted), messageSprite 2 rows, choiceSprite 4 rows,
     * volumeMark 5 columns and arrowSprite 2 columns. If a load throws, the error is only printed
     * and the sprites after that one stay null.
     */
    public InjectScreen(Graphics graphics, GameState context) {
        this.graphics = graphics;
        this.context = context;
        this.lines = new Vector();

        try {
            Image image = Image.createImage("/images/skey.png");
            this.bottomBar = new Sprite(image, image.getWidth(), image.getHeight());

            image = Image.createImage("/images/skey_w1.png");
            this.keyHighlight = new Sprite(image, image.getWidth(), image.getHeight() / 2);

            image = Image.createImage("/images/injectFrame.png");
            this.frame = new Sprite(image, image.getWidth(), image.getHeight());

            image = Image.createImage("/images/sysmenu_w.png");
            this.menuSprite = new Sprite(image, image.getWidth(), image.getHeight() / 8);

            image = Image.createImage("/images/msg.png");
            this.messageSprite = new Sprite(image, image.getWidth(), image.getHeight() / 2);

            image = Image.createImage("/images/yn2.png");
            this.choiceSprite = new Sprite(image, image.getWidth(), image.getHeight() / 4);

            image = Image.createImage("/images/volume.png");
            this.volumeSprite = new Sprite(image, image.getWidth(), image.getHeight());

            image = Image.createImage("/images/volume_mark.png");
            this.volumeMark = new Sprite(image, image.getWidth() / 5, image.getHeight());

            image = Image.createImage("/images/arrow_small.png");
            this.arrowSprite = new Sprite(image, image.getWidth() / 2, image.getHeight());

            System.gc();
        } catch (IOException ex) {
            System.err.println("Failed loading images in InjectScreen");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Positions the frame and the current mode's sprites and sets the clip. When frameX and frameY
     * are both -1, as open leaves them, phase 5 computes a centred origin for a textWidth by
     * textHeight panel and other phases centre the frame sprite; example: screen width 240 and
     * textWidth 200 give frameX 20. Otherwise the frame is moved to the stored origin.
     */
    private void layout() {
        if (this.frameX == -1 && this.frameY == -1) {
            if (this.phase == 5) {
                this.frameX = (short)((this.context.screenWidth - this.textWidth) / 2);
                this.frameY = (short)((this.context.screenHeight - this.textHeight) / 2);
            } else {
                this.frame.setPosition((this.context.screenWidth - this.frame.getWidth()) / 2,
                        (this.context.screenHeight - this.frame.getHeight()) / 2);
            }
        } else {
            this.frame.setPosition(this.frameX, this.frameY);
        }

        switch (this.mode) {
            case 1:
                // Every layout of the menu starts at the first item and restarts both sequence
                // matchers.
                this.selected = 0;
                this.codeOneIndex = 0;
                this.codeTwoIndex = 0;
                this.graphics.setClip(this.frame.getX(), this.frame.getY(),
                        this.frame.getWidth(), this.frame.getHeight());
                break;
            case 2:
                // The text panel is painted here rather than in paint: a white fill, then three
                // rectangles each one pixel further out, giving a 3-pixel border lying 3 to 5
                // pixels inside the panel edge.
                this.graphics.setClip(this.frameX, this.frameY, this.textWidth, this.textHeight);
                this.graphics.setColor(250, 250, 250);
                this.graphics.fillRect(this.graphics.getClipX(), this.graphics.getClipY(),
                        this.graphics.getClipWidth(), this.graphics.getClipHeight());
                this.graphics.setColor(this.colors[0], this.colors[1], this.colors[2]);
                for (int i = 0; i < 3; ++i) {
                    this.graphics.drawRect(this.graphics.getClipX() + 5 - i,
                            this.graphics.getClipY() + 5 - i,
                            this.graphics.getClipWidth() - 10 + (i << 1),
                            this.graphics.getClipHeight() - 10 + (i << 1));
                }
                // The arrow column sits 15 pixels left of the panel's right edge; paint changes
                // only its y.
                this.arrowSprite.setPosition(this.frameX + this.textWidth - 15, this.frameY + 10);
                break;
            case 3:
                this.selected = 0;
                // Phase 1 uses message frame 0, phase 2 frame 1; other phases keep whatever frame
                // was set last.
                this.messageSprite.setPosition(this.frame.getX() + 8, this.frame.getY() + 15);
                if (this.phase == 1) {
                    this.messageSprite.setFrame(0);
                } else if (this.phase == 2) {
                    this.messageSprite.setFrame(1);
                }
                this.graphics.setClip(this.frame.getX(), this.frame.getY(),
                        this.frame.getWidth(), this.frame.getHeight());
                break;
            case 4:
                if (this.phase == 4) {
                    this.volumeSprite.setPosition(this.frame.getX() + 9, this.frame.getY() + 12);
                    // Integer division truncates, so volume 40 gives step 2 and volume 50 also
                    // gives step 2.
                    this.volumeLevel = (short)(this.context.volume / 20);
                }
                this.graphics.setClip(this.frame.getX(), this.frame.getY(),
                        this.frame.getWidth(), this.frame.getHeight());
                break;
        }
    }

    /**
     * Dispatches on mode, with keyCode read as a bit set and gameAction as a separate code; each
     * if-else chain tests the bits in a fixed priority, so one call performs at most one action.
     * It returns false in every case.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        switch (this.mode) {
            case 1:
                this.lastDirection = 0;

                // Bit 2 together with action 50 or -1 moves the selection back, wrapping 0 to 3;
                // bit 0x40 with 56 or -2 moves it forward, wrapping 3 to 0. Bits 4 and 0x20 only
                // record a direction for the sequences.
                if ((keyCode & 2) != 0 && (gameAction == 50 || gameAction == -1)) {
                    this.selected--;
                    if (this.selected < 0) this.selected = 3;
                    this.lastDirection = 8;
                } else if ((keyCode & 0x40) != 0 && (gameAction == 56 || gameAction == -2)) {
                    this.selected++;
                    if (this.selected > 3) this.selected = 0;
                    this.lastDirection = 2;
                } else if ((keyCode & 4) != 0) {
                    this.lastDirection = 4;
                } else if ((keyCode & 0x20) != 0) {
                    this.lastDirection = 6;
                } else if ((keyCode & 0x100) != 0 && (gameAction == 53 || gameAction == -5)) {
                    if (this.selected == 0) {
                        this.close();
                    } else if (this.selected == 1) {
                        GameView.volumeFromPause = true;
                        // Switches to the slider without calling open, so the clip saved for the
                        // menu is the one close later restores.
                        this.mode = 4;
                        this.phase = 4;
                        this.layout();
                    } else if (this.selected == 2) {
                        GameView.helpFromPause = true;
                        // skipLayout makes the open below keep the menu's saved clip and skip its
                        // own layout; setText runs first so textWidth and textHeight exist when
                        // layout centres the phase 5 panel.
                        skipLayout = true;
                        this.mode = 2;
                        this.setText(GameConfig.promptText, GameConfig.promptPosition[0], GameConfig.promptPosition[1]);
                        this.open((short)2, (short)5, -1, -1, this.context.offsetX, this.context.offsetY, 0, 0);
                        this.layout();
                    } else if (this.selected == 3) {
                        this.mode = 3;
                        this.phase = 2;
                        this.layout();
                    }
                } else if (gameAction == GameConfig.cancelKey) {
                    this.close();
                } else if (gameAction == GameConfig.confirmKey) {
                    if (this.selected == 0) {
                        this.close();
                    } else if (this.selected == 1) {
                        GameView.volumeFromPause = true;
                        this.mode = 4;
                        this.phase = 4;
                        this.layout();
                    } else if (this.selected == 2) {
                        GameView.helpFromPause = true;
                        skipLayout = true;
                        this.mode = 2;
                        this.setText(GameConfig.promptText, GameConfig.promptPosition[0], GameConfig.promptPosition[1]);
                        this.open((short)2, (short)5, -1, -1, this.context.offsetX, this.context.offsetY, 0, 0);
                        this.layout();
                    } else if (this.selected == 3) {
                        this.mode = 3;
                        this.phase = 2;
                        this.layout();
                    }
                }

                // Each direction advances both matchers independently; a mismatch resets to 0 and
                // the key is not retried as the start of a new attempt. Example for codeTwo: keys
                // 4, 6, 4, 6, 4, 6 match five steps, then the sixth key (6, expected 4) resets the
                // index to 0. A full match raises the flag and restarts the index, so it never
                // indexes past the array.
                if (this.lastDirection > 0) {
                    if (this.codeOne[this.codeOneIndex] == this.lastDirection) {
                        this.codeOneIndex++;
                    } else {
                        this.codeOneIndex = 0;
                    }
                    if (this.codeTwo[this.codeTwoIndex] == this.lastDirection) {
                        this.codeTwoIndex++;
                    } else {
                        this.codeTwoIndex = 0;
                    }
                    if (this.codeOneIndex == this.codeOne.length) {
                        this.codeOneEntered = true;
                        this.codeOneIndex = 0;
                    }
                    if (this.codeTwoIndex == this.codeTwo.length) {
                        this.codeTwoEntered = true;
                        this.codeTwoIndex = 0;
                    }
                }
                break;

            case 2:
                // Back stops at 0; a forward step is undone when the window would pass the last
                // line, so the offset stays at most textLines.length - visibleLines. Example: 20
                // lines with 8 visible allow offsets 0 to 12; text shorter than the window never
                // scrolls.
                if ((keyCode & 2) != 0) {
                    this.scrollOffset--;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                } else if ((keyCode & 0x40) != 0) {
                    this.scrollOffset++;
                    if (this.scrollOffset + this.visibleLines > this.textLines.length) {
                        this.scrollOffset--;
                    }
                } else if ((keyCode & 4) == 0 && (keyCode & 0x20) == 0) {
                    if ((keyCode & 0x100) != 0 && (gameAction == 53 || gameAction == -5)) {
                        if (GameView.sceneId != 3) {
                            this.close();
                        } else {
                            GameView.pauseMenuPending = true;
                            this.close();
                        }
                    } else if (gameAction == GameConfig.cancelKey) {
                        if (GameView.sceneId == 3) {
                            GameView.pauseMenuPending = true;
                        }
                        this.close();
                    }
                }
                break;

            case 3:
                // Bits 2 and 0x40 are ignored; both left and right just flip the selection between
                // 0 and 1.
                if ((keyCode & 2) != 0 || (keyCode & 0x40) != 0) {
                } else if ((keyCode & 4) != 0) {
                    this.selected++;
                    if (this.selected > 1) this.selected = 0;
                } else if ((keyCode & 0x20) != 0) {
                    this.selected--;
                    if (this.selected < 0) this.selected = 1;
                } else if ((keyCode & 0x100) != 0 && (gameAction == -5 || gameAction == 53)) {
                    // Only phase 1 changes anything on confirm: selection 0 sets volume 0,
                    // selection 1 sets 40, then command 11 is forwarded; other phases just close.
                    if (this.phase == 1) {
                        if (this.selected == 0) {
                            this.context.volume = 0;
                        } else {
                            this.context.volume = 40;
                        }
                        GameView.forwardCommand(11);
                    }
                    this.close();
                } else if (gameAction == GameConfig.cancelKey) {
                    // Cancel forces selection 0 so getSelection reads 0 after the box closes.
                    this.selected = 0;
                    this.close();
                } else if (gameAction == GameConfig.confirmKey) {
                    this.close();
                }
                break;

            case 4:
                // Bit 4 lowers and bit 0x20 raises the step, clamped to 0..5, and the volume
                // follows at once; step 3 gives 60. Confirm and cancel both store the volume
                // again, forward command 11 only for phase 4 in scene 1, and in scene 3 mark the
                // pause menu pending before closing.
                if ((keyCode & 2) != 0 || (keyCode & 0x40) != 0) {
                } else if ((keyCode & 4) != 0) {
                    this.volumeLevel--;
                    if (this.volumeLevel < 0) this.volumeLevel = 0;
                    this.context.volume = (short)(this.volumeLevel * 20);
                } else if ((keyCode & 0x20) != 0) {
                    this.volumeLevel++;
                    if (this.volumeLevel > 5) this.volumeLevel = 5;
                    this.context.volume = (short)(this.volumeLevel * 20);
                } else if ((keyCode & 0x100) != 0 && (gameAction == -5 || gameAction == 53)) {
                    this.context.volume = (short)(this.volumeLevel * 20);
                    if (this.phase == 4 && GameView.sceneId == 1) {
                        GameView.forwardCommand(11);
                    }
                    if (GameView.sceneId != 3) {
                        this.close();
                    } else {
                        GameView.pauseMenuPending = true;
                        this.close();
                    }
                } else if (gameAction == GameConfig.cancelKey) {
                    this.context.volume = (short)(this.volumeLevel * 20);
                    if (this.phase == 4 && GameView.sceneId == 1) {
                        GameView.forwardCommand(11);
                    }
                    if (GameView.sceneId == 3) {
                        GameView.pauseMenuPending = true;
                    }
                    this.close();
                }
        }
        // Closing is not reported here; close clears clipPending, which isClipPending exposes.
        return false;
    }

    /**
     * If SplashScene.exitRequested is set (paint sets it in menu mode when volume is nonzero) and
     * no pause menu is pending, track 1 is restarted if music was stopped and the volume stored in
     * context is reapplied. Then the saved clip is restored; mode is left as it was.
     */
    private void close() {
        if (SplashScene.exitRequested && !GameView.pauseMenuPending) {
            if (GameView.musicStopped) {
                GameScreen.music.play(1);
                GameView.musicStopped = false;
            }
            SplashScene.showIntro = true;
            GameScreen.music.setVolume(this.context.volume);
            SplashScene.exitRequested = false;
        }

        this.clipPending = false;
        this.graphics.setClip(this.savedClip[0], this.savedClip[1],
                this.savedClip[2], this.savedClip[3]);
    }

    /**
     * Draws the current mode and asks GameView for another repaint on every call. Mode 2 reads
     * clip values from the stored graphics field while drawing text to g.
     */
    public final boolean paint(Graphics g) {
        switch (this.mode) {
            case 1:
                this.frame.paint(g);

                // Set clip to full screen
                g.setClip(0, 0, 240, 320);

                // The bar is drawn twice: plain at the left and mirrored (Sprite.TRANS_MIRROR,
                // value 2) at the right edge, at y = 297 - height; a 40-pixel bar lands at y 257.
                // Frame 0 of keyHighlight marks the left key, frame 1 the right.
                this.bottomBar.setTransform(0);
                this.bottomBar.setPosition(0, 274 - this.bottomBar.getHeight() + 23);
                this.bottomBar.paint(g);

                this.bottomBar.setTransform(2);
                this.bottomBar.setPosition(240 - this.bottomBar.getWidth(), this.bottomBar.getY());
                this.bottomBar.paint(g);

                this.keyHighlight.setPosition(0, this.bottomBar.getY() + 5);
                this.keyHighlight.setFrame(0);
                this.keyHighlight.paint(g);

                this.keyHighlight.setPosition(this.bottomBar.getX() + 3, this.bottomBar.getY() + 5);
                this.keyHighlight.setFrame(1);
                this.keyHighlight.paint(g);

                // While the menu shows with nonzero volume, music is muted and exitRequested is
                // set so that close brings the volume back.
                if (this.context.volume != 0) {
                    SplashScene.showIntro = false;
                    GameScreen.music.setVolume(0);
                    SplashScene.exitRequested = true;
                }

                // Items stack one sprite height apart from 12 pixels below the frame top; the
                // highlighted one uses frame i + 4, so selection 2 draws frames 0, 1, 6, 3.
                for (int i = 0; i < 4; ++i) {
                    this.menuSprite.setPosition(this.frame.getX() + 15,
                            this.frame.getY() + 12 + i * this.menuSprite.getHeight());
                    if (this.selected == i) {
                        this.menuSprite.setFrame(i + 4);
                    } else {
                        this.menuSprite.setFrame(i);
                    }
                    this.menuSprite.paint(g);
                }
                break;

            case 2:
                // Refills only inside the 5-pixel inset so the border drawn by layout stays
                // visible.
                this.graphics.setColor(250, 250, 250);
                this.graphics.fillRect(this.graphics.getClipX() + 5, this.graphics.getClipY() + 5,
                        this.graphics.getClipWidth() - 10, this.graphics.getClipHeight() - 10);

                this.graphics.setColor(this.colors[0], this.colors[1], this.colors[2]);

                // Row i shows textLines[scrollOffset + i] at clip y + 10 + i * lineHeight,
                // anchored TOP|LEFT (20); rows past the end are skipped. Each pass also widens the
                // clip to full screen to draw the right soft-key bar, then restores the clip.
                for (int i = 0; i < this.visibleLines; ++i) {
                    if (this.scrollOffset + i >= 0 && this.scrollOffset + i < this.textLines.length) {
                        g.drawString(this.textLines[this.scrollOffset + i],
                                this.graphics.getClipX() + 7, this.graphics.getClipY() + 10 + i * this.lineHeight, 20);
                    }

                    savedClipX = this.graphics.getClipX();
                    savedClipY = this.graphics.getClipY();
                    savedClipWidth = this.graphics.getClipWidth();
                    savedClipHeight = this.graphics.getClipHeight();

                    g.setClip(0, 0, 240, 320);
                    this.bottomBar.setTransform(0);
                    this.bottomBar.setPosition(0, 274 - this.bottomBar.getHeight() + 23);

                    // On the pass where helpFromPause is set, the left bar area is blacked out;
                    // the flag is cleared at the end of that pass, so this runs once per set.
                    if (GameView.helpFromPause) {
                        g.setColor(0);
                        g.fillRect(0, 274 - this.bottomBar.getHeight() + 23,
                                this.bottomBar.getWidth(), this.bottomBar.getHeight());
                    }

                    this.bottomBar.setTransform(2);
                    this.bottomBar.setPosition(240 - this.bottomBar.getWidth(), this.bottomBar.getY());
                    this.bottomBar.paint(g);

                    this.keyHighlight.setPosition(this.bottomBar.getX() + 3, this.bottomBar.getY() + 5);
                    this.keyHighlight.setFrame(1);
                    this.keyHighlight.paint(g);

                    g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                    GameView.helpFromPause = false;
                }

                // Arrows are drawn only in the second half of the blink cycle; the up arrow
                // appears when any line is hidden above.
                if (this.frameCounter++ >= this.scrollDelay) {
                    if (this.scrollOffset > 0) {
                        this.arrowSprite.setPosition(this.arrowSprite.getX(), this.graphics.getClipY() + 10);
                        this.arrowSprite.setFrame(0);
                        this.arrowSprite.paint(g);
                    }

                    // The down arrow appears while at least one line lies below the window, i.e.
                    // scrollOffset + visibleLines <= length - 1.
                    if (this.scrollOffset + this.visibleLines <= this.textLines.length - 1) {
                        this.arrowSprite.setPosition(this.arrowSprite.getX(),
                                this.graphics.getClipY() + this.graphics.getClipHeight() - 15);
                        this.arrowSprite.setFrame(1);
                        this.arrowSprite.paint(g);
                    }

                    if (this.frameCounter >= this.scrollDelay << 1) {
                        this.frameCounter = 0;
                    }
                }
                break;

            case 3:
                this.frame.paint(g);
                this.messageSprite.paint(g);

                // Selection 0 draws the left button with frame 0 and the right with frame 3;
                // selection 1 uses frames 2 and 1, swapping which one looks highlighted.
                this.choiceSprite.setPosition(this.frame.getX() + this.choicePositions[0][0],
                        this.frame.getY() + this.choicePositions[0][1]);
                if (this.selected == 0) {
                    this.choiceSprite.setFrame(0);
                } else {
                    this.choiceSprite.setFrame(2);
                }
                this.choiceSprite.paint(g);

                this.choiceSprite.setPosition(this.frame.getX() + this.choicePositions[1][0],
                        this.frame.getY() + this.choicePositions[1][1]);
                if (this.selected == 0) {
                    this.choiceSprite.setFrame(3);
                } else {
                    this.choiceSprite.setFrame(1);
                }
                this.choiceSprite.paint(g);
                break;

            case 4:
                // In scene 3, when reached from the pause menu, both soft-key bars are redrawn at
                // full screen before the slider, and the clip stays full screen afterwards.
                if (GameView.volumeFromPause && GameView.sceneId == 3) {
                    g.setClip(0, 0, 240, 320);
                    this.bottomBar.setTransform(0);
                    this.bottomBar.setPosition(0, 274 - this.bottomBar.getHeight() + 23);
                    this.bottomBar.paint(g);
                    this.bottomBar.setTransform(2);
                    this.bottomBar.setPosition(240 - this.bottomBar.getWidth(), this.bottomBar.getY());
                    this.bottomBar.paint(g);
                    this.keyHighlight.setPosition(this.bottomBar.getX() + 3, this.bottomBar.getY() + 5);
                    this.keyHighlight.setFrame(1);
                    this.keyHighlight.paint(g);
                }

                this.frame.paint(g);
                this.volumeSprite.paint(g);
                if (this.volumeLevel > 0) {
                    // One mark per step, each with its own frame i, spaced mark width + 3 apart
                    // from 24 pixels right of the slider; with 10-pixel marks, mark 2 sits at x +
                    // 50.
                    for (int i = 0; i < this.volumeLevel; ++i) {
                        this.volumeMark.setPosition(
                                this.volumeSprite.getX() + (this.volumeMark.getWidth() + 3) * i + 24,
                                this.volumeSprite.getY() + 19);
                        this.volumeMark.setFrame(i);
                        this.volumeMark.paint(g);
                    }
                }
                break;
        }

        GameView.requestRepaint();
        return false;
    }

    /**
     * Enters a mode: posX, posY, width and height become the clip that close restores, and the
     * frame origin is reset to -1 so layout centres it.
     */
    public final void open(short mode, short phase, int x, int y,
                           int posX, int posY, int width, int height) {
        // One-shot path used for the menu's help item: the clip saved earlier is kept and the
        // caller runs layout itself.
        if (skipLayout) {
            this.mode = mode;
            this.phase = phase;
            this.frameX = -1;
            this.frameY = -1;
            skipLayout = false;
            return;
        }

        this.mode = mode;
        this.phase = phase;
        this.frameX = -1;
        this.frameY = -1;
        this.savedClip[0] = (short) posX;
        this.savedClip[1] = (short) posY;
        this.savedClip[2] = (short) width;
        this.savedClip[3] = (short) height;
        this.clipPending = true;

        this.layout();
    }

    /**
     * Greedily wraps text with the default font: the running width includes character i, and when
     * it reaches width minus that character's width, the line ends before i and scanning restarts
     * from i. Example: 8-pixel characters and width 50 break at i = 5 (48 >= 42), giving 5
     * characters per line. visibleLines becomes height / lineHeight - 2, so 200 / 15 gives 11.
     */
    public final void setText(String text, int width, int height) {
        String remaining = new String(text);
        this.textWidth = (short) width;
        this.textHeight = (short) height;
        this.scrollOffset = 0;
        this.lineHeight = (short) Font.getDefaultFont().getHeight();
        this.visibleLines = (short)(this.textHeight / this.lineHeight);
        --this.visibleLines;
        --this.visibleLines;

        this.lines.removeAllElements();

        int currentWidth = 0;
        for (int i = 0; i < remaining.length(); ++i) {
            currentWidth += Font.getDefaultFont().charWidth(remaining.charAt(i));
            if (currentWidth >= width - Font.getDefaultFont().charWidth(remaining.charAt(i))) {
                this.lines.addElement(remaining.substring(0, i));
                remaining = remaining.substring(i);
                currentWidth = 0;
                i = -1;
            }
        }

        if (remaining.length() > 0) {
            this.lines.addElement(remaining);
        }

        // Copies the list into an array and empties the list for the next wrap.
        String[] resultArray = new String[this.lines.size()];
        for (int i = 0; i < this.lines.size(); ++i) {
            resultArray[i] = (String) this.lines.elementAt(i);
        }

        this.lines.removeAllElements();
        this.textLines = resultArray;
    }

    /**
     * Wraps each entry separately with the same rule as setText, so every entry starts a new row.
     * A null array returns at once and keeps the previous text and sizes.
     */
    public final void setTextLines(String[] lines, int width, int height) {
        if (lines == null) {
            return;
        }

        String[] copies = new String[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].length() == 0) {
                copies[i] = "";
            } else {
                copies[i] = new String(lines[i]);
            }
        }

        this.textWidth = (short) width;
        this.textHeight = (short) height;
        this.scrollOffset = 0;
        this.lineHeight = (short) Font.getDefaultFont().getHeight();
        this.visibleLines = (short)(this.textHeight / this.lineHeight);
        --this.visibleLines;
        --this.visibleLines;

        this.lines.removeAllElements();

        for (int i = 0; i < copies.length; ++i) {
            int currentWidth = 0;
            for (int j = 0; j < copies[i].length(); ++j) {
                currentWidth += Font.getDefaultFont().charWidth(copies[i].charAt(j));
                if (currentWidth >= width - Font.getDefaultFont().charWidth(copies[i].charAt(j))) {
                    this.lines.addElement(copies[i].substring(0, j));
                    copies[i] = copies[i].substring(j);
                    currentWidth = 0;
                    j = -1;
                }
            }
            // Empty entries were replaced by the literal "" above, so the identity test keeps them
            // as blank rows.
            if (copies[i].length() > 0 || copies[i] == "") {
                this.lines.addElement(copies[i]);
            }
        }

        String[] result = new String[this.lines.size()];
        for (int i = 0; i < this.lines.size(); ++i) {
            result[i] = (String) this.lines.elementAt(i);
        }

        this.lines.removeAllElements();
        this.textLines = result;
    }

    public final int getPhase() {
        return this.phase;
    }

    public final int getSelection() {
        return this.selected;
    }

    /**
     * True after a full open until close; the skipLayout path does not set it.
     */
    public final boolean isClipPending() {
        return this.clipPending;
    }

    /**
     * Consumes the sequence flags: a completed codeOne adds 2 to actor.layer and codeTwo adds 2 to
     * actor.flipY, once per completion, since each flag is cleared here.
     */
    public final void applyScroll(Actor actor) {
        if (this.codeOneEntered) {
            actor.layer += 2;
            this.codeOneEntered = false;
        }
        if (this.codeTwoEntered) {
            actor.flipY += 2;
            this.codeTwoEntered = false;
        }
    }
}
