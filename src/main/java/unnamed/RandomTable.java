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

  public final short sin(int paramInt)
  {
    paramInt %= 36;
    if (paramInt <= 9)
      return this.sineTable[paramInt];
    if (paramInt <= 18)
      return this.sineTable[(18 - paramInt)];
    if (paramInt <= 27) {
      return (short)-this.sineTable[(paramInt - 18)];
    }
    return (short)-this.sineTable[(36 - paramInt)];
  }

  public final short cos(int paramInt)
  {
    return sin(paramInt + 9);
  }

  public final short nextIndex(int paramInt1, int paramInt2) {
    int i = 0;
    i = paramInt1;
    if (++i > paramInt2) {
      i = 0;
    }
    return (short)i;
  }

  public final int randomInRange(int paramInt1, int paramInt2) {
    do {
      this.lastRandom = this.random.nextInt(paramInt2 + 1);
    }
    while (this.lastRandom < paramInt1);
    return this.lastRandom;
  }

  public RandomTable()
  {
    this.lastRandom = 0; this.random = new Random();
  }
}
