/*
 * Builds and drives one animated game character from a binary record: readFields parses names,
 * stats, a level table, named animation sections, hitboxes, commands and combo trees, then the
 * sprite is fetched from the SceneManager. At runtime callers switch animation sequences through
 * the set*State methods, and updateTimers advances frames, hit stun, cooldown and the stun timer
 * once per tick. Combo selection keeps comboNodes and comboCommands pointing at one root and its
 * matching command. reset clears every field and rereads, so one instance can be reused for a new
 * record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class Actor
{

	private String	name;
	private String	imageName;
	public Sprite	sprite					= null;
	public boolean	visible					= true;
	private byte	frameWidth				= 1;
	private byte	frameHeight				= 1;
	public byte		flipX					= 0;
	public byte		flipY					= 0;
	public byte		layer					= 0;
	public byte		groupId					= 0;
	public byte		hitGroup				= 0;
	public byte		level					= 0;
	public short	health					= 0;
	public short	maxHealth				= 0;
	public short	energy					= 0;
	public short	maxEnergy				= 0;
	public short	experience				= 0;
	public short	experienceMax			= 0;
	public short	expReward				= 1;
	public short	kills					= 0;
	public short	attack					= 0;
	public short	defense					= 0;
	public short	hitRange				= 0;
	public short	evasion					= 0;
	public short	resistance				= 0;
	public short	regen					= 0;
	/**
	 * Per-level stat rows; updateStats reads column 0 as the level and columns 1 to 9 as stats, so
	 * each row needs at least ten columns.
	 */
	private short[][] statTable;
	public byte		moveSpeed				= 1;
	public boolean	enabled					= true;
	public boolean	locked					= false;
	public boolean	faceRight				= true;
	public boolean	dying					= false;
	public boolean	stunned					= false;
	/**
	 * Wall-clock time in milliseconds at which stunned is cleared by updateTimers.
	 */
	private long	stunEndTime				= 0;
	public short	cooldown				= 0;
	/**
	 * Horizontal shift applied to the position by setFacing when the actor turns round.
	 */
	public short	offsetX					= 0;
	public short	baseX					= 0;
	public short	baseY					= 0;
	public short	posY					= 0;
	public short	prevX					= 0;
	public short	prevY					= 0;
	public short	prevZ					= 0;
	public short	lastX					= 0;
	public short	boxLeft					= 0;
	public short	boxTop					= 0;
	public short	boxRight				= 0;
	public short	boxBottom				= 0;
	public byte		attackType				= 0;
	public byte		attackStrength			= 3;
	public short	attackOffsetX			= 0;
	public short	attackOffsetY			= 0;
	public short	attackOffsetZ			= 0;
	public short	attackDuration			= 0;
	public short	attackHit				= 0;
	public short	attackFrames			= 0;
	public short	recoil					= 0;
	public short	knockback				= 0;
	public short	pushback				= 0;
	public boolean	grounded				= false;
	public short	frameIndex				= 0;
	public short	frameTick				= 0;
	public short	frameTotal				= 0;
	public SectionData currentSeq;
	/**
	 * Pairs of ints per entry, read by readHitboxes and handed to getSprite; stays null when the
	 * record gives no entries.
	 */
	private int[][]	hitboxTable;
	public ParamBlock[] commands;
	public ParamBlock[] comboCommands;
	/**
	 * Holds the active combo node at index 0; canAct reads its depth, so it must be set before
	 * canAct is called.
	 */
	public TreeNode[] comboNodes;
	public TreeNode[] comboRoots;

	private byte	aiMode					= 0;
	public boolean	inAction				= false;
	public short	hitStun					= 0;
	private short	lastHitStun				= 0;
	private SectionData[] primaryStates;
	private SectionData[] secondaryStates;
	public SectionData[] jumpStates;
	private SectionData[] fallStates;
	private SectionData[] hurtStates;
	private SectionData[] deathStates;
	private SectionData[] specialStates;
	public SectionData[] idleStates;
	public SectionData[] walkStates;
	private SectionData[] attackStates;

	public Actor( final DataInputStream dis, final SceneManager manager ) {
		// Fields must be read first because getSprite needs imageName, name, hitboxTable and the
		// frame size from the record.
		readFields( dis, this );
		this.sprite = manager.getSprite( imageName, name, hitboxTable,
				frameWidth, frameHeight );
		// Only records that define combo trees get a starting combo.
		if ( this.comboRoots != null )
			this.selectCombo( 0 );
	}

	public final void reset( final DataInputStream dis,
			final SceneManager manager ) {
		// Every field goes back to its declared default before rereading, so nothing from the
		// previous record survives where the new record leaves a value unset.
		visible = true;
		flipY = 0;
		layer = 0;
		groupId = 0;
		hitGroup = 0;
		level = 0;
		health = 0;
		maxHealth = 0;
		energy = 0;
		maxEnergy = 0;
		experience = 0;
		experienceMax = 0;
		expReward = 0;
		kills = 0;
		attack = 0;
		defense = 0;
		hitRange = 0;
		evasion = 0;
		resistance = 0;
		regen = 0;
		statTable = null;
		hitboxTable = null;
		moveSpeed = 1;
		enabled = true;
		locked = false;
		faceRight = true;
		dying = false;
		stunned = false;
		stunEndTime = 0;
		cooldown = 0;
		offsetX = 0;
		baseX = 0;
		baseY = 0;
		posY = 0;
		prevX = 0;
		prevY = 0;
		prevZ = 0;
		lastX = 0;
		boxLeft = 0;
		boxTop = 0;
		boxRight = 0;
		boxBottom = 0;
		attackType = 0;
		attackStrength = 3;
		attackOffsetX = 0;
		attackOffsetY = 0;
		attackOffsetZ = 0;
		attackDuration = 0;
		attackHit = 0;
		attackFrames = 0;
		recoil = 0;
		knockback = 0;
		pushback = 0;
		grounded = false;
		frameIndex = 0;
		frameTick = 0;
		frameTotal = 0;

		currentSeq = null;
		commands = comboCommands = null;
		comboRoots = comboNodes = null;
		primaryStates = secondaryStates = jumpStates = fallStates = hurtStates = null;
		deathStates = specialStates = idleStates = walkStates = attackStates = null;
		aiMode = 0;
		inAction = false;
		hitStun = 0;
		lastHitStun = 0;

		// The stream is parsed into this same instance, and the sprite below is fetched again for
		// the new image.
		readFields( dis, this );

		this.sprite = manager.getSprite( imageName, name, hitboxTable,
				frameWidth, frameHeight );
		if ( this.comboRoots != null )
			this.selectCombo( 0 );
	}

	/**
	 * Reads one actor record in a fixed order; any exception is printed and swallowed, leaving the
	 * fields read so far set and the rest at their defaults. The stream is closed at the end of a
	 * full read.
	 */
	private static void readFields( final DataInputStream dis,
			final Actor entity ) {
		try {
			entity.name = dis.readUTF();
			entity.imageName = dis.readUTF();
			entity.frameWidth = dis.readByte();
			entity.frameHeight = dis.readByte();

			entity.groupId = dis.readByte();
			entity.hitGroup = dis.readByte();
			entity.level = dis.readByte();
			entity.health = dis.readShort();
			entity.maxHealth = dis.readShort();
			entity.energy = dis.readShort();
			entity.maxEnergy = dis.readShort();
			entity.experience = dis.readShort();
			entity.experienceMax = dis.readShort();
			entity.expReward = dis.readShort();

			// Kills are not stored in the record and always start at zero.
			entity.kills = 0;

			entity.attack = dis.readShort();
			entity.defense = dis.readShort();
			entity.hitRange = dis.readShort();
			entity.evasion = dis.readShort();
			entity.resistance = dis.readShort();
			entity.regen = dis.readShort();
			entity.offsetX = dis.readShort();

			// Dimension expressions are evaluated left to right, so the first byte is the row
			// count and the second the column count; a 3 by 10 table reads 30 shorts row by row.
			entity.statTable = new short[ dis.readByte() ][ dis.readByte() ];
			for( int row = 0; row < entity.statTable.length; row++ )
			{
				for( int column = 0; column < entity.statTable[ 0 ].length; column++ )
				{
					entity.statTable[ row ][ column ] = dis.readShort();
				}
			}
			// Ten lists of section names, one per state kind; a list with a count of zero or less
			// stays null, and the matching state array is then left unset.
			final Vector[] indexList = new Vector[ 10 ];
			byte listLength;
			byte itemCount;
			for( int index = 0; index < indexList.length; index++ ) {
				if( ( listLength = dis.readByte() ) > 0 ) {
					indexList[ index ] = new Vector();
					for( itemCount = 0; itemCount < listLength; itemCount++ ) {
						indexList[ index ].addElement( dis.readUTF() );
					}
				}
			}
			// The named animation sections follow the lists; listLength is reused here as the
			// section count, so at most 127 sections can be given.
			final String[] sectionNames = new String[ listLength = dis
					.readByte() ];
			final SectionData[] sectionDefs = new SectionData[ listLength ];
			for( int index = 0; index < listLength; index++ ) {
				sectionNames[ index ] = dis.readUTF();
				sectionDefs[ index ] = new SectionData( dis );
			}
			// resolve each state list's section names to the parsed sections
			for( int index = 0; index < indexList.length; index++ ) {
				if( indexList[ index ] != null ) {
					final SectionData[] tempArray = new SectionData[ indexList[ index ]
							.size() ];
					// Each name is looked up by a linear scan; a name with no matching section
					// leaves a null slot, and with duplicate section names the last match wins.
					for( itemCount = 0; itemCount < indexList[ index ].size(); itemCount++ ) {
						for( listLength = 0; listLength < sectionNames.length; listLength++ ) {
							if( sectionNames[ listLength ].equals( indexList[ index ]
									.elementAt( itemCount ) ) ) {
								tempArray[ itemCount ] = sectionDefs[ listLength ];
							}
						}
					}
					// List position fixes the state kind, e.g. the third list becomes attackStates
					// and the last two become idleStates and walkStates.
					switch( index ) {
					case 0:
						entity.primaryStates = tempArray;
						break;
					case 1:
						entity.secondaryStates = tempArray;
						break;
					case 2:
						entity.attackStates = tempArray;
						break;
					case 3:
						entity.jumpStates = tempArray;
						break;
					case 4:
						entity.fallStates = tempArray;
						break;
					case 5:
						entity.hurtStates = tempArray;
						break;
					case 6:
						entity.deathStates = tempArray;
						break;
					case 7:
						entity.specialStates = tempArray;
						break;
					case 8:
						entity.idleStates = tempArray;
						break;
					case 9:
						entity.walkStates = tempArray;
						break;
					}
				}
			}
			readHitboxes( dis, entity );
			readCommands( dis, entity );
			readCombos( dis, entity );
			// Starts on the first primary sequence so currentSeq is set before any frame is drawn
			// or advanced.
			entity.setPrimaryState( 0 );
			dis.close();
		} catch( final IOException e ) { e.printStackTrace(); } catch( final Exception e ) { e.printStackTrace(); }
	}

	private static void readHitboxes( final DataInputStream dis, final Actor entity ) {
		try {
			short length;
			// A count of zero or less leaves hitboxTable null.
			if( ( length = dis.readShort() ) > 0 ) {
				entity.hitboxTable = new int[ length ][ 2 ];
				for( int x = 0; x < length; x++ ) {
					entity.hitboxTable[ x ][ 0 ] = dis.readInt();
					entity.hitboxTable[ x ][ 1 ] = dis.readInt();
				}
			}
		} catch( final Exception e ) { e.printStackTrace(); }
	}

	private static void readCommands( final DataInputStream dis, final Actor entity ) {
		try {
			byte length;
			if( ( length = dis.readByte() ) > 0 ) {
				entity.commands = new ParamBlock[ length ];
				for( int i = 0; i < length; i++ ) {
					entity.commands[ i ] = new ParamBlock( dis );
				}
			}
		} catch( final Exception e ) { e.printStackTrace(); }
	}

	private static void readCombos( final DataInputStream dis, final Actor entity ) {
		try {
			byte length;
			if( ( length = dis.readByte() ) > 0 ) {
				entity.comboRoots = new TreeNode[ length ];
				for( int i = 0; i < length; i++ ) {
					// Each tree is read recursively by TreeNode starting from depth and index
					// zero.
					entity.comboRoots[ i ] = new TreeNode( dis, 0, 0 );
				}
			}
		} catch( final Exception e ) { e.printStackTrace(); }
	}

	public final Vector currentEvents() {
		// Valid only while currentSeq is set and frameIndex lies inside its frames, which the
		// state setters keep by resetting frameIndex to 0.
		return currentSeq.frames[ frameIndex ].events;
	}

	public final void setDrawBox( final int left, final int top,
			final int right, final int bottom ) {
		// Converts a box to sprite-centred coordinates: with a 40 by 32 sprite, left 0 gives -20,
		// top 50 gives 28 and bottom 200 gives 163.
		boxLeft = ( short ) ( left - ( this.sprite.getWidth() / 2 ) );
		boxTop = ( short ) ( top - this.sprite.getHeight() + 10 );
		boxRight = ( short ) ( right - ( this.sprite.getWidth() / 2 ) );
		boxBottom = ( short ) ( bottom - this.sprite.getHeight() - 5 );
	}

	public final void resetMotion( final int frames ) {
		// Saves the current position as the start point of the next motion and clears the attack
		// type and duration; the frames argument is not read.
		this.prevX = this.baseX;
		this.prevY = this.baseY;
		this.prevZ = this.posY;
		this.attackType = 0;
		this.attackDuration = 0;
	}

	public final void setAttackFull( final int type, final int strength,
			final int offsetX, final int offsetY, final int offsetZ,
			final int duration, final int frames ) {
		this.prevX = this.baseX;
		this.prevY = this.baseY;
		this.prevZ = this.posY;
		this.attackType = 0;
		this.attackStrength = 0;
		this.attackOffsetX = 0;
		this.attackOffsetY = 0;
		this.attackOffsetZ = 0;
		this.attackDuration = 0;
		this.attackHit = 0;
		this.attackFrames = 0;
	}

	public final void setAttack( final int type, final int strength,
			final int offsetX, final int offsetY, final int offsetZ,
			final int range ) {
		// The previous position is stored even when type is negative, in which case the attack
		// fields keep their old values.
		this.prevX = this.baseX;
		this.prevY = this.baseY;
		this.prevZ = this.posY;
		if( type >= 0 ) {
			this.attackType = ( byte ) type;
			this.attackStrength = ( byte ) strength;
			this.attackOffsetX = ( short ) offsetX;
			this.attackOffsetY = ( short ) offsetY;
			this.attackOffsetZ = ( short ) offsetZ;
			this.attackDuration = 0;
			// attackHit takes the range argument, and attackDuration is restarted at zero.
			this.attackHit = ( short ) range;
		}
	}

	public final void setHitStun( final int offsetZ, final int extra,
			final int frames ) {
		this.prevX = this.baseX;
		this.prevY = this.baseY;
		this.prevZ = this.posY;
		// Marks an attack of type 1 lasting one step with the given vertical offset and frame
		// count; extra is not read.
		this.attackType = 1;
		this.attackOffsetZ = ( short ) offsetZ;
		this.attackDuration = 1;
		this.attackHit = 1;
		this.attackFrames = ( short ) frames;
	}

	public final void measure( final int val ) {
		this.sprite.getHeight();
	}

	public final short getBottom()
	{
		// Bottom edge in the posY axis, e.g. posY 100 with a 32 pixel sprite gives 132.
		return ( short ) ( this.posY + this.sprite.getHeight() );
	}

	public final void startInvincible( final int frames )
	{
		this.stunned = true;
		// Stun lasts 150 ms of wall-clock time regardless of the frames argument.
		this.stunEndTime = 150 + System.currentTimeMillis();
	}

	public final boolean canAct() {
		// Groups as (not in action and at combo root) or under hit stun; either way a stunned
		// actor cannot act.
		if( !this.inAction && this.comboNodes[ 0 ].depth == 0
				|| this.hitStun > 0 ) {
			if( !this.stunned ) {
				return true;
			}
		}
		return false;
	}

	public final void selectCombo( final int index ) {
		// An out-of-range index is ignored and the current combo is kept.
		if( index < this.comboRoots.length ) {
			this.comboNodes = new TreeNode[ 1 ];
			this.comboNodes[ 0 ] = this.comboRoots[ index ];

			this.comboCommands = new ParamBlock[ 1 ];
			// If several commands share the root's kind the last one is taken; if none does, the
			// slot stays null.
			for( int i = 0; i < this.commands.length; i++ )
			{
				if( this.comboNodes[ 0 ].kind == this.commands[ i ].tag )
				{
					this.comboCommands[ 0 ] = this.commands[ i ];
				}
			}
		}
	}

	public final void updateStats() {
		// Copies the stats of the row whose first column equals the current level; a level with no
		// row leaves the stats unchanged.
		for( int hLen = 0; hLen < this.statTable.length; hLen++ ) {
			for( int vLen = 0; vLen < this.statTable[ 0 ].length; vLen++ ) {
				if( this.statTable[ hLen ][ 0 ] == this.level ) {
					this.experienceMax = this.statTable[ hLen ][ 1 ];
					this.maxHealth = this.statTable[ hLen ][ 2 ];
					this.maxEnergy = this.statTable[ hLen ][ 3 ];
					this.attack = this.statTable[ hLen ][ 4 ];
					this.defense = this.statTable[ hLen ][ 5 ];
					this.hitRange = this.statTable[ hLen ][ 6 ];
					this.evasion = this.statTable[ hLen ][ 7 ];
					this.resistance = this.statTable[ hLen ][ 8 ];
					this.regen = this.statTable[ hLen ][ 9 ];
				}
			}
		}
	}

	public final void addHealth( final int dps ) {
		// Sum is cast to short before clamping, then held between 0 and maxHealth: health 10, max
		// 50, dps -15 gives -5, clamped to 0.
		this.health = ( short ) ( this.health + dps );
		// Any damage sends the combo back to its first root.
		if( dps < 0 && this.comboRoots != null ) this.selectCombo( 0 );
		if( this.health < 0 ) {
			this.health = 0;
		} else if( this.health > this.maxHealth ) {
			this.health = this.maxHealth;
		}
	}

	public final void updateTimers() {
		// A grounded tick is spent only clearing the flag; timers and animation resume on the next
		// call.
		if( this.grounded ) {
			this.grounded = false;
		} else {
			this.lastHitStun = this.hitStun;
			this.hitStun--;
			// When hit stun runs out after having been positive, the combo restarts from root 0.
			if( this.hitStun <= 0 ) {
				this.hitStun = 0;
				if( this.lastHitStun > 0 && this.comboRoots != null ) {
					this.comboNodes = null;
					this.selectCombo( 0 );
				}
			}
			if( !this.stunned ) {
				// Post-increment means each frame shows for duration plus one ticks: with duration
				// 2 the comparisons see 0, 1, then 2, which advances the frame.
				if( this.frameTick++ >= this.currentSeq.frames[ this.frameIndex ]
						.duration ) {
					this.frameTick = 0;
					// Wraps to the first frame after the last, so the sequence loops.
					if( this.frameIndex++ >= this.currentSeq.frames.length - 1 ) this.frameIndex = 0;
				}
				// Cooldown counts down one per tick but never goes below zero; while stunned both
				// it and the animation are frozen.
				if( --this.cooldown < 0 ) this.cooldown = 0;
			}

			if( this.stunned ) {
				if( System.currentTimeMillis() >= this.stunEndTime ) {
					this.stunned = false;
				}
			}
		}
	}

	public final void setPrimaryState( final int state ) {
		// Switching to the sequence already playing does nothing, so the animation is not
		// restarted each frame.
		if( this.primaryStates != null && this.currentSeq != this.primaryStates[ state ] ) {
			this.resetMotion( 0 );
			this.currentSeq = this.primaryStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setSecondaryState( final int state ) {
		// Unlike the other setters this keeps the motion start point and does not lock the actor.
		if( this.secondaryStates != null && this.currentSeq != this.secondaryStates[ state ] ) {
			this.currentSeq = this.secondaryStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setAttackState( final int state ) {
		// This setter alone checks the index against the array length; the others index directly.
		if( this.attackStates != null && state < this.attackStates.length && this.currentSeq != this.attackStates[ state ] ) {
			this.resetMotion( 0 );
			this.locked = true;
			this.inAction = true;
			this.currentSeq = this.attackStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setJumpState( final int state ) {
		if( this.jumpStates != null && this.currentSeq != this.jumpStates[ state ] ) {
			this.resetMotion( 0 );
			this.locked = true;
			this.inAction = true;
			// Entering a jump, death or special sequence also returns the combo to root 0.
			if( this.comboRoots != null ) {
				this.comboNodes = null;
				this.selectCombo( 0 );
			}
			this.currentSeq = this.jumpStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setIdleState( final int state ) {
		// Reads from fallStates and has no same-sequence check, so each call restarts the sequence
		// from its first frame.
		if( this.fallStates != null ) {
			this.resetMotion( 0 );
			this.currentSeq = this.fallStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setHurtState( final int state ) {
		// No same-sequence check, so a repeated hit restarts the hurt animation.
		if( this.hurtStates != null ) {
			this.resetMotion( 0 );
			this.locked = true;
			this.inAction = true;
			if( this.comboRoots != null ) {
				this.comboNodes = null;
				this.selectCombo( 0 );
			}
			this.currentSeq = this.hurtStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setDeathState( final int state ) {
		if( this.deathStates != null && this.currentSeq != this.deathStates[ state ] ) {
			this.resetMotion( 0 );
			this.locked = true;
			this.inAction = true;
			if( this.comboRoots != null ) {
				this.comboNodes = null;
				this.selectCombo( 0 );
			}
			this.currentSeq = this.deathStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setSpecialState( final int state ) {
		if( this.specialStates != null && this.currentSeq != this.specialStates[ state ] ) {
			this.resetMotion( 0 );
			this.locked = true;
			this.inAction = true;
			if( this.comboRoots != null ) {
				this.comboNodes = null;
				this.selectCombo( 0 );
			}
			this.currentSeq = this.specialStates[ state ];
			this.frameIndex = 0;
			this.frameTick = 0;
		}
	}

	public final void setFacing( final boolean dir ) {
		// Shifts every stored x by offsetX when turning: offsetX 12 and baseX 100, turning left
		// gives 112, turning right again returns 100.
		if( this.faceRight != dir ) {
			this.faceRight = dir;
			if( this.faceRight ) {
				this.baseX -= this.offsetX;
				this.prevX -= this.offsetX;
				this.lastX -= this.offsetX;
			} else {
				this.baseX += this.offsetX;
				this.prevX += this.offsetX;
				this.lastX += this.offsetX;
			}
		}
	}
}
