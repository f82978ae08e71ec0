package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;

/** A song menu entry for the song's data source (where the song came from); the song lists take such entries out of the menu. */
public abstract class SourceMenuItem extends MusicMenuItem {

    public SourceMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }
}
