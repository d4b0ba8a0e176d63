package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NullAgent extends Agent
{
  public final void handleInput(int paramInt1, int paramInt2)
  {
  }
  public final void update() {
  }
  public final void render(Graphics paramGraphics, int paramInt1, int paramInt2) {
  }
}
