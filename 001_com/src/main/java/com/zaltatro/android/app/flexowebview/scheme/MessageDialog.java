/*
 * Message dialog subclass that returns its own body layout from applyBlur and passes null to the
 * parent constructor.
 */
package com.zaltatro.android.app.flexowebview.scheme;

import com.zaltatro.viper.R;

public class MessageDialog extends com.zaltatro.common.dialog8.popdialogs.MessageDialog {
    @Override
    public int applyBlur() {
        return R.layout.dialog_body_message_app;
    }

    protected MessageDialog() {
        super(null);
    }
}
