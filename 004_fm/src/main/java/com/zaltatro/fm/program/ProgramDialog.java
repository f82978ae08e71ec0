package com.zaltatro.fm.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.zaltatro.common.dialog8.SafeDialog;

/**
 * The play page's programme list dialog. The page recolours it while it shows: the theme colour
 * first, then the blurred page bitmap over it when there is one.
 */
public class ProgramDialog extends SafeDialog {

    public ProgramDialog(Context context) {
        super(context);
    }

    public void setBgColor(int color) {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null && getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }
}
