/*
 * Share handler for a red-packet entity that shows a four-target grid and sends the packet's
 * title, text, image and link to WeChat or QQ. onCreate starts a ShareImageCreator that composes a
 * local share image from the packet picture, and onDestroy releases it, so onCreate must run
 * before any share builds content. Grid taps go to shareItemAt; the WeChat and QQ paths build
 * their payload through buildShareContent, which prefers the composed local image when it is
 * ready. onShareItemStart posts a RedPacketShareEvent on the default EventBus.
 */
package com.zaltatro.android.netmusic.album.hbshare.redpacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketShareEntity;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketShareEvent;
import com.zaltatro.common.share.adapter.ShareGridAdapter;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.framework.share.handler.BaseShareHandler;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RedPacketShareDialog extends BaseShareHandler<RedPacketShareEntity> {

    private ShareCustomContent shareContent;
    /**
     * Created in onCreate; null before that, so content building and onDestroy rely on that order.
     */
    private ShareImageCreator imageHelper;

    public RedPacketShareDialog(RedPacketShareEntity sharedata) {
        super(sharedata);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        imageHelper = new ShareImageCreator(getContext());
        imageHelper.loadShareImage(shareData.picUrl);
    }

    @Override
    public void onDestroy() {
        imageHelper.release();
        super.onDestroy();
    }

    /**
     * The content object is built once, but its image is resolved again on every call because
     * composition runs in the background and may finish after the first share.
     */
    ShareCustomContent buildShareContent() {
        if (shareContent == null) {
            shareContent = new ShareCustomContent();
            shareContent.setContent(shareData.content);
            shareContent.setTitle(shareData.title);
            shareContent.setImageUrl(shareData.picUrl);
            shareContent.setLinkUrl(shareData.linkUrl);
            shareContent.setShareSource("redpackets");
        }
        // Prefer the locally composed share image when it is available
        String imgPath = imageHelper.resolveImagePath(shareData.picUrl);
        if (!TextUtils.isEmpty(imgPath)) {
            shareContent.setImageUrl(imgPath);
            shareContent.setLocalImage(true);
        } else {
            // Without a local file the remote picture URL is restored and the local flag cleared,
            // undoing an earlier local choice.
            shareContent.setImageUrl(shareData.picUrl);
            shareContent.setLocalImage(false);
        }
        return shareContent;
    }


    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.comm_share_layout, null);
        GridView gridView = (GridView) view
                .findViewById(R.id.share_grid_id);
        // The adapter is stored in the inherited gridAdapter field; taps are forwarded by position
        // to shareItemAt.
        gridAdapter = new RedPacketShareAdapter(activity,createShareItems(), new ShareGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                shareItemAt(position);
            }
        });
        gridView.setAdapter(gridAdapter);
        return view;
    }

    @Override
    protected List<ShareItem> createShareItems() {
        // Three plain targets plus one image item; the third constructor argument is passed
        // through to ShareItem as given.
        List<ShareItem> allShareItem = new ArrayList<ShareItem>(6);
        allShareItem.add(new ShareItem(R.drawable.comm_share_logo_weixin_selector, "微信好友", 1));
        allShareItem.add(new ShareItem(R.drawable.comm_share_logo_friend_selector, "微信朋友圈", 0));
        allShareItem.add(new ShareItem(R.drawable.comm_share_logo_qq_selector, "QQ好友", 3));
        // The drawable is only the fallback icon; the adapter loads singerPic for this cell
        // instead, circle-cropped.
        ShareImageItem imageItem = new ShareImageItem(R.drawable.album_share_logo_kugou_client, shareData.shareName, 10);
        imageItem.setImagePath(shareData.singerPic);
        allShareItem.add(imageItem);
        return allShareItem;
    }

    @Override
    public boolean interceptShare(ShareItem item) {
        return super.interceptShare(item);
    }

    @Override
    protected boolean handleShare(boolean moment) {
        // The moment flag is inverted before being handed to the WeChat API.
        getWxApi().shareWebpage(activity, !moment, buildShareContent().getTitle(),
                buildShareContent().getContent(),
                buildShareContent().getImageUrl(),
                buildShareContent().getUrl());
        return super.handleShare(moment);
    }

    @Override
    public boolean shareToQQ(ShareItem item) {
        // QQ gets the whole content object, including the local-image flag set by
        // buildShareContent.
        getQqShare().shareCustomContent(buildShareContent());
        return super.shareToQQ(item);
    }

    @Override
    public void onShareItemStart(ShareItem shareItem) {
        // Posted every time a share item starts.
        EventBus.getDefault().post(new RedPacketShareEvent(shareData));
    }


}
