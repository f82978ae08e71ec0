/*
 * Supplies a looping ViewPager of singer cards and builds a fresh page in instantiateItem for the
 * singer that the position maps to modulo the list size. Each page shows the singer's image, name
 * and intro, plus up to three album cards made by CardItemHolder and sized from the screen width.
 * Taps on the image, an album card or the page itself reach the RecAdapterCallback, each after
 * being reported to DataCollector. Album card touches call onPlayClick; the others call
 * onItemClick. initAdapter must have run with a non-empty list before any page is created, because
 * it sets the inflater, margins and card width.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.RoundFrameLayout;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class HiFiSingerViewPagerAdapter extends PagerAdapter {

    private com.bumptech.glide.RequestManager glideManager;
    private List<HiFiSinger> singers;
    private List<ImageView> imageViews;

    private LayoutInflater inflater;
    private Context context;
    private List<View> pageViews;
    private int screenWidth;
    private int albumLimit = 3;
    /**
     * Static, so every instance shares these; each construction with a non-empty list overwrites
     * them from resources.
     */
    private static int smallMargin;
    private static int largeMargin;
    /**
     * Holds the URL from the latest buildImageUrl call; each call overwrites it.
     */
    private String lastImageUrl;
    /**
     * Width in pixels of one album card, set in initAdapter and used for the card layout params.
     */
    public int itemWidth;
    private String sourceTag;
    private RecAdapterCallback clickListener;

    public HiFiSingerViewPagerAdapter(Context context, com.bumptech.glide.RequestManager manager, List<HiFiSinger> singers, RecAdapterCallback itemClickListener, String sourceTag) {
        this.glideManager = manager;
        this.context = context;
        this.singers = singers;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.clickListener = itemClickListener;
        this.sourceTag = sourceTag;
        // Computes sizes only for a non-empty singer list; with a null or empty list the inflater
        // stays null.
        initAdapter();
    }

    public List<ImageView> getImageViews() {
        return imageViews;
    }

    private void initAdapter() {
        if (singers != null && singers.size() > 0) {
            pageViews = new ArrayList<>();
            imageViews = new ArrayList<>();

            PaintDrawable drawable = new PaintDrawable(Color.WHITE);
            int round = DisplayUtils.dp(context, 3.0F);
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, round, round, round, round});
            inflater = LayoutInflater.from(context);
            smallMargin = context.getResources().getDimensionPixelSize(R.dimen.hw_20px_height);
            largeMargin = context.getResources().getDimensionPixelSize(R.dimen.hw_24px_height);
            // Width left for three album cards after six small and two large margins. With a 1080
            // px screen and margins of 20 and 24 px, (1080 - 80 - 40 - 48) / 3 = 304 px per card.
            itemWidth = (screenWidth - 4 * smallMargin - 2 * smallMargin - 2 * largeMargin) / 3;
        }
    }

    /**
     * Replaces the {size} placeholder with 120 when small is true and 480 otherwise; null or empty
     * input yields an empty string.
     */
    private String buildImageUrl(String url, boolean small) {
        if (!TextUtils.isEmpty(url)) {
            String sizetag = small ? "120" : "480";
            url = url.replace("{size}", sizetag);
        } else url = "";
        lastImageUrl = url;
        return url;
    }

    @SuppressLint("ClickableViewAccessibility")
    public View createSingerView(int pos) {
        RoundFrameLayout itemView = null;
        if (singers != null && singers.size() > 0) {
            itemView = (RoundFrameLayout) inflater.inflate(R.layout.viper_rec_hifi_singer_area_item, null);
            itemView.setRound(DisplayUtils.dp(context, 6.0F));
            ImageView singerImg = (ImageView) itemView.findViewById(R.id.singer_img);
            TextView singerName = (TextView) itemView.findViewById(R.id.hifi_singer_name);
            TextView singerIntro = (TextView) itemView.findViewById(R.id.hifi_singer_intro);
            LinearLayout albumLayout = (LinearLayout) itemView.findViewById(R.id.singer_album_layout);
            final HiFiSinger singer = singers.get(pos);
            singerName.setText(singer.getSingerName());
            singerIntro.setText(singer.getIntro());
            // Loads the singer picture at size 120, with the default playlist icon shown on error.
            glideManager.load(buildImageUrl(singer.getImageUrl(), true)).error(R.drawable.kg_grid_playlist_default_item_icon).into(singerImg);
            singerImg.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (clickListener != null) {
                        // Image taps report the whole singer under the fixed label, not sourceTag.
                        clickListener.onItemClick("HiFi音乐人", v, singer);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getForeCollector().onClick(v);
                    } catch (Throwable t) {}
                    handleClick(v);
                }
            });
            final List<View> albumViews = new ArrayList<>();
            final List<SingerAlbum> albums = singer.getAlbums();
            // At most three albums are shown, and none when the album list is null.
            int size = Math.min(3, albums == null ? 0 : albums.size());
            for (int i = 0; i < size; i++) {
                final SingerAlbum album = albums.get(i);
                CardItemHolder holder = new CardItemHolder<>(context, "HiFi音乐人", inflater, clickListener);
                // Detaches the holder's root if it already has a parent, since it is added to
                // albumLayout below.
                ViewParent vp = holder.getRootView().getParent();
                if (vp != null) {
                    ((ViewGroup) vp).removeView(holder.getRootView());
                }
                holder.cardLayout.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
                holder.coverImage.setNeedDrawStateMask(false);
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.bindTitle(album.getAlbumName());
                glideManager.load(StringUtils.getSizedImageUrl(album.getImageUrl(), 400)).error(R.drawable.kg_grid_playlist_default_item_icon).into(holder.coverImage);
                // Returns true for every event, so the card layout's own touch handling is
                // skipped; a play with sourceTag is reported only on ACTION_UP.
                holder.cardLayout.setOnTouchListener(new View.OnTouchListener() {
                    public boolean handleTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (clickListener != null) {
                                clickListener.onPlayClick(sourceTag, v, album);
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            DataCollector.getForeCollector().onTouch(v, event);
                        } catch (Throwable t) {}
                        return handleTouch(v, event);
                    }
                });
                holder.getRootView().setContentDescription(album.getDisplayName());
                // Clicks on the album's root view report the album as an item click under the
                // fixed label.
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick("HiFi音乐人", v, album);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getForeCollector().onClick(v);
                        } catch (Throwable t) {}
                        handleClick(v);
                    }
                });
                albumViews.add(holder.getRootView());
            }
            // Cleared first so the row holds only the album cards built for this page.
            albumLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                // Each card is itemWidth wide with a small left margin, and it is focusable and
                // clickable as a whole while its children cannot take focus.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = smallMargin;
                ((ViewGroup) albumViews.get(i)).setFocusable(true);
                ((ViewGroup) albumViews.get(i)).setClickable(true);
                ((ViewGroup) albumViews.get(i)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                albumLayout.addView(albumViews.get(i), lp);
            }
            itemView.setBackgroundResource(R.drawable.viper_hifi_singer_bg);
        }
        return itemView;
    }

    @Override
    public int getCount() {
        // One or two singers report 2, and no singers report 0. Otherwise Integer.MAX_VALUE allows
        // looping. With one singer, both positions map to index 0.
        return singers.size() > 2 ? (singers.size() > 2 ? Integer.MAX_VALUE : 0) : (singers.size() > 0 ? 2 : 0);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DebugLog.log("mrt", "H5AreaViewPagerAdapter destroyItem position = " + position);
        // The removed view is not kept; a later instantiateItem builds a new one.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the position onto the singer list; a negative remainder is shifted into range.
        int currentPos = position % singers.size();
        if (currentPos < 0) {
            currentPos = currentPos + singers.size();
        }
        DebugLog.log("mrt", "H5AreaViewPagerAdapter instantiateItem position = " + currentPos);
        // A new view is built on each instantiation, so two positions mapping to the same singer
        // get separate views.
        View view = createSingerView(currentPos);
        if (currentPos < singers.size() && currentPos < imageViews.size()) {
        }
        final int pos = currentPos;
        // detach the page from any previous parent before adding it
        ViewParent vp = view.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(view);
        }
        // The page listener below returns true for every event, which consumes all touches
        // reaching the page, and it reports the singer at pos on ACTION_UP.
        view.setFocusable(true);
        view.setClickable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean handleTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (clickListener != null && singers != null) {
                        clickListener.onItemClick(sourceTag, view, singers.get(pos));
                    }
                }
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getForeCollector().onTouch(v, event);
                } catch (Throwable t) {}
                return handleTouch(v, event);
            }
        });
        container.addView(view);
        return view;
    }

}
