/*
 * Base class for a LinearLayout that holds an MVP presenter and forwards PageLifecycleListener
 * callbacks and view events to it. The constructors call init, which creates the content view; the
 * one-time setup (bindView, createPresenter, then afterInit) runs in initParams, reached from
 * onFinishInflate, onAttachedToWindow or reload, whichever comes first. Until then presenter is
 * null and each forwarded call is skipped. Creation with new requires the CreatableByNew marker
 * and is rechecked by a posted runnable that throws if setup has not happened. resumed keeps final
 * onResume and onPause from delivering the same transition twice.
 */
package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DebugLog;

public abstract class BaseMvpLinearLayout<P extends MvpPresenter> extends LinearLayout implements PageLifecycleListener {

    /**
     * Assigned only by initParams; forwarding methods check for null, so lifecycle calls before
     * setup have no effect on the presenter.
     */
    protected P presenter;
    protected Context context;
    protected View view;
    /**
     * True after a delivered resume until the next pause; lets onResume and onPause skip
     * duplicates.
     */
    protected boolean resumed;
    /**
     * Written only by the one-argument constructor, after field initializers have already run, so
     * init sees true for views made with new.
     */
    protected boolean creatingByNew = false;
    /**
     * One-shot guard for initParams, also read by the runnable posted in init.
     */
    private boolean initialized = false;

    /**
     * Construction with new; the flag is set before init so the CreatableByNew check runs.
     */
    public BaseMvpLinearLayout(@NonNull Context context) {
        super(context);
        creatingByNew = true;
        init(context);
    }

    /**
     * Used when inflating from XML, where onFinishInflate later runs the setup.
     */
    public BaseMvpLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseMvpLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 根据构造方法走不同的初始化逻辑
     * @param context Context
     */
    public void init(Context context) {
        final long startTime = System.currentTimeMillis();
        this.context = context;
        // Called from the constructor, before subclass field initializers run, so an override
        // cannot use the subclass's own fields yet.
        view = createContentView(context);
        // 根据 create by new 和 create by xml 走不同逻辑
        if (creatingByNew) {
            // 通过 new 构造时必须实现 CreatableByNew
            if (!(this instanceof CreatableByNew)) {
                // Fails construction with an Error when a view is built with new and does not
                // implement CreatableByNew.
                throw new Error("请阅读注释，确保已充分理解 new 方式构造此MVP控件的风险, " +
                        "须在 super 之后主动调用 initByNewMethod() 。");
            }
            // Deferred through the view's message queue so the creator can first attach the view
            // or call reload; throws if setup still has not run when it executes.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        throw new Error("请阅读注释，确保已充分理解 new 方式构造此MVP控件的风险。");
                    }
                }
            });
        }
        if (DebugLog.enabled) {
            // 初始化耗时检查
            long initCost = System.currentTimeMillis() - startTime;
            // Logged only if DebugLog.enabled is set: 3000 ms goes to debug, 4500 ms to warn,
            // under 2000 ms is not logged.
            if (initCost >= 2000 && initCost < 4000) {
                DebugLog.debug("BASE_MVP_TAG", "init cost more than 2s :" + getClass().getSimpleName());
            } else if (initCost >= 4000) {
                DebugLog.warn("BASE_MVP_TAG", "init cost more than 4s :" + getClass().getSimpleName());
            }
        }
    }

    /**
     * Lets a subclass run the one-time setup before attachment; after initialized is set it
     * returns without doing anything.
     */
    protected void reload() {
        initParams();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML-inflated views get their setup here, with all children already present.
        initParams();
    }

    /**
     * 初始化 View 和 Presenter（唯一入口）
     */
    private void initParams() {
        // Setting the flag first means reentrant calls during setup return at once and an
        // exception in setup prevents any retry.
        if (!initialized) {
            // 将此方法内逻辑视作初始化逻辑，全程只执行一次。
            initialized = true;
            long startTime = System.currentTimeMillis();
            // Views are bound before the presenter is created so it can rely on them; afterInit
            // follows with presenter available.
            bindView(view);
            presenter = createPresenter();
            afterInit();
            if (DebugLog.enabled) {
                // 初始化耗时检查
                long initParamsCost = System.currentTimeMillis() - startTime;
                // Same two bands as in init, measuring bindView, createPresenter and afterInit
                // together.
                if (initParamsCost >= 2000 && initParamsCost < 4000) {
                    DebugLog.debug("BASE_MVP_TAG", "initParams cost more than 2s :" + getClass().getSimpleName());
                } else if (initParamsCost >= 4000) {
                    DebugLog.warn("BASE_MVP_TAG", "initParams cost more than 4s :" + getClass().getSimpleName());
                }
            }
        }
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
    public void onRecycle() {
        if (presenter != null) {
            presenter.onRecycle();
        }
    }

    @Override
    public final void onResume() {
        // Repeated resumes are ignored until a pause. The hook precedes presenter.onResume; the
        // method is final, so subclasses use onResumeHook.
        if (!resumed) {
            resumed = true;
            onResumeHook();
            if (presenter != null) {
                presenter.onResume();
            }
        }
    }

    @Override
    public final void onPause() {
        // Only acts if a resume was delivered; onPauseHook runs before presenter.onPause.
        if (resumed) {
            resumed = false;
            onPauseHook();
            if (presenter != null) {
                presenter.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor; the presenter gets it and the new
        // visibility as passed in.
        if (presenter != null) {
            presenter.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onFinishInflate may be skipped, so initialize here as well.
        initParams();
        // Each attach notifies the presenter, but only the first can build it; views created with
        // new receive their presenter on this path.
        if (presenter != null) {
            presenter.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach does not clear presenter, so reattaching reuses it and calls onAttach again.
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    /**
     * Invoked from init during construction; the result is kept in view and later given to
     * bindView.
     */
    protected abstract View createContentView(Context context);

    protected abstract void bindView(View view);

    /**
     * A null result leaves every forwarding method inactive for this view.
     */
    protected abstract P createPresenter();

    /**
     * Optional; runs once, after presenter is assigned.
     */
    protected void afterInit() {}

    /**
     * Runs on each effective resume, before presenter.onResume.
     */
    protected void onResumeHook() {
        // do nothing
    }

    protected void onPauseHook() {
        // do nothing
    }

}
