/*
 * Message-only dialog: the constructor sets the text, hides the title, selects button mode 0 and
 * sets the negative button's text to empty.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

public class MusicCloudHintDialog extends MessageDialog {

    public MusicCloudHintDialog(Context context, String message) {
        super(context);
        bindMessage(message);
    }

    private void bindMessage(String message) {
        setMessage(message);
        setTitleVisible(false);
        setButtonMode(0);
        setNegativeText("");
    }
}
