/*
 * Holds two ints, set once in the constructor and read only through the two getters.
 */
package com.zaltatro.android.app.startguide;

class IntPair {
    private int first = 0;
    private int second = 0;
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
    public int getFirst() {
        return first;
    }
    public int getSecond() {
        return second;
    }
}
