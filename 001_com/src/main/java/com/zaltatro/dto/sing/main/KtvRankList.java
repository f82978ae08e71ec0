package com.zaltatro.dto.sing.main;

import com.zaltatro.dto.sing.scommon.PlayerBase;

import java.util.List;

/**
 * A ktv rank (city or same-city) as the server answers it: the ranked players, first one first.
 */
public class KtvRankList {
    private List<PlayerBase> playerList;

    public List<PlayerBase> getPlayerList() {
        return playerList;
    }
}
