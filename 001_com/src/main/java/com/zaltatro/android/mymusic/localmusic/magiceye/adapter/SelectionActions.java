/*
 * Contract for taking an action click listener and switching whether items are selectable.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.view.View;

public interface SelectionActions {

    void setActionListener(View.OnClickListener listener);

    void setSelectable(boolean selectable);

}
