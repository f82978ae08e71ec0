package com.zaltatro.android.share.countersign.protocol;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.userCenter.protocol.PlaylistAddRequester;

/**
 * Collects another user's playlist into the current user's cloud lists, through the add request
 * of PlaylistAddRequester.
 */
public class CollectPlaylistProtocol {

    /**
     * Sends the add request for the list createListId of createUserId, stored under name. The
     * requester reports a missing or failed reply as an error, so a result is always returned.
     */
    public Result collect(int totalVersion, String name, int type, String module, long createUserId, int createListId) {
        PlaylistAddRequester.AddResult addResult = new PlaylistAddRequester()
                .requestAdd(totalVersion, name, type, module, createUserId, createListId);
        Result result = new Result();
        result.hasError = addResult.done;
        result.errorMessage = addResult.errorMessage;
        result.playlist = addResult.playlist;
        return result;
    }

    public static class Result {
        public boolean hasError;
        public String errorMessage;
        /** The collected list from the reply; null when the reply has none. */
        public Playlist playlist;
    }
}
