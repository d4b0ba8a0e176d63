// Stand-in for the phone's sound device (see README): keeps player state, loop count and volume, plays nothing.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
    int setLevel(int level);
}
