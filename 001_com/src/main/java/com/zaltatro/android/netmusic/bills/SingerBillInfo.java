package com.zaltatro.android.netmusic.bills;

import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;

import java.util.ArrayList;

/**
 * What the singer page's detail tab shows. OldSingerDetailFragment fills it from the singer detail
 * answer (intro, detailIntro, extraInfo, name, id), the similar singers (relatedSingers), the
 * singers found under the same name (nameSingers) and the extra tab text (tabExtra), and hands it
 * to SingerDetailAdapter.setBillInfo.
 */
public class SingerBillInfo {
    public long singerId;
    public String singerName;
    public String intro;
    public String detailIntro;
    public String extraInfo;
    public ArrayList<SingerSongEntity> relatedSingers;
    public ArrayList<SingerInfo> nameSingers;
    public String tabExtra;
}
