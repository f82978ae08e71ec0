/*
 * Backs a list view of bills in which each row shows a cover, a name, a heat count and a play
 * button that passes the bill back to the owning fragment. Rows come from an internal list that
 * grows through addBills and empties through clearBills, and each call triggers a redraw. The play
 * button's tag depends on the fragment type: the whole Bill for ViperBillFragment, or the
 * collection id for RecommendMoreFragment. The shared click listener reads the tag back with the
 * matching cast.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.hw.app.fragment.repo.RecommendMoreFragment;
import com.zaltatro.hw.app.fragment.repo.ViperBillFragment;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {
    private Context context;
    private List<Bill> bills = new ArrayList<Bill>();
    private DelegateFragment fragment;

    /**
     * Every row's play button shares this one listener. It relies on getView having stored a Bill
     * for ViperBillFragment and a value cast to Integer for RecommendMoreFragment. With any other
     * fragment type a click does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fragment instanceof ViperBillFragment) {
                ((ViperBillFragment) fragment).playBill((Bill) view.getTag(), view);
            } else if (fragment instanceof RecommendMoreFragment) {
                ((RecommendMoreFragment) fragment).playBill((Integer) view.getTag(), view);
            }
        }
    };

    public BillAdapter(Context context, DelegateFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Appends rather than replaces, so a reload needs clearBills first.
     */
    public void addBills(List<Bill> bills) {
        if (this.bills != null) {
            this.bills.addAll(bills);
            notifyDataSetChanged();
        }
    }

    public void clearBills() {
        if (this.bills != null) {
            this.bills.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (null != bills) return bills.size();
        else return 0;
    }

    @Override
    public Object getItem(int pos) {
        // Returns null for an out-of-range position instead of throwing, e.g. pos 3 on a list of 3
        // bills.
        if (pos < 0 || bills == null || pos >= bills.size()) return null;
        else return bills.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids do not follow a bill across clearBills and
        // addBills.
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        BillViewHolder holder;
        // A fresh row is inflated once and its holder is stored in the row's tag, so recycled rows
        // skip the view lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.hw_bill_item, parent, false);
            holder = new BillViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (BillViewHolder) view.getTag();
        }
        // Unlike getItem, this indexes directly and relies on the list view asking only for
        // positions below getCount.
        Bill bill = bills.get(position);
        if (bill != null) {
            if (bill.getSizableCover() != null) {
                holder.coverView.setTag(bill.getSizableCover());
                com.bumptech.glide.Glide.with(context)
                        .load(bill.getSizableCover())
                        .error(R.drawable.viper_playlist_zone_default_icon)
                        .into(holder.coverView);
            } else {
                // Without a cover URL the default icon is set directly, so a recycled row does not
                // keep the previous bill's image.
                holder.coverView.setImageResource(R.drawable.viper_playlist_zone_default_icon);
            }

            if (!TextUtils.isEmpty(bill.getCollectionName())) {
                holder.nameText.setText(bill.getCollectionName());
            } else {
                holder.nameText.setText(context.getString(R.string.bill_no_name));
            }

            // A heat of 0 shows a placeholder string instead of the digit.
            if (bill.getHeat() != 0) {
                holder.heatText.setText(String.valueOf(bill.getHeat()));
            } else {
                holder.heatText.setText(context.getString(R.string.bill_zero_listen));
            }

            // The listener and tag are reset on every bind, so a recycled button carries the
            // current row's value for both handled fragment types.
            holder.playButton.setOnClickListener(itemClickListener);
            if (fragment instanceof ViperBillFragment){
                holder.playButton.setTag(bill);
            } else if (fragment instanceof RecommendMoreFragment){
                holder.playButton.setTag(bill.getCollectionId());
            }
        }
        return view;
    }

    public void release() {

    }

    /**
     * Caches the four child views of one row so findViewById runs only when the row is inflated.
     */
    private static class BillViewHolder {
        KGImageView coverView;
        TextView nameText;
        TextView heatText;
        ImageView playButton;

        BillViewHolder(View view) {
            coverView = (KGImageView) view.findViewById(R.id.bill_image);
            nameText = (TextView) view.findViewById(R.id.bill_name);
            heatText = (TextView) view.findViewById(R.id.bill_heat);
            playButton = (ImageView) view.findViewById(R.id.bill_play);
        }
    }
}
