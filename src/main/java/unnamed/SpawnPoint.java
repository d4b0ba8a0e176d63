/*
 * Reads a column byte and then a row byte; a read failure prints the trace, fields stay 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnPoint
{
  public byte column = 0;
  public byte row = 0;

  public SpawnPoint(DataInputStream dis)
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
