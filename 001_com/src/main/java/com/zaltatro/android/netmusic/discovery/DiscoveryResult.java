/*
 * Data holders for discovery replies, filled from server JSON and read by the UI. A reply has one
 * of two shapes: a typed list of ListItem rows, checked with isValid, or a list of banners with a
 * status and error code, checked with isSuccess. Every banner and list entry carries its details
 * as a BaseItem subclass. For banners, the action number decides which payload class is used.
 * SongPayload and SongData can turn themselves into the KGSong objects the player uses.
 */
package com.zaltatro.android.netmusic.discovery;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

public class DiscoveryResult {
    public int type;
    public String title;
    public int total;
    public int count;
    public List<ListItem> items;

    /**
     * Valid only for list type 1 with a non-null item list; the list may still be empty.
     */
    public boolean isValid() {
        return type == 1 && items != null;
    }

    /** The banner reply's status: 1 is success; otherwise errorCode says why. */
    public int status;
    public int errorCode;
    /** The discovery page's banners, in the order the server sends them. */
    public List<BannerItem> bannerItems;

    /**
     * Only status 1 counts as success; errorCode is not checked.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    /**
     * One banner: action says what a click opens, payload holds that target (the payload class
     * that belongs to the action), extra the raw target JSON, which the banner statistics send.
     */
    public static class BannerItem {
        public int bannerId;
        public int action;
        public String title;
        public String imageUrl;
        public int online;
        public String extra;
        public BaseItem payload;
    }

    /** Action 20: one song to play. */
    public static class SongPayload extends BaseItem {
        public String hash;
        public String songName;
        public String singerName;
        public String extName;
        public long duration;
        public long fileSize;
        public int bitrate;
        public long mixId;

        /**
         * Builds a new KGSong with a fixed source label. The display name is "singer - song", or
         * just the song name when the singer is empty; singer A and song B give "A - B".
         */
        public KGSong getSong() {
            KGSong song = new KGSong("乐库");
            song.setHash(hash);
            song.setSongName(songName);
            song.setSingerName(singerName);
            song.setDisplayName(TextUtils.isEmpty(singerName) ? songName : singerName + " - " + songName);
            song.setExtName(extName);
            song.setDuration(duration);
            song.setSize(fileSize);
            song.setBitrate(bitrate);
            song.setMixId(mixId);
            return song;
        }
    }

    /** Action 999: a link opened outside the app. */
    public static class LinkPayload extends BaseItem {
        public String url;
    }

    /** Action 1: a playlist. */
    public static class PlaylistPayload extends BaseItem {
        public int specialId;
        public String name;
        public long userId;
        public int listId;
        public String globalCollectionId;
        public int playCount;
        public int collectCount;
    }

    /** Action 2: an album. */
    public static class AlbumPayload extends BaseItem {
        public int albumId;
        public String title;
        public String singerName;
        public int singerId;
        public String description;
        public String publishTime;
        public String imageUrl;
    }

    /** Action 3: a ranking list. */
    public static class RankPayload extends BaseItem {
        public int rankId;
        public int rankType;
        public String name;
        public String intro;
        public String listImageUrl;
        public String detailImageUrl;
    }

    /** Action 4: a web page opened in the app. */
    public static class WebPayload extends BaseItem {
        public String url;
    }

    /** Action 5: a radio channel. */
    public static class RadioPayload extends BaseItem {
        public int fmId;
        public int fmType;
    }

    /** Action 6: an MV, played with the other MV banners. */
    public static class MvPayload extends BaseItem {
        public String hash;
    }

    /** Action 7: a tag page. */
    public static class TagPayload extends BaseItem {
        public int tagId;
        public String name;
        public String iconUrl;
        public String bannerUrl;
        public int songTag;
        public int specialTag;
        public int albumTag;
        public int tagType;
        public int parentId;
    }

    /** Action 8: an ad, launched through its module JSON. */
    public static class AdPayload extends BaseItem {
        public String content;
        public int type;
        public int id;
        public String params;
    }

    /** Action 9: an MV's detail page. */
    public static class MvDetailPayload extends BaseItem {
        public int mvId;
    }

    /** Action 13: a ringtone topic (type 1) or colour-ring chart (type 0). */
    public static class TopicPayload extends BaseItem {
        public int type;
        public int topicId;
        public String name;
        public String bannerUrl;
    }

    /** Action 14: a music-store chart. */
    public static class MusicStorePayload extends BaseItem {
        public int chartId;
        public String chartName;
    }

    /** Action 15: a live show. */
    public static class LivePayload extends BaseItem {
        /**
         * The live show's id, passed on as given.
         */
        public long kanchangId;
        public long params;
    }

    /** Action 16: a message shown as a toast. */
    public static class ToastPayload extends BaseItem {
        public String message;
    }

    /**
     * BaseItem subclasses like this and the ones below hold the plain fields of one list entry.
     * Which one an entry uses depends on the entry.
     */
    public static class LinkItem extends BaseItem {
        public int type;
        public String title;
        public String subtitle;
        public String url;
        public int count;
        public String extra;
        public String link;
    }

    public static class CategoryItem extends BaseItem {
        public int id;
        public String name;
        public String url;
        public int count;
    }

    public static class SizeItem extends BaseItem {
        public int width;
        public int height;
    }

    public static class ChannelItem extends BaseItem {
        public int id;
        public String name;
        public String url;
        public int count;
    }

    public static class PostItem extends BaseItem {
        public int type;
        public String title;
        public String text;
        public String subtitle;
        public String url;
        public long time;
        public String author;
        public int width;
        public int height;
        public String desc;
        public int count;
        public int state;
    }

    public static class AdItem extends BaseItem {
        public int id;
        public String title;
        public String subtitle;
        public String url;
        public int width;
        public int height;
        public int x;
        public int y;
        public int count;
    }

    public static class EmptyItem extends BaseItem {
    }

    public static class WebItem extends BaseItem {
        public String url;
    }
    public static class IconItem extends BaseItem {
        public String url;
    }

    public static class TitledImageItem extends BaseItem {
        public String title;
        public String url;
        public int width;
        public int height;
    }

    public static class ImageItem extends BaseItem {
        public int id;
        public int type;
        public String name;
        public String url;
        public int width;
        public int height;
    }

    public static class ArticleItem extends BaseItem {
        public String title;
        public String url;
        public String subtitle;
        public String link;
        public int width;
        public int height;
    }

    public static class JumpItem extends BaseItem {
        public String url;
    }

    public static class CoverItem extends BaseItem {
        public String url;
    }

    public static class NamedItem extends BaseItem {
        public int id;
        public String name;
    }

    /**
     * An empty common base, so BannerItem.payload and ListItem.item can hold any of the payload or
     * item classes.
     */
    public static class BaseItem {
    }

    /**
     * One row of a typed list reply: common display fields, plus item for the details that belong
     * to this row's type.
     */
    public static class ListItem {
        public int type;
        public int id;
        public String title;
        public String subtitle;
        public String url;
        public int width;
        public int height;
        public int count;
        public BaseItem item;
    }

    public static class SongData extends BaseItem {
        public int quality;
        public String hash;
        public String albumName;
        public String singerName;
        public String albumId;
        public String songName;
        public String coverUrl;
        public String lyricHash;
        public int bitDepth;
        public int sampleRate;
        public int bitrate;
        public String extName;
        public int fileSize;
        public int timeLength;
        public String mvHash;
        public int durationSeconds;
        public String fileName;

        /**
         * Builds a new KGSong marked as song type 1 with the same fixed source label as
         * SongPayload. Seconds are multiplied by 1000 to get milliseconds, and the int file size
         * is widened to long.
         */
        public KGSong toKGSong() {
            KGSong song = new KGSong("乐库");
            song.setHash(this.hash);
            song.setAlbumName(this.albumName);
            song.setQuality(this.quality);
            song.setAlbumId(this.albumId);
            song.setSongName(this.songName);
            song.setDisplayName(this.singerName);
            song.setSize((long)this.fileSize);
            song.setCoverUrl(this.coverUrl);
            song.setExtName(this.extName);
            song.setLyricHash(this.lyricHash);
            song.setBitrate(this.bitrate);
            song.setDuration((long)(this.durationSeconds * 1000));
            song.setBitDepth(this.bitDepth);
            song.setSampleRate((long)this.sampleRate);
            song.setDuration((long)this.timeLength);
            song.setMvHash(this.mvHash);
            song.setSongType(1);
            return song;
        }
    }
}
