/*
 * Shows a full-screen guide overlay on top of an activity's content. GuidePageBuilder collects the
 * layout, the id of the view that closes the page, a tag, cancelability and a dismiss listener.
 * build() then inflates the layout and wires the close click and the touch handling. After that,
 * show() adds the overlay to the activity's content frame and dismiss() notifies the listener and
 * removes it, so callers build once, then show, then dismiss.
 */
package com.zaltatro.hw.app.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public class GuidePage {
    private String tag;
    private int layoutRes;
    private int targetViewId;
    private GuideDismissListener dismissListener;
    private boolean cancelable = false;

    private Activity activity;
    private FrameLayout rootLayout;
    private View guideView;

    public interface GuideDismissListener {
        void onDismiss();
    }

    public static class GuidePageBuilder {

        public GuidePageBuilder(Activity activity) {
            this.guidePage = new GuidePage();
            guidePage.activity = activity;
        }

        private GuidePage guidePage;

        public GuidePageBuilder setLayoutRes(@LayoutRes int layoutRes) {
            this.guidePage.layoutRes = layoutRes;
            return this;
        }

        public GuidePageBuilder setTargetViewId(@IdRes int targetViewId) {
            this.guidePage.targetViewId = targetViewId;
            return this;
        }

        public GuidePageBuilder setTag(String tag) {
            guidePage.tag = tag;
            return this;
        }

        public GuidePageBuilder setCancelable(boolean cancable) {
            guidePage.cancelable = cancable;
            return this;
        }

        public GuidePageBuilder setOnDismissListener(GuideDismissListener dismissListener) {
            guidePage.dismissListener = dismissListener;
            return this;
        }

        /**
         * Throws RuntimeException when the tag is null or empty, before anything is inflated. The
         * three steps run in this order because both binders need guideView from inflateView.
         */
        public GuidePage build() {
            if (TextUtils.isEmpty(guidePage.tag)) {
                throw new RuntimeException("the guide page must set page tag");
            }
            guidePage.inflateView();
            guidePage.bindClick();
            guidePage.bindTouch();
            return guidePage;
        }
    }

    protected GuidePage() {

    }

    public void inflateView() {
        // android.R.id.content is the activity's content frame. Inflating with a null parent drops
        // the layout root's params, so addView in show() gives the overlay the frame's default
        // match-parent size.
        rootLayout = activity.findViewById(android.R.id.content);
        guideView = View.inflate(activity, layoutRes, null);


    }

    public void bindClick() {
        if (guideView != null) {
            // targetViewId must name a view inside the inflated layout. A click there dismisses
            // the page whatever cancelable is set to.
            guideView.findViewById(targetViewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuidePage.this.dismiss();
                }
            });
        }
    }

    public void bindTouch() {
        if (guideView == null) {
            return;
        }
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelable) {
                    GuidePage.this.dismiss();
                }
                // Returning true consumes every touch that reaches the overlay itself, so views
                // underneath never get it. With cancelable set, the first such touch (the down
                // event) dismisses.
                return true;
            }
        });
    }

    public void show() {
        // Must not be called while the overlay is attached, because adding a view that already has
        // a parent throws IllegalStateException.
        rootLayout.addView(guideView);
    }

    public void dismiss() {
        // The listener is told on each call, even if the overlay was never shown. Removal only
        // happens when both views exist.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (rootLayout != null && guideView != null) {
            rootLayout.removeView(guideView);
        }
    }

}
