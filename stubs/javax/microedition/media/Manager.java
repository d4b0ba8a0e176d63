// Stand-in for the phone's sound device (see README): keeps player state, loop count and volume, plays nothing.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null stream gives MediaException in this stub, unlike the MMAPI Manager, which throws
        // IllegalArgumentException.
        if (stream == null) {
            throw new MediaException("no stream");
        }
        return new SilentPlayer(type);
    }

    private static final class SilentPlayer implements Player, VolumeControl {
        private final String type;
        private int state = 200;
        private int loopCount = 1;
        private int level = 100;

        SilentPlayer(String type) {
            this.type = type;
        }

        public void prefetch() throws MediaException {
            this.state = PREFETCHED;
        }

        /**
         * Only sets STARTED; unlike a real Player, no sound is played.
         */
        public void start() throws MediaException {
            this.state = STARTED;
        }

        public void stop() throws MediaException {
            if (this.state == STARTED) {
                this.state = PREFETCHED;
            }
        }

        public void close() {
            this.state = CLOSED;
        }

        public int getState() {
            return this.state;
        }

        public String getContentType() {
            return this.type;
        }

        public void setLoopCount(int count) {
            this.loopCount = count;
        }

        public long setMediaTime(long now) throws MediaException {
            return 0;
        }

        public Control getControl(String controlType) {
            return "javax.microedition.media.control.VolumeControl".equals(controlType) || "VolumeControl".equals(controlType) ? this : null;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }
    }
}
