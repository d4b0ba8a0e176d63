package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoOpScreen extends Agent
{
    public final void handleInput(int keyState, int keyPress)
    {
    }

    public final void update()
    {
    }

    public final void render(Graphics canvas, int frameCount, int gameEngineMode)
    {
    }
}
