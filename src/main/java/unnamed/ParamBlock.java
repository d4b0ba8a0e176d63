package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// a key command, such as 6 6 5, and the tag of the move it belongs to
public final class ParamBlock {
    public byte tag = 0;
    public byte[] payload;

    public ParamBlock(DataInputStream dataInputStream) {
        try {
            this.tag = dataInputStream.readByte();
            // The key count is a single signed byte, so a command holds at most 127 keys.
            // readFully fails if fewer bytes remain.
            this.payload = new byte[dataInputStream.readByte()];
            dataInputStream.readFully(this.payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
