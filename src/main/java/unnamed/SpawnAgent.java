/*
 * Agent read from a stream as a spawn file name, a side mode and a speed. Its frame callbacks do
 * nothing. trySpawn calls loadTertiary when the manager holds fewer tertiary actors than lives. It
 * then sets fields on manager.tertiaryActor and marks itself finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpawnAgent extends Agent
{
  private String spawnFile;
  private byte spawnMode = 0;

  private byte speed = 0;

  public SpawnAgent(DataInputStream dis) {
    this.spawnFile = "";
    try {
      this.spawnFile = dis.readUTF();
      this.spawnMode = dis.readByte();
      this.speed = dis.readByte();
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    // A speed of 0 is reported and replaced by 1.
    if (this.speed == 0) {
      System.out.println("AI setup error !");
      this.speed = 1;
    }
  }

  public final void handleInput(int keyState, int gameAction)
  {
  }
  public final void update() {
  }
  public final void render(Graphics g, int x, int y) {
  }
  public final void trySpawn(Carousel stage, SceneManager manager, RandomTable random) {
    if (manager.tertiaryActors.size() < manager.lives) {
      manager.loadTertiary(new StringBuffer("/file/").append(this.spawnFile).toString());
      manager.tertiaryActor.moveSpeed = this.speed;
      // Mode 0 starts the actor at screen x -80, left of the screen. Other modes start it at 245,
      // past the 240-pixel width. toLocalX turns these into world x, and y is random within the
      // actor's boxTop to boxBottom.
      if (this.spawnMode == 0) {
        manager.tertiaryActor.baseX = (
          short)stage
          .toLocalX(-80);
        manager.tertiaryActor.posY = (
          short)random
          .randomInRange(manager.tertiaryActor.boxTop, manager.tertiaryActor.boxBottom);
      } else {
        manager.tertiaryActor.baseX = (
          short)stage
          .toLocalX(245);
        manager.tertiaryActor.posY = (
          short)random
          .randomInRange(manager.tertiaryActor.boxTop, manager.tertiaryActor.boxBottom);
      }
      this.finished = true;
    }
  }
}
