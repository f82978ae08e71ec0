package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/**
 * Discovery response: a list of entries, each of which can carry a payload of one of the BaseItem
 * subclasses below.
 */
public class DiscoveryResult {
    public int type;
    public String title;
    public int total;
    public int count;
    public List<ListItem> items;

    /**
     * Only type 1 with a non-null list counts as valid. An empty list still passes.
     */
    public boolean isValid() {
        return type == 1 && items != null;
    }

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
     * Empty base type. ListItem.item holds a subclass, so readers must check the concrete type.
     */
    public static class BaseItem {
    }

    /**
     * Fields shared by every entry. The type-specific payload is in item, which stays null unless
     * it is set.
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
         * Builds a song tagged with the "乐库" source string. Its song type is always 1.
         */
        public KGSong toKGSong() {
            KGSong song = new KGSong("乐库");
            song.setHash(this.hash);
            song.setDisplayName(this.albumName);
            song.setQuality(this.quality);
            song.setAlbumId(this.albumId);
            song.setSongName(this.songName);
            song.setDisplayName(this.singerName);
            song.setSize((long)this.fileSize);
            song.setCoverUrl(this.coverUrl);
            song.setExtName(this.extName);
            song.setLyricHash(this.lyricHash);
            song.setBitrate(this.bitrate);
            // Converts seconds to milliseconds in int arithmetic before widening, so 215 becomes
            // 215000.
            song.setDuration((long)(this.durationSeconds * 1000));
            song.setBitDepth(this.bitDepth);
            song.setSampleRate((long)this.sampleRate);
            song.setSize((long)this.timeLength);
            song.setMvHash(this.mvHash);
            song.setSongType(1);
            return song;
        }
    }
}
