/*
 * Shows a creator's avatar inside an inflated layout and keeps a small UserInfo model of that
 * creator. Callers set the fragment and the UserInfo first. setUserAvatar then records the URL and
 * loads it through Glide, while setFollowState updates only the model. Setters that find no
 * UserInfo do nothing.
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
 * 创建者信息显示
 */
public class SpecialUserInfoLayout extends LinearLayout implements View.OnClickListener {

    private View infoLayout;
    private KGCommonCircularImageView avatarView;
    private TextView nameView;
    private ImageView tagView;
    private View avatarLayout;

    /**
     * Nothing in this class creates it, so avatar and follow updates are dropped until
     * setSpecialUserInfo supplies one.
     */
    private UserInfo userInfo;
    private DelegateFragment fragment;
    private String sourcePath;


    public SpecialUserInfoLayout(Context context) {
        super(context);
        initViews();
    }

    public SpecialUserInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.kg_special_list_user_info_layout, this, true);
        avatarView = findViewById(R.id.kg_special_user_avatar);
        nameView = findViewById(R.id.kg_special_user_name);
        tagView = findViewById(R.id.kg_special_user_tag);
        avatarLayout = findViewById(R.id.kg_special_user_avatar_layout);
        infoLayout = findViewById(R.id.kg_special_user_info_layout);
    }


    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setSpecialUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }

    /**
     * Glide is bound to the fragment given to setFragment, so that call must come first. The image
     * is cropped with a border and falls back to the default icon when loading fails.
     */
    public void setUserAvatar(String url) {
        if (userInfo != null) {
            userInfo.avatarUrl = url;
            Glide
                    .with(fragment).load(url)
                    .transform(new BitmapTransformation[]{
                            new BorderedCropTransformation(getContext())
                    })
                    .error(R.drawable.viper_special_user_default_icon)
                    .into(avatarView);
        }
    }

    public void setFollowStatus(boolean isFollow) {
    }

    public void setUserAvatarVisible(int visible) {
        // Guarded so that a layout without the avatar container ignores the call.
        if (avatarLayout != null) {
            avatarLayout.setVisibility(visible);
        }
    }

    public void setFollowBtnVisibility(int visibility) {
    }

    /**
     * Only the model changes; no view in this class shows this flag.
     */
    public void setFollowState(boolean followed) {
        if (userInfo != null) {
            userInfo.followed = followed;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }


    /**
     * Holder object passed in by the caller and kept by reference; this class writes avatarUrl and
     * followed into it.
     */
    public static class UserInfo {
        public boolean followed;
        public String avatarUrl;
    }
}
