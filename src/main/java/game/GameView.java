/*
 * Runs the game loop on its own thread. When no scene is active, each frame builds one from
 * sceneKind. Otherwise it forwards buffered input at intervals, updates and paints the current
 * scene, and flushes the off-screen buffer only when a scene asked for it. When the scene
 * finishes, its result code picks the next scene. Key and touch callbacks only store one pending
 * key code, which the loop reads and clears under the same lock. hideNotify and showNotify use
 * sceneId to stop or resume the active scene's music.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
    public static int sceneId = 0;
    public static boolean pauseMenuPending = false;
    public static boolean helpFromPause = false;
    public static boolean volumeFromPause = false;
    public static boolean exiting = false;
    public static boolean musicStopped = false;
    private static boolean started = false;
    private static GameScene currentScene = null;
    private static boolean repaintRequested = false;
    private GameState state = null;
    private boolean stopped;
    private long frameDelay;
    /**
     * Counts frames since input was last forwarded. Because it is a byte, GameConfig.tickLimit
     * must stay below 127 or the counter can never exceed it.
     */
    public static byte frameTick;
    private int pendingKey;
    /**
     * Counts the frames on which input was forwarded and wraps from 100 back to 0.
     */
    private short tickCount;
    private byte sceneKind = 0;

    public GameView(Display display) {
        super(false);
        display.setCurrent(this);
        this.setFullScreenMode(true);
        this.tickCount = 0;
        // Kind 1 makes the loop's first scene the title screen.
        this.sceneKind = (byte)1;
        this.state = new GameState();
        this.state.volume = 40;
        this.state.stage = 0;
        this.getGraphics();
        this.frameDelay = 32L;
        frameTick = 0;
        this.stopped = false;
        this.state.screenWidth = (short)this.getWidth();
        this.state.screenHeight = (short)this.getHeight();
        // Centers a 240-pixel-wide layout: a 360-pixel screen gives offsetX 60, and 240 gives 0. A
        // width of 208 gives -16. Screens 176 pixels wide or less keep 0.
        if (this.state.screenWidth > 176) {
            this.state.offsetX = (short)((this.state.screenWidth - 240) / 2);
        }
        // Centers a 274-pixel-high layout. A height of 208 gives -33, which shifts drawing upward,
        // and 320 gives 23. Heights up to 195 and from 220 to 274 keep 0.
        if (this.state.screenHeight > 195 && this.state.screenHeight < 220) {
            this.state.offsetY = (short)((this.state.screenHeight - 274) / 2);
        } else if (this.state.screenHeight > 274) {
            this.state.offsetY = (short)((this.state.screenHeight - 274) / 2);
        }
    }

    protected final void hideNotify() {
        System.out.println(new StringBuffer("HHHHHHHHH").append(sceneId).toString());
        if (sceneId == 1) {
            TitleScreen.musicPlayer.stop();
        }
        if (sceneId == 2) {
            StoryScreen.bgm.stop();
        }
        if (sceneId == 3) {
            GameScreen.music.stop();
            GameScreen.dialog.open((short)1, (short)0, -1, -1, 0, 0, this.state.screenWidth, this.state.screenHeight);
        }
    }

    protected final void showNotify() {
        System.out.println(new StringBuffer("SSSSSSSSSS").append(sceneId).toString());
        // The first showNotify arrives when the canvas is first shown, before any scene exists, so
        // it only records that this happened.
        if (!started) {
            started = true;
            return;
        }
        // On return to the title scene, it sets the title pause flag. When volume is nonzero, it
        // also mutes the title music and sets the splash flags.
        if (sceneId == 1) {
            TitleScreen.pausePending = true;
            if (this.state.volume != 0) {
                SplashScene.showIntro = false;
                TitleScreen.musicPlayer.setVolume(0);
                SplashScene.exitRequested = true;
            }
        }
        if (sceneId == 2) {
            StoryScreen.bgm.play(1);
        }
        if (sceneId == 3) {
            musicStopped = true;
        }
    }

    public final synchronized void keyPressed(int n) {
        // Only the latest key is kept, so a second press before the loop reads it replaces the
        // first.
        this.pendingKey = n;
    }

    protected final synchronized void pointerPressed(int x, int y) {
        // Touches below y 280 in the bottom corners act as the configured keys: x 1 to 54 gives
        // left and x 186 to 239 gives right.
        if (x > 0 && x < 55 && y > 280) {
            this.pendingKey = GameConfig.leftKey;
        } else if (x > 185 && x < 240 && y > 280) {
            this.pendingKey = GameConfig.rightKey;
        }
    }

    protected final synchronized void pointerReleased(int x, int y) {
        // Each hitRects row is read as left, top, right, bottom, with inclusive edges. The checks
        // are not exclusive, so where rectangles overlap the last match sets the key.
        if (x >= GameConfig.hitRects[0][0] && x <= GameConfig.hitRects[0][2] && y >= GameConfig.hitRects[0][1] && y <= GameConfig.hitRects[0][3]) {
            this.pendingKey = GameConfig.leftKey;
        }
        if (x >= GameConfig.hitRects[1][0] && x <= GameConfig.hitRects[1][2] && y >= GameConfig.hitRects[1][1] && y <= GameConfig.hitRects[1][3]) {
            this.pendingKey = GameConfig.rightKey;
        }
        if (x >= GameConfig.hitRects[2][0] && x <= GameConfig.hitRects[2][2] && y >= GameConfig.hitRects[2][1] && y <= GameConfig.hitRects[2][3]) {
            this.pendingKey = -8;
        }
        if (x >= GameConfig.hitRects[3][0] && x <= GameConfig.hitRects[3][2] && y >= GameConfig.hitRects[3][1] && y <= GameConfig.hitRects[3][3]) {
            this.pendingKey = -9;
        }
        // The same corner regions as in pointerPressed are also passed to keyReleased with their
        // key codes.
        if (x > 0 && x < 55 && y > 280) {
            this.keyReleased(GameConfig.leftKey);
        } else if (x > 185 && x < 240 && y > 280) {
            this.keyReleased(GameConfig.rightKey);
        }
    }

    protected final void pointerDragged(int x, int y) {
    }

    public final void run() {
        Graphics graphics = this.getGraphics();
        while (!this.stopped) {
            // With no scene, one is built from sceneKind. An unlisted kind, such as 0, leaves
            // currentScene null and the loop only sleeps each frame.
            if (currentScene == null) {
                switch (this.sceneKind) {
                    case 1: 
                    case 2: {
                        currentScene = new TitleScreen(graphics, this.state);
                        // Only the title screen gets event 2 right after it is built.
                        currentScene.handleEvent(2);
                        sceneId = 1;
                        break;
                    }
                    case 5: {
                        currentScene = new StoryScreen(graphics, this.state);
                        sceneId = 2;
                        break;
                    }
                    case 6: {
                        currentScene = new GameScreen(graphics, this.state);
                        sceneId = 3;
                        break;
                    }
                    case 7: {
                        currentScene = new ContinueScreen(this.state);
                        break;
                    }
                    case 50: {
                        // Setting stopped first makes the thread leave the loop after this frame's
                        // sleep, even if the MIDlet calls throw.
                        this.stopped = true;
                        try {
                            GameMIDlet.instance.destroyApp(true);
                            GameMIDlet.instance.notifyDestroyed();
                            GameMIDlet.instance = null;
                            break;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            break;
                        }
                    }
                    case 99: {
                        currentScene = new HitboxScreen(this.state);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // key input is only forwarded every few frames
                if (++frameTick > GameConfig.tickLimit) {
                    int key;
                    // The key is read and cleared under the same lock as the callbacks, so each
                    // stored key reaches a scene at most once. Keys pressed on frames that are not
                    // forwarded wait in pendingKey, and only the last one survives.
                    synchronized (this) {
                        key = this.pendingKey;
                        this.pendingKey = 0;
                    }
                    // The scene receives both the held-key bitmask from getKeyStates and the
                    // single buffered key code.
                    currentScene.keyPressed(this.getKeyStates(), key);
                    frameTick = 0;
                    // The post-increment compares the old value, so the counter runs 0 through 100
                    // and then resets.
                    if (this.tickCount++ >= 100) {
                        this.tickCount = 0;
                    }
                }
                currentScene.update();
                currentScene.paint2(graphics);
                // flushGraphics shows the off-screen buffer only when a scene called
                // requestRepaint this frame. Otherwise the display keeps its previous image.
                if (repaintRequested) {
                    this.flushGraphics();
                    repaintRequested = false;
                }
                // The finished scene's result code becomes the next sceneKind. For example,
                // StoryScreen returning 6 leads to GameScreen, and returning 2 leads to the title
                // screen. System.gc is requested after the scene reference is dropped.
                if (currentScene.isFinished()) {
                    this.sceneKind = currentScene.getResultCode();
                    currentScene = null;
                    System.gc();
                }
            }
            try {
                // A 32 ms sleep caps the loop at about 31 frames per second, before counting the
                // time spent updating and painting.
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
    }

    public static void requestRepaint() {
        repaintRequested = true;
    }

    /**
     * The argument is ignored: the active scene always gets event 11, and the result is always
     * false. StoryScreen answers 11 by reapplying the volume.
     */
    public static boolean forwardCommand(int n) {
        if (currentScene != null) {
            currentScene.handleEvent(11);
        }
        return false;
    }
}
