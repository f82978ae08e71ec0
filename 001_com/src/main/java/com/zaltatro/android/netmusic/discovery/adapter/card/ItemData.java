/*
 * Flattens the discovery entity types into the one shape that GridItemHolder binds: image URL,
 * name, subtitle, date text, play count and the source entity. The entity is kept so that type
 * checks and click callbacks still see the original object. fromDetail picks which entity of a
 * RecommendItem to use, and the per-type factories copy its fields; only recommendations and
 * special items carry a play count, and the rest use 0.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.AlbumItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.FmItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.MvItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.RankItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.RecommendItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SongItem2;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SpecialItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.TagItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.VideoItem;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendInfo;
import com.zaltatro.framework.common.utils.EmptyUtils;

public class ItemData {
    public String imageUrl;
    public String name;
    public String subName;
    /**
     * Raw date string; GridItemHolder shows it only for video entities, reparsed from yyyy/MM/dd.
     */
    public String dateText;
    public long playCount;
    /**
     * GridItemHolder chooses overlays by this object's runtime type and passes it to the item
     * callbacks.
     */
    public Object entity;

    public ItemData() {

    }

    public ItemData(String imageUrl, String name, String subName, String dateText, long playCount, Object entity) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.subName = subName;
        this.dateText = dateText;
        this.playCount = playCount;
        this.entity = entity;
    }

    /**
     * Fields are checked in a fixed order and the first non-null one wins, so an item with both
     * special and album set becomes a playlist cell. With none of them set, the result is null.
     */
    public static ItemData fromDetail(RecommendItem recommendItem) {
        ItemData itemData = null;
        if (recommendItem.recommendInfo != null)
            itemData = fromRecommendItem(recommendItem.recommendInfo);
        else if (recommendItem.special != null)
            itemData = fromGroup(recommendItem.special);
        else if (recommendItem.rank != null)
            itemData = fromHeaderItem(recommendItem.rank);
        else if (recommendItem.album != null)
            itemData = fromAlbum(recommendItem.album);
        else if (recommendItem.mv != null)
            itemData = fromLinkItem(recommendItem.mv);
        else if (recommendItem.video != null)
            itemData = fromTimedItem(recommendItem.video);
        else if (recommendItem.tag != null)
            itemData = fromSimpleItem(recommendItem.tag);
        else if (recommendItem.song != null)
            itemData = fromCountedItem(recommendItem.song);

        // A non-empty title on the RecommendItem replaces the entity's own name, except for songs,
        // which keep the song name.
        if (recommendItem != null && EmptyUtils.isNotEmpty(recommendItem.title) && itemData != null && recommendItem.song == null) {
            itemData.name = recommendItem.title;
        }

        return itemData;
    }

    private static ItemData fromRecommendItem(RecommendInfo recommendItems) {
        return new ItemData(recommendItems.imgUrl, recommendItems.specialName, null, null, recommendItems.playCount, recommendItems);
    }

    public static ItemData fromGroup(SpecialItem specialItem) {
        return new ItemData(specialItem.imgUrl, specialItem.specialName, null, null, specialItem.playCount, specialItem);
    }

    public static ItemData fromAlbum(AlbumItem albumItem) {
        // Albums put the singer in the subtitle and the publish time in dateText.
        return new ItemData(albumItem.imgUrl, albumItem.albumName, albumItem.singerName, albumItem.publishTime, 0, albumItem);
    }

    public static ItemData fromHeaderItem(RankItem rankItem) {
        return new ItemData(rankItem.imgUrl, rankItem.rankName, null, null, 0, rankItem);
    }

    public static ItemData fromBanner(FmItem fmItem) {
        return new ItemData(fmItem.imgUrl, fmItem.fmName, null, null, 0, fmItem);
    }

    public static ItemData fromTimedItem(VideoItem videoItem) {
        // Videos use mobileBanner as their image and carry publicTime as dateText.
        return new ItemData(videoItem.mobileBanner, videoItem.title, null, videoItem.publicTime, 0, videoItem);
    }

    public static ItemData fromSimpleItem(TagItem tagItem) {
        return new ItemData(tagItem.imgUrl, tagItem.name, null, null, 0, tagItem);
    }

    public static ItemData fromCountedItem(SongItem2 songItem2) {
        // Songs show the singer's image rather than a cover, with the singer in the subtitle.
        return new ItemData(songItem2.singerImgUrl, songItem2.songName, songItem2.singerName, songItem2.addTime, 0, songItem2);
    }

    public static ItemData fromLinkItem(MvItem mvItem) {
        return new ItemData(mvItem.img, mvItem.name, mvItem.singer, null, 0, mvItem);
    }
}
