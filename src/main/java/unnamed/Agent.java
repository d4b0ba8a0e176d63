package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Agent
{
  public boolean active = false;

  public boolean finished = false;

  public abstract void handleInput(int paramInt1, int paramInt2);

  public abstract void update();

  public abstract void render(Graphics paramGraphics, int paramInt1, int paramInt2);
}
