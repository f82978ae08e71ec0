/*
 * Aggregates the music hall recommendation response: banners, best albums, playlists, specials,
 * channels, singers, song cards, songs, premium and Hi-Res albums, and magazines. The JSON
 * constructor fills only bestAlbums (at most three) and banners from the info object. Every other
 * list starts empty, and the remaining references start null or false. filterBanners is a separate
 * static step that decides which parsed banners may be shown, based on view type, a cutoff date,
 * the app version name and VIP state.
 */
package com.zaltatro.hw.biz.repo.entity;

import android.content.Context;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.repo.RepoItem;
import com.zaltatro.hw.biz.viperconfig.ViperNewEntryConfigEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐馆响应对象
 */
public class HiFiRepoRecomm {

    public List<RepoItem> banners = new ArrayList<>();

    public List<HiFiRepoRecommBestAlbum> bestAlbums = new ArrayList<>();

    /** 推荐歌单 */
    public List<HiFiRepoRecommPlayList> playLists = new ArrayList<>();

    /** 专题 */
    public List<DiscoverySpecialItemEntity.SpecialItem> specialItems = new ArrayList<>();

    /** 电台 */
    public List<Channel> channels = new ArrayList<Channel>();

    /** 歌手 */
    public List<HiFiSinger> singers = new ArrayList<HiFiSinger>();

    public RecommendSongCardEntity cardEntity1;
    public RecommendSongCardEntity cardEntity2;
    public RecommendSongCardEntity cardEntity3;
    public RecommendSongCardEntity cardEntity4;
    public RecentSongResult recommHelper;

    public ViperNewEntryConfigEntity playerState;

    public List<KGSong> songs = new ArrayList<KGSong>();

    public List<ViperRecommSingleEntity> vipers = new ArrayList<>();

    public int type = 0;

    /**
     * Status flags that start false; the JSON constructor does not touch them.
     */
    public boolean loaded = false;
    public boolean failed = false;

    public List<KGSong> recentSongs = new ArrayList<KGSong>();
    public List<KGSong> otherSongs = new ArrayList<KGSong>();

    public List<PremiumAlbumCardEntity> premiumAlbums = new ArrayList<PremiumAlbumCardEntity>();

    /** Hi-Res 专区专辑 */
    public List<HifiAlbum> hiresAlbums = new ArrayList<HifiAlbum>();

    /** 音乐杂志 */
    public List<MagazineEntity> magazines = new ArrayList<MagazineEntity>();

    public static final String CS_URL = CommonConstants.CS_URL;

    public HiFiRepoRecomm() {
    }

    /**
     * Any exception, including a missing info object, is printed and swallowed. The lists keep
     * whatever was added before the failure, so an error in the banner loop still leaves the
     * parsed best albums in place.
     */
    public HiFiRepoRecomm(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("info");
            // A missing best_album array leaves bestAlbums untouched, because the clear runs only
            // when the array is present; the banner block follows the same rule.
            JSONArray array = data.optJSONArray("best_album");
            if (array != null) {
                bestAlbums.clear();
                // 最多取前3个
                int count = 3;
                if (array.length() < 3) {
                    count = array.length();
                }
                for (int i = 0; i < count; i++) {
                    // Each element is passed on as text and re-parsed by the album constructor,
                    // which catches its own parse errors; a malformed element still adds an album
                    // with default fields.
                    String aljson = array.optString(i);
                    HiFiRepoRecommBestAlbum album = new HiFiRepoRecommBestAlbum(aljson);
                    bestAlbums.add(album);
                }
            }

            array = data.optJSONArray("banner");
            if (array != null) {
                banners.clear();
                for (int i = 0; i < array.length(); i++) {
                    String aljson = array.optString(i);
                    RepoItem item = new RepoItem(aljson);
                    banners.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list in input order and leaves the input list unchanged; needFilterList must
     * not be null. viewType 1 and any unlisted type are always kept, 2 is kept until a cutoff, 3
     * only for listed versions, and 4 only when the user has no valid VIP.
     */
    public static List<RepoItem> filterBanners(Context context, List<RepoItem> needFilterList) {
        List<RepoItem> result = new ArrayList<>();
        for (RepoItem item : needFilterList) {
            String versions = item.viewContent;
            int versionType = item.viewType;
            if (versionType == 1) {
                result.add(item);
            } else if (versionType == 2) {
                // 仅在截止值之前展示
                if (UserVipHelper.isBannerExpiryEnabled() && !StringUtils.isEmpty(versions)) {
                    int simpleTime = Integer.parseInt(versions);
                    int curTime = DisplayUtils.getCurrentDate();
                    if (simpleTime > 0 && curTime >= 0 && curTime <= simpleTime) {
                        result.add(item);
                    }
                }
            } else if (versionType == 3) {
                // Plain substring test against the current version name, so a list "1.2,1.3" keeps
                // the banner on version 1.3; an empty list drops it.
                if (!StringUtils.isEmpty(versions) && versions.contains(DisplayUtils.getVersionName(context))) {
                    result.add(item);
                }
            } else if (versionType == 4) {
                if (!UserVipHelper.isVipValid()) {
                    result.add(item);
                }
            }else {
                result.add(item);
            }
        }

        return result;
    }
}
