package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;

/** A song menu entry for removing the song from the list it is shown in; the song lists take such entries out of the menu. */
public abstract class RemovableMenuItem extends MusicMenuItem {

    public RemovableMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }
}
