/*
 * Reads an actor file name, spawn side, speed value and delay from a record, and when applyAi runs
 * while the scene holds fewer quaternary actors than its level, loads that actor, applies the
 * values and places it just off the left or right of the view. The update, render and input hooks
 * do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class AiBehavior extends Agent {
	private String fileName = "";
	private byte side = 0;
	private byte aiType = 0;
	private byte delay = 0;

	public AiBehavior( final DataInputStream dis ) {
		try {
			this.fileName = dis.readUTF();
			this.side = dis.readByte();
			this.aiType = dis.readByte();
			this.delay = dis.readByte();
		} catch( final IOException e ) {
			e.printStackTrace();
		}
		// A type of zero is reported and replaced with 1, so the speed written to the actor is
		// never zero from this path.
		if( this.aiType == 0 ) {
			System.out.println( "AI setup error !" );
			this.aiType = 1;
		}
	}

	@Override
	public final void update() {}

	@Override
	public final void render( final Graphics g, final int x, final int y ) {}

	public final void applyAi( final Carousel cam, final SceneManager manager ) {
		// Below the limit no actor is loaded and finished stays false.
		if( manager.quaternaryActors.size() < manager.level )
		{
			manager.loadQuaternary( new StringBuffer().append( "/file/" ).append( this.fileName ).toString() );
			manager.quaternaryActor.moveSpeed = this.aiType;
			manager.quaternaryActor.flipX = this.delay;
			if( this.side == 0 ) {
				// Side 0 places the actor at view x -80 and side 1 at view x 245, both turned into
				// scene coordinates by cam; any other side leaves the loaded position.
				manager.quaternaryActor.baseX = ( short ) cam.toLocalX( -80 );
				manager.quaternaryActor.posY = 100;
			} else if( this.side == 1 ) {
				manager.quaternaryActor.baseX = ( short ) cam.toLocalX( 245 );
				manager.quaternaryActor.posY = 100;
			}
			finished = true;
		}
	}

	@Override
	public final void handleInput( final int x, final int y ) {}
}
