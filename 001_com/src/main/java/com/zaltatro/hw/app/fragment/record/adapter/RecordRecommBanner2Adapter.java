/*
 * Supplies the pages of a looping carousel of singers, each page showing the singer's name and,
 * when the singer has at least four albums, four album covers. instantiateItem maps the pager's
 * position onto the list, and createItemView inflates a fresh page. bindViews then points the
 * shared view fields at that page's views before they are filled. Because getCount reports
 * Integer.MAX_VALUE for two or more singers, the pager keeps scrolling while the pages repeat.
 * Taps reach clickCallback from a click listener on the page's inner item view and from a touch
 * listener on the page root.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.CommonRoundImageView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * @Description 推荐轮播图 adapter
 */

public class RecordRecommBanner2Adapter extends PagerAdapter {

    private RequestManager imageLoader;
    /**
     * Kept by reference, so later changes to the caller's list show up in getCount and in newly
     * built pages.
     */
    private List<HifiSingerInfo> items;

    private int maxCount = 3;
    private Context context;

    private RecordAdapter.RecordClickListener clickCallback;
    private String sourceTag;

    /**
     * These refer to the views of the page built last: bindViews overwrites them on each
     * createItemView call, so they are valid only while that page is being filled.
     */
    private CommonRoundImageView bannerRoundImage;
    private TextView bannerMainText;
    private RoundedImageView itemImage1;
    private RoundedImageView itemImage2;
    private RoundedImageView itemImage3;


    private View itemView;

    private int screenWidth;


    public RecordRecommBanner2Adapter(Context context, RequestManager imageLoader,
                                      List<HifiSingerInfo> items,
                                      RecordAdapter.RecordClickListener listener, String sourceTag) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.items = items;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        clickCallback = listener;
        this.sourceTag = sourceTag;
    }

    /**
     * The parameter is the page root; the field of the same name is set to the root's inner
     * item_view child, which later gets the click listener.
     */
    private void bindViews(View itemView) {
        this.itemView = itemView.findViewById(R.id.item_view);
        bannerRoundImage = itemView.findViewById(R.id.banner_round_image);
        bannerMainText = itemView.findViewById(R.id.banner_main_text);
        itemImage1 = itemView.findViewById(R.id.item_image_1);
        itemImage2 = itemView.findViewById(R.id.item_image_2);
        itemImage3 = itemView.findViewById(R.id.item_image_3);
    }

    @SuppressLint("ClickableViewAccessibility")
    public View createItemView(int position) {

        final View item;
        if (items == null || items.size() <= 0) return null;

        // Inflated without a parent, so the root's layout parameters are not applied; the cast
        // needs the layout's root to be a RelativeLayout.
        item = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.viper_record_recomm_banner_item, null);
        bindViews(item);

        // position must already be wrapped into the list's range, which instantiateItem does.
        final HifiSingerInfo info = items.get(position);
        if (info != null) {
            bannerMainText.setText(info.getSingerName());//标题
            List<HifiAlbum> albums = info.getAlbums();
            // Album 0 goes to the large round image and albums 1 to 3 go to the three small
            // images; with fewer than four albums no cover load is started.
            if (albums != null && albums.size() >= 4) {
                //封面
                imageLoader
                        .load(StringUtils.getSizedImageUrl(albums.get(0).getCover(), 400))
                        .placeholder(R.drawable.viper_special_default_bg)
                        .error(R.drawable.viper_special_default_bg)
                        .into(bannerRoundImage);
                //图片
                imageLoader
                        .load(StringUtils.getSizedImageUrl(albums.get(1).getCover(), 400))
                        .placeholder(R.drawable.viper_special_default_bg)
                        .error(R.drawable.viper_special_default_bg)
                        .into(itemImage1);
                if(albums.size() > 1) {
                    imageLoader
                            .load(StringUtils.getSizedImageUrl(albums.get(2).getCover(), 400))
                            .placeholder(R.drawable.viper_special_default_bg)
                            .error(R.drawable.viper_special_default_bg)
                            .into(itemImage2);
                }
                if(albums.size() > 2) {
                    imageLoader
                            .load(StringUtils.getSizedImageUrl(albums.get(3).getCover(), 400))
                            .placeholder(R.drawable.viper_special_default_bg)
                            .error(R.drawable.viper_special_default_bg)
                            .into(itemImage3);
                }

            }
            // Reports the singer and its name, with null as the fourth argument; a null entry gets
            // no listener and its page is returned without text.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickCallback != null) {
                        clickCallback.onRecordClickExtra(sourceTag, view, info, null, info.getSingerName());
                    }
                }
            });
        }
        return item;
    }

    /**
     * The object is the view returned by instantiateItem, so it can be removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DebugLog.log("dev", "H5AreaViewPagerAdapter destroyItem position = " + position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the virtual position onto the list: with 3 singers, 7 becomes 1, and a negative
        // position such as -1 becomes -1 + 3 = 2. getCount is 0 for an empty list, so this is only
        // reached with at least one item.
        if (position % items.size() < 0) {
            position = position % items.size() + items.size();
        } else {
            position = position % items.size();
        }
        DebugLog.log("dev", "H5AreaViewPagerAdapter instantiateItem position = " + position);
        final View view = createItemView(position);

        // addView needs a view without a parent, so any earlier parent is detached first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        view.setFocusable(true);
        view.setClickable(true);
        final int pos = position;
        // On ACTION_UP this reports the singer at the wrapped position; returning true for every
        // action makes the root consume each touch sequence it receives.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        if(clickCallback != null && items != null) {
                            clickCallback.onRecordClickExtra(sourceTag, view, items.get(pos),null,items.get(pos).getSingerName());
                        }
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Zero or one singer gives the real count, so a single page does not loop; more than one
        // gives Integer.MAX_VALUE as a practically endless range.
        if (items.size() <= 1) return items.size();
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged makes the pager destroy and
        // rebuild all pages.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
