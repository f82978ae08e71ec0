/*
 * Inflates the list footer, which holds a text and a load-more area, and stores itself as the root
 * view's tag. The click listener it is given is attached to the load-more area only by
 * setFooterText, so the footer does not respond to clicks until its text is first set.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.viper.R;

public class FooterHolder {
    private View rootView;
    private SkinBasicTransText textView;
    private View.OnClickListener clickListener;
    public View loadMoreLayout;

    public FooterHolder(LayoutInflater layoutInflater, View.OnClickListener onClickListener) {
        // The layout is inflated without a parent, so whoever adds getView() to a list decides its
        // layout params.
        rootView = layoutInflater.inflate(R.layout.kg_discovery_rec_list_footer, null);
        textView = (SkinBasicTransText) rootView.findViewById(R.id.btn_get_next);
        loadMoreLayout = rootView.findViewById(R.id.ll_get_next);
        rootView.setTag(this);
        this.clickListener = onClickListener;
    }

    public View getView() {
        return rootView;
    }

    public void setFooterText(String str) {
        textView.setText(str);
        // The listener goes on loadMoreLayout, not on the root view, and is set again on each
        // call.
        loadMoreLayout.setOnClickListener(this.clickListener);
    }
}
