/*
 * Holds an int count paired with a double ratio; no shown method changes either after
 * construction.
 */
package com.zaltatro.android.app.flexowebview;

public class CountRatioPair {
    private int count;
    private double ratio;

    public CountRatioPair(int count, double ratio) {
        this.count = count;
        this.ratio = ratio;
    }

    public int getCount() {
        return count;
    }

    public double getRatio() {
        return ratio;
    }
}
