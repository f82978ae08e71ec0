package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * Base for an MVP view that is a swipe-tab pager. Its pages come from an adapter, so the content
 * view that createContentView makes is only handed to bindView, not added as a child. The view and
 * the presenter are set up once, by initView: a pager built with new calls it after super, one
 * inflated from XML gets it from onFinishInflate or onAttachedToWindow.
 */
public abstract class BaseMvpSwipeViewPager<P extends MvpPresenter> extends SwipeViewPage implements PageLifecycleListener {

    protected P presenter;
    protected View contentView;
    private boolean initialized = false;

    public BaseMvpSwipeViewPager(@NonNull Context context) {
        this(context, null);
    }

    public BaseMvpSwipeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    /** Runs in the constructor, before initView; subclass fields are not set yet. */
    protected void onInit() {
    }

    /**
     * Makes and binds the content view, then the presenter. Only the first call has an effect.
     */
    protected void initView() {
        if (!initialized) {
            initialized = true;
            // mContext is the view's own context, set by View.
            contentView = createContentView(mContext);
            bindView(contentView);
            presenter = createPresenter();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /** Shows the page at position, scrolling to it when smoothScroll is set. */
    public void selectItem(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    public void setSlidingEnabled(boolean enabled) {
        if (enabled) {
            enableSliding();
        } else {
            disableSliding();
        }
    }

    /** The user can swipe between the pages again. */
    public void enableSliding() {
        unlockSwipe();
    }

    /** Swipes no longer change the page; selectItem still does. */
    public void disableSliding() {
        lockSwipe();
    }

    @Override
    public void onCreate() {
        if (presenter != null) {
            presenter.onCreate();
        }
    }

    @Override
    public void onStart() {
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onRecycle() {
        if (presenter != null) {
            presenter.onRecycle();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An inflated pager may reach the window without onFinishInflate having set it up.
        initView();
        if (presenter != null) {
            presenter.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    protected abstract View createContentView(Context context);

    protected abstract void bindView(View contentView);

    protected abstract P createPresenter();
}
