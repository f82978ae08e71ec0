/*
 * Groups the view references for one guest head row in a nested holder class, ViewHolder2, which
 * only stores fields and has no behavior.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.kuqun.KuqunBgTransTextView;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;

public class GuestHeadViews {
    /**
     * Every field is public and starts null, and nothing here assigns them, so code that uses a
     * holder must fill the fields it reads before reading them.
     */
    public static class ViewHolder2 {
        public KuqunBgTransTextView bgTextView;
        public TextView countText;
        public TextView nameText;
        public ImageView avatarImage;
        public ImageView vipIcon;
        public TextView levelText;
        public TextView tagText;
        public TextView[] textViews;
        public SkinInverseBtn followButton;
        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;
        public TextView timeText;
        public TextView subText;
        public TextView titleText;
        public TextView statText;
        public TextView honorText;
        public ImageView honorArrow;
        public ImageView iconImage;
        public ImageView badgeImage;
        public View divider;
    }
}
