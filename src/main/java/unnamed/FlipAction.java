/*
 * One signed byte taken from the stream for Frame's event code 2, kept at 0 if the read fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlipAction {
    public byte value = 0;

    public FlipAction(DataInputStream dataInputStream) {
        try {
            this.value = dataInputStream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
