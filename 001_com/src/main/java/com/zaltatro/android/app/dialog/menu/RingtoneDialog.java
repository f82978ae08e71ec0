/*
 * Lets the user mark one or more ring types for a local file and apply them on confirm. It extends
 * the BottomListDialog from the common dialog8.bottomlist package, not the same-named class in
 * this package, and uses its setItems list and checkedPositions. Confirming posts a message that
 * arrives 100 ms later on handler, which calls setAsRingtone once for each checked position. Each
 * call records a statistics event on a new thread, maps the position to a RingtoneManager type,
 * sets the ringtone through AudioPlaybackUtils and toasts the outcome.
 */
package com.zaltatro.android.app.dialog.menu;

import android.app.Activity;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.ResourceIds.Res_Layout2;
import com.zaltatro.common.ResourceIds.Res_StringRes2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.bottomlist.BottomListDialog;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.statistics.kpi.KpiEvent;

public class RingtoneDialog extends BottomListDialog implements DialogListener {

    private Toast     toast;
    private String[]  ringNames = new String[3];
    private KGSong    song;
    private KGFile    file;
    private View      titleView;
    private boolean   fromPlayer;
    /**
     * Never assigned, so it is 0, and messages whose what is 0 trigger the ring setting.
     */
    private static int MSG_SET_RING;


    /**
     * A no-argument Handler binds to the Looper of the thread that builds the dialog, so
     * setAsRingtone runs on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_SET_RING) {
                for (Integer checkedPositions1 : checkedPositions) {
                    setAsRingtone(checkedPositions1);
                }
            }
        }
    };


    public RingtoneDialog(Activity context, KGFile file) {
        super(context, null);
        this.context = context;
        this.file = file;
        initButtons(context);
    }

    @Override
    public void show() {
        // The dialog is shown only when isIpForbidden() returns true; otherwise
        // showForbiddenTip(1007) runs and nothing opens.
        if (IpCheckHelper.isIpForbidden()) {
            super.show();
        }else {
            IpCheckHelper.showForbiddenTip(1007);
        }
    }

    private void initButtons(Context context) {

        ringNames[0] = context.getString(Res_StringRes2.menu_ring_ringtone);
        ringNames[1] = context.getString(Res_StringRes2.menu_ring_notification);
        ringNames[2] = context.getString(Res_StringRes2.menu_ring_alarm);

        addTextItem("确定");
        setDialogListener(this);

        setItems(ringNames);

        // Assumes the returned array has at least one element; when its first id is zero or
        // negative, removeFile is called with the same path.
        long ringId[] = DatabaseQuery.queryIdsByPath(context,getFilePath());
        if (ringId[0] <= 0){
            CommonServiceUtil2.removeFile(getFilePath());
        }
    }

    @Override
    public void onNegativeClick() {
        super.onNegativeClicked();
    }

    @Override
    public void onOptionClick(DialogOption option) {
        if (option.getId() == 0) {
            // Only option id 0 acts, and the work is posted with a 100 ms delay instead of running
            // inside the click callback.
            Message msg = handler.obtainMessage(MSG_SET_RING);
            handler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    protected View initLayout() {
        titleView = getLayoutInflater().inflate(Res_Layout2.ringtone_setting_title, null);
        return titleView;
    }

    private String getFilePath() {
        // song takes priority over file, the same as in getFileName; with neither set, the result
        // is an empty string.
        if (song != null) return song.getSongPath();
        if (file != null) return file.getFilePath();
        return "";
    }

    private String getFileName() {
        if (song != null) return song.getSongName();
        if (file != null) return file.getFileName();
        return "";
    }

    private void setAsRingtone(int position) {
        // With no song and no file, nothing happens, not even the statistics event.
        if (song == null && file == null) return;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (DebugLog.enabled) {
                    DebugLog.log("ring_debug", "本地-设置铃声");
                }

                // Only the event's fourth argument differs: 9 when opened from the player and 1
                // otherwise.
                if (fromPlayer) {
                    if (DebugLog.enabled) {
                        DebugLog.log("ring_debug",
                                "isFromPlayer 播放页-设置铃声");
                    }

                    StatisticsDispatcher.dispatch(new KpiEvent(context, 4, 0, 9, 0));
                } else {
                    StatisticsDispatcher.dispatch(new KpiEvent(context, 4, 0, 1, 0));
                }
            }
        }).start();
        // Positions 0 to 2 map to ringtone, notification and alarm, 3 maps to TYPE_ALL, and any
        // other value keeps TYPE_RINGTONE. For example, position 1 gives TYPE_NOTIFICATION.
        int type = RingtoneManager.TYPE_RINGTONE;

        switch (position) {
            case 0:
                type = RingtoneManager.TYPE_RINGTONE;
                break;
            case 1:
                type = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case 2:
                type = RingtoneManager.TYPE_ALARM;
                break;
            case 3: {
                int count = 2;
                for (int i = 0; i < count; i++) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                }
                type = RingtoneManager.TYPE_ALL;
                break;
            }
        }

        DebugLog.log("kugou", "path==" + getFilePath() + ",name=" + getFileName() + ",type=" + type);
        if (AudioPlaybackUtils.setAsRingtoneByPath(getContext(), type, getFilePath())) {
            showToast(getContext().getString(Res_StringRes2.set_ring_tip,
                    getFileName(), ringNames[position]));
        } else {
            showToast(getContext().getString(Res_StringRes2.set_ring_tip_failure));
        }
    }

    public void showToast(String text) {
        // One Toast is created lazily from the application context and reused, with its text
        // updated on each call.
        if (toast == null) {
            toast = Toast.makeText(KGCommonApplication.getContext(), "", Toast.LENGTH_SHORT);
        }
        ToastUtils.setText(toast, text);
        toast.show();
    }


}
