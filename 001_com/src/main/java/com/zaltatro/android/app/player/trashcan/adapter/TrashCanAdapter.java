/*
 * Shows the trash-can list from TrashCanItem rows, and each row picks its layout through
 * getItemType: 297 for a song row, 304 for the header hint and 305 for the footer count. The
 * caller supplies the list through setItems and a click listener through setClickListener. The
 * listener is attached to each song row's cancel view, and that view's tag holds the row's
 * TrashCanSong so the handler can read it from the clicked view. getItems returns that same list.
 */
package com.zaltatro.android.app.player.trashcan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.trashcan.ui.TrashCanHost;
import com.zaltatro.android.app.player.trashcan.model.TrashCanSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class TrashCanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TrashCanHost host;
    private LayoutInflater inflater;
    private ArrayList<TrashCanItem> items;
    private View.OnClickListener clickListener;

    public TrashCanAdapter(TrashCanHost host) {
        this.host = host;
        inflater = host.getInflater();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items must report 297, 304 or 305, because any other type gets no holder here.
        switch (viewType) {
            case 297:
                return new SongViewHolder(inflater.inflate(R.layout.guess_you_like_trash_can_song_item, parent, false));
            case 305:
                return new FooterViewHolder(
                        inflater.inflate(R.layout.guess_you_like_trash_can_footer_count, parent, false));
            case 304:
                return new HeaderViewHolder(inflater.inflate(R.layout.guess_you_like_trash_can_header_hint, parent,
                        false));
            default:
                return null;
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // The cast only holds because TrashCanSong reports type 297. Header rows have nothing
            // to bind.
            case 297:
                ((SongViewHolder) holder).bind(((TrashCanSong) items.get(position)));
                break;
            // This assumes exactly one header and one footer. For example, a header, three songs
            // and a footer give a size of 5 and a count of 3.
            case 305:
                // Header and footer rows are not counted
                ((FooterViewHolder) holder).bindCount(items.size() - 2);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before setItems is called, shows no rows, so getItemViewType is only
        // asked for positions below this count.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {

        private TextView songNameView;
        private TextView singerNameView;
        private View cancelView;
        private TrashCanSong song;

        public SongViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.guess_you_like_trash_can_item_song_name);
            singerNameView = (TextView) itemView.findViewById(R.id.guess_you_like_trash_can_item_singer_name);
            cancelView = itemView.findViewById(R.id.guess_you_like_trash_can_item_cancel_garbage);
        }

        public void bind(TrashCanSong song) {
            this.song = song;
            // The tag is reset on each bind, so a recycled view carries the song it currently
            // shows.
            this.cancelView.setTag(song);
            // The listener is read at bind time, so one set after rows are bound only reaches them
            // when they bind again.
            this.cancelView.setOnClickListener(clickListener);
            songNameView.setText(this.song.getSongName());
            singerNameView.setText(this.song.getSingerName());
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;

        FooterViewHolder(View view) {
            super(view);
            this.countView = (TextView) view.findViewById(R.id.guess_you_like_trash_can_item_count);
        }

        /**
         * The count is put into the guess_you_like_trash_can_count string with String.format,
         * using the default locale.
         */
        public void bindCount(Integer count) {
            this.countView
                    .setText(
                            String.format(
                                    KGCommonApplication.getContext()
                                            .getString(R.string.guess_you_like_trash_can_count),
                                    count));
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Stores the given list without notifying, so the caller must trigger a refresh afterwards.
     */
    public void setItems(ArrayList<TrashCanItem> items) {
        this.items = items;
    }

    public ArrayList<TrashCanItem> getItems() {
        return items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
