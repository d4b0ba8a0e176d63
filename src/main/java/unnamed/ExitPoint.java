/*
 * Reads a column byte, then a row byte; a failed read prints its trace and leaves zeros.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ExitPoint
{
  public byte column = 0;
  public byte row = 0;

  public ExitPoint(DataInputStream dis)
  {
    try {
      this.column = dis.readByte();
      this.row = dis.readByte();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
