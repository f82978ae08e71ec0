package com.zaltatro.framework.netmusic.bills.entity;

import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

/**
 * One page of a ranking's songs: the songs, the ranking's size and the title they are counted
 * under, as RankingListApi reads them.
 */
public class RankSongResult extends BillsInfo {
}
