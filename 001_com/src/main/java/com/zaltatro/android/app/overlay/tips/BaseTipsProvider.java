/*
 * Holds the context and type code for each TipsProvider subclass; it implements none of the
 * interface methods itself.
 */
package com.zaltatro.android.app.overlay.tips;

import android.content.Context;

public abstract class BaseTipsProvider implements TipsProvider {

    protected int type;

    protected Context context;

    public BaseTipsProvider(Context context, int type) {
        this.context = context;
        this.type = type;
    }
}
