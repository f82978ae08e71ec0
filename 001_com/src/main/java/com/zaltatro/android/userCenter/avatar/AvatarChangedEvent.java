package com.zaltatro.android.userCenter.avatar;

/**
 * Posted on EventBus when the user's avatar changed: the new avatar's url or path, and the
 * profile page it came from.
 */
public class AvatarChangedEvent {

    public final String path;
    public final int fromType;

    public AvatarChangedEvent(String path, int fromType) {
        this.path = path;
        this.fromType = fromType;
    }
}
