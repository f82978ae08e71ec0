/*
 * Binds a list of albums to RecyclerView rows showing a cover, title and singer, with text
 * fallbacks for missing names. The RecyclerView callbacks delegate to the public
 * createNewViewHolder and setViewHolderConvert. Each bind registers fresh click handlers that pass
 * the current album and the source tag given to the constructor to the shared RecordClickListener.
 * setAlbums swaps the list without notifying the RecyclerView.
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
import java.util.List;

public class RecordNewLibAdapter extends RecyclerView.Adapter<RecordNewLibAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setAlbums is called.
     */
    private List<HifiAlbum> albums = new ArrayList<>();
    private Context context;
    private RecordAdapter.RecordClickListener listener;

    private RequestManager glideManager;
    private String sourceTag;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setViewHolderConvert(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewViewHolder(parent, viewType);
    }

    public RecordNewLibAdapter(Context context, RequestManager glideManager, LayoutInflater inflater, String txt, RecordAdapter.RecordClickListener listener) {
        this.context = context;
        this.glideManager = glideManager;
        this.listener = listener;
        this.sourceTag = txt;
    }

    public ViewHolder createNewViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the stored context; attachToRoot is false because RecyclerView
        // adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.viper_record_new_lib_item, parent, false));
    }

    public void setViewHolderConvert(ViewHolder holder, int position) {
        HifiAlbum album = albums.get(position);
        if (null == album) {
            // A null entry binds nothing, so a recycled holder keeps whatever its previous bind
            // set.
            return;
        }

        // The cover URL is sized to 400 through getSizedImageUrl, with one drawable serving as
        // both placeholder and error image.
        glideManager
                .load(StringUtils.getSizedImageUrl(album.getCover(), 400))
                .placeholder(R.drawable.viper_special_default_bg)
                .error(R.drawable.viper_special_default_bg)
                .into(holder.cover);
        if (TextUtil.isEmpty((CharSequence) album.getAlbum_name())) {
            holder.title.setText("未知专辑");
        } else {
            holder.title.setText(album.getAlbum_name());
        }

        if (TextUtil.isEmpty(album.getSingername())) {
            holder.singer.setText("未知歌手");
        } else {
            holder.singer.setText(album.getSingername());
        }

        // Handlers are replaced on every bind so each captures the album now in this row; the play
        // button goes to onRecordMoreClick and the row to onRecordClickExtra.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onRecordMoreClick(sourceTag, v, album, null, null);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onRecordClickExtra(sourceTag, v, album, null, null);
                }
            }
        });
    }

    /**
     * Stores the given list reference, which may be null (counted as 0); the caller must notify
     * the adapter for rows to refresh.
     */
    public void setAlbums(List<HifiAlbum> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return null == albums ? 0 : albums.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView cover;
        private TextView title;
        private TextView singer;
        /**
         * This field hides the inherited itemView, so holder.itemView in setViewHolderConvert is
         * the child with id item_view, not the row root.
         */
        private View itemView;
        private View playButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(R.id.cover_iv);
            this.title = itemView.findViewById(R.id.title_tv);
            this.singer = itemView.findViewById(R.id.singer_tv);
            this.itemView = itemView.findViewById(R.id.item_view);
            this.playButton = itemView.findViewById(R.id.item_play);
        }
    }
}
