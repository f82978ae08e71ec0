/*
 * A clickable link in privacy text that picks how to open its address. It opens the detail screen
 * when showDialog is set, otherwise the system browser when openInBrowser is set, and otherwise
 * the bundled text screen through PrivacyUtil. It draws in a fixed color without an underline.
 */
package com.zaltatro.common.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class PrivacyLinkSpan extends ClickableSpan {
    private final Context context;
    private final String url;
    private final String title;
    private boolean showDialog;
    private boolean openInBrowser = false;

    public PrivacyLinkSpan(Context context, String title, String url, boolean showDialog, boolean openInBrowser) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.showDialog = showDialog;
        this.openInBrowser = openInBrowser;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (showDialog) {
            PrivacyUtil.startPrivacyDetailActivity(context, title, url);
        } else {
            // Any failure to start the VIEW intent, such as no app being able to open the address,
            // is swallowed so that a tap does not crash.
            if (openInBrowser) {//在浏览器中打开
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse(url);
                    intent.setData(contentUrl);
                    // With a null context the tap does nothing on this path.
                    if (context != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            } else {
                PrivacyUtil.startPrivacyTextActivity(context, title, url);
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#FFFFCD64"));
    }
}
