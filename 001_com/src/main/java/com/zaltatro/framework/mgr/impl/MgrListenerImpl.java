package com.zaltatro.framework.mgr.impl;

import android.content.Context;

import com.zaltatro.framework.mgr.IMgrListener;

/**
 * The listener KGPlayerManager creates for its helper managers; nothing is asked of it yet.
 */
public class MgrListenerImpl implements IMgrListener {

    public MgrListenerImpl(Context context) {
    }
}
