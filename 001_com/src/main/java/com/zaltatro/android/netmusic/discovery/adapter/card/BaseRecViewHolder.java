/*
 * Base for discovery card holders that keep a Glide RequestManager for loading images and the
 * adapter's item callback. Subclasses supply onClick, and release drops both references so a
 * released holder holds neither.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.view.View;

import com.bumptech.glide.RequestManager;

public abstract class BaseRecViewHolder implements View.OnClickListener {
    protected DiscoveryRecAdapter.ItemCallback callback;
    protected RequestManager requestManager;

    public BaseRecViewHolder(RequestManager requestManager, DiscoveryRecAdapter.ItemCallback callback) {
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
