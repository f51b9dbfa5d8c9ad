/*
 * Checks IntMath: previousIndex wraps 0 round to 4 of 5, and divide and remainder truncate toward
 * zero, so -7 by 2 gives -3 and -1.
 */
package com.app.math;

import com.ixvotec.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IntMathTest extends AppTestCase {

    @Test
    public void indexWrapsAndArithmeticIsIntegral() {
        assertEquals(4, IntMath.previousIndex(0, 5));
        assertEquals(2, IntMath.previousIndex(3, 5));
        assertEquals(-3, IntMath.divide(-7, 2));
        assertEquals(-1, IntMath.remainder(-7, 2));
        assertEquals(13, IntMath.multiplyAdd(3, 1, 4));
    }
}
