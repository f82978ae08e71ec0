/*
 * Fills message-centre comment rows with an avatar, a cover image, a nickname, text and a time. It
 * recycles rows through a ViewHolder saved as the row tag. The ViewHolder looks up each child view
 * once, when the row is inflated.
 */
package com.zaltatro.android.musiccircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class MsgCommentAdapter extends AbstractKGAdapter<MsgCommentEntity> {

    private RequestManager glide;

    public MsgCommentAdapter(RequestManager requestManager) {
        super();
        this.glide = requestManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_music_zone_message_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MsgCommentEntity msgEntity = getItem(position);
        // The avatar URL is read from the entity's content field; if loading fails, the default
        // user image is shown.
        glide.load(msgEntity.content)
                .error(R.drawable.icon_user_image_default)
                .into(viewHolder.avatar);

        if (msgEntity.musicZoneBean != null) {
            // Swaps the "{size}" placeholder in objPic for 150 before loading.
            glide.load(msgEntity.musicZoneBean.objPic.replace("{size}", "150"))
                    .error(R.drawable.kg_new_album_default)
                    .into(viewHolder.coverImage);
        } else {
            // Without a bean, the default cover is set explicitly, so a recycled row does not keep
            // an earlier item's cover.
            viewHolder.coverImage.setImageResource(R.drawable.kg_new_album_default);
        }

        viewHolder.nameText.setText(msgEntity.nickname);
        // Visibility is forced to visible on every bind, so a state set elsewhere on a recycled
        // row does not carry over.
        viewHolder.contentText.setVisibility(View.VISIBLE);
        viewHolder.contentText.setText(msgEntity.extraData);
        // addtime is passed to formatTime without conversion, while CommentAdapter first converts
        // its parsed milliseconds to seconds.
        viewHolder.timeText.setText(MusicZoneUtils.formatTime(msgEntity.addtime));

        return convertView;
    }

    private class ViewHolder {

        public ImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
        public ImageView coverImage;

        public ViewHolder(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.kg_msg_comment_photo);
            nameText = (TextView) view.findViewById(R.id.kg_msg_comment_name);
            contentText = (TextView) view.findViewById(R.id.kg_msg_comment_content);
            timeText = (TextView) view.findViewById(R.id.kg_msg_comment_time);
            coverImage = (ImageView) view.findViewById(R.id.kg_msg_comment_img);
        }
    }

}
