package com.zaltatro.android.app.player.domain.rec;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.domain.rec.entity.RecAlbum;
import com.zaltatro.android.app.player.domain.rec.entity.RecComment;
import com.zaltatro.android.app.player.domain.rec.entity.RecSinger;
import com.zaltatro.android.app.player.domain.rec.entity.RecSpecial;
import com.zaltatro.android.app.player.RelatedMusicsFragment;
import com.zaltatro.android.app.player.report.LyricReport;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the old player page's recommend panel: the song's publish year, its singers and
 * album, the playlists that hold it, the singer's other albums and the song's other versions.
 * It tells its {@link Callback} when it loads, fails or a row is clicked.
 */
public class RecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Callback {
        void onLoading();

        void onLoaded();

        void onError();

        void onCommentClick(RecComment item);

        void onPlayClick(KGMusic kgMusic);

        void onMoreClick(int tabType, String tabTitle);

        void onSingerClick(RecSinger item);

        void onAlbumClick(RecAlbum item);

        void onSpecialClick(RecSpecial item);

        void onOtherAlbumClick(SingerAlbum singerAlbum);

        void onTabSelected(int pos);

        void onOtherAlbumMoreClick(ArrayList<SingerAlbum> albumList);

        void onSpecialMoreClick();

        void onAlbumItemClick(RecAlbum item, String title);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    /** Rows shown per section before its "more" row. */
    private static final int SECTION_SIZE = 3;
    /** The tab type that onMoreClick hands on for the song's other versions. */
    private static final int TAB_OTHER_VERSIONS = RelatedMusicsFragment.TYPE_OTHER_SINGERS;

    private final Fragment fragment;
    private final Callback callback;
    private final int statusBarHeight;
    private final List<Row> rows = new ArrayList<>();
    private final boolean[] tabStates = new boolean[2];

    private RecommendLoader.Data data;
    private int code = RecommendLoader.CODE_EMPTY;
    private LyricReport songInfo;
    private boolean recHidden;
    private boolean loading;
    private boolean refreshing;

    private static class Row {
        final int type;
        final String text;
        final Runnable click;

        Row(int type, String text, Runnable click) {
            this.type = type;
            this.text = text;
            this.click = click;
        }
    }

    public RecAdapter(Fragment fragment, Callback callback, int statusBarHeight) {
        this.fragment = fragment;
        this.callback = callback;
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * code is a RecommendLoader result code. Clean drops what the panel showed before an error or
     * an empty answer.
     */
    public void setData(RecommendLoader.Data data, int code, boolean clean) {
        this.code = code;
        loading = false;
        refreshing = false;
        if (code == RecommendLoader.CODE_OK && data != null) {
            this.data = data;
            recHidden = false;
        } else if (clean) {
            this.data = null;
        }
        buildRows();
        refreshState();
    }

    /** Index 0 follows the VIP state, index 1 the login state. */
    public void setTabState(int index, boolean state) {
        if (index >= 0 && index < tabStates.length) {
            tabStates[index] = state;
        }
    }

    /** Tells the callback the panel's state again: loading, loaded or failed. */
    public void refreshState() {
        if (callback == null) {
            return;
        }
        if (loading || refreshing) {
            callback.onLoading();
        } else if (code == RecommendLoader.CODE_ERROR && data == null) {
            callback.onError();
        } else {
            callback.onLoaded();
        }
    }

    public PlayerRecommendDetailEntity.AlbumInfo getAlbumInfo() {
        return data == null ? null : data.albumInfo;
    }

    public RecommendLoader.Data getRecInfo() {
        return data;
    }

    public void setSongInfo(LyricReport songInfo) {
        this.songInfo = songInfo;
        buildRows();
    }

    public boolean hasItems() {
        return !rows.isEmpty();
    }

    public boolean hasData() {
        return data != null;
    }

    /** Whether the song info of the song that plays is already held. */
    public boolean hasCached() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        return songInfo != null && !TextUtils.isEmpty(hash) && hash.equals(songInfo.getHash());
    }

    public void setRecHidden(boolean hidden) {
        recHidden = hidden;
        buildRows();
    }

    /** Reported to the callback by the next refreshState. */
    public void setLoadingState(boolean loading) {
        this.loading = loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Drops the recommend data and the song info. */
    public void reset() {
        data = null;
        songInfo = null;
        code = RecommendLoader.CODE_EMPTY;
        buildRows();
    }

    /** Drops the recommend data only. */
    public void resetData() {
        data = null;
        code = RecommendLoader.CODE_EMPTY;
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        if (songInfo != null && !TextUtils.isEmpty(songInfo.getYear())) {
            rows.add(new Row(TYPE_TITLE, songInfo.getYear(), null));
        }
        if (recHidden || data == null) {
            return;
        }
        if (data.singers != null && !data.singers.isEmpty()) {
            rows.add(new Row(TYPE_TITLE, "歌手", null));
            for (final RecSinger singer : data.singers) {
                rows.add(new Row(TYPE_ITEM, singer.singerName, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSingerClick(singer);
                    }
                }));
            }
        }
        if (data.album != null && !TextUtils.isEmpty(data.album.albumName)) {
            rows.add(new Row(TYPE_TITLE, "专辑", null));
            rows.add(new Row(TYPE_ITEM, data.album.albumName, new Runnable() {
                @Override
                public void run() {
                    callback.onAlbumClick(data.album);
                }
            }));
        }
        if (data.specials != null && !data.specials.isEmpty()) {
            rows.add(new Row(TYPE_TITLE, "包含歌曲的热门歌单", null));
            for (int i = 0; i < data.specials.size() && i < SECTION_SIZE; i++) {
                final RecSpecial special = data.specials.get(i);
                rows.add(new Row(TYPE_ITEM, special.specialName, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSpecialClick(special);
                    }
                }));
            }
            if (data.specials.size() > SECTION_SIZE) {
                rows.add(new Row(TYPE_ITEM, "更多", new Runnable() {
                    @Override
                    public void run() {
                        callback.onSpecialMoreClick();
                    }
                }));
            }
        }
        if (data.otherAlbums != null && !data.otherAlbums.isEmpty()) {
            rows.add(new Row(TYPE_TITLE, "包含歌曲的其他专辑", null));
            for (int i = 0; i < data.otherAlbums.size() && i < SECTION_SIZE; i++) {
                final SingerAlbum album = data.otherAlbums.get(i);
                rows.add(new Row(TYPE_ITEM, album.getAlbumName(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onOtherAlbumClick(album);
                    }
                }));
            }
            if (data.otherAlbums.size() > SECTION_SIZE) {
                rows.add(new Row(TYPE_ITEM, "更多", new Runnable() {
                    @Override
                    public void run() {
                        callback.onOtherAlbumMoreClick(data.otherAlbums);
                    }
                }));
            }
        }
        if (data.otherVersions != null && !data.otherVersions.isEmpty()) {
            final String title = "其他歌手版本";
            rows.add(new Row(TYPE_TITLE, title, null));
            for (int i = 0; i < data.otherVersions.size() && i < SECTION_SIZE; i++) {
                final KGMusic music = data.otherVersions.get(i);
                rows.add(new Row(TYPE_ITEM, music.getDisplayName(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onPlayClick(music);
                    }
                }));
            }
            if (data.otherVersionTotal > SECTION_SIZE || data.otherVersions.size() > SECTION_SIZE) {
                rows.add(new Row(TYPE_ITEM, "更多", new Runnable() {
                    @Override
                    public void run() {
                        callback.onMoreClick(TAB_OTHER_VERSIONS, title);
                    }
                }));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewType == TYPE_TITLE ? 13 : 15);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Row row = rows.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(row.text);
        // The first row stays clear of the status bar.
        view.setPadding(view.getPaddingLeft(), position == 0 ? statusBarHeight + view.getPaddingBottom()
                : view.getPaddingBottom(), view.getPaddingRight(), view.getPaddingBottom());
        if (row.click == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.isAdded() && callback != null) {
                        row.click.run();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
