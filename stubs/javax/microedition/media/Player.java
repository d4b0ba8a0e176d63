// Stand-in for the phone's sound device (see README): keeps player state, loop count and volume, plays nothing.
package javax.microedition.media;

public interface Player extends Controllable {
    int CLOSED = 0;
    int PREFETCHED = 300;
    int STARTED = 400;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void close();

    int getState();

    String getContentType();

    void setLoopCount(int count);

    long setMediaTime(long now) throws MediaException;
}
