package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ExitPoint
{
  public byte column = 0;
  public byte row = 0;

  public ExitPoint(DataInputStream paramDataInputStream)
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
