/*
 * Shows up to 12 albums as RecyclerView items. setAlbums copies the list, and onCreateViewHolder
 * inflates an item and shrinks three of its child views by a factor fixed in the constructor.
 * onBindViewHolder then loads the cover through Glide and fills the title and singer. Each bound
 * item view carries its album as its tag, so one shared click listener can read it back, queue a
 * trace task and post a SingerAlbumItem on the default EventBus. setAlbums changes the list
 * without calling any notify method.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.album.detail.item.SingerAlbumItem;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumRecAdapter extends RecyclerView.Adapter {

    private DelegateFragment fragment;
    private List<SingerAlbum> albums;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAlbumViewHolder((AlbumViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    /**
     * Shrink factor for item child views; the constructor caps it at 1, so item sizes can only
     * shrink, never grow past the layout values.
     */
    private float scale = 1.0f;

    /**
     * One listener for every item; it relies on bindAlbumViewHolder having stored the album as the
     * view's tag, and it clears the trace detail before queuing the trace task.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EasyTraceIds.INSTANCE.setDetail("");
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.INSTANCE));
            SingerAlbum album = (SingerAlbum) view.getTag();
            EventBus.getDefault().post(new SingerAlbumItem(view, album, false));
        }
    };

    public AlbumRecAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.albums = new ArrayList<>(20);
        init();
        // Integer division gives the width of one of three columns after 70 dp is taken off. For
        // example, if dpToPx(70) is 210 px and dpToPx(140) is 420 px, a 1080 px screen gives (1080
        // - 210) / 3 = 290 px and a scale of 290 / 420 ≈ 0.69.
        int singleWidth = (DeviceInfoUtils.getScreenWidth(this.fragment.getContext()) - DisplayUtils.dpToPx(70.0F)) / 3;
        this.scale = singleWidth / (float) DisplayUtils.dpToPx(140.0F);
        if (scale > 1.0f) {
            scale = 1.0f;
        }
    }

    /**
     * Scales width, height and left margin, truncating each to int; the cast needs the view's
     * layout params to be FrameLayout.LayoutParams.
     */
    private void scaleLayoutParams(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (layoutParams.width * scale);
        layoutParams.height = (int) (layoutParams.height * scale);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin * scale);
        view.setLayoutParams(layoutParams);
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType){
        View root = LayoutInflater.from(fragment.getContext()).inflate(R.layout.hw_viper_album_relat_rec_item, parent, false);
        scaleLayoutParams(root.findViewById(R.id.iv_album_cover));
        scaleLayoutParams(root.findViewById(R.id.iv_rec_album_cd));
        // The bottom block scales only its width and top margin, so its height stays as inflated.
        View bottom = root.findViewById(R.id.ll_rec_album_bottom);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottom.getLayoutParams();
        layoutParams.width = (int) (layoutParams.width * scale);
        layoutParams.topMargin = (int) (layoutParams.topMargin * scale);
        bottom.setLayoutParams(layoutParams);
        return new AlbumViewHolder(root);
    }

    /**
     * 绑定相关专辑item
     */
    public void bindAlbumViewHolder(AlbumViewHolder viewHolder, int position) {

        // A null entry returns early, leaving the recycled holder's previous cover, texts and tag
        // in place.
        SingerAlbum album = albums.get(position);
        if (album == null) {
            return;
        }
        // If the sized URL is empty, the default drawable is set directly; otherwise Glide shows
        // it only when the load fails.
        String cover = DisplayUtils.getSizedImageUrl(fragment.getContext(), album.getImgUrl(), 1, true);
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(fragment).load(cover).error(R.drawable.kg_new_album_default).into(viewHolder.coverView);
        } else {
            viewHolder.coverView.setImageResource(R.drawable.kg_new_album_default);
        }
        viewHolder.itemView.setTag(album);
        viewHolder.itemView.setOnClickListener(itemClickListener);

        viewHolder.titleView.setText(album.getAlbumName());

        viewHolder.singerView.setText(album.getSingerName());
    }

    /**
     * An empty list leaves the current albums untouched; otherwise the old list is cleared and
     * refilled with at most the first 12, so 15 inputs keep indices 0 to 11. A null argument
     * throws NullPointerException.
     */
    public void setAlbums(ArrayList<SingerAlbum> datas) {
        if (datas.isEmpty()) {
            return;
        }
        this.albums.clear();
        if (datas.size() >= 12) {
            List<SingerAlbum> tempList = datas.subList(0, 12);
            this.albums.addAll(tempList);
        } else {
            this.albums.addAll(datas);
        }
    }


    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * 相关专辑item的外层 holder
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView, singerView;
        private final ImageView coverView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_album_name);
            singerView = itemView.findViewById(R.id.tv_album_singer);
            coverView = itemView.findViewById(R.id.iv_album_cover);
        }
    }

    private void init() {
    }
}
