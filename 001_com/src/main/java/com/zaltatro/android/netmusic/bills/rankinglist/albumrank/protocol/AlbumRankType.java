/*
 * Int constants for the rank type that loadRank and AlbumRankPackage take.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.protocol;

public @interface AlbumRankType {
    int ALL_RANK = 0;//all
    int ONEDAY_RANK = 1;//oneday
    int SEVENDAYS_RANK = 2;//sevendays
}
