package unnamed;

public final class Box {

    private static short dx = (short) 0;
    private static short dy = (short) 0;
    public short height;
    public short width;
    public short x;
    public short y;

    public Box(int posX, int posY, int width, int height) {
        this.x = (short) 0;
        this.y = (short) 0;
        this.width = (short) 0;
        this.height = (short) 0;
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

    public static boolean overlapsAt(int x1, int y1, Box b1, int x2, int y2, Box b2) {
        short s = b2.width;
        short s2 = b2.height;
        dx = (short) (x1 - x2);
        dy = (short) (y1 - y2);
        return dx >= 0 ? dy >= 0 ? dx <= s && dy <= s2 : dx <= s && (-dy) <= b1.height : dy >= 0 ? (-dx) <= b1.width && dy <= s2 : (-dx) <= b1.width && (-dy) <= b1.height;
    }

    public static boolean overlapsMoved(int x1, int y1, Box b1, int x2, int y2, Box b2) {
        short s = b2.x;
        short s2 = b2.y;
        short s3 = b2.width;
        short s4 = b2.height;
        dx = (short) (((b1.x - s) - x2) + x1);
        dy = (short) (((b1.y - s2) - y2) + y1);
        return dx >= 0 ? dy >= 0 ? dx <= s3 && dy <= s4 : dx <= s3 && (-dy) <= b1.height : dy >= 0 ? (-dx) <= b1.width && dy <= s4 : (-dx) <= b1.width && (-dy) <= b1.height;
    }
}
