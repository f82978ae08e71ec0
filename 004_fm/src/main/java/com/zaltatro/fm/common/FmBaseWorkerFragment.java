package com.zaltatro.fm.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * An FM page with a worker thread: messages sent to mBackgroundHandler run handleBackgroundMessage
 * on the worker, those sent to mUiHandler run handleUiMessage on the main thread. The worker
 * starts in onCreate and quits in onDestroy. mActivity is the activity the page is attached to.
 */
public abstract class FmBaseWorkerFragment extends DelegateFragment {

    private HandlerThread workerThread;
    protected Handler mBackgroundHandler;
    protected Handler mUiHandler;
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        mBackgroundHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUiMessage(msg);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBackgroundHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    /** A new skin is in force, and with it a new background: onSkinBgChanged runs after the views took it. */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        onSkinBgChanged();
    }

    /** The skin's background changed; pages that draw it themselves redraw it here. */
    protected void onSkinBgChanged() {
    }

    protected void handleBackgroundMessage(Message msg) {
    }

    protected void handleUiMessage(Message msg) {
    }

    public void sendEmptyUiMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    public void sendUiMessage(Message msg) {
        mUiHandler.sendMessage(msg);
    }

    public void sendEmptyBackgroundMessage(int what) {
        mBackgroundHandler.sendEmptyMessage(what);
    }

    /** Keeps the index of the page this fragment shows in its arguments, under "index". */
    public void setShownIndex(int index) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }
}
