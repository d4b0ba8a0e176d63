/*
 * Reads a two-byte record from a stream: a flag byte where any nonzero value means enabled, then a
 * raw value byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagValue {
    public boolean enabled = false;
    public byte value;

    /**
     * On a read error the fields keep their defaults, false and zero.
     */
    public FlagValue(DataInputStream dataInputStream) {
        this.value = (byte) 0;
        try {
            if (dataInputStream.readByte() == (byte) 0) {
                this.enabled = false;
            } else {
                this.enabled = true;
            }
            this.value = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
