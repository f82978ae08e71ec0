package com.zaltatro.fm.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.hw.app.util.MarketUtils;

/**
 * The play menu's operate dialog for the radio on air, shown when the standalone FM app
 * ("com.zaltatro.fm") can't be launched: mode 2 play back, mode 3 download. OK opens the app's
 * market page and hands the radio it was opened for to the listener.
 */
public class RadioOperateDialog extends CenterViewDialog {

    public interface OnFinishedListener {
        void onFinishDealWithEntry(RadioEntry entry);
    }

    public static final int MODE_PLAY_BACK = 2;
    public static final int MODE_DOWNLOAD = 3;

    private static final String FM_APP_PACKAGE = "com.zaltatro.fm";

    private final OnFinishedListener listener;
    private final RadioEntry entry;

    public RadioOperateDialog(final Context context, OnFinishedListener listener, int mode) {
        super(context, null);
        this.listener = listener;
        this.entry = KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
        setTitleText(entry != null && !TextUtils.isEmpty(entry.getName()) ? entry.getName() : "酷FM");
        TextView message = new TextView(context);
        message.setText(mode == MODE_DOWNLOAD ? "下载节目需要安装酷FM，是否前往下载？" : "回听节目需要安装酷FM，是否前往下载？");
        addCenterView(message);
        setOkText("去下载");
        setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openMarketDetail(context, FM_APP_PACKAGE);
                dismiss();
                if (RadioOperateDialog.this.listener != null) {
                    RadioOperateDialog.this.listener.onFinishDealWithEntry(entry);
                }
            }
        });
    }
}
