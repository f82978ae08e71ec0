package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The download / use button of an effect row: shows the label of its state.
 */
public class ViperDownloadButton extends TextView {

    public enum ButtonState {
        DOWNLOAD("\u4e0b\u8f7d"),
        DOWNLOADING("\u4e0b\u8f7d\u4e2d"),
        USE("\u4f7f\u7528"),
        USING("\u4f7f\u7528\u4e2d");

        private final String text;

        ButtonState(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public ViperDownloadButton(Context context) {
        this(context, null);
    }

    public ViperDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(ButtonState.DOWNLOAD);
    }

    public void setState(ButtonState state) {
        setText(state.getText());
    }
}
