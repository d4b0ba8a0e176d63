/*
 * Reads one big-endian short tick count from a stream, leaving it zero if the read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Timing {
    public short ticks;

    public Timing(DataInputStream dataInputStream) {
        this.ticks = (short) 0;
        try {
            this.ticks = dataInputStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
