/*
 * Renders music-zone user rows with an update time, a name, a circular photo and a VIP badge icon.
 * It keeps no ViewHolder: each bind looks up child views through ViewHolderUtils.findViewCached on
 * the row. One UserBadgeHelper, built with a fixed label string, is shared by all rows.
 */
package com.zaltatro.android.musiccircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class MusicZoneUserAdapter extends AbstractKGAdapter<MusicZoneUserBean> {

    private DelegateFragment fragment;
    private UserBadgeHelper labelHelper;

    public MusicZoneUserAdapter(DelegateFragment fragment) {
        super();
        this.fragment = fragment;
        // Created once here and reused by every getView call.
        labelHelper = new UserBadgeHelper("音乐圈");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_music_zone_detail_item, parent, false);
        }

        MusicZoneUserBean userBean = getItem(position);

        TextView timeTextView = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.update_time);
        timeTextView.setText(MusicZoneUtils.formatTime(userBean.getAddtime()));
        TextView nameTextView = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.user_name);
        nameTextView.setText(userBean.getName());
        KGCircularImageViewWithLabel userPhoto = (KGCircularImageViewWithLabel) ViewHolderUtils.findViewCached(convertView, R.id.comment_icon);
        // The photo's own label is hidden, and CommentHelper then sets its label icon from
        // isKugouStar with an empty string argument.
        userPhoto.setIsShowLabel(false);
        CommentHelper.loadLabelIcon(userPhoto, "", userBean.isKugouStar);
        // Glide is bound to the row's context rather than the fragment, and the default user image
        // is shown if loading fails.
        Glide.with(convertView.getContext())
                .load(userBean.getPic())
                .error(R.drawable.icon_user_image_default)
                .into(userPhoto);

        ImageView icon = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_vip_mp);
        // The badge comes from the user's vip_type, m_type and y_type; the null and false
        // arguments are passed as fixed values on every row.
        labelHelper.applyIconBadge(userBean.vip_type, userBean.m_type, icon, null, userBean.y_type, false);

        return convertView;
    }

}
