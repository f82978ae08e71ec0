package com.zaltatro.android.app.avatar;

/** Posted on the event bus when the main screen's "mine" tab is tapped (HiFiMainFragmentContainer). */
public class AvatarContract {

    public final boolean selected;

    public AvatarContract(boolean selected) {
        this.selected = selected;
    }
}
