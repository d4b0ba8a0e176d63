/*
 * Abstract contract for one screen of the game: key input, a per-tick update, painting, a finished
 * flag with a result code, and external event handling.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class GameScene {
	
	public boolean active = false;
	
	public abstract boolean keyPressed(int keyState, int gameAction);

	public abstract boolean update();
	
	public abstract boolean paint2(Graphics g);

	public abstract boolean isFinished();
	
	public abstract byte getResultCode();
	
	public abstract void handleEvent(int eventCode);
}
