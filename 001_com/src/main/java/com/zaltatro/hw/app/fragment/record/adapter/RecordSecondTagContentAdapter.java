/*
 * Supplies pages of up to three albums each, taken from a map keyed by page index, for a pager
 * whose pages are narrower than the pager. The constructor derives spacing and albumWidth from the
 * screen width. instantiateItem then has createPage inflate a fresh layout, wrap it in an
 * AlbumPageHolder and let bindPage fill one slot per album. Tapping a slot reports the album
 * through onRecordClickExtra, and tapping its play button reports it through onRecordMoreClick,
 * both with the tagName that is current at tap time.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSecondTagContentAdapter extends PagerAdapter {


    private LayoutInflater inflater;

    /**
     * 中间间距
     */
    private static int smallSpacing;
    /**
     * 每个item 间距
     */
    private static int largeSpacing;

    /**
     * 页面数据列表
     */
    private Map<Integer, List<HifiAlbum>> albumsByPage = new HashMap<>();

    private int screenWidth;
    private RequestManager imageLoader;
    private Context context;

    private RecordAdapter.RecordClickListener clickListener;
    private String sourceTag;
    private String tagName;

    /**
     * Keeps the map by reference and then computes the widths; tagName stays null until setTagName
     * is called.
     */
    public RecordSecondTagContentAdapter(Context context, RequestManager loader, LayoutInflater inflater,
                                         String sourceTag, Map<Integer, List<HifiAlbum>> albumsByPage,
                                         RecordAdapter.RecordClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        this.imageLoader = loader;
        this.sourceTag = sourceTag;

        this.albumsByPage = albumsByPage;
        this.inflater = inflater;
        computeWidths();
    }

    private void computeWidths() {
        // With a null or empty map nothing is computed, and albumWidth stays at 0. The spacing
        // fields are static, so each new adapter overwrites the values that every other instance
        // sees.
        if(albumsByPage == null || albumsByPage.size() <= 0) return;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        smallSpacing = context.getResources().getDimensionPixelSize(R.dimen.hw_20px_height);
        largeSpacing = context.getResources().getDimensionPixelSize(R.dimen.hw_24px_height);

        // Subtracts six small spacings and two large ones and splits the rest in three,
        // truncating: if the screen were 1080 px, smallSpacing 20 and largeSpacing 24, then (1080
        // - 80 - 40 - 48) / 3 = 912 / 3 = 304.
        albumWidth = (screenWidth - smallSpacing * 2 * 2 - smallSpacing * 2 - largeSpacing * 2) / 3;
    }

    @SuppressLint("ClickableViewAccessibility")
    public View createPage(int position) {
        if(albumsByPage == null || albumsByPage.size() <= 0) return null;
        // Each page is inflated anew without a parent, so no view is reused between pages.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.viper_record_second_tag_content_item, null);
        AlbumPageHolder holder = new AlbumPageHolder(layout);
        bindPage(holder, position);
        return layout;
    }

    private void bindPage(AlbumPageHolder holder, int position) {
        // The int position is boxed to look up its key; a page index with no entry leaves the page
        // unfilled.
        List<HifiAlbum> data = albumsByPage.get(position);
        if(data != null) {
            // Each list must hold at most three albums, because the holder has three slots; slot i
            // shows album i.
            for (int i = 0; i < data.size(); i++) {
                //click
                bindAlbumClick(data.get(i), holder.layouts.get(i));
                //load cover
                loadCover(data.get(i).getCoverUrl(), holder.covers.get(i));
                //set title
                setTitle(data.get(i).getAlbum_name(), holder.titles.get(i));
                //set singer
                setSinger(data.get(i).getSingername(), holder.singers.get(i));
                //play click
                bindPlayClick(data.get(i), holder.playButtons.get(i));
            }
        }
    }

    /**
     * Loads the cover from the URL that getSizedImageUrl gives for size 400, showing the default
     * background while loading and on failure.
     */
    private void loadCover(String url, RoundedImageView imageView) {
        imageLoader
                .load(StringUtils.getSizedImageUrl(url, 400))
                .placeholder(R.drawable.viper_special_default_bg)
                .error(R.drawable.viper_special_default_bg)
                .into(imageView);
    }

    private void setTitle(String title, TextView view) {
        view.setText(title);
    }

    private void setSinger(String singer, TextView view) {
        view.setText(singer);
    }

    /**
     * Only used slots are made visible; slots beyond the page's album count keep the visibility
     * set in the layout. The listener reads tagName when tapped, not when bound.
     */
    private void bindAlbumClick(final HifiAlbum album, final View item) {
        item.setVisibility(View.VISIBLE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null) {
                    clickListener.onRecordClickExtra(sourceTag, view, album, tagName, null);
                }
            }
        });
    }

    /**
     * The play button reports through onRecordMoreClick instead of onRecordClickExtra, with the
     * same arguments.
     */
    private void bindPlayClick(final HifiAlbum album, ImageView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null) {
                    clickListener.onRecordMoreClick(sourceTag, view, album, tagName, null);
                }
            }
        });
    }

    /**
     * Set by computeWidths; stays 0 when the map was null or empty at construction.
     */
    public int albumWidth;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getCount equals the map size, so position is normally already in range and the modulo
        // leaves it unchanged: with 4 pages, 2 stays 2. A negative value such as -1 would map to
        // 3.
        if (position % albumsByPage.size() < 0) {
            position = position % albumsByPage.size() + albumsByPage.size();
        } else {
            position = position % albumsByPage.size();
        }
        final View view = createPage(position);
        // addView needs a view without a parent, so any parent is detached first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return albumsByPage.size();
    }

    /**
     * Takes effect for taps made after this call, including taps on pages already built.
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills 92% of the pager's width, leaving the rest for the edge of the next
        // page.
        return 0.92f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Groups the three album slots into parallel lists filled in slot order, so index i in every
     * list belongs to the same slot, which bindPage relies on.
     */
    public static class AlbumPageHolder {
        private View layout1;
        private View layout2;
        private View layout3;
        private List<View> layouts = new ArrayList<>();
        private RoundedImageView cover1;
        private RoundedImageView cover2;
        private RoundedImageView cover3;
        private List<RoundedImageView> covers = new ArrayList<>();
        private TextView title1;
        private TextView title2;
        private TextView title3;
        private List<TextView> titles = new ArrayList<>();
        private TextView singer1;
        private TextView singer2;
        private TextView singer3;
        private List<TextView> singers = new ArrayList<>();
        private ImageView play1;
        private ImageView play2;
        private ImageView play3;
        private List<ImageView> playButtons = new ArrayList<>();

        public AlbumPageHolder(View itemView) {
            layout1 = itemView.findViewById(R.id.album_layout_1);
            layout2 = itemView.findViewById(R.id.album_layout_2);
            layout3 = itemView.findViewById(R.id.album_layout_3);
            layouts.add(layout1);
            layouts.add(layout2);
            layouts.add(layout3);

            cover1 = itemView.findViewById(R.id.album_cover_1);
            cover2 = itemView.findViewById(R.id.album_cover_2);
            cover3 = itemView.findViewById(R.id.album_cover_3);
            covers.add(cover1);
            covers.add(cover2);
            covers.add(cover3);

            title1 = itemView.findViewById(R.id.album_title_1);
            title2 = itemView.findViewById(R.id.album_title_2);
            title3 = itemView.findViewById(R.id.album_title_3);
            titles.add(title1);
            titles.add(title2);
            titles.add(title3);

            singer1 = itemView.findViewById(R.id.album_singer_1);
            singer2 = itemView.findViewById(R.id.album_singer_2);
            singer3 = itemView.findViewById(R.id.album_singer_3);
            singers.add(singer1);
            singers.add(singer2);
            singers.add(singer3);

            play1 = itemView.findViewById(R.id.album_play_1);
            play2 = itemView.findViewById(R.id.album_play_2);
            play3 = itemView.findViewById(R.id.album_play_3);
            playButtons.add(play1);
            playButtons.add(play2);
            playButtons.add(play3);
        }
    }
}
