/*
 * Reads a section record: two shorts, a Box of four shorts, two size shorts, and then a byte count
 * followed by that many Frame records, each parsed in turn from the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SectionData {
    public Frame[] frames;
    public short value = 0;
    public short offset = 0;
    public Box box;
    public short[] size = new short[2];

    public SectionData(DataInputStream dataInputStream) {
        try {
            this.value = dataInputStream.readShort();
            this.offset = dataInputStream.readShort();
            this.box = new Box(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort());
            this.size[0] = dataInputStream.readShort();
            this.size[1] = dataInputStream.readShort();
            // A count above 127 reads as negative, and the allocation then throws
            // NegativeArraySizeException, which the IOException handler below does not catch.
            this.frames = new Frame[dataInputStream.readByte()];
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = new Frame(dataInputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
