package com.zaltatro.android.musiccloud.api;

import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.bean.CloudSyncInfo;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.android.musiccloud.bean.SongPageBean;

import java.util.List;

/**
 * The external net disk's open API, as the external disk pages use it: the authorisation code
 * and refresh token give an access token, which reads the account, lists the audio files of a
 * folder page by page and fetches the file metas (with their links). A null answer is a failure.
 */
public interface CloudApi {

    CloudSyncInfo getToken(String code);

    CloudSyncInfo refreshToken(String refreshToken);

    CloudFileInfo getUserInfo(String accessToken);

    SongPageBean getCategoryList(boolean recursive, String accessToken, String path, boolean audioOnly, long cursor, int limit);

    List<SongItem2> getFileMetas(String accessToken, List<Long> fileIds);
}
