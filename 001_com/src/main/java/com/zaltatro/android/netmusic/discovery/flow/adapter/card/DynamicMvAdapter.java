/*
 * Adapter for MV cards in the dynamic feed: the inherited user header and footer, plus a text line
 * and a 16:9 cover with duration and tag. createView builds a DynamicMvHolder, which finds all
 * views and sizes the cover; createView then hides the reading count and stores the holder in the
 * view tag. bindData runs the inherited bind, then fills the text, cover, duration and tag from
 * the item's RecommendExtra. Taps on the card or the play button go to performItemClick, while
 * header and footer taps keep the inherited handling.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.RecommendExtra;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

/**
 * MV动态
 */
public class DynamicMvAdapter extends BaseFlowAdapter implements View.OnClickListener {

    private int itemWidth;
    public DynamicMvAdapter(FlowAdapterHost host) {
        super(host);
        // Same width rule as the big-cover card, screen width minus 30dp. The holder constructor
        // reads this value, so it must be set before any createView.
        itemWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DeviceUtils.dpToPx(KGApplication.getContext(), 30.0F);
    }

    public View createView(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.
                kg_discovery_flow_list_item_dynami_mv, container, false);

        DynamicMvHolder holder = new DynamicMvHolder(view);

        holder.itemView.setOnClickListener(this);
        holder.playButton.setOnClickListener(this);
        // This card hides the reading count, although the inherited bind still sets its text.
        holder.displayCount.setVisibility(View.GONE);

        // The tag key is the layout id, and bindData must read with the same key.
        view.setTag(R.layout.kg_discovery_flow_list_item_dynami_mv, holder);

        return view;
    }

    @Override
    public void bindData(View view, FlowBean item) {
        DynamicMvHolder holder = (DynamicMvHolder) view.getTag(R.layout.kg_discovery_flow_list_item_dynami_mv);

        holder.bind(item);

        // The text line shows the value of getUserAvatarValue and is hidden when that value is
        // empty.
        if (StringUtils.isEmpty(item.getUserAvatarValue())) {
            holder.contentText.setVisibility(View.GONE);
        }else {
            holder.contentText.setText(item.getUserAvatarValue());
            holder.contentText.setVisibility(View.VISIBLE);
        }

        RecommendExtra extra = (RecommendExtra) item.getExtra();

        // With a null extra, the cover, duration and tag views are cleared so nothing from the
        // previous item bound to this view remains.
        if (extra != null) {
            host.requestManager.load(extra.getCoverUrl()).into(holder.coverImage);
            // The duration label is built from extra.getCount() through
            // DateFormatUtils.formatDuration.
            holder.durationView.setText(DateFormatUtils.formatDuration(KGApplication.getContext(), extra.getCount()));

            // A non-empty tag fills playCount, and the bottom count container is shown only when
            // there is a tag.
            if(!StringUtils.isEmpty(extra.getTag())){
                holder.playCount.setText(extra.getTag());
                holder.playCount.setVisibility(View.VISIBLE);
                holder.bottomCountLayout.setVisibility(View.VISIBLE);
            }else {
                holder.playCount.setVisibility(View.GONE);
                holder.bottomCountLayout.setVisibility(View.GONE);
            }
        } else {
            holder.coverImage.setImageDrawable(null);
            holder.durationView.setText("");
            holder.playCount.setVisibility(View.GONE);
            holder.bottomCountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        performItemClick(v);
    }

    /**
     * The super constructor finds the inherited header and footer views first; this constructor
     * then finds the MV views and gives the cover the same 16:9 size as the big-cover card.
     * playCountView is a separate view from the inherited playCount and is always hidden.
     */
    class DynamicMvHolder extends DynamicHolder {

        public DynamicMvHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.kg_flow_content);

            coverLayout = itemView.findViewById(R.id.kg_discovery_flow_big_cover_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.kg_discovery_flow_list_item_image);
            playButton = itemView.findViewById(R.id.kg_discovery_flow_list_item_play_button);
            playCountView = (TextView) itemView.findViewById(R.id.kg_discovery_flow_list_item_playcount);
            durationView = (TextView) itemView.findViewById(R.id.kg_discovery_flow_list_item_duration);
            ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
            params.width = itemWidth;
            params.height = params.width * 9 / 16;
            coverLayout.setLayoutParams(params);
            coverLayout.setPadding(1, 1, 1, 1);
            playCountView.setVisibility(View.GONE);

        }

        public TextView contentText;
        TextView durationView;
        View coverLayout;
        ImageView coverImage;
        TextView playCountView;
        View playButton;
    }

}
