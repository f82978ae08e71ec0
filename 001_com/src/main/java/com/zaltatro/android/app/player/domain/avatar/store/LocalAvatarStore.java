package com.zaltatro.android.app.player.domain.avatar.store;

import android.text.TextUtils;

import com.zaltatro.framework.database.AvatarRecordDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local images of the author whose avatars the full-screen preview shows: record() takes the
 * author and the avatar folder once the images are loaded, recordFile() adds an image saved into
 * that folder. Both write the author's joined image names into the avatar record table.
 */
public class LocalAvatarStore {
    private int authorId;
    private String authorName;
    private final List<String> fileNames = new ArrayList<>();

    public void record(int authorId, String authorName, String avatarDir) {
        this.authorId = authorId;
        this.authorName = authorName;
        fileNames.clear();
        File[] files = TextUtils.isEmpty(avatarDir) ? null : new File(avatarDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    fileNames.add(file.getName());
                }
            }
        }
        AvatarRecordDao.updateAuthorImages(authorId, authorName, TextUtils.join(",", fileNames));
    }

    public void recordFile(String fileName) {
        if (TextUtils.isEmpty(fileName) || fileNames.contains(fileName)) {
            return;
        }
        fileNames.add(fileName);
        AvatarRecordDao.updateAuthorImages(authorId, authorName, TextUtils.join(",", fileNames));
    }
}
