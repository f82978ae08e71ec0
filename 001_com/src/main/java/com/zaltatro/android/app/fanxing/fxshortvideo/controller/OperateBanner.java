/*
 * Contract for a banner that receives list scrolls, slot lists and an enable flag, plus show,
 * hide, pause and destroy events.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.controller;

import android.widget.AbsListView;

import java.util.List;

public interface OperateBanner {
    void onScroll(AbsListView view);

    void setItems(List<OperateBannerController.BannerSlot> items);

    void setEnabled(boolean enabled);

    void onShow();
    void onHide();

    void onPause();
    void onDestroy();


}
