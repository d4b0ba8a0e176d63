/*
 * Constructing it starts the given thread, so passing a thread that has already started throws
 * IllegalThreadStateException.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import game.GameView;

public final class GameLauncher {
    public GameLauncher(MIDlet midlet, GameView view, Thread thread, int leftSoftKey, int rightSoftKey, int width, int height, String soundType) {
        thread.start();
    }
}
