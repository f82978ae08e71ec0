/*
 * Renders a KTV chorus message as a standalone left or right bubble, depending on direction. It
 * shows the song's image, a type-dependent title and the song name. A click loads the KTV module
 * asynchronously, records a statistics event and opens the opus play page with the opus id. A
 * progress dialog is shown before the asynchronous load. Both the success path and the error path
 * end in showToast, which dismisses the dialog on the UI thread and shows text only when text is
 * given.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.parser.ChorusInviteMsg;
import com.zaltatro.android.chat.base.MsgAdapterBase;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.ktv.android.common.misc.UrlUtils;
import com.zaltatro.ktv.android.song.entity.ChorusInviteSong;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.viper.R;

public class KtvChorusInviteItem extends MsgAdapterBase<ChatMsgEntityForUI> implements View.OnClickListener {
    private DelegateFragment fragment;
    /**
     * Holds the song of the most recently bound row and is overwritten on every bindView. onClick
     * falls back to it only when the tapped view carries no message tag.
     */
    private ChorusInviteSong song;

    public KtvChorusInviteItem(DelegateFragment fragment, BaseChatMsgAdapter mAdapter) {
        super(fragment.getContext(), mAdapter);
        this.fragment = fragment;
    }

    @Override
    public View newView(LayoutInflater context, ChatMsgEntityForUI holder) {
        ViewGroup childView;
        // A null entity or a received message gets the left layout, and a sent one gets the right.
        // The layout is inflated without a parent and without the info frame used by other items.
        if (holder == null || holder.isReceived()) {
            childView = (ViewGroup) context.inflate(R.layout.kg_chat_msg_ktv_chorus_invite_left, null);
        } else {
            childView = (ViewGroup) context.inflate(R.layout.kg_chat_msg_ktv_chorus_invite_right, null);
        }
        return childView;
    }

    @Override
    public BaseMsgDelegate.BaseHolder createHolder(View view) {
        // The holder is created once per view and cached as its tag. Only the content view
        // receives the click and long-click listeners.
        ChorusInviteHolder holder = (ChorusInviteHolder) view.getTag();
        if (holder == null) {
            holder = new ChorusInviteHolder(view);
            holder.content.setOnClickListener(this);
            holder.content.setOnLongClickListener(longClickListener);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void bindView(BaseMsgDelegate.BaseHolder mBaseHolder, ChatMsgEntityForUI holder, int flag) {
        super.bindView(mBaseHolder, holder, flag);
        ChorusInviteMsg chorusInviteEntity = new ChorusInviteMsg(holder.message);
        final ChorusInviteHolder viewHolder = (ChorusInviteHolder) mBaseHolder;
        // Tagging content with the entity lets onClick rebuild the song of the row that was
        // actually tapped.
        viewHolder.content.setTag(msgTagKey, holder);
        try {
            extraBinder.bindExtra(viewHolder.avatarView, holder);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        song = chorusInviteEntity.getSong();
        // Without a song the recycled row is reset: default avatar, no title and no name.
        if (song == null) {
            // Clearing cancels any pending avatar load, so an image requested for a previous
            // binding of this recycled row cannot land here.
            com.bumptech.glide.Glide.clear(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.icon_user_image_default);
            viewHolder.inviteTitle.setText(null);
            viewHolder.songName.setText(null);
            return;
        }

        // The default avatar is set before loading so a recycled row does not show the previous
        // song's image while the new one loads.
        viewHolder.avatar.setImageResource(R.drawable.icon_user_image_default);
        String imgUrl = UrlUtils.resolveImageUrl(song.getImageUrl());
        // Glide.with(fragment) ties the request to the fragment's lifecycle; the same default
        // image serves as placeholder and error image.
        com.bumptech.glide.Glide.with(fragment).load(imgUrl).asBitmap().placeholder(R.drawable.icon_user_image_default).error(R.drawable.icon_user_image_default).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.avatar) {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                viewHolder.avatar.setImageBitmap(bitmap);
                viewHolder.avatar.postInvalidate();
            }
        });

        // Only types 1 and 2 set a title text; for other types the title is left as it was.
        if (song.getType() == 1) {
            viewHolder.inviteTitle.setText("邀你合唱：");
        } else if (song.getType() == 2) {
            viewHolder.inviteTitle.setText("我已合唱：");
        }
        viewHolder.songName.setText(song.getSongName());
    }

    @Override
    public void onClick(View v) {
        // 使用被点击条目对应的歌曲
        ChatMsgEntityForUI entity = (ChatMsgEntityForUI) v.getTag(msgTagKey);
        // The tapped row's message is parsed again, so taps on different rows use their own song;
        // without a tag the last bound song is used.
        final ChorusInviteSong clickedSong = entity != null ? new ChorusInviteMsg(entity.message).getSong() : song;
        if (clickedSong != null && fragment != null) {
            // The dialog shown here is dismissed by showToast on both the success and the error
            // path.
            fragment.showProgressDialog();
            KtvModuleLoader.loadOnMain("ChatKtvChorusInviteDelegate#onClick")
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            KtvTargetManager ktvTargetManager = (KtvTargetManager) o;
                            // The statistics event name depends on the song type; other types send
                            // no event.
                            if (clickedSong.getType() == 1) {
                                FanxingStatistics.onEvent(context, "ktv_read_chorusinvention");
                            } else if (clickedSong.getType() == 2) {
                                FanxingStatistics.onEvent(context, "ktv_read_choruswork");
                            }
                            long opusId = clickedSong.getOpusId();
                            Bundle pBundle = new Bundle();
                            pBundle.putLong("PLAY_OPUS_ID_KEY", opusId);
                            // The chorus-invite guide flag is true only for type 1 songs.
                            pBundle.putBoolean("PLAY_OPUS_SHOW_CHORUS_INVITE_GUIDE", clickedSong.getType() == 1);
                            boolean ret = ktvTargetManager.getPanelDelegate().startPage("PlayOpusFragment", pBundle);
                            // A null message makes showToast only dismiss the dialog; a failed
                            // startPage also shows a retry text.
                            if (ret) {
                                showToast(null);
                            } else {
                                showToast("请重试");
                            }
                        }
                    }, new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            // A failure to load the KTV module dismisses the dialog and asks the
                            // user to retry.
                            showToast("请重试");
                        }
                    });
        }
    }

    public void showToast(final String message) {
        // Nothing happens when the fragment is null or no longer alive, so the dialog is not
        // touched after teardown.
        if (fragment != null && fragment.isAlive()) {
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    fragment.dismissProgressDialog();
                    if (!TextUtils.isEmpty(message)) {
                        fragment.showToast(message);
                    }
                }
            });
        }
    }

    private static class ChorusInviteHolder extends ChatViewHolderBase {
        ImageView avatar;
        TextView inviteTitle;
        TextView songName;
        View content;

        public ChorusInviteHolder(View v) {
            super(v);
            // Views are looked up through findViewCached rather than plain findViewById.
            avatar = (ImageView) ViewHolderUtils.findViewCached(v, R.id.kg_chat_invite_song_image);
            inviteTitle = (TextView) ViewHolderUtils.findViewCached(v, R.id.kg_chat_invite_title);
            songName = (TextView) ViewHolderUtils.findViewCached(v, R.id.kg_chat_ktv_opus_song_name);
            content = ViewHolderUtils.findViewCached(v, R.id.kg_chat_invite_content);
        }
    }
}
