/*
 * Callback for a tap on a dialog option, given the dialog and the tapped view.
 */
package com.zaltatro.common.useraccount.widget;

import android.app.Dialog;
import android.view.View;

public interface DialogClickListener {
    void onOptionClick(Dialog dialog, View v);
}
