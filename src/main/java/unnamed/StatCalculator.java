package unnamed;

// motion along a direction 0..35 in 10 degree steps, with sine and cosine scaled by 256
public final class StatCalculator {
    private RandomTable table = new RandomTable();

    public final short scaleByB(int x, int amount, int direction) {
        // Sine and cosine are scaled by 256, so amount 10 with cos 256 adds 10. Integer division
        // truncates toward zero.
        return (short) (x + amount * this.table.cos(direction) / 256);
    }

    public final short scaleByA(int y, int amount, int direction) {
        return (short) (y + amount * this.table.sin(direction) / 256);
    }

    // distance after this tick: speed plus acceleration times the ticks gone
    public static short sumProducts(int amount, int acceleration, int speed, int ticks) {
        // For example, amount 5, speed 3, acceleration 2 and ticks 4 give 16.
        return (short) (amount + speed + acceleration * ticks);
    }

    public final short scaleByBDiv5(int x, int speed, int direction, int ticks) {
        // For example, speed 10, cos 256 and ticks 3 give 10*256*3/256/5 = 6.
        return (short) (x + speed * this.table.cos(direction) * ticks / 256 / 5);
    }

    // height of a jump; up is negative, the gravity pulls it back down
    public final short scaleByAWithByte(int height, int speed, int direction, int ticks, byte gravity) {
        // For example, speed 20, sin -256, ticks 2 and gravity 4 give (-40 + 8) / 5 = -6.
        return (short) (height + (speed * this.table.sin(direction) * ticks / 256 + gravity * ticks * ticks / 2) / 5);
    }
}
