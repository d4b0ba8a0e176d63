/*
 * Reads one spawn record and, in applySpawn, loads the named actor as the scene's primary actor,
 * positions it just right of the view and gives it an attack motion built from the record's
 * values. The update, render and input hooks do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Spawner extends Agent
{
	private String fileName;
	private byte kind = 0;
	private byte mode = 1;
	private short speed = 1;
	private short lifetime = 0;
	private short range = 0;
	private short startX = 0;
	private short startY = 0;
	private boolean facing = true;

	public Spawner( final DataInputStream dis ) {
		try {
			this.fileName = dis.readUTF();
			this.kind = dis.readByte();
			this.mode = dis.readByte();
			this.speed = dis.readShort();
			this.lifetime = dis.readShort();
			this.range = dis.readShort();
			// One short in the record is read and discarded to keep the following fields aligned.
			dis.readShort();
			this.startX = dis.readShort();
			this.startY = dis.readShort();
			if( dis.readByte() == 0 ) {
				this.facing = false;
			} else {
				this.facing = true;
			}
		} catch( final IOException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public final void update() {
	}

	@Override
	public final void render( final Graphics g, final int x, final int y ) {
	}

	public final void applySpawn( final Carousel cam, final SceneManager manager, final RandomTable random ) {
		manager.loadPrimary( new StringBuffer().append( "/file/" ).append( this.fileName ).toString() );
		manager.primaryActor.visible = this.facing;
		manager.primaryActor.baseX = ( short ) cam.toLocalX( 245 );
		// startX is written to baseY, not to the horizontal position, which always comes from view
		// x 245.
		manager.primaryActor.baseY = this.startX;
		// A startY of zero picks a random posY between the actor's boxTop and boxBottom instead of
		// using the value.
		if( this.startY == 0 ) {
			manager.primaryActor.posY = ( short ) random
					.randomInRange( manager.primaryActor.boxTop,
							manager.primaryActor.boxBottom );
		} else {
			manager.primaryActor.posY = this.startY;
		}
		manager.primaryActor.resetMotion( 0 );
		// resetMotion first records the start point; setAttack then maps kind to type, mode to
		// strength, speed to the y offset, lifetime to the z offset and range to attackHit, and
		// leaves them unchanged if kind is negative.
		manager.primaryActor.setAttack( this.kind, this.mode, 0, this.speed, this.lifetime, this.range );
		finished = true;
	}

	@Override
	public final void handleInput( final int x, final int y ) {}
}
