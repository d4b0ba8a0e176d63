// Stand-in for the phone's sound device (see README): keeps player state, loop count and volume, plays nothing.
package javax.microedition.media;

public interface Control {
}
