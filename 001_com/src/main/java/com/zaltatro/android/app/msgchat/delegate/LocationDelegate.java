/*
 * Renders a location chat message as a map thumbnail above an address line. createView nests the
 * location layout in the info frame's content container. createViewHolder caches a
 * LocationViewHolder and puts the click and long-click listeners on the map image. updateViews
 * binds the address, then shows a cached thumbnail bitmap or loads the map URL with Glide.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.kuqunchat.entity.LocationMsgEntity;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.cache.ThumbnailCache;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.viper.R;

/**
 * Description: 定位信息的Delegate
 */
public class LocationDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> implements View.OnClickListener {
    /**
     * Host fragment; it scopes the Glide map load.
     */
    private DelegateFragment fragment;

    public LocationDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
        this.fragment = fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        // The entity is passed to newInfoFrameView as a MsgEntityBaseForUI.
        View parent = newInfoFrameView(inflater, (MsgEntityBaseForUI) data);
        inflater.inflate(R.layout.kg_chat_msg_location_item,
                (ViewGroup) parent.findViewById(R.id.kg_chat_content_container));
        return parent;
    }

    @Override
    public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
        LocationViewHolder viewHolder = (LocationViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new LocationViewHolder(view);
            viewHolder.mapImage.setOnClickListener(this);
            viewHolder.mapImage.setOnLongClickListener(longClickListener);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void updateViews(final BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
        super.updateViews(viewHolder, data, position);
        LocationViewHolder holder = (LocationViewHolder) viewHolder;
        // The entity is tagged on the map image, the view that carries the click and long-click
        // listeners.
        holder.mapImage.setTag(msgTagKey, data);
        try {
            extraBinder.bindExtra(holder.avatarView, data);
        } catch (OutOfMemoryError e) {e.printStackTrace();}
        LocationMsgEntity mLocationBean = new LocationMsgEntity(data.message);
        // A null or empty address clears the text, so a recycled row never keeps the previous
        // message's address.
        if (!TextUtils.isEmpty(mLocationBean.getAddress())) {
            holder.locationText.setText(mLocationBean.getAddress());
        } else {
            holder.locationText.setText(null);
        }

        //显示定位缩略图
		Bitmap thumbBitmap = ThumbnailCache.getBitmap(mLocationBean.getThumbPath());
        // A thumbnail found in ThumbnailCache by its path is shown directly and Glide is skipped.
        // Otherwise the map URL is loaded, and the default location icon is shown if that load
        // fails.
        if (thumbBitmap != null) {
            holder.mapImage.setImageBitmap(thumbBitmap);
        } else {
            Glide.with(fragment).load(mLocationBean.getMapUrl()).error(R.drawable.chat_msg_share_location_default_icon).into(holder.mapImage);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private static class LocationViewHolder extends ChatViewHolderBase {
        ImageView mapImage;
        TextView locationText;

        public LocationViewHolder(View view) {
            super(view);
            mapImage = (ImageView) view.findViewById(R.id.imageviewMap);
            locationText = (TextView) view.findViewById(R.id.textviewLoca);
        }
    }
}
