package com.zaltatro.framework.statistics.kpi.entity;

/**
 * What GameSearchStat reports: the search type (GameSearchStat.SEARCH_TYPE_NONE or
 * GAME_SEARCH_TYPE) and, for a game search, the game's name and the direction type.
 */
public class GameEntity {
    private int searchType;
    private String gameName;
    private int directionType;

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getGameName() {
        return gameName;
    }

    public int getDirectionType() {
        return directionType;
    }
}
