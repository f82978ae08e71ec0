/*
 * Lays out video entries two per list row and can place one refresh-prompt row at a chosen row
 * position. The flat items list holds all the data. getCount turns it into rows, getItemView maps
 * a row back to a pair of item indexes, and bindCell stores each item's index in its cell tag so
 * ItemClickListener can find the item again on a tap. Two view types keep prompt rows and video
 * rows from being recycled into each other. Taps on the prompt and on items both go to the
 * ClickListener passed to setListener.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.SelectableRoundedImageView;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.mymusic.widget.SkinSearchBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 两列视频列表，可在指定位置插入一行刷新提示
 */
public class KanSpecialVideoAdapter extends BaseAdapter {
    private ArrayList<VideoItem> items = new ArrayList<>();
    private ClickListener listener = null;
    private Fragment fragment;
    /**
     * Cell width and height in pixels. -1 means they are not computed yet; initItemSize fills them
     * once, and they are then reused for every cell together with itemLayoutParams.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;
    private LinearLayout.LayoutParams itemLayoutParams = null;
    /**
     * Set by showHeader and cleared by clearItems. headerPosition counts rows, not items, and
     * clearItems leaves it unchanged.
     */
    private boolean hasHeader = false;
    private int headerPosition = 0;
    /**
     * One click listener is shared by all cells; it finds the item from the index held in the
     * clicked view's tag.
     */
    private ItemClickListener clickListener = null;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public VideoItem getItemAt(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public KanSpecialVideoAdapter(Fragment fragment) {
        this.fragment = fragment;
        clickListener = new ItemClickListener();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the refresh-prompt row and type 1 is a row of two videos. When no prompt is
        // shown, every row is type 1, including the row at headerPosition.
        if (position == headerPosition && hasHeader) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        int count = items.size();
        // Rows round up for an odd count: 5 items give 5/2 + 5%2 = 3 rows, and the prompt row
        // makes it 4.
        count = count / 2 + count % 2;
        return hasHeader ? count + 1 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return getHeaderView(convertView, parent);

            default:
                return getItemView(position, convertView, parent);
        }
    }

    public View getHeaderView(View convertView, ViewGroup parent) {
        // The refresh tap handler is attached only when the view is inflated. Recycled prompt
        // views keep that handler, which still reaches the current listener through the field.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.kg_kan_special_video_time_stamp, parent, false);
            convertView.findViewById(R.id.tv_click_refresh).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onRetryClick();
                            }
                        }
                    }
            );
        }
        return convertView;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        RowHolder rowViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.kg_kan_special_video_item, parent, false);
            rowViewHolder = new RowHolder();
            final ItemViewHolder item1Holder = new ItemViewHolder(convertView.findViewById(R.id.ll_item1));
            final ItemViewHolder item2Holder = new ItemViewHolder(convertView.findViewById(R.id.ll_item2));
            rowViewHolder.left = item1Holder;
            rowViewHolder.right = item2Holder;
            convertView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (RowHolder) convertView.getTag();
        }

        // 每行两个视频，刷新提示行之后的行需减去该行
        int i = hasHeader ? (headerPosition > position ? position * 2 : (position - 1) * 2) : position * 2;
        // With the prompt at row 2, row 1 starts at item 1*2 = 2 and row 3 starts at item (3-1)*2
        // = 4.
        VideoItem item1 = items.get(i);
        bindCell(i++, rowViewHolder.left, item1);
        // A right cell is filled only when another item follows. In the last row of an odd list,
        // the right cell is bound with null, which hides it.
        if (i < items.size()) {
            VideoItem item2 = items.get(i);
            bindCell(i, rowViewHolder.right, item2);
        } else {
            bindCell(0, rowViewHolder.right, null);
        }

        return convertView;
    }

    private void bindCell(int index, ItemViewHolder itemViewHolder, VideoItem item) {
        if (itemViewHolder == null) {
            return;
        }

        if (item == null) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so a lone left cell stays
            // at half width. The tag and listener are cleared so the recycled cell keeps no old
            // item.
            itemViewHolder.root.setVisibility(View.INVISIBLE);
            itemViewHolder.root.setTag(null);
            itemViewHolder.root.setOnClickListener(null);
            return;
        }

        // The size is worked out lazily, on the first bound item, because it needs the screen
        // width.
        initItemSize();
        itemViewHolder.cover.setLayoutParams(itemLayoutParams);
        itemViewHolder.cover.setCropTop(false);
        // Glide is tied to the fragment so loads follow its lifecycle. override requests the image
        // at cell size, and the default drawable shows if loading fails.
        com.bumptech.glide.Glide.with(fragment)
                .load(item.getImg()).override(itemWidth, itemHeight)
                .error(R.drawable.kg_kan_all_default_img).fitCenter()
                .into(itemViewHolder.cover);
        itemViewHolder.title.setText(item.getTitle());
        // The click handler reads back the item's index in items, not the row position.
        itemViewHolder.root.setTag(Integer.valueOf(index));
        itemViewHolder.root.setOnClickListener(clickListener);
        itemViewHolder.root.setVisibility(View.VISIBLE);
        // Type 1 shows the item's own left and right texts. Other types show the play count and
        // the comment count.
        // Label 1 entries carry their own texts: the singer on the left and the remark (shown
        // next to the play-time icon) on the right.
        if (item.getLabel() == 1) {
            itemViewHolder.leftIcon.setVisibility(View.GONE);
            itemViewHolder.leftText.setText(item.getSingerName());
            itemViewHolder.rightText.setText(item.getRemark());
            itemViewHolder.rightIcon.setImageResource(R.drawable.kan_sv_play_time_icon);
        } else {
            itemViewHolder.leftIcon.setVisibility(View.VISIBLE);
            itemViewHolder.leftText.setText(item.getPlayCountText(KGApplication.getContext()));
            itemViewHolder.leftIcon.setImageResource(R.drawable.kg_kan_all_playcount);
            itemViewHolder.rightText.setText(item.getCommentCount());
            itemViewHolder.rightIcon.setImageResource(R.drawable.kan_ic_comment_count);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it change the adapter's data
     * directly.
     */
    public ArrayList<VideoItem> getItems() {
        return items;
    }
    
    /**
     * Only sets the flags; nothing here redraws the list.
     */
    public void showHeader(int position) {
        hasHeader = true;
        headerPosition = position;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    private void initItemSize() {
        if (itemWidth == -1 || itemHeight == -1) {
            // Half the screen width minus a 2dp gap, with a 16:9 height. For example, on a 1080 px
            // screen where 2dp is 6 px, the cell is (1080 - 6) / 2 = 537 wide and 537 * 9 / 16 =
            // 302 high.
            itemWidth = (DisplayUtils.getScreenSize(KGApplication.getContext())[0]
                    - DisplayUtils.dip2px(KGApplication.getContext(), 2.0F)) / 2;
            itemHeight = itemWidth * 9 / 16;
            itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        }
    }

    /**
     * Empties the data and removes the prompt row; the cached cell size stays.
     */
    public void clearItems() {
        items.clear();
        hasHeader = false;
    }

    /**
     * Appends to the current items, so new items pair on from the end of the list.
     */
    public void addItems(ArrayList<VideoItem> items) {
        this.items.addAll(items);
    }

    private static class RowHolder {
        private ItemViewHolder left;
        private ItemViewHolder right;
    }

    /**
     * Holds one cell's views, looked up once from the cell container; each row holds two of these.
     */
    private static class ItemViewHolder {
        private View root;
        private SelectableRoundedImageView cover;
        private TextView title;
        private SkinSearchBtn leftIcon;
        private TextView leftText;
        private SkinSearchBtn rightIcon;
        private TextView rightText;
        
        public ItemViewHolder(View container) {
            root = container;
            cover = container.findViewById(R.id.sriv_cover);
            cover.setCropTop(false);
            title = container.findViewById(R.id.tv_title);
            leftIcon = container.findViewById(R.id.ssbtn_left_icon);
            leftText = container.findViewById(R.id.tv_left_text);
            rightIcon = container.findViewById(R.id.ssbtn_right_icon);
            rightText = container.findViewById(R.id.tv_right_text);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            Object tag = v.getTag();
            if (items == null || tag == null || !(tag instanceof Integer)) {
                return;
            }
            Integer index = (Integer) tag;
            // The stored index can be stale after clearItems, so it is checked against the current
            // size before the item is read.
            if (index < items.size()) {
                listener.onItemClick(v, items.get(index));
            }
        }
    }

    public interface ClickListener {
        void onRetryClick();
        void onItemClick(View view, VideoItem item);
    }
}
