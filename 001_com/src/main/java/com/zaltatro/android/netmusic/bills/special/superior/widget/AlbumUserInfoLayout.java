/*
 * Shows an album author's avatar, name and tag, which both constructors inflate into this
 * LinearLayout. Callers pass in the host fragment and a SpecialUserInfoLayout.UserInfo.
 * setUserAvatar and setFollowState write into that shared UserInfo object, and setUserAvatar also
 * loads the image with Glide. Call setSpecialUserInfo and setFragment before setUserAvatar: the
 * avatar is loaded only while a UserInfo is set, and the Glide request is built from the stored
 * fragment.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.glide.BorderedCropTransformation;
import com.zaltatro.viper.R;

/**
 * 专辑内容页作者信息Layout
 */
public class AlbumUserInfoLayout extends LinearLayout implements View.OnClickListener {

    private KGCommonCircularImageView avatarView;
    private TextView nameView;
    private ImageView tagView;
    private View avatarLayout;
    private View infoLayout;
    private DelegateFragment fragment;
    /**
     * Shared with the caller. The setters below change its fields in place, so the caller sees the
     * new avatar URL and follow state.
     */
    private SpecialUserInfoLayout.UserInfo specialUserInfo;
    private String sourcePath;

    public AlbumUserInfoLayout(Context context)  {
        super(context);
        initViews();
    }

    public AlbumUserInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {

        // Attaching to this layout makes the lookups below search this view's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.album_list_user_info_layout, this, true);

        avatarView = findViewById(R.id.kg_special_user_avatar);
        nameView = findViewById(R.id.kg_special_user_name);
        tagView = findViewById(R.id.kg_special_user_tag);
        avatarLayout = findViewById(R.id.kg_special_user_avatar_layout);
        infoLayout = findViewById(R.id.kg_special_user_info_layout);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setSpecialUserInfo(SpecialUserInfoLayout.UserInfo specialUserInfo) {
        this.specialUserInfo = specialUserInfo;
    }

    public void setFollowBtnVisibility(int visibility) {
    }

    public void setFollowStatus(boolean isFollowed) {
    }

    public void setUserAvatarVisible(int visible) {
        // The null check covers a layout file without the avatar layout id. In that case the call
        // is ignored.
        if (avatarLayout != null) {
            avatarLayout.setVisibility(visible);
        }
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setUserAvatar(String url) {
        // Without a UserInfo, the URL is neither stored nor loaded.
        if (specialUserInfo != null) {

            specialUserInfo.avatarUrl = url;
            // Crops the image with BorderedCropTransformation and shows the default user icon if
            // loading fails.
            Glide.with(fragment).load(url)
                    .transform(new BitmapTransformation[]{new BorderedCropTransformation(getContext())})
                    .error(R.drawable.viper_special_user_default_icon)
                    .into(avatarView);
        }
    }

    public void setFollowState(boolean isFollowed) {
        if (specialUserInfo != null) {
            specialUserInfo.followed = isFollowed;
        }
    }

}
