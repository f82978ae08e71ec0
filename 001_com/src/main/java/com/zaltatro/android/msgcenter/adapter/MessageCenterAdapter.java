/*
 * Renders message-center conversation rows. For each item it parses the raw message into a comment
 * detail. From that detail it fills the preview text, the formatted time, the avatar, the unread
 * indicator and a display name. When the detail has no avatar or nickname, it falls back to a
 * per-tag icon and a per-tag name. The unread badge depends on the item's dot type, unread count
 * and mute flag, and the dot type is first overridden for some message kinds.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.msgcenter.entity.MsgCenterItem;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.viper.R;

public class MessageCenterAdapter
        extends
        BaseListAdapter<MsgCenterItem> {

    /**
     * Context for Glide avatar loads.
     */
    private Activity activity3;

    private int placeholderRes = -1;

    public MessageCenterAdapter(Activity activity2) {
        super(activity2);
        this.activity3 = activity2;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.viper_message_center_item, parent, false);
        }
        
        TextView nameTv = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_msg_name);
        TextView contentTv = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_msg_content);
        TextView timeTv = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_msg_time);
        ImageView redDotIv = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.comm_msg_icon_image);
        KGCommonCircularImageView headIcon = (KGCommonCircularImageView) ViewHolderUtils.findViewCached(convertView, R.id.comm_msg_icon);
        View detailLayout = ViewHolderUtils.findViewCached(convertView, R.id.message_text_detail_layout);
        TextView detailcontentTV = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_msg_detail_content);

        MsgCenterItem item = (MsgCenterItem) getItem(position);

        if (item != null) {
            // All filling below happens only when the message yields a detail.
            MsgCommentDetail msgDetail = MsgTextUtils.getCommentDetail(item.message);
            if(msgDetail != null){
                contentTv.setText(msgDetail.getCommentText());
                detailcontentTV.setFocusable(false);

                // A non-positive addTime clears the time text, so 0 shows nothing instead of a
                // formatted date.
                if (item.addTime <= 0) {
                    timeTv.setText("");
                } else {
                    timeTv.setText(DateCheckUtils.formatTime(item.addTime, true, true));
                }

                // Messages of type 502, and tags starting with gfmsys, have their dot type forced
                // to 0 on the item itself. This rules out the numbered badge below, but they can
                // still get the plain dot when they have unread messages.
                item.dotType = item.msgType == 502 ? 0 : item.dotType;
                item.dotType = item.tag.startsWith("gfmsys") ? 0 : item.dotType;
                // The tag-based icon also serves as Glide's error image, so a failed avatar load
                // shows the same icon as a missing avatar URL.
                int resId = getIconResId(item.tag);
                if(!TextUtils.isEmpty(msgDetail.getAvatarUrl())){
                    Glide.with(activity3).load(msgDetail.getAvatarUrl()).error(resId)
                            .into(headIcon);
                }else{
                    headIcon.setImageResource(resId);
                }
                // A numbered badge needs dot type 1, unread messages and no mute. The background
                // is picked by digit count: 7 uses the single-number shape, 42 the two-number
                // shape and 150 the three-number shape.
                if (item.dotType == 1 && item.unreadCount > 0 && item.muteFlag == 0) {
                    redDotIv.setVisibility(View.VISIBLE);
                    if (item.unreadCount > 99) {
                        redDotIv.setBackgroundResource(R.drawable.kg_red_dot_three_new_number);
                    } else if (item.unreadCount > 9) {
                        redDotIv.setBackgroundResource(R.drawable.msg_red_dot_two_number);
                    } else {
                        redDotIv.setBackgroundResource(R.drawable.msg_red_dot_single_number);
                    }
                } else if (item.dotType >= 0 && item.unreadCount > 0) {
                    redDotIv.setVisibility(View.VISIBLE);
                    redDotIv.setBackgroundResource(R.drawable.kg_message_center_item_reddot);
                } else
                    redDotIv.setVisibility(View.INVISIBLE);

                // When the detail has no nickname, the name comes from the item's tag.
                if(TextUtils.isEmpty(msgDetail.getUserNickname())){
                    nameTv.setText("" + MsgTypes.getViperHifiName(item.tag));
                }else{
                    nameTv.setText("" + msgDetail.getUserNickname());
                }
            }
        }
        return convertView;
	}

    /**
     * Maps known tags to their icons; any other tag, null included, falls back to the system icon.
     */
    private int getIconResId(String userId) {
        if ("viperhifi_autocharge".equals(userId)) {
            return R.drawable.viper_msg_autocharge;
        } else if ("viperhifi_system".equals(userId)) {
            return R.drawable.viper_msg_system;
        } else if ("viperhifi_recomm".equals(userId)) {
            return R.drawable.viper_msg_recomm;
        } else if ("viperhifi_community".equals(userId)) {
            return R.drawable.viper_msg_community;
        } else if ("viperhifi_new_song".equals(userId)) {
            return R.drawable.viper_msg_new_song;
        } else if ("viperhifi_welfare".equals(userId)) {
            return R.drawable.viper_msg_welfare;
        } else {
            return R.drawable.viper_msg_system;
        }
    }

}
