package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;

/** A song menu entry that every menu carries by default; the card lists take such entries out. */
public abstract class DefaultMenuItem extends MusicMenuItem {

    public DefaultMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }
}
