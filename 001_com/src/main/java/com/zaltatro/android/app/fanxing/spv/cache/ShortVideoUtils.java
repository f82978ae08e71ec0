/*
 * Static helpers for the short-video code. downloadMv builds a DownloadTaskInfo from an MV and
 * stores it in the shared CacheManager under the MV hash. removeEvents strips every trace
 * parameter with a given name, and getTypeName maps type codes 1 and 2 to labels, with an empty
 * string for any other code.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.statistics.easytrace.TraceParams;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.android.download.entity.DownloadTaskInfo;

import java.util.Iterator;
import java.util.List;

public class ShortVideoUtils {

    public static void downloadMv(MV mv, int type, SoundQuality quality) {

        // Nothing is stored unless there is an MV, a non-empty hash, which is the cache key, and a
        // quality.
        if (mv == null)
            return;

        String hash = mv.getHash();

        if (TextUtils.isEmpty(hash))
            return;

        if (quality == null)
            return;

        DownloadTaskInfo task = new DownloadTaskInfo();

        task.setSourceType(ShortVideoUtils.getTypeName(type));
        task.setQuality(quality.getLabel());
        task.setVideoId(mv.getVideoId());
        task.setCategory("视频");
        task.setDuration(String.valueOf(mv.getDuration()));
        task.setTime(System.currentTimeMillis());

        String name = mv.getDisplayName();

        // A display name such as "Song - Live" keeps only "Song", and the singer is then put in
        // front, giving "X - Song" for singer X; names without the separator get the prefix
        // unchanged.
        if (!TextUtils.isEmpty(name) && name.contains(" - ")) {
            String[] array = name.split(" - ");
            if (array != null && array.length > 1)
                name = array[0];
        }

        name = mv.getSingerName() + " - " + name;

        task.setFileName(name);
        task.setFileSize(String.valueOf(mv.getFileSize()));
        task.setHash(hash);

        CacheManager.getDefault(KGCommonApplication.getContext()).put(hash, task);
    }

    public static void removeEvents(String name, TraceParams getList) {

        if (TextUtils.isEmpty(name))
            return;

        if (getList == null)
            return;

        List<TraceParams.TraceParam> mKeyValueList = getList.getParams();

        if (mKeyValueList != null && mKeyValueList.size() > 0) {

            // An explicit iterator lets matches be removed during the walk; null entries are
            // skipped rather than compared.
            Iterator<TraceParams.TraceParam> iterator = mKeyValueList.iterator();
            TraceParams.TraceParam param;

            while (iterator.hasNext()) {

                param = iterator.next();

                if (param == null)
                    continue;

                if (name.equals(param.getName())) {
                    iterator.remove();
                }
            }
        }
    }

    public static String getTypeName(int type) {

        switch (type) {
            case 1:
                return "MV";
            case 2:
                return "短片";
            default:
                return "";
        }
    }
}
