/*
 * An Agent holding a MIDI file name under /sounds/ and a looping flag, both read from the stream.
 * applyMusic plays that file at the given volume and marks the cue finished. It creates a
 * SoundPlayer only when it is passed null; otherwise it loads the file into the player it was
 * given. It returns the player it used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.SoundPlayer;

public final class SoundCue extends Agent {
    private String fileName = "";
    private boolean looping = true;

    public SoundCue(DataInputStream dataInputStream) {
        try {
            this.fileName = dataInputStream.readUTF();
            // Any nonzero byte means looping. A failed read leaves looping true.
            this.looping = dataInputStream.readByte() != 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleInput(int keyState, int gameAction) {
    }

    public final void update() {
    }

    public final void render(Graphics g, int x, int y) {
    }

    public final SoundPlayer applyMusic(SoundPlayer current, int volume) {
        String path = new StringBuffer("/sounds/").append(this.fileName).toString();
        if (current == null) {
            current = new SoundPlayer(path, "audio/midi");
        } else {
            current.load(path, "audio/midi");
        }
        current.setLooping(this.looping);
        current.setVolume(volume);
        current.play(1);
        this.finished = true;
        return current;
    }
}
