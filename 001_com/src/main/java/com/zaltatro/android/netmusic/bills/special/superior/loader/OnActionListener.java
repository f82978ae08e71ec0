/*
 * Receives a dismiss notification and a click on a given View.
 */
package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.view.View;

public interface OnActionListener {
    void onDismiss();

    void onViewClick(View v);

}
