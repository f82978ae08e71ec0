/*
 * Adapter for the similar-songs card rows. Each row shows album art loaded with Glide, the song
 * and singer names, a quality icon when QualityIconHelper has a bitmap, and a menu button. The
 * menu button opens MusicMenuDialog for the row's song, using the adapter's context and the
 * current fragment, but only when that fragment is a DelegateFragment.
 */
package com.zaltatro.android.app.player.recommpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

public class RelativeMusicSimilarAdapter extends AbstractKGRecyclerAdapter<KGSong> {

    private LayoutInflater inflater;
    private QualityIconHelper songHelper;
    /**
     * Kept for MusicMenuDialog.show, which the row holders reach through the enclosing adapter.
     */
    private Context context;
    public RelativeMusicSimilarAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        songHelper = QualityIconHelper.getInstance(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.kg_player_relative_music_similar_card_item, parent, false);
        return new ViewHold(itemView);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ViewHold viewHold = (ViewHold) holder;
        viewHold.bindData(getItem(position), position);

    }

    public class ViewHold extends KGRecyclerView.ViewHolder<KGSong> {
        private View itemView;
        private RoundedImageView albumView;//专辑
        private TextView nameView;//歌曲名
        private TextView singerView;//歌手名
        private ImageView qualityView;//是否支持某种音质
        private SongItemToggleBtn menuBtn;//歌曲应用操作
        /**
         * Glide target of this row's last album request, kept so the next bind can cancel it.
         */
        private SimpleTarget<GlideDrawable> albumTarget;

        public ViewHold(View itemView) {
            super(itemView);

            this.itemView = itemView;
            initViews();
        }

        private void initViews() {
            albumView = (RoundedImageView) itemView.findViewById(R.id.iv_album);
            nameView = (TextView) itemView.findViewById(R.id.song_name);
            singerView = (TextView) itemView.findViewById(R.id.singer_name);
            qualityView = (ImageView) itemView.findViewById(R.id.song_quality);
            menuBtn = (SongItemToggleBtn) itemView.findViewById(R.id.btn_toggle_menu);

        }

        @Override
        public void bindData(KGSong song, int position) {

            // Cancels the previous request so that a recycled row is not later overwritten by the
            // old song's art.
            if (albumTarget != null) {
                Glide.clear(albumTarget);
            }
            // The default icon shows while the image loads, and again through error() when the
            // load fails.
            albumView.setImageResource(R.drawable.playlist_default_icon);
            albumTarget = Glide.with(albumView.getContext())
                    .load(song.getImageUrl()).error(R.drawable.playlist_default_icon)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Only a non-null drawable replaces the placeholder.
                            if (resource != null) {
                                albumView.setImageDrawable(resource);
                            }
                        }

                    });

            nameView.setText(song.getSongName());

            singerView.setText(song.getSingerName());

            Bitmap bmp = songHelper.getSongBitmap(song);
            // The song is set as the icon's tag on every bind, with or without an icon.
            qualityView.setTag(song);
            // With no bitmap the icon is hidden and its image cleared, so a recycled row does not
            // keep the previous song's icon.
            if (bmp == null) {
                qualityView.setVisibility(View.GONE);
                qualityView.setImageResource(0);
            } else {
                qualityView.setVisibility(View.VISIBLE);
                qualityView.setImageBitmap(bmp);
            }

            // The listener is replaced on every bind, so it always captures the song now bound to
            // this row; nothing happens when the current fragment is not a DelegateFragment.
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbsFrameworkFragment f = FragmentLauncher.getCurrentFragment();
                    if (f instanceof DelegateFragment) {
                        MusicMenuDialog.show(RelativeMusicSimilarAdapter.this.context, (DelegateFragment) f, song.getMusic(), false);
                    }
                }
            });
        }


    }
}
