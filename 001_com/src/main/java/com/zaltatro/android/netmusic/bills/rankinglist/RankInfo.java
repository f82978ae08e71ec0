package com.zaltatro.android.netmusic.bills.rankinglist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ranking list as the rank module serves it: the header of a ranking page
 * (RankingSingleSongFragment, RankingAlbumSongFragment) and a row of the discovery ranking list
 * (DiscoveryRankListAdapter), which may hold child ranks and the names of its top songs.
 */
public class RankInfo {
    private int rankId;
    private String rankName;
    private int rankType;
    private int rankPeriod;
    private int rankVersion;
    private String imageUrl;
    private String listImageUrl;
    private String detailImageUrl;
    private String intro;
    private String updateFrequency;
    private List<RankInfo> childRanks;
    private List<String> topSongNames;

    /**
     * Reads one rank object of the rank module ("rankid", "rankname", "ranktype", "intro",
     * "imgurl", "bannerurl", "banner7url", "update_frequency", "children", "songinfo").
     * Returns null for a null object.
     */
    public static RankInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RankInfo info = new RankInfo();
        info.rankId = json.optInt("rankid");
        info.rankName = json.optString("rankname");
        info.rankType = json.optInt("ranktype");
        info.rankPeriod = json.optInt("volid");
        info.rankVersion = json.optInt("rank_cid");
        info.intro = json.optString("intro");
        info.imageUrl = json.optString("imgurl");
        info.listImageUrl = json.optString("bannerurl", info.imageUrl);
        info.detailImageUrl = json.optString("banner7url", info.imageUrl);
        info.updateFrequency = json.optString("update_frequency");
        JSONArray children = json.optJSONArray("children");
        if (children != null && children.length() > 0) {
            info.childRanks = new ArrayList<>(children.length());
            for (int i = 0; i < children.length(); i++) {
                RankInfo child = parse(children.optJSONObject(i));
                if (child != null) {
                    info.childRanks.add(child);
                }
            }
        }
        JSONArray songs = json.optJSONArray("songinfo");
        if (songs != null && songs.length() > 0) {
            info.topSongNames = new ArrayList<>(songs.length());
            for (int i = 0; i < songs.length(); i++) {
                Object song = songs.opt(i);
                String name = song instanceof JSONObject
                        ? ((JSONObject) song).optString("songname") : String.valueOf(song);
                info.topSongNames.add(name);
            }
        }
        return info;
    }

    public int getRankId() { return rankId; }
    public String getRankName() { return rankName; }
    public int getRankType() { return rankType; }
    public int getRankPeriod() { return rankPeriod; }
    public int getRankVersion() { return rankVersion; }
    public String getImageUrl() { return imageUrl; }
    public String getListImageUrl() { return listImageUrl; }
    public String getDetailImageUrl() { return detailImageUrl; }
    public String getIntro() { return intro; }
    /** The same text as {@link #getIntro()}: the ranking's description. */
    public String getDescription() { return intro; }
    public String getUpdateFrequency() { return updateFrequency; }
    public List<RankInfo> getChildRanks() { return childRanks; }
    public List<String> getTopSongNames() { return topSongNames; }
}
