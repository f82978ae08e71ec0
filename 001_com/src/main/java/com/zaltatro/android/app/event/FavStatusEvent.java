package com.zaltatro.android.app.event;

/** A web page reported a favourite status (the "favStatus" of its JSON; FlexoWebLogic). */
public class FavStatusEvent {

    public final int favStatus;

    public FavStatusEvent(int favStatus) {
        this.favStatus = favStatus;
    }
}
