/*
 * Static int helpers: wrapping an index backward, plus truncating division, remainder and
 * multiply-add.
 */
package com.app.math;

public class IntMath {

    /**
     * Steps back one with wraparound, so index 0 with length 5 gives 4; this expects 0 <= index <
     * length.
     */
    public static int previousIndex(int index, int length) {
        return (index + length - 1) % length;
    }

    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }

    public static int multiplyAdd(int value, int addend, int factor) {
        return value * factor + addend;
    }
}
