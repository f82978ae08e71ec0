/*
 * Supplies rows for a list of account entries. Each row shows a circle-cropped avatar loaded with
 * Glide and the user name, and hides the user id. For a deregistered account the row also shows a
 * restore strip whose button posts a RecoverAccountDialogEvent on the default EventBus. A row is
 * inflated once, and its child views are cached in a ViewHolder2 stored as the view's tag, so
 * recycled rows skip the lookups.
 */
package com.zaltatro.common.useraccount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.entity.AccountEntity;
import com.zaltatro.common.useraccount.event.RecoverAccountDialogEvent;
import com.zaltatro.glide.CircleCropTransformation;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AccountDetailAdapter extends BaseAdapter {

    /** list */
    private List<AccountEntity> items;

    private Context context;

    public AccountDetailAdapter(Context context, List<AccountEntity> items) {
        this.context = context;
        setItems(items);
    }

    private void setItems(List<AccountEntity> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.kg_account_detail_layout,
                    null);
            ViewHolder2 holder = new ViewHolder2();
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_pic);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userId = (TextView) convertView.findViewById(R.id.user_id);
            holder.unbindLayout = convertView.findViewById(R.id.unbind_ly);
            holder.unbindTip = (TextView) convertView.findViewById(R.id.unbindtip);
            holder.unbind = (TextView) convertView.findViewById(R.id.unbind);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
            convertView.setTag(holder);
        }
        // A recycled view brings the holder set when it was created; every field is reset below
        // because the view still shows the previous row.
        ViewHolder2 holder = (ViewHolder2) convertView.getTag();
        AccountEntity entity = items.get(position);
        Glide.with(context).load(entity.getAvatarUrl())
                .asBitmap()
                .transform(new BitmapTransformation[]{new CircleCropTransformation(context)})
                .into(holder.avatar);
        holder.userName.setText(entity.getUserName());
        holder.userId.setVisibility(View.GONE);

        // Both branches set both text colours, so a row reused after a deregistered account does
        // not keep the dimmed colour.
        if (entity.isDeregistered()) {// 用户已注销
            holder.unbindLayout.setVisibility(View.VISIBLE);
            holder.unbindTip.setText("账号已注销");
            holder.unbind.setText("恢复");
            holder.unbind.setOnClickListener(new RecoverClickListener());
            // The colour is white with alpha 0x40 (64 of 255, about 25% opacity), which greys out
            // the name and the tip.
            holder.userName.setTextColor(Color.parseColor("#40ffffff"));
            holder.unbindTip.setTextColor(Color.parseColor("#40ffffff"));
        } else {
            holder.unbindLayout.setVisibility(View.GONE);
            holder.userName.setTextColor(context.getResources().getColor(R.color.white));
            holder.unbindTip.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    public AccountEntity getAccount(int position) {
        return items.get(position);
    }

    public class ViewHolder2 {
        ImageView avatar;
        TextView userName;
        TextView userId;
        View unbindLayout;
        TextView unbindTip;
        TextView unbind;
        ImageView rightIcon;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class RecoverClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The event carries the fixed string "mobile" whichever row was tapped, so listeners
            // cannot tell rows apart from it.
            EventBus.getDefault().post(new RecoverAccountDialogEvent("mobile"));

        }
    }
}
