package com.zaltatro.framework.share.entity;

import android.graphics.Bitmap;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class ShareSong implements Serializable {

    private static final long serialVersionUID = 1L;

    public String hash;
    public String songName;
    public String singerName;
    public String displayName;
    public String hashValue;
    public String coverUrl;
    public long fileId;
    public String commentText;
    public String filePath;
    public String appName;
    public String source;
    public String fmType;
    public long childrenId;
    public long commentId;
    public String songTitle;
    public String imagePath;
    public String shareName;
    public int sourceType;
    public boolean isComment;
    public String mixId;
    public String albumName;
    public long albumId;
    public String typeCode;
    public String extraInfo;
    public long fileSize;
    public String imageUrl;
    public int commentCount;
    public boolean commentShare;
    public String trackTitle;
    public String suffix;
    public long userId;
    /** Share statistics that each sharing screen sets: the report tab, its source code and extra code. */
    public int statTab;
    public long specialId;
    public String shareId;
    public String sourcePath;
    public int fmTypeImg;
    public String typeIndex;
    public String albumImageUrl;
    public String picId;
    public boolean isCommentShare;
    public String imageName;
    public boolean isLocal;
    public long fmId;
    public int mdlIndex;
    public int eqParams;
    /** The radio's cover, shown as the WeChat thumbnail of a radio share; not serialized. */
    public transient Bitmap fmBitmap;
    public long duration;
    public long songId;
    public int fmtTypeImg;
    public String sourceTag;
    public int mdli;
    public long localId;
    public int extraValue;
    public String commentContent;
    public long trackId;
    public String extraText;
    public int extraNumber;
    public String secondaryImageUrl;
    public String badgeUrl;
    public int elapsedSeconds;
    public boolean isFromPlayer;
    public int identifyMode;
    public double volume;
    public int shareExtra;
    public String mdlName;
    public String trackName;
    public String fmTypeImage;
    public boolean fromComment;
    public int s;
    public int extra;
    public int position;
    public String mdliSource;
    /** The id of the ad that the song's share sheet shows. */
    public int adId;
    public String extraKey;
    public int traceExtra;
    public long traceId;
    public String extraHost;
    public String shareChannel;
    public String statSource;
    public String statExtra;
    public int reply;
    public int likeCount;
    public String title;
    public String singer;
    public String avatarUrl;
    public long time;
    public String content;
    public String userName;
    public int badgeType;
    public int type;
    public long rankId;
    public int recognizeCount;
    public int avatarFlag;
    public int fromPlayer;
    /** The song's other quality files, read by the web page's share bridge. */
    public int qualityLevel;
    public long hqDuration;
    public String hqHash;
    public long hqSize;
    public long sqDuration;
    public String sqHash;
    public long sqSize;
    public long resDuration;
    public String resFileHash;
    public long resFileSize;
    public long superDuration;
    public String superFileHash;
    public long superFileSize;

    /** The recognition feature that found the song: identifyMode 1 is humming, else listening. */
    public String getFeatureName() {
        return identifyMode == 1 ? "哼唱识别" : "听歌识曲";
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ShareSong of(String displayName, String songName, String singerName, String hash, long fileSize,
                                String albumId, String albumName, long mixId, long fileId, long duration, String imgUrl,
                                String sourcePath, String filePath) {
        ShareSong share = new ShareSong();
        share.displayName = displayName;
        share.songName = songName;
        share.songTitle = songName;
        share.trackTitle = songName;
        share.singerName = singerName;
        share.hash = hash;
        share.hashValue = hash;
        share.fileSize = fileSize;
        share.albumId = toInt(albumId);
        share.albumName = albumName;
        share.mixId = mixId > 0 ? String.valueOf(mixId) : "";
        share.fileId = fileId;
        share.duration = duration;
        share.albumImageUrl = imgUrl;
        share.imageUrl = imgUrl;
        share.source = sourcePath;
        share.sourcePath = sourcePath;
        share.filePath = filePath;
        return share;
    }

    public static ShareSong fromSong(KGSong song) {
        ShareSong share = of(song.getDisplayName(), song.getSongName(), song.getSingerName(), song.getHashValue(), song.getFileSize(),
                song.getAlbumId(), song.getAlbumName(), song.getMixId(), song.getFileId(), song.getDuration(),
                song.getImgUrl(), song.getSourcePath(), song.getFilePath());
        share.qualityLevel = song.getQuality();
        share.hqHash = song.getHash320();
        share.hqSize = song.getSize320();
        share.hqDuration = song.getDuration();
        share.sqHash = song.getSqHash();
        share.sqSize = song.getSqSize();
        share.sqDuration = song.getSqDuration();
        share.resFileHash = song.getResHash();
        share.resFileSize = song.getResSize();
        share.resDuration = song.getResDuration();
        share.superFileHash = song.getSuperHash();
        share.superFileSize = song.getSuperSize();
        share.superDuration = song.getSuperDuration();
        return share;
    }

    public static ShareSong fromKGSong(KGSong song) {
        return fromSong(song);
    }

    public static ShareSong fromMusic(KGMusic music) {
        ShareSong share = of(music.getDisplayName(), music.getSongName(), music.getSingerName(), music.getHashValue(), music.getFileSize(),
                music.getAlbumId(), music.getAlbumName(), music.getMixId(), music.getFileId(), music.getDuration(),
                music.getImgUrl(), music.getSourcePath(), music.getFilePath());
        share.qualityLevel = music.getQualityLevel();
        share.hqHash = music.getHash320();
        share.hqSize = music.getSize320();
        share.hqDuration = music.getDuration();
        share.sqHash = music.getSqHash();
        share.sqSize = music.getSqSize();
        share.sqDuration = music.getSqDuration();
        share.resFileHash = music.getResHash();
        share.resFileSize = music.getResSize();
        share.resDuration = music.getResDuration();
        share.superFileHash = music.getSuperHash();
        share.superFileSize = music.getSuperSize();
        share.superDuration = music.getSuperDuration();
        return share;
    }

    public static ShareSong fromMusic(KGMusic music, long specialId) {
        ShareSong share = fromMusic(music);
        share.specialId = specialId;
        return share;
    }

    public static ShareSong create(KGMusic music) {
        return fromMusic(music);
    }

    public static ShareSong create(KGMusic music, String title, String subtitle) {
        ShareSong share = fromMusic(music);
        share.title = title;
        share.shareName = subtitle;
        return share;
    }

    public static ShareSong fromFile(KGFile file) {
        ShareSong share = of(file.getDisplayName(), file.getSongName(), file.getSingerName(), file.getHashValue(), file.getFileSize(),
                file.getAlbumId(), file.getAlbumName(), file.getMixId(), file.getFileId(), file.getDuration(),
                null, null, file.getFilePath());
        share.isLocal = true;
        return share;
    }
}
