/*
 * Binds fan ranking rows for FansListFragment. Each row keeps a ViewHolder2 in its view tag and
 * loads the fan's avatar with Glide scoped to the owning fragment. The first three positions get
 * dedicated rank images and later ones show their 1-based number, next to the fan's name and vote
 * count.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.ImageTextView;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class FansListAdapter extends AbstractKGAdapter<RankingFansRequest.FansResult.FanItem> {
    private Context context;
    private Fragment fragment;

    /**
     * The fragment must be attached to an activity, because getActivity supplies the context later
     * used to inflate rows.
     */
    public FansListAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder2 holder;
        // A recycled row carries its holder in its tag, so findViewById runs once per inflated row
        // and not on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fans_list_item, null);
            holder = new ViewHolder2();
            holder.headImage = (KGCommonCircularImageView) convertView.findViewById(R.id.img_fans_item_head);
            holder.rankIcon = (ImageTextView) convertView.findViewById(R.id.position_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_fans_item_name);
            holder.rankText = (TextView) convertView.findViewById(R.id.txt_fans_item_rank);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        RankingFansRequest.FansResult.FanItem c = getItem(position);
        String imgUrl = c.getAvatar();
        //内存不足时跳过头像加载
        try {
            // Scoping the load to the fragment ties it to the pause and resume calls made by the
            // fragment's scroll listener. A failed load shows the default head icon.
            Glide.with(fragment)
                    .load(imgUrl)
                    .error(R.drawable.fanxing_live_entry_head_icon)
                    .fitCenter()
                    .into(holder.headImage);
        } catch (OutOfMemoryError e) {

        }

        // Every branch sets the icon and its image flag because rows are recycled. For example,
        // position 4 shows the text "5" with the image hidden, which overwrites a reused top-three
        // row.
        switch (position) {
            case 0:
                holder.rankIcon.setImageResource(R.drawable.kg_discovery_ranklist_largetag_top_1);
                holder.rankIcon.setShowImage(true);
                break;
            case 1:
                holder.rankIcon.setImageResource(R.drawable.kg_discovery_ranklist_largetag_top_2);
                holder.rankIcon.setShowImage(true);
                break;
            case 2:
                holder.rankIcon.setImageResource(R.drawable.kg_discovery_ranklist_largetag_top_3);
                holder.rankIcon.setShowImage(true);
                break;
            default:
                holder.rankIcon.setText(String.valueOf(position + 1));
                holder.rankIcon.setShowImage(false);
                break;

        }
        holder.rankText.setText("投" + c.getTimes() + "票");
        holder.nameText.setText(c.getUname());

        return convertView;
    }

    private class ViewHolder2 {
        KGCommonCircularImageView headImage;
        ImageTextView rankIcon;
        TextView nameText;
        TextView rankText;
    }
}
