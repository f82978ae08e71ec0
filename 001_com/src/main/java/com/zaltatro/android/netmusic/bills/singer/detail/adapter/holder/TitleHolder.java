/*
 * Binds a section title row: the title text, an optional count and an optional info area that
 * forwards taps. onInitView finds the views and starts with the more text invisible and the info
 * area gone. bindTitle sets the title, shows the count only when it is positive, and shows the
 * info area only when the item has a more-click listener. It also records whether a non-empty
 * title has been bound.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.TitleItem;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class TitleHolder extends BaseHolder {
    private ImageView infoIcon;
    private View infoLayout;
    private boolean hasTitle = false;
    private TextView titleText;
    private TextView countText;
    private TextView moreText;

    public TitleHolder(DelegateFragment fragment) {
        super(fragment, R.layout.singer_detail_index_title);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        this.titleText = (TextView) findViewInLayout(R.id.singer_detail_title);
        this.countText = (TextView) findViewInLayout(R.id.singer_detail_title_count);
        this.infoLayout = findViewInLayout(R.id.singer_detail_title_info_layout);
        this.infoIcon = (ImageView) findViewInLayout(R.id.singer_detail_title_info);
        this.moreText = (TextView) findViewInLayout(R.id.singer_detail_title_more);
        // 4 is View.INVISIBLE, which keeps the space, and 8 is View.GONE. bindTitle never touches
        // moreText, so it stays hidden.
        this.moreText.setVisibility(4);
        this.infoLayout.setVisibility(8);
    }

    public void bindTitle(final TitleItem item) {
        this.titleText.setText(item.getTitle());
        // A count of 12 shows "12". A count of 0 or below clears and hides the view, so a recycled
        // row never shows an earlier count.
        if (item.getCount() > 0) {
            this.countText.setText("" + item.getCount());
            this.countText.setVisibility(0);
        } else {
            this.countText.setText("");
            this.countText.setVisibility(8);
        }
        // Without a listener the area is hidden. With one, each bind installs a new handler in
        // place of the previous item's.
        if (item.getMoreClickListener() != null) {
            this.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's listener is read again at tap time and is called with the info
                    // icon, not the tapped layout, as its view argument.
                    item.getMoreClickListener().onClick(TitleHolder.this.infoIcon);
                }
            });
            this.infoLayout.setVisibility(0);
        } else {
            this.infoLayout.setVisibility(8);
        }
        updateTitleFlag(item);
    }

    private void updateTitleFlag(TitleItem item) {
        // The flag only ever goes from false to true and is never reset for a recycled holder.
        if (!this.hasTitle && item != null && !StringUtils.isEmpty(item.getTitle())) {
            this.hasTitle = true;
        }
    }
}
