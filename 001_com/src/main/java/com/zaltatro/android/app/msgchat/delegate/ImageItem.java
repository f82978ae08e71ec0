/*
 * Renders an image chat message inside the shared info frame and loads its picture with Glide into
 * a square of one fixed pixel size. bindView first chooses a source: an existing local file, or
 * otherwise an address built from the message's file key and name. Three views take turns being
 * visible: loading, image and fail. bindView records the chosen URL on the image view and the
 * message id on the loading view as tags. The asynchronous Glide callbacks compare against these
 * tags and drop results that belong to an earlier binding of a recycled row. A tap on any of the
 * three views opens the image preview, but only when the service flag allows it.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.image.ImageUrlHelper;
import com.zaltatro.android.app.msgchat.image.receive.ReceiveImgsPreviewActivity;
import com.zaltatro.android.app.msgchat.parser.ImageMsg;
import com.zaltatro.android.chat.base.MsgAdapterBase;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.viper.R;

public class ImageItem extends MsgAdapterBase<ChatMsgEntityForUI> {
    /**
     * Pixel size read from a dimension resource; bindView passes it as both width and height to
     * Glide's override, so every image is requested at that square size.
     */
    private int imageWidth;

    public ImageItem(DelegateFragment fragment, BaseChatMsgAdapter mAdapter) {
        this(fragment.getContext(), mAdapter);
    }

    private ImageItem(Context context, BaseChatMsgAdapter mAdapter) {
        super(context, mAdapter);
        // The dimension is read once here, so every bind reuses the same value.
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.kg_chat_img_msg_item_width);
    }

    @Override
    public View newView(LayoutInflater context, ChatMsgEntityForUI holder) {
        View parent = newInfoFrameView(context, holder);
        // Only the image layout is added here, into the frame's content container; avatar and the
        // rest of the frame come from newInfoFrameView.
        context.inflate(R.layout.kg_chat_msg_image_item, (ViewGroup) parent.findViewById(R.id.kg_chat_content_container));
        return parent;
    }

    @Override
    public BaseMsgDelegate.BaseHolder createHolder(View view) {
        // A holder cached as the view tag is reused, so listeners are attached only the first time
        // a view gets a holder. All three state views share them, so a tap works whichever one is
        // showing.
        ImageHolder holder = (ImageHolder) view.getTag();
        if (holder == null) {
            holder = new ImageHolder(view);
            holder.image.setOnClickListener(imageClickListener);
            holder.loadingImage.setOnClickListener(imageClickListener);
            holder.failImage.setOnClickListener(imageClickListener);
            holder.image.setOnLongClickListener(longClickListener);
            holder.loadingImage.setOnLongClickListener(longClickListener);
            holder.failImage.setOnLongClickListener(longClickListener);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void bindView(BaseMsgDelegate.BaseHolder mBaseHolder, ChatMsgEntityForUI entity, int flag) {
        super.bindView(mBaseHolder, entity, flag);
        final ImageHolder holder = (ImageHolder) mBaseHolder;
        ImageMsg imgEntity = new ImageMsg(entity.message);
        // The entity is stored on each state view so the click listener can find the message of
        // the tapped row.
        holder.image.setTag(msgTagKey, entity);
        holder.loadingImage.setTag(msgTagKey, entity);
        holder.failImage.setTag(msgTagKey, entity);
        try {
            // An OutOfMemoryError while binding the avatar is swallowed so the image part of the
            // row still binds.
            extraBinder.bindExtra(holder.avatarView, entity);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // 本地图片存在时优先使用，否则由消息内容拼出图片地址
        String url;
        if (FileUtils.exists(imgEntity.getLocalPath()) && FileUtils.isFile(imgEntity.getLocalPath())) {
            url = ImageUrlHelper.buildUrl(imgEntity.getLocalPath());
        } else {
            // With a file name, the key and name are joined; without one, the key is joined to an
            // empty prefix. If the joined result is empty, the message's own URL is used as is,
            // without buildUrl.
            if(imgEntity.hasFileName()) {
                url = ImageUrlHelper.joinUrl(imgEntity.getFileKey(), imgEntity.getFileName());
            } else {
                url = ImageUrlHelper.joinUrl("", imgEntity.getFileKey());
            }
            if (!TextUtils.isEmpty(url)) {
                url = ImageUrlHelper.buildUrl(url);
            } else {
                url = imgEntity.getUrl();
            }
        }
        final String pre = (String) holder.image.getTag(R.id.tag_key);
        final String msgId = (String) holder.loadingImage.getTag(R.id.tag_key);
        final String curMsgId = String.valueOf(entity.msgid);
        // The loading view is shown only when both the message id and the URL changed. Rebinding
        // the same message, e.g. msgId "42" again, keeps the current state visible instead of
        // flashing the loading view.
        if ((TextUtils.isEmpty(msgId) || !(msgId.equals(curMsgId))) && (TextUtils.isEmpty(pre) ||
                !pre.equals(url))) {
            showImageView(holder.loadingImage, holder.image, holder.failImage);
        }
        // These tags are written before the load starts, so isCurrentLoad in the callbacks
        // compares against this newest binding.
        holder.image.setTag(R.id.tag_key, url);
        holder.loadingImage.setTag(R.id.tag_key, curMsgId);
        final String loadUrl = url;
        // A SimpleTarget is not bound to the ImageView, so a request from an earlier binding of
        // this row is not cancelled and may still finish; both callbacks therefore check
        // isCurrentLoad first.
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().dontAnimate().override(imageWidth, imageWidth).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                if (!isCurrentLoad(holder, loadUrl, curMsgId)) {
                    return;
                }
                // A null or recycled bitmap leaves the visible state unchanged.
                if (bitmap != null && !bitmap.isRecycled()) {
                    holder.image.setImageBitmap(bitmap);
                    showImageView(holder.image, holder.failImage, holder.loadingImage);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable drawable) {
                if (!isCurrentLoad(holder, loadUrl, curMsgId)) {
                    return;
                }
                holder.failImage.setImageResource(R.drawable.kg_chat_msg_image_default);
                showImageView(holder.failImage, holder.image, holder.loadingImage);
            }
        });
    }

    /**
     * True only when both the URL tag and the message id tag still equal the values captured at
     * load time; TextUtils.equals also treats two nulls as equal.
     */
    private boolean isCurrentLoad(ImageHolder holder, String loadUrl, String curMsgId) {
        return TextUtils.equals(loadUrl, (String) holder.image.getTag(R.id.tag_key))
                && TextUtils.equals(curMsgId, (String) holder.loadingImage.getTag(R.id.tag_key));
    }

    /**
     * Exactly one of the three views is visible afterwards; callers pass the view to show first.
     */
    private void showImageView(View showView, View hideView1, View hideView2) {
        showView.setVisibility(View.VISIBLE);
        hideView1.setVisibility(View.GONE);
        hideView2.setVisibility(View.GONE);
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgEntityBaseForUI entity = (MsgEntityBaseForUI) v.getTag(msgTagKey);
            int id = v.getId();
            if (id == R.id.kg_chat_image || id == R.id.kg_chat_image_loading || id == R.id.kg_chat_fail_image) {
                // When the service flag is off, a service-unavailable message is shown instead of
                // the preview.
                if(!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(context);
                    return;
                }
                ReceiveImgsPreviewActivity.startReceivePreviewUIFromChat(context, entity);
            }
        }
    };

    private static class ImageHolder extends ChatViewHolderBase {
        ImageView image;
        ImageView loadingImage;
        ImageView failImage;

        public ImageHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.kg_chat_image);
            loadingImage = (ImageView) v.findViewById(R.id.kg_chat_image_loading);
            failImage = (ImageView) v.findViewById(R.id.kg_chat_fail_image);
        }
    }
}
