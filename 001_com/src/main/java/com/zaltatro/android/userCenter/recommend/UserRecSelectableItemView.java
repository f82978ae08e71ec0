/*
 * A row that shows one recommended user's avatar and address name next to a round check toggle.
 * setRecFollowUser binds a user and resets the row to selected. Tapping the check area flips the
 * selection, redraws the toggle and reports the new state, while tapping the avatar only reports a
 * click. The toggle's two oval backgrounds are built lazily on first use and kept, so refreshSkin
 * can recolor them in place and reapply the one matching the current state.
 */
package com.zaltatro.android.userCenter.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.userCenter.recommend.RecFollowApi.RecUserInfo;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.viper.R;

public class UserRecSelectableItemView extends RelativeLayout {

    private RecUserInfo recUser; // 当前用户的个人信息

    private KGCommonCircularImageView headView;
    private TextView nameView;
    private ImageView checkIcon;
    private View checkLayout;
    private GradientDrawable selectedDrawable;
    private GradientDrawable unselectedDrawable;

    /**
     * Optional; with none set, taps still toggle the check but nothing is reported.
     */
    private OnItemSelectListener listener;

    /**
     * Starts true and is reset to true on every setRecFollowUser, so a freshly bound row always
     * counts as checked.
     */
    private boolean selected = true;

    public interface OnItemSelectListener {

        void onItemClick(RecUserInfo user);

        void onItemSelectChanged(RecUserInfo user, boolean selected);
    }

    public UserRecSelectableItemView(Context context) {
        super(context);
        initViews(context);
    }

    public UserRecSelectableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The layout is inflated into this view itself, so the ids found below are its children.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.kg_discovery_flow_list_item_rec_selectable_list_item, this);

        headView = (KGCommonCircularImageView) findViewById(R.id.kg_discovery_flow_selectable_rec_item_head);
        nameView = (TextView) findViewById(R.id.kg_discovery_flow_selectable_rec_item_name);
        checkIcon = (ImageView) findViewById(R.id.kg_discovery_flow_selectable_rec_item_cb);
        checkLayout = findViewById(R.id.kg_discovery_flow_selectable_rec_item_cb_layout);
        // Both views share clickHandler, which tells them apart by view id.
        checkLayout.setOnClickListener(clickHandler);
        headView.setOnClickListener(clickHandler);
    }

    public void setRecFollowUser(RecUserInfo recUser) {
        this.recUser = recUser;
        // A null user is stored, but the previous avatar, name and selection stay on screen.
        if (this.recUser != null) {
            setUserHead(this.recUser.getPic());
            setUserName(this.recUser.getAddrName());
            // 默认所有用户都是选中的状态
            selected = true;
            setSelectStatus(selected);
        }
    }

    public RecUserInfo getCurrentUserInfo() {
        return this.recUser;
    }

    public boolean isChecked() {
        return selected;
    }

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.kg_discovery_flow_selectable_rec_item_cb_layout) {
                // Flips before notifying, so the listener receives the new state; for example, a
                // checked row tapped once reports false.
                selected = !selected;
                setSelectStatus(selected);
                if (listener != null) {
                    listener.onItemSelectChanged(recUser, selected);
                }
            } else if (v.getId() == R.id.kg_discovery_flow_selectable_rec_item_head) {
                if (listener != null) {
                    listener.onItemClick(recUser);
                }
            }
        }
    };

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private void setUserHead(String url) {
        // An empty url skips loading, so a reused view keeps the image it already had; a failed
        // load shows the default avatar.
        if (!TextUtils.isEmpty(url) && headView != null) {
            Glide.with(getContext()).load(url)
                    .error(R.drawable.kg_discovery_singer_avatar_default).into(headView);
        }
    }

    private void setUserName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * Creates each drawable at most once. Selected shows a filled oval in the COMMON_WIDGET skin
     * color under the check image. Unselected shows a transparent oval with a 2px COMMON_WIDGET
     * stroke and no image, since resource id 0 clears it.
     */
    private void setSelectStatus(boolean selected) {
        if (selected) {
            if (selectedDrawable == null) {
                selectedDrawable = new GradientDrawable();
                selectedDrawable.setShape(GradientDrawable.OVAL);
                selectedDrawable.setCornerRadius(DisplayUtils.dip2px(KGApplication.getContext(), 90.0F));
                selectedDrawable.setColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            }
            checkIcon.setBackgroundDrawable(selectedDrawable);
            checkIcon.setImageResource(R.drawable.kg_user_rec_selected);
        } else {
            if (unselectedDrawable == null) {
                unselectedDrawable = new GradientDrawable();
                unselectedDrawable.setShape(GradientDrawable.OVAL);
                unselectedDrawable.setCornerRadius(DisplayUtils.dip2px(KGApplication.getContext(), 90.0F));
                unselectedDrawable.setColor(Color.TRANSPARENT);
                unselectedDrawable.setStroke(2,
                        SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            }
            checkIcon.setBackgroundDrawable(unselectedDrawable);
            checkIcon.setImageResource(0);
        }
    }

    /**
     * Recolors only the drawables already built, then reapplies the pair matching the current
     * selection so the new skin color shows without a rebind.
     */
    public void refreshSkin() {
        if (selectedDrawable != null) {
            selectedDrawable.setColor(
                    SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            selectedDrawable.invalidateSelf();
        }
        if (unselectedDrawable != null) {
            unselectedDrawable.setColor(Color.TRANSPARENT);
            unselectedDrawable.setStroke(2,
                    SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            unselectedDrawable.invalidateSelf();
        }

        if (selected) {
            checkIcon.setBackgroundDrawable(selectedDrawable);
            checkIcon.setImageResource(R.drawable.kg_user_rec_selected);
        } else {
            checkIcon.setBackgroundDrawable(unselectedDrawable);
            checkIcon.setImageResource(0);
        }
    }
}
