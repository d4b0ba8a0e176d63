package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// the ticks left to chain the next move of a combo
public final class OffsetRecord {
    public short value = 0;

    public OffsetRecord(DataInputStream dataInputStream) {
        try {
            // This is read as a short, unlike the one-byte records beside it.
            this.value = dataInputStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
