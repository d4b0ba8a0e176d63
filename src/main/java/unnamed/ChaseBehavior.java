/*
 * Chooses an enemy actor's next action each time steer is called, from its horizontal and vertical
 * gap to a second actor and from percentage rolls. The actor's moveSpeed field selects one of
 * eight behaviour cases. Each case measures deltaX and deltaY, turns the actor with setFacing,
 * then loops, drawing from a RandomTable, until a branch gives frameTotal a nonzero value. The
 * chosen branch calls the actor's state setters and setHitStun, and behaviours 7 and 8 hand
 * control to each other by rewriting moveSpeed. Many thresholds come from chanceTable, others are
 * literal percentages.
 */
package unnamed;

// picks the next action of an enemy actor from its distance to the target actor
public final class ChaseBehavior
{
    // percent thresholds, one row per behaviour
    private byte [][] chanceTable =
    {
        {40, 70, 30, 70},
        {40, 60, 30, 40},
        {5, 30, 30, 80},
        {5, 30, 30, 80},
        {5, 30, 30, 80},
        {30, 70, 30, 70},
    };
    
    /**
     * Source of every roll in steer: randomInRange(1, 100) is compared with a percentage
     * threshold, and other ranges give frame counts or jump kinds.
     */
    private RandomTable random;
    /**
     * Horizontal gap, object1's anchor minus object2's, so a positive value means object1 lies at
     * the larger x. It is overwritten at the start of each case, so between calls it only holds
     * the last measured value.
     */
    private int deltaX = 0;
    /**
     * Vertical gap taken from getBottom of each actor, positive when object1's bottom is the
     * larger value.
     */
    private int deltaY = 0;

    /**
     * Only the random source is built here; chanceTable and both deltas get their values from
     * field initialisers.
     */
    public ChaseBehavior()
    {
        random = new RandomTable();
    }
    
    /**
     * Runs one decision for object1 against object2. Each case's do-while stops as soon as
     * frameTotal is nonzero, so if frameTotal is already nonzero on entry, a pass in which every
     * roll fails leaves the old frameTotal and state in place. A moveSpeed outside 1 to 8 matches
     * no case, and the call then changes nothing, not even the deltas.
     */
    public final void steer(Actor object1, Actor object2, StatCalculator stats)
    {
        // chanceTable rows are picked per behaviour: behaviours 1, 7 and 8 read row 0, behaviour 2
        // reads row 1, behaviours 3 to 5 read row 2 and behaviour 6 reads row 5. Within a row the
        // column a branch reads differs from case to case, so read each test rather than assuming
        // a column's use.
        switch (object1.moveSpeed)
        {
            case 1:
                // For behaviours 1, 2, 7 and 8, each actor's anchor is baseX when faceRight is
                // true and baseX minus offsetX otherwise. Example: object1 at baseX 120, not
                // facing right, with offsetX 16, gives 104; object2 at baseX 60 facing right gives
                // 60, so deltaX is 44.
                deltaX = (object1.faceRight ? object1.baseX + 0 : object1.baseX + -object1.offsetX) - (object2.faceRight ? object2.baseX + 0 : object2.baseX + -object2.offsetX);
                deltaY = object1.getBottom() - object2.getBottom();

                // Turning depends only on the sign of deltaX. With deltaX 44, setFacing gets
                // false; a gap of exactly zero falls to the else side and passes true.
                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                // Each pass re-tests the distance bands with fresh rolls. A pass in which every
                // roll fails sets nothing, and if frameTotal is zero the loop runs again. Every
                // successful branch sets frameTotal to 1 or draws it from randomInRange with a
                // lower bound of 2 or more.
                do
                {
                    // Bands are tested in order, horizontal first: a gap over 25 in x wins even
                    // when deltaY is large too, and the vertical band is only reached when
                    // |deltaX| is at most 25.
                    if (java.lang.Math.abs(deltaX) > 25)
                    {
                        // Each else-if draws a new roll, so the second threshold does not add to
                        // the first. Example: a roll of 55 misses the 40 in chanceTable[0][0]; a
                        // fresh roll of 62 then passes the 70 in chanceTable[0][1], and the actor
                        // takes the horizontal step.
                        if (random.randomInRange(1, 100) <= chanceTable[0][0])
                        {
                            // state was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 5);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[0][1])
                        {
                            // state was movement in x axis
                            object1.setSecondaryState(0);
                            // The third setHitStun argument follows deltaX's sign: 18 when object1
                            // is at larger x, 0 otherwise. Every horizontal step keeps this
                            // pairing except behaviour 6's close band and behaviour 8's near band,
                            // which swap the two values.
                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(3, 5);
                        }
                    }
                    else if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // Reached only with |deltaX| at most 25 and |deltaY| over 3; it uses the
                        // same two row-0 thresholds as the horizontal band.
                        if (random.randomInRange(1, 100) <= chanceTable[0][0])
                        {
                            // state was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 5);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[0][1])
                        {
                            // state was movement in y-axis
                            object1.setSecondaryState(0);
                            // Vertical steps pass 27 when deltaY is positive and 9 otherwise.
                            // Behaviour 7's middle branch uses the opposite pairing.
                            if (deltaY > 0)
                                object1.setHitStun(1, 1, 27);
                            else
                                object1.setHitStun(1, 1, 9);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                    else
                    {
                        // Here both gaps are small: |deltaX| at most 25 and |deltaY| at most 3.
                        // Two setPrimaryState branches compete: column 0 gives 5 to 7 frames and
                        // column 2 gives 2 to 4. Only after both rolls fail does the 70 in column
                        // 3 choose idle with a single frame.
                        if (random.randomInRange(1, 100) <= chanceTable[0][0])
                        {
                            // state selected was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(5, 7);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[0][2])
                        {
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 4);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[0][3])
                        {
                            // idle state
                            object1.setIdleState(0);
                            object1.resetMotion((byte)0);
                            object1.frameTotal = 1;
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviour 2 measures gaps like behaviour 1 but uses a 30 horizontal limit, four
            // bands and row 1 thresholds, and its attacks outside the close band last 10 to 15
            // frames.
            case 2:
                deltaX = (object1.faceRight ? object1.baseX + 0 : object1.baseX + -object1.offsetX) - (object2.faceRight ? object2.baseX + 0 : object2.baseX + -object2.offsetX);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    // When both gaps are large, a passed column-1 roll is split again by a literal
                    // 50% roll between a horizontal step of 3 to 6 frames and a vertical step of 2
                    // to 4 frames.
                    if (java.lang.Math.abs(deltaX) > 30 && java.lang.Math.abs(deltaY) > 3)
                    {
                        if (random.randomInRange(1, 100) <= chanceTable[1][0])
                        {
                            // state was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(10, 15);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[1][1])
                        {
                            // state was secondary state
                            object1.setSecondaryState(0);

                            if (random.randomInRange(1, 100) <= 50)
                            {
                                if (deltaX > 0)
                                    object1.setHitStun(3, 1, 18);
                                else
                                    object1.setHitStun(3, 1, 0);
                                object1.frameTotal = (short)random.randomInRange(3, 6);
                            }
                            else
                            {
                                if (deltaY > 0)
                                    object1.setHitStun(1, 1, 27);
                                else
                                    object1.setHitStun(1, 1, 9);
                                object1.frameTotal = (short)random.randomInRange(2, 4);
                            }
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) > 30)
                    {
                        // Only |deltaX| over 30 with |deltaY| at most 3 reaches this band, so the
                        // only move offered is horizontal.
                        if (random.randomInRange(1, 100) <= chanceTable[1][0])
                        {
                            // state was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(10, 15);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[1][1])
                        {
                            // state was secondary state
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(3, 7);
                        }
                    }
                    else if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // Here |deltaX| is at most 30 and |deltaY| is over 3, so the only move
                        // offered is vertical.
                        if (random.randomInRange(1, 100) <= chanceTable[1][0])
                        {
                            // state was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(10, 15);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[1][1])
                        {
                            // state was secondary state
                            object1.setSecondaryState(0);

                            if (deltaY > 0)
                                object1.setHitStun(1, 1, 27);
                            else
                                object1.setHitStun(1, 1, 9);
                            object1.frameTotal = (short)random.randomInRange(3, 5);
                        }
                    }
                    else
                    {
                        // Both gaps are small here. Column 0 picks a 5 to 9 frame attack, column 2
                        // a 2 to 4 frame one, and column 3 idle; if all three rolls fail, the loop
                        // rolls again.
                        if (random.randomInRange(1, 100) <= chanceTable[1][0])
                        {
                            // state was an attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(5, 9);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[1][2])
                        {
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 4);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[1][3])
                        {
                            // state was idle
                            object1.setIdleState(0);
                            object1.resetMotion((byte)0);
                            object1.frameTotal = 1;
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviours 3 to 6 compare sprite centres instead: baseX plus half the sprite width,
            // using integer division. Example: baseX 100 with width 21 gives 110; a target at
            // baseX 40 with width 30 gives 55, so deltaX is 55.
            case 3:
                deltaX = (object1.baseX + object1.sprite.getWidth() / 2) - (object2.baseX + object2.sprite.getWidth() / 2);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    // A gap over 80 in x together with a vertical gap over 3 uses a literal 40%
                    // roll instead of chanceTable. A failed roll always ends in a jump, so this
                    // band finishes in one pass; every band of behaviour 3 does the same.
                    if (java.lang.Math.abs(deltaX) > 80 && java.lang.Math.abs(deltaY) > 3)
                    {
                        if (random.randomInRange(1, 100) <= 40)
                        {
                            // state was chase
                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(4, 8);
                        }
                        else
                        {
                            // state was jump
                            object1.setJumpState((short)random.randomInRange(0, 2));
                            object1.frameTotal = 1;
                        }
                    }
                    else if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // y displacement
                        object1.setSecondaryState(0);

                        // Vertical alignment is checked before the remaining horizontal bands: any
                        // |deltaY| over 3 with |deltaX| at most 80 takes a vertical step of 1 to 3
                        // frames, with no roll.
                        if (deltaY > 0)
                            object1.setHitStun(1, 1, 27);
                        else
                            object1.setHitStun(1, 1, 9);
                        object1.frameTotal = (short)random.randomInRange(1, 3);
                    }
                    else if (java.lang.Math.abs(deltaX) > 80)
                    {
                        // x displacement
                        object1.setSecondaryState(0);

                        // Reached with |deltaY| at most 3 and |deltaX| over 80; the horizontal
                        // step again needs no roll.
                        if (deltaX > 0)
                            object1.setHitStun(3, 1, 18);
                        else
                            object1.setHitStun(3, 1, 0);
                        object1.frameTotal = (short)random.randomInRange(3, 5);
                    }
                    else if (java.lang.Math.abs(deltaX) > 35)
                    {
                        // The band from 36 to 80 in x uses chanceTable[2][2] for a random jump and
                        // otherwise steps horizontally for 2 to 3 frames.
                        if (random.randomInRange(1, 100) <= chanceTable[2][2])
                        {
                            // random jump
                            object1.setJumpState((short)random.randomInRange(0, 2));
                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // x displacement
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                    else
                    {
                        // close
                        if (random.randomInRange(1, 100) <= chanceTable[2][1])
                        {
                            // state was idle
                            object1.setIdleState(0);
                            // In the close band, within 35 in x and 3 in y, column 1 gates idle, a
                            // fresh column-2 roll gates a jump, and the final else steps
                            // horizontally.
                            object1.resetMotion((byte)0);
                            object1.frameTotal = 1;
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[2][2])
                        {
                            // jump randomly
                            if (random.randomInRange(1, 100) <= 40)
                                object1.setJumpState((byte)1);
                            else if (random.randomInRange(1, 100) <= 50)
                                object1.setJumpState((byte)0);
                            else
                                object1.setJumpState((byte)2);
                            // The jump kind above comes from nested literal rolls: a first roll of
                            // 40 or less picks kind 1, otherwise a second roll of 50 or less picks
                            // 0, and anything else picks 2. Example: 73 then 20 gives kind 0.
                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // x displacement
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviour 4 tests the vertical gap first and uses 70, 80 and 40 as horizontal
            // limits, taking its band thresholds from row 2 like behaviour 3.
            case 4:
                deltaX = (object1.baseX + object1.sprite.getWidth() / 2) - (object2.baseX + object2.sprite.getWidth() / 2);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // pursue vertical
                        object1.setSecondaryState(0);

                        // While the actor is vertically apart, a horizontal gap over 70 gives a
                        // 40% chance of a horizontal step. setSecondaryState has already been
                        // called above for either outcome.
                        if (java.lang.Math.abs(deltaX) > 70)
                        {
                            if (random.randomInRange(1, 100) <= 40)
                            {
                                // pursue
                                if (deltaX > 0)
                                    object1.setHitStun(3, 1, 18);
                                else
                                    object1.setHitStun(3, 1, 0);
                                object1.frameTotal = (short)random.randomInRange(4, 8);
                                // Returning here skips both the vertical step below and the loop
                                // test; frameTotal already holds the 4 to 8 frames drawn above.
                                return;
                            }
                        }

                        // y displacement
                        if (deltaY > 0)
                            object1.setHitStun(1, 1, 27);
                        else
                            object1.setHitStun(1, 1, 9);
                        // A failed 40% roll or a horizontal gap of 70 or less falls through to
                        // here, so this band always sets frameTotal in one pass.
                        object1.frameTotal = (short)random.randomInRange(1, 3);
                    }
                    else if (java.lang.Math.abs(deltaX) > 80)
                    {
                        // outside range
                        if (random.randomInRange(1, 100) <= 40)
                        {
                            // pursue horizontal
                            object1.setSecondaryState(0);

                            // Reached only with |deltaY| at most 3 and |deltaX| over 80. A failed
                            // 40% roll leads to the fixed jump kind 3 rather than a random kind.
                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(3, 5);
                        }
                        else
                        {
                            // jump
                            object1.setJumpState((byte)3);
                            object1.frameTotal = 1;
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) > 40)
                    {
                        // The band from 41 to 80 in x chooses between a random jump of kind 0 to 2
                        // and a horizontal step.
                        if (random.randomInRange(1, 100) <= chanceTable[2][2])
                        {
                            // random jump
                            object1.setJumpState((short)random.randomInRange(0, 2));
                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // pursue
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                    else
                    {
                        // close
                        if (random.randomInRange(1, 100) <= chanceTable[2][1])
                        {
                            // state was idle
                            object1.setIdleState(0);
                            // The close band follows behaviour 3's layout but with different
                            // literal percentages in its nested jump rolls.
                            object1.resetMotion((byte)0);
                            object1.frameTotal = 1;
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[2][2])
                        {
                            // jump randomly
                            if (random.randomInRange(1, 100) <= 30)
                                object1.setJumpState((byte)1);
                            else if (random.randomInRange(1, 100) <= 30)
                                object1.setJumpState((byte)0);
                            else
                                object1.setJumpState((byte)2);
                            // Here both nested rolls use 30: 30 or less first picks kind 1,
                            // otherwise 30 or less on a second roll picks 0, else 2. Example: 45
                            // then 12 gives kind 0.
                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // x displacement
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviour 5 follows behaviour 4's layout, with three differences: a separate branch
            // for a vertical gap over 30, jump kind 2 when far in x, and an idle-or-jump split in
            // the close band.
            case 5:
                deltaX = (object1.baseX + object1.sprite.getWidth() / 2) - (object2.baseX + object2.sprite.getWidth() / 2);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // pursue vertical
                        if (java.lang.Math.abs(deltaY) > 30)
                        {
                            // A vertical gap over 30 always sets jump kind 3, then writes
                            // attackFrames from the signs of both gaps: 21 or 15 when deltaX is
                            // positive, 33 or 3 otherwise. The larger value of each pair goes with
                            // a positive deltaY. Example: deltaX 12 and deltaY -40 give 15.
                            object1.setJumpState((byte)3);

                            if (deltaX > 0)
                            {
                                if (deltaY > 0)
                                    object1.attackFrames = 21;
                                else
                                    object1.attackFrames = 15;
                            }
                            else
                            {
                                if (deltaY > 0)
                                    object1.attackFrames = 33;
                                else
                                    object1.attackFrames = 3;
                            }

                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // A vertical gap of 4 to 30 behaves as in behaviour 4: a 40% chance of
                            // a horizontal step with an early return when |deltaX| exceeds 70,
                            // otherwise a vertical step.
                            object1.setSecondaryState(0);

                            if (java.lang.Math.abs(deltaX) > 70)
                            {
                                if (random.randomInRange(1, 100) <= 40)
                                {
                                    // pursue
                                    if (deltaX > 0)
                                        object1.setHitStun(3, 1, 18);
                                    else
                                        object1.setHitStun(3, 1, 0);
                                    object1.frameTotal = (short)random.randomInRange(4, 8);
                                    return;
                                }
                            }

                            // y displacement
                            if (deltaY > 0)
                                object1.setHitStun(1, 1, 27);
                            else
                                object1.setHitStun(1, 1, 9);
                            object1.frameTotal = (short)random.randomInRange(1, 3);
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) > 80)
                    {
                        // With |deltaY| at most 3 and |deltaX| over 80, a failed 40% roll gives
                        // jump kind 2, where behaviour 4 uses kind 3.
                        if (random.randomInRange(1, 100) <= 40)
                        {
                            // pursue horizontal
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(3, 5);
                        }
                        else
                        {
                            // jump
                            object1.setJumpState((byte)2);
                            object1.frameTotal = 1;
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) > 40)
                    {
                        // The band from 41 to 80 in x is the same as in behaviour 4.
                        if (random.randomInRange(1, 100) <= chanceTable[2][2])
                        {
                            // random jump
                            object1.setJumpState((short)random.randomInRange(0, 2));
                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // pursue
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                    else
                    {
                        // close
                        if (random.randomInRange(1, 100) <= chanceTable[2][1])
                        {
                            // state was idle
                            object1.setIdleState(0);
                            // In the close band, column 1 gates idle, a fresh column-2 roll gates
                            // an idle-or-jump split, and the else steps horizontally.
                            object1.resetMotion((byte)0);
                            object1.frameTotal = 1;
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[2][2])
                        {
                            // idle or jump at random
                            if (random.randomInRange(1, 100) <= 50)
                            {
                                object1.setIdleState(0);
                                object1.resetMotion((byte)0);
                                object1.frameTotal = 1;
                            }
                            else
                            {
                                // This jump path does not set frameTotal itself; the assignment
                                // after the inner if gives it 1 on either path.
                                object1.setJumpState((byte)2);
                            }
                            object1.frameTotal = 1;
                        }
                        else
                        {
                            // x displacement
                            object1.setSecondaryState(0);

                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviour 6 uses row 5 and four bands: a vertical gap over 3, then horizontal gaps
            // of 30 to 70, under 30 and over 70. With |deltaY| at most 3 exactly one horizontal
            // band matches. Every band can fail both of its rolls and repeat the pass.
            case 6:
                deltaX = (object1.baseX + object1.sprite.getWidth() / 2) - (object2.baseX + object2.sprite.getWidth() / 2);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // A vertical gap over 3 gives an attack of 2 to 5 frames at column 0, or a
                        // vertical step at column 1, whatever the horizontal gap.
                        if (random.randomInRange(1, 100) <= chanceTable[5][0])
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 5);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[5][1])
                        {
                            // movement vertical
                            object1.setSecondaryState(0);
                            if (deltaY > 0)
                                object1.setHitStun(1, 1, 27);
                            else
                                object1.setHitStun(1, 1, 9);
                            object1.frameTotal = (short)random.randomInRange(2, 4);
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) <= 70 && java.lang.Math.abs(deltaX) >= 30)
                    {
                        // middle range
                        if (random.randomInRange(1, 100) <= chanceTable[5][0])
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            // In the 30 to 70 band nothing moves the actor: the outcome is an
                            // attack or, on a fresh column-3 roll, idle.
                            object1.resetMotion((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 5);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[5][3])
                        {
                            // idle
                            object1.resetMotion((byte)0);
                            object1.setIdleState(0);
                            object1.frameTotal = 1;
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) < 30)
                    {
                        // close
                        if (random.randomInRange(1, 100) <= chanceTable[5][0])
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            // Under 30 apart, column 0 gives a 5 to 7 frame attack and column 1 a
                            // horizontal step.
                            object1.frameTotal = (short)random.randomInRange(5, 7);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[5][1])
                        {
                            // x displacement
                            object1.setSecondaryState(0);
                            // This step swaps the usual pairing: 0 when deltaX is positive, 18
                            // otherwise.
                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 0);
                            else
                                object1.setHitStun(3, 1, 18);
                            object1.frameTotal = (short)random.randomInRange(3, 5);
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) > 70)
                    {
                        // outside limit
                        if (random.randomInRange(1, 100) <= chanceTable[5][0])
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            // Over 70 apart in x, the attack also lasts 5 to 7 frames, while the
                            // horizontal step that follows is short, at 1 to 3 frames.
                            object1.frameTotal = (short)random.randomInRange(5, 7);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[5][1])
                        {
                            // pursue horizontal
                            object1.setSecondaryState(0);
                            if (deltaX > 0)
                                object1.setHitStun(3, 1, 18);
                            else
                                object1.setHitStun(3, 1, 0);
                            object1.frameTotal = (short)random.randomInRange(1, 3);
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviour 7 moves baseX directly, uses a vertical tolerance of 15 and can switch to
            // behaviour 8 by writing moveSpeed and returning.
            case 7:
                deltaX = (object1.faceRight ? object1.baseX + 0 : object1.baseX + -object1.offsetX) - (object2.faceRight ? object2.baseX + 0 : object2.baseX + -object2.offsetX);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    // With |deltaY| under 15, baseX shifts by 2 toward object2 whenever |deltaX|
                    // exceeds 3, before the vertical step is chosen. Example: deltaX 10 lowers
                    // baseX by 2, so the gap measured next time is 8 if neither actor moves
                    // otherwise.
                    if (java.lang.Math.abs(deltaY) < 15)
                    {
                        object1.setSecondaryState(0);

                        if (java.lang.Math.abs(deltaX) > 3)
                        {
                            if (deltaX > 0)
                                object1.baseX = (short)(object1.baseX - 2);
                            else
                                object1.baseX = (short)(object1.baseX + 2);
                        }

                        // The posY comparisons with boxTop and boxBottom come before the sign
                        // rule: at or past either bound the step takes a fixed value for 8 frames.
                        // Only between the bounds does deltaY's sign choose, for 3 or 4 frames.
                        if (object1.posY <= object1.boxTop)
                        {
                            object1.setHitStun(1, 1, 9);
                            object1.frameTotal = 8;
                        }
                        else if (object1.posY >= object1.boxBottom)
                        {
                            object1.setHitStun(1, 1, 27);
                            object1.frameTotal = 8;
                        }
                        else
                        {
                            if (deltaY > 0)
                                object1.setHitStun(1, 1, 9);
                            else
                                object1.setHitStun(1, 1, 27);
                            object1.frameTotal = (short)random.randomInRange(3, 4);
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) > 3)
                    {
                        // A vertical gap of 15 or more with |deltaX| over 3 uses a literal 8% roll
                        // for a 12 to 15 frame attack; otherwise the 70 in chanceTable[0][1] gates
                        // a horizontal step.
                        if (random.randomInRange(1, 100) <= 8)
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(12, 15);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[0][1])
                        {
                            object1.setSecondaryState(0);
                            if (deltaX > 0)
                                object1.setHitStun(2, 1, 18);
                            else
                                object1.setHitStun(2, 1, 0);

                            // When |deltaX| is 4 or 5 the step gets a fixed 6 frames and moveSpeed
                            // becomes 8, returning so the next call runs behaviour 8. Example:
                            // deltaX 5 passes the earlier test for over 3 and this test for under
                            // 6.
                            if (java.lang.Math.abs(deltaX) < 6)
                            {
                                object1.frameTotal = 6;
                                object1.moveSpeed = 8;
                                return;
                            }
                            object1.frameTotal = (short)random.randomInRange(2, 4);
                        }
                    }
                    else
                    {
                        // switch to behaviour 8
                        object1.moveSpeed = 8;
                        // With |deltaY| of 15 or more and |deltaX| at most 3, the switch to
                        // behaviour 8 returns without touching frameTotal or any actor state.
                        return;
                    }
                } while (object1.frameTotal == 0);

                break;
            // Behaviour 8 mirrors behaviour 7: it nudges baseX, can return to behaviour 7 and
            // reads row 0.
            case 8:
                deltaX = (object1.faceRight ? object1.baseX + 0 : object1.baseX + -object1.offsetX) - (object2.faceRight ? object2.baseX + 0 : object2.baseX + -object2.offsetX);
                deltaY = object1.getBottom() - object2.getBottom();

                if (deltaX > 0)
                {
                    object1.setFacing(false);
                }
                else
                {
                    object1.setFacing(true);
                }

                do
                {
                    // While the vertical gap exceeds 3, baseX is nudged by 3 with no roll. deltaX
                    // from -5 up to 24 adds 3, below -5 subtracts 3, and 25 or more leaves baseX
                    // alone. Example: deltaX 10 adds 3.
                    if (java.lang.Math.abs(deltaY) > 3)
                    {
                        // pursue vertical
                        object1.setSecondaryState(0);

                        if (deltaX < 25 && deltaX >= -5)
                        {
                            object1.baseX = (short)(object1.baseX + 3);
                        }
                        else if (deltaX < -5)
                        {
                            object1.baseX = (short)(object1.baseX - 3);
                        }

                        // The bounds checks match behaviour 7, but between the bounds this branch
                        // uses behaviour 1's pairing, 27 for a positive deltaY, with 2 to 3
                        // frames.
                        if (object1.posY <= object1.boxTop)
                        {
                            object1.setHitStun(1, 1, 9);
                            object1.frameTotal = 8;
                        }
                        else if (object1.posY >= object1.boxBottom)
                        {
                            object1.setHitStun(1, 1, 27);
                            object1.frameTotal = 8;
                        }
                        else
                        {
                            if (deltaY > 0)
                                object1.setHitStun(1, 1, 27);
                            else
                                object1.setHitStun(1, 1, 9);
                            object1.frameTotal = (short)random.randomInRange(2, 3);
                        }
                    }
                    else if (java.lang.Math.abs(deltaX) < 25)
                    {
                        // Aligned vertically and under 25 apart in x, the step uses setHitStun(2,
                        // 1, ...) with the swapped third argument and lasts 7 to 9 frames, with no
                        // roll.
                        object1.setSecondaryState(0);

                        if (deltaX > 0)
                            object1.setHitStun(2, 1, 0);
                        else
                            object1.setHitStun(2, 1, 18);
                        object1.frameTotal = (short)random.randomInRange(7, 9);
                    }
                    else if (java.lang.Math.abs(deltaX) > 35)
                    {
                        // Over 35 apart in x, column 0 gives an attack. Otherwise a column-1 roll
                        // switches back to behaviour 7. If both fail and frameTotal is zero, the
                        // pass repeats.
                        if (random.randomInRange(1, 100) <= chanceTable[0][0])
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 5);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) <= chanceTable[0][1])
                        {
                            // switch to behaviour 7
                            object1.moveSpeed = 7;
                            // This return leaves frameTotal and the actor's state unchanged, so
                            // the decision is left to the next call.
                            return;
                        }
                    }
                    else
                    {
                        // From 25 to 35 apart in x, the rolls are literal: 30 or less attacks, a
                        // fresh roll over 50 returns to behaviour 7, and anything else idles. This
                        // band therefore never needs a second pass.
                        if (random.randomInRange(1, 100) <= 30)
                        {
                            // attack
                            object1.setPrimaryState((byte)0);
                            object1.frameTotal = (short)random.randomInRange(2, 5);
                            object1.resetMotion((byte)0);
                        }
                        else if (random.randomInRange(1, 100) > 50)
                        {
                            // switch to behaviour 7
                            object1.moveSpeed = 7;
                            return;
                        }
                        else
                        {
                            // idle state
                            object1.setIdleState(0);
                            object1.resetMotion((byte)0);
                            object1.frameTotal = 1;
                        }
                    }
                } while (object1.frameTotal == 0);

                break;
        }
    }
}
