/*
 * Holds one signed byte from the stream for Frame's event code 11, left at 0 if the read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class WeightRecord {
    public byte value = 0;

    public WeightRecord(DataInputStream dataInputStream) {
        try {
            this.value = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
