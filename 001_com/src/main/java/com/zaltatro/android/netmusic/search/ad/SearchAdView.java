/*
 * Contract for the search ad popup: show the cover bitmap, attach confirm and cancel click
 * handlers, dismiss it, and report whether it is visible.
 */
package com.zaltatro.android.netmusic.search.ad;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 搜索广告的界面
 */
public interface SearchAdView {

    public void setImage(Bitmap pic);

    public void setOnConfirmClickListener(View.OnClickListener listener);

    public void setOnCancelClickListener(View.OnClickListener listener);

    public void dismiss();

    public boolean isShowing();
}
