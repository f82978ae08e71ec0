/*
 * Carries one change to the user account: an event flag fixed at construction plus optional
 * avatar, name, signature and type values. Each setter returns the same instance, so a caller can
 * chain them while building one event.
 */
package com.zaltatro.android.useraccount.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户账号改变事件
 */
public class ModifyUserEvent {

    private int eventFlag;
    public String avatar;
    public String name;
    public String signature;

    public int type;

    /**
     * Source-retained marker with no members, so nothing of it remains in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModifyType {
    }


    public ModifyUserEvent(int eventFlag) {
        this.eventFlag = eventFlag;
    }

    public int getEventFlag() {
        return eventFlag;
    }

    public ModifyUserEvent setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public ModifyUserEvent setName(String name) {
        this.name = name;
        return this;
    }

    public ModifyUserEvent setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public ModifyUserEvent setType(int type) {
        this.type = type;
        return this;
    }
}
