/*
 * A single signed byte read for Frame's event code 9, or 0 when the read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueRecord {
    public byte value = 0;

    public ValueRecord(DataInputStream dataInputStream) {
        try {
            this.value = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
