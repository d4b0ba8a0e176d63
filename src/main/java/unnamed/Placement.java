/*
 * Reads a layer byte and a variant byte followed by four shorts, origin x and y then width and
 * height, in that fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Placement {
    public short height;
    public byte layer;
    public short originX;
    public short originY;
    public short width;
    public byte variant = (byte) 1;

    /**
     * Defaults are assigned first, so a read failure part-way keeps the fields already read and
     * defaults for the rest, with originY and variant at 1.
     */
    public Placement(DataInputStream dataInputStream) {
        this.layer = (byte) 0;
        this.originX = (short) 0;
        this.originY = (short) 1;
        this.width = (short) 0;
        this.height = (short) 0;
        try {
            this.layer = dataInputStream.readByte();
            this.variant = dataInputStream.readByte();
            this.originX = dataInputStream.readShort();
            this.originY = dataInputStream.readShort();
            this.width = dataInputStream.readShort();
            this.height = dataInputStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
