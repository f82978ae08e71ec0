// Stand-in for the external net disk's open API (a third-party cloud disk that can't be reached): it grants no token and answers no query.
package com.zaltatro.android.musiccloud.api;

import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.SongPageBean;

import java.util.List;

public class CloudApiImpl implements CloudApi {

    @Override
    public CloudSyncInfo getToken(String code) {
        return null;
    }

    @Override
    public CloudSyncInfo refreshToken(String refreshToken) {
        return null;
    }

    @Override
    public CloudFileInfo getUserInfo(String accessToken) {
        return null;
    }

    @Override
    public SongPageBean getCategoryList(boolean recursive, String accessToken, String path, boolean audioOnly, long cursor, int limit) {
        return null;
    }

    @Override
    public List<SongItem2> getFileMetas(String accessToken, List<Long> fileIds) {
        return null;
    }
}
