package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaltatro.common.widget.ActionItem;

import java.util.ArrayList;

/**
 * A popup window built from a content layout. Subclasses fill its action rows, adjust it before it
 * is shown (onPreShow), and run an animation while it shows (start/stopPopupAnimation).
 */
public abstract class BasePopup extends PopupWindow {

    private final Context context;
    private View popupView;
    /** Set in onPreShow by setGravity; NO_GRAVITY keeps the gravity that the caller passes. */
    private int gravity = Gravity.NO_GRAVITY;
    private final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without a background, a touch outside does not reach the window on older systems.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        onInit();
    }

    protected abstract void onInit();

    protected abstract void onFillActions(ArrayList<ActionItem> mActs);

    /** Called before each show, with the visible frame of the window that the popup shows over. */
    protected abstract void onPreShow(Rect decorRect, View decorView);

    protected abstract void onClose();

    protected abstract void startPopupAnimation();

    protected abstract void stopPopupAnimation();

    public Context getContext() {
        return context;
    }

    protected void setContentLayout(int layoutId) {
        popupView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(popupView);
    }

    protected View findView(int id) {
        return popupView == null ? null : popupView.findViewById(id);
    }

    protected View getPopupView() {
        return popupView;
    }

    protected void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** The popup takes focus (and keys) only when focusable; the view follows it. */
    protected void setFocusable(View view, boolean focusable) {
        setFocusable(focusable);
        if (view != null) {
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        View decorView = parent.getRootView();
        Rect decorRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(decorRect);
        actions.clear();
        onFillActions(actions);
        onPreShow(decorRect, decorView);
        super.showAtLocation(parent, this.gravity != Gravity.NO_GRAVITY ? this.gravity : gravity, x, y);
        startPopupAnimation();
    }

    @Override
    public void dismiss() {
        stopPopupAnimation();
        onClose();
        super.dismiss();
    }
}
