/*
 * Helpers for the personal FM feature, grouped around a file cache under cacheDir. Deleted-song
 * records are kept per user and per date key, and always go through a read-modify-write under the
 * class lock. Locked-song lists are written to two caches and read back from the first, falling
 * back to the second. The class also judges how old a cached song is, whether the last upload is
 * old enough to redo, and changes the FM mode while announcing it on EventBus.
 */
package com.zaltatro.android.app.personalfm;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingDeletedSongEntity;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonalFmUtils {

    public static final String cacheDir = CommonConstants.PERSONAL_FM_CACHE_DIR;
    /**
     * 获取距离当前歌曲缓存的有效期
     *
     * @param fmTime 歌曲缓存的时刻（毫秒）
     */
    public static PersonalFmConstants.ValidityPeriod getValidityPeriod(long fmTime) {
        // Elapsed days as a fraction, so 36 hours ago gives 1.5; a fmTime in the future gives a
        // negative value and keeps the default period.
        double day = (System.currentTimeMillis() - fmTime) / 1000.0 / 60.0 / 60.0 / 24.0;
        PersonalFmConstants.ValidityPeriod validityPeriod = PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_DEFAULT;
        if (day > 0) {
            // Weights come from Range1/Range2 in UploadDataPresenter.loadConfig; if FIRST.weight
            // were 1 and SECOND.weight 3, then 1.5 days gives SECOND and 5 days falls through to
            // DEFAULT.
            if (day < PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_FIRST.weight) {
                validityPeriod = PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_FIRST;
            } else if (day < PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_SECOND.weight) {
                validityPeriod = PersonalFmConstants.ValidityPeriod.PERIOD_OF_VALIDITY_SECOND;
            }
        }
        return validityPeriod;
    }

    public static float dipToPx(Resources resources, float dp) {
        float scale = resources.getDisplayMetrics().density;
        // The added 0.5 makes a later int truncation round to nearest: 10dp at density 1.5 gives
        // 15.5, which truncates to 15.
        return dp * scale + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * 修改个性fm模式，并post事件
     *
     * @param mode 模式
     */
    public static void setAndPostEvent(int mode) {
        // The mode is stored before the event is posted, so a subscriber that reads the preference
        // on receipt sees the new value; 277 is the event's what and the mode travels in arg.
        AudioSettingsPreferences.getInstance().setPersonalFmMode(mode);
        PersonalFmEvent event = new PersonalFmEvent(277, mode);
        EventBus.getDefault().post(event);
    }

    /**
     * 获取已删除歌曲记录
     */
    public static RecommendSettingDeletedSongEntity getDeletedSongEntity() {
        RecommendSettingDeletedSongEntity entity = null;
        try {
            entity = (RecommendSettingDeletedSongEntity) getCache().getObject(getDeletedSongKey());
            if (DebugLog.DEBUG)
                DebugLog.info("读取数据");
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.DEBUG)
                DebugLog.info("出错了");
        }
        // Never returns null: a missing record, a read error or a failed cast all yield a new
        // empty entity.
        return entity != null ? entity : new RecommendSettingDeletedSongEntity();
    }

    /**
     * 把已删除歌曲记录写到缓存
     */
    private static void saveDeletedSongEntity(RecommendSettingDeletedSongEntity entity) {
        if (entity == null) {
            return;
        }
        getCache().putObject(getDeletedSongKey(), entity);
    }

    private static CacheManager getCache(){
        // The directory is created before each access so the cache can write even on first use.
        FileUtils.createDir(cacheDir);
        return CacheManager.get(new FileHelper2(cacheDir));
    }

    private static String getDeletedSongKey() {
        String userId = UserVipHelper.hasLoginUser() ?
                String.valueOf(UserVipHelper.getLoginUserId())
                :"-120850112";

        // The key joins the user id, or a fixed value when nobody is logged in, with the date key,
        // so a new date key starts an empty record.
        return userId + DateFormatUtils.getDateKey();
    }

    /**
     * 移除一首歌
     * @param hash 要移除歌曲的hash
     */
    public static synchronized void removeDeletedSong(String hash) {
        // Synchronized on the class together with addDeletedSong so two updates cannot read the
        // same record and overwrite each other; the entity is never null here.
        RecommendSettingDeletedSongEntity entity = getDeletedSongEntity();
        if (entity != null) {
            entity.getDeletedSongMap().remove(hash);
        }
        saveDeletedSongEntity(entity);
    }

    /**
     * 添加删除歌曲
     */
    public static synchronized void addDeletedSong(ItemContracts.RecommendSettingSongCommonItem item) {
        RecommendSettingDeletedSongEntity entity = getDeletedSongEntity();
        if (entity != null) {
            entity.getDeletedSongMap().put(item.getSongHash(), item);
        }
        saveDeletedSongEntity(entity);
    }


    public static boolean isLastUploadExpired(long freqMills) {
        long currTime = System.currentTimeMillis();//与当前时间做比较
        // The last upload time is stored as a string under a key built from uploadUserIdKey plus
        // the user id, or the channel id when logged out.
        String time = CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), PersonalFmConstants.fmTag))
                .getString(PersonalFmConstants.uploadUserIdKey+(UserVipHelper.hasLoginUser() ?
                        UserVipHelper.getLoginUserId() : PersonalFmConstants.fmChannelId));

        long intervalTime;
        try {
            // A missing or non-numeric value counts as 0, so the check passes whenever the current
            // time exceeds freqMills.
            intervalTime = Long.valueOf(TextUtils.isEmpty(time) ? "0" : time);
        } catch (NumberFormatException e) {
            intervalTime = 0L;
            e.printStackTrace();
        }
        if (DebugLog.isEnabled())
            DebugLog.debug("checkLastUploadFromNow", "curTime:" + currTime + "|time:" + intervalTime + "|duration:" + freqMills);
        // Example: freqMills of 6 hours and a stored time 7 hours ago gives true; 5 hours ago
        // gives false.
        return currTime - intervalTime > freqMills;
    }


    public static long getUploadInterval(int retry){
        // Splits one day (86,400,000 ms) evenly by retry, so 4 gives 21,600,000 ms (6 hours);
        // retry must be above zero, which buildUploadArray checks before calling.
        return 86400000L/retry;
    }

    /**
     * 保存锁定歌曲缓存
     */
    public static synchronized void saveLockCache(Context context, List<ItemContracts.RecommendSettingItem> list) {
        // Only song items are kept; other RecommendSettingItem kinds are dropped and a null list
        // saves an empty one.
        List<ItemContracts.RecommendSettingSongCommonItem> realList = new ArrayList<ItemContracts.RecommendSettingSongCommonItem>();
        if (list != null) {
            for (ItemContracts.RecommendSettingItem temp : list) {
                if (temp instanceof ItemContracts.RecommendSettingSongCommonItem) {
                    ItemContracts.RecommendSettingSongCommonItem item = (ItemContracts.RecommendSettingSongCommonItem) temp;
                    realList.add(item);
                }
            }
        }
        // The same list goes to the cacheDir cache and the context cache under a key that uses the
        // login user id without a login check.
        getCache().putObject("KEY_PERSONALFM_LOCK_CACHE" + UserVipHelper.getLoginUserId(), (Serializable) realList);
        CacheManager.fromContext(context).putObject("KEY_PERSONALFM_LOCK_CACHE" + UserVipHelper.getLoginUserId(), (Serializable) realList);
    }

    /**
     * 获取锁定歌曲缓存
     */
    public static synchronized List<ItemContracts.RecommendSettingSongCommonItem> getLockCache(Context context) {
        List<ItemContracts.RecommendSettingSongCommonItem> list = null;
        try {
            list = (List<ItemContracts.RecommendSettingSongCommonItem>) getCache()
                    .getObject("KEY_PERSONALFM_LOCK_CACHE" + UserVipHelper.getLoginUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The context cache is read only when the first cache gave nothing or failed; the result
        // is never null.
        if (list == null) {
            try {
                list = (List<ItemContracts.RecommendSettingSongCommonItem>)CacheManager.fromContext(context).getObject("KEY_PERSONALFM_LOCK_CACHE" + UserVipHelper.getLoginUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<ItemContracts.RecommendSettingSongCommonItem>();
    }



}
