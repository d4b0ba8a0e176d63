/*
 * Checks StatCalculator's motion helpers against worked values.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatCalculatorTest {
    private StatCalculator motion = new StatCalculator();

    @Test
    public void walkingMovesAlongTheDirection() {
        // scaleByB adds 30 to 100 at direction 0, subtracts it at 18 and leaves 100 at 9. scaleByA
        // gives the same results with the directions shifted by 9.
        assertEquals(130, motion.scaleByB(100, 30, 0));
        assertEquals(70, motion.scaleByB(100, 30, 18));
        assertEquals(100, motion.scaleByB(100, 30, 9));
        assertEquals(130, motion.scaleByA(100, 30, 9));
        assertEquals(70, motion.scaleByA(100, 30, 27));
        assertEquals(100, motion.scaleByA(100, 30, 0));
    }

    @Test
    public void accelerationAddsToTheDistanceEachTick() {
        // sumProducts(10, 2, 4, 3) is expected to be 20, and 11 when the second argument is -1.
        assertEquals(10 + 4 + 2 * 3, StatCalculator.sumProducts(10, 2, 4, 3));
        assertEquals(10 + 4 - 3, StatCalculator.sumProducts(10, -1, 4, 3));
    }

    @Test
    public void aJumpRisesThenGravityBringsItDown() {
        byte gravity = 4;
        // With gravity 4 the result starts at 0, goes below 0 at step 5 and above 0 at step 40.
        assertEquals(0, motion.scaleByAWithByte(0, 60, 27, 0, gravity));
        assertTrue(motion.scaleByAWithByte(0, 60, 27, 5, gravity) < 0);
        assertTrue(motion.scaleByAWithByte(0, 60, 27, 40, gravity) > 0);
        assertEquals(100 + 60 * 5 / 5, motion.scaleByBDiv5(100, 60, 0, 5));
        assertEquals(100 - 60 * 5 / 5, motion.scaleByBDiv5(100, 60, 18, 5));
    }
}
