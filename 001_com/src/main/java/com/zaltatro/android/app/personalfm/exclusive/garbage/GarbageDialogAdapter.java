/*
 * Binds the garbage dialog's rows, one per item, each with its text, a divider and an arrow. A
 * row's text comes from a fixed format string around the singer name or the song name, and its
 * view tag holds the tag id or the song hash. The divider is shown on every row except the last.
 */
package com.zaltatro.android.app.personalfm.exclusive.garbage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Locale;

public class GarbageDialogAdapter extends KGRecyclerView.Adapter {

    /**
     * The adapter keeps its own list; setItems copies into it, so later changes to the caller's
     * list are not seen here.
     */
    private ArrayList<GarbageItems.GarbageItem> items;
    private LayoutInflater inflater;

    public GarbageDialogAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new GarbageItemViewHolder(
                inflater.inflate(R.layout.personal_fm_garbage_dialog_item, parent, false)
        );
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        GarbageItemViewHolder groupHolder = (GarbageItemViewHolder) holder;
        groupHolder.bindData(getItem(position), position, this);
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(ArrayList<GarbageItems.GarbageItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Returns null for an index past the end, and bindData then skips that row; a negative index
     * makes ArrayList throw.
     */
    public GarbageItems.GarbageItem getItem(int index) {
        return items != null && index < items.size() ? items.get(index) : null;
    }

    /**
     * Holds the row's text, divider and arrow; binding changes only the text and the divider.
     */
    private static class GarbageItemViewHolder extends KGRecyclerView.ViewHolder<GarbageItems.GarbageItem> {
        TextView title;
        View divider;
        ImageView arrow;
        View rootView;

        GarbageItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            divider = itemView.findViewById(R.id.line);
            arrow = itemView.findViewById(R.id.arrow);
            rootView = itemView;
        }

        @Override
        public void bindData(GarbageItems.GarbageItem entry, int position, Object parent) {
            if (entry == null) {
                return;
            }
            // parent is the adapter passed from onBindItemViewHolder, so this cast holds there.
            GarbageDialogAdapter adapter = (GarbageDialogAdapter) parent;
            // The last row hides its divider: with three items, position 2 hides it while
            // positions 0 and 1 show it. Both branches set visibility because holders are reused
            // across positions.
            if (position == adapter.items.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // The view tag gets the singer id for tag rows and the song hash for song rows; any
            // other item type is left with its old text.
            if (entry instanceof GarbageItems.GarbageTag) {
                GarbageItems.GarbageTag tag = (GarbageItems.GarbageTag) entry;
                title.setText(String.format(Locale.CHINA, "不喜欢%s", tag.getName()));
                title.setTag(tag.getTagId());
            } else if (entry instanceof GarbageItems.GarbageSong) {
                GarbageItems.GarbageSong song = (GarbageItems.GarbageSong) entry;
                title.setText(String.format(Locale.CHINA, "不喜欢《%s》", song.getSongName()));
                title.setTag(song.getHash());
            }
        }

    }

}
