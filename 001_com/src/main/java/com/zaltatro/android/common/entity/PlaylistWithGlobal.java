/*
 * Receives one playlist record under its server field names, as Gson binds them (is_featured lands
 * in is_feature), with nested MultiGlobal and TagsGlobal lists. transform2Playlist copies a chosen
 * part of the record into a new Playlist on each call. The record itself is left unchanged.
 */
package com.zaltatro.android.common.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.List;

public class PlaylistWithGlobal implements PtcBaseEntity {

    public int musiclib_id;
    public String global_collection_id;
    public String collection_name;
    public String list_create_gid;
    public String flexible_cover;
    public String intro;
    @SerializedName("is_featured")
    public int is_feature;
    public long user_id;
    public String user_name;
    public int list_id;
    public int list_ver;
    public int collection_id;
    /**
     * type and sourceType keep -1 when the record does not set them; transform2Playlist reads
     * neither.
     */
    public int type = -1;
    public int cloudlist_id;
    public long create_time;
    public int is_pri;
    public int is_per;
    public int per_num;
    public String parent_global_collection_id;
    public String user_avatar;
    public int is_edit;
    public int sync;
    public int is_multi;
    public int kq_talent;
    public int ugc_talent_review;
    public int audio_total;
    public int percount;
    public String cover;
    public int is_publish;
    public List<MultiGlobal> plist;
    public List<TagsGlobal> tags; // 标签
    public int sourceType = -1;
    public int source;
    public String tagsStr;
    public int radio_id;

    /**
     * Sets each Playlist field from the one record field passed to its setter. is_feature, type,
     * sourceType, plist and tagsStr are not carried over.
     */
    public Playlist transform2Playlist(String extraInfo) {
        Playlist mine_item = new Playlist();
        mine_item.setFollowCount(collection_id);
        mine_item.setExtraInfo(extraInfo);
        // An empty or invalid extraInfo is replaced by global_collection_id, so a null argument
        // gives the record's own global id.
        if (CoverUtils.isEmptyOrInvalid(extraInfo)) {
            mine_item.setExtraInfo(global_collection_id);
        }
        mine_item.setName(collection_name);
        mine_item.setBackgroundImage(intro);
        mine_item.setIconUrlTemplate(flexible_cover);
        mine_item.setSyncFlag(is_publish);
        mine_item.setPlayMode(1);
        mine_item.setCreateTime(user_id);
        mine_item.setIntroduction(user_name);
        mine_item.setImageUrl(user_avatar);
        mine_item.setPosition(cloudlist_id);
        mine_item.setSongCount(cloudlist_id);

        // songCount starts as cloudlist_id and becomes collection_id when cloudlist_id is 0 or
        // below; for example, cloudlist_id 0 with collection_id 12 gives 12.
        if (cloudlist_id <= 0 || mine_item.getPlayMode() == 3) {
            mine_item.setSongCount(collection_id);
        }
        // A non-positive audio_total is stored as -1, so both 0 and an absent value read -1.
        if (audio_total <= 0) {
            mine_item.setTrackCount(-1);
        } else {
            mine_item.setTrackCount(audio_total);
        }

        //tags标签
        if (null != this.tags && this.tags.size() > 0) {
            // Tags are copied only when the list has entries. Otherwise the Playlist keeps null
            // tags, which its getTags turns into an empty list.
            ArrayList<Playlist.PlaylistTag> arrayList = new ArrayList<>();
            for (TagsGlobal tag : this.tags) {
                Playlist.PlaylistTag playlistTag = new Playlist.PlaylistTag();
                playlistTag.setTagId(tag.tag_id);
                playlistTag.setTagName(tag.tag_name);
                arrayList.add(playlistTag);
            }
            mine_item.setTags(arrayList);
        }
        //是否隐私
        mine_item.setSecret(is_pri == 1);

        return mine_item;
    }

    public static class MultiGlobal implements PtcBaseEntity {
        public int sort;
        public String title;
        public String periodical_date;
        public String global_collection_id;
        public int count;
    }

    public static class TagsGlobal implements PtcBaseEntity {
        public int is_publish;
        public String tag_name;
        public int tag_id = -1;
        public int parent_tag_id = -1;
    }
}
