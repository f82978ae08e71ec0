/*
 * Inflated button showing the download state of an original image through a text label and a
 * cancel icon. The state is one of three strings. setState updates the icon's visibility. Each
 * text setter writes only when the current state matches its own, so text meant for another state
 * is ignored.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DebugLog;

/**
 * desc: 原图下载 按钮
 */
public class ImgDownloadButton extends RelativeLayout {

    private final String tag = ImgDownloadButton.class.getSimpleName();

    protected TextView downloadText;
    protected ImageView cancelIcon;

    /**
     * null until setState is first called; the three text setters do nothing while it is null.
     */
    private String state;

    public ImgDownloadButton(Context context) {
        super(context);
        initViews();
    }

    public ImgDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImgDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.kg_multi_images_download_btn_layout, this, true);
        downloadText = (TextView) findViewById(ResourceIds.Id.download_text);
        cancelIcon = (ImageView) findViewById(ResourceIds.Id.download_cancel_icon);
    }
    

    public String getState() {
        return state;
    }

    public void setState(String state) {
        // A null state is ignored and the previous one kept, which also keeps the string switch
        // below from throwing on null.
        if (state == null) {
            return;
        }
        this.state = state;
        updateViewForState();
    }

    public void setProgress(int progress) {
        if ("DOWNLOADING".equals(state)) {
            downloadText.setText(formatProgress(progress));
        }
    }

    public void setInitText(String text) {
        if ("DOWNLOAD".equals(state)) {
            downloadText.setText(text);
        }
    }

    public void setDownloadedText(String text) {
        if ("DOWNLOADED".equals(state)) {
            downloadText.setText(text);
        }
    }

    private void updateViewForState() {
        // DOWNLOADING is the only state that shows the cancel icon, and it resets the label to 0%.
        // An unrecognised string changes no view but is still stored.
        switch (state) {
            case "DOWNLOAD":
                cancelIcon.setVisibility(View.GONE);
                break;
            case "DOWNLOADING":
                setProgress(0);
                cancelIcon.setVisibility(View.VISIBLE);
                break;
            case "DOWNLOADED":
                cancelIcon.setVisibility(View.GONE);
                break;
        }
        if (DebugLog.isDebug) {
            DebugLog.log(tag, "updateViewForState:" + state);
        }
    }

    /**
     * Example: 42 becomes 42%.
     */
    private String formatProgress(int progress) {
        return progress + "%";
    }

}
