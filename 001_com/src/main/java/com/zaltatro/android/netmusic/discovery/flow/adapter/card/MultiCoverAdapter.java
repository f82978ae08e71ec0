/*
 * Renders a feed card with three equal-size cover images side by side, plus a title and author
 * line. The constructor computes the cover width once. createView finds the views, applies that
 * size and stores the holder under a view id tag; bindData reads it back, fills shared fields
 * through bindHolder and loads the three covers.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.widget.FlowAuthorDescView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 封面大图类型, 但是是三张图片，左中右三个布局
 */
public class MultiCoverAdapter extends BaseFlowAdapter2 {

    private int coverSize;

    public MultiCoverAdapter(FlowAdapterHost host) {
        super(host);

        Context context = KGApplication.getContext();
        int padding = DeviceUtils.dpToPx(context, 36.0F);
        // E.g. a 1080px screen at density 3 gives (1080 - 108) / 3 = 324px per cover.
        coverSize = (DisplayUtils.getScreenWidth(context) - padding) / 3;
    }

    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.kg_discovery_multi_cover_flow_list_item, parent, false);
        MultiCoverHolder holder = new MultiCoverHolder(view);

        holder.leftImage = (ImageView) view.findViewById(R.id.kg_discovery_flow_list_item_image_left);
        holder.centerImage = (ImageView) view.findViewById(R.id.kg_discovery_flow_list_item_image_center);
        holder.rightImage = (ImageView) view.findViewById(R.id.kg_discovery_flow_list_item_image_right);

        holder.title = (TextView) view.findViewById(R.id.kg_discovery_flow_list_item_title);
        holder.authorDesc = (FlowAuthorDescView) view.findViewById(R.id.kg_discovery_flow_list_item_author);
        holder.authorDesc.setGaps(host.gapsFour);

        applyCoverSize(holder.leftImage, holder.centerImage, holder.rightImage);
        // bindData reads the holder back with this same key.
        view.setTag(R.id.kg_discovery_multi_cover_flow_list_item, holder);
        return view;
    }

    @Override
    public void bindData(View view, FlowBean item) {
        MultiCoverHolder holder = (MultiCoverHolder) view.getTag(R.id.kg_discovery_multi_cover_flow_list_item);
        bindHolder(holder, item);

        // Each cover loads on its own; a failed one shows the default playlist icon.
        host.requestManager
                .load(item.getCover0())
                .error(R.drawable.kg_playlist_default_item_icon)
                .into(holder.leftImage);
        host.requestManager
                .load(item.getCover1())
                .error(R.drawable.kg_playlist_default_item_icon)
                .into(holder.centerImage);
        host.requestManager
                .load(item.getCover2())
                .error(R.drawable.kg_playlist_default_item_icon)
                .into(holder.rightImage);
    }

    private void applyCoverSize(View... itemView) {
        for (View view : itemView) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = coverSize;
            // The height keeps an 85:108 ratio with integer division, so a width of 324 gives 255.
            layoutParams.height = coverSize * 85 / 108;
            view.setLayoutParams(layoutParams);

            // Adds 1px padding on every side of each cover.
            view.setPadding(1, 1, 1, 1);
        }
    }


    public class MultiCoverHolder extends BaseFlowHolder {

        ImageView leftImage;
        ImageView centerImage;
        ImageView rightImage;

        public MultiCoverHolder(View itemView) {
            super(itemView);
        }
    }
}
