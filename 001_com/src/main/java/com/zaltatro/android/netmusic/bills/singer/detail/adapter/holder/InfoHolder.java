/*
 * Shows one info row, which has a text view and a "more" area. onInitView caches the two views,
 * and bindInfo copies the item's text into a SpannableStringBuilder for the SpanTouchTextView.
 * bindInfo also makes the more area visible and gives it the item's click listener.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.InfoItem;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.text.SpanTouchTextView;
import com.zaltatro.viper.R;

public class InfoHolder extends BaseHolder {
    private SpanTouchTextView infoText;
    private View moreView;

    public InfoHolder(DelegateFragment fragment) {
        super(fragment, R.layout.singer_detail_index_info_click);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        this.infoText = (SpanTouchTextView) findViewInLayout(R.id.singer_detail_info);
        this.moreView = findViewInLayout(R.id.rlMoreSingerdetail);
    }

    public void bindInfo(InfoItem item) {
        SpannableStringBuilder spanBuild = new SpannableStringBuilder();
        spanBuild.append(item.getInfo());
        this.infoText.setText(spanBuild);
        // 0 is View.VISIBLE, and every bind shows the more area. Each bind also replaces its
        // listener, so a recycled row never keeps the previous item's handler.
        this.moreView.setVisibility(0);
        this.moreView.setOnClickListener(item.getClickListener());
    }
}
