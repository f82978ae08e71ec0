/*
 * Callbacks AlbumPreviewPresenter uses to drive the preview screen. The refresh methods each
 * repaint one widget from presenter state, and the show methods report a refused selection or a
 * refused original-size change.
 */
package com.zaltatro.android.app.msgchat.image.send.albumpre;

import com.zaltatro.android.app.msgchat.image.base.BaseView;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;

import java.util.List;

public interface AlbumPreviewView extends BaseView {
    void showContentView(List<ImageItem> photos, int currentIndex);

    void refreshPageInfo(final String pageTitle);

    void refreshSelected(boolean selected);

    void refreshSelectedCount(int count);

    void refreshOriginalSelected(boolean selected);

    void refreshOriginalInfo(String sizeText);

    void showOriginalSizeExceed();

    void showCannnotSelectedMore();

    void showImageFormatNotSupport();
}
