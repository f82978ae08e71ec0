/*
 * Pages recommended new songs in a ViewPager, with three song slots per page. songsByPage maps a
 * page index to the songs on that page. instantiateItem wraps the requested position into that
 * range, createPage inflates a fresh page layout, and bindAlbumHolder fills each slot from the
 * page's list. Row taps go to the callback's onItemClick and play taps go to onPlayClick, both
 * with the adapter's source tag. Pages are never reused: each instantiation inflates a new view,
 * and getItemPosition makes the pager rebuild all pages on every data change.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewSongContentAdapter extends PagerAdapter {

    private com.bumptech.glide.RequestManager glide;
    /**
     * Keys are page indexes from 0 to getCount() minus 1. Each value holds the songs of one page,
     * with at most three entries because the page layout has three slots.
     */
    private Map<Integer, List<ViperRecommSingleEntity>> songsByPage;
    private RecommendAdapter.RecAdapterCallback listener;
    private LayoutInflater inflater;
    private String sourceTag;

    @SuppressLint("ClickableViewAccessibility")
    public View createPage(int position) {
        // Without data no page is built and null is returned.
        if (songsByPage != null && songsByPage.size() > 0) {
            // Inflated without a parent, so the page has no container layout params until
            // instantiateItem adds it.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.viper_record_second_tag_content_item, null);
            AlbumHolder holder = new AlbumHolder(layout);
            bindAlbumHolder(holder, position);
            return layout;
        }
        return null;
    }

    private void bindAlbumHolder(AlbumHolder holder, int position) {
        // Slot i of the holder shows song i of the page. A page with fewer songs leaves the later
        // slots as inflated, and a missing page leaves all three that way.
        List<ViperRecommSingleEntity> songs = songsByPage.get(position);
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                bindItemClick(songs.get(i), holder.albumLayouts.get(i));
                updateVipVisibility(songs.get(i), holder.albumCoverBgs.get(i));
                loadCover(songs.get(i).getAlbumCover(), holder.albumCovers.get(i));
                setTitle(songs.get(i).getName(), holder.albumTitles.get(i));
                setSingerName(songs.get(i).getSignerName(), holder.albumSingers.get(i));
                bindPlayClick(songs.get(i), holder.albumPlayButtons.get(i));
            }
        }
    }

    private void loadCover(String cover, RoundedImageView view) {
        glide.load(StringUtils.getSizedImageUrl(cover, 400))
                .placeholder(R.drawable.viper_special_default_bg).error(R.drawable.viper_special_default_bg)
                .into(view);
    }

    private void setTitle(String name, TextView view) {
        view.setText(name);
    }

    private void setSingerName(String singerName, TextView view) {
        view.setText(singerName);
    }

    /**
     * Makes the slot visible only once a song is bound to it, then routes taps on the whole slot
     * to onItemClick.
     */
    private void bindItemClick(final ViperRecommSingleEntity entity, View view) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(sourceTag, v, entity);
                }
            }
        });
    }

    private void updateVipVisibility(ViperRecommSingleEntity entity, View view) {
        // The badge depends only on this global comparison, so it is shown or hidden for every
        // slot alike, whatever the song.
        if (ViperUtils.getMaxRetry() == ViperUtils.altMode) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindPlayClick(final ViperRecommSingleEntity entity, ImageView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(sourceTag, v, entity);
                }
            }
        });
    }

    @Override
    public float getPageWidth(int position) {
        // A lone page fills the pager; with several pages each takes 92% of the width, so part of
        // the next page stays in view.
        return getCount() == 1 ? 1f : 0.92f;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // to match them.
        return view == object;
    }

    @Override
    public int getCount() {
        return songsByPage.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // wrap the position into the page range
        int pos = position % songsByPage.size();
        // Java's % keeps the sign of the dividend, so a negative position is shifted back into
        // range: with 3 pages, position 7 gives 1, and position -1 gives -1 + 3 = 2.
        pos = pos < 0 ? pos + songsByPage.size() : pos;
        View view = createPage(pos);
        // A view can have only one parent, so it is detached from any old parent before addView.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that every existing page is stale, so notifyDataSetChanged
        // destroys and recreates them all.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem added.
        container.removeView((View) object);
    }

    /**
     * Holds the views of the three slots of one page. Each kind of view is collected into a list
     * in slot order, so index i in every list refers to the same slot and bindAlbumHolder can walk
     * them all with one index.
     */
    public static class AlbumHolder {
        private View albumLayout1;
        private RoundedImageView albumCover1;
        private ImageView albumCoverBg1;
        private TextView albumTitle1;
        private TextView albumSinger1;
        private ImageView albumPlay1;
        private View albumLayout2;
        private RoundedImageView albumCover2;
        private ImageView albumCoverBg2;
        private TextView albumTitle2;
        private TextView albumSinger2;
        private ImageView albumPlay2;
        private View albumLayout3;
        private RoundedImageView albumCover3;
        private ImageView albumCoverBg3;
        private TextView albumTitle3;
        private TextView albumSinger3;
        private ImageView albumPlay3;
        private ImageView albumNewIcon1;
        private ImageView albumNewIcon2;
        private ImageView albumNewIcon3;
        private List<View> albumLayouts = new ArrayList<>();
        private List<RoundedImageView> albumCovers = new ArrayList<>();
        private List<ImageView> albumCoverBgs = new ArrayList<>();
        private List<TextView> albumTitles = new ArrayList<>();
        private List<TextView> albumSingers = new ArrayList<>();
        private List<ImageView> albumPlayButtons = new ArrayList<>();
        private List<ImageView> albumNewIcons = new ArrayList<>();

        public AlbumHolder(View itemView) {
            albumLayout1 = itemView.findViewById(R.id.album_layout_1);
            albumLayout2 = itemView.findViewById(R.id.album_layout_2);
            albumLayout3 = itemView.findViewById(R.id.album_layout_3);
            albumLayouts.add(albumLayout1);
            albumLayouts.add(albumLayout2);
            albumLayouts.add(albumLayout3);

            albumCover1 = (RoundedImageView) itemView.findViewById(R.id.album_cover_1);
            albumCover2 = (RoundedImageView) itemView.findViewById(R.id.album_cover_2);
            albumCover3 = (RoundedImageView) itemView.findViewById(R.id.album_cover_3);
            albumCovers.add(albumCover1);
            albumCovers.add(albumCover2);
            albumCovers.add(albumCover3);

            albumCoverBg1 = (ImageView) itemView.findViewById(R.id.album_cover_bg_1);
            albumCoverBg2 = (ImageView) itemView.findViewById(R.id.album_cover_bg_2);
            albumCoverBg3 = (ImageView) itemView.findViewById(R.id.album_cover_bg_3);
            albumCoverBgs.add(albumCoverBg1);
            albumCoverBgs.add(albumCoverBg2);
            albumCoverBgs.add(albumCoverBg3);

            albumTitle1 = (TextView) itemView.findViewById(R.id.album_title_1);
            albumTitle2 = (TextView) itemView.findViewById(R.id.album_title_2);
            albumTitle3 = (TextView) itemView.findViewById(R.id.album_title_3);
            albumTitles.add(albumTitle1);
            albumTitles.add(albumTitle2);
            albumTitles.add(albumTitle3);

            albumSinger1 = (TextView) itemView.findViewById(R.id.album_singer_1);
            albumSinger2 = (TextView) itemView.findViewById(R.id.album_singer_2);
            albumSinger3 = (TextView) itemView.findViewById(R.id.album_singer_3);
            albumSingers.add(albumSinger1);
            albumSingers.add(albumSinger2);
            albumSingers.add(albumSinger3);

            albumPlay1 = (ImageView) itemView.findViewById(R.id.album_play_1);
            albumPlay2 = (ImageView) itemView.findViewById(R.id.album_play_2);
            albumPlay3 = (ImageView) itemView.findViewById(R.id.album_play_3);
            albumPlayButtons.add(albumPlay1);
            albumPlayButtons.add(albumPlay2);
            albumPlayButtons.add(albumPlay3);

            albumNewIcon1 = (ImageView) itemView.findViewById(R.id.new_album_icon_1);
            albumNewIcon2 = (ImageView) itemView.findViewById(R.id.new_album_icon_2);
            albumNewIcon3 = (ImageView) itemView.findViewById(R.id.new_album_icon_3);
            albumNewIcons.add(albumNewIcon1);
            albumNewIcons.add(albumNewIcon2);
            albumNewIcons.add(albumNewIcon3);

        }
    }

}
