package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendInfo;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;

import java.util.List;

/**
 * The recommend page of discovery as RecDetailLoader parses it: the entry row, operation slots,
 * recommendations and the song, playlist, album, custom playlist, video and topic lists.
 */
public class DiscoveryRecDetail {
    public int status;
    public int errCode;
    public String error;
    public int timestamp;
    public List<EntryItem> entryList;
    public List<OperationItem> operationList;
    public List<RecommendItem> recommendList;
    public List<SongItem2> songList;
    public List<SpecialItem> specialList;
    public List<AlbumItem> albumList;
    public List<CustomSpecial> customSpecialList;
    public List<VideoItem> videoList;
    public List<TopicItem> topicList;
    public List<String> recordStoreImages;
    private NetworkResponse networkResponse;

    /** The server answered with status 1. */
    public boolean isSuccess() {
        return status == 1;
    }

    public void setNetworkResponse(NetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
    }

    /** An entry of the top row: type 1 playlist, 2 ranking, 4 link, 5 radio, 6 tag. */
    public static class EntryItem {
        public int type;
        public String imgUrl;
        public String title;
        public SpecialItem special;
        public RankItem rank;
        public LinkItem link;
        public FmItem fm;
        public TagItem tag;
    }

    /** An operation slot; type 1 to 10 says which of the items it holds. */
    public static class OperationItem {
        public int id;
        public String title;
        public String description;
        public String imgUrl;
        public int online;
        public int type;
        public SpecialItem special;
        public AlbumItem album;
        public RankItem rank;
        public LinkItem link;
        public FmItem fm;
        public MvItem mv;
        public SongItem2 song;
        public VideoItem video;
        public SingerItem singer;
        public TagItem tag;
    }

    /** A recommended item; type 1, 2, 3, 5 or 10 says which of the items it holds. */
    public static class RecommendItem {
        /** A recommended playlist card that takes this item's place in the hot list. */
        public RecommendInfo recommendInfo;
        public String title;
        public String imgUrl;
        public int type;
        public int id;
        public int online;
        public SpecialItem special;
        public AlbumItem album;
        public RankItem rank;
        public FmItem fm;
        public TagItem tag;
        public MvItem mv;
        public VideoItem video;
        public SongItem2 song;
    }

    /** A playlist; position is its index in the list it came in. */
    public static class SpecialItem {
        public boolean isCustom;
        public int position;
        public String specialName;
        public String publishTime;
        public String singerName;
        public String intro;
        public List<String> songNames;
        public int songCount;
        public String imgUrl;
        public long suid;
        public int specialId;
        public String globalSpecialId;
        public int slid;
        public long playCount;
        public int collectCount;
        public String categoryName;
        public int verified;
        public String userName;
        /** True for a playlist of a custom ("theme") group. */
        public boolean isThemeList;
        /** What a theme playlist plays: 0 the playlist, 1 its songs, 2 its albums. */
        public int themeType;
        /** Where the playlist comes from ("list_source"), kept with it in the play history. */
        public int listSource;
    }

    /** A custom group of playlists under its own title. */
    public static class CustomSpecial {
        public int id;
        public String title;
        public String icon;
        public List<SpecialItem> specials;
    }

    public static class AlbumItem {
        public String albumName;
        public String imgUrl;
        public String publishTime;
        public int singerId;
        public String singerName;
        public int albumId;
        public String intro;
        public int privilege;
        /** The album's type ("album_type"), kept with it in the play history. */
        public int albumType;
    }

    public static class RankItem {
        public int rankId;
        public String imgUrl;
        public String bannerUrl;
        public String rankName;
        public int rankType;
        public String intro;
    }

    public static class LinkItem {
        public String innerUrl;
        public String title;
    }

    public static class FmItem {
        public int fmId;
        public int fmType;
        public String imgUrl;
        public String fmName;
    }

    public static class TagItem {
        public int id;
        public String name;
        public int songTagId;
        public int specialTagId;
        public int albumTagId;
        public String imgUrl;
        public String bannerUrl;
        public int hasChild;
        public int isNew;
        /** 1 opens the tag's playlist page; anything else its tag detail. */
        public int tagType;
        public int parentId;
    }

    public static class MvItem {
        public String hash;
        public int target;
        public int mvId;
        public String name;
        public String img;
        public String remark;
        public String singer;
        public String desc;
    }

    /** A new song; sourcePath is the statistics path it is played under. */
    public static class SongItem2 {
        public String sourcePath;
        public String source;
        public String intro;
        public String songName;
        public String singerImgUrl;
        public String singerName;
        public String fileName;
        public int fileSize;
        public String hash;
        public int bitrate;
        public String extName;
        public int duration;
        public String mvHash;
        public int m4aFileSize;
        public String hash320;
        public int fileSize320;
        public String sqHash;
        public int sqFileSize;
        public int feeType;
        public String addTime;
        public boolean isFirst;
        public int privilege;
        public int privilege320;
        public int privilegeSq;

        /** The song's privileges for its normal, 320 kbps and lossless files. */
        public void setPrivileges(int privilege, int privilege320, int privilegeSq) {
            this.privilege = privilege;
            this.privilege320 = privilege320;
            this.privilegeSq = privilegeSq;
        }

        /** The song to play, under its source path. */
        public KGSong getSong() {
            KGSong song = new KGSong(sourcePath);
            song.setSource(source);
            song.setDisplayName(fileName);
            song.setSongName(songName);
            song.setSingerName(singerName);
            song.setHash(hash);
            song.setSize(fileSize);
            song.setBitrate(bitrate);
            song.setExtName(extName);
            // the server sends seconds
            song.setDuration(duration * 1000L);
            song.setMvHash(mvHash);
            song.setM4aSize(m4aFileSize);
            song.setHqHash(hash320);
            song.setHqSize(fileSize320);
            song.setSqHash(sqHash);
            song.setSqSize(sqFileSize);
            song.setFeeType(feeType);
            song.setPrivileges(privilege, privilege320, privilegeSq);
            return song;
        }
    }

    public static class VideoItem {
        public int vid;
        public String category;
        public String title;
        public String desc;
        public String publicTime;
        public String mobileBanner;
        public int hotNum;
    }

    public static class SingerItem {
        public int singerId;
        public String singerName;
        public int songCount;
        public int albumCount;
        public int mvCount;
        public String imgUrl;

        /** The singer as the singer detail page takes it. */
        public SingerInfo getSingerInfo() {
            SingerInfo info = new SingerInfo();
            info.id = singerId;
            info.name = singerName;
            info.imgUrl = imgUrl;
            info.songCount = songCount;
            info.albumCount = albumCount;
            info.mvCount = mvCount;
            return info;
        }
    }
}
