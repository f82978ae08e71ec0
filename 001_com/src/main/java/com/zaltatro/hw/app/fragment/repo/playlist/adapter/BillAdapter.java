/*
 * Feeds a grid of Bill entries to a list view, with each cell a square sized from the screen
 * width. The owner fills data through setItems, appendItems and clearItems, and each of these
 * triggers a redraw. getView reuses or inflates a row, keeps its child views in a BillItemHolder
 * stored as the view's tag, and binds cover, name, badge and click handlers. Taps on the cell and
 * on the play icon reach the OnBillClickListener given at construction, together with the bound
 * Bill and its position.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:歌单适配器
 */
public class BillAdapter extends BaseListAdapter<Bill> {
    /**
     * After setItems this is the caller's own list, not a copy, so appendItems and clearItems
     * change that same list.
     */
    private List<Bill> items = new ArrayList<>();
    private Context context;
    /**
     * Only the value 1 shows vipIcon on the rows and any other value hides it; setType does not
     * notify, so a change shows on the next getView.
     */
    private int type;
    private OnBillClickListener listener;
    /**
     * Zero until the first updateItemSize call; once positive it is kept, so later calls reuse the
     * first measured width.
     */
    int screenWidth;
    /**
     * Side length in pixels of every square cell, applied to itemLayout on each getView.
     */
    int itemSize;

    public BillAdapter(Context context , OnBillClickListener listener) {
        this.context = context;
        this.listener= listener;
        // Runs after context is assigned because the width lookup and the dp conversion both need
        // it.
        this.updateItemSize();
    }

    public void setType(int type){
        this.type = type;
    }

    public void updateItemSize() {
        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(context);
        }
        // Example: a 1080 px screen at density 3 gives 50 dp = 150 px, so itemSize = (1080 - 150)
        // / 3 = 310 px, and integer division drops any remainder.
        itemSize = (screenWidth - DeviceUtils.dpToPx(context, 50.0F)) / 3;
    }

    @Override
    public void setItems(List<Bill> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(List<Bill> collection) {
        // Does nothing, not even a redraw, when setItems was given null.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        BillItemHolder holder;
        // A null view means there is nothing to recycle, so a new row is inflated and its holder
        // is stored as the tag; a later call with this view then skips the findViewById lookups.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.viper_playlist_data_item,viewGroup,false);
            holder = new BillItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (BillItemHolder) view.getTag();
        }
        // Reapplied on every bind, recycled or not, so each cell stays a square of the current
        // itemSize.
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) holder.itemLayout.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.itemLayout.setLayoutParams(params);
        final Bill bill = items.get(position);
        if(bill != null) {
            // Both branches set visibility because a recycled row may still carry the badge state
            // from an earlier bind.
            if(type == 1){
                holder.vipIcon.setVisibility(View.VISIBLE);
            }else{
                holder.vipIcon.setVisibility(View.GONE);
            }

            holder.coverImage.setTag(bill.getSizableCover());
            // Glide loads the cover asynchronously and shows the default zone icon if the load
            // fails.
            Glide.with(context).load(bill.getSizableCover()).error(R.drawable.viper_playlist_zone_default_icon).into(holder.coverImage);

            // A null or empty collection name falls back to the bill_no_name string.
            if (!TextUtils.isEmpty(bill.getCollectionName())) {
                holder.itemName.setText(bill.getCollectionName());
            } else {
                holder.itemName.setText(context.getString(R.string.bill_no_name));
            }
            // 设置点击事件
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped when the constructor was given no listener.
                    if (listener != null) {
                        listener.onItemClick(bill, position);
                    }
                }
            });

            // Both listeners are rebuilt on every bind, so a recycled row reports the bill and
            // position it shows now; the play click also passes the tapped view.
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(v, bill, position);
                    }
                }
            });
        }
        return view;
    }

    public void releaseResources() {

    }

    // 定义点击事件的接口
    public interface OnBillClickListener {
        void onItemClick(Bill bill, int position);
        void onPlayClick(View imageView, Bill bill, int position);
    }

    // ViewHolder 类
    public static class BillItemHolder {
        RoundedImageView coverImage;
        TextView itemName;
        View itemLayout;
        ImageView playIcon;
        ImageView vipIcon;

        /**
         * Looks up the child views once per inflated row; an id missing from
         * viper_playlist_data_item leaves its field null and makes binding fail.
         */
        public BillItemHolder(View view) {
            coverImage = view.findViewById(R.id.item_image);
            itemName = view.findViewById(R.id.item_name);
            itemLayout = view.findViewById(R.id.layout_grid_item);
            playIcon = view.findViewById(R.id.item_play);
            vipIcon = view.findViewById(R.id.playlist_vip_icon);
        }
    }
}
