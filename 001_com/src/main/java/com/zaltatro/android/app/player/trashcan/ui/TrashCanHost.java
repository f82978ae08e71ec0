package com.zaltatro.android.app.player.trashcan.ui;

import android.view.LayoutInflater;

/** The page that shows the trash can list; it lends the adapter its inflater for the rows. */
public interface TrashCanHost {
    LayoutInflater getInflater();
}
