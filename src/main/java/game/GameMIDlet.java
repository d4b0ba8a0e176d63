/*
 * Entry point that builds the game canvas and a thread for it once, then passes both, with fixed
 * settings and the "audio/amr" content type, to the launcher. The thread is created here but is
 * not started in this class. The application ends only through the exit command.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameLauncher;

public class GameMIDlet extends MIDlet implements CommandListener {
    private static GameLauncher launcher;
    private GameView view;
    public static GameMIDlet instance;
    private Display display;

    public GameMIDlet() {
        instance = this;
    }

    public void startApp() {
        // startApp can run again after a pause, so the null check keeps the display, view and
        // launcher from being built a second time.
        if (this.view == null) {
            this.display = Display.getDisplay(this);
            this.view = new GameView(this.display);
            Thread thread = new Thread(this.view);
            if (launcher == null) {
                launcher = new GameLauncher(this, this.view, thread, -6, -7, 240, 320, "audio/amr");
            }
        }
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public void commandAction(Command command, Displayable displayable) {
        // 7 is Command.EXIT; every other command type is ignored.
        if (command.getCommandType() == 7) {
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
