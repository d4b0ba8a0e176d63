package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnPoint
{
  public byte column = 0;
  public byte row = 0;

  public SpawnPoint(DataInputStream paramDataInputStream)
  {
    try {
      this.column = paramDataInputStream.readByte();
      this.row = paramDataInputStream.readByte();
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }
}
