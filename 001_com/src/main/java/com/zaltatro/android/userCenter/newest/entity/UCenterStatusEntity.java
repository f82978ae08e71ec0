package com.zaltatro.android.userCenter.newest.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One status of a user's profile feed, as StatusListRequester parses it. Its comment block (count,
 * likes, like list) is read by MusicZoneBean.parseComment.
 * type: 1 uploaded photos, 2 shared song, 3 playlist, 4 video, 5 article, 6 video set, 7 message.
 */
public class UCenterStatusEntity extends MusicZoneBean {
    public JSONObject json;
    public int statusId;
    public long addTime;
    public int type;
    public String uniqKey;
    public int shareCount;
    public int playCount;
    public String imgUrl;
    public String title;
    public String hash;
    public String songName;
    public String singerName;
    public int mixId;
    public int albumId;
    public int songCount;
    public int duration;
    public String videoHash;
    public int videoId;
    public String url;
    public String videoDesc;
    public String content;
    public String addTimeText;
    /** Type 1: the photo urls. */
    public ArrayList<String> imgUrls;
    /** Size of the single shown photo, set once its bitmap is laid out. */
    public int imgWidth;
    public int imgHeight;
    /** Type 7: the pictures with their sizes. */
    public ArrayList<PhotoInfo> photos;
    public ArrayList<VideoInfo> videos;
    public SongInfo songInfo;

    public static class PhotoInfo {
        public String url;
        public int width;
        public int height;
    }

    public static class VideoInfo {
        public String coverUrl;
        public int duration;
        public String filename;
        public int width;
        public int height;
    }

    public static class SongInfo {
        public int albumAudioId;
        public int albumId;
        public int bitrate;
        public String cover;
        public int duration;
        public String extname;
        public int failProcess;
        public int fileSize;
        public String hash;
        public String name;
        public int oldCpy;
        public int payType;
        public int privilege;
        public String singerName;
        public String type;
    }

    /** Fills the feed fields of this status for the comment page of the given owner. */
    public void setupZoneBean(long ownerId) {
        userid = ownerId;
        collect_time = addTime;
        dynamic_type = type;
        KGMusic song = new KGMusic();
        if (songInfo != null) {
            song.setHashValue(songInfo.hash);
            song.setDisplayName(songInfo.name);
            song.setMixId(songInfo.albumAudioId);
        } else if (!TextUtils.isEmpty(hash)) {
            song.setHashValue(hash);
            song.setDisplayName(title);
            song.setMixId(mixId);
        } else {
            return;
        }
        originMusicHash = songInfo != null ? songInfo.hash : hash;
        music = song;
    }

    /** The moment pages' and share's view of this status, posted by the given user. */
    public FlowZoneBean toZoneBean(GuestUserInfoEntity owner) {
        FlowZoneBean zone = new FlowZoneBean();
        zone.type = type;
        zone.contentType = type;
        zone.momentId = commentid;
        zone.commentId = commentid;
        zone.statusId = statusId;
        zone.contentId = statusId;
        zone.dynamicId = statusId;
        if (owner != null) {
            zone.userId = owner.getUserId();
            zone.ownerId = owner.getUserId();
            zone.userName = owner.getName();
            zone.userAvatar = owner.getHeadImage();
        }
        zone.title = title;
        zone.content = content;
        zone.coverUrl = imgUrl;
        zone.webUrl = url;
        zone.songCount = songCount;
        zone.likeCount = likeCount;
        zone.liked = hasLike;
        zone.commentCount = commentCount;
        zone.shareCount = shareCount;
        zone.playCount = playCount;
        zone.publishTime = addTime;
        if (type == 4 || type == 6) {
            VideoBean video = new VideoBean();
            video.title = type == 6 ? videoDesc : title;
            video.mvHash = videoHash;
            video.mvId = videoId;
            video.playCount = playCount;
            if (videos != null && !videos.isEmpty()) {
                video.cover = videos.get(0).coverUrl;
                video.duration = videos.get(0).duration;
                video.fileName = videos.get(0).filename;
                video.width = videos.get(0).width;
                video.height = videos.get(0).height;
            } else {
                video.cover = imgUrl;
                video.duration = duration;
            }
            zone.video = video;
        }
        String songHash = songInfo != null ? songInfo.hash : hash;
        if (!TextUtils.isEmpty(songHash)) {
            zone.song.setHashValue(songHash);
            zone.song.setSongName(songInfo != null ? songInfo.name : songName);
            zone.song.setSingerName(songInfo != null ? songInfo.singerName : singerName);
            zone.song.setCoverUrl(songInfo != null ? songInfo.cover : imgUrl);
            zone.song.setMixId(songInfo != null ? songInfo.albumAudioId : mixId);
        }
        return zone;
    }
}
