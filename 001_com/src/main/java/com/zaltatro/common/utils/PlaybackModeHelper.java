/*
 * Decides which songs of a playlist may play under the listen-quality setting and the
 * playback-quality option, and picks the next index for the current play mode. Results come back
 * both as return values and through public static fields (qualityState, nextState,
 * playlistSnapshot) that callers read after a call. resolveQuality stores the active option in
 * qualityOption, which isQualityPlayable reads later through getNextIndex, so the order of calls
 * changes the outcome. All of this state is static and shared by every caller.
 */
package com.zaltatro.common.utils;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 给音乐列表排序的辅助类，过滤出特定的列表中可播放的歌曲，处理播放队列
 */
public class PlaybackModeHelper {

    /**
     * Set by filterByQuality to either the filtered array or the untouched input; its indexes line
     * up with that call's return value.
     */
    public static KGMusicWrapper[] playlistSnapshot;
    /**
     * Holds at most one entry: the quality setting mapped to the playlist that randomIndexes was
     * built from. It is cleared before every put.
     */
    private static HashMap<Integer, KGMusicWrapper[]> cacheMap = new HashMap<>();
    public static ArrayList<Integer> randomIndexes = new ArrayList<>();
    /**
     * -1 means nothing to report. resolveQuality sets 1 or 2. filterByQuality sets 3 (or 5 when
     * preloading) when no song remains, and 4 (or 6 when preloading) when the list shrank.
     */
    public static int qualityState = -1;
    /**
     * Written only by resolveQuality; until that runs, isQualityPlayable compares against -1.
     */
    private static int qualityOption = -1;
    /**
     * The values mean: 1 nothing playable, 2 random pick, 3 sequential pick, 4 single-repeat with
     * index -1.
     */
    public static int nextState;


    /**
     * 校验下载品质/音质设置
     *
     * @param isWifi    true wifi下 false 非wifi
     * @param mQuality  待播歌品质或者当前歌品质
     * @param isPreload true忽略音质设置的
     */
    public static boolean resolveQuality(boolean isWifi, int mQuality, boolean isPreload) {
        int mPlayQulaitySet = AudioPlaybackUtils.getListenQualitySetting();

        // Wi-Fi and mobile networks keep separate options, and the chosen one stays in
        // qualityOption after the method returns.
        if (isWifi) {
            qualityOption = SettingPreferences.getInstance().getPlaySongQualityOption();
        } else {
            qualityOption = SettingPreferences.getInstance().getPlaySongQualityOption4g();
        }
        DebugLog.log("KGPlayerManager", "当前设置的音质===" + mPlayQulaitySet + "," + isPreload + "," + "mQuality:" + mQuality + ", isWifi=" + isWifi + ", playQualityOption="
                + qualityOption);
        if (isPreload) {//预加载是仅针对预加载下一首有效，必须满足下一首大于等于极品
            // When preloading, every option except low quality returns true. Under the lossless
            // option the song is compared with super quality, and under any other option apart
            // from next-song it is compared with hi-res. Reaching the threshold gives state 1 and
            // falling short gives 2, while next-song always gives 2.
            if (qualityOption != PlayQuality.PLAY_LOW_QUALITY.getCode()) {
                if (qualityOption == PlayQuality.PLAY_NEXT_SONG.getCode()) {//下首播放的时候需要校验
                    //下首播放
                    qualityState = 2;
                    return true;
                } else if (qualityOption == PlayQuality.PLAY_LOSSLESS_QUALITY.getCode()) {
                    if (mQuality >= AudioQuality.QUALITY_SUPER.getCode()) {
                        //无损品质
                        qualityState = 1;
                        return true;
                    } else {
                        qualityState = 2;
                        return true;
                    }
                } else {
                    if (mQuality >= AudioQuality.QUALITY_HI_RES.getCode()) {
                        //无损品质
                        qualityState = 1;
                        return true;
                    } else {
                        qualityState = 2;
                        return true;
                    }
                }
            } else {
                // Under low quality, only a song strictly above super quality returns true, with
                // state 1. A song exactly at super falls through to -1 and false.
                if (mQuality > AudioQuality.QUALITY_SUPER.getCode()) {
                    //高品质以下
                    qualityState = 1;
                    return true;
                }
            }
        } else {//实时校验，对满足条件的直接判定通过
            // The real-time check applies only when the setting is above the highest normal level
            // and the song is below that setting. The hi-res and lossless options then pass songs
            // below their own threshold, and next-song always passes; each sets state 2.
            if (mPlayQulaitySet > AudioQuality.QUALITY_HIGHEST.getCode()) {
                //普通品质以上
                if (mQuality < mPlayQulaitySet) {
                    if (qualityOption == PlayQuality.PLAY_LOSSLESS_HIRES_QUALITY.getCode()) {
                        if (mQuality < AudioQuality.QUALITY_HI_RES.getCode()) {
                            //hires品质以上
                            qualityState = 2;
                            return true;
                        }
                    } else if (qualityOption == PlayQuality.PLAY_LOSSLESS_QUALITY.getCode()) {
                        if (mQuality < AudioQuality.QUALITY_SUPER.getCode()) {
                            //无损品质以上
                            qualityState = 2;
                            return true;
                        }
                    } else if (qualityOption == PlayQuality.PLAY_NEXT_SONG.getCode()) {
                        //下首播放
                        qualityState = 2;
                        return true;
                    }
                }
            }
        }
        qualityState = -1;
        return false;
    }

    /**
     * 过滤无版权或音质不匹配的歌曲，返回最终的playindex
     *
     * @param isPreload true预加载
     * @return 播放位置
     */
    public static int filterByQuality(boolean isWifi, KGMusicWrapper[] musiclist, int playindex, boolean isPreload) {
        ArrayList<KGMusicWrapper> finalist = new ArrayList<KGMusicWrapper>();
        int playQualityOption;
        if (isWifi) {
            playQualityOption = SettingPreferences.getInstance().getPlaySongQualityOption();
        } else {
            playQualityOption = SettingPreferences.getInstance().getPlaySongQualityOption4g();
        }
        int mPlayQulaitySet = AudioPlaybackUtils.getListenQualitySetting();
        // Filtering runs only when the option is not low quality and the setting is above the
        // highest normal level. Otherwise the list and index pass through with state -1.
        if (playQualityOption != PlayQuality.PLAY_LOW_QUALITY.getCode() && mPlayQulaitySet > AudioQuality.QUALITY_HIGHEST.getCode()) {
            for (KGMusicWrapper musicWrapper : musiclist) {
                // Songs that are unavailable, have no online song or have an empty file path skip
                // the quality check and are kept.
                if (musicWrapper.isAvailable() && musicWrapper.getOnlineSong() != null && !android.text.TextUtils.isEmpty(musicWrapper.getOnlineSong().getFilePath())) {
                    AudioQuality np = AudioPlaybackUtils.getPreferredQuality(KGCommonApplication.getContext());
                    int type = musicWrapper.getOnlineSong().resolveQuality(np).getCode();
                    // The hi-res and lossless options keep songs at or above hi-res and super
                    // respectively, next-song keeps those at or above the listen setting, and any
                    // other option drops every song that reached this check.
                    if (playQualityOption == PlayQuality.PLAY_LOSSLESS_HIRES_QUALITY.getCode()) {
                        //hires品质以上
                        if (type >= AudioQuality.QUALITY_HI_RES.getCode()) {
                            finalist.add(musicWrapper);
                        }
                    } else if (playQualityOption == PlayQuality.PLAY_LOSSLESS_QUALITY.getCode()) {
                        //无损品质以上
                        if (type >= AudioQuality.QUALITY_SUPER.getCode()) {
                            finalist.add(musicWrapper);
                        }
                    } else if (playQualityOption == PlayQuality.PLAY_NEXT_SONG.getCode()) {
                        //播放下首
                        if (type >= mPlayQulaitySet) {
                            finalist.add(musicWrapper);
                        }
                    }
                } else {
                    finalist.add(musicWrapper);
                }
            }
            if (finalist.size() == 0) {
                if (isPreload) {
                    qualityState = 5;
                } else {
                    qualityState = 3;
                }
                return -1;
            } else {
                if (finalist.size() > 0 && finalist.size() != musiclist.length) {
                    // playindex must be a valid index into musiclist. The current song is found
                    // again by identity in the filtered list. With A,B,C,D, index 2 and B removed,
                    // the result is A,C,D and index 1; if C itself was removed, the index falls
                    // back to 0.
                    KGMusicWrapper mCurrentMusic = musiclist[playindex];
                    int finalplayindex = 0;
                    for (int each = 0; each < finalist.size(); each++) {
                        if (finalist.get(each) == (mCurrentMusic)) {
                            finalplayindex = each;
                            break;
                        }
                    }
                    if (isPreload) {
                        qualityState = 6;
                    } else {
                        qualityState = 4;
                    }
                    playlistSnapshot = finalist.toArray(new KGMusicWrapper[finalist.size()]);
                    return finalplayindex;
                } else {
                    // Equal size means nothing was removed, so the original array is kept as the
                    // snapshot.
                    playlistSnapshot = musiclist;
                    qualityState = -1;
                    return playindex;
                }
            }
        } else {
            playlistSnapshot = musiclist;
            qualityState = -1;
            return playindex;
        }
    }

    /**
     * @return 最终的播放位置, 队列的播放模式决定返回值的合法性
     */
    public static int getNextIndex(KGMusicWrapper[] playlistOrig) {

        PlayMode playmode = PlaybackServiceUtil.getPlayMode();

        // 单曲循环规则
        if (playmode == PlayMode.REPEAT_SINGLE) {
            // This -1 differs from "nothing playable" only through nextState 4.
            nextState = 4;
            return -1;
        }

        int MAX_V = playlistOrig.length;
        int qualityset = AudioPlaybackUtils.getListenQualitySetting();
        if (DebugLog.enabled) {
            DebugLog.log("handleNextMusicByMode qualityset=" + qualityset);
        }

        // 随机播放规则，如果存在后台播放的列表的hash值和现在的一样,则随机播放,如果不一样,则更新缓存识别的播放列表
        if (playmode == PlayMode.RANDOM) {
            int mSongIndex;
            // The index list is rebuilt unless three things hold: a cache exists for this quality
            // setting, randomIndexes is non-empty, and isSameList accepts the cached array's hash
            // and length. playlistOrig is read only on a rebuild.
            if (!cacheMap.containsKey(qualityset) || randomIndexes.size() == 0
                    || !PlaybackServiceUtil.isSameList(
                    DisplayUtils.hashOf(cacheMap.get(qualityset)),
                    cacheMap.get(qualityset).length)) {
                randomIndexes.clear();
                for (int each = 0; each < MAX_V; each++) {
                    KGMusicWrapper musicWrapper = playlistOrig[each];
                    // Local songs are always eligible; online songs need a quality code that
                    // passes isQualityPlayable.
                    if (musicWrapper.isLocal()) {
                        randomIndexes.add(each);
                    } else {
                        if (isQualityPlayable(QualityIconHelper.toQualityCode(QualityIconHelper.getQualityIndex(musicWrapper.getOnlineSong())), qualityset)) {
                            randomIndexes.add(each);
                        }
                    }
                }
                if (randomIndexes.size() > 0) {
                    if (randomIndexes.size() == 1) {
                        mSongIndex = randomIndexes.get(0);
                    } else {
                        Random random = new Random();
                        // The pick is uniform over the eligible positions and may repeat the
                        // current song.
                        mSongIndex = randomIndexes.get(random.nextInt(randomIndexes.size()));
                    }
                } else {
                    mSongIndex = -1;
                }
                if (mSongIndex != -1) {
                    // The cache is stored only after a successful pick. An all-unplayable list
                    // therefore leaves randomIndexes empty and forces another rebuild on the next
                    // call.
                    cacheMap.clear();
                    cacheMap.put(qualityset, playlistOrig);
                    // 可以播放,成功随机播放的歌曲
                    nextState = 2;
                } else {
                    // 无可以播放的歌曲
                    nextState = 1;
                }
            } else {
                // This branch reuses the cached indexes and reports a successful pick.
                nextState = 2;
                // randomIndexes is non-empty here, since an empty one forces the rebuild branch.
                if (randomIndexes.size() == 1) {
                    mSongIndex = randomIndexes.get(0);
                } else {
                    Random rand = new Random();
                    mSongIndex = randomIndexes.get(rand.nextInt(randomIndexes.size()));
                }
            }
            return mSongIndex;
        }
        int currentIndex = PlaybackServiceUtil.getQueuePosition();
        int mSongIndex = currentIndex + 1;
        // The scan starts after the current position. Only the last index wraps to 0. With 5
        // songs, position 4 scans 0..4, and position 2 scans 3..4 and then 0..2.
        if (currentIndex == MAX_V - 1) {
            mSongIndex = 0;
        }
        // 查找最后一首音乐的下一首是否可以播放
        int min;
        // Stops at the first local song, or the first online song whose quality passes; running
        // off the end means no playable song comes after the current one.
        for (min = mSongIndex; min < MAX_V; min++) {
            KGMusicWrapper musicWrapper = playlistOrig[min];
            if (musicWrapper.isLocal()) {
                break;
            } else {
                // 忽略无版权的和音质不支持的
                if (isQualityPlayable(QualityIconHelper.toQualityCode(QualityIconHelper.getQualityIndex(musicWrapper.getOnlineSong())), qualityset)) {
                    break;
                }
            }
        }
        if (min >= MAX_V) {
            min = -1;
        }
        // Because this scan includes the current index, the current song itself is returned when
        // it is the only playable one.
        if (min == -1 && currentIndex != MAX_V - 1) {
            for (int each = 0; each <= currentIndex; each++) {
                KGMusicWrapper musicWrapper = playlistOrig[each];
                // 忽略无版权的和音质不支持的
                if (musicWrapper.isLocal()) {
                    min = each;
                    break;
                } else {
                    // 忽略无版权的和音质不支持的
                    if (isQualityPlayable(QualityIconHelper.toQualityCode(QualityIconHelper.getQualityIndex(musicWrapper.getOnlineSong())), qualityset)) {
                        min = each;
                        break;
                    }
                }
            }
        }
        if (min != -1) {
            nextState = 3;// 可以播放,成功排序后面的歌曲
        } else {
            nextState = 1; // 无可以播放的歌曲
        }

        return min;
    }

    /**
     * @param quality 待播歌品质
     * @param qualityset 当前音质设置
     * @return true 可播放
     */
    private static boolean isQualityPlayable(int quality, int qualityset) {
        // The threshold depends on the static qualityOption from the last resolveQuality call, not
        // on qualityset. The hi-res option needs at least hi-res, lossless needs at least super,
        // and any other value defers to compareQuality against the listen setting.
        if (qualityOption == PlayQuality.PLAY_LOSSLESS_HIRES_QUALITY.getCode()) {
            if (quality >= AudioQuality.QUALITY_HI_RES.getCode()) {
                return true;
            }
        } else if (qualityOption == PlayQuality.PLAY_LOSSLESS_QUALITY.getCode()) {
            if (quality >= AudioQuality.QUALITY_SUPER.getCode()) {
                return true;
            }
        } else {
            if (AudioQuality.compareQuality(quality, qualityset) >= 0) {
                return true;
            }
        }
        return false;
    }
}
