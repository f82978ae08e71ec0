package com.zaltatro.android.setting.bootsound.event;

/** A boot sound was chosen; isModifyName tells that its shown name changed with it. */
public class BootSoundSetEvent {

    public final boolean isModifyName;
    private final String bootSoundName;

    public BootSoundSetEvent(String bootSoundName, boolean isModifyName) {
        this.bootSoundName = bootSoundName;
        this.isModifyName = isModifyName;
    }

    public String getBootSoundName() {
        return bootSoundName;
    }
}
