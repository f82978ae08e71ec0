package com.zaltatro.android.sharelyric;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The singer pictures the portrait card can show: the full-screen photos already downloaded for
 * each of the song's authors (one folder per author under CommonConstants.FULL_AVATAR_DIR), else
 * the singer's avatar. The song's own picture, which the card always lists first, is left out.
 */
class SingerPicProvider {

    private static final SingerPicProvider INSTANCE = new SingerPicProvider();

    private String songPicture;

    static SingerPicProvider getInstance() {
        return INSTANCE;
    }

    /** The song's own picture, which getSingerPics leaves out. */
    void cacheSingerPic(String path) {
        songPicture = path;
    }

    /**
     * The local pictures of the authors, in folder order, then the singer's avatar when no author
     * has one. localPicEnabled (picking a picture from the gallery) does not change which pictures
     * there are.
     */
    List<String> getSingerPics(String singerName, List<AuthorBaseInfo> authors, boolean localPicEnabled) {
        List<String> pictures = new ArrayList<String>();
        if (authors != null) {
            for (AuthorBaseInfo author : authors) {
                if (author == null || author.authorId <= 0) {
                    continue;
                }
                File[] files = new File(AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, author.authorId)).listFiles();
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                for (File file : files) {
                    addPicture(pictures, file);
                }
            }
        }
        if (pictures.isEmpty() && !TextUtils.isEmpty(singerName)) {
            addPicture(pictures, new File(AvatarPathUtils.getSingerAvatarPath(singerName)));
        }
        return pictures;
    }

    /** As the three-argument form, with one more picture (extra, a stored file) at the end. */
    List<String> getSingerPics(String singerName, List<AuthorBaseInfo> authors, String extra, boolean localPicEnabled) {
        List<String> pictures = getSingerPics(singerName, authors, localPicEnabled);
        if (!TextUtils.isEmpty(extra)) {
            addPicture(pictures, new File(extra));
        }
        return pictures;
    }

    private void addPicture(List<String> pictures, File file) {
        String path = file.getAbsolutePath();
        boolean image = file.getName().endsWith(".jpg") || file.getName().endsWith(".png");
        if (image && file.isFile() && !path.equals(songPicture) && !pictures.contains(path)) {
            pictures.add(path);
        }
    }
}
