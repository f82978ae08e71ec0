/*
 * Adapter for feed cards with one large 16:9 cover, an optional duration label and a play button.
 * createView inflates the layout, sizes the cover to the screen width less a margin, and stores
 * the holder in the view's tag. bindData reads the holder back by the same tag key, lets the base
 * class bind the shared fields, then sets the duration by item type and loads the cover. Taps on
 * the card, the cover or the play button all go to performItemClick.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.widget.FlowAuthorDescView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.viper.R;

/**
 * 大封面
 */

public class BigCoverAdapter extends BaseFlowAdapter2 implements View.OnClickListener {

    private int itemWidth;

    public BigCoverAdapter(FlowAdapterHost host) {
        super(host);
        // Card width in pixels is the screen width minus 30dp, e.g. 1080 - 90 = 990 at density 3.
        itemWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DeviceUtils.dpToPx(KGApplication.getContext(), 30.0F);
    }

    public View createView(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.kg_discovery_big_cover_flow_list_item, container, false);
        BigCoverHolder holder = new BigCoverHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.kg_discovery_flow_list_item_image);
        holder.title = (TextView) view.findViewById(R.id.kg_discovery_flow_list_item_title);
        holder.durationView = (TextView) view.findViewById(R.id.kg_discovery_flow_list_item_duration);
        holder.authorDesc = (FlowAuthorDescView) view.findViewById(R.id.kg_discovery_flow_list_item_author);
        holder.playButton = (KGTransImageButton) view.findViewById(R.id.kg_discovery_flow_list_item_play_button);
        holder.coverLayout = view.findViewById(R.id.kg_discovery_flow_big_cover_layout);

        holder.authorDesc.setGaps(host.gapsFour);
        ViewGroup.LayoutParams params = holder.coverLayout.getLayoutParams();
        params.width = itemWidth;
        // Integer 16:9 height: 990 * 9 / 16 = 556, with the fraction dropped.
        params.height = params.width * 9 / 16;
        holder.coverLayout.setLayoutParams(params);
        holder.coverLayout.setPadding(1, 1, 1, 1);
        holder.playButton.setPressedAlpha(0.5f);
        holder.itemView.setOnClickListener(this);
        holder.playButton.setOnClickListener(this);
        holder.coverLayout.setOnClickListener(this);

        // bindData reads the holder back with this same key, so changing one key without the other
        // breaks binding.
        view.setTag(R.id.kg_discovery_multi_cover_flow_list_item, holder);
        return view;
    }

    @Override
    public void bindData(View view, FlowBean item) {
        BigCoverHolder holder = (BigCoverHolder) view.getTag(R.id.kg_discovery_multi_cover_flow_list_item);

        bindHolder(holder, item);

        // Only type 2 shows a duration, read from its MvExtra. Types 1 and 3 hide it, and any
        // other type keeps whatever visibility the previous bind left.
        switch (item.getType()) {
            case 1:
                holder.durationView.setVisibility(View.GONE);
                break;
            case 2:
                MvExtra extra = (MvExtra) item.getExtra();
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(extra.getDuration());
                break;
            case 3:
                holder.durationView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        host.requestManager.load(item.getCover0()).centerCrop().into(holder.image);
    }

    @Override
    public void onClick(View v) {
        performItemClick(v);
    }


    /**
     * Plain view holder whose fields are filled in createView, not in its constructor.
     */
    public class BigCoverHolder extends BaseFlowHolder {

        public BigCoverHolder(View itemView) {
            super(itemView);
        }

        ImageView image;
        TextView durationView;

        View coverLayout;
        KGTransImageButton playButton;
    }
}
