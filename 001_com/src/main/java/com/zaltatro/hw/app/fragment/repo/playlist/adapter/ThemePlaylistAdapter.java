/*
 * Feeds a two-column grid of theme playlists to a list view. Each cell shows one main cover, three
 * round covers, a name and an intro. setItems, appendItems and clearItems change the backing list
 * and redraw. getView reuses or inflates a row, keeps its child views in a ThemeItemHolder tagged
 * onto the view, and fills the covers from the first four bills of the theme through Glide and
 * loadCover. A tap on a cell reaches the OnThemePlaylistClickListener with the theme item and its
 * position.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:主题歌单适配器
 */
public class ThemePlaylistAdapter extends BaseListAdapter<ViperThemePlayList.ThemePlayListItem> {
    /**
     * After setItems this is the caller's own list, not a copy.
     */
    private List<ViperThemePlayList.ThemePlayListItem> items = new ArrayList<>();
    private Context context;
    private OnThemePlaylistClickListener listener;
    /**
     * Measured on the first updateItemSize call and kept afterwards.
     */
    int screenWidth;
    int itemSize;

    public ThemePlaylistAdapter(Context context, OnThemePlaylistClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.updateItemSize();
    }

    public void updateItemSize() {
        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(context);
        }
        // Example: a 1080 px screen at density 3 gives 36 dp = 108 px, so itemSize = (1080 - 108)
        // / 2 = 486 px.
        itemSize = (screenWidth - DeviceUtils.dpToPx(context, 36.0F)) / 2;
    }

    @Override
    public void setItems(List<ViperThemePlayList.ThemePlayListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<ViperThemePlayList.ThemePlayListItem> collection) {
        // Ignored, with no redraw, when setItems was given null.
        if(items != null){
            items.addAll(collection);
            notifyDataSetChanged();
        }

    }

    @Override
    public void clearItems() {
        if(items != null){
            items.clear();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        if(items!=null){
            return items.size();
        }
        return 0;

    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids follow list order.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ThemeItemHolder holder;
        // Only a new row is inflated and tagged with a holder; a recycled row gets its holder back
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.theme_playlist_data_item, viewGroup, false);
            holder = new ThemeItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (ThemeItemHolder) view.getTag();
        }
        final ViperThemePlayList.ThemePlayListItem item = items.get(position);
        // The row needs at least four bills: index 0 fills the main cover and indexes 1 to 3 fill
        // the three round covers. For a null item or fewer bills, the covers show the default icon,
        // the texts show the item's own values and no click handler is set.
        if (item != null && item.getBills()!=null && item.getBills().size()>=4) {

            // 此处对应三个圆形封面和一个主封面
            String cover = ((Bill) item.getBills().get(0)).getSizableCover();
            // The main cover comes from bill 0 and shows the default zone icon on failure. Each
            // Bill cast needs the element it reads to be a Bill, or it throws ClassCastException.
            holder.coverImage.setTag(cover);
            Glide.with(context).load(cover).error(R.drawable.viper_playlist_zone_default_icon).into(holder.coverImage);
            // Bills 1, 2 and 3 fill the first, second and third round covers in that order.
            loadCover(holder.firstBillImage, ((Bill) item.getBills().get(1)).getSizableCover());
            loadCover(holder.secondBillImage, ((Bill) item.getBills().get(2)).getSizableCover());
            loadCover(holder.thirdBillImage, ((Bill) item.getBills().get(3)).getSizableCover());

            holder.themeName.setText(item.getName());
            holder.themeIntro.setText(item.getIntro());
            // 设置点击事件
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is set on each bind, so the tap reports this item and
                    // position; taps are dropped when no listener was given.
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        } else {
            // Every field is reset here because the row may be recycled from a full item, and that
            // item's covers, texts and click handler would otherwise stay on screen.
            holder.coverImage.setTag(null);
            // The String cast selects the load(String) overload for the null model.
            Glide.with(context).load((String) null).error(R.drawable.viper_playlist_zone_default_icon).into(holder.coverImage);
            loadCover(holder.firstBillImage, null);
            loadCover(holder.secondBillImage, null);
            loadCover(holder.thirdBillImage, null);
            // A null item passes null to setText, which leaves the view empty.
            holder.themeName.setText(item != null ? item.getName() : null);
            holder.themeIntro.setText(item != null ? item.getIntro() : null);
            holder.itemLayout.setOnClickListener(null);
        }
        return view;
    }


    /**
     * Stores the URL as the view's tag, then loads it with the default zone icon as the failure
     * image.
     */
    private void loadCover(KGCommonCircularImageView imageView, String url) {
        imageView.setTag(url);
        Glide.with(context).load(url).error(R.drawable.viper_playlist_zone_default_icon).into(imageView);

    }

    // 定义点击事件的接口
    public interface OnThemePlaylistClickListener {
        void onItemClick(ViperThemePlayList.ThemePlayListItem themeScenePlaylist, int position);
    }

    // ViewHolder 类
    public static class ThemeItemHolder {
        RoundedImageView coverImage;
        TextView themeName;
        TextView themeIntro;
        View itemLayout;

        KGCommonCircularImageView firstBillImage;
        KGCommonCircularImageView secondBillImage;
        KGCommonCircularImageView thirdBillImage;

        /**
         * Looks up the main cover, the two texts and the three round covers once per inflated row
         * of theme_playlist_data_item.
         */
        public ThemeItemHolder(View view) {
            coverImage = view.findViewById(R.id.item_image);
            themeName = view.findViewById(R.id.theme_name);
            themeIntro = view.findViewById(R.id.theme_intro);
            itemLayout = view.findViewById(R.id.layout_grid_item);

            firstBillImage = view.findViewById(R.id.first_bill);
            secondBillImage = view.findViewById(R.id.second_bill);
            thirdBillImage = view.findViewById(R.id.third_bill);
        }
    }
}
