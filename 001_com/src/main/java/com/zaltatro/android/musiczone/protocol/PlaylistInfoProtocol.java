package com.zaltatro.android.musiczone.protocol;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.android.musiczone.delegate.collect.CollectDelegate;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.common.utils.DebugLog;

/**
 * Loads a playlist's info by its special id on the calling thread, through the music zone's
 * playlist info request (musiczone.playlist.PlaylistInfoProtocol), and hands it back as the page's
 * CollectDelegate. A playlist without a creator's list id is a music-library playlist (type 0),
 * collected by its special id; the others are user playlists (type 1). Null when the request
 * fails.
 */
public class PlaylistInfoProtocol {

    public CollectDelegate request(int specialId, boolean throughCache) {
        PlaylistNewResult result;
        try {
            result = new com.zaltatro.android.musiczone.playlist.PlaylistInfoProtocol()
                    .getPlaylistInfo(null, specialId, 0, throughCache, "OldSpecialDetail")
                    .toBlocking().first();
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        if (result == null) {
            return null;
        }
        CollectDelegate delegate = new CollectDelegate();
        delegate.setSuccess(result.status == 1 && result.data != null && !result.data.isEmpty());
        if (!delegate.isSuccess()) {
            return delegate;
        }
        PlaylistWithGlobal info = result.data.get(0);
        delegate.type = info.cloudlist_id > 0 ? 1 : 0;
        for (PlaylistWithGlobal item : result.data) {
            delegate.playlists.add(toPlaylist(item));
        }
        delegate.dataList.add(new CollectDelegate.Item(info.collection_id));
        return delegate;
    }

    /**
     * The parser's fields (PlaylistInfoProtocol.parsePlaylistInfo) under the names the playlist
     * page reads: the special id is the playlist's cloud id (its comment target), the creator's
     * list id its list type (the collect key with the creator's user id).
     */
    private static Playlist toPlaylist(PlaylistWithGlobal item) {
        Playlist playlist = new Playlist();
        playlist.setName(item.collection_name);
        playlist.setCloudId(item.collection_id);
        playlist.setCreateUserId(item.user_id);
        playlist.setCreateUserName(item.user_name);
        playlist.setListType(item.cloudlist_id);
        playlist.setCreateListId(item.cloudlist_id);
        playlist.setIconUrlTemplate(item.flexible_cover);
        playlist.setImageUrl(item.user_avatar);
        playlist.setIntroduction(item.intro);
        playlist.setTagStr(item.tagsStr);
        playlist.setGlobalId(item.global_collection_id);
        playlist.setChoiceFlag(item.is_feature);
        return playlist;
    }
}
