/*
 * Draws a horizontally scrolling strip of up to four tile layers taken from MapData. load fetches
 * each layer's sprites and layout bytes, and setOrigin fixes the y row of each layer. scrollTo is
 * called with a target world x. It eases toward that x, or plays a reveal animation, and passes
 * the result to updateViewport. updateViewport sets firstColumn and viewOffset, which the middle
 * and bottom layers share, a 1.5x parallax column and offset for the side layer, and rotates the
 * top layer's array. The paint methods, toViewX, toLocalX and getEntries all read that shared
 * state.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import game.GameConfig;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Carousel
{
  private MapData source;
  private Sprite arrowSprite;
  private short blinkCounter = 0;
  private boolean arrowVisible = false;
  /**
   * Number of tiles drawn per layer, also subtracted from a layout's length when the first column
   * is clamped.
   */
  private byte visibleCount = 6;

  private short frameIndex = 0;
  private boolean stopLeft;
  private boolean stopLeftPending = this.stopLeft = false;
  private boolean stopRight;
  private boolean stopRightPending = this.stopRight = false;
  private Sprite[] topSprites;
  private byte[] topLayout;
  private boolean topEnabled = true;

  private short topY;

  private byte topOffset = 0;
  private Sprite[] midSprites;
  private byte[] midLayout;
  private boolean midEnabled = true;

  private short midY = 0;

  private byte midOffset = 0;
  private Sprite[] bottomSprites;
  private byte[] bottomLayout;
  private boolean bottomEnabled = true;

  private short bottomY = 0;

  private byte bottomOffset = 0;

  /**
   * Pixels the view may move per scrollTo call, both when following the target and in the reveal
   * animations.
   */
  private byte scrollStep = 5;
  private byte viewOffset = 0;
  /**
   * Offset from the previous updateViewport; the side layer is only recomputed when the new
   * viewOffset differs from it.
   */
  private byte lastViewOffset = -1;
  private short lastTarget;
  /**
   * Zero means no reveal animation is running; scrollTo seeds it from firstColumn on the first
   * animated call.
   */
  private short animTarget = 0;
  private short firstColumn = 0;
  private short lastColumn = 0;
  private short itemWidth = 0;
  /**
   * Per-column object lists indexed by absolute column, read through getEntries.
   */
  private Vector[] columnEntries;

  private short startX = 0;
  private short startY = 0;
  private short width = 0;
  private short height = 0;
  private Sprite[] sideSprites;
  private byte[] sideLayout;
  private boolean sideEnabled = true;

  private short sideY = 0;

  private byte sideOffset = 0;
  private short sideFirstColumn = 0;
  private short sideItemWidth = 0;
  /**
   * Scratch index shared by the paint methods.
   */
  private short cellIndex;

  /**
   * A layer is enabled only when MapData supplies its sprite array. itemWidth and sideItemWidth
   * come from the first sprite of their layer and set the column width used while scrolling. An
   * exception stops loading at that step and is printed instead of thrown.
   */
  public final void load(MapData paramMapData)
  {
    try
    {
      this.source = paramMapData;

      this.topSprites = this.source.getBackSprites();
      if (this.topSprites != null) {
        this.topLayout = this.source.getBackTiles();
        this.topEnabled = true;
      } else {
        this.topEnabled = false;
      }

      this.midSprites = this.source.getMidSprites();
      if (this.midSprites != null) {
        this.midLayout = this.source.getTileTypes();
        this.midEnabled = true;
      } else {
        this.midEnabled = false;
      }

      this.bottomSprites = this.source.getFrontSprites();
      if (this.bottomSprites != null) {
        this.bottomLayout = this.source.getFrontTiles();
        this.itemWidth = (short)this.bottomSprites[0].getWidth();
        this.bottomEnabled = true;
      } else {
        this.bottomEnabled = false;
      }

      this.sideSprites = this.source.getTopSprites();
      if (this.sideSprites != null) {
        this.sideLayout = this.source.getTileExtras();
        this.sideItemWidth = (short)this.sideSprites[0].getWidth();
        this.sideEnabled = true;
      } else {
        this.sideEnabled = false;
      }

      this.columnEntries = this.source.getTileObjects();

      // The arrow sprite is created here, so load must run before setOrigin positions it.
      Image localImage = Image.createImage("/images/arrow_r.png");
      this.arrowSprite = new Sprite(localImage);
    }
    catch (IOException e)
    {
      System.err.println("Failed loading images!");
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * The arrow goes at the left edge of the middle row, shifted by GameConfig.screenOffset.
   */
  public final void setOrigin(int top, int middle, int bottom, int side)
  {
    this.topY = (short)top;
    this.midY = (short)middle;
    this.bottomY = (short)bottom;
    this.sideY = (short)side;

    this.arrowSprite.setPosition(0 + GameConfig.screenOffset[0], this.midY + GameConfig.screenOffset[1]);
  }

  /**
   * Only y is taken from the arguments; the box is always 240 by 80 starting at x 0.
   */
  public final void reset(int x, int y, int width, int height)
  {
    this.startX = 0;
    this.startY = (short)y;
    this.width = 240;
    this.height = 80;
  }

  public final short getX() {
    return this.startX;
  }

  public final short getY() {
    return this.startY;
  }

  public final short getRight() {
    return (short)(this.startX + this.width);
  }

  public final short getBottom() {
    return (short)(this.startY + this.height);
  }

  /**
   * Setting the flag and its pending copy arms a reveal. Once disableLeftScroll clears stopLeft
   * alone, scrollTo sees the pending flag without the flag and animates rightward to the target.
   */
  public final void enableLeftScroll()
  {
    this.stopLeftPending = this.stopLeft = true; } 
  public final void disableLeftScroll() { this.stopLeft = false; } 
  public final void enableRightScroll() { this.stopRightPending = this.stopRight = true;
  }

  /**
   * A left reveal raises animTarget by scrollStep per call, starting from the centre point of
   * firstColumn, until it reaches targetX. It then ends and clears the pending flag. A right
   * reveal counts down the same way. Otherwise the view moves at most scrollStep per call:
   * lastTarget 100 with targetX 120 gives 105.
   */
  public final void scrollTo(int targetX) {
    if ((this.stopLeftPending) && (!this.stopLeft)) {
      if (this.animTarget == 0) {
        this.animTarget = (short)((240 + this.itemWidth) / 2 + 
          this.firstColumn * 
          this.itemWidth);
      }
      if (this.animTarget >= targetX) {
        this.animTarget = (short)targetX;
        this.stopLeftPending = this.stopLeft;
        this.animTarget = 0;
        updateViewport(targetX);
        this.lastTarget = (short)targetX;
      } else {
        updateViewport(this.animTarget);
        this.animTarget = (short)(this.animTarget + this.scrollStep);
        this.lastTarget = this.animTarget;
      }
      // The blinking arrow is shown while the left reveal runs.
      this.arrowVisible = true;
      this.arrowSprite.setVisible(true);
      return;
    }if ((this.stopRightPending) && (!this.stopRight)) {
      if (this.animTarget == 0) {
        this.animTarget = (short)((240 - this.itemWidth) / 2 + 
          this.firstColumn * 
          this.itemWidth);
      }
      // Once the countdown reaches targetX, control falls through to the normal update with
      // targetX.
      if (this.animTarget > targetX) {
        updateViewport(this.animTarget);
        this.animTarget = (short)(this.animTarget - this.scrollStep);
        this.lastTarget = this.animTarget;
        return;
      } else {
        this.animTarget = (short)targetX;
        this.stopRightPending = this.stopRight;
        this.animTarget = 0;
      }
    }
    else {
      if (targetX == this.lastTarget) {
        return;
      }
      // A lastTarget of 0 counts as no previous position, so that call jumps straight to the
      // target.
      if ((Math.abs(targetX - this.lastTarget) > this.scrollStep) && (this.lastTarget != 0))
      {
        if (targetX - this.lastTarget >= 0)
          targetX = this.lastTarget + this.scrollStep;
        else {
          targetX = this.lastTarget - this.scrollStep;
        }
      }
    }
    updateViewport(targetX);
    this.lastTarget = (short)targetX;
  }

  /**
   * Relies on load having set itemWidth and bottomLayout. Example with itemWidth 48 and targetX
   * 200: column is 200/48 - 2 = 2, and viewOffset is (240-48)/2 - 200 + 2*48 = -8, inside the
   * range -48 to 0.
   */
  private void updateViewport(int targetX)
  {
    int column = targetX / this.itemWidth;
    // The first drawn column sits two columns before the target's column, clamped to 0 and to the
    // layout length minus visibleCount.
    column -= 2;
    if (column < 0) {
      column = 0;
    } else if (column > this.bottomLayout.length - this.visibleCount) {
      column = this.bottomLayout.length - this.visibleCount;
    }
    this.firstColumn = (short)column;

    // While stopLeft is set the view cannot advance past its current column, and while stopRight
    // is set it cannot move back.
    if ((this.stopLeft) && (this.firstColumn > this.lastColumn)) {
      this.firstColumn = this.lastColumn;
    }
    if ((this.stopRight) && (this.firstColumn < this.lastColumn)) {
      this.firstColumn = this.lastColumn;
    }

    // The top layer drifts 3 pixels against each column change instead of following the scroll
    // pixel for pixel.
    if (this.firstColumn > this.lastColumn) {
      shiftColumns(-3);
    } else if (this.firstColumn < this.lastColumn) {
      shiftColumns(3);
    }
    this.lastColumn = this.firstColumn;

    // The clamp keeps the partial tile at the left edge within one column width.
    this.viewOffset = (byte)Math.max(Math.min((240 - this.itemWidth) / 2 - targetX + this.firstColumn * this.itemWidth, 0), -this.itemWidth);

    // lastColumn is already stored above, so returning here only skips the side layer.
    if (this.lastViewOffset == this.viewOffset)
      return;
    if (this.sideEnabled) {
      // the side layer scrolls at one and a half times the main position
      short sideTarget = (short)(targetX + targetX / 2);
      // With targetX 200 the side target is 300. Its column and offset use the same clamping as
      // the main layer, but with sideItemWidth and sideLayout.
      int sideColumn = sideTarget / this.sideItemWidth;
      sideColumn -= 2;
      if (sideColumn < 0) {
        sideColumn = 0;
      } else if (sideColumn > this.sideLayout.length - this.visibleCount) {
        sideColumn = this.sideLayout.length - this.visibleCount;
      }
      this.sideFirstColumn = (short)sideColumn;

      this.sideOffset = (byte)Math.max(Math.min((240 - this.sideItemWidth) / 2 - sideTarget + this.sideFirstColumn * this.sideItemWidth, 0), -this.sideItemWidth);
    }
    this.lastViewOffset = this.viewOffset;
  }

  /**
   * Inverse of toLocalX: with firstColumn 2, itemWidth 48 and viewOffset -8, world x 200 maps to
   * screen x 96, and back again.
   */
  public final int toViewX(int x) {
    return x + this.viewOffset - this.firstColumn * this.itemWidth;
  }

  public final int toLocalX(int x) {
    return x + this.firstColumn * this.itemWidth - this.viewOffset;
  }

  /**
   * Once topOffset leaves the range from minus one tile width to below 0, the layout is rotated
   * one tile and the offset is wrapped by one tile width, so the strip repeats endlessly.
   */
  private void shiftColumns(int step)
  {
    if (this.topEnabled) {
      this.topOffset = (byte)(this.topOffset + step);

      if (this.topOffset >= 0) {
        // rotate the layout right by one tile
        for (int i = 0; i < this.topLayout.length - 1; i++) {
          // Swaps element i with the last one by adding and subtracting; byte wrap-around still
          // restores both values exactly.
          this.topLayout[i] = (byte)(this.topLayout[i] + 
            this.topLayout[(this.topLayout.length - 1)]);
          this.topLayout[(this.topLayout.length - 1)] = (byte)(this.topLayout[i] - 
            this.topLayout[(this.topLayout
            .length - 1)]);
          this.topLayout[i] = (byte)(this.topLayout[i] - this.topLayout[(this.topLayout.length - 1)]);
        }

        this.topOffset = (byte)(this.topOffset - this.topSprites[0].getWidth());
      }
      else if (this.topOffset < -this.topSprites[0].getWidth()) {
        // rotate the layout left by one tile
        for (int j = this.topLayout.length - 1; j > 0; j--) {
          this.topLayout[0] = (byte)(this.topLayout[0] + this.topLayout[j]);
          this.topLayout[j] = (byte)(this.topLayout[0] - this.topLayout[j]);
          this.topLayout[0] = (byte)(this.topLayout[0] - this.topLayout[j]);
        }

        this.topOffset = (byte)(this.topOffset + this.topSprites[0].getWidth());
      }
    }
  }

  /**
   * The top layer always draws from index 0, because scrolling rotates its array instead of moving
   * a start column.
   */
  public final void paintTop(Graphics paramGraphics) {
    if (this.topEnabled) {
      for (int i = 0; i < this.visibleCount; i++) {
        // Negative entries mark empty cells and are skipped, as are positions past the layout end;
        // the other paint methods do the same.
        if ((i >= this.topLayout.length) || 
          (this.topLayout[i] < 0))
          continue;
        this.topSprites[this.topLayout[i]]
          .setPosition(0 + this.topOffset + i * 
          this.topSprites[this.topLayout[i]].getWidth(), this.topY);
        this.topSprites[this.topLayout[i]].paint(paramGraphics);
      }
    }
  }

  public final void paintMiddle(Graphics paramGraphics)
  {
    if (this.midEnabled) {
      for (int i = 0; i < this.visibleCount; i++) {
        this.cellIndex = (short)(i + this.firstColumn);
        if ((this.cellIndex >= this.midLayout.length) || 
          (this.midLayout[this.cellIndex] < 0))
          continue;
        // A tile's x is the shared viewOffset plus i times that tile's own sprite width.
        this.midSprites[this.midLayout[this.cellIndex]]
          .setPosition(0 + this.viewOffset + i * 
          this.midSprites[this.midLayout[this.cellIndex]].getWidth(), this.midY);
        this.midSprites[this.midLayout[this.cellIndex]].paint(paramGraphics);
      }
    }

    // The arrow toggles every 10 painted frames and stops being drawn after 80 frames, when the
    // counter resets.
    if (this.arrowVisible) {
      this.arrowSprite.paint(paramGraphics);
      if (++this.blinkCounter % 10 == 0) {
        this.arrowSprite.setVisible(!this.arrowSprite.isVisible());
        if (this.blinkCounter >= 80) {
          this.arrowVisible = false;
          this.blinkCounter = 0;
        }
      }
    }
  }

  public final void paintBottom(Graphics paramGraphics) {
    if (this.bottomEnabled) {
      for (int i = 0; i < this.visibleCount; i++) {
        this.cellIndex = (short)(this.firstColumn + i);
        if ((this.cellIndex >= this.bottomLayout.length) || 
          (this.bottomLayout[this.cellIndex] < 0))
          continue;
        this.bottomSprites[this.bottomLayout[this.cellIndex]]
          .setPosition(0 + this.viewOffset + i * 
          this.bottomSprites[this.bottomLayout[this.cellIndex]].getWidth(), this.bottomY);
        this.bottomSprites[this.bottomLayout[this.cellIndex]].paint(paramGraphics);
      }
    }
  }

  /**
   * Uses the parallax column and offset from updateViewport, which change only when viewOffset
   * changes.
   */
  public final void paintSide(Graphics paramGraphics) {
    if (this.sideEnabled)
      for (int i = 0; i < this.visibleCount; i++) {
        this.cellIndex = (short)(i + this.sideFirstColumn);
        if ((this.cellIndex >= this.sideLayout.length) || 
          (this.sideLayout[this.cellIndex] < 0))
          continue;
        this.sideSprites[this.sideLayout[this.cellIndex]]
          .setPosition(0 + this.sideOffset + i * 
          this.sideSprites[this.sideLayout[this.cellIndex]].getWidth(), this.sideY);
        this.sideSprites[this.sideLayout[this.cellIndex]].paint(paramGraphics);
      }
  }

  /**
   * column counts from the first drawn column; null comes back once the absolute column passes the
   * end of the entry table.
   */
  public final Vector getEntries(int column)
  {
    if (this.firstColumn + column >= this.columnEntries.length) {
      return null;
    }
    return this.columnEntries[(this.firstColumn + column)];
  }
}
