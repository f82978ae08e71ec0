/*
 * Menu entry whose icon and title come from the delete resources and whose activate runs the
 * callback given at construction. It carries no song and passes null to MusicMenuItem, so nothing
 * here may read music.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

import rx.functions.Action0;

public class UploadMenuItem extends MusicMenuItem {
    private final Action0 callback;

    public UploadMenuItem(Context context, DelegateFragment fragment, Action0 callback) {
        super(context, fragment, null);
        this.callback = callback;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.hw_viper_icon_music_menu_delete);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.hw_viper_music_menu_delete);
    }

    @Override
    public void activate() {
        // A null callback makes activate a no-op. MenuHolder still dismisses the dialog and calls
        // its own callback.
        if(callback != null) callback.call();
    }
}
