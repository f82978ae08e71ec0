/*
 * Contract for accepting a View.OnClickListener to use for click events.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.view.View;

public interface ClickHandler {

    void setClickHandler(View.OnClickListener listener);

}
