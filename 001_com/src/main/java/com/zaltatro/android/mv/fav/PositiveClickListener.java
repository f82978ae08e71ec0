package com.zaltatro.android.mv.fav;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;

/**
 * A dialog8 click listener for a dialog where only the positive button does something: the
 * negative button and the option rows are ignored.
 */
public abstract class PositiveClickListener implements DialogClickListener {

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onOptionClick(DialogOption option) {
    }
}
