package com.zaltatro.common.config.update;

import java.util.List;

/** What one fetch brought: the cursor reached and the decrypted config profiles, in order. */
public class ConfigResult {
    public final int cursorId;
    public final List<String> profiles;

    public ConfigResult(int cursorId, List<String> profiles) {
        this.cursorId = cursorId;
        this.profiles = profiles;
    }
}
