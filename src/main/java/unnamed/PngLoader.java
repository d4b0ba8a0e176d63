/*
 * Recolors a palette-based PNG resource in memory. load reads the bytes and finds the PLTE chunk,
 * replaceColor edits palette entries, and toImage rewrites that chunk's CRC and decodes the
 * patched bytes. Calls must follow that order; clear drops the buffers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngLoader
{
  private byte[] data;
  private int dataStart;
  /**
   * Offset of the four CRC bytes that follow the palette data.
   */
  private int crcOffset;
  /**
   * Number of RGB palette entries, the PLTE data length divided by 3.
   */
  private int count;
  private int[] crcTable;

  public PngLoader() {
    // IEND chunk; built but not kept
    byte[] iendChunk = new byte[12];
    iendChunk[4] = 73;
    iendChunk[5] = 69;
    iendChunk[6] = 78;
    iendChunk[7] = 68;
    iendChunk[8] = -82;
    iendChunk[9] = 66;
    iendChunk[10] = 96;
    iendChunk[11] = -126;
  }

  /**
   * A missing resource prints a message and returns, leaving the earlier state in place.
   */
  public final void load(String imagePath)
  {
    ByteArrayOutputStream byteArrayOutputStream = null;
    InputStream localInputStream = null;
    try
    {
      if ((localInputStream = imagePath.getClass().getResourceAsStream(imagePath)) == null) {
        System.out.println(new StringBuffer(String.valueOf(imagePath)).append("no find").toString());
        return;
      }

      byteArrayOutputStream = new ByteArrayOutputStream();
      int i;
      while ((i = localInputStream.read()) != -1)
      {
        byteArrayOutputStream.write(i);
      }
      this.data = byteArrayOutputStream.toByteArray();
      int j;
      // skip chunks until the PLTE chunk is found
      for (j = 8; 
        this.data[(j + 4)] != 80 || this.data[(j + 5)] != 76 || 
        this.data[(j + 6)] != 84 || 
        this.data[(j + 7)] != 69; 
        j = j + readInt(j) + 8 + 
        4);
      // The search starts at 8, past the signature. Each chunk is a 4-byte length, a 4-byte type,
      // the data and a 4-byte CRC, so the next chunk begins length plus 12 bytes on.
      i = readInt(j);
      this.count = (i / 3);
      this.dataStart = (j + 8);
      this.crcOffset = (j + 8 + i);

      localInputStream.close();
      byteArrayOutputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Big-endian 32-bit read; masking each byte with 0xFF stops sign extension.
   */
  private int readInt(int offset)
  {
    return (this.data[offset] & 0xFF) << 24 | (this.data[(offset + 1)] & 0xFF) << 16 | 
      (this.data[(offset + 2)] & 0xFF) 
      << 8 | 
      this.data[(offset + 3)] & 0xFF;
  }

  /**
   * 0x112233 splits into bytes 0x11, 0x22 and 0x33. Only the first matching entry changes; if
   * nothing matches, the palette is left as it was.
   */
  public final void replaceColor(int oldColor, int newColor)
  {
    byte red = (byte)(oldColor >> 16);
    byte green = (byte)(oldColor >> 8);
    byte blue = (byte)oldColor;

    int j = this.dataStart;
    for (int i = 0; i < this.count; j += 3) {
      if ((red == this.data[j]) && (green == this.data[(j + 1)]) && (blue == this.data[(j + 2)])) {
        this.data[j] = (byte)(newColor >> 16);
        this.data[(j + 1)] = (byte)(newColor >> 8);
        this.data[(j + 2)] = (byte)newColor;
        break;
      }

      i++;
    }
  }

  public final Image toImage()
  {
    // the CRC covers the PLTE chunk type and its palette data
    int i = computeCrc(this.data, this.dataStart - 4, this.count * 3 + 
      4);
    // computeCrc returns the raw register; CRC-32 needs this final complement before the value is
    // stored big-endian.
    i = ~i;
    this.data[this.crcOffset] = (byte)(i >>> 24);
    this.data[(this.crcOffset + 1)] = (byte)(i >> 16);
    this.data[(this.crcOffset + 2)] = (byte)(i >> 8);
    this.data[(this.crcOffset + 3)] = (byte)i;

    Image image = Image.createImage(this.data, 0, this.data.length);
    return image;
  }

  public final void clear()
  {
    this.data = null;
    this.dataStart = 0;
    this.crcOffset = 0;
    this.count = 0;
    // Dropping the table means the next CRC rebuilds it.
    this.crcTable = null;
  }

  /**
   * CRC-32 with the reflected polynomial 0xEDB88320; the table is built on first use and the
   * register starts at all ones.
   */
  private int computeCrc(byte[] bytes, int start, int length)
  {
    if (this.crcTable == null) {
      this.crcTable = new int[256];
      for (int i = 0; i < 256; i++) {
        int j = i;
        for (int k = 0; k < 8; k++)
          if ((j & 0x1) == 1)
            j = 0xEDB88320 ^ j >>> 1;
          else {
            j >>>= 1;
          }
        this.crcTable[i] = j;
      }
    }

    int l = -1;
    for (int k = start; k < start + length; k++) {
      l = this.crcTable[((l ^ bytes[k]) & 0xFF)] ^ l >>> 
        8;
    }
    return l;
  }
}
