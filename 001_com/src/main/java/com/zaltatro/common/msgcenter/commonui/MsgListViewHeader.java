/*
 * Header row for MsgListView: it inflates a loading layout, pins it to the bottom of its own area,
 * and offers its height and a call that starts the loading animation.
 */
package com.zaltatro.common.msgcenter.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.CommonLoadingView;

public class MsgListViewHeader extends LinearLayout {

    private LinearLayout container;
    private CommonLoadingView loadingView;
    private TextView progressInfo;
    private int state = 0;

    public MsgListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public MsgListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout must be added before the findViewById calls, because they search this view's
        // children.
        container = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceIds.Layout2.common_list_loading_layout,
                null);
        addView(container, lp);
        setGravity(Gravity.BOTTOM);

        progressInfo = (TextView) findViewById(ResourceIds.Id.progress_info);
        loadingView = (CommonLoadingView) findViewById(ResourceIds.Id.scanning_img);
    }

    /**
     * A repeated state returns early; the switch has only a default branch, so a new state is
     * simply stored.
     */
    public void setState(int newState) {
        if (newState == state) {
            return;
        }

        switch (newState) {
            default:
                break;
        }
        state = newState;
    }

    /**
     * Returns 0 until the view has been laid out.
     */
    public int getHeaderHeight() {
        return getHeight();
    }

    public void startLoading() {
        loadingView.getLoadingPresenter().startLoading();
    }

}
