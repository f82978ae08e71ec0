/*
 * Supplies the song square entry as a single placeholder room at a configured list position and
 * loads the square details shown with it. The position comes from the oss_headlinePosition config
 * value. getCount decides from that value alone whether the entry is shown and which column it
 * takes, whether or not the details have loaded. loadSquare creates the placeholder once, then
 * fetches the FirstSongSquare and reports change type 5 on success or error. The source has no
 * user ids or room list and ignores exclusion lists.
 */
package com.zaltatro.android.app.fanxing.live.list;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.FirstSongSquare;
import com.zaltatro.android.app.fanxing.live.hall.data.FirstSongSquareLoader;
import com.zaltatro.android.app.fanxing.live.list.view.RoomIdListener;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

public class SongSquareRoomSource implements RoomIdListener {
    /**
     * Set by getCount: true when the headline position is odd, which puts the slot at
     * headlinePosition - 1 in the left column.
     */
    public boolean canShow;
    private RoomItem<RoomInfo> currentRoom;
    private RoomListener callback;
    /**
     * Negative until a config value is read; getCount reads it again while it is negative.
     */
    private int headlinePosition;
    private FirstSongSquare square;
    private final RoomTag squareTag = new RoomTag("点歌广场", null);
    private boolean loading;

    public SongSquareRoomSource(RoomListener callback) {
        this.callback = callback;
        this.headlinePosition = FxSystemConfigManager.getInt("oss_headlinePosition", -1);
    }

    public int getHeadlinePosition() {
        int i = this.headlinePosition;
        // Zero and negative values are reported as 0.
        if (i > 0) {
            return i;
        }
        return 0;
    }

    public FirstSongSquare getSquare() {
        return this.square;
    }

    @Override
    public void refresh(boolean clean) {
        loadSquare();
    }

    @Override
    public void onRoomIdsChanged(List<Long> ids) {
    }

    @Override
    public void onPageSelected(int position) {
        if (this.loading) {
            return;
        }
        loadSquare();
    }

    @Override
    public List<Long> getRoomIds() {
        return null;
    }

    @Override
    public List<RoomInfo> getRoomInfos() {
        return null;
    }

    @Override
    public void clear() {
        // Only the square details are dropped; the placeholder item and the count stay, and a load
        // still running can set square again.
        this.square = null;
    }

    @Override
    public int getCount() {
        // The constructor read used the default -1; while the value is still negative it is read
        // again here without a default.
        if (this.headlinePosition < 0) {
            this.headlinePosition = FxSystemConfigManager.getInt("oss_headlinePosition");
        }
        int i = this.headlinePosition;
        // Position 3 is not used for the square; odd positions place it in the left column.
        if (i > 0 && i != 3) {
            this.canShow = i % 2 == 1;
            return 1;
        }
        return 0;
    }

    @Override
    public Item<RoomInfo> getRoomItem(int position) {
        // The position is ignored; this returns the placeholder, or null before the first load.
        return this.currentRoom;
    }

    private void loadSquare() {
        // The placeholder is built once and reused by later loads.
        if (this.currentRoom == null) {
            RoomInfo square = new RoomInfo();
            square.roomId = 2;
            square.isSongSquare = true;
            this.currentRoom = new RoomItem<>(square);
            this.currentRoom.setTag(this.squareTag);
        }
        this.loading = true;
        FirstSongSquareLoader loader = new FirstSongSquareLoader(KGApplication.getContext());
        loader.loadFirstSongSquare(new ResultListener<FirstSongSquare>(FirstSongSquare.class) {
            @Override
            public void onError(int errorCode, String desc, ErrorResponse response) {
                SongSquareRoomSource.this.loading = false;
                // Errors report the same type as success, so the list redraws either way, and
                // square keeps its earlier value.
                SongSquareRoomSource.this.callback.onItemChanged(5);
            }

            @Override
            public void deliver(FirstSongSquare firstSongSquare, long time) {
                SongSquareRoomSource.this.square = firstSongSquare;
                SongSquareRoomSource.this.callback.onItemChanged(5);
                SongSquareRoomSource.this.loading = false;
            }
        });
    }
}
