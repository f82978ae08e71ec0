package com.zaltatro.android.app.deskwidget;

/**
 * A colour scheme of the desktop lyric: the colour of the sung part, the colour of the rest, and
 * the positions of the two colour seek bars that give them.
 */
public class ColorPickItem {

    private final int highlightColor;
    private final int textColor;
    private final int playedProgress;
    private final int unplayedProgress;

    public ColorPickItem(int highlightColor, int textColor, int playedProgress, int unplayedProgress) {
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        this.playedProgress = playedProgress;
        this.unplayedProgress = unplayedProgress;
    }

    public int highlightColor() {
        return highlightColor;
    }

    public int textColor() {
        return textColor;
    }

    public int playedProgress() {
        return playedProgress;
    }

    public int unplayedProgress() {
        return unplayedProgress;
    }
}
