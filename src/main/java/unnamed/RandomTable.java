/*
 * Integer trigonometry in 10-degree steps scaled by 256, plus index wrapping and bounded random
 * numbers.
 */
package unnamed;

import java.util.Random;

public final class RandomTable
{
  private Random random;
  private int lastRandom;
  // sine of 0..90 degrees in 10 degree steps, scaled by 256
  private final short[] sineTable = { 0, 44, 88, 128, 
    165, 196, 222, 241, 252, 
    256 };

  /**
   * Folds into the first quadrant: 20 gives -sineTable[2], which is -88. Expects a non-negative
   * direction.
   */
  public final short sin(int direction)
  {
    direction %= 36;
    if (direction <= 9)
      return this.sineTable[direction];
    if (direction <= 18)
      return this.sineTable[(18 - direction)];
    if (direction <= 27) {
      return (short)-this.sineTable[(direction - 18)];
    }
    return (short)-this.sineTable[(36 - direction)];
  }

  public final short cos(int direction)
  {
    // Nine steps are 90 degrees.
    return sin(direction + 9);
  }

  /**
   * Returns index plus one, wrapping to 0 after last.
   */
  public final short nextIndex(int index, int last) {
    int i = index;
    if (++i > last) {
      i = 0;
    }
    return (short)i;
  }

  /**
   * Draws from 0 to max inclusive and retries until the value is at least min.
   */
  public final int randomInRange(int min, int max) {
    do {
      this.lastRandom = this.random.nextInt(max + 1);
    }
    while (this.lastRandom < min);
    return this.lastRandom;
  }

  public RandomTable()
  {
    this.lastRandom = 0; this.random = new Random();
  }
}
