/*
 * Annotation that doubles as a list of page names: each String constant's value is exactly its own
 * identifier. DialogDelegate.openPage and startPage mark their target parameter with it, so
 * callers pass one of these names. Because they are annotation members, the constants are
 * implicitly public static final, and they can be used as switch case labels.
 */
package com.zaltatro.ktv.delegate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ClassName {
    String JudgesMainFragment = "JudgesMainFragment";
    String JudgesCourseFragment = "JudgesCourseFragment";
    String InviteSongMainFragment = "InviteSongMainFragment";
    String ZoneHomeFragment = "ZoneHomeFragment";
    String ZoneSettingFragment = "ZoneSettingFragment";
    String ZoneBlankFragment = "ZoneBlankFragment";
    String MyOpusListFragment = "MyOpusListFragment";
    String MyPropertyFragment = "MyPropertyFragment";
    String FriendDynamicListFragment = "FriendDynamicListFragment";
    String RecordFragment = "RecordFragment";
    String PlayOpusFragment = "PlayOpusFragment";

    String LiveRoomListFragment = "LiveRoomListFragment";
    String LiveRoomHotFragment = "LiveRoomHotFragment";
    String MatchMainFragment = "MatchMainFragment";
    String MatchAuditionFragment = "MatchAuditionFragment";
    String MatchRankingFragment = "MatchRankingFragment";
    String SearchSongFragment = "SearchSongFragment";
    String SongMainFragment = "SongMainFragment";
    String ThemeSongFragment = "ThemeSongFragment";
    String SongDetailFragment = "SongDetailFragment";
    String LBSNearbyMainFragment = "LBSNearbyMainFragment";
    String LBSSameCityFragment = "LBSSameCityFragment";
    String AuditionMainFragment = "AuditionMainFragment";
    String AuditionRadioFragment = "AuditionRadioFragment";
    String MessageContactsFragment ="MessageContactsFragment";




}
