package com.zaltatro.android.mv.fav;

/**
 * A favourite MV was added or removed: which (id or hash) and how.
 */
public class MvChangeEvent {
    public boolean isAdd;
    public long mvId;
    public String mvHash;
}
