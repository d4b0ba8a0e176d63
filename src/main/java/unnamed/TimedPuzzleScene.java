/*
 * Runs a timed direction-sequence challenge that, when solved, renames matching teleporters and
 * switches the first quaternary actor to its first idle sequence. start builds seven random steps
 * and a countdown only when the current quaternary actor has no health left; handleInput advances
 * through the steps on matching keys; update ticks the countdown once per second and, when the
 * sequence is done or time is up, applies the result and sets the inherited active flag. render
 * draws the background, the step arrows, the panel and the countdown digit. state is 0 before
 * setup, 1 while playing and 2 once over.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.GameConfig;
import game.GameState;

public final class TimedPuzzleScene extends Agent {

    /**
     * Teleporter name to look for, and the name it is given once solved.
     */
    private String oldName;
    private String newName;
    private GameState gameState;
    private SceneManager sceneManager;
    // each step: [direction 0..3, 1 once pressed]
    private byte[][] steps;
    private Vector objects;
    private Image background;
    /**
     * Index of the next step to match; reaches steps.length once every step is pressed.
     */
    private byte stepIndex = (byte) 0;
    /**
     * Seconds left, also used as the digit frame; starts at 5.
     */
    private byte countdown = (byte) 5;
    /**
     * Absolute time in milliseconds of the next countdown tick.
     */
    private long nextTick = 0;
    private boolean solved = false;
    private Sprite arrowSprite;
    private Sprite panelSprite;
    private Sprite digitSprite;
    private byte state = (byte) 0;

    /**
     * Reads oldName then newName as UTF strings.
     */
    public TimedPuzzleScene(DataInputStream dataInputStream) {
        try {
            this.oldName = dataInputStream.readUTF();
            this.newName = dataInputStream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key bit maps to one direction (2 to 0, 64 to 1, 4 to 2, 32 to 3), and only the first
     * set bit in that order is checked. A key that does not match the current step is ignored with
     * no penalty; matching the seventh step marks the puzzle solved and ends play.
     */
    public final void handleInput(int keyState, int gameAction) {
        if ((keyState & 2) != 0) {
            if (this.state == (byte) 1 && this.steps[this.stepIndex][0] == (byte) 0) {
                this.steps[this.stepIndex][1] = (byte) 1;
                this.stepIndex++;
                if (this.stepIndex >= this.steps.length) {
                    this.solved = true;
                    this.state = (byte) 2;
                    return;
                }
            }
        } else if ((keyState & 64) != 0) {
            if (this.state == (byte) 1 && this.steps[this.stepIndex][0] == (byte) 1) {
                this.steps[this.stepIndex][1] = (byte) 1;
                this.stepIndex++;
                if (this.stepIndex >= this.steps.length) {
                    this.solved = true;
                    this.state = (byte) 2;
                    return;
                }
            }
        } else if ((keyState & 4) != 0) {
            if (this.state == (byte) 1 && this.steps[this.stepIndex][0] == (byte) 2) {
                this.steps[this.stepIndex][1] = (byte) 1;
                this.stepIndex++;
                if (this.stepIndex >= this.steps.length) {
                    this.solved = true;
                    this.state = (byte) 2;
                    return;
                }
            }
        } else if ((keyState & 32) != 0 && this.state == (byte) 1 && this.steps[this.stepIndex][0] == (byte) 3) {
            this.steps[this.stepIndex][1] = (byte) 1;
            this.stepIndex++;
            if (this.stepIndex >= this.steps.length) {
                this.solved = true;
                this.state = (byte) 2;
            }
        }
    }

    public final void update() {
        switch (this.state) {
            case (byte) 1:
                // nextTick advances by a fixed 1000 rather than from now, so after a stall the
                // missed ticks are taken one per update call until it catches up.
                if (System.currentTimeMillis() >= this.nextTick) {
                    this.nextTick += 1000;
                    this.countdown--;
                    // From 5 the count goes 4, 3, 2, 1, 0 and then -1, which is clamped to 0 and
                    // ends play, giving roughly six seconds.
                    if (this.countdown < (byte) 0) {
                        this.countdown = (byte) 0;
                        this.state = (byte) 2;
                    }
                    this.digitSprite.setFrame(this.countdown);
                    return;
                }
                return;
            case (byte) 2:
                // A timeout arrives here with solved false, skipping the rewards but still setting
                // active.
                if (this.solved) {
                    int i = 0;
                    while (i < this.objects.size()) {
                        Object elementAt = this.objects.elementAt(i);
                        if ((elementAt instanceof Teleporter) && ((Teleporter) elementAt).name.equals(this.oldName)) {
                            ((Teleporter) elementAt).name = this.newName;
                            ((Teleporter) elementAt).label = "";
                        }
                        i++;
                    }
                    SceneManager sceneManager = this.sceneManager;
                    // Always picks index 0, the first quaternary actor, or null when the list is
                    // empty.
                    byte index = (byte) 0;
                    if (index < sceneManager.quaternaryActors.size()) {
                        sceneManager.quaternaryActor = (Actor) sceneManager.quaternaryActors.elementAt(index);
                    } else {
                        sceneManager.quaternaryActor = null;
                    }
                    if (this.sceneManager.quaternaryActor != null) {
                        Actor actor = this.sceneManager.quaternaryActor;
                        byte seq = (byte) 0;
                        // Skips actors without idle states or already on the first one; otherwise
                        // restarts motion, locks the actor and plays the idle sequence from frame
                        // 0.
                        if (!(actor.idleStates == null || actor.currentSeq == actor.idleStates[seq])) {
                            actor.resetMotion(seq);
                            actor.locked = true;
                            actor.currentSeq = actor.idleStates[seq];
                            actor.frameIndex = 0;
                            actor.frameTick = 0;
                        }
                    }
                }
                this.active = true;
                return;
            default:
                return;
        }
    }

    public final void render(Graphics g, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(this.background, x, y, 20);
        for (int i3 = 0; i3 < this.steps.length; i3++) {
            this.arrowSprite.setFrame(this.steps[i3][0]);
            if (this.steps[i3][1] == (byte) 1) {
                // Pressed steps use the second row of the 4-by-2 arrow sheet, frames 4 to 7.
                this.arrowSprite.setFrame(this.steps[i3][0] + (byte) 4);
            }
            // Arrows start 30 px left of the panel and sit 5 px below it, spaced by arrow width
            // plus 2; with 16 px arrows, step 3 lands 24 px right of the panel's x.
            this.arrowSprite.setPosition((this.panelSprite.getX() - 30) + (this.arrowSprite.getWidth() + 2) * i3, this.panelSprite.getY() + this.panelSprite.getHeight() + 5);
            this.arrowSprite.paint(g);
        }
        this.panelSprite.paint(g);
        this.digitSprite.paint(g);
    }

    public final void start(Image image, GameState gameState, SceneManager sceneManager, RandomTable randomTable, Vector vector) {
        // Nothing is set up unless at least one quaternary actor exists and the current one has
        // health at or below zero; otherwise state stays 0.
        if (sceneManager.quaternaryActors.size() > 0 && sceneManager.quaternaryActor != null && sceneManager.quaternaryActor.health <= 0) {
            try {
                Image createImage = Image.createImage("/images/finish_dir.png");
                // The arrow sheet is cut into 4 columns by 2 rows, and the digit sheet into 6
                // frames, one per countdown value 0 to 5.
                this.arrowSprite = new Sprite(createImage, createImage.getWidth() / 4, createImage.getHeight() / 2);
                createImage = Image.createImage("/images/besa.png");
                this.panelSprite = new Sprite(createImage, createImage.getWidth(), createImage.getHeight());
                createImage = Image.createImage("/images/finish_num.png");
                this.digitSprite = new Sprite(createImage, createImage.getWidth() / 6, createImage.getHeight());
                this.digitSprite.setFrame(this.countdown);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.gameState = gameState;
            this.panelSprite.setPosition(gameState.offsetX + 70, this.gameState.offsetY + GameConfig.margins[1] + 10);
            // The digit's left edge sits at the panel's horizontal centre, 50 px below the panel's
            // top.
            this.digitSprite.setPosition(this.panelSprite.getX() + (this.panelSprite.getWidth() / 2), this.panelSprite.getY() + 50);
            this.background = image;
            this.steps = new byte[7][2];
            for (int i = 0; i < this.steps.length; i++) {
                // Each direction is drawn independently from randomTable, so a sequence may repeat
                // directions.
                this.steps[i][0] = (byte) randomTable.randomInRange(0, 3);
                this.steps[i][1] = (byte) 0;
            }
            this.sceneManager = sceneManager;
            this.objects = vector;
            // The first tick comes one second after setup.
            this.nextTick = System.currentTimeMillis() + 1000;
            this.state = (byte) 1;
            this.finished = true;
        }
    }
}
