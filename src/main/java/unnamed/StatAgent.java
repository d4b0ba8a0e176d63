package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StatAgent extends Agent
{
  private byte value;

  private byte kind = 0;

  public StatAgent(DataInputStream paramDataInputStream)
  {
    try
    {
      this.kind = paramDataInputStream.readByte();
      this.value = paramDataInputStream.readByte();
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  public final void handleInput(int paramInt1, int paramInt2)
  {
  }
  public final void update() {
  }
  public final void render(Graphics paramGraphics, int paramInt1, int paramInt2) {
  }
  public final void applyTo(SceneManager paramSceneManager) {
    if (this.kind == 0) {
      paramSceneManager.lives = this.value;
    } else if (this.kind == 1) {
      paramSceneManager.level = this.value;
    }
    this.finished = true;
  }
}
