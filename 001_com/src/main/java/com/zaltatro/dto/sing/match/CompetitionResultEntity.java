package com.zaltatro.dto.sing.match;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * The user's latest competition: the two players, the result code (4 has its own dialog) and the
 * immunity level earned (0 none, 1 to 3 shown in a dialog); filled by Gson.
 */
public class CompetitionResultEntity {
    private PlayerBase playerBase1;
    private PlayerBase playerBase2;
    private int result;
    private int immunity;

    public PlayerBase getPlayerBase1() {
        return playerBase1;
    }

    public PlayerBase getPlayerBase2() {
        return playerBase2;
    }

    public int getResult() {
        return result;
    }

    public int getImmunity() {
        return immunity;
    }
}
