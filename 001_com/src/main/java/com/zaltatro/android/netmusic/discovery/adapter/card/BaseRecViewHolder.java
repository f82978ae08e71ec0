package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.view.View;

import com.bumptech.glide.l;

public abstract class BaseRecViewHolder implements View.OnClickListener {
    protected DiscoveryRecAdapter.ItemCallback callback;
    protected l requestManager;

    public BaseRecViewHolder(l requestManager, DiscoveryRecAdapter.ItemCallback callback) {
        this.requestManager = requestManager;
        this.callback = callback;
    }

    public void release() {
        if (requestManager != null) {
            requestManager = null;
        }
        if (callback != null) {
            callback = null;
        }
    }
}
