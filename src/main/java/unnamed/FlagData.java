package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagData
{
  public boolean enabled = false;

  public FlagData(DataInputStream paramDataInputStream) {
    byte b = 0;
    try {
      b = paramDataInputStream.readByte();
      if (b == 0)
        this.enabled = false;
      else
        this.enabled = true;
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }
}
