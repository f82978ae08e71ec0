/*
 * Binds singer albums into list rows and routes taps on them. getView reuses a row through its
 * holder or inflates a new one, loads the cover with Glide and fills in album name, singer and
 * publish time. It shows a fee icon only when the fee switch is on and the album's fee type counts
 * as paid, then tags the play button and row container with the position. Two shared click
 * listeners turn the tapped position back into an album through getItem and pass it to the
 * SingerAlbumListener given at construction.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.android.mv.util.DateTextFormatter;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

/**
 * 歌手专辑列表适配器
 */
public class SingerAlbumAdapter extends AbstractKGAdapter<SingerAlbum> {

    private LayoutInflater inflater;
    private Context context;
    private Fragment fragment;
    /**
     * The click listeners call this without a null check, so it must be non-null whenever rows can
     * be tapped.
     */
    private SingerAlbumListener listener;

    public interface SingerAlbumListener {
        void onAlbumItemClick(SingerAlbum album);

        /** The play button's tap; the view is the button, where the play animation starts. */
        void onAlbumPlayClick(View playView, SingerAlbum album);
    }

    /**
     * The row index is read from the view's tag at tap time, so the album passed on is the one
     * currently at that index. Tags that are not Integers and null albums are ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof Integer) {
                int i = (Integer) obj;
                SingerAlbum single = getItem(i);
                if (single != null) {
                    listener.onAlbumItemClick(single);
                }
            }
        }
    };

    /**
     * Same lookup as itemClickListener, but it also passes the tapped button view.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof Integer) {
                int i = (Integer) obj;
                SingerAlbum single = getItem(i);
                if (single != null) {
                    listener.onAlbumPlayClick(v, single);
                }
            }
        }
    };

    /**
     * The fragment must be attached, because its activity becomes the context used for inflating
     * rows; the fragment also scopes the Glide loads.
     */
    public SingerAlbumAdapter(Fragment fragment, SingerAlbumListener listener) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
        this.inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingerAlbumHolder holder = null;
        // Only a view whose tag is a SingerAlbumHolder is reused; any other view is replaced by a
        // newly inflated row.
        if (convertView != null) {
            Object obj = convertView.getTag();
            if (obj instanceof SingerAlbumHolder) {
                holder = (SingerAlbumHolder) obj;
            }
        }
        if (holder == null) {
            convertView = this.inflater.inflate(R.layout.kg_discovery_tag_album_item,
                    null);
            holder = new SingerAlbumHolder(convertView);
        }

        SingerAlbum album = getItem(position);
        if (album != null) {
            // An empty cover url leaves imageUrl null, so Glide fails the load and shows the
            // default playlist drawable.
            String imageUrl = null;
            if (!TextUtils.isEmpty(album.getImageUrl())) {
                imageUrl = DisplayUtils.getSizedImageUrl(context, album.getImageUrl(),
                        1, false);
            }
            // An OutOfMemoryError while starting the image load is swallowed so the text fields
            // still bind.
            try {
                Glide.with(fragment).load(imageUrl).error(
                        R.drawable.playlist_default_icon).into(holder.cover);
            } catch (OutOfMemoryError e) {
            }

            if (!TextUtils.isEmpty(album.getAlbumName())) {
                holder.nameText.setText(album.getAlbumName());
            } else {
                holder.nameText.setText("");
            }

            if (!TextUtils.isEmpty(album.getSingerName())) {
                holder.singerText.setText(album.getSingerName());
            } else {
                holder.singerText.setText("");
            }

            // The raw publish time goes to the shared DateTextFormatter together with the pattern
            // string. An empty time clears any text left from the recycled row.
            if (!TextUtils.isEmpty(album.getPublishTime())) {
                DateTextFormatter formatter = DateTextFormatter.getInstance();
                String text = formatter.formatDate(album.getPublishTime(), "yyyy-MM-dd HH:mm:ss");
                holder.publishText.setText(text);
            } else {
                holder.publishText.setText("");
            }

            // Both conditions must hold for the icon to show; every other case hides it, so a
            // recycled row never keeps a stale fee icon.
            if (MusicFeeHelper.isFeeEnabled() && FeeChecker.isFee(album.getFeeType())) {
                holder.feesIcon.setVisibility(View.VISIBLE);
            } else {
                holder.feesIcon.setVisibility(View.GONE);
            }

            // Position tags are rewritten on each bind so recycled views point at their current
            // row.
            holder.playButton.setTag(position);
            holder.playButton.setOnClickListener(playClickListener);

            holder.container.setTag(position);
            holder.container.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    /**
     * Caches the row's child views; constructing it stores it in the row's tag, which getView
     * checks before reusing a view.
     */
    private class SingerAlbumHolder {
        public KGImageView cover;
        public TextView nameText;
        public TextView singerText;
        public TextView publishText;
        public View container;
        public ImageButton playButton;
        public ImageView feesIcon;

        public SingerAlbumHolder(View v) {
            this.cover = (KGImageView) v.findViewById(R.id.tag_special_img);
            this.nameText = (TextView) v.findViewById(R.id.tag_special_name);
            this.singerText = (TextView) v.findViewById(R.id.tag_album_singer);
            this.publishText = (TextView) v.findViewById(R.id.tag_album_publish);
            this.container = v.findViewById(R.id.tag_special_item_container);
            this.playButton = (ImageButton) v.findViewById(R.id.tag_album_play_icon);
            this.feesIcon = (ImageView) v.findViewById(R.id.fees_album_icon);
            v.setTag(this);
        }
    }

    /**
     * Null observers are ignored because the framework's observable throws
     * IllegalArgumentException when given null.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

}
