/*
 * Shows one bundled legal text full-screen. The text is chosen by the "url" extra rather than
 * loaded from the network. onCreate binds the views, lets getPageResourceId pick a raw resource
 * and fill in the page heading and date, reads that resource as UTF-8 through getStringResource
 * and getResource, and renders it with Html.fromHtml. Every link in the rendered text is then
 * swapped for a DetailUrlSpan, so tapping a known address opens another instance of this screen
 * through PrivacyUtil instead of a browser.
 */
package com.zaltatro.common.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class PrivacyDetailTextActivity extends Activity implements View.OnClickListener {
    private RelativeLayout bar = null;
    private TextView titleBar = null;
    private TextView content = null;
    private TextView content_title;
    private TextView content_date;
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_detail_text);
        bar = findViewById(R.id.common_title_bar);
        DisplayUtils.fitStatusBar(bar, this);
        // Either extra may be absent and come back null; a null title shows as empty text in the
        // bar.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        content = (TextView) findViewById(R.id.privacy_content);
        titleBar = (TextView) findViewById(R.id.common_title_bar_text);
        content_title = findViewById(R.id.title);
        content_date = findViewById(R.id.date);
        titleBar.setText(title);
        findViewById(R.id.common_title_bar_btn_back).setOnClickListener(this);
        try {
            // getPageResourceId writes to content_title and content_date, so it has to run after
            // those views are found above.
            int privacy_id = getPageResourceId(url);
            String htmlContent = getStringResource(privacy_id);
            content.setText(Html.fromHtml(htmlContent));
        } catch (IOException e) {
            e.printStackTrace();
        }
        CharSequence text = content.getText();
        // Only spanned text can carry links to rewrite; plain text is left as it was set.
        if (text instanceof SpannedString) {
            // A SpannedString cannot be changed, so spans are edited on this mutable copy, which
            // replaces the view's text at the end.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            URLSpan[] urlSpans = style.getSpans(0, text.length(), URLSpan.class);
            for (URLSpan span : urlSpans) {
                int start = style.getSpanStart(span);
                int end = style.getSpanEnd(span);
                int flags = style.getSpanFlags(span);
                if (DebugLog.isDebug) {
                    DebugLog.e("PrivacyUtil", "start: " + start + ", end: " + end + ", flags: " + flags);
                }
                // The old span is removed and the new one is set over the same start, end and
                // flags, so the link covers exactly the same characters. For example, a link on
                // characters 10 to 16 stays on 10 to 16.
                style.removeSpan(span);
                String url = span.getURL();
                CharSequence display = style.subSequence(start, end);
                String displayString = display.toString().replace("《", "").replace("》", "");
                style.setSpan(new DetailUrlSpan(url,this), start, end, flags);
            }
            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            content.setMovementMethod(LinkMovementMethod.getInstance());//设置可以点击
            content.setText(style);
        }
    }

    /**
     * Reads a raw resource fully into memory in 4 KB chunks until read returns -1. The finally
     * block closes the stream even when a read throws, and the IOException still reaches the
     * caller.
     */
    public byte[] getResource(int id, Context context) throws IOException {
        Resources resources = context.getResources();
        InputStream in = resources.openRawResource(id);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[1024 * 4];
        int len = 0;
        try {
            while ((len = in.read(temp, 0, temp.length)) != -1) {
                buffer.write(temp, 0, len);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    public String getStringResource(int id, Charset charset) throws IOException {
        byte[] data = getResource(id, this);
        return new String(data, charset);
    }

    /**
     * Raw files are decoded as UTF-8 by default.
     */
    public String getStringResource(int id) throws IOException {
        return getStringResource(id, Charset.forName("UTF-8"));
    }

    /**
     * Maps a known address to a raw resource and, as a side effect, sets or hides the page heading
     * and date. Matching is exact string equality, so any other address, even one with an extra
     * query, falls to the default case and shows the service agreement. For example, the SDK list
     * address hides both heading and date and returns R.raw.sdklist.
     */
    private int getPageResourceId(String url){
        int result = R.raw.service;
        switch (url) {
            case "https://h5.music.example/privacy/v-eb58cdd0/index.html":
                content_title.setText("VIPER HiFi儿童隐私政策");
                content_date.setText(R.string.privacy_date);
                result = R.raw.children;
                break;
            case "https://h5.music.example/vo-activity/9e7eebc0-41ca-11ec-aa71-99c763efcfb2/index.html":
                content_title.setText("VIPER HiFi隐私政策");
                content_date.setText(R.string.privacy_date);
                result = R.raw.privacy;
                break;
            case "https://h5.music.example/privacy/v-8c0850f0/index.html":
                content_title.setText("VIPER HiFi用户服务协议");
                content_date.setText(R.string.privacy_update_time_v1);
                result = R.raw.service;
                break;
            case "https://www.music.example/about/userpwdrule.html":
                content_title.setText("示例用户账号规则");
                content_date.setText("更新日期：2021年08月31日");
                result = R.raw.userpwdrule;
                break;
            case "https://m3ws.music.example/html/cancellation.html":
                content_title.setText("示例账号注销协议");
                content_date.setVisibility(View.GONE);
                content_date.setText("更新日期：2021年9月24日");
                result = R.raw.cancellation;
                break;
            case "https://h5.music.example/vo-activity/059d7a80-32ec-11ec-8c39-050d6134b1a1/index.html":
                content_title.setText("投诉指引");
                content_date.setVisibility(View.GONE);
                result = R.raw.copyright;
                break;
            case "https://activity.music.example/story/v-cc4b1550/index.html":
                content_title.setVisibility(View.GONE);
                content_date.setVisibility(View.GONE);
                result = R.raw.sdklist;
                break;
            default:
                content_title.setText("VIPER HiFi用户服务协议");
                content_date.setText(R.string.privacy_update_time_v1);
                result = R.raw.service;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // The back arrow in the title bar is the only view registered with this listener.
        if (view.getId() == R.id.common_title_bar_btn_back) {
            finish();
        }
    }

    /**
     * Replaces the HTML URLSpans so that links open bundled texts in this screen. It keeps the
     * default ClickableSpan drawing and holds the activity as the context used to start the next
     * screen.
     */
    private static class DetailUrlSpan extends ClickableSpan {
        private String url = "";
        private Context context;

        DetailUrlSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The checks use contains, so a link with extra characters around a known address
            // still matches. The first match in this order wins, and a link matching none does
            // nothing. The title passed here goes to the new screen's title bar, while
            // getPageResourceId sets the heading inside the page.
            if (url.contains("https://h5.music.example/privacy/v-eb58cdd0/index.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "儿童隐私政策", "https://h5.music.example/privacy/v-eb58cdd0/index.html");
            } else if (url.contains("https://h5.music.example/vo-activity/9e7eebc0-41ca-11ec-aa71-99c763efcfb2/index.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "隐私政策",
                        "https://h5.music.example/vo-activity/9e7eebc0-41ca-11ec-aa71-99c763efcfb2/index.html");
            } else if (url.contains("https://www.music.example/about/userpwdrule.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "示例用户账号规则", "https://www.music.example/about/userpwdrule.html");
            } else if (url.contains("https://m3ws.music.example/html/cancellation.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "示例账号注销协议", "https://m3ws.music.example/html/cancellation.html");
            } else if (url.contains("https://h5.music.example/vo-activity/059d7a80-32ec-11ec-8c39-050d6134b1a1/index.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "投诉指引",
                        "https://h5.music.example/vo-activity/059d7a80-32ec-11ec-8c39-050d6134b1a1/index.html");
            } else if (url.contains("https://activity.music.example/story/v-cc4b1550/index.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "第三方SDK目录", "https://activity.music.example/story/v-cc4b1550/index.html");
            } else if (url.contains("https://h5.music.example/privacy/v-8c0850f0/index.html")) {
                PrivacyUtil.startPrivacyTextActivity(context, "用户服务协议", "https://h5.music.example/privacy/v-8c0850f0/index.html");
            }
        }
    }
}
