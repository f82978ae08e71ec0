package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;

import java.util.List;

/**
 * Uploads a local song file to the cloud. It starts at status 1, which the data manager's
 * dispatch routes to the local sync; a stored upload record belongs to it when it holds the same
 * local file.
 */
public class LocalMusicUploadTask extends UploadTask {
    private final LocalMusic music;
    private final String localPath;

    public LocalMusicUploadTask(LocalMusic music, String localPath) {
        this.music = music;
        this.localPath = localPath;
        this.uploadStatus = 1;
    }

    public LocalMusic getMusic() {
        return music;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    protected boolean matchesTask(MusicCloudUploadFile file) {
        return file != null && !TextUtils.isEmpty(localPath) && localPath.equals(file.getFilePath());
    }

    @Override
    protected MusicCloudUploadFile getUploadFile() {
        List<MusicCloudUploadFile> files = MusicCloudManager.getInstance().getUploadFilesSync(false);
        if (files != null) {
            for (MusicCloudUploadFile file : files) {
                if (matchesTask(file)) {
                    return file;
                }
            }
        }
        return null;
    }
}
