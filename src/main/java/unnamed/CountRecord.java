/*
 * Holds one signed byte read from the stream for Frame's event code 12, or 0 if the read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CountRecord {
    public byte value = 0;

    public CountRecord(DataInputStream dataInputStream) {
        try {
            this.value = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
