package com.zaltatro.fm.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.hw.app.util.MarketUtils;

/**
 * Shown when the standalone FM app ("com.zaltatro.fm", 酷FM in AppSchemeTable) can't be launched
 * for one of its features: mode 2 play back, mode 3 download. OK opens the app's market page.
 */
public class FmAppGuideDialog extends CenterViewDialog {

    private static final String FM_APP_PACKAGE = "com.zaltatro.fm";

    public FmAppGuideDialog(final Context context, int mode) {
        super(context, null);
        setTitleText("酷FM");
        TextView message = new TextView(context);
        message.setText(mode == 3 ? "下载节目需要安装酷FM，是否前往下载？" : "回听节目需要安装酷FM，是否前往下载？");
        addCenterView(message);
        setOkText("去下载");
        setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openMarketDetail(context, FM_APP_PACKAGE);
                dismiss();
            }
        });
    }
}
