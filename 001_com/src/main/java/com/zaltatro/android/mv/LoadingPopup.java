/*
 * Shows a busy popup with a rotating icon beside a text message. The constructor inflates the
 * layout and loads the rotation animation once. startPopupAnimation and stopPopupAnimation
 * override base-class hooks to run and clear that animation on the icon.
 */
package com.zaltatro.android.mv;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.BasePopup;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class LoadingPopup extends BasePopup {
    private ImageView loadingIcon = null;
    private TextView messageView = null;
    private Animation rotateAnimation = null;

    public LoadingPopup(Context context) {
        super(context);
        this.setContentLayout(R.layout.qihoo_loading_popwin);
        loadingIcon = (ImageView) findView(R.id.qihoo_loading);
        messageView = (TextView) findView(R.id.text_view);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.qihoo_rotate);
    }

    /**
     * Can be called again on a popup that is already showing to replace its text; QihooBdInstaller
     * reuses one instance this way.
     */
    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onFillActions(ArrayList<ActionItem> mActs) {

    }

    @Override
    protected void onPreShow(Rect decorRect, View decorView) {
        // Runs just before showing: the popup is centred vertically and its view is marked not
        // focusable.
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setFocusable(getPopupView(), false);
    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void startPopupAnimation() {
        loadingIcon.startAnimation(rotateAnimation);
    }

    @Override
    protected void stopPopupAnimation() {
        loadingIcon.clearAnimation();
    }

}
