package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.CacheManager;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the sections of a user's profile page (head, photos, works, purchases, recent week).
 * The section's layout is inflated into rootView (its root is rootView's first child, headerView),
 * then initView binds the views. Each section keeps the last answer of its request in a cache file
 * (readCache/saveCache) and its requests in subscriptions, which release() ends.
 */
public class GuestBaseHeader {
    protected Context context;
    protected long userId;
    protected FrameLayout rootView;
    protected View headerView;
    protected DelegateFragment fragment;
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    private final SparseArray<View> sections = new SparseArray<>();

    public GuestBaseHeader(Context context, int layoutId, long userId) {
        this.context = context;
        this.userId = userId;
        rootView = new FrameLayout(context);
        LayoutInflater.from(context).inflate(layoutId, rootView, true);
        headerView = rootView.getChildAt(0);
        initView();
    }

    /** Binds the section's views; rootView is inflated by then. */
    protected void initView() {
    }

    /** Keeps the view that shows the given section of the page. */
    protected void registerSection(int section, View view) {
        sections.put(section, view);
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public View getView() {
        return rootView;
    }

    protected String readCache(String topic, String key) {
        return CacheManager.open(context, topic).getString(key);
    }

    protected void saveCache(String topic, String key, String value) {
        CacheManager.open(context, topic).putString(key, value);
    }

    /** Ends the section's requests; the page calls it when it is destroyed. */
    public void release() {
        subscriptions.clear();
        sections.clear();
    }
}
