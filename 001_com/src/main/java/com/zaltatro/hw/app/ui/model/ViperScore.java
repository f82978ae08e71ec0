/*
 * Wraps a single int score set at construction, with no accessor declared.
 */
package com.zaltatro.hw.app.ui.model;

public class ViperScore {
    private int score;

    public ViperScore(int score){
        this.score = score;
    }
}
