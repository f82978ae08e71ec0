/*
 * Serves as the base for the repository page sections: it inflates the section layout, fills in
 * the title, hides the more-arrow and keeps the context, Glide manager and callback for
 * subclasses. setMoreClickListener later shows the arrow and makes both the arrow and the title
 * clickable.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;
import com.zaltatro.viper.R;

public class BaseSectionView {
    protected Context context;
    protected String title;
    protected LayoutInflater inflater;
    protected View rootView;
    protected RecAdapterCallback listener;
    protected com.bumptech.glide.RequestManager requestManager;
    public BaseSectionView(String title, Context context, com.bumptech.glide.RequestManager requestManager, LayoutInflater inflater, RecAdapterCallback listener, int res) {
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.requestManager = requestManager;
        this.inflater = inflater;
        // The layout is inflated without a parent, so the root's XML layout params are not applied
        // until whoever adds getRootView() to a container supplies them.
        rootView = inflater.inflate(res,null);
        TextView tv = findChildView(R.id.tv_title);
        if(tv != null){
            tv.setText(title);
        }
        ImageView ivMoreArrow = findChildView(R.id.iv_more_arrow);
        if(ivMoreArrow != null){
            ivMoreArrow.setVisibility(View.GONE);
        }
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        ImageView ivMoreArrow = findChildView(R.id.iv_more_arrow);
        if(ivMoreArrow == null){
            return;
        }
        ivMoreArrow.setVisibility(View.VISIBLE);
        ivMoreArrow.setOnClickListener(listener);
        TextView tv = findChildView(R.id.tv_title);
        if(tv != null){
            tv.setOnClickListener(listener);
        }
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * The generic return is an unchecked cast, so asking for the wrong view type fails with a
     * ClassCastException at the caller's assignment, and a missing id yields null.
     */
    protected <T extends View> T findChildView(@IdRes int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }
}
