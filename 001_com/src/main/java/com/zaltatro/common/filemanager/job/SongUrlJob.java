/*
 * Resolves playable URLs for a song through UrlRequestor on a background task, using the same
 * pattern as the other URL jobs: execute clears state and submits a request, and applyUrlInfo
 * stores the response under the job's monitor. After storing URLs and media fields, applyUrlInfo
 * reconciles the file key (requestKey) with the returned hash and the requested quality. It then
 * persists URL, hash, size and key through DownloadInfoDao, KGFileDao and DownloadTaskDao. Setters
 * for quality, file name, extra and the other request inputs only affect the next execute.
 */
package com.zaltatro.common.filemanager.job;

import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestParams;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.ArrayList;

public class SongUrlJob extends DownloadJob {
    private String hash;
    private String fileName;
    private String requestKey;
    private AudioQuality quality;
    private String sourceHash;
    private CommNetSongUrlInfo urlInfo;
    private ArrayList<String> urls;
    private long lastUpdateNanos;
    private int status;
    /**
     * Set by execute and cleared by applyUrlInfo; while true, execute returns false, so only one
     * request runs at a time.
     */
    private volatile boolean resolving;
    private CommNetSongUrlInfo lastInfo;

    private UrlRequestParams feeOption;
    private boolean skipCharge = false;
    private String extra;
    private boolean forceHash;
    private boolean ktvFlag;
    private boolean cloudFlag;
    private boolean cdnBackup;

    public SongUrlJob(long jobId, String hash, String fileName, String requestKey, AudioQuality quality, String sourceHash, boolean skipCharge, DownloadJob.SizeListener queue, UrlRequestParams feeOption, boolean ktvFlag, boolean cloudFlag, boolean cdnBackup, String extra, boolean forceHash) {
        this.jobId = jobId;
        this.hash = hash;
        this.fileName = fileName;
        this.requestKey = requestKey;
        this.quality = quality;
        this.sourceHash = sourceHash;
        urls = new ArrayList<String>();
        this.skipCharge = skipCharge;
        this.queue = queue;
        this.extra = extra;

        // A missing feeOption throws only in debug builds; elsewhere the job falls back to play
        // parameters with prefetch off and empty url and extra.
        if (feeOption == null) {
            if(DebugLog.isDebugBuild()){
                throw new NullPointerException("feeOption can not be null");
            }
            this.feeOption = new UrlRequestParams();
            this.feeOption.setAction("play")
                    .setPrefetch(false).setUrl("").setExtra("");
        } else {
            this.feeOption = feeOption;
        }

        this.ktvFlag = ktvFlag;
        this.cloudFlag = cloudFlag;

        this.cdnBackup = cdnBackup;
        this.forceHash = forceHash;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public void setSourceHash(String setSourceHash) {
        this.sourceHash = setSourceHash;
    }

    public void setSkipCharge(boolean skipCharge) {
        this.skipCharge = skipCharge;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setQuality(AudioQuality quality) {
        this.quality = quality;
    }

    public void setExtra(String extra){
        this.extra = extra;
    }

    public void setForceHash(boolean forceKeyHashRequest){
        this.forceHash = forceKeyHashRequest;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public synchronized String getLocalPath() {
        if (!urls.isEmpty()) {
            return urls.get(0);
        }
        return null;
    }

    @Override
    public synchronized String[] getUrls() {
        if (urls.size() > 0) {
            return urls.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public synchronized boolean canRetry() {
        if (urls.isEmpty()) {
            return false;
        }
        // Same one-hour window as the other URL jobs: with URLs present and an update 10 minutes
        // ago, 6e11 ns < 3.6e12 ns gives true.
        if (System.nanoTime() - lastUpdateNanos < 3600000000000L) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean execute(boolean force) {
        if (resolving) {
            return false;
        }
        // Old URLs and the stored response are dropped before the request starts, so readers see
        // none until the callback.
        urls.clear();
        urlInfo = null;
        resolving = true;
        lastUpdateNanos = System.nanoTime();
        String realHash = hash;

        // sourceHash is requested when the fee option's priority is 20, or when quality is not
        // QUALITY_LOW and forceHash is off. Otherwise hash is used. For example, a high quality
        // with forceHash false asks for sourceHash, while QUALITY_LOW asks for hash.
        if (feeOption != null && feeOption.priority == 20) {
            realHash = sourceHash;
        } else if (quality != AudioQuality.QUALITY_LOW && ! forceHash) {
            realHash = sourceHash;
        }

        // quality must be non-null here, since its code is read for the request.
        final UrlRequestor requestor = new UrlRequestor(realHash, fileName,
                quality.getCode(), skipCharge, force, feeOption,ktvFlag,cloudFlag,cdnBackup, extra,forceHash);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommNetSongUrlInfo result = null;
                try {
                    // A thrown exception leaves the result null; applyUrlInfo still runs, so
                    // resolving is cleared and the listener is told.
                    result = requestor.requestUrl();
                } catch (Exception ignore) {

                }
                applyUrlInfo(result);
            }
        });
        return true;
    }

    @Override
    public int getProgress() {
        // urlInfo is kept only for error-free responses, so this and the next three getters report
        // from the last such response and return 0 or empty otherwise.
        CommNetSongUrlInfo urlInfo = this.urlInfo;
        if (urlInfo != null) {
            return urlInfo.getErrorType();
        }
        return 0;
    }

    @Override
    public String getTag() {
        CommNetSongUrlInfo urlInfo = this.urlInfo;
        if (urlInfo != null) {
            return urlInfo.getHashSalt();
        }
        return "";
    }

    @Override
    public String getExtension() {
        CommNetSongUrlInfo urlInfo = this.urlInfo;
        if (urlInfo != null) {
            return urlInfo.getHashKey();
        }
        return "";
    }

    @Override
    public String getHash() {
        CommNetSongUrlInfo urlInfo = this.urlInfo;
        if (urlInfo != null) {
            return urlInfo.getRequestInfo();
        }
        return "";
    }

    private synchronized void applyUrlInfo(CommNetSongUrlInfo urlInfo) {
        resolving = false;
        if (urlInfo != null) {
            // lastInfo records every non-null response; only error-free ones replace urlInfo.
            // Among those, responses that carry a hash and a non-zero encrypt flag also have their
            // hash, salt and version cached in TrackerCache.
            this.lastInfo = urlInfo;
            if (!urlInfo.hasError()) {
                this.urlInfo = urlInfo;
                if (!TextUtils.isEmpty(urlInfo.getHash()) && urlInfo.getEncryptFlag() != 0) {
                    TrackerResult tResult = new TrackerResult(urlInfo.getHash(), urlInfo.getHashSalt(), urlInfo.getHashVersion());
                    TrackerCache.getInstance().putResult(tResult);
                }
            }
            // Set on the response itself, so the extension copied into fileKey and written to
            // KGFileDao is the overridden one.
            if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
                urlInfo.setFileExt("wav");
            }
            // These fields and the URL list are filled even from a response that reports an error.
            this.fileSize = urlInfo.getFileSize();
            this.bitrate = urlInfo.getQuality();
            this.fileKey = (urlInfo.getFileExt());
            this.serial = (urlInfo.getExpireTime());
            if (!TextUtils.isEmpty(urlInfo.getUrl())) {
                urls.add(urlInfo.getUrl());
            }
            if (urlInfo.getBackupUrls() != null && !urlInfo.getBackupUrls().isEmpty()) {
                urls.addAll(urlInfo.getBackupUrls());
            }
            setStatus(urlInfo.getDuration());
            String renamedKey = null;

             if(urlInfo.getDuration() > 0){
                 if(!TextUtils.isEmpty(urlInfo.getHash())){//返回了文件hash，按其更新filekey
                	 if(DebugLog.DEBUG){
                		 DebugLog.info("UrlRequestor", "setNetSongUrlInfo fileKey:" + requestKey + ",fileHash:"+urlInfo.getHash());
                	 }

                     if(!TextUtils.isEmpty(requestKey) && !TextUtils.isEmpty(sourceHash)){

                    	 String fileKey;
                    	 // A key containing "force" gets the source hash replaced by the returned
                    	 // hash; otherwise the standard hash is used when present; otherwise the
                    	 // key is kept. The replaced key is fully lowercased even if the hash is
                    	 // not found. With std hash present, "ABC-1" and an absent sourceHash
                    	 // become "abc-1", which differs from the original and so counts as a
                    	 // rename.
                    	 if(requestKey.contains("force")){//根据类型修改fileKey
                    		 fileKey = requestKey.toLowerCase().replace(sourceHash.toLowerCase(),
                    				 urlInfo.getHash().toLowerCase());
                         }else if(! TextUtils.isEmpty(urlInfo.getStdHash())){
                        	 fileKey = requestKey.toLowerCase().replace(sourceHash.toLowerCase(),
				                     urlInfo.getStdHash().toLowerCase());
                         }else{
                        	 fileKey = requestKey;
                         }
                    	 
                    	 if(! TextUtils.equals(fileKey, requestKey)){
     	                	AppLog.log("UrlRequestor", "rename fileKey:"+ requestKey + ",newKey:"+ fileKey);
     	                	requestKey = fileKey;
     	                	renamedKey = fileKey;
     	                }
                     }
                	 // The returned hash becomes sourceHash whether or not the key changed; it is
                	 // what gets persisted and what the next execute may request.
                	 sourceHash = urlInfo.getHash();
        		 }
                if(urlInfo.getFileSize() > 0){//大小有效时才更新
                	fileSize = urlInfo.getFileSize();
                }
            }
            // A quality fix from buildFileKey wins. If there is none, newKey falls back to the
            // rename result, which is null when nothing was renamed, and that null is what the
            // DAOs receive.
            String newKey = buildFileKey();
            if (!TextUtils.equals(newKey, requestKey)) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("UrlRequestor", "fix fileKey by quality, oldKey:"+requestKey+", newKey:"+ newKey+", quality:"+quality.getCode());
                }
                requestKey = newKey;
            } else {
                newKey = renamedKey;//只有新旧key一致才更新
            }
            // Persistence runs for every non-null response, including ones that report an error.
            DownloadInfoDao.updateDownloadInfo(getJobId(), urlInfo.getUrl(), sourceHash, newKey, urlInfo.getFileSize(), 0L);
            KGFileDao.updateFileInfo(getJobId(), urlInfo.getQuality(), urlInfo.getExpireTime(), urlInfo.getFileSize(), urlInfo.getFileExt(), sourceHash, newKey, quality.getCode());
            // The task's key is rewritten only when a rename or quality fix produced a new key.
            if(! TextUtils.isEmpty(newKey)){//更新key
            	DownloadTaskDao.updateDownloadKey(getJobId(), newKey);
            }
        }
        // The listener is called even when the request produced nothing.
        if (queue != null) {
            queue.onSizeChanged(getJobId());
        }
    }

    /**
     * 对于quality code，保持与返回的filekey中一致
     */
    private String buildFileKey() {
        // Missing pieces leave the key untouched.
        if (TextUtils.isEmpty(requestKey) || TextUtils.isEmpty(hash) || quality == null) {
            return requestKey;
        }
        String key = requestKey.toLowerCase();
        String sourceHash = hash.toLowerCase();
        // Only keys of the form "<hash>-..." are rewritten, compared case-insensitively against
        // the original hash field, not the possibly replaced sourceHash. For hash "abc" and
        // quality code 128, "ABC-320" becomes "abc-128", while "ABC-128" is returned unchanged
        // with its case intact.
        if (!key.startsWith(sourceHash + "-")) {
            return requestKey;
        }
        String goodKey = sourceHash + "-" + quality.getCode();
        if (TextUtils.equals(key, goodKey)) {
            return requestKey;
        }
        return goodKey;
    }

    public UrlRequestParams getFeeOption(){
        return feeOption;
    }
}
