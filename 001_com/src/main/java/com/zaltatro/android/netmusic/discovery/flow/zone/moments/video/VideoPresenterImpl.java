/*
 * Resolves where a moment's video should play from and hands it to PlayerController. setVideo and
 * replay run startPlay, which calls resolvePlayUri on an io thread. That method tries a cached
 * file MvCacheUtils accepts, then requires the listener to be ready, looks up a remote URL (an
 * uploaded-file URL, or an MV URL picked by quality) and stores it in video.playUrl, then tries to
 * start a download and play its file, and otherwise streams the remote URL. playType records which
 * source won, and the listener is told to pause when nothing can play. stopPlayback and complete
 * release the player off the main thread.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.video;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.mv.request.MvUrlFetcher;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.VideoContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.VideoUrlApi;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.PlayUrlResult;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvFileHolders;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.player.PlayerController;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频播放器
 */

public class VideoPresenterImpl implements VideoPresenter {

    /* 播放类型: 0 无, 1 本地缓存, 2 下载任务文件, 3 远程地址 */
    private int playType = 0;

    /**
     * Holds only LE or SD, set once in the constructor; HD is used only as the last fallback in
     * resolvePlayUri.
     */
    private SoundQuality quality;
    /**
     * The job from the most recent getDownloadUri. setVideo clears it so cancelDownload cannot
     * reach another video's job.
     */
    private KGDownloadJob downloadJob;

    /**
     * resolvePlayUri reads this on every cache miss, so setListener has to be called before
     * setVideo. Otherwise the exception in the map step ends up in logPlayError.
     */
    private VideoContract.VideoPresenter listener;
    //视频参数
    private VideoBean video;
    private boolean useHd;

    public VideoPresenterImpl() {
        // useHd has to be set before initQuality, because isSmallScreen reads it.
        useHd = AudioSettingsPreferences.getInstance().isPhoneInMvBlackList();
        initQuality();
    }

    private void initQuality() {
        // Small screens, or phones where useHd is true, get LE; all others get SD.
        quality = isSmallScreen() ? SoundQuality.LE : SoundQuality.SD;
    }

    private boolean isSmallScreen() {
        int[] values = DisplayUtils.getScreenSize(KGApplication.getContext());
        // The longer screen side decides: 800x480 gives 800 <= 800 (small), while 1280x720 gives
        // 1280 (not small unless useHd).
        return Math.max(values[0], values[1]) <= 800 || useHd;
    }

    private boolean isDownloadAllowed() {
        // Downloading is allowed when the Unicom proxy is off, or when DownloadFacade reports
        // downloads as paused.
        return !UnicomProxyHelper.isUnicomProxyOn() || DownloadFacade.isDownloadPaused();
    }

    private String resolvePlayUri() {
        String path = getLocalUri();

        /* step1: 如果本地有缓存 使用本地 */
        if (!TextUtils.isEmpty(path)) {
            playType = 1;
            return path;
        }

        /* step2: 监听方未就绪时不播放远程视频 */
        if (!listener.isReady()) {
            listener.setPaused(false);
            return "";
        }

        /* step3: 获取远程地址 */
        if (TextUtils.isEmpty(getRemoteUri())) {
            if (TextUtils.isEmpty(video.mvHash)) {
                VideoUrlApi api = new VideoUrlApi();
                // A blocking request on the io thread, keyed by "fileName.ext", for example "clip"
                // and "mp4" give "clip.mp4". A nonzero errorCode pauses the listener.
                PlayUrlResult result = api.fetchUploadUrl(video.fileName + "." + video.ext);
                if (result.errorCode != 0) {
                    listener.setPaused(true);
                    return "";
                }

                // playUrl is preferred, with backupUrl as the fallback; if both are empty the
                // listener is paused.
                if (!TextUtils.isEmpty(result.playUrl)) {
                    video.playUrl = result.playUrl;
                } else if (!TextUtils.isEmpty(result.backupUrl)) {
                    video.playUrl = result.backupUrl;
                } else {
                    listener.setPaused(true);
                    return "";
                }
            } else {
                MV mv = new MV("");
                mv.setHash(video.mvHash);
                // Fills in the LE, SD and HD URLs of an MV identified only by its hash.
                loadMvInfo(mv);
                String uriLE = mv.getLeUrl();
                String uriSD = mv.getSdUrl();
                String uriHD = mv.getHdUrl();

                //计算playurl
                if (quality == SoundQuality.LE) {
                    video.playUrl = uriLE;
                } else if (quality == SoundQuality.SD) {
                    video.playUrl = uriSD;
                }

                // If the preferred quality has no URL, any quality is taken in the order LE, SD,
                // HD. For example, with quality SD, an empty SD URL and a present LE URL, LE is
                // played.
                if (TextUtils.isEmpty(video.playUrl)) {
                    if (!TextUtils.isEmpty(uriLE)) {
                        video.playUrl = uriLE;
                    } else if (!TextUtils.isEmpty(uriSD)) {
                        video.playUrl = uriSD;
                    } else if (!TextUtils.isEmpty(uriHD)) {
                        video.playUrl = uriHD;
                    } else {
                        listener.setPaused(true);
                        return "";
                    }
                }
            }
        }
        String remoteUri = getRemoteUri();
        if (TextUtils.isEmpty(remoteUri)) {
            playType = 0;

            listener.setPaused(true);
            return "";
        }

        /* step4: 下载并获取本地地址 */
        path = getDownloadUri();
        if (!TextUtils.isEmpty(path)) {
            playType = 2;
            return path;
        }

        /* step5: 使用远程url播放 */
        playType = 3;
        return remoteUri;
    }

    private String getLocalUri() {
        // The cache is looked up by fileName used as the file hash, the same value getDownloadUri
        // stores as the hash, so a finished download is found on a later play.
        KGFile mDownLoadFile = KGFileDao.findByFileHash(video.fileName);

        // 如果本地文件存在
        if (mDownLoadFile != null && FileUtils.isFileExists(mDownLoadFile.getPath())) {
            // The file has to exist and pass MvCacheUtils.isFileAvailable; otherwise an empty
            // string sends resolution on to the remote steps.
            boolean hasCache = MvCacheUtils.isFileAvailable(mDownLoadFile, true);

            if (DebugLog.enabled) {
                DebugLog.error("VideoPlayer", "getLocalUri cachedComplete:" + hasCache);
            }

            if (hasCache) {
                return mDownLoadFile.getPath();
            }
        }

        return "";
    }

    private void loadMvInfo(MV mv) {
        MvUrlFetcher fetcher = new MvUrlFetcher();
        fetcher.fetchUrls(KGApplication.getContext(), mv);
    }

    private String getDownloadUri() {
        if (!isDownloadAllowed()) {
            return "";
        }

        //创建下载任务
        KGFile mvFile = new KGFile();
        mvFile.setPath(getRemoteUri());
        mvFile.setHash(video.fileName);
        mvFile.setFileName(video.fileName);
        mvFile.setExtension(video.ext);
        // The download is keyed by video.fileName and fetches the remote URL just resolved.
        mvFile.setFileType(19);

        downloadJob = DownloadFacade.startDownloadOptional(mvFile, MvFileHolders.flowPlayHolder(), true, true);
        // A null job or a job id of 0 counts as "no download", and the caller falls back to
        // streaming.
        if (downloadJob == null || downloadJob.getJobId() == 0L) {
            return "";
        }

        // The play path is the download's target file name, so playback follows the file as it is
        // being written.
        return DownloadFacade.getFileName(downloadJob.getJobId());
    }

    @Override
    public void cancelDownload() {
        // Does nothing when no download was started for the current video.
        if (downloadJob == null) {
            return;
        }

        DownloadFacade.cancelTaskById(downloadJob.getJobId());
    }

    private String getRemoteUri() {
        return video.playUrl;
    }

    @Override
    public void setVideo(VideoBean video) {
        downloadJob = null;
        this.video = video;

        // Always starts from position 0; only replay resumes from video.current.
        startPlay(false);

    }

    @Override
    public void replay() {
        startPlay(true);
    }

    @Override
    public int getPlayType() {
        return playType;
    }

    private void startPlay(boolean onComplete) {

        // Reset on the calling thread, so getPlayType returns 0 until resolvePlayUri picks a
        // source on the io thread.
        playType = 0;

        //准备播放
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(str -> {
                    if (onComplete) {
                        // For replay, the previous player is released before resolution begins.
                        PlayerController.release();
                    }

                    MV mv = new MV("");
                    String path = resolvePlayUri();

                    // A null return is dropped by hasMv, so bindPlayer runs only with a resolved
                    // path. The listener was already paused or left unready inside resolvePlayUri.
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }

                    if (DebugLog.enabled) {
                        DebugLog.error("VideoPlayer", "PlayType:" + playType + " play uri:" + path);
                    }

                    mv.setPlayable(true);
                    mv.setPlayUrl(path);

                    return mv;
                })
                .filter(this::hasMv)
                .subscribe(mv -> bindPlayer(mv, onComplete), this::logPlayError);
    }

    private boolean hasMv(MV mv) {
        return mv != null;
    }

    private void logPlayError(Throwable throwable) {
        if (DebugLog.enabled) {
            throwable.printStackTrace();
        }
    }

    private void bindPlayer(MV mv, boolean onComplete) {
        if (onComplete) {
            if (DebugLog.enabled) {
                DebugLog.error("VideoPlayer", "videoData.current:" + video.current);
            }

            // Replay resumes at video.current, truncated to int. The boolean returned by playMv
            // decides whether the screen is kept on.
            listener.setScreenOn(PlayerController.playMv(mv, (int) video.current, false));
        } else {
            listener.setScreenOn(PlayerController.playMv(mv, 0, false));
        }

    }

    @Override
    public void setListener(VideoContract.VideoPresenter listener) {
        this.listener = listener;
    }

    @Override
    public void stopPlayback() {
        // Clears playType right away, so getPlayType returns 0 even before the player is actually
        // released.
        playType = 0;

        // Release and stop run on an io thread. The result is delivered on the main thread and
        // ignored, and errors are swallowed.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(this::releasePlayer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, this::ignoreError);
    }

    private Object releasePlayer(String string) {

        PlayerController.release();
        PlayerController.stop();

        return null;
    }

    private void ignoreError(Throwable throwable) {

    }

    @Override
    public void complete() {
        // The error callback stops playback only if PlayerController says something is playing.
        if (PlayerController.isPlaying()) {
            stopPlayback();
        }
    }
}
