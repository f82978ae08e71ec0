/*
 * Shows a confirm-style pop dialog that deletes the cached file of one MV. The constructor starts
 * a dedicated HandlerThread and binds deleteHandler to it. initLayout shows a blocking progress
 * dialog and posts MSG_REFRESH to that worker. The worker checks the download task, deletes its
 * database rows and posts 1 or 2 to uiHandler. uiHandler then toasts, broadcasts on success, hides
 * the progress dialog, quits the worker looper and dismisses the dialog.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.DownloadTaskDao;

public class DeleteMvCacheDialog extends PopDialog {
    private View contentView3;
    private Context context3;
    private MV mv = null;
    ProgressDialog progressDialog = null;
    private DeleteHandler deleteHandler = null;
    private TextView contentText;

    public DeleteMvCacheDialog(Context context, MV mv) {
        super(context);
        this.context3 = context;
        this.mv = mv;
        // setContentText writes into this view, so it must be found here before any caller sets
        // text.
        contentText = (TextView) findViewById(R.id.content_txt);
        // Each dialog gets its own worker thread, which keeps running until releaseBlur quits its
        // looper.
        HandlerThread thread = new HandlerThread("DeleteMV thread");
        thread.start();
        deleteHandler = new DeleteHandler(thread.getLooper());
    }

    @Override
    protected View createBodyView() {
        contentView3 = LayoutInflater.from(getContext()).inflate(
                R.layout.setting_confirm_dialog_content_layout, null);
        return contentView3;
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    @Override
    protected void initLayout() {
        applyBlur();
        // Clearing first keeps at most one pending delete request in the worker queue.
        deleteHandler.removeMessages(DeleteHandler.MSG_REFRESH);
        deleteHandler.sendEmptyMessage(DeleteHandler.MSG_REFRESH);
    }

    @Override
    protected void onNegativeButtonClick() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread constructing the
     * dialog; the toasts and dismiss run there rather than on the worker.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(getContext(), "删除MV缓存成功");
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action_delete_mv_over"));
                    break;
                case 2:
                    ToastUtils.showToast(getContext(), "删除MV缓存失败");
                    break;
            }
            // Runs after either result, so the progress dialog and the worker thread are released
            // once the result is reported.
            releaseBlur();
            DeleteMvCacheDialog.this.dismiss();
        }

        ;
    };

    private void applyBlur() {
        // Reused across calls; the two cancel flags stop the user from closing it while the delete
        // is running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context3);
        }
        progressDialog.setMessage(getContext().getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void releaseBlur() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (deleteHandler != null) {
            // Drops any queued delete requests before quitting, and quit then ends the
            // HandlerThread's loop.
            deleteHandler.removeCallbacksAndMessages(null);
            if (deleteHandler.getLooper() != null) {
                deleteHandler.getLooper().quit();
            }
        }
    }

    // Deletes the cached MV file on the worker thread, then reports the result to uiHandler
    private class DeleteHandler extends Handler {
        private static final int MSG_REFRESH = 3;

        public DeleteHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            long fileId = mv.getFileId();
            CommonServiceUtil2.logMessage(mv.getCachePath(), "DelHandler,用户手动删除mv缓存", false, true);
            // Readiness is read before deleteByFileIds runs, so the reported result reflects the
            // task before its rows are removed; the rows are deleted in either case.
            boolean ret = DownloadFacade.isTaskReady(fileId, 7);
            DownloadTaskDao.deleteByFileIds(new long[]{fileId});
            if (ret) {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessage(1);
            } else {
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessage(2);
            }
        }
    }
}
