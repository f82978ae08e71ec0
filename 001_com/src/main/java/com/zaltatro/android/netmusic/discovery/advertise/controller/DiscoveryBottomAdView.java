/*
 * Rendering contract the controller calls on its view: choose a layout mode, set text, load an
 * image with a fallback drawable, and show the download or confirm dialog. DiscoveryBottomAdLayout
 * implements it.
 */
package com.zaltatro.android.netmusic.discovery.advertise.controller;

import com.zaltatro.android.netmusic.discovery.advertise.widget.DiscoveryBottomAdLayout;

public interface DiscoveryBottomAdView {

    void setDisplayType(@DiscoveryBottomAdLayout.DisplayType int displayType);

    void setTitleText(String title);

    void loadImage(String url, int defaultResource);

    void showDownloadDialog(String url);

    void showConfirmDialog();
}
