/*
 * Static helpers for the sound-effect feature. The name getters read the active effect from VIP
 * and audio preferences in a fixed priority order. The switch and remove methods match the playing
 * song's singers against SingerEffectStore and load any hit through EqManager, first by id from
 * the song-singer table and then by splitting the singer name string. notifyEQChange broadcasts
 * changes as intent extras, which parseEQIntent reads back. The rest formats usage counts in
 * ten-thousand and hundred-million units, parses comment attachments from JSON, and builds or
 * evaluates VIP gating for effect items.
 */
package com.zaltatro.android.app.eq;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.net.SplashConfigFetcher;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.singer.SongSingerDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EQFunctionUtil {

    /**
     * Picks the active effect in priority order: a positive singer effect id, then normal EQ, then
     * viper EQ, then car mode; returns null if none is on. Normal presets above 7 count as custom,
     * viper selection -3 gets its own fixed name, and any other index is mapped by EqManager.
     */
    public static String getCurrentEffectName() {
        int currentStyle = UserVipHelper.getSingerViperId();
        if (currentStyle > 0) {
            return "明星音效";
        } else if (AudioSettingsPreferences.getInstance().isNormalEqOpen()) {
            int presetSelect = AudioSettingsPreferences.getInstance().getNormalEqSelect();
            if (presetSelect > 7) {
                return "自定义音效";
            } else {
                return EqManager.getPresetName(presetSelect);
            }
        } else if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            int viperSelect = AudioSettingsPreferences.getInstance().getViperEqSelect();
            if (viperSelect == -3) {
                return "蝰蛇音效";
            } else {
                return EqManager.getModeName(viperSelect);
            }
        } else if (AudioSettingsPreferences.getInstance().isViperCarOpen()) {
            return "汽车音效";
        }
        return null;
    }


    /**
     * Uses the same priority as getCurrentEffectName but returns display names: the stored singer
     * effect name (an empty string if the store has no entry for the id), the saved custom viper
     * name for selection -3, and the saved car name with the effect suffix appended.
     */
    public static String getCurrentEffectDisplayName() {
        String name = "";
        int currentStyle = UserVipHelper.getSingerViperId();
        if (currentStyle > 0) {
            SingerEffectStore.SingerEffect pageStyle = SingerEffectStore.getInstance().getBySingerId(currentStyle);
            return pageStyle != null ? pageStyle.name : name;
        } else if (AudioSettingsPreferences.getInstance().isNormalEqOpen()) {
            int presetSelect = AudioSettingsPreferences.getInstance().getNormalEqSelect();
            if (presetSelect > 7) {
                return "自定义音效";
            } else {
                return EqManager.getPresetName(presetSelect);
            }
        } else if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            int viperSelect = AudioSettingsPreferences.getInstance().getViperEqSelect();
            if (viperSelect == -3) {
                return AudioSettingsPreferences.getInstance().getEqCustomViperName();
            } else {
                return EqManager.getModeName(viperSelect);
            }
        } else if (AudioSettingsPreferences.getInstance().isViperCarOpen()) {
            return AudioSettingsPreferences.getInstance().getViperCarName() + "音效";
        }
        return null;
    }

    /**
     * Plain mutable holder for the values carried by the EQ-change broadcast.
     */
    public static class EQSettings {
        public int singerId;
        public boolean isViper;
        public boolean isNormal;
        public int mode;

        public EQSettings(int singerId, boolean isViper, boolean isNormal, int mode) {
            this.singerId = singerId;
            this.isViper = isViper;
            this.isNormal = isNormal;
            this.mode = mode;
        }
    }

    /**
     * Reads the extras that notifyEQChange writes, with 0 or false for any missing extra; returns
     * null only for a null intent. The iscar extra is not read here.
     */
    public static EQSettings parseEQIntent(Intent intent) {
        EQSettings eqSettings = null;
        if (intent != null) {
            int singerId = intent.getIntExtra("singerid", 0);
            boolean isViper = intent.getBooleanExtra("isviper", false);
            boolean isNormal = intent.getBooleanExtra("isnormal", false);
            int mode = intent.getIntExtra("mode", 0);
            eqSettings = new EQSettings(singerId, isViper, isNormal, mode);
        }
        return eqSettings;
    }

    /**
     * The extra keys written here must match the keys parseEQIntent reads.
     */
    public static void notifyEQChange(int singerId, boolean isViper, boolean isNormal, int mode) {
        if (DebugLog.isDebug) {
            DebugLog.log("EQFunctionUtil", "notifyEQChange singerId=" + singerId
                    + ", isViper=" + isViper + ", isNormal=" + isNormal + ", mode=" + mode);
        }
        Intent intent = new Intent("com.zaltatro.viper.action.eq.change");
        intent.putExtra("singerid", singerId);
        intent.putExtra("isviper", isViper);
        intent.putExtra("isnormal", isNormal);
        intent.putExtra("mode", mode);
        BroadcastUtils.send(intent);
    }

    /**
     * Sends the same broadcast with the iscar flag added; the debug log leaves isCar out.
     */
    public static void notifyEQChange(int singerId, boolean isViper, boolean isNormal, int mode, boolean isCar) {
        if (DebugLog.isDebug) {
            DebugLog.log("EQFunctionUtil", "notifyEQChange singerId=" + singerId
                    + ", isViper=" + isViper + ", isNormal=" + isNormal + ", mode=" + mode);
        }
        Intent intent = new Intent("com.zaltatro.viper.action.eq.change");
        intent.putExtra("singerid", singerId);
        intent.putExtra("isviper", isViper);
        intent.putExtra("isnormal", isNormal);
        intent.putExtra("iscar", isCar);
        intent.putExtra("mode", mode);
        BroadcastUtils.send(intent);
    }

    /**
     * Looks up a singer effect for the playing song, first by its singer ids, then by the names in
     * the singer string split on the '、' separator. The effect is loaded only if its file exists;
     * false means there is no song, no match or no file.
     */
    public static boolean switchEQBySong() {
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (musicWrapper != null) {
            List<Integer> musicInfo = SongSingerDao.querySingerIds(musicWrapper.getHash(),
                    musicWrapper.getMixId(), musicWrapper.getAlbumAudioId());
            SingerEffectStore.SingerEffect pageStyle = SingerEffectStore.getInstance().getBySingerIds(musicInfo);
            if (pageStyle == null) {
                String singerName = musicWrapper.getMusic().getSingerName();
                if (!TextUtils.isEmpty(singerName)) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("EQFunctionUtil", "switch eq singerName =" + singerName);
                    }
                    String[] singers = singerName.split("、");
                    pageStyle = SingerEffectStore.getInstance().getBySingerNames(Arrays.asList(singers));
                }
            }
            if (pageStyle != null && FileUtils.isFileExist(pageStyle.filePath)) {
                EqManager.loadSingerViper(pageStyle.singerId,
                        pageStyle.filePath, pageStyle.eqSettings);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the given effect only if it belongs to the playing song: either the song's ids
     * contain singerId, or, when singer is non-empty, it exactly equals one of the '、'-separated
     * names. For example, "A" matches a song credited "A、B" but not "AB".
     */
    public static boolean switchEQBySinger(int singerId, String singer, String filePath, String eqSettings) {
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (musicWrapper != null) {
            List<Integer> musicInfo = SongSingerDao.querySingerIds(musicWrapper.getHash(),
                    musicWrapper.getMixId(), musicWrapper.getAlbumAudioId());
            if (musicInfo != null && musicInfo.contains(singerId)) {
                EqManager.loadSingerViper(singerId, filePath, eqSettings);
                return true;
            } else if (TextUtils.isEmpty(singer)) {
                return false;
            }
            String singerName = musicWrapper.getMusic().getSingerName();
            if (!TextUtils.isEmpty(singerName)) {
                if (DebugLog.isDebug) {
                    DebugLog.log("EQFunctionUtil", "switch eq singerNames =" + singerName);
                }
                String[] singers = singerName.split("、");
                for (String s : singers) {
                    if (singer.equals(s)) {
                        EqManager.loadSingerViper(singerId, filePath, eqSettings);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for another effect once the given singer is dropped. The remaining singer ids are
     * looked up first; if that finds nothing and singer is non-empty, the other names from the
     * split singer string are tried. Returns false when no song is playing or nothing else
     * matches.
     */
    public static boolean removeSingerEQ(int singerId, String singer) {
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
        if (musicWrapper != null) {
            List<Integer> musicInfo = SongSingerDao.querySingerIds(musicWrapper.getHash(),
                    musicWrapper.getMixId(), musicWrapper.getAlbumAudioId());
            SingerEffectStore.SingerEffect pageStyle = null;
            // The cast selects List.remove(Object), so the id value is removed rather than the
            // element at that index. If the id wasn't listed, the id lookup is skipped.
            if (musicInfo != null && musicInfo.remove((Integer) singerId)) {
                if (musicInfo.size() > 0) {
                    pageStyle = SingerEffectStore.getInstance().getBySingerIds(musicInfo);
                }
            }
            if (pageStyle == null && !TextUtils.isEmpty(singer)) {
                String singerName = musicWrapper.getMusic().getSingerName();
                if (!TextUtils.isEmpty(singerName)) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("EQFunctionUtil", "switch eq singerNames =" + singerName);
                    }
                    String[] singers = singerName.split("、");
                    List<String> singersInfo = new ArrayList<String>();
                    for (String s : singers) {
                        if (!singer.equals(s)) {
                            singersInfo.add(s);
                        }
                    }
                    pageStyle = SingerEffectStore.getInstance().getBySingerNames(singersInfo);
                }
            }
            if (pageStyle != null) {
                EqManager.loadSingerViper(pageStyle.singerId,
                        pageStyle.filePath, pageStyle.eqSettings);
                return true;
            }
        }
        return false;
    }

    private static double WAN_UNIT = 10000D;

    /**
     * Counts from 1 to 9999 print as-is with the suffix. Larger counts are divided by WAN_UNIT and
     * rounded to one decimal, and switch to the hundred-million unit if the result still reaches
     * 10000. Example: 12345 → 1.2345 → 1.2 → "1.2" plus the ten-thousand suffix. Zero or negative
     * counts return the 'new' string resource.
     */
    public static String formatUsageCount(Context context, int count) {
        if (count <= 0) {
            return context.getResources().getString(R.string.eq_detail_new);
        } else if (count < WAN_UNIT) {
            return String.valueOf(count) + "人用过";
        } else {
            double value = (double) count;
            String unit = "万人用过";
            value = roundTo(value / WAN_UNIT, 1);
            if (value >= WAN_UNIT) {
                unit = "亿人用过";
                value /= WAN_UNIT;
                value = roundTo(value, 1);
            }

            DecimalFormat format = new DecimalFormat("#.0");
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(value) + unit;
        }
    }

    /**
     * Unparsable input, null included, leaves value at 0, so the result is "0".
     */
    public static String formatUsageCount(String count) {
        long value = 0;
        try {
            value = Long.valueOf(count);
        } catch (NumberFormatException e) {
        }
        return formatUsageCount(value);
    }

    /**
     * Same scaling as the Context overload without the people suffix. Example: 123456789 →
     * 12345.6789 → 12345.7, which reaches 10000, so it is divided again to 1.23457 → 1.2 and shown
     * with the hundred-million unit.
     */
    public static String formatUsageCount(long count) {
        if (count <= 0) {
            return "0";
        } else if (count < WAN_UNIT) {
            return String.valueOf(count);
        } else {
            double value = (double) count;
            String unit = "万";
            value = roundTo(value / WAN_UNIT, 1);
            if (value >= WAN_UNIT) {
                unit = "亿";
                value /= WAN_UNIT;
                value = roundTo(value, 1);
            }

            // "#.0" always prints one decimal, so 3.0 becomes "3.0". Values here are at least 1,
            // so the integer digit is never dropped.
            DecimalFormat format = new DecimalFormat("#.0");
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(value) + unit;
        }
    }

    /**
     * Runs on TaskExecutor and fetches at most once per hour. The timestamp is saved only together
     * with a count, and only when the fetch reports status 1 and at least 10000 users. A failed or
     * small result therefore lets the next call fetch again.
     */
    public static void updateViperUserCount() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long lastUpdateTime = AudioSettingsPreferences.getInstance().getViperSplashUsedUpdateTime();
                long now = System.currentTimeMillis();
                long interval = now - lastUpdateTime;
                // refresh at most once an hour
                if (interval > 3600000L) {
                    SplashConfigFetcher.SplashResult splashResult = SplashConfigFetcher.fetchSplash();
                    DebugLog.log("EQFunctionUtil", "update viper usercount="
                            + splashResult.getUserCount()
                            + ", status=" + splashResult.getStatus());
                    if (splashResult.getStatus() == 1) {
                        long userCount = splashResult.getUserCount();
                        if (userCount < 10000) {
                            return;
                        } else {
                            AudioSettingsPreferences.getInstance().setViperSplashUsed(userCount);
                            AudioSettingsPreferences.getInstance().setViperSplashUsedUpdateTime(now);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rounds usage to whole ten-thousands and writes the result with Chinese units; usage below
     * 5000 rounds to 0 and returns null. Example: 123456789 → 12346 → "1亿2346万". For 100050000 →
     * 10005, the remainder 5 is under 1000, so the zero character is inserted: "1亿零5万".
     */
    public static String formatWanCount(long usage) {
        String res = null;
        int wan = (int) roundTo(((double) usage) / WAN_UNIT, 0);
        if (wan < 1) {
            return res;
        }
        int yi = wan / 10000;
        if (yi >= 1) {
            int tempWan = wan % 10000;
            if (tempWan == 0) {
                res = yi + "亿";
            } else if (tempWan < 1000) {
                res = yi + "亿" + "零" + tempWan + "万";
            } else {
                res = yi + "亿" + tempWan + "万";
            }
        } else {
            res = wan + "万";
        }
        return res;
    }

    /**
     * Rounds half up by adding 0.5 and truncating through an int cast: roundTo(1.2345, 1) → 12.345
     * + 0.5 → 12 → 1.2. This holds for non-negative values whose scaled product fits in an int.
     */
    public static double roundTo(double value, int scale) {
        double p = Math.pow(10, scale);
        return ((int) (value * p + 0.5)) / p;
    }

    /**
     * True only when the comment's extra JSON parses into an attachment whose key the source
     * recognises. Null inputs, an empty extra or malformed JSON all give false.
     */
    public static boolean isAttachmentMatch(CommentEntity commentEntity, AttachmentSource attachmentSource) {
        if (commentEntity != null && attachmentSource != null
                && !TextUtils.isEmpty(commentEntity.getExtra())) {
            try {
                CommunityAttachment attachment = new CommunityAttachment();
                JSONObject attachJson = new JSONObject(commentEntity.getExtra());
                attachment.parse(attachJson);

                return attachmentSource.isSameSource(attachment.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Builds an attachment from the comment's extra JSON plus the comment and user ids. Returns
     * null for a null comment, an empty extra or malformed JSON.
     */
    public static CommunityAttachment parseAttachment(CommentEntity ce) {
        if (ce == null) {
            return null;
        }
        String extra = ce.getExtra();
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(extra);
            CommunityAttachment ca = new CommunityAttachment();
            // ce.id must parse as a decimal long. A NumberFormatException is not caught here.
            ca.setCommentId(Long.parseLong(ce.id));
            ca.setUserId(ce.userId);
            ca.parse(jo);
            return ca;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the two-character effect suffix when present; null, empty or unsuffixed names come
     * back unchanged.
     */
    public static String stripEffectSuffix(String name) {
        if (!TextUtils.isEmpty(name) && name.endsWith("音效")) {
            return name.substring(0, name.length() - 2);
        }

        return name;
    }

    /**
     * Builds a two-button VIP prompt from string resources with the given listener; the dialog is
     * returned unshown.
     */
    public static MessageDialog buildVipDialog(Context context, DialogClickListener clickListener) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setButtonMode(2);
        dialog.setTitle(R.string.viper_vip_dialog_title);
        dialog.setMessageRes(R.string.viper_vip_dialog_message);
        dialog.setPositiveText(context.getString(R.string.viper_vip_dialog_positive));
        dialog.setClickListener(clickListener);

        return dialog;
    }

    /**
     * Source-only marker for the int codes returned by getViperItemState. It declares no members
     * and does not restrict values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViperVipState {
    }

    /**
     * Returns 0 for items whose vip type is not 1, 1 when no user is logged in, 2 for a logged-in
     * user without VIP, and 3 for a VIP. Returning 1 also starts the login fragment as a side
     * effect.
     */
    public static @ViperVipState
    int getViperItemState(ViperItem viperItem, Context context) {
        //不是VIP专享
        if (viperItem.getVipType() != 1) {
            return 0;
        }

        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(context, false, true);
            return 1;
        }

        if (!UserVipHelper.isVipMember()) {
            return 2;
        }

        return 3;
    }
}
