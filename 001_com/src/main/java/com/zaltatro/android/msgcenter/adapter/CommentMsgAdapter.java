/*
 * Binds comment-type messages into list rows from one shared item layout. getView picks one of
 * three bindings: an invalid placeholder when the entity has any flag, a KTV binding when the
 * message type is a KTV type, and the generic comment binding otherwise. Each binding toggles
 * between the normal and invalid sub-layouts, so every bind resets both. Generic rows, and long
 * presses on all rows, report to actionListener. Taps on KTV rows report to clickListener2 through
 * three shared tag-reading listeners. A null listener makes the matching gesture do nothing.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.presenter.MsgParserHelper;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.msgcenter.entity.KtvMsgInfo;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.msgcenter.util.EmojiSpanBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.ktv.android.common.misc.ExpressionEmojiUtil;
import com.zaltatro.ktv.android.common.misc.UrlUtils;
import com.zaltatro.viper.R;

/**
 * The rows come from BaseListAdapter; activity is used for inflating views and building emoji
 * text.
 */
public class CommentMsgAdapter extends BaseListAdapter<MsgCommentEntity> {

    /**
     * Glide loads are bound to this fragment, so they follow its lifecycle.
     */
    private Fragment fragment;
    /**
     * Receives all callbacks from generic rows and long presses from every row type.
     */
    public CommentListener actionListener;
    /**
     * Receives reply, photo, name and body taps from KTV rows.
     */
    public CommentListener clickListener2;
    private int mode;

    public CommentMsgAdapter(Fragment fragment) {
        super( fragment.getActivity() );
        this.fragment = fragment;
    }


    public View getCommentView(final int position, View convertView, ViewGroup parent, final MsgCommentEntity entity){
        if( convertView == null ){
            // The parent is passed with attach false so the XML layout params apply without adding
            // the view twice.
            convertView = LayoutInflater.from(activity).inflate( R.layout.kg_message_comments_item , parent , false);
        }

        // findViewCached keeps the lookups on the row view, so rebinding a reused row skips
        // repeated searches.
        RelativeLayout itemlayout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_item_layout);
        RelativeLayout itemerrlayout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_item_invalid_layout);
        ImageView comment_photo = (ImageView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_photo);
        TextView comment_name = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_name);
        TextView comment_content = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_my_content);
        TextView comment_time = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_time);
        TextView replay_content = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_content);
        TextView replay = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_reply);
        ImageView comment_photo5 = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.kg_msg_iv_upvote);
        View verticalLine = ViewHolderUtils.findViewCached( convertView , R.id.vertical_line );

        // The normal layout is shown and the invalid one hidden on every bind, since the reused
        // view may have been an invalid row before.
        itemlayout.setVisibility( View.VISIBLE );
        itemerrlayout.setVisibility( View.GONE );
        if( !TextUtils.isEmpty( entity.content ) ){
            // entity.content is loaded as the avatar image, with a fallback drawable on error.
            // When it is empty, the image view is left untouched.
            Glide.with( fragment ).load( entity.content ).error( R.drawable.kg_login_user_avatar_failed ).into( comment_photo );
        }
        comment_name.setText( entity.nickname + "" );

        // For sourceType "1", extraData fills the quoted text and the upvote icon is hidden. Reply
        // shows only when status is 1 and targetName is not one of three fixed values. Other
        // source types show the upvote icon and hide reply.
        if( "1".equals( entity.sourceType ) ){
            replay_content.setVisibility(View.VISIBLE);
            comment_photo5.setVisibility(View.GONE);
            replay_content.setText( entity.extraData );
            if(entity.status == 1) {
                if( entity.targetName.equals("kugouaccount") || entity.targetName.equals("kugouaccountlike") || entity.targetName.equals("5f66f4966c3fc622ac4b8bee77a546fb")){
                    // INVISIBLE, not GONE, keeps the reply area's space so the row layout does not
                    // shift.
                    replay.setVisibility(View.INVISIBLE);
                    verticalLine.setVisibility(View.INVISIBLE);
                }else {
                    replay.setVisibility(View.VISIBLE);
                    verticalLine.setVisibility(View.VISIBLE);
                }
            }else {
                replay.setVisibility(View.INVISIBLE);
                verticalLine.setVisibility(View.INVISIBLE);
            }
        }else {
            replay_content.setVisibility( View.GONE );
            comment_photo5.setVisibility( View.VISIBLE );
            replay.setVisibility(View.INVISIBLE);
            verticalLine.setVisibility( View.INVISIBLE );
        }

        comment_content.setVisibility( View.VISIBLE );
        // avatarUrl is shown as the comment text; when it is empty, the dynamic title is used
        // instead.
        if( !TextUtils.isEmpty( entity.avatarUrl ) ){
            comment_content.setText( entity.avatarUrl + "" );
        }else if( entity.dynamicParam != null ){
            comment_content.setText( entity.dynamicParam.title + "" );
        }
        comment_time.setText( DateCheckUtils.formatDefaultTime( entity.addtime ) + "" );
        // A handled message shows "Replied" with a disabled button, while an open one shows
        // "Reply".
        if( entity.isMsgDone ){
            replay.setText( "已回复" );
            replay.setEnabled( false );
        }else{
            replay.setText( "回复" );
            replay.setEnabled( true );
        }
        // New listeners are created on each bind, so they hold this bind's position and entity
        // rather than a recycled row's.
        replay.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onReplyClick( entity );
                }
            }
        } );
        comment_photo.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onPhotoClick( entity );
                }
            }
        } );
        // A tap on the name is reported as a photo click, the same as a tap on the avatar.
        comment_name.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onPhotoClick( entity );
                }
            }
        } );

        itemlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.onLayoutClick(entity);
                }
            }
        });

        itemlayout.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(actionListener != null){
                    actionListener.onItemLongClick( position, entity );
                }
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs.
                return false;
            }
        } );
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgCommentEntity entity = (MsgCommentEntity) getItem( position );
        View view = null;
        // Flagged entities always get the placeholder, before the message type is checked.
        if (entity.hasAnyFlag()) {
            view = getInvalidView( position, convertView, parent, entity );
        } else {
            if (MsgParserHelper.isKtvMsgType(entity.msgtype)) {
                view = getKtvCommentView( position, convertView, parent, entity );
            } else {
                // Every position value, including unknown ones, is rendered by getCommentView.
                switch (entity.getPosition()) {
                    case 1:
                        view = getCommentView(position, convertView, parent, entity);
                        break;
                    case 2:
                        view = getCommentView(position, convertView, parent, entity);
                        break;
                    default:
                        view = getCommentView(position, convertView, parent, entity);
                        break;
                }
            }
        }

        // Logs only in debug builds when no view was produced.
        if (view == null && DebugLog.isDebug) {
            DebugLog.d("alanlog CommentCenterAdapter", "getView -返回空-- entity:" + entity);
        }
        return view;
    }

    /**
     * Only the invalid sub-layout is shown. Its one gesture is a long press reported to
     * actionListener, which lets such rows still be handled.
     */
    private View getInvalidView(final int position, View convertView, ViewGroup parent, final MsgCommentEntity entity) {
        if( convertView == null ){
            convertView = LayoutInflater.from(activity).inflate( R.layout.kg_message_comments_item , parent , false);
        }

        RelativeLayout itemlayout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_item_layout);
        RelativeLayout invalidlayout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_item_invalid_layout);

        itemlayout.setVisibility(View.GONE);
        invalidlayout.setVisibility(View.VISIBLE);

        invalidlayout.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null){
                    actionListener.onItemLongClick(position, entity);
                }
                return false;
            }
        } );

        return convertView;
    }

    private View getKtvCommentView(final int position, View convertView, ViewGroup parent, final MsgCommentEntity entity){
        if( convertView == null ){
            convertView = LayoutInflater.from(activity).inflate( R.layout.kg_message_comments_item , parent , false);
        }

        KtvMsgInfo author = entity.ktvMsgInfo;
        // Without KTV info, the view is returned without any data or listeners bound.
        if (null == author){
            if (DebugLog.isDebug) {
                DebugLog.d("alanlog CommentCenterAdapter", "getKTVComment --warnning:ktvComment为空- entity:" + entity);
            }
            return convertView;
        }

        KtvMsgInfo.PlayerBase authorInfo = author.getPlayerBase();

        RelativeLayout itemlayout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_item_layout);
        RelativeLayout itemerrlayout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_item_invalid_layout);

        ImageView comment_photo = (ImageView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_photo);
        TextView comment_name = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_name);
        TextView comment_content = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_my_content);
        TextView comment_time = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_time);
        TextView replay_content = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_content);
        TextView replay = (TextView) ViewHolderUtils.findViewCached(convertView , R.id.kg_msg_comment_reply);
        View verticalLine = ViewHolderUtils.findViewCached( convertView , R.id.vertical_line );
        ImageView comment_photo5 = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.kg_msg_iv_upvote);

        String avatarUrl = authorInfo.getHeadImg();

        itemlayout.setVisibility( View.VISIBLE );
        itemerrlayout.setVisibility( View.GONE );

        if( !TextUtils.isEmpty(avatarUrl) ){
            // The head image path goes through UrlUtils.resolveImageUrl before loading.
            Glide.with( fragment ).load(UrlUtils.resolveImageUrl(avatarUrl)).error( R.drawable.kg_login_user_avatar_failed ).into( comment_photo );
        }

        comment_name.setText( authorInfo.getNickname() );

        // Comment types show the reply button and quoted text. Forward types show the upvote icon
        // and no quoted text. Other types bind only the name, avatar and time.
        if (MsgParserHelper.isCommentMsgType(entity.msgtype)) {
            replay.setVisibility(View.VISIBLE);
            verticalLine.setVisibility( View.VISIBLE );
            comment_photo5.setVisibility(View.GONE);
            replay_content.setVisibility( View.VISIBLE );

            // For msgtype 607, the reply text fills the quoted line with emoji tags prepended, and
            // the user's own content fills the main line with tags appended. Other comment types
            // quote the author's content and show the work's name.
            if (607 == entity.msgtype){
                String content = author.getReplyContent();
                content = ExpressionEmojiUtil.replaceEmojiTag(content, ExpressionEmojiUtil.MODE_PREPEND);
                EmojiSpanBuilder.setEmojiText( activity, replay_content, content);

                comment_content.setVisibility(View.VISIBLE);
                String myContent = author.getContent();
                myContent = ExpressionEmojiUtil.replaceEmojiTag(myContent, ExpressionEmojiUtil.MODE_APPEND);
                EmojiSpanBuilder.setEmojiText( activity, comment_content, myContent );
            }else {
                String content = author.getContent();
                content = ExpressionEmojiUtil.replaceEmojiTag(content, ExpressionEmojiUtil.MODE_PREPEND);
                EmojiSpanBuilder.setEmojiText( activity, replay_content, content);

                comment_content.setVisibility(View.VISIBLE);
                EmojiSpanBuilder.setEmojiText( activity, comment_content, author.getOpusName() );
            }
        } else if (MsgParserHelper.isForwardMsgType(entity.msgtype)) {
            replay_content.setVisibility( View.GONE );
            replay.setVisibility(View.VISIBLE);
            verticalLine.setVisibility( View.VISIBLE );

            comment_photo5.setVisibility( View.VISIBLE );

            comment_content.setVisibility(View.VISIBLE);
            EmojiSpanBuilder.setEmojiText( activity, comment_content, author.getOpusName() );
        }

        comment_time.setText( DateCheckUtils.formatDefaultTime( entity.addtime ) + "" );

        if( entity.isMsgDone ){
            replay.setText( "已回复" );
            replay.setEnabled( false );
        }else{
            replay.setText( "回复" );
            replay.setEnabled( true );
        }

        // The entity is stored as the plain tag, so the shared listeners below can find it without
        // a new listener per bind.
        replay.setTag(entity);
        replay.setOnClickListener( replyClickListener);
        comment_photo.setTag(entity);
        comment_photo.setOnClickListener( photoClickListener );
        comment_name.setTag(entity);
        comment_name.setOnClickListener( nameClickListener );
        // A body tap on a KTV row goes to clickListener2, while a long press still goes to
        // actionListener.
        itemlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 if (clickListener2 != null){
                    clickListener2.onLayoutClick(entity);
                }
            }
        });

        itemlayout.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(actionListener != null){
                    actionListener.onItemLongClick( position, entity );
                }
                return false;
            }
        } );
        return convertView;
    }

    public View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // A missing tag or a tag of another type is ignored, so views tagged by other code
            // cannot trigger a callback.
            Object object = view.getTag();
            if( object != null && object instanceof MsgCommentEntity){
                MsgCommentEntity entity = (MsgCommentEntity)object;
                if (clickListener2 != null){
                    clickListener2.onReplyClick(entity);
                }
            }
        }
    };

    public View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            Object object = view.getTag();
            if( object != null && object instanceof MsgCommentEntity){
                MsgCommentEntity entity = (MsgCommentEntity)object;
                if (clickListener2 != null){
                    clickListener2.onPhotoClick(entity);
                }
            }
        }
    };

    /**
     * A name tap is reported to clickListener2 as a photo click, mirroring the generic rows.
     */
    public View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            Object object = view.getTag();
            if( object != null && object instanceof MsgCommentEntity){
                MsgCommentEntity entity = (MsgCommentEntity)object;
                if (clickListener2 != null) {
                    clickListener2.onPhotoClick(entity);
                }
            }
        }
    };

    /**
     * Callbacks for row gestures. The same interface serves both listener slots, and which slot is
     * called depends on the row type and gesture.
     */
    public interface CommentListener{

        void onReplyClick(final MsgCommentEntity entity);

        void onPhotoClick(final MsgCommentEntity entity);

        void onLayoutClick(final MsgCommentEntity entity);

        void onItemLongClick(final int position, final MsgCommentEntity entity);

    }

    /**
     * Replaces the listener for generic-row taps and all long presses; it is read at gesture time,
     * so rows already bound use the new listener.
     */
    public void setActionListener(CommentListener listener){
        this.actionListener = listener;
    }

    /**
     * Replaces the listener for KTV-row taps; it too is read when a gesture happens.
     */
    public void setClickListener(CommentListener listener) {this.clickListener2 = listener;}

    public void setMode(int status) {
        this.mode = status;
    }

}
