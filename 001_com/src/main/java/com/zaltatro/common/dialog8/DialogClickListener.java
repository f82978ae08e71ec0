package com.zaltatro.common.dialog8;

/**
 * Receives the clicks of a dialog8 dialog: its two buttons and its option rows.
 */
public interface DialogClickListener extends DialogListener {
    void onPositiveClick();
}
