/*
 * Reads one byte as a flag: any nonzero value gives true, and a failed read leaves false. Frame
 * builds it for event code 17.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagRecord {
    public boolean enabled = false;

    public FlagRecord(DataInputStream dataInputStream) {
        try {
            this.enabled = dataInputStream.readByte() != 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
