/*
 * Decides whether the avatar images for one request are already cached on disk in two directory
 * layouts, and fetches whatever is missing. The outcome is recorded through the StatefulTask state
 * codes. execute lists both directories and judges from file counts and network type whether the
 * cache is enough. If not, it queries the avatar list by hash and downloads images, and it
 * requests the second layout through AvatarProtocolRequest when that directory is empty. Because
 * updateState only overwrites 0 or 2, the first 1 or 3 recorded during a run is final.
 */
package com.zaltatro.framework.match;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.AvatarFileFilter;
import com.zaltatro.framework.avatar.AvatarUrlBuilder;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.download.info.DownloadInfo;
import com.zaltatro.framework.avatar.download.task.OriginalAvatarDownloadTask;
import com.zaltatro.framework.avatar.download.task.SmallAvatarDownloadTask;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.protocol.AvatarProtocolRequest;
import com.zaltatro.framework.common.params.AvatarRequestParams;
import com.zaltatro.framework.database.AvatarRecordDao;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AvatarPrefetchTask extends StatefulTask {
    private final AvatarRequestParams requestParams;
    /**
     * Used only to queue the second and later images of each entity, and only on Wi-Fi.
     */
    private ExecutorService executor;

    public AvatarPrefetchTask(ExecutorService executor, AvatarRequestParams requestParams) {
        this.requestParams = requestParams;
        this.executor = executor;
    }

    @Override
    public void execute() {
        try {
            Context context = KGApplication.getContext();

            String key = this.requestParams.getKey();
            // An empty key ends the run with code 2 before any directory is read or deleted.
            if (TextUtils.isEmpty(key)) {
                updateState(2);
                return;
            }

            String v4AlbumPath = null;
            String v6AlbumPath = null;
            if (!TextUtils.isEmpty(key)) {
                v4AlbumPath = AvatarPathUtils.getAvatarDir(CommonConstants.AVATAR_DIR, this.requestParams.getAvatarId());
                v6AlbumPath = AvatarUrlBuilder.buildPath(this.requestParams.getFileHash(), 0, this.requestParams.getAuthorId(), this.requestParams.getHash());
            }
            // Either listing may be null; the later checks treat null and an empty array the same
            // way.
            final File[] v4Files = FileUtils.listFilesWithFilter(v4AlbumPath, new AvatarFileFilter());
            File[] v6Files = FileUtils.listFilesWithFilter(v6AlbumPath, new AvatarFileFilter());

            boolean isAllow = false;

            if (v4Files != null && v6Files != null) {

                // On Wi-Fi at least five v4 files plus exactly one v6 file count as a complete
                // cache; otherwise one v4 file and one v6 file are enough. Example: three v4 files
                // and one v6 file on Wi-Fi fail the test, so the run goes on to fetch.
                if (NetworkUtils.isWifi(context)) {
                    if (v4Files.length >= 5 && v6Files.length == 1) {
                        isAllow = true;
                    }
                } else if (v4Files.length >= 1 && v6Files.length == 1) {
                    isAllow = true;
                }
                if (isAllow) {
                    updateState(3);
                    return;
                }
                if (v4Files.length == 0) {
                    FileUtils.deleteFile(v4AlbumPath);
                }
            }
            String fileHash = this.requestParams.getFileHash();
            boolean hasV4 = false;
            // The hash lookup only runs when the v4 directory is missing or empty, so a partly
            // filled v4 cache is never topped up here.
            if (v4Files == null || v4Files.length == 0) {

                FileUtils.deleteFile(v4AlbumPath);

                AvatarRequester avatarRequester = new AvatarRequester();
                List<AvatarPathEntity> avatarIdMap = avatarRequester.fetchByHash(this.requestParams.getHash(), this
                        .requestParams.getFileHash(), new int[0]);

                if (avatarIdMap != null) {
                    // Set as soon as the lookup returns a list, even an empty one, which later
                    // yields code 1.
                    hasV4 = true;
                    boolean isWifi = NetworkUtils.isWifi(KGApplication.getContext());
                    for (AvatarPathEntity entity : avatarIdMap) {
                        int avatarId = entity.getAuthorId();

                        boolean isHd = entity.isHashMode();
                        List<String> urls = entity.getImagePaths();
                        List<String> thumbs = entity.getImageHashes();
                        if (urls != null) {

                            int avatarCount = urls.size();
                            int i = 0;
                            // Index 0 is downloaded synchronously on this thread, along with the
                            // original avatar. Later indices are handed to the executor on Wi-Fi
                            // and skipped otherwise.
                            while (i < avatarCount) {
                                String url = urls.get(i);
                                String thumb = "";
                                // When the hash list is shorter than the path list, the remaining
                                // images get an empty thumb.
                                if (thumbs != null && i < thumbs.size()) {
                                    thumb = thumbs.get(i);
                                }

                                DownloadInfo downloadInfo = new DownloadInfo(avatarId, entity.getAuthorName(), url, thumb);
                                downloadInfo.setHdAvailable(isHd);
                                downloadInfo.setP2pEnabled(i != 0);

                                if (i == 0) {

                                    new SmallAvatarDownloadTask(downloadInfo, null).run();
                                    if (entity.isHashMode()) {
                                        AvatarRecordDao.markHdAvatar(entity.getAuthorId(), entity.getAuthorName());
                                    }
                                    if (!TextUtils.isEmpty(entity.getDefaultUrl())) {

                                        String originalPath = AvatarPathUtils.getAuthorAvatarPath(avatarId);
                                        // The original avatar is fetched only once per author; an
                                        // existing file at the author path skips it.
                                        if (!FileUtils.isFileExist(originalPath)) {
                                            downloadInfo = new DownloadInfo(avatarId, entity.getAuthorName(), entity.getDefaultUrl(), "");

                                            new OriginalAvatarDownloadTask(downloadInfo, null).run();
                                        }
                                    }
                                } else if (isWifi) {
                                    this.executor.execute(new SmallAvatarDownloadTask(downloadInfo, null));
                                }
                                i++;
                            }
                        }
                    }
                }
            }

            String v6Avatar = null;
            // The second layout is requested only when its directory has no matching files.
            if (v6Files == null || v6Files.length == 0) {
                v6Avatar = new AvatarProtocolRequest(context, false, v6AlbumPath, fileHash, requestParams.getHash(), null, 0, false).request();
            }


            // Code 1 cannot be overwritten, so when this line runs, the updateState(3) calls below
            // have no effect.
            if (hasV4 || !TextUtils.isEmpty(v6Avatar)) {
                updateState(1);
            }


            // Reached with state still 0 or 2 only if nothing new was obtained. Example: two v4
            // files, an empty v6 directory and a v6 request that returns empty give code 3 from
            // the v4 branch.
            if (v4Files != null && v4Files.length > 0) {
                updateState(3);
            } else if (v6Files != null && v6Files.length > 0) {
                updateState(3);
            } else {
                updateState(2);
            }
        } catch (Exception e) {
            // Ignored if code 1 or 3 was already recorded before the exception.
            updateState(2);
        }
    }
}
