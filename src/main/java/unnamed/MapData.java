/*
 * Loads a level map resource into layered sprite sets, per-tile byte layers and per-tile object
 * lists. The constructor opens the stream and hands it to readMap, which reads four sprite
 * sections, then a tile table whose records may embed typed objects that parse their own bytes
 * from the same stream. The getters afterward hand out the parsed arrays. An exception from
 * opening or parsing is printed and leaves any fields not yet assigned null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapData {
    private Sprite[] backSprites;
    private byte[] backTiles;
    private Sprite[] midSprites;
    private byte[] tileTypes;
    private Sprite[] frontSprites;
    private byte[] frontTiles;
    private Sprite[] topSprites;
    private byte[] tileExtras;
    private Vector[] tileObjects;

    /**
     * The path str is resolved relative to this class through getResourceAsStream.
     */
    public MapData(String str) {
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(str));
            readMap(dataInputStream);
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readMap(DataInputStream dataInputStream) {
        byte readByte;
        // last section or tile reached, reported on a read error
        int stage = 0;
        try {
            // The leading UTF string is read and discarded.
            dataInputStream.readUTF();
            // Each sprite section is a count byte then that many image names under
            // /images/mapimg/; a count of zero or below leaves that array null.
            readByte = dataInputStream.readByte();
            stage = 1;
            if (readByte > 0) {
                backSprites = new Sprite[readByte];
                for (int i = 0; i < readByte; i++) {
                    backSprites[i] = new Sprite(Image.createImage(new StringBuffer("/images/mapimg/").append(dataInputStream.readUTF()).toString()));
                }
            }
            // Counts are signed bytes, so a stored count above 127 reads as negative and skips the
            // section.
            byte count = dataInputStream.readByte();
            stage = 2;
            if (count > 0) {
                midSprites = new Sprite[count];
                for (int i = 0; i < count; i++) {
                    midSprites[i] = new Sprite(Image.createImage(new StringBuffer("/images/mapimg/").append(dataInputStream.readUTF()).toString()));
                }
            }
            count = dataInputStream.readByte();
            stage = 3;
            if (count > 0) {
                frontSprites = new Sprite[count];
                for (int i = 0; i < count; i++) {
                    frontSprites[i] = new Sprite(Image.createImage(new StringBuffer("/images/mapimg/").append(dataInputStream.readUTF()).toString()));
                }
            }
            stage = 4;
            count = dataInputStream.readByte();
            if (count > 0) {
                topSprites = new Sprite[count];
                for (int i = 0; i < count; i++) {
                    topSprites[i] = new Sprite(Image.createImage(new StringBuffer("/images/mapimg/").append(dataInputStream.readUTF()).toString()));
                }
            }
            // The tile count sizes all five per-tile arrays; each tile record is four layer bytes
            // then an object count.
            short readShort = dataInputStream.readShort();
            tileObjects = new Vector[readShort];
            // Back and front bytes go into temporary arrays that are trimmed after the loop; types
            // and extras are kept at full length.
            byte[] backRaw = new byte[readShort];
            tileTypes = new byte[readShort];
            byte[] frontRaw = new byte[readShort];
            tileExtras = new byte[readShort];
            for (int tile = 0; tile < readShort; tile++) {
                // From here stage holds the current tile index instead of a section number.
                stage = tile;
                backRaw[tile] = dataInputStream.readByte();
                tileTypes[tile] = dataInputStream.readByte();
                frontRaw[tile] = dataInputStream.readByte();
                tileExtras[tile] = dataInputStream.readByte();
                readByte = dataInputStream.readByte();
                // Tiles with no objects keep a null entry in tileObjects.
                if (readByte > 0) {
                    tileObjects[tile] = new Vector();
                    // Each object starts with a short type code; the chosen class reads any
                    // further bytes it needs, while codes 5, 6, 7, 9, 11 and 13 read nothing more.
                    // Codes without a case, such as 8, add nothing and consume only the code.
                    for (short n = (short) 0; n < readByte; n = (short) (n + 1)) {
                        switch (dataInputStream.readShort()) {
                            case (short) 1:
                                tileObjects[tile].addElement(new SpawnAgent(dataInputStream));
                                break;
                            case (short) 2:
                                tileObjects[tile].addElement(new StatAgent(dataInputStream));
                                break;
                            case (short) 3:
                                tileObjects[tile].addElement(new Teleporter(dataInputStream));
                                break;
                            case (short) 4:
                                tileObjects[tile].addElement(new TypewriterText(dataInputStream));
                                break;
                            case (short) 5:
                                tileObjects[tile].addElement(new NoOpScreen());
                                break;
                            case (short) 6:
                                tileObjects[tile].addElement(new BlankWidget());
                                break;
                            case (short) 7:
                                tileObjects[tile].addElement(new NullAgent());
                                break;
                            case (short) 9:
                                tileObjects[tile].addElement(new EmptyScene());
                                break;
                            case (short) 10:
                                tileObjects[tile].addElement(new TimedPuzzleScene(dataInputStream));
                                break;
                            case (short) 11:
                                tileObjects[tile].addElement(new BlankPanel());
                                break;
                            case (short) 12:
                                tileObjects[tile].addElement(new SoundCue(dataInputStream));
                                break;
                            case (short) 13:
                                tileObjects[tile].addElement(new BlankScene());
                                break;
                            case (short) 14:
                                tileObjects[tile].addElement(new AiBehavior(dataInputStream));
                                break;
                            case (short) 15:
                                tileObjects[tile].addElement(new WinScreen(dataInputStream));
                                break;
                            case (short) 16:
                                tileObjects[tile].addElement(new ClearAction(dataInputStream));
                                break;
                            case (short) 17:
                                tileObjects[tile].addElement(new Spawner(dataInputStream));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // only the leading entries up to the first negative one are kept
            short backCount = (short) 0;
            // Example: backRaw {3, 5, -1, 2} gives backCount 2 and backTiles {3, 5}.
            for (int i = 0; i < readShort && backRaw[i] > (byte) -1; i++) {
                backCount = (short) (backCount + 1);
            }
            backTiles = new byte[backCount];
            for (int i = 0; i < backTiles.length; i++) {
                backTiles[i] = backRaw[i];
            }
            short frontCount = (short) 0;
            // Front tiles are cut the same way, at the first negative byte.
            for (int i = 0; i < readShort && frontRaw[i] > (byte) -1; i++) {
                frontCount = (short) (frontCount + 1);
            }
            frontTiles = new byte[frontCount];
            for (int i = 0; i < frontTiles.length; i++) {
                frontTiles[i] = frontRaw[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println(new StringBuffer("Map Error at :").append(stage).toString());
        }
    }

    /**
     * Getters return the stored arrays themselves, so callers share and can change the map's data.
     */
    public final Sprite[] getBackSprites() {
        return this.backSprites;
    }

    public final byte[] getBackTiles() {
        return this.backTiles;
    }

    public final Sprite[] getMidSprites() {
        return this.midSprites;
    }

    public final byte[] getTileTypes() {
        return this.tileTypes;
    }

    public final Sprite[] getFrontSprites() {
        return this.frontSprites;
    }

    public final byte[] getFrontTiles() {
        return this.frontTiles;
    }

    public final Sprite[] getTopSprites() {
        return this.topSprites;
    }

    public final byte[] getTileExtras() {
        return this.tileExtras;
    }

    /**
     * Entries are null for tiles that carried no objects.
     */
    public final Vector[] getTileObjects() {
        return this.tileObjects;
    }
}
