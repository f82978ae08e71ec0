/*
 * Binds a list of theme items into fixed-size grid cells for a RecyclerView. Each cell loads its
 * thumbnail with Glide and shows either a "latest" label or a formatted download count. It also
 * shows a privilege badge, a rank icon for the first three positions and a selection tip. The item
 * list and filter key are set from outside through setters, which do not notify the RecyclerView,
 * so the owner must trigger a rebind afterwards. Cell size is read once in the constructor and
 * applied to each holder's thumbnail when the holder is created. Clicks and touches on the
 * thumbnail go to the listeners passed in, with the bound ThemeItem stored as the view's tag.
 */
package com.zaltatro.android.skin;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.mv.util.DateTextFormatter;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.utils.ThemeSizeUtils;
import com.zaltatro.android.skin.widget.SkinEllipsizeTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * 九宫格控件
 */
public class KgSkinRecycleViewInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setThemeItems is called; getItemCount then reports 0 and binding returns early.
     * The list is held by reference, so later changes to it show only after a rebind.
     */
    private ArrayList<ThemeItem> themeItems;
    private final Fragment fragment;
    private final View.OnClickListener clickListener;
    private final View.OnTouchListener touchListener;
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Suffix matched against each item's theme file path to mark the selected cell; null or empty
     * selects nothing.
     */
    private String filterKey;

    public KgSkinRecycleViewInnerAdapter(Fragment fragment, View.OnClickListener onClickListener, View.OnTouchListener onTouchListener) {
        this.fragment = fragment;
        this.clickListener = onClickListener;
        this.touchListener = onTouchListener;
        // Index 0 is the width and index 1 the height; both are reused for the thumbnail layout
        // params and the title's maximum width.
        int[] size = ThemeSizeUtils.getLargeItemSize();
        itemWidth = size[0];
        itemHeight = size[1];
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.skin_inner_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (themeItems == null) {
            return;
        }
        ThemeItem item = themeItems.get(position);
        ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);

        // Glide is tied to the fragment's lifecycle; if the load fails, the default thumbnail
        // drawable is shown.
        Glide.with(fragment)
                .load(item.getThumb())
                .error(R.drawable.kg_skin_thumb_default)
                .into(itemViewHolder.backgroundImage);

        // New items hide the download icon and show the "latest" string instead of the count; both
        // branches set the visibility of both views, because recycled holders keep their previous
        // state.
        if (isNewItem(item)) {   //新皮肤
            itemViewHolder.downloadIcon.setVisibility(View.GONE);
            itemViewHolder.downloadCountText.setVisibility(View.VISIBLE);
            itemViewHolder.downloadCountText.setText(KGCommonApplication.getContext().getString(R.string.skin_description_latest));
        } else {
            itemViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            itemViewHolder.downloadCountText.setVisibility(View.VISIBLE);
            itemViewHolder.downloadCountText.setText(DateTextFormatter.formatCount(item.getDownloadCount()));
        }
        // The flags are checked in this order and only the first true one picks the badge, so an
        // item with several flags shows just one; with none, the badge is hidden.
        if (item.isPrivilegeFree()) {
            itemViewHolder.privilegeTag.setImageResource(R.drawable.skin_privilege_vip);
            itemViewHolder.privilegeTag.setVisibility(View.VISIBLE);
        } else if (item.isPrivilegeVip()) {
            itemViewHolder.privilegeTag.setImageResource(R.drawable.skin_privilege_music_package);
            itemViewHolder.privilegeTag.setVisibility(View.VISIBLE);
        } else if (item.isPrivilegeExtra()) {
            itemViewHolder.privilegeTag.setImageResource(R.drawable.skin_privilege_pay_album);
            itemViewHolder.privilegeTag.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.privilegeTag.setVisibility(View.GONE);
        }
        // Both branches reset the left margin because holders are recycled; only position 0 gets
        // the 7dp gap, while the 7dp right margin is fixed once in the holder constructor.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemViewHolder.mainLayout.getLayoutParams();
        if (position == 0) { //第一个留出缝隙
            layoutParams.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 7);
        } else {
            layoutParams.leftMargin = DisplayUtils.dip2px(KGApplication.getContext(), 0);
        }
        // The tag is reset on every bind so the shared click and touch listeners see the item now
        // shown, not the one from an earlier bind.
        itemViewHolder.backgroundImage.setTag(item);
        itemViewHolder.backgroundImage.setOnClickListener(clickListener);
        itemViewHolder.backgroundImage.setOnTouchListener(touchListener);
        // The title may use the cell width minus 9dp; e.g. itemWidth 300 with 9dp converting to
        // 27px gives 273px.
        itemViewHolder.titleView.setmMaxWidth(itemWidth - DisplayUtils.dip2px(KGCommonApplication.getContext(), 9));
        itemViewHolder.titleView.setmTextStr(item.getThemeTitle());
        // The height is computed after setmTextStr so it reflects the new title's text height,
        // plus 3dp of padding.
        itemViewHolder.titleView.getLayoutParams().height = (int) itemViewHolder.titleView.getmTextHeight() + DisplayUtils.dip2px(KGCommonApplication.getContext(), 3);

        // Selection is evaluated only at bind time, so a new filter key appears only after the
        // items are rebound.
        final boolean selected = isCurrentSelected(position);
        //是否选中
        itemViewHolder.selectedTip.setVisibility(selected ? View.VISIBLE : View.GONE);
        // Rank icons depend on adapter position, not on any item data: positions 0, 1 and 2 get
        // the three icons and every other position hides it.
        if (position == 0) {
            itemViewHolder.sortIcon.setVisibility(View.VISIBLE);
            itemViewHolder.sortIcon.setImageResource(R.drawable.skin_center_hot_sort_1);
        } else if (position == 1) {
            itemViewHolder.sortIcon.setVisibility(View.VISIBLE);
            itemViewHolder.sortIcon.setImageResource(R.drawable.skin_center_hot_sort_2);
        } else if (position == 2) {
            itemViewHolder.sortIcon.setVisibility(View.VISIBLE);
            itemViewHolder.sortIcon.setImageResource(R.drawable.skin_center_hot_sort_3);
        } else {
            itemViewHolder.sortIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 是否为新皮肤
     */
    private boolean isNewItem(ThemeItem item) {
        // A missing or unparseable time string (expected format yyyy-MM-dd HH:mm:ss) makes the
        // item not new.
        String dateString = item.getNewTime();
        if (TextUtils.isEmpty(dateString)) {
            return false;
        }
        Date date = DateFormatUtils.parseDate(dateString, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return false;
        }
        Date currentDate = new Date();
        // Positive only while the new-time lies in the future; e.g. a time one hour ahead with
        // 49,999 downloads is new, and the same time with 50,000 is not.
        long defTime = date.getTime() - currentDate.getTime();
        //当前时间早于该时间  且不超过5万下载量
        return defTime > 0 && item.getDownloadCount() < 5 * 10000;
    }


    /**
     * 是否选中
     */
    private boolean isCurrentSelected(int position) {
        // Returns false when no filter key is set or the list is empty, before any index is read.
        if (TextUtils.isEmpty(filterKey) || !EmptyUtils.isNotEmpty(themeItems)) {
            return false;
        }
        ThemeItem item = themeItems.get(position);
        if (item == null) {
            return false;
        }
        // When a custom skin is active, every local-type item counts as selected, whatever its
        // path.
        if (item.isLocalType() && SkinPrefs.isCustomSkin()) {
            //比如自定义 皮肤
            return true;
        }
        // Items without a file path can never match the filter key.
        if (TextUtils.isEmpty(item.getThemeFilePath())) {
            return false;
        }
        //皮肤路径以当前标识结尾即为选中
        return item.getThemeFilePath().endsWith(filterKey);
    }

    @Override
    public int getItemCount() {
        return themeItems == null ? 0 : themeItems.size();
    }

    public void setThemeItems(ArrayList<ThemeItem> themeItems) {
        this.themeItems = themeItems;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    /**
     * Non-static so the constructor can read the adapter's itemWidth and itemHeight.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        final View mainLayout;
        final KGImageView backgroundImage;
        final KGImageView privilegeTag;
        final KGImageView sortIcon;
        final KGCommonCircularImageView selectedTip;
        final View deleteView;
        final SkinEllipsizeTextView titleView;
        final TextView downloadCountText;
        final ImageView downloadIcon;
        final LinearLayout downloadContainer;


        public ItemViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.skin_item_main_layout);
            backgroundImage = view.findViewById(R.id.skin_bg);
            // The default image is shown until Glide delivers the thumbnail, and the same drawable
            // is registered as the view's default.
            backgroundImage.setDefaultImageResource(R.drawable.kg_skin_thumb_default);
            backgroundImage.setImageResource(R.drawable.kg_skin_thumb_default);
            privilegeTag = view.findViewById(R.id.skin_privilege_tag);
            sortIcon = view.findViewById(R.id.kg_hot_skin_sort_icon);
            // The thumbnail is sized once per holder; binding never changes it.
            ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;

            // The cast relies on mainLayout's layout params being RecyclerView.LayoutParams; only
            // the right margin is fixed here, and the left margin is set per bind.
            ViewGroup.MarginLayoutParams rlp = (RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            rlp.rightMargin = DisplayUtils.dip2px(KGApplication.getContext(), 7);

            selectedTip = view.findViewById(R.id.selected_bg_tip);
            deleteView = view.findViewById(R.id.kg_skin_change_delete);
            titleView = view.findViewById(R.id.skin_tx_title);
            downloadIcon = view.findViewById(R.id.skin_download_count_icon);
            downloadCountText = view.findViewById(R.id.skin_download_count_description);

            // The delete view and download container are fixed here and never changed during
            // binding.
            deleteView.setVisibility(View.GONE);

            downloadContainer = view.findViewById(R.id.skin_download_count_container);
            downloadContainer.setVisibility(View.VISIBLE);

        }
    }
}
