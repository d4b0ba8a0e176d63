/*
 * Manages the actors of a scene in four groups, each with a current-actor field and a Vector of
 * loaded actors, along with reuse pools, a sprite cache, a draw list ordered by actor bottom, and
 * per-actor motion and event handling. The load methods build an Actor from a resource stream,
 * taking one from a pool when one is available. They then fit it to the view box held in originX,
 * originY, viewWidth and viewHeight. layoutActor moves an actor along its attack path through the
 * StatCalculator, and runActions applies the actor's current events, some of which change this
 * manager's own counters currentFrame and pendingFrame.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import game.GameConfig;

public final class SceneManager 
{    
    private PngLoader   spriteFactory;
    
    /**
     * Countdown used by step-1 tile effects in runActions; shared by every actor this manager
     * processes.
     */
    public byte         pendingFrame = 0;
    /**
     * Countdown used by step-0 tile effects; resetFrame sets it back to baseFrame.
     */
    public byte         currentFrame = 0;
    
    /**
     * Starting value for currentFrame, two more than GameConfig.frameOffset.
     */
    private byte        baseFrame = (byte)(GameConfig.frameOffset+2);
    
    /**
     * View box passed to setDrawBox by each load method when it runs; set these before loading
     * actors.
     */
    public short        originX = 0;
    public short        originY = 0;
    public short        viewWidth = 0;
    public short        viewHeight = 0;
    
    public  StatCalculator     layout = null;
    public  ChaseBehavior   effects = null;
    
    public boolean      changed = false;
    public boolean      gameOver = false;
    
    public  Actor  primaryActor;
    public  Vector primaryActors;
    /**
     * Actors waiting for reuse by loadPrimary, taken from the front.
     */
    public  Vector primaryPool;
    
    public  Actor  secondaryActor;
    public  Vector secondaryActors;
    
    public  byte   lives = 0;
    
    public  Actor  tertiaryActor;
    public  Vector tertiaryActors;
    
    public  byte   level = 0;
    
    public  Actor  quaternaryActor;
    public  Vector quaternaryActors;
    
    /**
     * Reuse pool shared by loadTertiary and loadQuaternary, so a pooled actor may end up in either
     * group.
     */
    public  Vector pool;
    
    /**
     * Actors in ascending getBottom order, kept that way by insertSorted.
     */
    public  Vector sortedActors;
    
    /**
     * RoleSprite entries looked up by name in getSprite.
     */
    public  Vector spriteCache;
    
    public  Vector pendingEvents;
    
    public  Vector scripts;
    
    public SceneManager()
    {
        spriteFactory = new PngLoader();
        layout = new StatCalculator();
        effects = new ChaseBehavior();
        
        secondaryActors = new Vector();
        
        tertiaryActors = new Vector();
        
        quaternaryActors = new Vector();
        
        pool = new Vector();
        
        sortedActors = new Vector();
        
        spriteCache = new Vector();
        
        pendingEvents = new Vector();
        
        scripts = new Vector();
        
        primaryActors = new Vector();
        primaryPool = new Vector();
        
        new Vector();
        
        // Starting values: 5 lives and level 2.
        lives = 5;
        level = 2;
    }
    
    /**
     * Loads a primary actor from the resource filename, reusing the front pooled actor through
     * reset when the pool is not empty and constructing a new one otherwise. The actor is added to
     * primaryActors, given the current view box and made primaryActor. Exceptions inside the try
     * are printed, not thrown.
     */
    public final void loadPrimary(String filename)
    {
        DataInputStream io;
        Actor actor = null;
        
        try
        {
            io = new DataInputStream(getClass().getResourceAsStream(filename));
            
            if (primaryPool.size() > 0)
            {
                actor = ((Actor)(primaryPool.elementAt(0)));
                primaryPool.removeElementAt(0);
            }
            
            if (actor == null)
                actor = new Actor(io, this);
            else
                actor.reset(io, this);
            
            primaryActors.addElement(actor);
            
            io.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        actor.setDrawBox(originX, originY, viewWidth, viewHeight);
        
        primaryActor = actor;
    }
    
    /**
     * Like loadPrimary but without pooling: each call constructs a new Actor, adds it to
     * secondaryActors and makes it secondaryActor.
     */
    public final void loadSecondary(String filename)
    {
        DataInputStream io;
        Actor actor = null;
        
        try
        {
            io = new DataInputStream(getClass().getResourceAsStream(filename));
            
            actor = new Actor(io, this);
            
            secondaryActors.addElement(actor);
            
            io.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        actor.setDrawBox(originX, originY, viewWidth, viewHeight);
        
        secondaryActor = actor;
    }
    
    /**
     * Loads into tertiaryActors, taking from the shared pool first.
     */
    public final void loadTertiary(String filename)
    {
        DataInputStream io;
        Actor actor = null;
        
        try
        {
            io = new DataInputStream(getClass().getResourceAsStream(filename));
            
            if (pool.size() > 0)
            {
                actor = ((Actor)(pool.elementAt(0)));
                pool.removeElementAt(0);
            }
            
            if (actor == null)
                actor = new Actor(io, this);
            else
                actor.reset(io, this);
            
            tertiaryActors.addElement(actor);
            
            io.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        actor.setDrawBox(originX, originY, viewWidth, viewHeight);
        
        tertiaryActor = actor;
    }
    
    /**
     * Loads into quaternaryActors, taking from the same pool as loadTertiary.
     */
    public final void loadQuaternary(String filename)
    {
        DataInputStream io;
        Actor actor = null;
        
        try
        {
            io = new DataInputStream(getClass().getResourceAsStream(filename));
            
            if (pool.size() > 0)
            {
                actor = ((Actor)(pool.elementAt(0)));
                pool.removeElementAt(0);
            }
            
            if (actor == null)
                actor = new Actor(io, this);
            else
                actor.reset(io, this);
            
            quaternaryActors.addElement(actor);
            
            io.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        actor.setDrawBox(originX, originY, viewWidth, viewHeight);
        
        quaternaryActor = actor;
    }
    
    /**
     * Returns the cached sprite named spriteName, or builds, caches and returns a new one. The
     * search also ages the cache: each entry passed over before the match has its frameIndex
     * raised by one, and the matched entry's frameIndex is reset to 0. For a cache [a, b, c] and a
     * request for b, a goes up by one, b becomes 0 and c is untouched; a miss raises all three. A
     * new entry is built from imageName and frames through the PngLoader when frames is given,
     * otherwise from the name and frame size alone.
     */
    public final Sprite getSprite(String spriteName, String imageName, int[][] frames, int frameWidth, int frameHeight)
    {
        for (int i = 0; i < spriteCache.size(); i++)
        {
            RoleSprite rs;
            if ((rs = ((RoleSprite)(spriteCache.elementAt(i)))).name.equals(spriteName))
            {
                rs.frameIndex = 0;
                
                return rs.sprite;
            }
            
            ++rs.frameIndex;
        }
        
        if (frames != null)
            spriteCache.addElement(new RoleSprite(spriteFactory, spriteName, imageName, frames, frameWidth, frameHeight));
        else
            spriteCache.addElement(new RoleSprite(spriteName, frameWidth, frameHeight));
        
        // The new entry was just appended, so it is the last element.
        return ((RoleSprite)(spriteCache.lastElement())).sprite;
    }
    
    /**
     * Restarts the step-0 tile-effect countdown at baseFrame.
     */
    public final void resetFrame()
    {
        currentFrame = baseFrame;
    }
    
    /**
     * Inserts add before the first actor whose bottom is greater than or equal to its own, so an
     * actor that ties goes in front of the existing ones, and appends it when its bottom exceeds
     * all of them. For bottoms [10, 20, 30], adding 20 lands at index 1, and adding 40 reaches the
     * last index and is appended.
     */
    public final void insertSorted(Actor add)
    {
        if (sortedActors.size() == 0)
        {
            sortedActors.addElement(add);
            return;
        }
        
        final int base = sortedActors.size();
        
        for (int i = 0; i < base; i++)
        {
            final Actor other = (Actor)(sortedActors.elementAt(i));
            
            if (add.getBottom() <= other.getBottom())
            {
                sortedActors.insertElementAt(add, i);
                return;
            }
            else if (i == sortedActors.size() - 1)
            {
                sortedActors.addElement(add);
                return;
            }
        }
    }
    
    /**
     * Advances one step of the actor's attack motion by attackType 1 to 4, working out baseX, posY
     * and, for types 3 and 4, baseY through the StatCalculator from the prev values, attack
     * offsets and attackFrames. Unless fixed is set, baseX is clamped to the actor's box shifted
     * by objX, and posY is clamped to boxTop..boxBottom wherever it is set. Other types leave the
     * positions alone, but every call adds attackHit to attackDuration.
     */
    public final void layoutActor(Actor ca, boolean fixed, Carousel carousel)
    {
        // Local x of the carousel's origin, used to shift the horizontal box limits.
        int objX = carousel.toLocalX(0);
        
        switch (ca.attackType)
        {
            case 1:
            {
                // The offset grows with attackDuration, e.g. Z = 3 at duration 4 gives 12; the
                // short cast wraps on overflow.
                ca.attackOffsetX = (short) (ca.attackOffsetZ * ca.attackDuration);
                
                if (fixed)
                {
                    ca.baseX = layout.scaleByB(ca.prevX, ca.attackOffsetX, ca.attackFrames);
                }
                else
                {
                    // Clamped with max then min: if boxLeft exceeds boxRight, min wins and baseX
                    // ends at objX + boxRight.
                    ca.baseX = (short) Math.max(layout.scaleByB(ca.prevX, ca.attackOffsetX, ca.attackFrames), objX+ca.boxLeft);
                    ca.baseX = (short) Math.min(ca.baseX, objX+ca.boxRight);
                }
                
                ca.posY = (short) Math.max(layout.scaleByA(ca.prevZ, ca.attackOffsetX, ca.attackFrames), ca.boxTop);
                ca.posY = (short) Math.min(ca.posY, ca.boxBottom);
            } break;
            
            case 2:
            {
                // The offset combines all three attack offsets and the duration through
                // sumProducts.
                ca.attackOffsetX = StatCalculator.sumProducts(ca.attackOffsetX, ca.attackOffsetY, ca.attackOffsetZ, ca.attackDuration);
                
                if (fixed)
                {
                    ca.baseX = layout.scaleByB(ca.prevX, ca.attackOffsetX, ca.attackFrames);
                }
                else
                {
                    ca.baseX = (short) Math.max(layout.scaleByB(ca.prevX, ca.attackOffsetX, ca.attackFrames), objX+ca.boxLeft);
                    ca.baseX = (short) Math.min(ca.baseX, objX+ca.boxRight);
                }
                
                ca.posY = (short) Math.max(layout.scaleByA(ca.prevZ, ca.attackOffsetX, ca.attackFrames), ca.boxTop);
                ca.posY = (short) Math.min(ca.posY, ca.boxBottom);
            } break;
            
            case 3:
            {
                if (fixed)
                {
                    // Types 3 and 4 take baseX from attackOffsetY through scaleByBDiv5 and also
                    // set baseY.
                    ca.baseX = layout.scaleByBDiv5(ca.prevX, ca.attackOffsetY, ca.attackFrames, ca.attackDuration);
                }
                else
                {
                    ca.baseX = (short) Math.max(layout.scaleByBDiv5(ca.prevX, ca.attackOffsetY, ca.attackFrames, ca.attackDuration), objX+ca.boxLeft);
                    ca.baseX = (short) Math.min(ca.baseX, objX+ca.boxRight);
                }
                
                ca.baseY = layout.scaleByAWithByte(ca.prevY, ca.attackOffsetY, ca.attackFrames, ca.attackDuration, ca.attackStrength);
            } break;
            
            case 4:
            {
                // As in type 2, but with the Y and Z offsets passed as 0.
                ca.attackOffsetX = StatCalculator.sumProducts(ca.attackOffsetX, (short)0, (short)0, ca.attackDuration);
                
                if (fixed)
                {
                    ca.baseX = layout.scaleByBDiv5(ca.prevX, ca.attackOffsetY, ca.attackFrames, ca.attackDuration);
                }
                else
                {
                    ca.baseX = (short) Math.max(layout.scaleByBDiv5(ca.prevX, ca.attackOffsetY, ca.attackFrames, ca.attackDuration), objX+ca.boxLeft);
                    ca.baseX = (short) Math.min(ca.baseX, objX+ca.boxRight);
                }
                
                ca.baseY = layout.scaleByAWithByte(ca.prevY, ca.attackOffsetY, ca.attackFrames, ca.attackDuration, ca.attackStrength);
                
                // Here posY passes 0 in place of attackFrames.
                ca.posY = (short) Math.max(layout.scaleByA(ca.prevZ, ca.attackOffsetX, (short)0), ca.boxTop);
                ca.posY = (short) Math.min(ca.posY, ca.boxBottom);
            } break;
        }
        
        // Advances the step count for the next call, whatever the attackType.
        ca.attackDuration += ca.attackHit;
    }
    
    /**
     * Applies each event the actor holds for its current state, in list order, dispatching on the
     * event's type; nothing happens for a null or stunned actor or an empty event list. Most
     * events set actor fields directly. ValueRecord, WeightRecord and CountRecord act only when
     * their position test passes, and each then sets grounded, jumps to the stored frame and
     * resets motion.
     */
    public final void runActions(Actor ca, RandomTable rnd)
    {
        if ((ca == null) || (ca.stunned))
            return;
        
        Vector actions;
        if (((actions = ca.currentEvents()) == null) || (actions.size() <= 0))
            return;
        
        for (int n = 0; n < actions.size(); n++)
        {
            Object o;
            if ((o = actions.elementAt(n)) instanceof Placement)
            {
                final Placement frag = (Placement)o;
                
                ca.setAttack(frag.layer, frag.variant, frag.originX, frag.originY, frag.width, frag.height);
            }
            else if (o instanceof FlipAction)
            {
                final FlipAction zone = ((FlipAction)o);
                
                // A value of 0 disables the actor; any other value enables it.
                if (zone.value == 0)
                    ca.enabled = false;
                else
                    ca.enabled = true;
            }
            else if (o instanceof Timing)
            {
                final Timing tt = ((Timing)o);
            
                // Jumps to the given frame and restarts its tick count.
                ca.frameIndex = tt.ticks;
                ca.frameTick = 0;
            }
            else if (o instanceof ExitPoint)
            {
                final ExitPoint ed = ((ExitPoint)o);
            
                // column picks which state setter receives row; columns outside 0 to 6 are
                // ignored.
                switch (ed.column)
                {
                    case 0:
                    {
                        ca.setPrimaryState(ed.row);
                    } break;
                    
                    case 1:
                    {
                        ca.setSecondaryState(ed.row);
                    } break;
                    
                    case 2:
                    {
                        ca.setAttackState(ed.row);
                    } break;
                    
                    case 3:
                    {
                        ca.setJumpState(ed.row);
                    } break;
                    
                    case 4:
                    {
                        ca.setIdleState(ed.row);
                    } break;
                    
                    case 5:
                    {
                        ca.setHurtState(ed.row);
                    } break;
                    
                    case 6:
                    {
                        ca.setDeathState(ed.row);
                    } break;
                }
            }
            else if (o instanceof TileEffect)
            {
                final TileEffect eff = ((TileEffect)o);
                
                // Steps 0 and 1 count down currentFrame and pendingFrame. These belong to the
                // manager, so every actor running such an effect decrements the same counter. At 0
                // or below, the effect is applied, the attack is cleared with zeros and the
                // counter is held at 0, so later calls fire at once (0 drops to -1). From 2, the
                // effect fires on the second call; other steps do nothing.
                switch (eff.step)
                {
                    case 0:
                    {
                        if (--currentFrame <= 0)
                        {
                            eff.apply(ca);
                            
                            ca.setAttackFull(0, 0, 0, 0, 0, 0, 0);
                            
                            currentFrame = 0;
                        }
                    } break;
                    
                    case 1:
                    {
                        if (--pendingFrame <= 0)
                        {
                            eff.apply(ca);
                            
                            ca.setAttackFull(0, 0, 0, 0, 0, 0, 0);
                            
                            pendingFrame = 0;
                        }
                    } break;
                }
            }
            else if (o instanceof Constants)
            {
                // The post-decrement compares the old value: 3 becomes 2, 1 becomes 0, and 0 drops
                // to -1 and is set back to 0, so frameTotal ends no lower than 0.
                if (ca.frameTotal-- <= 0)
                    ca.frameTotal = 0;
            }
            else if (o instanceof ResetAction)
            {
                ca.resetMotion(0);
            }
            else if (o instanceof FlagData)
            {
                ca.locked = ((FlagData)o).enabled;
            }
            else if (o instanceof ValueRecord)
            {
                final ValueRecord free = (ValueRecord)o;
                
                // Acts only while baseY is positive: the actor is grounded, baseY is zeroed and
                // playback jumps to free.value.
                if (ca.baseY > 0)
                {
                    ca.grounded = true;
                    ca.baseY = 0;
                    ca.frameIndex = free.value;
                    ca.frameTick = 0;
                    ca.resetMotion(0);
                }
            }
            else if (o instanceof FlagAction)   ca.dying = true;
            else if (o instanceof WeightRecord)
            {
                final WeightRecord trans = (WeightRecord)o;
                
                short bLeft = ca.boxLeft;
                short bRight = ca.boxRight;
                
                // Fires when lastX lies outside the box, e.g. a box of 10..50 with lastX at 60.
                if ((ca.lastX < bLeft) || (ca.lastX > bRight))
                {
                    ca.grounded = true;
                    ca.frameIndex = trans.value;
                    ca.frameTick = 0;
                    ca.resetMotion(0);
                }
            }
            else if (o instanceof CountRecord)
            {
                final CountRecord deplete = (CountRecord)o;
                
                short bTop = ca.boxTop;
                short bBottom = ca.boxBottom;
                
                // Two cases split on attackFrames 18: above 18 at or past the top edge, below 18
                // at or past the bottom edge; exactly 18 never fires.
                if ((ca.posY <= bTop) && (ca.attackFrames > 18))
                {
                    ca.grounded = true;
                    ca.frameIndex = deplete.value;
                    ca.frameTick = 0;
                    ca.resetMotion(0);
                }
                else if ((ca.posY >= bBottom) && (ca.attackFrames < 18))
                {
                    ca.grounded = true;
                    ca.frameIndex = deplete.value;
                    ca.frameTick = 0;
                    ca.resetMotion(0);
                }                        
            }
            else if (o instanceof ItemDef)   ((ItemDef)o).placeInto(this, ca, ca.currentSeq.value);
            else if (o instanceof FlagValue)
            {
                final FlagValue limit = ((FlagValue)o);
                
                // When enabled and the actor is not faceRight, the value is mirrored from 54 (10
                // becomes 44); otherwise it is used as given.
                if ((limit.enabled) && (!ca.faceRight))
                    ca.attackFrames = (short)(54-limit.value);
                else
                    ca.attackFrames = (short)(limit.value);
            }
            else if (o instanceof OffsetRecord)
            {
                final OffsetRecord enable = ((OffsetRecord)o);
                
                ca.hitStun = enable.value;
            }
            else if (o instanceof LayoutData)   ((LayoutData)o).layoutItem(this, ca, ca.currentSeq.value, rnd);
            else if (o instanceof FlagRecord)
            {
                final FlagRecord active = ((FlagRecord)o);
                
                ca.inAction = active.enabled;
            }
        }
    }
}
