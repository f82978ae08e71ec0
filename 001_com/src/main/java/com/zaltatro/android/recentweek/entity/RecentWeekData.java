package com.zaltatro.android.recentweek.entity;

/** A user's recent week in short: how many songs, the first song's cover and the listen rank. */
public class RecentWeekData {
    private final int count;
    private final String imageUrl;
    private final int rank;

    public RecentWeekData(int count, String imageUrl, int rank) {
        this.count = count;
        this.imageUrl = imageUrl;
        this.rank = rank;
    }

    public int getCount() {
        return count;
    }

    /** May hold a "{size}" for the size to fill in. */
    public String getImageUrl() {
        return imageUrl;
    }

    public int getRank() {
        return rank;
    }
}
