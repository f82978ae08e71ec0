package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.viper.R;

import java.util.HashMap;

/**
 * The monthly-proxy notices, keyed as the screens read them: "open" (subscribe), "" (trial) and
 * "active". The carrier's own notice service can't be had, so they come from the app's notice
 * strings.
 */
public class NoticeTextProvider {

    public HashMap<String, Spanned> load(Context context) {
        HashMap<String, Spanned> texts = new HashMap<String, Spanned>();
        texts.put("open", Html.fromHtml(context.getResources().getString(R.string.unicom_sub_notice)));
        texts.put("", Html.fromHtml(context.getResources().getString(R.string.unicom_try_notice)));
        texts.put("active", Html.fromHtml(context.getResources().getString(R.string.unicom_active_notice)));
        return texts;
    }

    public HashMap<String, Spanned> getNoticeTexts() {
        return load(KGCommonApplication.getContext());
    }
}
