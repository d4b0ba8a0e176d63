/*
 * Reads a kind byte and a value byte. applyTo writes the value to the manager's lives for kind 0
 * or level for kind 1. Any other kind changes nothing, and the agent is marked finished either
 * way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StatAgent extends Agent
{
  private byte value;

  private byte kind = 0;

  public StatAgent(DataInputStream dis)
  {
    try
    {
      this.kind = dis.readByte();
      this.value = dis.readByte();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void handleInput(int keyState, int gameAction)
  {
  }
  public final void update() {
  }
  public final void render(Graphics g, int x, int y) {
  }
  public final void applyTo(SceneManager manager) {
    if (this.kind == 0) {
      manager.lives = this.value;
    } else if (this.kind == 1) {
      manager.level = this.value;
    }
    this.finished = true;
  }
}
