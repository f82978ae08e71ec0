/*
 * Shows a pop dialog whose body is inflated from the layout returned by applyBlur. Whatever
 * background the base class passes is replaced with a fixed fav-delete background drawable.
 * setMessage writes to the text view found while building the body, so it works only after
 * createBodyView has run.
 */
package com.zaltatro.android.netmusic.bills.special.superior.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.media.R;

import com.zaltatro.common.dialog8.PopDialog;

public class SpecialFavDeleteDialog extends PopDialog{
    private int dialogType=-1;
    private String dialogText=null;
    protected TextView messageView;

    public SpecialFavDeleteDialog(Context context) {
        super(context);
    }

    @Override
    protected View createBodyView() {
        View view= LayoutInflater.from(getContext()).inflate(applyBlur(),null);
        messageView= (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    public void show() {
        super.show();
    }
    @Override
    protected void setBackgroundImage(Drawable drawable) {
        // Ignores the drawable it is given and always passes the fixed background resource to the
        // base class.
        super.setBackgroundImage(getContext().getResources().getDrawable(com.zaltatro.viper.R.drawable.viper_special_fav_delete_dialog_bg));
    }

    /**
     * messageView stays null until createBodyView has inflated the body.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public int applyBlur() {
        return com.zaltatro.viper.R.layout.dialog_special_fav_delete;
    }
}
