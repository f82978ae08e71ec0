/*
 * Renders a feed card with one cover image whose overlays depend on the item type, and handles
 * taps on it. createView finds the views, sets this adapter as click listener for the card and its
 * play button, and stores the holder under a view id tag. bindData reads the holder back, picks
 * overlays and the author line's top margin by type, and loads the cover. Play-button taps post a
 * FlowViewItem on the default EventBus for SpecialExtra items; other taps go to performItemClick.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowViewItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.widget.FlowAuthorDescView;
import com.zaltatro.android.netmusic.discovery.flow.widget.FlowSongDescView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * 单张封面卡片
 */
public class SingleCoverAdapter extends BaseFlowAdapter2 implements View.OnClickListener {

    /**
     * Top margin for the author line: 11dp for types 1 and 2, which hide the song description, and
     * 5dp otherwise.
     */
    private int topMarginPx;
    private int spacingPx;

    public SingleCoverAdapter(FlowAdapterHost host) {
        super(host);
        topMarginPx = DeviceUtils.dpToPx(KGApplication.getContext(), 11.0F);
        spacingPx = DeviceUtils.dpToPx(KGApplication.getContext(), 5.0F);
    }

    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.kg_discovery_flow_list_item, parent, false);
        SingleCoverHolder holder = new SingleCoverHolder(view);
        holder.coverImage = (ImageView) view.findViewById(R.id.kg_discovery_flow_list_item_image);

        holder.title = (TextView) view.findViewById(R.id.kg_discovery_flow_list_item_title);
        holder.durationText = (TextView) view.findViewById(R.id.kg_discovery_flow_list_item_duration);

        holder.authorDesc = (FlowAuthorDescView) view.findViewById(R.id.kg_discovery_flow_list_item_author);
        holder.songDesc = (FlowSongDescView) view.findViewById(R.id.kg_discovery_flow_list_item_song_desc);
        holder.playButton = view.findViewById(R.id.kg_discovery_flow_list_item_play);

        holder.bottomMask = view.findViewById(R.id.kg_discovery_flow_list_item_bottom_mask);
        holder.authorDesc.setGaps(host.gapsFour);
        holder.songDesc.setGaps(host.gapsSmall);

        holder.itemView.setOnClickListener(this);
        holder.playButton.setOnClickListener(this);

        view.setTag(R.id.kg_discovery_flow_list_item, holder);
        return view;
    }

    @Override
    public void bindData(View view, FlowBean item) {
        SingleCoverHolder holder = (SingleCoverHolder) view.getTag(R.id.kg_discovery_flow_list_item);
        bindHolder(holder, item);
        // The play button carries its item, so onClick can read it from the view alone.
        holder.playButton.setTag(item);
        // This params object is changed inside the switch and set again after it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.authorDesc.getLayoutParams();

        // Type 1 hides every overlay. Type 2 shows only the duration. Any other type shows the
        // song description, mask and play button, and hides the duration.
        switch (item.getType()) {
            case 1:
                PlayerUtils.hideViews(holder.durationText, holder.songDesc, holder.bottomMask, holder.playButton);
                layoutParams.topMargin = topMarginPx;
                break;
            case 2:
                PlayerUtils.hideViews(holder.songDesc, holder.bottomMask, holder.playButton);
                PlayerUtils.showViews(holder.durationText);

                // Type 2 assumes an MvExtra; any other extra here throws ClassCastException.
                MvExtra extra = (MvExtra) item.getExtra();
                holder.durationText.setText(extra.getDuration());
                layoutParams.topMargin = topMarginPx;
                break;
            default:
                PlayerUtils.hideViews(holder.durationText);
                PlayerUtils.showViews(holder.songDesc, holder.bottomMask, holder.playButton);
                layoutParams.topMargin = spacingPx;
                break;
        }

        // Setting the params again applies the changed top margin.
        holder.authorDesc.setLayoutParams(layoutParams);
        // The cover is center-cropped, and a failed load shows the default playlist icon.
        host.requestManager
                .load(item.getCover0())
                .centerCrop()
                .error(R.drawable.kg_playlist_default_item_icon)
                .into(holder.coverImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kg_discovery_flow_list_item_play:
                // Play taps act only for SpecialExtra items; others do nothing and do not reach
                // performItemClick.
                if (v.getTag() instanceof FlowBean) {
                    FlowBean flowBean = (FlowBean) v.getTag();
                    if (flowBean.getExtra() instanceof SpecialExtra) {
                        long userId = flowBean.getUserId();
                        int specialId = ((SpecialExtra) flowBean.getExtra()).getSpecialId();
                        String title = ((SpecialExtra) flowBean.getExtra()).getTitle();
                        // The event carries the view, title, user id, special id and a fixed 0.
                        EventBus.getDefault().post(new FlowViewItem(v, title, userId, specialId, 0));
                    }
                }
                break;
            default:
                // Taps on the card itself end up here.
                performItemClick(v);
        }
    }

    public class SingleCoverHolder extends BaseFlowHolder {
        ImageView coverImage;
        TextView durationText;
        FlowSongDescView songDesc;
        View playButton;
        View bottomMask;

        public SingleCoverHolder(View itemView) {
            super(itemView);

        }
    }
}
