/*
 * Supplies the pages of a ViewPager banner carousel built from a list of live-room entries.
 * instantiateItem inflates a page and maps the pager position to an item index. bindItem then
 * fills the page through a BannerHolder cached on the view, either as a room card or as a plain
 * background. bindItem also stamps each view with its item's hash code, which getItemPosition
 * later matches against the current list to decide whether a page keeps its place or is rebuilt.
 * getLoopCount reports lists of two or three items as twice their size so the carousel can wrap.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.EmptyEntity;
import com.zaltatro.android.app.fanxing.entity.FanxingRoomEntry;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.livehall.util.CoverUrl;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.glide.BlurTransformation;
import com.zaltatro.viper.R;

import java.util.List;
import java.util.Stack;

public class FxMainBannerAdapter extends PagerAdapter {
    private static final Stack<View> recycledViews = null;
    /**
     * Passed to bindRoom as a primitive boolean, so it must be set before any room is bound; a
     * null value would throw on unboxing.
     */
    public Boolean hideSongWhenEmpty;//是否隐藏歌曲
    private String source;
    private List<FanxingRoomEntry> items;
    private Fragment fragment;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Tells the pager where an existing page belongs after the list changes, by searching items
     * for the hash that bindItem stored and returning its index. It returns POSITION_NONE when the
     * list is null, the tag is missing or no item matches, which makes the pager destroy and
     * re-create that page.
     */
    @Override
    public int getItemPosition(Object object) {
        if (items == null) {
            return POSITION_NONE;
        }
        View view = (View) object;
        if (view == null) {
            return POSITION_NONE;
        }
        Object tag = view.getTag(R.id.fx_main_banner_tag_id);
        if (tag == null || !(tag instanceof Integer)) {
            return POSITION_NONE;
        }
        Integer itemHash = (Integer) tag;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).hashCode() == itemHash) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    /**
     * 页面数量; 只有2到3项时页面翻倍以便循环
     */
    public int getLoopCount() {
        // Example: 3 items give 6 pages and 2 give 4, while 1 item, or 4 or more, keep their own
        // count.
        if (getCount() < 4 && getCount() > 1) {
            return getCount() * 2;
        }
        return getCount();
    }

    private boolean isLooping() {
        // True only for 2 or 3 items, the sizes that getLoopCount doubles.
        return getCount() != getLoopCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

    /**
     * Inflates a fresh fx_main_banner_item layout whenever recycledViews is null or empty, and
     * otherwise reuses the top of that stack.
     */
    private View obtainView(Context context) {
        View view;
        if (recycledViews == null || recycledViews.isEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.fx_main_banner_item, null, false);
        } else {
            view = recycledViews.pop();
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; its tags and holder stay on it.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (DebugLog.enabled) {
            DebugLog.verbose("BLUE", "instantiateItem : " + position);
        }
        int realPosition = position;
        // Folds the doubled range back onto the list: with 3 items, position 4 becomes index 1,
        // while positions 0 to 2 are used as they are.
        if (isLooping() && position >= getCount()) {
            realPosition -= getCount();
        }
        View view = obtainView(container.getContext());
        bindItem(view, realPosition);
        container.addView(view);
        return view;
    }

    /**
     * A negative realPosition means rebind at the position saved in the view's position tag by an
     * earlier bind. An out-of-range position returns before any tag is written, so the view keeps
     * its previous content.
     */
    public void bindItem(View view, int realPosition) {
        int itemHash;//view的hash
        if (realPosition < 0) {
            Integer o = (Integer) view.getTag(R.id.fx_main_banner_tag_position);
            realPosition = o;
            if (DebugLog.enabled) {
                DebugLog.verbose("BLUE", "===refreshItem realPosition is " + realPosition);
            }
        }
        if (realPosition < 0 || realPosition >= items.size()) {
            return;
        }

        FanxingRoomEntry mItem = items.get(realPosition);
        BannerHolder holder = BannerHolder.bind(view);
        // roomInfo takes priority over extra; an entry with neither leaves the holder's views as
        // the last bind left them.
        if (mItem.roomInfo != null) {
            holder.bindRoom(fragment, mItem.roomInfo, hideSongWhenEmpty, source, mItem.sortType, mItem.sortIndex);
            if (DebugLog.enabled) {
                DebugLog.verbose("BLUE", "===room " + realPosition);
            }
        } else if (mItem.extra != null) {
            holder.bindBanner(fragment, mItem.extra);
            if (DebugLog.enabled) {
                DebugLog.verbose("BLUE", "===banner " + realPosition);
            }
        } else {
            if (DebugLog.enabled) {
                DebugLog.verbose("BLUE", "===null " + realPosition);
            }
        }
        itemHash = mItem.hashCode();

        holder.bgImage.setTag("FX_MAIN_BANNER_BG_" + mItem.hashCode());
        // The hash tag feeds getItemPosition, and the position tag feeds a later rebind with a
        // negative position.
        view.setTag(R.id.fx_main_banner_tag_id, itemHash);
        view.setTag(R.id.fx_main_banner_tag_position, realPosition);
        view.setTag(new StringBuilder("Position-").append(realPosition).toString());
    }

    public static class BannerHolder {
        public ImageView bgImage;
        public View frontContainer;
        private ImageView centerImage;       //内层图片
        private View onlineIcon;
        private TextView focusCount;//关注
        private TextView onlineCount;//在线
        private TextView singerName;//歌手名
        private TextView songName;//歌名
        private ImageView singerStatus;//是否在演唱

        /**
         * Shared by every holder: a 100x100 RGB_565 bitmap, filled once in the static block below
         * with the default banner colour, used as the placeholder for the blurred background.
         */
        private static Bitmap placeholderBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);

        static {
            placeholderBitmap.eraseColor(KGApplication.getContext().getResources().getColor(R.color.fx_banner_def_bg_color));
        }

        /**
         * Reuses the holder stored as the view's plain tag, so the findViewById lookups run only
         * when that tag is not a BannerHolder.
         */
        public static BannerHolder bind(View view) {
            if (view.getTag() != null && view.getTag() instanceof BannerHolder) {
                return (BannerHolder) view.getTag();
            }
            BannerHolder holder = new BannerHolder();
            holder.bgImage = view.findViewById(R.id.fx_main_banner_bg);
            holder.frontContainer = view.findViewById(R.id.fx_main_banner_front_container);
            holder.centerImage = view.findViewById(R.id.fx_main_center_img);
            holder.onlineIcon = view.findViewById(R.id.fx_main_phone_online);
            holder.focusCount = view.findViewById(R.id.fx_main_focus_count);
            holder.onlineCount = view.findViewById(R.id.fx_main_online_count);
            holder.singerName = view.findViewById(R.id.fx_main_singer_name);
            holder.singerStatus = view.findViewById(R.id.fx_main_singer_status);
            holder.songName = view.findViewById(R.id.fx_main_song_name);

            view.setTag(holder);
            return holder;
        }

        /**
         * Makes every room view visible first, because a reused view may still carry the
         * visibility set by bindBanner or by an earlier hidden song name.
         */
        public void bindRoom(Fragment fragment, RoomInfo room, boolean hideSong, String source, int sortType, int sortIndex) {
            bgImage.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.VISIBLE);
            // The online icon shows only when getStatus() returns 2; INVISIBLE keeps its space in
            // the layout.
            onlineIcon.setVisibility(room.getStatus() == 2 ? View.VISIBLE : View.INVISIBLE);
            focusCount.setVisibility(View.VISIBLE);
            onlineCount.setVisibility(View.VISIBLE);
            singerName.setVisibility(View.VISIBLE);
            singerStatus.setVisibility(View.VISIBLE);
            songName.setVisibility(View.VISIBLE);

            //封面图, 同时用于背景图
            String resUrl = CoverUrl.appendCoverSuffix(room.getImgPath());
            // The same cover URL is loaded twice: sharp into the centre image with an error
            // fallback, and blurred into the background over the solid placeholder.
            Glide.with(fragment).load(resUrl)
                    .error(R.drawable.fx_main_banner_header_def)
                    .into(centerImage);
            Glide.with(fragment).load(resUrl)
                    .placeholder(new BitmapDrawable(placeholderBitmap))
                    .transform(new BitmapTransformation[]{new BlurTransformation(fragment.getActivity(), 20, 5)})
                    .into(bgImage);

            // Example: sortType 2 and sortIndex 5 show the label followed by "2/5".
            focusCount.setText("关注的艺人 " + sortType + "/" + sortIndex);
            onlineCount.setText(String.valueOf(room.getViewerNum()));
            singerName.setText(room.getNickName());

            //歌曲名
            if (TextUtils.isEmpty(room.getSongName())) {
                // With no song name and hideSong false, the view stays visible with its text
                // cleared.
                songName.setText("");
                if (hideSong) {
                    songName.setVisibility(View.GONE);
                }
            } else {
                songName.setVisibility(View.VISIBLE);
                // Drops everything up to and including the first hyphen, so "A-B" shows "B" and
                // "A-B-C" shows "B-C".
                if (room.getSongName().contains("-"))
                    songName.setText(room.getSongName().substring(room.getSongName().indexOf("-") + 1));
                else
                    songName.setText(room.getSongName());
            }

            room.getStatus();
            TextUtils.isEmpty(source);
        }

        /**
         * Hides every room-specific view and leaves only the background visible; the banner entity
         * is not read.
         */
        public void bindBanner(Fragment fragment, EmptyEntity banner) {
            bgImage.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.GONE);
            onlineIcon.setVisibility(View.GONE);
            focusCount.setVisibility(View.GONE);
            onlineCount.setVisibility(View.GONE);
            singerName.setVisibility(View.GONE);
            singerStatus.setVisibility(View.GONE);
            songName.setVisibility(View.GONE);
        }
    }
}
