package com.zaltatro.common.settings.autodownload;

import android.content.Context;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;

/**
 * The "save while listening" choice: a dialog that turns the storing of songs played online on or
 * off, and tells its listener the choice.
 */
public class AutoDownloadUtil {

    public interface OnChangeListener {
        void onAutoDownloadChanged(boolean open);
    }

    private final Context context;
    private OnChangeListener listener;
    private MessageDialog dialog;

    public AutoDownloadUtil(Context context) {
        this.context = context;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /** Offers to switch the setting over from its present state. */
    public void showDialog() {
        final boolean open = AudioSettingsPreferences.getInstance().isAutoDownloadSong();
        if (dialog == null) {
            dialog = new MessageDialog(context);
            dialog.setTitle("边听边存");
        }
        dialog.setMessage(open ? "关闭后，在线播放的歌曲不再保存到本地" : "开启后，在线播放的歌曲会同时保存到本地");
        dialog.setPositiveText(open ? "关闭" : "开启");
        dialog.setNegativeText("取消");
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (listener != null) {
                    listener.onAutoDownloadChanged(!open);
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
