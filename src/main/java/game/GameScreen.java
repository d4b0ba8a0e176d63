/*
 * Runs one stage of the game: the constructor loads the stage map into a Carousel and sets up a
 * SceneManager holding the player actor. It then loads the HUD sprites and a 240x274 off-screen
 * buffer. keyPressed turns key bits into command bytes, keeps the last ten in a history and
 * matches that history against the player's combo commands. update drives a small state machine
 * whose running state does four things: it dispatches map events, resolves hits between actors,
 * rebuilds the draw order and handles deaths, experience and revivals. paint2 draws the stage, the
 * actors and the HUD into the buffer and copies it to the screen. The static dialog pre-empts all
 * three methods while a clip is pending, and a non-null activeEvent takes over input, update and
 * drawing until it signals completion.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Actor;
import unnamed.AiBehavior;
import unnamed.Agent;
import unnamed.BlankPanel;
import unnamed.BlankWidget;
import unnamed.Box;
import unnamed.Carousel;
import unnamed.ClearAction;
import unnamed.EmptyScene;
import unnamed.Frame;
import unnamed.MapData;
import unnamed.NoOpScreen;
import unnamed.NullAgent;
import unnamed.ParamBlock;
import unnamed.RandomTable;
import unnamed.SceneManager;
import unnamed.SoundCue;
import unnamed.Spawner;
import unnamed.SpawnAgent;
import unnamed.SpawnPoint;
import unnamed.StatAgent;
import unnamed.Teleporter;
import unnamed.TimedPuzzleScene;
import unnamed.TreeNode;
import unnamed.TypewriterText;
import unnamed.WinScreen;
import unnamed.BlankScene;

/**
 * Three entry points share this object's state: keyPressed writes the command and input history,
 * update advances play, and paint2 consumes needsRedraw. isFinished and getResultCode report the
 * outcome once the finishing state has run.
 */
public final class GameScreen extends GameScene
{
	private Graphics				graphics				= null;
	private GameState				gameData;
	private GameScene				menu					= null;

	// Text
	public static InjectScreen		dialog;

	/**
	 * Off-screen image that all stage drawing goes into before one drawImage per frame. It is also
	 * handed to event agents (Teleporter, TypewriterText, TimedPuzzleScene, WinScreen) so they can
	 * draw into it.
	 */
	private Image					buffer;
	private Graphics				bufferGraphics;

	// Screen data
	private Carousel				stage;
	/**
	 * Owns the actor lists: secondaryActors (the player, read as element 0 by the enemy steering
	 * code), primaryActors, tertiaryActors and quaternaryActors. It also owns their pools and
	 * sortedActors, the per-step draw and collision order.
	 */
	private SceneManager			battle;
	/**
	 * While non-null, this agent receives key input and update calls and paints instead of the
	 * stage; processEvents assigns it and update clears it.
	 */
	private Agent					activeEvent;

	// Sound
	public static SoundPlayer		music;

	/**
	 * Finished map events collected during one layer pass of processEvents; they are removed from
	 * the layer afterwards so the index loop over that Vector is not disturbed.
	 */
	@SuppressWarnings( "unchecked" )
	private Vector					pendingEvents;

	// Game resources
	private RandomTable				clock;

	/**
	 * Each sprite is cut into frames in the constructor: name and name_title have 5 rows, lvex and
	 * skey_w have 2 rows, icon has 3 columns, and number has 10 columns that paintNumber uses as
	 * digits 0 to 9.
	 */
	private Sprite					nameSprite;
	private Sprite					lifeBarSprite;
	private Sprite					lifeSprite;
	private Sprite					numberSprite;
	private Sprite					lvexSprite;
	private Sprite					iconSprite;
	private Sprite					gameBarSprite;
	private Sprite					skeySprite;
	private Sprite					skeyWSprite;
	private Sprite					nameTitleSprite;

	/**
	 * Alternates with the simulation step: update only runs collisions and movement when this is
	 * false and then sets it to whether anything changed. paint2 clears the buffer and repaints
	 * the HUD when it is true, then resets it to false.
	 */
	private boolean					needsRedraw				= true;
	/**
	 * Set by the finishing state; callers poll it through isFinished.
	 */
	private boolean					finished				= false;

	private Font					font;
	/**
	 * Last command code from keyPressed: 0 for none, 2, 4, 5, 6 or 8 for the direction-style keys
	 * and 11 for fire.
	 */
	private byte					command					= 0;
	/**
	 * Ten most recent command codes, oldest at index 0 and newest at index 9; matchSkillCombo
	 * reads it backwards.
	 */
	private byte[]					inputHistory			= new byte[ 10 ];
	/**
	 * Skill kind chosen by matchSkillCombo, or -1 when no combo matched.
	 */
	private byte					pendingSkill;
	/**
	 * Parallel arrays copied from the player's comboNodes and comboCommands at the start of each
	 * match: slot i's command sequence selects node i's skill kind.
	 */
	private TreeNode[]				skills;
	private ParamBlock[]			skillSlots;

	// State machine
	private static final byte		STATE_INIT				= 2;
	/**
	 * State values are checked by update, keyPressed and paint2. Only INIT, RUNNING and FINISHING
	 * are ever assigned to state; BOSS_SCREEN and VICTORY only appear as nextState, which
	 * getResultCode returns.
	 */
	private static final byte		STATE_RUNNING			= 3;
	private static final byte		STATE_FINISHING			= 6;
	private static final byte		STATE_BOSS_SCREEN		= 7;
	private static final byte		STATE_VICTORY			= 5;

	private byte					state					= 0;
	private byte					nextState				= 0;

	/**
	 * Builds the stage and player. The map path is "/file/" plus the configured name for
	 * gameData.stage, the view is 240x80 at carouselY, and the SceneManager's view bounds are
	 * copied from the carousel so both agree on the playfield.
	 */
	public GameScreen( Graphics g, GameState gd )
	{
		graphics = g;
		gameData = gd;

		clock = new RandomTable();
		dialog = new InjectScreen( g, gd );

		pendingEvents = new Vector();

		GameScreen s = this;
		s.stage = new Carousel();

		s.stage.load( new MapData( new StringBuffer( "/file/" ).append( GameConfig.stageNames[ s.gameData.stage ] ).toString() ) );
		s.stage.setOrigin( GameConfig.carouselOrigin[ 0 ], GameConfig.carouselOrigin[ 1 ], GameConfig.carouselOrigin[ 2 ], GameConfig.carouselOrigin[ 3 ] );
		s.stage.reset( 0, GameConfig.carouselY, 240, 80 );

		s.battle = new SceneManager();
		SceneManager sm = s.battle;
		sm.originX = s.stage.getX();
		sm.originY = s.stage.getY();
		sm.viewWidth = s.stage.getRight();
		sm.viewHeight = s.stage.getBottom();
		s.battle.loadSecondary( "/file/role1" );
		// Default placement and counters for a fresh player. layer is spent one per revival in
		// update (0 means game over), and flipY is spent one per fire-key use; both are drawn on
		// the HUD.
		s.battle.secondaryActor.baseX = 90;
		s.battle.secondaryActor.posY = 110;
		// lastX is the screen-space x, derived from the map-space baseX through the carousel so
		// drawing and hit boxes use view coordinates.
		s.battle.secondaryActor.lastX = (short) s.stage.toViewX( s.battle.secondaryActor.baseX );
		s.battle.secondaryActor.layer = 3;
		s.battle.secondaryActor.flipY = 5;
		s.battle.secondaryActor.flipX = 0;
		// When an actor survives from the previous stage, its stats are copied onto the first
		// loaded secondary actor, which also becomes sm.secondaryActor; level, experience and the
		// layer/flipY counters therefore carry over.
		if ( s.gameData.actor != null )
		{
			Actor kept = s.gameData.actor;
			if ( 0 < sm.secondaryActors.size() )
			{
				sm.secondaryActor = (Actor) sm.secondaryActors.elementAt( 0 );
				sm.secondaryActor.flipY = kept.flipY;
				sm.secondaryActor.layer = kept.layer;
				sm.secondaryActor.level = kept.level;
				sm.secondaryActor.health = kept.health;
				sm.secondaryActor.maxHealth = kept.maxHealth;
				sm.secondaryActor.energy = kept.energy;
				sm.secondaryActor.maxEnergy = kept.maxEnergy;
				sm.secondaryActor.experience = kept.experience;
				sm.secondaryActor.experienceMax = kept.experienceMax;
				sm.secondaryActor.attack = kept.attack;
				sm.secondaryActor.defense = kept.defense;
				sm.secondaryActor.hitRange = kept.hitRange;
				sm.secondaryActor.evasion = kept.evasion;
				sm.secondaryActor.resistance = kept.resistance;
				sm.secondaryActor.regen = kept.regen;
			}
			// A continued game restores the default counters (layer 3, flipY 5) on top of the
			// carried stats.
			if ( s.gameData.continued )
			{
				s.gameData.continued = false;
				s.battle.secondaryActor.layer = 3;
				s.battle.secondaryActor.flipY = 5;
			}
		}
		else
		{
			// A fresh game takes the level from gameData and lets updateStats derive the rest of
			// the stats from it.
			s.battle.secondaryActor.level = s.gameData.level;
			s.battle.secondaryActor.updateStats();
		}
		// The continued flag is cleared on every path so it affects only one construction.
		if ( s.gameData.continued )
		{
			s.gameData.continued = false;
		}
		// Health and energy are refilled at every stage start, overriding carried-over values.
		s.battle.secondaryActor.health = s.battle.secondaryActor.maxHealth;
		s.battle.secondaryActor.energy = s.battle.secondaryActor.maxEnergy;

		// System face, plain style, small size; it is set on the screen graphics and later passed
		// to text agents.
		font = Font.getFont( 0, 0, 8 );
		g.setFont( font );

		// The first update call moves INIT to RUNNING, so the first frame after construction does
		// no simulation.
		state = STATE_INIT;

		s = this;
		// One StringBuffer is cleared and reused for every resource path, and each image is
		// wrapped in a Sprite whose frame size divides the image as listed on the sprite fields.
		StringBuffer path = new StringBuffer();
		try
		{
			path.delete( 0, path.length() );
			path.append( "/images/name.png" );
			Image im = Image.createImage( path.toString() );
			s.nameSprite = new Sprite( im, im.getWidth(), im.getHeight() / 5 );

			path.delete( 0, path.length() );
			path.append( "/images/lifeBar.png" );
			im = Image.createImage( path.toString() );
			s.lifeBarSprite = new Sprite( im, im.getWidth(), im.getHeight() );

			path.delete( 0, path.length() );
			path.append( "/images/life.png" );
			im = Image.createImage( path.toString() );
			s.lifeSprite = new Sprite( im, im.getWidth(), im.getHeight() );

			path.delete( 0, path.length() );
			path.append( "/images/lvex.png" );
			im = Image.createImage( path.toString() );
			s.lvexSprite = new Sprite( im, im.getWidth(), im.getHeight() / 2 );

			path.delete( 0, path.length() );
			path.append( "/images/icon.png" );
			im = Image.createImage( path.toString() );
			s.iconSprite = new Sprite( im, im.getWidth() / 3, im.getHeight() );

			path.delete( 0, path.length() );
			path.append( "/images/gameBar.png" );
			im = Image.createImage( path.toString() );
			s.gameBarSprite = new Sprite( im, im.getWidth(), im.getHeight() );

			path.delete( 0, path.length() );
			path.append( "/images/skey.png" );
			im = Image.createImage( path.toString() );
			s.skeySprite = new Sprite( im, im.getWidth(), im.getHeight() );

			path.delete( 0, path.length() );
			path.append( "/images/number.png" );
			im = Image.createImage( path.toString() );
			s.numberSprite = new Sprite( im, im.getWidth() / 10, im.getHeight() );

			// Garbage collection between loads frees the temporary images before the larger loads
			// that follow.
			System.gc();
			path.delete( 0, path.length() );
			path.append( "/images/name_title.png" );
			im = Image.createImage( path.toString() );
			s.nameTitleSprite = new Sprite( im, im.getWidth(), im.getHeight() / 5 );

			path.delete( 0, path.length() );
			path.append( "/images/skey_w.png" );
			im = Image.createImage( path.toString() );
			s.skeyWSprite = new Sprite( im, im.getWidth(), im.getHeight() / 2 );

			// The 240x274 size matches the constants paintHud uses to place the soft-key sprites
			// at the bottom corners.
			s.buffer = Image.createImage( 240, 274 );
			s.bufferGraphics = s.buffer.getGraphics();

			path.delete( 0, path.length() );

			System.gc();
		}
		catch ( Exception ex )
		{
			// Any load failure is only printed, so every sprite and the buffer after the failing
			// load stay null.
			ex.printStackTrace();
		}
	}

	/**
	 * Always returns false. While the dialog has a clip pending it gets every key; when it closes
	 * in phase 2, selection 1 ends the stage with result 2, and any other selection reopens the
	 * dialog while GameView.sceneId is 3.
	 */
	@Override
	public final boolean keyPressed( int curKey, int gameKey )
	{
		int i;
		if ( dialog.isClipPending() )
		{
			dialog.handleKey( curKey, gameKey );
			if ( !dialog.isClipPending() )
			{
				i = dialog.getPhase();
				if ( i == 2 )
				{
					if ( dialog.getSelection() == 1 )
					{
						state = STATE_FINISHING;
						nextState = 2;
					}
					else if ( GameView.sceneId == 3 )
					{
						dialog.open( (short) 1, (short) 0, -1, -1, 0, 0, gameData.screenWidth, gameData.screenHeight );
					}
				}
			}
			return false;
		}

		switch ( state )
		{
		case STATE_RUNNING:
			GameView.frameTick += 15;
			GameScreen s = this;
			// A running event agent consumes all input; no commands are recorded meanwhile.
			if ( s.activeEvent != null )
			{
				s.activeEvent.handleInput( curKey, gameKey );
			}
			else
			{
				// The checks form an if/else chain, so only the first key bit found produces a
				// command in one call.
				i = 0;
				s.command = (byte) i;

				if ( ( curKey & 2 ) != 0 )
				{
					i = 8;
					s.command = (byte) i;
					s.pushInput( (byte) i );
				}
				else if ( ( curKey & 0x40 ) != 0 )
				{
					i = 2;
					s.command = (byte) i;
					s.pushInput( (byte) i );
				}
				else if ( ( curKey & 4 ) != 0 )
				{
					// For the horizontal keys the history stores direction relative to facing:
					// when the player faces left the codes 4 and 6 are swapped. Code 6 is
					// therefore always the facing direction, so one combo works both ways.
					i = 4;
					s.command = (byte) i;
					if ( !s.battle.secondaryActor.faceRight )
					{
						s.pushInput( (byte) 6 );
					}
					else
					{
						s.pushInput( (byte) i );
					}
				}
				else if ( ( curKey & 0x20 ) != 0 )
				{
					i = 6;
					s.command = (byte) i;
					if ( !s.battle.secondaryActor.faceRight )
					{
						s.pushInput( (byte) 4 );
					}
					else
					{
						s.pushInput( (byte) i );
					}
				}
				else if ( ( curKey & 0x100 ) != 0 )
				{
					i = 5;
					s.command = (byte) i;
					s.pushInput( (byte) i );
				}
				else if ( gameKey == GameConfig.keyFire )
				{
					// Fire spends one flipY, unless the player is locked or none are left, and
					// picks a jump-state sequence by level: below 9 uses 0, below 16 uses 1, below
					// 20 uses 2. At level 20 or above it still spends one without setting a state.
					// attackFrames is 0 when facing right and 18 when facing left.
					if ( !s.battle.secondaryActor.locked && ( s.battle.secondaryActor.flipY > 0 ) )
					{
						if ( s.battle.secondaryActor.level < 9 )
						{
							s.battle.secondaryActor.setJumpState( 0 );
							if ( s.battle.secondaryActor.faceRight )
							{
								s.battle.secondaryActor.attackFrames = 0;
							}
							else
							{
								s.battle.secondaryActor.attackFrames = 18;
							}
						}
						else if ( s.battle.secondaryActor.level < 16 )
						{
							s.battle.secondaryActor.setJumpState( 1 );
							if ( s.battle.secondaryActor.faceRight )
							{
								s.battle.secondaryActor.attackFrames = 0;
							}
							else
							{
								s.battle.secondaryActor.attackFrames = 18;
							}
						}
						else if ( s.battle.secondaryActor.level < 20 )
						{
							s.battle.secondaryActor.setJumpState( 2 );
						}
						s.battle.secondaryActor.flipY--;
						s.needsRedraw = true;
					}
					// Code 11 is recorded even when the fire action was refused, so combos can
					// include fire presses.
					i = 11;
					s.command = (byte) i;
					s.pushInput( (byte) i );
				}
				else if ( gameKey == GameConfig.keyCancel )
				{
					dialog.open( (short) 1, (short) 0, -1, -1, 0, 0, s.gameData.screenWidth, s.gameData.screenHeight );
				}
				else if ( gameKey != 42 )
				{
					s.pushInput( s.command );
				}
				// Combos are only looked for when the player canAct; on a match the history is
				// cleared so the same inputs cannot trigger it again on the next key.
				s.pendingSkill = -1;
				if ( s.battle.secondaryActor.canAct() )
				{
					s.matchSkillCombo();
				}
				if ( s.pendingSkill >= 0 )
				{
					s.clearInput();
					s.battle.secondaryActor.hitStun = 0;
					s.battle.secondaryActor.inAction = true;
					s.battle.secondaryActor.setIdleState( s.pendingSkill );
				}
				else
				{
					// With no combo, the command moves the player. Codes 4 and 6 also set the
					// facing, and every move resets the manager's frame and passes a per-direction
					// third argument to setHitStun: 9, 18, 0 or 27.
					switch ( s.command )
					{
					case 2:
						if ( !s.battle.secondaryActor.locked )
						{
							s.battle.resetFrame();
							s.battle.secondaryActor.setSecondaryState( 0 );
							s.battle.secondaryActor.setHitStun( 3, 1, 9 );
						}

						break;
					case 4:
						if ( !s.battle.secondaryActor.locked )
						{
							s.battle.secondaryActor.setFacing( false );
							s.battle.resetFrame();
							s.battle.secondaryActor.setHitStun( 4, 1, 18 );
							s.battle.secondaryActor.setSecondaryState( 0 );
						}
						break;

					case 5:
						// Code 5 clears inAction and then retries the combo match, so a combo can
						// still start after the earlier check was skipped.
						if ( !s.battle.secondaryActor.locked )
						{
							s.battle.secondaryActor.inAction = false;
							if ( s.battle.secondaryActor.canAct() )
							{
								s.matchSkillCombo();
							}
							if ( s.pendingSkill >= 0 )
							{
								s.clearInput();
								s.battle.secondaryActor.hitStun = 0;
								s.battle.secondaryActor.inAction = true;
								s.battle.secondaryActor.setIdleState( s.pendingSkill );
							}
						}
						break;

					case 6:
						if ( !s.battle.secondaryActor.locked )
						{
							s.battle.secondaryActor.setFacing( true );
							s.battle.resetFrame();
							s.battle.secondaryActor.setHitStun( 4, 1, 0 );
							s.battle.secondaryActor.setSecondaryState( 0 );
						}
						break;

					case 8:
						if ( !s.battle.secondaryActor.locked )
						{
							s.battle.resetFrame();
							s.battle.secondaryActor.setSecondaryState( 0 );
							s.battle.secondaryActor.setHitStun( 3, 1, 27 );
						}
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shifts every entry one place toward index 0, dropping the oldest, and writes the new code at
	 * index 9; for example, a history ending 4,6 becomes one ending 6,11 after pushing 11.
	 */
	private void pushInput( byte b )
	{
		int i = 0;
		while ( i < inputHistory.length - 1 )
		{
			inputHistory[ i ] = inputHistory[ i + 1 ];
			i++;
		}
		inputHistory[ inputHistory.length - 1 ] = b;
	}

	/**
	 * Zeroes all ten entries; 0 is also the code recorded for keys without a command.
	 */
	private void clearInput()
	{
		int i = 0;
		while ( i < inputHistory.length )
		{
			inputHistory[ i ] = 0;
			i++;
		}
	}

	/**
	 * Tries each combo slot in order and stops at the first match. Each command's payload is
	 * matched backwards from the newest history entry, and up to 3 non-matching entries may
	 * precede each matched step. Example: payload 6,6,11 against a history ending 6,0,6,11 matches
	 * 11, then 6, then skips one 0 and matches the first 6.
	 */
	private void matchSkillCombo()
	{
		pendingSkill = -1;
		skills = battle.secondaryActor.comboNodes;

		skillSlots = battle.secondaryActor.comboCommands;
		boolean matched;
		int index = 0;
		while ( index < skillSlots.length )
		{
			ParamBlock skillCmd = skillSlots[ index ];
			GameScreen s = this;
			byte maxGap = 3;
			ParamBlock p = skillCmd;
			byte bytesSinceMatch = 0;

			// searchFrom only moves toward older entries, so matched steps keep the payload's
			// order; if it runs below 0 before step 0 is matched, the slot fails.
			byte searchFrom = (byte) ( s.inputHistory.length - 1 );
			matched = false;
			if ( p != null )
			{
				// walk the command backwards through the recent input, allowing a few stray keys between steps
				search: for ( int ci = p.payload.length - 1; ci >= 0; ci-- )
				{
					while ( searchFrom >= 0 )
					{
						if ( p.payload[ ci ] != s.inputHistory[ searchFrom ] )
						{
							// The gap counter resets on each match, so a fourth stray entry
							// between two steps, or before the last step, rejects the slot.
							if ( ++bytesSinceMatch > maxGap )
							{
								break search;
							}
							searchFrom--;
							continue;
						}
						if ( ci == 0 )
						{
							matched = true;
							break search;
						}
						bytesSinceMatch = 0;
						searchFrom--;
						break;
					}
				}
			}
			else
			{
				System.out.println( "skillCmd null !" );
			}
			if ( !matched )
			{
				index++;
				continue;
			}

			// The skill comes from the node list captured before the tree is advanced below.
			pendingSkill = skills[ index ].kind;
			Actor a = battle.secondaryActor;
			int skillSlot = index;
			boolean found = false;
			// Combos form a tree: when the matched node has children, the player's comboNodes
			// become those children. Their commands are rebuilt by matching each node id against a
			// command tag, the last matching tag winning, so the next match looks only at
			// follow-ups. A leaf resets the tree through selectCombo(0).
			if ( a.comboNodes != null )
			{
				if ( a.comboNodes[ skillSlot ].children != null )
				{
					a.comboNodes = a.comboNodes[ skillSlot ].children;
					a.comboCommands = new ParamBlock[a.comboNodes.length];

					for ( int ii = 0; ii < a.comboNodes.length; ii++ )
					{
						for ( int jj = 0; jj < a.commands.length; jj++ )
						{
							if ( a.comboNodes[ ii ].id == a.commands[ jj ].tag )
							{
								a.comboCommands[ ii ] = a.commands[ jj ];
							}
						}
					}
					found = true;
				}
			}
			if ( !found )
			{
				battle.secondaryActor.selectCombo( 0 );
			}
			return;
		}
	}

	/**
	 * Always returns false. While the dialog is open only its scroll is applied to the player;
	 * otherwise it advances the state machine, and in RUNNING it either steps the active event or
	 * dispatches map events and runs one simulation step.
	 */
	public final boolean update()
	{
		if ( dialog.isClipPending() )
		{
			if ( battle.secondaryActor != null )
			{
				dialog.applyScroll( battle.secondaryActor );
			}
			return false;
		}

		switch ( state )
		{
		case STATE_INIT:

			state = STATE_RUNNING;

			break;

		case STATE_RUNNING:
			GameScreen s = this;
			if ( s.activeEvent != null )
			{
				s.activeEvent.update();
				// The agent is dropped once its active flag is set, and map events are dispatched
				// in the same call so the next one can start at once.
				if ( s.activeEvent.active )
				{
					s.activeEvent = null;
					s.processEvents();
				}
			}
			else
			{
				s.processEvents();

				if ( s.battle.secondaryActor != null )
				{
					// The stage follows the player's map x before any screen positions are
					// recomputed below.
					s.stage.scrollTo( s.battle.secondaryActor.baseX );
				}

				// Skipped on frames where a redraw is still pending, so simulation and full
				// redraws alternate while things keep changing.
				if ( !s.needsRedraw )
				{
					SceneManager sm = s.battle;
					Carousel rms = s.stage;
					RandomTable r = s.clock;
					sm.changed = false;
					Actor p;

					Vector actorList = sm.sortedActors;
					for ( int k = 0; k < actorList.size(); k++ )
					{
						p = (Actor) actorList.elementAt( k );
						Frame f = p.currentSeq.frames[ p.frameIndex ];
						byte atkType = f.kind;

						// Frame kind 1 carries no attack; every other kind tests its box against
						// every other actor.
						if ( atkType != 1 )
						{
							// The attack box is placed at screen coordinates and mirrored when
							// facing left. Example: lastX 100, sprite width 60, box x 10 and width
							// 20 gives x 110 facing right and 100+60-10-20 = 130 facing left.
							short attY = (short) ( p.posY + f.box.y );
							short attX = (short) ( p.lastX + f.box.x );
							if ( !p.faceRight )
							{
								attX = (short) ( p.lastX + p.sprite.getWidth() - f.box.x - f.box.width );
							}
							for ( int l = 0; l < actorList.size(); l++ )
							{
								if ( k != l )
								{
									Actor defender = (Actor) actorList.elementAt( l );
									Frame defenderFrame = defender.currentSeq.frames[ defender.frameIndex ];
									byte defType = defenderFrame.guard;

									// A hit needs a shared bit between the attacker's hitGroup and
									// the defender's groupId, and the defender's frame guard must
									// not be 1.
									if ( ( p.hitGroup & defender.groupId ) != 0 && ( defType != 1 ) )
									{
										Frame f2 = defender.currentSeq.frames[ defender.frameIndex ];
										short dmg = 0;
										// The defender is hit-tested with its sequence-level box,
										// mirrored the same way as the attack box.
										short hpTrackY = (short) ( defender.posY + defender.currentSeq.box.y );
										short hpTrackX = (short) ( defender.lastX + defender.currentSeq.box.x );
										if ( !defender.faceRight )
										{
											hpTrackX = (short) ( defender.lastX + defender.sprite.getWidth() - defender.currentSeq.box.x - defender.currentSeq.box.width );
										}
										if ( Box.overlapsAt( attX, attY, f.box, hpTrackX, hpTrackY, defender.currentSeq.box ) )
										{
											switch ( atkType )
											{
											case 2:
											case 4:
											case 5:
												// Both branches compute the same value: sequence
												// offset + attack/2 - defense. For example, offset
												// 5, attack 20 and defense 8 give 7, and any other
												// kind leaves 0. Guard 3 then halves it, so 7
												// becomes 3.
												dmg = (short) ( p.currentSeq.offset + ( p.attack >> 1 ) - defender.defense );
												break;
											case 3:
											case 6:
											case 7:
												dmg = (short) ( p.currentSeq.offset + ( p.attack >> 1 ) - defender.defense );
												break;
											}
											switch ( defType )
											{
											case 3:
												dmg >>= 1;
												break;
											}
											sm.changed = true;
											short attLeft = 0;
											short defLeft = 0;
											// attLeft and defLeft are only computed when the
											// attack frame has a nonzero size. Comparing them
											// decides the knock direction; otherwise the
											// attacker's facing decides.
											if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
											{
												if ( !p.faceRight )
												{
													attLeft = (short) ( p.lastX + p.sprite.getWidth() - f.size[ 0 ] );
												}
												else
												{
													attLeft = (short) ( p.lastX + f.size[ 0 ] );
												}
												if ( !defender.faceRight )
												{
													defLeft = (short) ( defender.lastX + defender.sprite.getWidth() - defender.currentSeq.size[ 0 ] );
												}
												else
												{
													defLeft = (short) ( defender.lastX + defender.currentSeq.size[ 0 ] );
												}
											}
											// Attackers from primaryActors with offset 0 do no
											// damage: their current SpawnPoint events set a state
											// on the defender, with column choosing the setter and
											// row as its argument. The attacker then goes idle and
											// the loop moves to the next defender.
											if ( sm.primaryActors.contains( p ) )
											{
												if ( p.currentSeq.offset == 0 )
												{
													Vector eventList;
													if ( ( eventList = p.currentEvents() ) != null && ( eventList.size() > 0 ) )
													{
														for ( int i2 = 0; i2 < eventList.size(); i2++ )
														{
															Object evtObj = eventList.elementAt( i2 );
															if ( !(evtObj instanceof SpawnPoint) )
															{
																continue;
															}
															SpawnPoint sp = (SpawnPoint) evtObj;
															switch ( sp.column )
															{
															case 0:
																defender.setPrimaryState( sp.row );
																break;
															case 1:
																defender.setSecondaryState( sp.row );
																break;
															case 2:
																defender.setAttackState( sp.row );
																break;
															case 3:
																defender.setJumpState( sp.row );
																break;
															case 4:
																defender.setIdleState( sp.row );
																break;
															case 5:
																defender.setHurtState( sp.row );
																break;
															case 6:
																defender.setDeathState( sp.row );
																break;
															case 7:
																defender.setSpecialState( sp.row );
																break;
															}
														}
													}
													p.setIdleState( 0 );
													continue;
												}
												// A negative offset heals the defender by its
												// magnitude and puts the attacker in special state
												// 0.
												if ( p.currentSeq.offset <= 0 )
												{
													defender.addHealth( -p.currentSeq.offset );
													p.setSpecialState( 0 );
													continue;
												}
											}
											// A lethal hit sets health to exactly 0 and calls
											// setSpecialState. attackFrames is 33 when the
											// defender is right of the attacker (or the attacker
											// faces right) and 22 otherwise, and both sides get
											// 150 invincibility.
											if ( dmg >= defender.health )
											{
												defender.startInvincible( 150 );
												p.startInvincible( 150 );

												defender.setSpecialState( 0 );
												if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
												{
													if ( defLeft > attLeft )
													{
														defender.attackFrames = (short) 33;
													}
													else
													{
														defender.attackFrames = (short) 22;
													}
												}
												else if ( p.faceRight )
												{
													defender.attackFrames = (short) 33;
												}
												else
												{
													defender.attackFrames = (short) 22;
												}
												defender.cooldown = 0;
												defender.health = 0;
											}
											else if ( f2.guard == 4 )
											{
												if ( defender.cooldown < 100 )
												{
													defender.addHealth( -dmg );
													defender.startInvincible( 150 );
													p.startInvincible( 150 );
												}
												defender.cooldown += 200;
											}
											else
											{
												defender.addHealth( -dmg );
												defender.startInvincible( 150 );
												p.startInvincible( 150 );

												// Frame kinds 4 and 6 call setDeathState with
												// attackOffsetY 35 and kinds 5 and 7 with 70. Other
												// kinds add 100 cooldown and call setHurtState,
												// except when the defender's baseY is negative or
												// the cooldown reaches 250. From 0 the third such
												// hit reaches 300 and calls setDeathState instead.
												if ( ( f.kind != 4 ) && ( f.kind != 6 ) )
												{
													if ( ( f.kind != 5 ) && ( f.kind != 7 ) )
													{
														defender.cooldown += 100;
														if ( defender.baseY < 0 )
														{
															defender.setDeathState( 0 );
															if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
															{
																if ( defLeft > attLeft )
																{
																	defender.attackFrames = (short) 34;
																}
																else
																{
																	defender.attackFrames = (short) 21;
																}
															}
															else if ( p.faceRight )
															{
																defender.attackFrames = (short) 34;
															}
															else
															{
																defender.attackFrames = (short) 21;
															}
														}
														else if ( defender.cooldown >= 250 )
														{
															defender.setDeathState( 0 );
															if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
															{
																if ( defLeft > attLeft )
																{
																	defender.attackFrames = (short) 34;
																}
																else
																{
																	defender.attackFrames = (short) 21;
																}
															}
															else if ( p.faceRight )
															{
																defender.attackFrames = (short) 34;
															}
															else
															{
																defender.attackFrames = (short) 21;
															}
															defender.cooldown = 0;
														}
														else
														{
															defender.setHurtState( 0 );
															if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
															{
																if ( defLeft > attLeft )
																{
																	defender.attackFrames = (short) 0;
																}
																else
																{
																	defender.attackFrames = (short) 18;
																}
															}
															else if ( p.faceRight )
															{
																defender.attackFrames = (short) 0;
															}
															else
															{
																defender.attackFrames = (short) 18;
															}
														}
													}
													else
													{
														defender.setDeathState( 0 );
														defender.attackOffsetY = (short) 70;
														if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
														{
															if ( defLeft > attLeft )
															{
																defender.attackFrames = (short) 34;
															}
															else
															{
																defender.attackFrames = (short) 21;
															}
														}
														else if ( p.faceRight )
														{
															defender.attackFrames = (short) 34;
														}
														else
														{
															defender.attackFrames = (short) 21;
														}
														defender.cooldown = 0;
													}
												}
												else
												{
													defender.setDeathState( 0 );
													defender.attackOffsetY = (short) 35;
													if ( ( f.size[ 0 ] != 0 ) && ( f.size[ 1 ] != 0 ) )
													{
														if ( defLeft > attLeft )
														{
															defender.attackFrames = (short) 33;
														}
														else
														{
															defender.attackFrames = (short) 22;
														}
													}
													else if ( p.faceRight )
													{
														defender.attackFrames = (short) 33;
													}
													else
													{
														defender.attackFrames = (short) 22;
													}
													defender.cooldown = 0;
												}
											}
										}
									}
								}
							}
						}
					}
					// sortedActors is rebuilt from scratch each step. Each list runs its actions
					// and timers, moves when it has speed and is not dying, refreshes its screen
					// x, is measured and is inserted in sorted order. The list order is secondary,
					// tertiary, quaternary, primary.
					sm.sortedActors.removeAllElements();
					if ( ( sm.secondaryActors != null ) && ( sm.secondaryActors.size() > 0 ) )
					{
						for ( int n = 0; n < sm.secondaryActors.size(); n++ )
						{
							p = (Actor) sm.secondaryActors.elementAt( n );
							sm.runActions( p, r );
							p.updateTimers();
							if ( p.moveSpeed > 0 && !p.dying )
							{
								sm.layoutActor( p, false, rms );
							}
							p.lastX = (short) rms.toViewX( p.baseX );
							p.measure( p.posY );
							sm.insertSorted( p );
						}
					}
					if ( ( sm.tertiaryActors != null ) && ( sm.tertiaryActors.size() > 0 ) )
					{
						for ( int n = 0; n < sm.tertiaryActors.size(); n++ )
						{
							p = (Actor) sm.tertiaryActors.elementAt( n );
							sm.runActions( p, r );
							p.updateTimers();
							// Tertiary and quaternary actors with no frames left are steered
							// toward the first secondary actor, so that list must not be empty
							// here.
							if ( p.frameTotal == 0 )
							{
								sm.effects.steer( p, (Actor) sm.secondaryActors.elementAt( 0 ), sm.layout );
							}
							if ( p.moveSpeed > 0 && !p.dying )
							{
								sm.layoutActor( p, true, rms );
							}
							p.lastX = (short) rms.toViewX( p.baseX );
							p.measure( p.posY );
							sm.insertSorted( p );
						}
					}
					if ( ( sm.quaternaryActors != null ) && ( sm.quaternaryActors.size() > 0 ) )
					{
						for ( int n = 0; n < sm.quaternaryActors.size(); n++ )
						{
							p = (Actor) sm.quaternaryActors.elementAt( n );
							sm.runActions( p, r );
							p.updateTimers();
							if ( p.frameTotal == 0 )
							{
								sm.effects.steer( p, (Actor) sm.secondaryActors.elementAt( 0 ), sm.layout );
							}
							if ( p.moveSpeed > 0 && !p.dying )
							{
								sm.layoutActor( p, true, rms );
							}
							p.lastX = (short) rms.toViewX( p.baseX );
							p.measure( p.posY );
							sm.insertSorted( p );
						}
					}
					if ( ( sm.primaryActors != null ) && ( sm.primaryActors.size() > 0 ) )
					{
						for ( int n = 0; n < sm.primaryActors.size(); n++ )
						{
							p = (Actor) sm.primaryActors.elementAt( n );
							sm.runActions( p, r );
							p.updateTimers();
							if ( p.moveSpeed > 0 && !p.dying )
							{
								sm.layoutActor( p, true, rms );
							}
							p.lastX = (short) rms.toViewX( p.baseX );
							p.measure( p.posY );
							sm.insertSorted( p );
						}
					}
					// the scan restarts after every removal
					for ( int n = 0; n < sm.sortedActors.size(); n++ )
					{
						p = (Actor) sm.sortedActors.elementAt( n );
						// Only dying actors are handled; each handled actor leaves sortedActors,
						// and enemies also return to their pool.
						if ( !p.dying )
						{
							continue;
						}

						if ( sm.secondaryActors.contains( p ) )
						{
							// Revival spends one layer, refills health and energy, and raises
							// flipY to at least 5. It moves the player 60 px toward the screen
							// centre (screen x below 120 goes right), calls setDeathState on every
							// tertiary and quaternary actor, and forces jump sequence 0. With no
							// layer left the game-over flag is set instead.
							if ( p.layer > 0 )
							{
								p.layer--;
								p.health = p.maxHealth;
								p.energy = p.maxEnergy;
								if ( p.flipY < 5 )
								{
									p.flipY = 5;
								}
								p.faceRight = true;
								p.inAction = true;
								if ( p.lastX < 120 )
								{
									p.baseX = (short) rms.toLocalX( p.lastX + 60 );
								}
								else
								{
									p.baseX = (short) rms.toLocalX( p.lastX - 60 );
								}
								if ( ( sm.quaternaryActors != null ) && ( sm.quaternaryActors.size() > 0 ) )
								{
									for ( int ii = 0; ii < sm.quaternaryActors.size(); ii++ )
									{
										Actor enemy;
										(enemy = (Actor) sm.quaternaryActors.elementAt( ii )).setDeathState( 0 );
										if ( enemy.faceRight )
										{
											enemy.attackFrames = (short) 22;
										}
										else
										{
											enemy.attackFrames = (short) 33;
										}
										enemy.cooldown = 0;
									}
								}
								if ( ( sm.tertiaryActors != null ) && ( sm.tertiaryActors.size() > 0 ) )
								{
									for ( int ii = 0; ii < sm.tertiaryActors.size(); ii++ )
									{
										Actor enemy;
										(enemy = (Actor) sm.tertiaryActors.elementAt( ii )).setDeathState( 0 );
										if ( enemy.faceRight )
										{
											enemy.attackFrames = (short) 22;
										}
										else
										{
											enemy.attackFrames = (short) 33;
										}
										enemy.cooldown = 0;
									}
								}
								// baseY is reset to -180 before the forced jump sequence; dying is
								// cleared so the revived player is not handled again in this scan.
								p.baseY = -180;
								if ( p.jumpStates != null && p.currentSeq != p.jumpStates[ 0 ] )
								{
									p.locked = true;
									p.inAction = true;
									if ( p.comboRoots != null )
									{
										p.comboNodes = null;
										p.selectCombo( 0 );
									}
									p.currentSeq = p.jumpStates[ 0 ];
									p.frameIndex = 0;
									p.frameTick = 0;
								}
								p.attackFrames = (short) 27;
								p.dying = false;
								sm.changed = true;
							}
							else
							{
								sm.gameOver = true;
							}
						}
						else if ( sm.secondaryActor != null )
						{
							Actor player = sm.secondaryActor;
							short xp = p.expReward;
							// Experience overflow carries into the next level: 90 of 100 plus a 30
							// reward gives 120, which becomes 20 at one level higher. The loop
							// repeats against the new experienceMax and stops if that is not
							// positive.
							if ( xp > 0 )
							{
								player.experience += xp;
								while ( player.experience >= player.experienceMax )
								{
									player.experience -= player.experienceMax;
									if ( player.experienceMax <= 0 )
									{
										break;
									}
									player.level++;
									player.updateStats();
									player.health = player.maxHealth;
								}
							}
							// Every kill that gave experience counts; every 15th kill adds one
							// flipY, capped at 9. expReward is then zeroed so it cannot be paid
							// twice.
							if ( p.expReward > 0 )
							{
								sm.secondaryActor.kills++;
								if ( sm.secondaryActor.kills % 15 == 0 && ++sm.secondaryActor.flipY > 9 )
								{
									sm.secondaryActor.flipY = 9;
								}
							}
							p.expReward = 0;
							sm.changed = true;
						}
						sm.sortedActors.removeElement( p );
						// Enemies go back to the pool matching their list and the list's
						// single-actor reference is cleared; the player stays in secondaryActors
						// and is re-inserted on the next step.
						if ( sm.tertiaryActors.contains( p ) )
						{
							sm.tertiaryActors.removeElement( p );
							sm.pool.addElement( p );
							sm.tertiaryActor = null;
						}
						else if ( sm.quaternaryActors.contains( p ) )
						{
							sm.quaternaryActors.removeElement( p );
							sm.pool.addElement( p );
							sm.quaternaryActor = null;
						}
						else if ( sm.primaryActors.contains( p ) )
						{
							sm.primaryActors.removeElement( p );
							sm.primaryPool.addElement( p );
							sm.primaryActor = null;
						}
						n = -1;
					}
					s.needsRedraw = sm.changed;
				}
			}

			// A game over ends the stage with result STATE_BOSS_SCREEN.
			if ( s.battle.gameOver )
			{
				s.nextState = STATE_BOSS_SCREEN;
				s.state = STATE_FINISHING;
			}
			break;

		// Music is released before finished is set, so callers see a stopped player once
		// isFinished is true.
		case STATE_FINISHING:
			if ( music != null )
			{
				music.release();
			}
			finished = true;

			break;
		}

		return false;
	}

	/**
	 * Scans the stage's entries for layers 0 to 5 and dispatches each by type. Some types start an
	 * event agent, change scrolling, spawn actors or end the stage. Entries whose finished flag is
	 * set are removed after the layer's pass.
	 */
	@SuppressWarnings( "unchecked" )
	private void processEvents()
	{
		for ( int layerIndex = 0; layerIndex < 6; layerIndex++ )
		{
			Vector evtAry;
			if ( ( evtAry = stage.getEntries( layerIndex ) ) != null && ( evtAry.size() > 0 ) )
			{
				int idx = 0;
				for ( int total = evtAry.size(); idx < total; idx++ )
				{
					Object i;
					if ( ( i = evtAry.elementAt( idx ) ) instanceof SpawnAgent )
					{
						((SpawnAgent) i).trySpawn( stage, battle, clock );
					}
					else if ( i instanceof StatAgent )
					{
						((StatAgent) i).applyTo( battle );
					}
					else if ( i instanceof AiBehavior )
					{
						((AiBehavior) i).applyAi( stage, battle );
						needsRedraw = true;
					}
					else if ( i instanceof Teleporter )
					{
						// Only one event agent runs at a time; a second blocking event stops the
						// scan of this layer until the current one finishes.
						if ( activeEvent != null )
						{
							break;
						}
						((Teleporter) i).applyScroll( buffer, font, gameData, battle, nameTitleSprite );
						activeEvent = (Agent) i;
					}
					else if ( i instanceof TypewriterText )
					{
						if ( activeEvent != null )
						{
							break;
						}
						((TypewriterText) i).start( buffer, font, gameData );
						activeEvent = (Agent) i;
					}
					else if ( i instanceof NoOpScreen )
					{
						stage.enableLeftScroll();
						((NoOpScreen) i).finished = true;
					}
					else if ( i instanceof BlankWidget )
					{
						stage.disableLeftScroll();
						((BlankWidget) i).finished = true;
					}
					else if ( i instanceof NullAgent )
					{
						stage.enableRightScroll();
						((NullAgent) i).finished = true;
					}
					else if ( i instanceof EmptyScene )
					{
						// EmptyScene waits until no tertiary or quaternary actor is left before
						// locking left scrolling and finishing.
						if ( battle.tertiaryActors.size() == 0 && battle.quaternaryActors.size() == 0 )
						{
							stage.disableLeftScroll();
							((EmptyScene) i).finished = true;
						}
					}
					else if ( i instanceof TimedPuzzleScene )
					{
						((TimedPuzzleScene) i).start( buffer, gameData, battle, clock, evtAry );
						// A TimedPuzzleScene becomes the active event only when its start leaves
						// it finished.
						if ( ((Agent) i).finished )
						{
							activeEvent = (Agent) i;
						}
					}
					else if ( i instanceof BlankPanel )
					{
						// BlankPanel finishes once no tertiary or quaternary actor remains; until
						// then it stops the scan, so later entries in this layer wait for those
						// actors to be gone.
						if ( battle.tertiaryActors.size() == 0 && battle.quaternaryActors.size() == 0 )
						{
							((BlankPanel) i).finished = true;
						}
						if ( !((Agent) i).finished )
						{
							break;
						}

						// It may be added again at the common check below; removeElement of an
						// element no longer present has no effect.
						pendingEvents.addElement( i );
						System.out.println( "event unlock" );
					}
					else if ( i instanceof SoundCue )
					{
						music = ((SoundCue) i).applyMusic( music, gameData.volume );
					}
					else if ( i instanceof BlankScene )
					{
						((BlankScene) i).finished = true;
						// Stage clear keeps the player actor for the next constructor and advances
						// the stage. It saves while the new stage index is at most 5 and picks
						// VICTORY or FINISHING as the result from the stageClear table, which must
						// have an entry for the new index.
						gameData.actor = battle.secondaryActor;
						gameData.stage++;

						if ( gameData.stage <= 5 )
						{
							System.out.println( "Save..." );
							gameData.saveGame();
						}

						if ( GameConfig.stageClear[ gameData.stage ] )
						{
							nextState = STATE_VICTORY;
						}
						else
						{
							nextState = STATE_FINISHING;
						}

						state = STATE_FINISHING;
					}
					else if ( i instanceof WinScreen )
					{
						((WinScreen) i).start( buffer, gameData );
						activeEvent = (Agent) i;
					}
					else if ( i instanceof ClearAction )
					{
						((ClearAction) i).execute( battle );
					}
					else if ( i instanceof Spawner )
					{
						((Spawner) i).applySpawn( stage, battle, clock );
					}

					// Every entry is cast to Agent here. Once something is running as activeEvent,
					// the rest of the layer waits for a later call.
					if ( ((Agent) i).finished )
					{
						pendingEvents.addElement( i );

						if ( activeEvent != null )
						{
							break;
						}
					}
				}
				if ( pendingEvents.size() > 0 )
				{
					// Only entries still marked finished are removed, and only after the pass, so
					// the index loop above never sees a shifted Vector.
					for ( int ii = 0; ii < pendingEvents.size(); ii++ )
					{
						Object i;
						if ( ((Agent) ( i = pendingEvents.elementAt( ii ) )).finished )
						{
							evtAry.removeElement( i );
						}
					}

					pendingEvents.removeAllElements();
				}
			}
		}
	}

	/**
	 * Always returns false. The dialog paints alone when open; in RUNNING, either the active agent
	 * renders at the game offset or the buffer is composed and copied there.
	 */
	@Override
	public final boolean paint2( Graphics displayGraphics )
	{
		if ( dialog.isClipPending() )
		{
			dialog.paint( displayGraphics );
			return false;
		}

		switch ( state )
		{
		case STATE_RUNNING:
			Graphics g = displayGraphics;
			GameScreen s = this;
			if ( s.activeEvent == null )
			{
				if ( s.needsRedraw )
				{
					// A full black clear happens only with a pending redraw; on other frames the
					// stage layers overwrite the clipped 160 px band.
					s.bufferGraphics.setColor( 0, 0, 0 );
					s.bufferGraphics.fillRect( 0, 0, s.buffer.getWidth(), s.buffer.getHeight() );
				}
				s.bufferGraphics.setClip( 0, GameConfig.carouselOrigin[ 1 ], s.buffer.getWidth(), 160 );

				s.stage.paintTop( s.bufferGraphics );
				s.stage.paintMiddle( s.bufferGraphics );
				s.stage.paintBottom( s.bufferGraphics );

				SceneManager sm = s.battle;
				Graphics bg = s.bufferGraphics;
				Frame f;
				Actor p;
				for ( int i = 0; i < sm.sortedActors.size(); i++ )
				{
					p = (Actor) sm.sortedActors.elementAt( i );

					if ( p.visible && ( p.lastX > -200 || p.lastX < 400 ) )
					{
						f = p.currentSeq.frames[ p.frameIndex ];

						// Transform 2 mirrors the sprite; it is used when faceRight differs from
						// the actor's enabled flag.
						if ( ( p.faceRight == p.enabled ) )
						{
							p.sprite.setTransform( 0 );
						}
						else
						{
							p.sprite.setTransform( 2 );
						}

						// The y position adds baseY to posY, so a negative baseY draws the actor
						// above its ground line.
						p.sprite.setPosition( p.lastX, p.baseY + p.posY );
						p.sprite.setFrame( f.index );
						p.sprite.paint( bg );
					}
				}
				s.stage.paintSide( s.bufferGraphics );
				// While GameView.exiting is set the bars and soft keys are repainted every frame,
				// not only on redraw frames.
				if ( GameView.exiting )
				{
					s.bufferGraphics.setClip( 0, 0, s.buffer.getWidth(), s.buffer.getHeight() );
					s.paintHud( s.bufferGraphics );
				}

				// The HUD band is 40 px tall at hudPos. The player part shows the name frame
				// (flipX), the health bar, the level, the icon with the layer count and an
				// experience bar.
				if ( s.needsRedraw )
				{
					s.bufferGraphics.setClip( 0, GameConfig.hudPos[ 1 ], s.buffer.getWidth(), 40 );

					Graphics hGraphics = s.bufferGraphics;
					s = this;

					if ( s.battle.secondaryActor != null )
					{
						s.nameSprite.setFrame( s.battle.secondaryActor.flipX );
						s.nameSprite.setPosition( GameConfig.hudPos[ 0 ], GameConfig.hudPos[ 1 ] );
						s.nameSprite.paint( hGraphics );
						paintBar( hGraphics, s.nameSprite.getX() + 2, s.nameSprite.getY() + s.nameSprite.getHeight() + 2, s.battle.secondaryActor.health, s.battle.secondaryActor.maxHealth, true );
						s.lvexSprite.setFrame( 0 );
						s.lvexSprite.setPosition( s.nameSprite.getX() + s.nameSprite.getWidth() + 3, s.nameSprite.getY() + s.nameSprite.getHeight() - s.lvexSprite.getHeight() );
						s.lvexSprite.paint( hGraphics );
						paintNumber( hGraphics, s.numberSprite, s.battle.secondaryActor.level, s.lvexSprite.getX() + s.lvexSprite.getWidth() + 8, s.lvexSprite.getY() );
						s.iconSprite.setFrame( 2 );
						s.iconSprite.setPosition( s.lvexSprite.getX() + s.lvexSprite.getWidth() + 20, s.lvexSprite.getY() - 2 );
						s.iconSprite.paint( hGraphics );
						paintNumber( hGraphics, s.numberSprite, s.battle.secondaryActor.layer, s.iconSprite.getX() + s.iconSprite.getWidth() + 1, s.iconSprite.getY() + 2 );
						s.lvexSprite.setFrame( 1 );
						s.lvexSprite.setPosition( s.lifeBarSprite.getX(), s.lifeBarSprite.getY() + s.lifeBarSprite.getHeight() + 1 );
						s.lvexSprite.paint( hGraphics );
						s.nameSprite.getX();
						s.nameSprite.getY();
						s.nameSprite.getHeight();

						short exp = s.battle.secondaryActor.experience;
						short expMax = s.battle.secondaryActor.experienceMax;
						// The experience bar is 70 px at full; for example, 30 of 120 gives 17 px.
						int len = (int) ( (float) exp / expMax * 70.0F );
						hGraphics.setColor( 255, 255, 255 );
						hGraphics.fillRect( s.lvexSprite.getX() + s.lvexSprite.getWidth() + 3, s.lvexSprite.getY() + 2, len, 3 );
					}
					Graphics hudG = s.bufferGraphics;
					s = this;
					// The right-hand HUD shows quaternaryActor with a mirrored health bar. Its
					// name is drawn only when flipX is positive, but the bar and level are drawn
					// either way.
					if ( s.battle.quaternaryActor != null )
					{
						if ( s.battle.quaternaryActor.flipX > 0 )
						{
							s.nameSprite.setFrame( s.battle.quaternaryActor.flipX );
							s.nameSprite.setPosition( GameConfig.targetPos[ 0 ], GameConfig.targetPos[ 1 ] );
							s.nameSprite.paint( hudG );
							paintBar( hudG, s.nameSprite.getX() - 25, s.nameSprite.getY() + s.nameSprite.getHeight() + 2, s.battle.quaternaryActor.health, s.battle.quaternaryActor.maxHealth, false );
							s.lvexSprite.setFrame( 0 );
							s.lvexSprite.setPosition( s.nameSprite.getX() + s.nameSprite.getWidth() + 3, s.nameSprite.getY() + s.nameSprite.getHeight() - s.lvexSprite.getHeight() );
							s.lvexSprite.paint( hudG );
							paintNumber( hudG, s.numberSprite, s.battle.quaternaryActor.level, s.lvexSprite.getX() + s.lvexSprite.getWidth() + 8, s.lvexSprite.getY() );
						}
						else
						{
							paintBar( hudG, GameConfig.targetPos[ 0 ] - 25, GameConfig.targetPos[ 1 ] + s.nameSprite.getHeight() + 2, s.battle.quaternaryActor.health, s.battle.quaternaryActor.maxHealth, false );
							s.lvexSprite.setFrame( 0 );
							s.lvexSprite.setPosition( GameConfig.targetPos[ 0 ] + s.nameSprite.getWidth() + 3, GameConfig.targetPos[ 1 ] + s.nameSprite.getHeight() - s.lvexSprite.getHeight() );
							s.lvexSprite.paint( hudG );
							paintNumber( hudG, s.numberSprite, s.battle.quaternaryActor.level, s.lvexSprite.getX() + s.lvexSprite.getWidth() + 8, s.lvexSprite.getY() );
						}
					}

					s.bufferGraphics.setClip( 0, 0, s.buffer.getWidth(), s.buffer.getHeight() );
					s.paintHud( s.bufferGraphics );
					s.needsRedraw = false;
				}
				else
				{
					s.bufferGraphics.setClip( 0, 0, s.buffer.getWidth(), s.buffer.getHeight() );
				}
				g.drawImage( s.buffer, s.gameData.offsetX, s.gameData.offsetY, Graphics.TOP | Graphics.LEFT );
			}
			else
			{
				s.activeEvent.render( g, s.gameData.offsetX, s.gameData.offsetY );
			}
			// A repaint is requested every frame, and a pending pause request opens the dialog
			// once and is then cleared.
			GameView.requestRepaint();
			if ( GameView.pauseMenuPending )
			{
				dialog.open( (short) 1, (short) 0, -1, -1, 0, 0, s.gameData.screenWidth, s.gameData.screenHeight );

				GameView.pauseMenuPending = false;
			}

			break;
		}

		return false;
	}

	/**
	 * Draws the bar image above the stage band and 82 px below the third carousel origin value.
	 * While exiting it also draws the soft-key art in the bottom corners, with the right one
	 * mirrored and the player's flipY count beside it.
	 */
	private void paintHud( Graphics g )
	{
		gameBarSprite.setPosition( 0, GameConfig.carouselOrigin[ 0 ] - gameBarSprite.getHeight() - 4 );
		gameBarSprite.paint( g );
		gameBarSprite.setPosition( 0, GameConfig.carouselOrigin[ 2 ] + 82 );
		gameBarSprite.paint( g );
		if ( GameView.exiting )
		{
			skeySprite.setTransform( 0 );
			skeySprite.setPosition( 0, 274 - skeySprite.getHeight() );
			skeySprite.paint( g );
			skeyWSprite.setPosition( skeySprite.getX() + 2, skeySprite.getY() + 5 );
			skeyWSprite.setFrame( 0 );
			skeyWSprite.paint( g );

			skeySprite.setTransform( 2 );
			skeySprite.setPosition( 240 - skeySprite.getWidth(), skeySprite.getY() );
			skeySprite.paint( g );
			skeyWSprite.setPosition( skeySprite.getX() + 3, skeySprite.getY() + 5 );
			skeyWSprite.setFrame( 1 );
			skeyWSprite.paint( g );

			if ( battle.secondaryActor != null )
			{
				paintNumber( g, numberSprite, battle.secondaryActor.flipY, skeyWSprite.getX() + 18, skeyWSprite.getY() + 1 );
			}
		}
	}

	/**
	 * Draws the frame and full fill, then paints black over the missing share: dw = (1 -
	 * health/maxHealth) * width. For example, width 60 and 30/120 give 45. The left-side bar is
	 * covered from its right end; the mirrored right-side bar is covered from its left end.
	 */
	private void paintBar( Graphics g, int x, int y, int health, int maxHealth, boolean isLeftSide )
	{
		lifeBarSprite.setPosition( x, y );
		lifeBarSprite.paint( g );
		if ( isLeftSide )
		{
			lifeSprite.setTransform( 0 );
		}
		else
		{
			lifeSprite.setTransform( 2 );
		}// 点反转
		lifeSprite.setPosition( lifeBarSprite.getX() + 6, lifeBarSprite.getY() + 3 );
		lifeSprite.paint( g );
		int w = lifeSprite.getWidth();
		int dw = (int) ( ( 1 - (float) health / maxHealth ) * w );
		g.setColor( 0, 0, 0 );
		if ( isLeftSide )
		{
			g.fillRect( lifeSprite.getX() + lifeSprite.getWidth() - dw, lifeSprite.getY(), dw, lifeSprite.getHeight() );// 画东西，后边参数为矩形的大小
		}
		else
		{
			g.fillRect( lifeSprite.getX(), lifeSprite.getY(), dw, lifeSprite.getHeight() );// 画东西，后边参数为矩形的大小
		}
	}

	public final boolean isFinished()
	{
		return finished;
	}

	/**
	 * Returns nextState: 2 after quitting through the dialog, STATE_BOSS_SCREEN after a game over,
	 * and STATE_VICTORY or STATE_FINISHING after a stage clear.
	 */
	public final byte getResultCode()
	{
		return nextState;
	}

	/**
	 * Codes 10 and 11 reapply gameData.volume to the current music; other codes are ignored.
	 */
	public final void handleEvent( int code )
	{
		SoundPlayer sp;
		switch ( code )
		{
		case 10:
		case 11:
			if ( ( sp = music ) != null )
			{
				sp.setVolume( gameData.volume );
			}
			break;

		}
	}

	/**
	 * Draws the absolute value right-aligned: the lowest digit at x, then each higher digit one
	 * sprite width plus 1 px further left. For example, 305 puts 5 at x, 0 at x-w-1 and 3 at
	 * x-2(w+1). Zero draws a single 0.
	 */
	private static void paintNumber( Graphics g, Sprite sprite, int number, int x, int y )
	{
		if ( number < 0 )
		{
			number = -number;
		}
		if ( number == 0 )
		{
			sprite.setPosition( x, y );
			sprite.setFrame( number );
			sprite.paint( g );
			return;
		}
		do
		{
			sprite.setPosition( x, y );
			sprite.setFrame( number % 10 );
			sprite.paint( g );
			x -= sprite.getWidth() + 1;
			if ( ( number /= 10 ) == 0 )
			{
				number -= 10;
			}
		}
		while ( number > 0 );
	}

}
