package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.common.ResourceIds;

/**
 * A popup of the live follow dialogs, built from a content layout that holds a list
 * (@android:id/list) and may hold a top arrow. Subclasses hear before each show and dismissal
 * (onPrepareShow, onPrepareDismiss) and after every dismissal, a touch outside included
 * (onDismissed); a drop-down show hands them the anchor's bounds on screen once laid out
 * (updateArrowPosition).
 */
public abstract class BasePopWindow extends PopupWindow {
    private final Context context;
    private View contentView;
    private ListView listView;

    public BasePopWindow(Context context, int width, int height) {
        super(context);
        this.context = context;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // Without a background, a touch outside does not reach the window on older systems.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
    }

    public Context getContext() {
        return context;
    }

    protected void setContentLayout(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        setContentView(contentView);
    }

    protected View findView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public ListView getListView() {
        return listView;
    }

    protected abstract void onPrepareShow();

    protected abstract void onPrepareDismiss();

    protected void onDismissed() {
    }

    /** position: the anchor's bounds on screen; bg: the popup's content. */
    protected void updateArrowPosition(Rect position, View bg) {
    }

    @Override
    public void showAsDropDown(final View anchor, int xoff, int yoff, int gravity) {
        onPrepareShow();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    updateArrowPosition(new Rect(location[0], location[1],
                            location[0] + anchor.getWidth(), location[1] + anchor.getHeight()), contentView);
                }
            });
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        onPrepareShow();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        onPrepareDismiss();
        super.dismiss();
    }

    /**
     * Moves the top arrow up or down so that its lower edge, where the popup's body starts, lies at
     * edgeY on screen: the popup may have been shifted to stay on screen.
     */
    protected void moveArrow(int edgeY, boolean animate) {
        View arrow = findView(ResourceIds.Id.fx_main_follow_dialog_top_arrow);
        if (arrow == null || arrow.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] location = new int[2];
        arrow.getLocationOnScreen(location);
        float translation = arrow.getTranslationY() + edgeY - (location[1] + arrow.getHeight());
        if (animate) {
            arrow.animate().translationY(translation);
        } else {
            arrow.setTranslationY(translation);
        }
    }
}
