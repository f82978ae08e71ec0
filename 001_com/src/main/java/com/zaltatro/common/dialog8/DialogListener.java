package com.zaltatro.common.dialog8;

/**
 * Receives the clicks of a dialog8 dialog that has a cancel button and option rows.
 */
public interface DialogListener {
    void onNegativeClick();

    void onOptionClick(DialogOption option);
}
