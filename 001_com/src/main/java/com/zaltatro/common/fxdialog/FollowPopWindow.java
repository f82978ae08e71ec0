/*
 * Builds a fixed-size popup whose body switches among loading, list, refresh and empty states,
 * with a header line, a top arrow and an indicator layer. Each public show method makes one state
 * visible and hides the other three. The refresh and empty states reuse one layout each and only
 * swap the displayed text. Refresh-button clicks and dismissal go to a FollowPopListener set by
 * the owner, and a touch on the indicator's touch area closes the popup.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.CommonLoadingView;

public class FollowPopWindow extends BasePopWindow implements IndicatorLayout.OnTouchAreaClickListener {
    private View loadingLayout;
    private CommonLoadingView loadingView;
    private View refreshLayout;
    private TextView refreshButton;
    private TextView emptyTipsView;
    private View emptyLayout;

    private TextView headerTextView;

    private IndicatorLayout indicatorLayout;
    /**
     * Owner callbacks; may stay null, in which case refresh clicks and dismissal are ignored.
     */
    private FollowPopListener listener;

    private LinearLayout anchorDialogLayout;
    private View arrowView;

    @Override
    public void onTouchAreaClick() {
        dismiss();
    }

    @Override
    protected void onPrepareShow() {
    }

    @Override
    protected void onPrepareDismiss() {

    }

    public interface FollowPopListener {
        void onRefresh();

        void onDismissedListener();
    }

    /**
     * The content layout must be set before initViews, because every view lookup there searches
     * that layout.
     */
    public FollowPopWindow(Context context, int width, int height) {
        super(context, width, height);
        setContentLayout(ResourceIds.Layout2.fx_main_follow_dialog_compact);
        initViews();
    }

    private void initViews() {
        loadingLayout = findView(ResourceIds.Id.loading_layout);
        loadingView = (CommonLoadingView) findView(ResourceIds.Id.progress_info);
        refreshLayout = findView(ResourceIds.Id.refresh_layout);
        emptyLayout = findView(ResourceIds.Id.empty_layout);

        arrowView = findView(ResourceIds.Id.fx_main_follow_dialog_top_arrow);
        indicatorLayout = (IndicatorLayout) findView(ResourceIds.Id.indicator_layout);
        indicatorLayout.setOnTouchAreaClickListener(this);

        anchorDialogLayout = (LinearLayout) findView(ResourceIds.Id.fx_main_anchor_dialog);

        // The button and the tip text are looked up inside their own container layouts rather than
        // in the whole content view.
        refreshButton = (TextView) refreshLayout.findViewById(ResourceIds.Id.btn_refresh);
        emptyTipsView = (TextView) emptyLayout.findViewById(ResourceIds.Id.show_tips);

        headerTextView = (TextView) findView(ResourceIds.Id.header_textview);

        refreshButton.setOnClickListener(refreshClickListener);
    }

    /**
     * Starts the loading animation as well as showing its layout, and hides the list, refresh and
     * empty views.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.getLoadingPresenter().startLoading();
        getListView().setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showList() {
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Shares the refresh layout with showNetError; only the button text differs, and a click on
     * the button triggers a refresh in both cases.
     */
    public void showLoadFailed() {
        refreshLayout.setVisibility(View.VISIBLE);
        refreshButton.setText(ResourceIds.StringRes2.fx_main_anchor_load_failed);

        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Private so that callers go through showEmptyFollow or showNoLive, which also set the tip
     * text after switching state.
     */
    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);

        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
    }

    public void showNetError() {
        refreshLayout.setVisibility(View.VISIBLE);
        refreshButton.setText(ResourceIds.StringRes2.fx_main_anchor_net_error);

        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passed straight to the indicator layer; the drop-down caller passes a null rect with anchorY
     * -1, and only the side placement supplies a target rect.
     */
    public void setIndicatorPosition(Rect targetRect, int anchorY) {
        indicatorLayout.updateIndicator(targetRect, anchorY);
    }

    public void setHeaderText(CharSequence text) {
        headerTextView.setText(text);
    }

    public void showEmptyFollow() {
        showEmpty();
        emptyTipsView.setText(
                ResourceIds.StringRes2.fx_main_anchor_myattention_empty);

    }

    public void showNoLive() {
        showEmpty();
        emptyTipsView.setText(
                ResourceIds.StringRes2.fx_main_anchor_myattention_no_live);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }


    @Override
    protected void updateArrowPosition(Rect position, View bg) {
        moveArrow(position.bottom, false);
    }

    @Override
    protected void onDismissed() {
        if (listener != null) {
            listener.onDismissedListener();
        }
    }

    protected void triggerRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the btn_refresh view triggers a refresh; any other view using this listener is
            // ignored.
            if (v.getId() == ResourceIds.Id.btn_refresh) {
                triggerRefresh();
            }
        }
    };

    public void setListener(FollowPopListener listener) {
        this.listener = listener;
    }
}
