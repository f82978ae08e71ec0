/*
 * Callback for a tapped theme thumbnail, which receives the tapped view, its theme and the preview
 * source.
 */
package com.zaltatro.android.skin.listener;

import android.view.View;

import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.widget.SkinPreviewController;

public interface ThumbClickListener {
    void onThumbClicked(View view, ThemeItem theme, SkinPreviewController.PreviewSource source);
}
