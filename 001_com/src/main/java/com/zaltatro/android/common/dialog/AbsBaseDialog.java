package com.zaltatro.android.common.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog page that an activity opens by class (AbsBaseActivity.showFragmentDialog): made with
 * its no-argument constructor, given its arguments, then shown.
 */
public abstract class AbsBaseDialog extends DialogFragment {

    /** Shows the dialog even after the host saved its state. */
    public void showDialog(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
