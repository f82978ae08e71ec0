package com.zaltatro.common.dialog8;

/**
 * One option row of a dialog: its text and its position. The dialog sets the index as the row is
 * added, so the id that click handlers switch on follows the order in which options were added.
 */
public class DialogOption {
    private CharSequence text;
    private int index;

    public DialogOption(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return index;
    }
}
