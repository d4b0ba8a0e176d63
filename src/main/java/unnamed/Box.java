/*
 * Axis-aligned rectangle with short-typed position and size, plus two static overlap tests that
 * compare boxes placed at given origins without allocating anything.
 */
package unnamed;

public final class Box {

    /**
     * Scratch deltas shared by both static tests; each call overwrites them, and differences are
     * truncated to short.
     */
    private static short dx = (short) 0;
    private static short dy = (short) 0;
    public short height;
    public short width;
    public short x;
    public short y;

    public Box(int posX, int posY, int width, int height) {
        this.x = (short) posX;
        this.y = (short) posY;
        this.width = (short) width;
        this.height = (short) height;
    }

    public Box() {
        this.x = (short) 0;
        this.y = (short) 0;
        this.width = (short) 0;
        this.height = (short) 0;
    }

    /**
     * Branches on the sign of the offset between the two origins: when the first lies right of or
     * below the second, the gap must fit within b2's width or height, otherwise within b1's;
     * touching edges count as overlap. Example: x1=10, x2=4 gives dx=6, which overlaps on x when
     * b2.width is at least 6.
     */
    public static boolean overlapsAt(int x1, int y1, Box b1, int x2, int y2, Box b2) {
        dx = (short) (x1 - x2);
        dy = (short) (y1 - y2);
        return dx >= 0 ? dy >= 0 ? dx <= b2.width && dy <= b2.height : dx <= b2.width && (-dy) <= b1.height : dy >= 0 ? (-dx) <= b1.width && dy <= b2.height : (-dx) <= b1.width && (-dy) <= b1.height;
    }

    /**
     * Same test, but each box's own x and y are added to its given origin first, so dx = (x1 +
     * b1.x) - (x2 + b2.x).
     */
    public static boolean overlapsMoved(int x1, int y1, Box b1, int x2, int y2, Box b2) {
        dx = (short) (((b1.x - b2.x) - x2) + x1);
        dy = (short) (((b1.y - b2.y) - y2) + y1);
        return dx >= 0 ? dy >= 0 ? dx <= b2.width && dy <= b2.height : dx <= b2.width && (-dy) <= b1.height : dy >= 0 ? (-dx) <= b1.width && dy <= b2.height : (-dx) <= b1.width && (-dy) <= b1.height;
    }
}
