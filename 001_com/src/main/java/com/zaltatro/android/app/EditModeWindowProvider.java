/*
 * Contract for a host that supplies its edit-mode footer and can show or hide that window.
 */
package com.zaltatro.android.app;

import com.zaltatro.android.common.widget.EditModeFooter;

public abstract interface EditModeWindowProvider {

    public abstract EditModeFooter getEditModeWindow();

    public abstract void hideEditModeWindow(boolean flag);

    public abstract void showEditModeWindow(int i);
}
