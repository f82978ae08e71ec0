/*
 * Builds one upload model per recent local song, with source type 2 and the week of the file's add
 * time, stopping at PersonalFmConstants.maxCacheSize models.
 */
package com.zaltatro.android.app.personalfm.model.newmodel;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 本地音乐上报数据提供方。
 */
public class LocalMusicUploadDataProvider {

    private final String className = getClass().getSimpleName();

    /**
     * 获取本地音乐上报数据。
     *
     * @return 本地音乐上报数据列表。
     */
    public Collection<NewUploadDataModel> getLocalMusicModels() {
        List<NewUploadDataModel> models = new ArrayList<>();
        try {
            List<LocalMusic> items = LocalMusicDao.getRecentLocalMusicsLimited();
            if (null != items && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    LocalMusic localMusic = items.get(i);
                    NewUploadDataModel data = new NewUploadDataModel();
                    data.setHash(localMusic.getHashValue());
                    data.setMixId(localMusic.getMixId());
                    try {
                        // Without a local file, only hash and mixId are set, and addTime,
                        // weekIndex and sourceType stay 0.
                        if (localMusic.getLocalFile() != null) {
                            long time = localMusic.getLocalFile().getAddTime();
                            data.updateAddTime(time);
                            data.setWeekIndex(NewUploadDataModel.weekIndexOf(time));
                            data.setSourceType(2);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Models are added one at a time, so after an exception the songs already
                    // handled are still returned.
                    models.add(data);

                    // The check runs after each add, so the list holds exactly maxCacheSize models
                    // when there are enough songs.
                    if (models.size() >= PersonalFmConstants.maxCacheSize) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }
}
