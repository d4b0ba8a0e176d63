/*
 * Builds the tree recursively from a stream in pre-order. Each node reads its kind byte and its
 * child count, and then, for each child, reads that child's id byte and recurses with depth one
 * greater.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// a move of the combo tree; its children are the moves that may follow it
public final class TreeNode {
    public byte id;
    public byte kind = 0;
    public byte depth;
    public TreeNode[] children;

    public TreeNode(DataInputStream dataInputStream, int depth, int id) {
        this.depth = (byte) depth;
        this.id = (byte) id;
        try {
            this.kind = dataInputStream.readByte();
            byte count = dataInputStream.readByte();
            // A count of zero or less leaves children null, which is how a leaf is stored.
            if (count > 0) {
                this.children = new TreeNode[count];
                for (int i = 0; i < count; i++) {
                    this.children[i] = new TreeNode(dataInputStream, depth + 1, dataInputStream.readByte());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
