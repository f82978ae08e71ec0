/*
 * Minimal interface the factories return: show the dialog and attach a click listener.
 */
package com.zaltatro.android.app.overlay.dialog;

import com.zaltatro.common.dialog8.DialogClickListener;

public interface OverlayDialog {

    void show();

    void setClickListener(DialogClickListener listener);

}
