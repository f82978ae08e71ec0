/*
 * Adapter whose rows each show up to two albums side by side, read from a map keyed by row
 * position. setAlbums swaps in the map, getItemCount counts its entries, and onBindViewHolder
 * fills the holder's two parallel slot lists. Each slot gets a cover, title and singer, plus two
 * click targets that forward the album and page source to the shared RecordClickListener. Slots
 * without an album are hidden.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoViewAdapter extends RecyclerView.Adapter<TwoViewAdapter.ViewHolder> {

    private Context context;
    private RequestManager glideManager;
    private RecordAdapter.RecordClickListener listener;
    private String pageSource;
    /**
     * Row position maps to that row's albums. getItemCount uses the map's size, so the keys are
     * expected to run from 0 to size - 1.
     */
    private Map<Integer, List<HifiAlbum>> albumsByPage = new HashMap<>();

    public TwoViewAdapter(Context context, RequestManager glideManager, LayoutInflater layoutInflater, String pageSource,
                          RecordAdapter.RecordClickListener listener) {
        this.context = context;
        this.glideManager = glideManager;
        this.listener = listener;
        this.pageSource = pageSource;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.viper_record_two_view_item, parent, false));
    }

    /**
     * Fills slot i of the holder from album i, then hides the remaining slots. Each page list may
     * hold at most two albums, the number of slots in ViewHolder; a third would index past the
     * slot lists.
     */
    public void bindAlbums(ViewHolder viewHolder, int position) {
        List<HifiAlbum> albums = albumsByPage.get(position);
        // With no entry for this position the views are left untouched, so a recycled holder keeps
        // whatever it showed before.
        if (albums == null)
            return;
        for (int i = 0; i < albums.size(); i++) {
            // The album layout gets the handler that calls onRecordClickExtra, and the play button
            // gets the one that calls onRecordMoreClick; both also make their view visible again.
            bindPlayClick(albums.get(i), viewHolder.albumLayouts.get(i));
            bindAlbumClick(albums.get(i), viewHolder.playButtons.get(i));
            loadAlbumCover(albums.get(i).getCoverUrl(), viewHolder.albumCovers.get(i));
            setAlbumTitle(albums.get(i).getAlbum_name(), viewHolder.albumTitles.get(i));
            setSingerName(albums.get(i).getSingername(), viewHolder.albumSingers.get(i));
        }
        // Unused slots become INVISIBLE rather than GONE, so a row with one album keeps the second
        // slot's space. For example, one album binds slot 0 and hides slot 1.
        for (int i = albums.size(); i < viewHolder.albumLayouts.size(); i++) {
            viewHolder.albumLayouts.get(i).setVisibility(View.INVISIBLE);
            viewHolder.playButtons.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void loadAlbumCover(String cover, RoundedImageView view) {
        // The cover URL is rewritten by StringUtils.getSizedImageUrl with 400 before loading, and
        // the default drawable covers both loading and failure.
        cover = StringUtils.getSizedImageUrl(cover, 400);
        glideManager.load(cover).placeholder(R.drawable.viper_special_default_bg).error(R.drawable.viper_special_default_bg).into(view);
    }

    private void setAlbumTitle(String albumTitle, TextView view) {
        // Empty titles fall back to a fixed "unknown album" label; setSingerName does the same for
        // singers.
        if (TextUtil.isEmpty(albumTitle)) {
            view.setText("未知专辑");
        } else {
            view.setText(albumTitle);
        }
    }

    private void setSingerName(String singerName, TextView view) {
        if (TextUtil.isEmpty(singerName)) {
            view.setText("未知歌手");
        } else {
            view.setText(singerName);
        }
    }

    private void bindPlayClick(final HifiAlbum album, View view) {
        // Forcing VISIBLE undoes the INVISIBLE set by an earlier bind of a shorter row on this
        // recycled holder.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is optional; with none set, clicks do nothing. The last two
                    // arguments are always null here.
                    listener.onRecordClickExtra(pageSource, v, album, null, null);
                }
            }
        });
    }

    private void bindAlbumClick(final HifiAlbum album, View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Same null guard and argument shape as bindPlayClick, but this calls
                    // onRecordMoreClick.
                    listener.onRecordMoreClick(pageSource, v, album, null, null);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindAlbums(holder, position);
    }

    /**
     * The map is stored as given, and null is allowed: getItemCount then reports 0 rows.
     */
    public void setAlbums(Map<Integer, List<HifiAlbum>> albums) {
        this.albumsByPage = albums;
    }

    @Override
    public int getItemCount() {
        return albumsByPage == null ? 0 : albumsByPage.size();
    }

    /**
     * Holds two album slots. Each of the five lists is filled in slot order (index 0 for the views
     * ending in 1, index 1 for those ending in 2), so the same index addresses one slot across all
     * lists.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private List<View> albumLayouts;
        private List<RoundedImageView> albumCovers;
        private List<TextView> albumTitles;
        private List<TextView> albumSingers;
        private List<View> playButtons;

        private View layout1;
        private RoundedImageView cover1;
        private TextView title1;
        private TextView singer1;
        private View play1;
        private View layout2;
        private RoundedImageView cover2;
        private TextView title2;
        private TextView singer2;
        private View play2;

        /**
         * Looks up both slots' views once and adds each pair to its list in the same order, which
         * keeps the lists aligned by slot index.
         */
        public ViewHolder(View view) {
            super(view);
            albumLayouts = new ArrayList<>();
            layout1 = view.findViewById(R.id.album_layout_1);
            layout2 = view.findViewById(R.id.album_layout_2);
            albumLayouts.add(layout1);
            albumLayouts.add(layout2);
            albumCovers = new ArrayList<>();
            cover1 = (RoundedImageView) view.findViewById(R.id.album_cover_1);
            cover2 = (RoundedImageView) view.findViewById(R.id.album_cover_2);
            albumCovers.add(cover1);
            albumCovers.add(cover2);
            albumTitles = new ArrayList<>();
            title1 = (TextView) view.findViewById(R.id.album_title_1);
            title2 = (TextView) view.findViewById(R.id.album_title_2);
            albumTitles.add(title1);
            albumTitles.add(title2);
            albumSingers = new ArrayList<>();
            singer1 = (TextView) view.findViewById(R.id.album_singer_1);
            singer2 = (TextView) view.findViewById(R.id.album_singer_2);
            albumSingers.add(singer1);
            albumSingers.add(singer2);
            playButtons = new ArrayList<>();
            play1 = view.findViewById(R.id.item_play_1);
            play2 = view.findViewById(R.id.item_play_2);
            playButtons.add(play1);
            playButtons.add(play2);
        }
    }

}
