/*
 * Reads one frame record from a stream in a fixed order: an index byte, a duration short, kind and
 * guard bytes, a Box of four shorts, two size shorts, and then a signed count of events. Each
 * event starts with a short code from 1 to 18 that picks its record class. Most of those classes
 * read their own payload from the same stream, so where each constructor stops reading decides
 * where the next code is read. SectionData builds its frames this way, one after another.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Frame {
    public byte index = 0;
    public short duration = 0;
    /**
     * kind starts at 1 but is overwritten by the read below, unless an earlier read fails first.
     */
    public byte kind = 1;
    public byte guard = 0;
    public Box box;
    public short[] size = new short[2];
    public Vector events;

    public Frame(DataInputStream dataInputStream) {
        try {
            this.index = dataInputStream.readByte();
            this.duration = dataInputStream.readShort();
            this.kind = dataInputStream.readByte();
            this.guard = dataInputStream.readByte();
            this.box = new Box(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort());
            this.size[0] = dataInputStream.readShort();
            this.size[1] = dataInputStream.readShort();
            // count is a signed byte, so stream values above 127 come out negative. Like 0, a
            // negative count leaves events null.
            byte count = dataInputStream.readByte();
            if (count > 0) {
                this.events = new Vector();
                for (int i = 0; i < count; i++) {
                    switch (dataInputStream.readShort()) {
                        case 1:
                            this.events.addElement(new Placement(dataInputStream));
                            break;
                        case 2:
                            this.events.addElement(new FlipAction(dataInputStream));
                            break;
                        case 3:
                            this.events.addElement(new Timing(dataInputStream));
                            break;
                        case 4:
                            this.events.addElement(new ExitPoint(dataInputStream));
                            break;
                        case 5:
                            this.events.addElement(new TileEffect(dataInputStream));
                            break;
                        case 6:
                            // Codes 6, 7 and 10 carry no payload, so their objects are built
                            // without the stream, and the next code follows directly.
                            this.events.addElement(new Constants());
                            break;
                        case 7:
                            this.events.addElement(new ResetAction());
                            break;
                        case 8:
                            this.events.addElement(new FlagData(dataInputStream));
                            break;
                        case 9:
                            this.events.addElement(new ValueRecord(dataInputStream));
                            break;
                        case 10:
                            this.events.addElement(new FlagAction());
                            break;
                        case 11:
                            this.events.addElement(new WeightRecord(dataInputStream));
                            break;
                        case 12:
                            this.events.addElement(new CountRecord(dataInputStream));
                            break;
                        case 13:
                            this.events.addElement(new ItemDef(dataInputStream));
                            break;
                        case 14:
                            this.events.addElement(new FlagValue(dataInputStream));
                            break;
                        case 15:
                            this.events.addElement(new OffsetRecord(dataInputStream));
                            break;
                        case 16:
                            this.events.addElement(new LayoutData(dataInputStream));
                            break;
                        case 17:
                            this.events.addElement(new FlagRecord(dataInputStream));
                            break;
                        case 18:
                            this.events.addElement(new SpawnPoint(dataInputStream));
                            break;
                        // Any other code adds nothing and reads no payload. The stream must
                        // therefore hold only codes 1 to 18 for the bytes that follow to line up
                        // with their records.
                        default:
                            break;
                    }
                }
            }
        } catch (IOException e) {
            // A failed read stops parsing at that point. Fields read so far keep their values,
            // later fields keep their defaults, and events holds only the records built before the
            // failure.
            e.printStackTrace();
        }
    }
}
