/*
 * Reads one byte and sets enabled when it is nonzero; a failed read prints the trace and leaves
 * enabled false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagData
{
  public boolean enabled = false;

  public FlagData(DataInputStream dis) {
    byte b = 0;
    try {
      b = dis.readByte();
      if (b == 0)
        this.enabled = false;
      else
        this.enabled = true;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
