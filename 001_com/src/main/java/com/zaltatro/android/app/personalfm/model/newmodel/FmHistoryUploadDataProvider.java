/*
 * Turns recent-play records into upload models for the personal FM report. Each record's
 * comma-separated durations and moments are expanded into one entry per play, then merged by song
 * hash, source type and week. The merged models are sorted newest first and cut to
 * PersonalFmConstants.maxListSize. Plays longer than PersonalFmConstants.refreshIntervalSeconds
 * get source type 3 and the rest get 4.
 */
package com.zaltatro.android.app.personalfm.model.newmodel;

import com.zaltatro.android.app.personalfm.model.RecentPlayDao;
import com.zaltatro.android.app.personalfm.model.RecentPlayList;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 播放记录的上报数据提供方。
 */
public class FmHistoryUploadDataProvider {

    /**
     * 获取播放记录的上报数据列表。
     *
     * @return 按时间降序排列的上报数据列表。
     */
    public Collection<NewUploadDataModel> getFmHistoryModels() {
        // This list is filled only after every record is merged, so an exception in the loop, such
        // as an unparsable report profile, gives an empty result.
        List<NewUploadDataModel> modelList = new ArrayList<>();
        try {
            Map<String, NewUploadDataModel> modelsByKey = new HashMap<>();
            List<RecentPlayList.RecentPlayItem> items = RecentPlayDao.queryRecentSongs();
            if (items != null && items.size() > 0) {
                // This caps the records read, not the models produced, since one record can yield
                // several models.
                int size = items.size() > PersonalFmConstants.maxListSize
                        ? PersonalFmConstants.maxListSize
                        : items.size();
                for (int i = 0; i < size; i++) {
                    RecentPlayList.RecentPlayItem item = items.get(i);
                    String[] durances = item.getPlayDuration().split(",");
                    String[] times = item.getPlayMoment().split(",");
                    String hash = item.getSongHash();
                    // RecentPlayDao fills the mix_id column into lastPlayMoment.
                    long mixId = item.getLastPlayMoment();
                    // Durations and moments are paired by index, so only indices present in both
                    // arrays are used.
                    int count = Math.min(durances.length, times.length);
                    String reportProfile = ConfigManager2.getInstance().getString(ListenConfigKeys.listenOtherparamPersonalFmReportProfile);
                    // Taken from the "ExpandLimit" key of the report profile JSON, or 10 when the
                    // key is absent; it is re-read for each record.
                    int limit = new JSONObject(reportProfile).optInt("ExpandLimit", 10);
                    int inneri = 0;
                    // Walks pairs from last to first and stops once limit new keys exist for this
                    // record; plays merged into an existing key do not count toward it.
                    for (int j = count - 1; j >= 0 && inneri < limit; j--) {
                        double seconds = 0.0;
                        long addTime;
                        try {
                            // For example, "45000" becomes 45.0 seconds, and an unparsable value
                            // leaves 0.0.
                            seconds = Long.valueOf(durances[j]) / 1000.0; // 播放时长，毫秒转秒。
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            addTime = Long.valueOf(times[j]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A bad moment becomes 0, which weekIndexOf maps to week 0.
                            addTime = 0L;
                        }
                        boolean refresh = seconds > PersonalFmConstants.refreshIntervalSeconds;
                        int sourceType = refresh ? 3 : 4;
                        int weekIndex = NewUploadDataModel.weekIndexOf(addTime);

                        // Plays of one song with the same type in the same week share a model, for
                        // example "abc|3|12".
                        String key = hash + "|" + sourceType + "|" + weekIndex;
                        if (modelsByKey.containsKey(key)) {
                            NewUploadDataModel data = modelsByKey.get(key);
                            data.playCount++;
                            data.updateAddTime(addTime);
                        } else {
                            NewUploadDataModel data = new NewUploadDataModel();
                            data.setHash(hash);
                            data.setMixId(mixId);
                            data.setSourceType(sourceType);
                            data.setWeekIndex(weekIndex);
                            // Sub type is 1 once the record has been refreshed at least once, else
                            // 0.
                            data.setSubType(item.getRefreshCount() > 0 ? 1 : 0);
                            data.updateAddTime(addTime);
                            modelsByKey.put(key, data);
                            inneri++;
                        }
                    }
                }
            }

            modelList.addAll(modelsByKey.values());
            // Newest addTime comes first, so the cut below keeps the most recent models.
            Collections.sort(modelList, NewUploadDataModel.addTimeDescComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (modelList.size() > PersonalFmConstants.maxListSize) {
            return modelList.subList(0, PersonalFmConstants.maxListSize);
        }
        return modelList;
    }

}
