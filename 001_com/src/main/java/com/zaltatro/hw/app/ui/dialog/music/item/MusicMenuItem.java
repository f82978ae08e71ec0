/*
 * Base for song menu entries that keeps the context, fragment and song that subclasses read and
 * supplies the default title color.
 */
package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.viper.R;

public abstract class MusicMenuItem implements IconEntry {

    protected final Context        context;
    protected final DelegateFragment fragment;
    /**
     * May be null: UploadMenuItem passes null here.
     */
    protected final KGMusic        music;

    public MusicMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        this.context  = context;
        this.fragment = fragment;
        this.music    = music;
    }

    // Text color of the menu title
    @Override
    public int getLayoutRes() {
        // Returns a resolved color int, not a resource id. MenuHolder passes it straight to
        // setTextColor.
        return context.getResources().getColor(R.color.white_50alpha);
    }
}
