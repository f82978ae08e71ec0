package com.zaltatro.framework.musicfees.ui.delegatetask.base;

import android.content.Context;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

/**
 * Base of the delegates that MusicFeeUiUtils makes for each kind of fee task. The dialog layers
 * below show the task's prompts; this layer hands the user's "download now" on to the delegate
 * that knows what to download.
 */
public abstract class DelegateTaskBase extends AbsDialogDelegateFeeTask {

    public DelegateTaskBase(FeeTask task) {
        super(task);
    }

    public Context getContext() {
        return context;
    }

    /** All the items of the fee task this delegate shows. */
    public List<FeeTaskItem<?>> getFeeTaskItems() {
        return getTask().getItems();
    }

    protected void showToastText(String text) {
        ToastUtils.showToast(context, text);
    }

    /**
     * The user confirmed the download prompt. The download delegates take it under either hook
     * name; each overrides one of them.
     */
    @Override
    protected void startDownloadNow() {
        onDownload();
        onConfirmClick();
    }

    protected void onDownload() {
    }

    protected void onConfirmClick() {
    }
}
