/*
 * Wraps a Sprite, cut from an image under /images/ into columns by rows of equal frames, together
 * with a name. One constructor recolours the image through a PngLoader first; the other loads the
 * image directly.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RoleSprite {
    public String name;
    public short frameIndex = 0;
    public Sprite sprite;

    // the picture with each pair's first palette colour swapped for the second
    public RoleSprite(PngLoader loader, String name, String imageName, int[][] colors, int columns, int rows) {
        this.name = name;
        loader.load(new StringBuffer("/images/").append(imageName).toString());
        for (int i = 0; i < colors.length; i++) {
            loader.replaceColor(colors[i][0], colors[i][1]);
        }
        Image image = loader.toImage();
        loader.clear();
        // Sprite needs the image sides to be whole multiples of the frame size. If the width or
        // height does not divide evenly by columns or rows, Sprite throws
        // IllegalArgumentException.
        this.sprite = new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    public RoleSprite(String name, int columns, int rows) {
        this.name = name;
        try {
            Image image = Image.createImage(new StringBuffer("/images/").append(name).toString());
            // If the image cannot be read, the IOException is printed and sprite stays null.
            this.sprite = new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
