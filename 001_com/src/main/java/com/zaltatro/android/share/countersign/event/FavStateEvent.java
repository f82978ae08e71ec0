package com.zaltatro.android.share.countersign.event;

/**
 * A song's favourite state before a toggle: true when it was in the favourites list.
 */
public class FavStateEvent {
    public final boolean inFav;

    public FavStateEvent(boolean inFav) {
        this.inFav = inFav;
    }
}
