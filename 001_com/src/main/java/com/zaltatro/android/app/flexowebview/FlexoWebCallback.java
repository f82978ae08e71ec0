/*
 * Adds a page-change notification, carrying the last page index, to WebUrlUtils.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.web.WebUrlUtils;

public interface FlexoWebCallback extends WebUrlUtils {
    void onPageChanged(int lastPageIndex);
}
