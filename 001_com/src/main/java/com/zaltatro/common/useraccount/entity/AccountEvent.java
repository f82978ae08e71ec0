package com.zaltatro.common.useraccount.entity;

/**
 * An account notice posted on the EventBus: the action it names (for example that the music
 * privilege couldn't be fetched), or, as ModifyResult, the outcome of a password change.
 */
public class AccountEvent {
    public final String action;

    public AccountEvent(String action) {
        this.action = action;
    }

    public static class ModifyResult {
        public final boolean success;

        public ModifyResult(boolean success) {
            this.success = success;
        }
    }
}
