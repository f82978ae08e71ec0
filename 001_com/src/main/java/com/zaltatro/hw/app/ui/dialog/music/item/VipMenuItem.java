package com.zaltatro.hw.app.ui.dialog.music.item;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;

/** A song menu entry of the VIP kind; the song lists take such entries out of the menu. */
public abstract class VipMenuItem extends MusicMenuItem {

    public VipMenuItem(Context context, DelegateFragment fragment, KGMusic music) {
        super(context, fragment, music);
    }
}
