/*
 * Lists a singer's top-spending fans, with a medal for the first three ranks, a nickname, a
 * consumption amount and a divider. setItems keeps the given list itself, and addItems appends to
 * that same list, so a non-null list must have been set before adding. dividerMode changes only
 * how the last row's divider is placed.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.framework.netmusic.bills.entity.RichFansInfo;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Locale;

public class SingerRichFansAdapter extends BaseAdapter {

    protected static class RichFansViewHolder {
        ImageView levelIcon;
        ImageView avatar;
        TextView nameText;
        TextView contributionText;
        View divider;
        View contributionIcon;
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RichFansInfo> items;
    private Fragment fragment;
    private int dividerMode;

    public SingerRichFansAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public RichFansInfo getItemAt(int i) {
        // Returns null when no list is set; an index outside the list throws from the list's get.
        return items != null ? items.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RichFansViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new RichFansViewHolder();
            // Inflating against the parent without attaching gives the row layout params from its
            // parent. The divider's params are cast to RelativeLayout params further down, so it
            // must sit inside a RelativeLayout.
            view = inflater.inflate(R.layout.singer_detail_rich_fans_item, parent, false);
            holder.levelIcon = (ImageView) view.findViewById(R.id.rich_fans_level_ic);
            holder.avatar = (ImageView) view.findViewById(R.id.rich_fans_avatar);
            holder.nameText = (TextView) view.findViewById(R.id.rich_fans_name);
            holder.contributionText = (TextView) view.findViewById(R.id.rich_fans_contribution);
            holder.divider = view.findViewById(R.id.rich_fans_item_divider);
            holder.contributionIcon = view.findViewById(R.id.rich_fans_contribution_ic);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RichFansViewHolder) view.getTag();
        }

        RichFansInfo fans = getItemAt(position);

        Drawable levelDrawable = null;
        // Positions 0, 1 and 2 get the golden, silver and bronze drawables. Later rows get a null
        // drawable, which clears a medal left on a recycled row, and their tag is the rank, so
        // position 5 is tagged 6.
        switch (position) {
            case 0:
                levelDrawable = context.getResources().getDrawable(
                        R.drawable.rich_fans_golden);
                break;
            case 1:
                levelDrawable = context.getResources().getDrawable(
                        R.drawable.rich_fans_silver);
                break;
            case 2:
                levelDrawable = context.getResources().getDrawable(
                        R.drawable.rich_fans_bronze);
                break;
            default:
                holder.levelIcon.setTag(position + 1);
                break;
        }

        holder.levelIcon.setImageDrawable(levelDrawable);

        holder.nameText.setText(fans.nickName);
        // A fixed locale keeps the number format the same whatever the device language is.
        holder.contributionText.setText(String.format(Locale.CHINA, "消费：%d", fans.consumption));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
        // In divider mode 1 the last divider spans the full width
        if (dividerMode == 1 && position == getCount() - 1) {
            // A rule value of 0 removes ALIGN_LEFT, so the divider starts at the row's left edge;
            // with ten items in mode 1, only position 9 gets this.
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
        } else {
            // Both branches set the rule on each bind, so a recycled row never keeps the
            // full-width divider of a former last row.
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.rich_fans_content_layout);
        }
        holder.contributionIcon.setVisibility(View.VISIBLE);
        return view;
    }

    public void setItems(ArrayList<RichFansInfo> items) {
        this.items = items;
    }

    public void addItems(ArrayList<RichFansInfo> items) {
        this.items.addAll(items);
    }

    /**
     * Only the value 1 changes anything; any other value keeps every divider aligned to the
     * content.
     */
    public void setDividerMode(int dividerMode) {
        this.dividerMode = dividerMode;
    }

}
