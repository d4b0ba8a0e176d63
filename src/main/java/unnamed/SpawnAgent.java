package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpawnAgent extends Agent
{
  private String spawnFile;
  private byte spawnMode = 0;

  private byte speed = 0;

  public SpawnAgent(DataInputStream paramDataInputStream) {
    this.spawnFile = "";
    try {
      this.spawnFile = paramDataInputStream.readUTF();
      this.spawnMode = paramDataInputStream.readByte();
      this.speed = paramDataInputStream.readByte();
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }

    if (this.speed == 0) {
      System.out.println("AI setup error !");
      this.speed = 1;
    }
  }

  public final void handleInput(int paramInt1, int paramInt2)
  {
  }
  public final void update() {
  }
  public final void render(Graphics paramGraphics, int paramInt1, int paramInt2) {
  }
  public final void trySpawn(Carousel paramCarousel, SceneManager paramSceneManager, RandomTable paramRandomTable) {
    if (paramSceneManager.tertiaryActors.size() < paramSceneManager.lives) {
      paramSceneManager.loadTertiary(new StringBuffer("/file/").append(this.spawnFile).toString());
      paramSceneManager.tertiaryActor.moveSpeed = this.speed;
      if (this.spawnMode == 0) {
        paramSceneManager.tertiaryActor.baseX = (
          short)paramCarousel
          .toLocalX(-80);
        paramSceneManager.tertiaryActor.posY = (
          short)paramRandomTable
          .randomInRange(paramSceneManager.tertiaryActor.boxTop, paramSceneManager.tertiaryActor.boxBottom);
      } else {
        byte b = this.spawnMode;
        paramSceneManager.tertiaryActor.baseX = (
          short)paramCarousel
          .toLocalX(245);
        paramSceneManager.tertiaryActor.posY = (
          short)paramRandomTable
          .randomInRange(paramSceneManager.tertiaryActor.boxTop, paramSceneManager.tertiaryActor.boxBottom);
      }
      this.finished = true;
    }
  }
}
