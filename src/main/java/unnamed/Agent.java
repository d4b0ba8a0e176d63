/*
 * Base type for scripted agents: input, update and render callbacks plus shared active and
 * finished flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Agent
{
  public boolean active = false;

  public boolean finished = false;

  public abstract void handleInput(int keyState, int gameAction);

  public abstract void update();

  public abstract void render(Graphics g, int x, int y);
}
