package com.zaltatro.android.netmusic.bills.rankinglist.albumrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.AlbumRankResult;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

/**
 * The rows of one album sales ranking tab: rank, cover, album, singer and the sales count under the
 * tab's period (today, week or total). A tap on the cover goes to the album click listener.
 */
public class RankingAlbumAdapter extends AbstractKGAdapter<AlbumRankResult.ListEntity> {

    public interface AlbumClickListener {
        void onAlbumClick(AlbumRankResult.ListEntity entity);
    }

    /** Period labels in tab order: today, week, total. */
    private static final int[] PERIOD_LABELS = {R.string.kg_rank_today, R.string.kg_rank_week, R.string.kg_rank_total};

    private final Context context;
    private final LayoutInflater inflater;
    private int tabIndex;
    private AlbumClickListener albumClickListener;

    public RankingAlbumAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setAlbumClickListener(AlbumClickListener listener) {
        this.albumClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kg_ranking_album_list_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final AlbumRankResult.ListEntity entity = getItem(position);
        holder.index.setText(String.valueOf(position + 1));
        holder.name.setText(entity.getAlbumname());
        holder.singer.setText(entity.getSingername());
        int label = PERIOD_LABELS[Math.max(0, Math.min(tabIndex, PERIOD_LABELS.length - 1))];
        holder.sales.setText(context.getString(label) + " " + entity.getBuy_count());
        Glide.with(context).load(StringUtils.getSizedImageUrl(entity.getImg(), 150))
                .placeholder(R.drawable.kg_new_album_default).into(holder.cover);
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumClickListener != null) {
                    albumClickListener.onAlbumClick(entity);
                }
            }
        });
        return convertView;
    }

    private static class Holder {
        final TextView index;
        final ImageView cover;
        final TextView name;
        final TextView singer;
        final TextView sales;

        Holder(View view) {
            index = (TextView) view.findViewById(R.id.album_rank_index);
            cover = (ImageView) view.findViewById(R.id.album_rank_cover);
            name = (TextView) view.findViewById(R.id.album_rank_name);
            singer = (TextView) view.findViewById(R.id.album_rank_singer);
            sales = (TextView) view.findViewById(R.id.album_rank_sales);
        }
    }
}
