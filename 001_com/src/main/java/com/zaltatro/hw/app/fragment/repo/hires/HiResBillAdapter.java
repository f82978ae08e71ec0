/*
 * Shows a list of Hi-Res playlist bills, one row per bill, with a cover, a name, up to three song
 * lines and a play button. Callers fill the backing list with addBills and empty it with
 * clearBills, and each call refreshes the list. getView inflates a row or reuses a recycled one,
 * finding its BillViewHolder in the view tag. It then binds the bill's data into the row. Taps on
 * the play button or the row body go to the BillItemListener along with the bill.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.entity.KGHeightAdaptiveImageView;
import com.zaltatro.hw.biz.repo.entity.HiResBill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class HiResBillAdapter extends BaseAdapter {
    /**
     * Starts empty and is never reassigned in this class; getCount, getItem and getView all read
     * from it.
     */
    private List<HiResBill> bills = new ArrayList<>();
    private Context context;
    private DelegateFragment fragment;
    /**
     * May be null, in which case row and play taps do nothing.
     */
    private BillItemListener listener;

    public HiResBillAdapter(Context context, DelegateFragment fragment, BillItemListener billItemListener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = billItemListener;
    }

    /**
     * Appends to the end, so passing the same bills twice shows them twice; the argument must not
     * be null or addAll throws.
     */
    public void addBills(List<HiResBill> list) {
        if (this.bills != null) {
            this.bills.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clearBills() {
        if (this.bills != null) {
            this.bills.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (this.bills != null) {
            return this.bills.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions outside 0..size-1 instead of throwing.
        if (position < 0 || bills == null || position >= bills.size()) {
            return null;
        }
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a bill after clearBills or when rows
        // shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder billViewHolder;
        // A fresh row stores its holder in the view tag, so a recycled row can skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.viper_hires_bill_item, parent, false);
            billViewHolder = new BillViewHolder(convertView);
            convertView.setTag(billViewHolder);
        } else {
            billViewHolder = (BillViewHolder) convertView.getTag();
        }
        // A recycled view with no tag gives a null holder and is returned unbound.
        if (billViewHolder == null) {
            return convertView;
        }

        // Unlike getItem there is no range check; the list asks only for positions below getCount.
        HiResBill bill = bills.get(position);
        // If the bill, its bill info or its song list is null, the row is reset to its defaults
        // and its click listeners are removed.
        if (bill != null && bill.getBill() != null && bill.getHifiSongs() != null) {
            // A missing cover URL shows the default icon. Glide also falls back to that icon when
            // loading fails.
            if (bill.getBill().getSizableCover() != null) {
                billViewHolder.coverImage.setTag(bill.getBill().getSizableCover());
                Glide.with(context)
                        .load(bill.getBill().getSizableCover())
                        .error(R.drawable.viper_playlist_zone_default_icon)
                        .into(billViewHolder.coverImage);
            } else {
                billViewHolder.coverImage.setImageResource(R.drawable.viper_playlist_zone_default_icon);
            }
            // A null or empty collection name falls back to the bill_no_name string.
            if (!TextUtils.isEmpty(bill.getBill().getCollectionName())) {
                billViewHolder.nameText.setText(bill.getBill().getCollectionName());
            } else {
                billViewHolder.nameText.setText(context.getString(R.string.bill_no_name));
            }

            int size = bill.getHifiSongs().size();
            final List<HifiSong> hifiSongs = bill.getHifiSongs();
            // Shows one line per song, up to three, each as "author - audio name". With 2 songs
            // the first two lines show and the third is hidden. With 5 songs the default branch
            // shows only songs 0 to 2.
            switch (size) {
                case 0:
                    billViewHolder.firstSongText.setVisibility(View.GONE);
                    billViewHolder.secondSongText.setVisibility(View.GONE);
                    billViewHolder.thirdSongText.setVisibility(View.GONE);
                    break;
                case 1:
                    billViewHolder.firstSongText.setVisibility(View.VISIBLE);
                    billViewHolder.secondSongText.setVisibility(View.GONE);
                    billViewHolder.thirdSongText.setVisibility(View.GONE);
                    billViewHolder.firstSongText.setText(hifiSongs.get(0).getAuthor_name() + " - " + hifiSongs.get(0).getAudio_name());
                    break;
                case 2:
                    billViewHolder.firstSongText.setVisibility(View.VISIBLE);
                    billViewHolder.secondSongText.setVisibility(View.VISIBLE);
                    billViewHolder.thirdSongText.setVisibility(View.GONE);
                    billViewHolder.firstSongText.setText(hifiSongs.get(0).getAuthor_name() + " - " + hifiSongs.get(0).getAudio_name());
                    billViewHolder.secondSongText.setText(hifiSongs.get(1).getAuthor_name() + " - " + hifiSongs.get(1).getAudio_name());
                    break;
                default:
                    billViewHolder.firstSongText.setVisibility(View.VISIBLE);
                    billViewHolder.secondSongText.setVisibility(View.VISIBLE);
                    billViewHolder.thirdSongText.setVisibility(View.VISIBLE);
                    billViewHolder.firstSongText.setText(hifiSongs.get(0).getAuthor_name() + " - " + hifiSongs.get(0).getAudio_name());
                    billViewHolder.secondSongText.setText(hifiSongs.get(1).getAuthor_name() + " - " + hifiSongs.get(1).getAudio_name());
                    billViewHolder.thirdSongText.setText(hifiSongs.get(2).getAuthor_name() + " - " + hifiSongs.get(2).getAudio_name());
                    break;
            }
            // The listeners are set again on every bind, so a recycled row always reports its
            // current bill and not the one it showed before.
            billViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPlayClick("歌单列表", view, bill);
                    }
                }
            });
            billViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick("歌单列表", view, bill);
                    }
                }
            });
            // The play button's tag carries the bill it belongs to.
            billViewHolder.playButton.setTag(bill);
        } else {
            // An incomplete bill gets the default cover and name, no song lines and no click
            // handling. Without this reset a recycled row would keep the previous bill's content
            // and clicks.
            billViewHolder.coverImage.setImageResource(R.drawable.viper_playlist_zone_default_icon);
            billViewHolder.nameText.setText(context.getString(R.string.bill_no_name));
            billViewHolder.firstSongText.setVisibility(View.GONE);
            billViewHolder.secondSongText.setVisibility(View.GONE);
            billViewHolder.thirdSongText.setVisibility(View.GONE);
            billViewHolder.playButton.setOnClickListener(null);
            billViewHolder.contentLayout.setOnClickListener(null);
            billViewHolder.playButton.setTag(null);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, which are found by id once when the row is inflated.
     */
    private static class BillViewHolder {
        RelativeLayout contentLayout;
        KGHeightAdaptiveImageView coverImage;
        TextView nameText;
        LinearLayout playButton;
        TextView firstSongText;
        TextView secondSongText;
        TextView thirdSongText;

        BillViewHolder(View view) {
            this.contentLayout = view.findViewById(R.id.item_content);
            this.coverImage = view.findViewById(R.id.item_image);
            this.nameText = view.findViewById(R.id.item_name);
            this.playButton = view.findViewById(R.id.item_play);
            this.firstSongText = view.findViewById(R.id.first_song_name);
            this.secondSongText = view.findViewById(R.id.second_song_name);
            this.thirdSongText = view.findViewById(R.id.third_song_name);
        }
    }

    /**
     * The data type is generic, so callers can pass any item type; this adapter passes the
     * HiResBill along with a fixed group title.
     */
    public interface BillItemListener {
        void onMoreClick(String title, View view);

        <Bean> void onItemClick(String groupTitle, View view, Bean data);

        <Bean> void onPlayClick(String groupTitle, View view, Bean data);
    }
}
