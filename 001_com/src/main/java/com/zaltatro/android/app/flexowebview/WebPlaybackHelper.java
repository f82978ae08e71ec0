/*
 * Turns JSON requests from web pages into playback. It parses song data, applies a requested sound
 * effect, starts or queues songs, and reports the result by loading a javascript: URL that calls
 * the page's named callback. playSongList runs parseMusicList, which also sets listType, and
 * applyEffect before any checks. applyEffect records the current equalizer state into eqEnabled
 * and eqPreset before changing it, so effect 0 can reapply that state. The effect helpers push the
 * same values to both the playback service and EqManager.
 */
package com.zaltatro.android.app.flexowebview;

import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.android.app.event.PlayEvent;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.listener.FeeListener;
import com.zaltatro.framework.musicfees.listener.FeeListenerRegistry;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.util.ViperUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPlaybackHelper {
    private boolean effectApplied = false;
    /**
     * Holds the last list kind set by setSourceType: -1 for single songs or empty input, otherwise
     * 24, 2 or 23. An unknown type keeps the previous value.
     */
    public int listType = -1;
    protected boolean eqEnabled = false;
    /**
     * Holds the preset saved by saveEqState. It keeps its prior value, initially -3, when neither
     * equalizer is open, and applyPresetEffect branches on it.
     */
    protected int eqPreset = -3;
    /**
     * Holds the listener currently registered with FeeListenerRegistry; registerFeeListener
     * removes it before replacing it.
     */
    private FeeListener feeListener;

    /**
     * 点击播一首歌
     */
    public void handleSingleSong(AbsBaseActivity activity, String params, FeeCallback feeCallback, WebUrlUtils fragment) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // Both stay null if params is not valid JSON. Missing keys give empty strings or 0 through
        // the opt methods, and an empty AndroidCallback means no page callback is sent.
        String AndroidCallback = null;
        PlayEvent playEvent = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            AndroidCallback = jsonObject.optString("AndroidCallback");
            String type = jsonObject.optString("type");
            int id = jsonObject.optInt("id");
            String name = jsonObject.optString("name");
            String img = jsonObject.optString("img");
            String singerName = jsonObject.optString("singerName");
            int exclusiveType = jsonObject.optInt("exclusiveType");
            int exclusiveFrom = jsonObject.optInt("exclusiveFrom");
            playEvent = new PlayEvent();
            playEvent.setId(id);
            playEvent.setType(type);
            playEvent.setName(name);
            playEvent.setImg(img);
            playEvent.setSingerName(singerName);
            playEvent.setExclusiveType(exclusiveType);
            playEvent.setExclusiveFrom(exclusiveFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When isIpForbidden returns false, a tip with code 1001 is shown and the page is told
        // playback failed. Otherwise the fee listener is registered and the PlayEvent is posted on
        // the default EventBus for its subscribers to handle.
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1001);
            // 起播失败，需要通知flexo页面
            sendPlayModeCallback(fragment, AndroidCallback);
            return;
        }

        registerFeeListener(fragment, AndroidCallback);
        if (playEvent != null) {
            EventBus.getDefault().post(playEvent);
        }
    }

    /**
     * 专门针对flexo页面做处理
     */
    public void playSongList(final AbsBaseActivity activity, final String title, String from, final String params, final FeeCallback feeCallback, WebUrlUtils fragment) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // applyEffect runs here, before the list or IP check, so a requested effect is applied
        // even when no song can be played.
        List<KGMusic> list = parseMusicList(title, params);
        applyEffect(params);
        String AndroidCallback = null;
        int addToPlayList = 0;

        try {
            JSONObject jsonObject = new JSONObject(params);
            AndroidCallback = jsonObject.optString("AndroidCallback");
            addToPlayList = jsonObject.optInt("addToPlayList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isJump = isJumpEnabled(params);
        // An empty or unparsable info array makes parseMusicList return null, which leads to the
        // failure callback in the final else.
        if (list != null && list.size() > 0) {
            boolean showDialog = false;

            // Uses the same gate as handleSingleSong: a false isIpForbidden result shows tip 1001
            // and reports failure before anything is recorded or played.
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                showDialog = true;
            }
            if (showDialog) {
                // 起播失败，需要通知flexo页面
                sendPlayModeCallback(fragment, AndroidCallback);
                return;
            }

            // History is saved with the full list size before playback starts. The trace below
            // fires only when the title contains the fixed keyword, with fo built as
            // pageTag/payCode/first song's display name.
            openPlaylistFragment(params, list.size());
            if (!TextUtils.isEmpty(title) && title.contains("杂志")) {
                BackgroundServiceUtil.trackTask(new ItemTask(activity, EasyTraceEvent.EVENT_20065).setFo(ViperUtils.getPageTag() + "/" + ViperUtils.getPayCode() + "/" + list.get(0).getDisplayName()));
            }
            //当前播放
            if (PlaybackServiceUtil.isCurrentSong(list.get(0))) {
                // The first song is already the current one, so playback is not restarted. The
                // page gets status 1 with that song's hash, mix song id and album id, and the
                // queue is refreshed.
                if (fragment != null && !TextUtils.isEmpty(AndroidCallback)) {
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("flexo-log-web", "callBackTag:" + AndroidCallback);
                    }
                    fragment.loadUrl("javascript:" + AndroidCallback + "(" + buildPlayModeStatus(true, list.get(0).getHash(), list.get(0).getMixSongId(), list.get(0).getAlbumId()) + ")");
                }
                PlaybackServiceUtil.refreshQueue();
            } else {
                // listOid and specialId are only used by playAll; missing keys default to 0.
                int specialId = 0;
                long listOid = 0;
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    listOid = jsonObject.optLong("listOid");
                    specialId = jsonObject.optInt("specialId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                registerFeeListener(fragment, AndroidCallback);
                // Only the first parsed song is added to the existing queue, and only when
                // addToPlayList is 1, the queue is not empty and radio is not playing. Any other
                // case replaces the queue with the whole list, starting at index 0.
                boolean isTelecomPlaying = PlaybackServiceUtil.isRadioPlaying();
                if (!isTelecomPlaying && !PlaybackServiceUtil.isQueueEmpty() && addToPlayList == 1) {
                    try {
                        PlaybackServiceUtil.addSong(KGApplication.getContext(), list.get(0), true, from, feeCallback);
                    } catch (CommonException e) {
                        e.printStackTrace();
                    }
                } else {
                    PlaybackServiceUtil.playAll(KGApplication.getContext(), list, 0, -3L, from, feeCallback, listOid, specialId);
                }
            }
            // The jump to the player happens after either branch, including when the song was
            // already current.
            if (isJump) {
                finishToPlayer(activity);
            }
        } else {
            // 起播失败，需要通知flexo页面
            sendPlayModeCallback(fragment, AndroidCallback);
        }
    }

    /**
     * Acts only with a fragment and a non-empty callback name. The previous listener is removed
     * first, so repeated plays do not stack listeners from this helper.
     */
    private void registerFeeListener(WebUrlUtils fragment, String AndroidCallback) {
        if (fragment != null && !TextUtils.isEmpty(AndroidCallback)) {
            FeeListenerRegistry.getInstance().removeListener(feeListener);
            feeListener = new FeeListener() {
            };
            FeeListenerRegistry.getInstance().addListener(feeListener);
        }
    }

    /**
     * Reports failure: for a callback named cb the page loads javascript:cb({...}) with status
     * "0", an empty hash, mixsongId 0 and an empty albumID.
     */
    private void sendPlayModeCallback(WebUrlUtils fragment, String AndroidCallback) {
        if (fragment != null && !TextUtils.isEmpty(AndroidCallback)) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("flexo-log-web", "callBackTag:" + AndroidCallback);
            }
            fragment.loadUrl("javascript:" + AndroidCallback + "(" + buildPlayModeJson(false, null) + ")");
        }
    }

    /**
     * @param playableItem 可以是KGMusicWrapper或者是KGMusic
     */
    public static String buildPlayModeJson(boolean isPlaying, Object playableItem) {
        // These defaults cover null or any other type: empty hash, id 0 and empty album id. A
        // wrapper's album id is converted with String.valueOf, while KGMusic already holds it as a
        // string.
        String hash = "";
        long mixsongId = 0;
        String albumID = "";
        if (playableItem instanceof KGMusicWrapper) {
            KGMusicWrapper musicWrapper = (KGMusicWrapper) playableItem;
            hash = musicWrapper.getHash();
            mixsongId = musicWrapper.getMixSongId();
            albumID = String.valueOf(musicWrapper.getAlbumId());
        } else if (playableItem instanceof KGMusic) {
            KGMusic music = (KGMusic) playableItem;
            hash = music.getHash();
            mixsongId = music.getMixSongId();
            albumID = music.getAlbumId();
        }
        return buildPlayModeStatus(isPlaying, hash, mixsongId, albumID);
    }

    private static String buildPlayModeStatus(boolean isPlaying, String hash, long mixsongId, String albumID) {
        try {
            JSONObject result = new JSONObject();
            // status is the string "1" or "0", not a boolean, and a null album id is written as
            // "". Any exception returns an empty string, so the page callback would then be called
            // with no argument.
            result.put("status", isPlaying ? "1" : "0");
            result.put("hash", hash);
            result.put("mixsongId", mixsongId);
            result.put("albumID", albumID != null ? albumID : "");
            if (DebugLog.isDebug) {
                DebugLog.logInfo("flexo-log-web", "getPlayModeStatus:" + result.toString());
            }
            return result.toString();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return "";
    }

    private List<KGMusic> parseMusicList(String title, String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // info must be present as a string holding a JSON array. A missing key or bad JSON
            // sends control to the outer catch, so the method returns null rather than a partial
            // list.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("info"));
            List<KGMusic> list = new ArrayList<>();
            int len = jsonArray.length();
            String SourceType = "";
            String fo = "";
            String path = jsonObject.optString("isFromH5PageUrl");
            SourceType = jsonObject.optString("sendKPISource");
            // Parsing also updates listType here, as a side effect.
            setSourceType(SourceType);
            // With no isFromH5PageUrl, the title is the source path. Otherwise the last non-empty
            // URL segment is taken, for example "/pages/abc" gives "abc". It is cut down to the
            // bare keyword if it contains one of three fixed keywords, then joined after the title
            // with the path builder.
            if (TextUtils.isEmpty(path)) {
                fo = title;
            } else {
                String[] split = path.split("/");
                String lastPath = "";
                if (split != null && split.length > 0) {
                    for (int i = split.length - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(split[i])) {
                            lastPath = split[i];
                            break;
                        }
                    }
                }
                if (lastPath.contains("歌单")) {
                    lastPath = "歌单";
                } else if (lastPath.contains("专辑")) {
                    lastPath = "专辑";
                } else if (lastPath.contains("排行榜")) {
                    lastPath = "排行榜";
                }
                fo = MediaPathConstants.newPathBuilder().addSegment(title).addSegment(lastPath).toString();
            }
            // specialId and global_collection_id come from the top level and are copied onto every
            // song.
            int specialId = jsonObject.optInt("specialId");
            String global_collection_id = jsonObject.optString("global_collection_id");
            // An empty info array skips the loop and falls through to return null, not an empty
            // list.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject songJson = jsonArray.getJSONObject(i);
                    KGMusic kgSong = new KGMusic();
                    kgSong.setSourceCode(toSourceCode(SourceType));

                    // getString and getLong throw when any song lacks filename or filesize, which
                    // drops the whole list. The filename is formatted and split into singer and
                    // song name.
                    SongNameInfo songNameInfo = SongTitleParser.parseBracketTitle(StringUtils.formatFileName(songJson.getString("filename")));
                    kgSong.setSingerName(songNameInfo.getSingerName());
                    kgSong.setSongName(songNameInfo.getSongName());
                    kgSong.setFileSize(songJson.getLong("filesize"));
                    String hashVal = songJson.optString("hash");
                    kgSong.setHash(hashVal);
                    kgSong.setTypeCode(300);
                    kgSong.setBitrate(songJson.optInt("bitrate"));
                    kgSong.setDuration(songJson.optLong("duration"));
                    kgSong.setMvHash(songJson.optString("mvhash"));
                    kgSong.setM4aFileSize((long) songJson.optInt("m4afilesize"));
                    kgSong.setHash320(songJson.optString("320hash"));
                    kgSong.setFileSize320(songJson.optLong("320filesize"));
                    // 最高可用音质：0=无，2=sq，3=res，4=super
                    int quality = 0;
                    // Checks run in rising order and each valid hash overwrites quality, so the
                    // last valid one wins. For example, valid sq and res hashes with an empty
                    // super hash give 3.
                    String sqhash = songJson.optString("sqhash");
                    if (isValidHash(sqhash)) {
                        quality = 2;
                        kgSong.setSqHash(sqhash);
                        kgSong.setSqFileSize(songJson.optLong("sqfilesize"));
                        kgSong.setSqDuration(songJson.optLong("sqduration"));
                    }

                    String resFileHash = songJson.optString("resfilehash");
                    if (isValidHash(resFileHash)) {
                        quality = 3;
                        kgSong.setResFileHash(resFileHash);
                        kgSong.setResFileSize(songJson.optLong("resfilesize"));
                        kgSong.setResDuration(songJson.optLong("resduration"));
                    }

                    String superFileHash = songJson.optString("superfileHash");
                    if (isValidHash(superFileHash)) {
                        quality = 4;
                        kgSong.setSuperFileHash(superFileHash);
                        kgSong.setSuperFileSize(songJson.optLong("superfileSize"));
                        kgSong.setSuperDuration(songJson.optLong("superduration"));
                    }
                    kgSong.setHighestQuality(quality);

                    kgSong.setFeeType(songJson.optInt("feetype"));
                    kgSong.setAlbumId(songJson.optString("album_id"));
                    kgSong.setMixId(songJson.optLong("mixId"));
                    kgSong.setProviderMask(16);
                    kgSong.setSourcePath(fo);
                    kgSong.setSpecialId(specialId);
                    kgSong.setGlobalCollectionId(global_collection_id);

                    MusicTransParamUtils.applyTransParam(songJson, kgSong);

                    // Privilege parsing has its own try, so a failure there is only logged in
                    // debug builds and the song is still added.
                    try {
                        int info_privilege = songJson.optInt("privilege");
                        int is_privilege_320 = songJson.optInt("320privilege");
                        int is_privilege_flac = songJson.optInt("sqprivilege");
                        kgSong.setPrivileges(info_privilege, is_privilege_320, is_privilege_flac);
                        if (DebugLog.isDebug) {
                            DebugLog.logInfo("inflateKGSong", "privilege:" + kgSong.getPrivilege());
                        }
                    } catch (Exception e) {
                        if (DebugLog.isDebug) {
                            DebugLog.logError("inflateKGSong", Log.getStackTraceString(e));
                        }
                    }
                    list.add(kgSong);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A hash counts as usable only when it is non-empty and differs from the constant string it is
     * compared with. The quality tiers above depend on this check.
     */
    private boolean isValidHash(String hash) {
        return !TextUtils.isEmpty(hash) && !"00000000000000000000000000000000".equals(hash);
    }

    /**
     * Maps the page's source type to listType: empty or single gives -1, album 24, special 2,
     * rankList 23. Any other value leaves listType as it was.
     */
    public void setSourceType(String type) {
        if (TextUtils.isEmpty(type)) {
            listType = -1;
        }
        if ("single".equals(type)) {
            listType = -1;
        } else if ("album".equals(type)) {
            listType = 24;
        } else if ("special".equals(type)) {
            listType = 2;
        } else if ("rankList".equals(type)) {
            listType = 23;
        }
    }

    private void applyEffect(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // getInt throws when effect is missing or not numeric. The empty catch swallows that
            // before saveEqState runs, so nothing is saved or changed.
            int effect = jsonObject.getInt("effect");
            if (DebugLog.isDebug) {
                DebugLog.logDebug("eq-effect", "音效值：" + effect);
            }

            // State is saved before any change, so effect 0 reapplies the state just read. Each
            // call overwrites the saved values.
            saveEqState();

            // Effect 0 reapplies the saved state. Effects 1 to 4 first reset bands to the default
            // and then apply one mode. Any other value changes nothing after the save.
            switch (effect) {
                case 0:
                    applyCurrentEffect();//原来的音效设置
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("eq-effect", "原来的音效设置");
                    }
                    break;
                case 1://普通音效
                    applyDefaultEq();
                    applyNormalEq();
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("eq-effect", "普通音效");
                    }
                    break;
                case 2://3D丽音
                    applyDefaultEq();
                    apply3dMode();
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("eq-effect", "3D丽音");
                    }
                    break;
                case 3://超重低音
                    applyDefaultEq();
                    applyBassBoost();
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("eq-effect", "超重低音");
                    }
                    break;
                case 4://纯净人声
                    applyDefaultEq();
                    applyPureVocal();
                    if (DebugLog.isDebug) {
                        DebugLog.logDebug("eq-effect", "纯净人声");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The normal equalizer is checked before the Viper one, so if both are open the normal
     * selection is saved. When neither is open, eqEnabled becomes false and eqPreset keeps its old
     * value.
     */
    private void saveEqState() {
        effectApplied = true;
        if (AudioSettingsPreferences.getInstance().isNormalEqOpen()) {
            eqEnabled = true;
            eqPreset = AudioSettingsPreferences.getInstance().getNormalEqSelect();
            if (DebugLog.isDebug) {
                DebugLog.logDebug("eq-effect", "原来的音效：" + eqPreset);
            }
        } else if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            eqEnabled = true;
            eqPreset = AudioSettingsPreferences.getInstance().getViperEqSelect();
            if (DebugLog.isDebug) {
                DebugLog.logDebug("eq-effect", "原来的音效：" + eqPreset);
            }
        } else {
            eqEnabled = false;
        }
    }

    /**
     * With no equalizer saved as open, this falls back to default bands plus the normal
     * (Viper-off) setting, the same result as effect 1.
     */
    private void applyCurrentEffect() {
        if (eqEnabled) {
            applyPresetEffect();
        } else {
            applyDefaultEq();
            applyNormalEq();
        }
    }

    /**
     * Presets -2, -1 and 0 map to the same Viper modes as effects 4, 3 and 2. Any other preset
     * reads the current bands and the three bass values from EqManager, disables Viper, calls
     * removeByIndexes with the bands and reapplies the bass values. currentBVValue must hold at
     * least three entries.
     */
    private void applyPresetEffect() {
        switch (eqPreset) {
            case -2:
                applyDefaultEq();
                applyPureVocal();
                break;
            case -1:
                applyDefaultEq();
                applyBassBoost();
                break;
            case 0:
                applyDefaultEq();
                apply3dMode();
                break;
            default:
                int[] currentEQValue = EqManager.getCurrentBands(KGCommonApplication.getContext());
                int[] currentBVValue = EqManager.getCurrentBv(KGCommonApplication.getContext());
                applyNormalEq();
                PlaybackServiceUtil.removeByIndexes(currentEQValue);
                applyEqBands(currentBVValue[0], currentBVValue[1], currentBVValue[2]);
                logEqValues(currentEQValue);
                logBassValues(currentBVValue);
                break;
        }
    }

    /**
     * The comma-terminated string is built before the debug check; for example, {3,0,-2} becomes
     * "3,0,-2,".
     */
    private void logEqValues(int[] values) {
        String value = "";
        for (int i : values) {
            value += i + ",";
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug("eq-effect", "currentEQValue值:" + value);
        }
    }

    private void logBassValues(int[] bvValues) {
        String value = "";
        for (int i : bvValues) {
            value += i + ",";
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug("eq-effect", "currentBVValue值:" + value);
        }
    }

    /**
     * Here, normal EQ means turning Viper processing off.
     */
    private void applyNormalEq() {
        EqManager.disableViper();
    }

    /**
     * Resets mode 0, preset 0 and level 50 in the service and in settings, then calls
     * removeByIndexes with EqManager.ZERO_EQ_VALUES.
     */
    private void applyDefaultEq() {
        applyEqBands(0, 0, 50);

        PlaybackServiceUtil.removeByIndexes(EqManager.ZERO_EQ_VALUES);
    }

    /**
     * Sends mode, preset and level to the playback service, then persists the same three values
     * through EqManager in that order, so both stay in step.
     */
    private void applyEqBands(int mode, int preset, int level) {
        PlaybackServiceUtil.setEffectMode(mode);
        PlaybackServiceUtil.setEffectPreset(preset);
        PlaybackServiceUtil.setEffectLevel(level);

        EqManager.setBandSettingA(KGCommonApplication.getContext(), mode);
        EqManager.setBandSettingB(KGCommonApplication.getContext(), preset);
        EqManager.setBandSettingC(KGCommonApplication.getContext(), level);
    }

    /**
     * Applies Viper mode -2 unless an equalizer was saved as open and the service already reports
     * pure vocal enabled, so an already active mode is not applied again.
     */
    private void applyPureVocal() {
        if (!eqEnabled || !PlaybackServiceUtil.isPureVocalEnabled()) {
            EqManager.applyViperMode(-2);
        }
    }

    /**
     * Applies Viper mode -1 unless an equalizer was saved as open and the service already reports
     * bass boost enabled.
     */
    private void applyBassBoost() {
        if (!eqEnabled || !PlaybackServiceUtil.isBassBoostEnabled()) {
            EqManager.applyViperMode(-1);
        }
    }

    /**
     * Viper mode 0 is always applied; fade then depends on output. With earphones it is turned on
     * unless the Wyf effect setting is enabled, in which case it is left unchanged. Without
     * earphones it is turned off.
     */
    private void apply3dMode() {
        EqManager.applyViperMode(0);

        if (DebugLog.isDebug) {
            DebugLog.logInfo("eq-effect", "isEarplugMode():" + isEarphoneConnected());
        }
        if (isEarphoneConnected()) {
            if (!AudioSettingsPreferences.getInstance().isWyfEffectEnable()) {
                PlaybackServiceUtil.setFade(true);
            }
        } else {
            PlaybackServiceUtil.setFade(false);
        }
    }

    /**
     * "audio" is the AUDIO_SERVICE name; wired headsets and Bluetooth A2DP output both count.
     */
    private boolean isEarphoneConnected() {
        AudioManager audioManager = (AudioManager) KGApplication.getContext().getSystemService("audio");
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Returns true only when isJump reads as "1" through optString, so both the string "1" and the
     * number 1 qualify; bad JSON gives false.
     */
    private boolean isJumpEnabled(String params) {
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        boolean isJump = false;
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("isJump") && jsonObject.optString("isJump").equals("1")) {
                isJump = true;
            }
        } catch (Exception e) {
            return false;
        }
        return isJump;
    }

    /**
     * Records the list in history by type: special lists save the collection id, special id and
     * banner, and albums save the singer name. Other types record nothing. playablePosition
     * receives the parsed song count, and exceptions are only printed.
     */
    private void openPlaylistFragment(String params, int playablePosition) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.optInt("type");
            int listId = jsonObject.optInt("listId");
            String name = jsonObject.optString("listName");
            String listBannerImg = jsonObject.optString("listBannerImg");
            int listOid = jsonObject.optInt("listOid");
            int specialId = jsonObject.optInt("specialId");
            String global_collection_id = jsonObject.optString("global_collection_id");
            String singerName = jsonObject.optString("singername");

            if (type == AlbumItem.TYPE_SPECIAL) {
                HistoryMainFragment.saveRecentSong(global_collection_id, specialId, name, listBannerImg, listId, listOid, playablePosition);
            } else if (type == AlbumItem.TYPE_ALBUM) {
                HistoryMainFragment.saveRecentList(listId, name, listBannerImg, singerName, playablePosition, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same source-type names as setSourceType but maps them to string codes: single,
     * empty or unknown give "3", album "4", special "1", rankList "5".
     */
    public String toSourceCode(String SourceType) {
        if (TextUtils.isEmpty(SourceType)) {
            return "3";
        }
        if ("single".equals(SourceType)) {
            return "3";
        } else if ("album".equals(SourceType)) {
            return "4";
        } else if ("special".equals(SourceType)) {
            return "1";
        } else if ("rankList".equals(SourceType)) {
            return "5";
        }
        return "3";//默认单曲
    }

    /**
     * Runs on the UI thread. With a ViewPager delegate the player is shown in place; otherwise the
     * activity is finished and PlayerFragment is started through FragmentLauncher.
     */
    private void finishToPlayer(final AbsBaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewPagerFrameworkDelegate delegate = activity.getDelegate();
                if (delegate != null) {
                    delegate.showPlayerFragment(true);
                } else {
                    if (activity != null) {
                        activity.finish();
                        FragmentLauncher.startFragment(PlayerFragment.class, null);
                    }
                }
            }
        });
    }


}
