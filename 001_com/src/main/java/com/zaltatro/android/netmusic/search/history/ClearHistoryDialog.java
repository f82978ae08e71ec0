/*
 * Confirmation dialog for clearing search history. createBodyView inflates the message layout and
 * keeps its text view, setMessage writes into that view, and show recolors the text when the
 * inherited skinBackgroundEnabled flag is off.
 */
package com.zaltatro.android.netmusic.search.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.media.R;

import com.zaltatro.common.dialog8.PopDialog;

public class ClearHistoryDialog extends PopDialog {

    protected TextView messageView;

    @SuppressWarnings("deprecation")
    public ClearHistoryDialog(Context context) {
        super(context);
    }

    @Override
    protected View createBodyView() {
        View view = LayoutInflater.from(getContext()).inflate(getBodyLayoutRes(), null);
        // messageView is assigned only here, so setMessage works only after createBodyView has
        // run; before that the field is null.
        messageView = (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    public void show() {
        super.show();
        if (!skinBackgroundEnabled) {
            messageView.setTextColor(getContext().getResources().getColor(com.zaltatro.viper.R.color.skin_primary_text));
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    protected void setBackgroundImage(Drawable drawable) {
        // Whatever drawable is passed in, this dialog's own clear-history background resource is
        // handed to the parent instead.
        drawable = getContext().getResources().getDrawable(com.zaltatro.viper.R.drawable.clear_history__dialog_bg);
        super.setBackgroundImage(drawable);
    }

    public int getBodyLayoutRes() {
        return com.zaltatro.viper.R.layout.clear_history_dialog_body_message;
    }
}
