package com.zaltatro.ringtone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.ringtone.PlayerController;
import com.zaltatro.ringtone.widget.LoadingDialog;

import java.util.List;

/**
 * A ringtone page: it loads on a background thread and shows on the UI thread. Messages sent
 * with sendUiMessage reach handleMessage on the UI thread, those sent with
 * sendEmptyBackgroundMessage reach handleBackgroundMessage on the page's work thread.
 */
public abstract class RingtoneBaseFragment extends DelegateFragment {

    protected Handler uiHandler;
    protected Handler workHandler;
    protected LoadingDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isAdded()) {
                    RingtoneBaseFragment.this.handleMessage(msg);
                }
            }
        };
        workHandler = new Handler(getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    /** The context of the page's host activity. */
    public Context getHostContext() {
        return getActivity();
    }

    /** Handles on the UI thread what sendUiMessage sent. */
    protected void handleMessage(Message msg) {
    }

    /** Handles on the work thread what sendEmptyBackgroundMessage sent. */
    protected void handleBackgroundMessage(Message msg) {
    }

    public void sendUiMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    public void sendEmptyUiMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public void sendEmptyBackgroundMessage(int what) {
        workHandler.sendEmptyMessage(what);
    }

    /** Queues msg for handleBackgroundMessage; msg may come from any handler. */
    public void sendBackgroundMessage(Message msg) {
        Message copy = workHandler.obtainMessage();
        copy.copyFrom(msg);
        workHandler.sendMessage(copy);
    }

    /** Queues a message with this what and obj for handleBackgroundMessage. */
    public void sendBackgroundMessage(Object obj, int what) {
        workHandler.sendMessage(workHandler.obtainMessage(what, obj));
    }

    /**
     * A listener for the ringtone player (PlayerController) that queues a what 530 message for
     * handleMessage at each change of its state, so that the page refreshes its rows.
     */
    protected PlayStateListener createPlayStateCallback() {
        return new EmptyPlayerCallback() {
            @Override
            public void onPlay() {
                sendEmptyUiMessage(530);
            }

            @Override
            public void onPause2() {
                sendEmptyUiMessage(530);
            }

            @Override
            public void onStop2() {
                sendEmptyUiMessage(530);
            }

            @Override
            public void onCompletion() {
                sendEmptyUiMessage(530);
            }

            @Override
            public void onBuffering() {
                sendEmptyUiMessage(530);
            }

            @Override
            public void onError(int what, int progress, String msg) {
                sendEmptyUiMessage(530);
            }
        };
    }

    /**
     * Gives the row of the ringtone that PlayerController plays its state (1 playing, 2 loading,
     * 0 otherwise) and every other row 0, then redraws the list.
     */
    protected void syncPlayStatus(List<? extends Ringtone> items, BaseAdapter adapter) {
        String playingHash = PlayerController.getPlayingHash();
        int status = PlayerController.getPlayStatus();
        int rowState = status == 3 ? 1 : status == 8 ? 2 : 0;
        if (items != null) {
            for (Ringtone ringtone : items) {
                boolean playing = playingHash != null && playingHash.equals(ringtone.getHash());
                ringtone.setPlayState(playing ? rowState : 0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        super.onDestroy();
    }
}
