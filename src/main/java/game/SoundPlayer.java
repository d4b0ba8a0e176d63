/*
 * Wraps one MMAPI Player loaded from a resource stream and offers play, stop, release, loop and
 * volume calls. load swaps in another resource on the same object: it closes the old player and
 * reapplies the last volume and loop settings, which setVolume and setLooping keep in fields.
 * Every method checks activePlayer for null. When loading failed, play, stop and setVolume return
 * false, and the other calls do nothing.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private Player player;
    /**
     * Every method acts on this reference, which is set equal to player after each construction or
     * load.
     */
    private Player activePlayer;
    private InputStream stream;
    private VolumeControl volumeControl;
    /**
     * The last accepted volume and loop flag, kept so load can apply them to the replacement
     * player.
     */
    private short volumeLevel = 0;
    private boolean looping = false;

    public SoundPlayer(String resourcePath, String contentType) {
        // Tone sequences are refused: nothing is loaded and activePlayer stays null.
        if (contentType == "audio/x-tone-seq") {
            System.out.println("SoundObj Error !!");
            return;
        }
        try {
            this.stream = this.getClass().getResourceAsStream(resourcePath);
            this.stream.mark(0);
            this.player = Manager.createPlayer(this.stream, contentType);
            // prefetch acquires resources up front so start has less delay. If createPlayer
            // throws, player stays null. If only prefetch throws, a created but unprefetched
            // player is kept.
            this.player.prefetch();
        } catch (IOException iOException) {
            System.out.println("Loading Media files failed ! I/O");
        } catch (MediaException mediaException) {
            System.out.println("Loading Media files failed ! mediaError");
        }
        this.activePlayer = this.player;
        if (this.activePlayer != null) {
            this.volumeControl = (VolumeControl)this.activePlayer.getControl("javax.microedition.media.control.VolumeControl");
        }
    }

    public final void load(String resourcePath, String contentType) {
        try {
            // State 0 is Player.CLOSED. Only an open player is stopped, and its stream is closed
            // on that path.
            if (this.activePlayer != null && this.activePlayer.getState() != 0) {
                this.activePlayer.stop();
                if (this.stream != null) {
                    this.stream.close();
                    this.stream = null;
                }
            }
            if (this.activePlayer != null) {
                this.activePlayer.close();
            }
            // Fields are cleared before the new load, so if loading throws, the object ends with
            // no player rather than the closed one.
            this.activePlayer = null;
            this.player = null;
            this.volumeControl = null;
            this.stream = this.getClass().getResourceAsStream(resourcePath);
            this.stream.mark(0);
            this.player = Manager.createPlayer(this.stream, contentType);
            this.player.prefetch();
        } catch (IOException iOException) {
            System.out.println("Loading Media files failed ! I/O");
        } catch (MediaException mediaException) {
            System.out.println("Loading Media files failed ! mediaError");
        }
        this.activePlayer = this.player;
        if (this.activePlayer != null) {
            this.volumeControl = (VolumeControl)this.activePlayer.getControl("javax.microedition.media.control.VolumeControl");
        }
        // Reapplying the remembered settings carries them over to the new player. Both are skipped
        // silently when the new player failed to load.
        this.setVolume(this.volumeLevel);
        this.setLooping(this.looping);
        System.gc();
    }

    /**
     * The argument is not used. start plays from the current media time with whatever loop count
     * was set.
     */
    public final boolean play(int n) {
        if (this.activePlayer == null) {
            return false;
        }
        try {
            this.activePlayer.start();
        } catch (MediaException mediaException) {
            System.out.println(new StringBuffer("Playing media files failed !").append(1).toString());
            return false;
        }
        return true;
    }

    public final boolean stop() {
        if (this.activePlayer != null) {
            try {
                this.activePlayer.stop();
            } catch (MediaException mediaException) {
                System.out.println("Stopping media files failed !");
            }
            // Returns true whenever a player exists, even if stop threw.
            return true;
        }
        return false;
    }

    public final boolean release() {
        // A player that is already closed is skipped, so a second release does nothing and returns
        // true. Only a media failure returns false, and an I/O failure on the stream still returns
        // true.
        if (this.activePlayer != null && this.activePlayer.getState() != 0) {
            try {
                this.activePlayer.stop();
                this.activePlayer.close();
                if (this.stream != null) {
                    this.stream.close();
                }
            } catch (MediaException mediaException) {
                System.out.println("Stopping media files failed !");
                return false;
            } catch (IOException iOException) {
                System.out.println("Loading Media files failed !");
            }
        }
        return true;
    }

    public final void setLooping(boolean loop) {
        this.looping = loop;
        // The flag is stored even without a player, so a later load applies it.
        if (this.activePlayer != null && !this.activePlayer.getContentType().equals("audio/x-tone-seq")) {
            // State 400 is Player.STARTED, and a started player does not accept setLoopCount. It
            // is therefore stopped and rewound first, and it stays stopped at the start. A loop
            // count of -1 repeats without end.
            if (this.activePlayer.getState() != 400) {
                if (this.looping) {
                    this.activePlayer.setLoopCount(-1);
                } else {
                    this.activePlayer.setLoopCount(1);
                }
            } else {
                try {
                    this.activePlayer.stop();
                    this.activePlayer.setMediaTime(0L);
                } catch (MediaException mediaException) {
                    System.out.println("Stopping media files failed !");
                }
                if (this.looping) {
                    this.activePlayer.setLoopCount(-1);
                } else {
                    this.activePlayer.setLoopCount(1);
                }
            }
        }
    }

    public final boolean setVolume(int n) {
        // Values outside 0 to 100 are rejected and not remembered: 150 returns false and keeps the
        // old level.
        if (this.activePlayer != null && !this.activePlayer.getContentType().equals("audio/x-tone-seq") && n >= 0 && n <= 100) {
            this.volumeLevel = (short)n;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(this.volumeLevel);
            } else {
                // The volume control is fetched again here when it was unavailable after loading.
                this.volumeControl = (VolumeControl)this.activePlayer.getControl("javax.microedition.media.control.VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(this.volumeLevel);
                }
            }
            return true;
        }
        return false;
    }
}
