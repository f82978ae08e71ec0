package com.zaltatro.dto.sing.match;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * The player the user's judge selection went to, or none; filled by Gson.
 */
public class JudgeSelectResult {
    private PlayerBase playerBase;

    public PlayerBase getPlayerBase() {
        return playerBase;
    }
}
