/*
 * Click listener that also receives item actions carrying a value and an album flag.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.view.View;

public interface ItemActionListener extends View.OnClickListener {
    void onItemAction(View view, Object value, boolean isAlbum);
}
