/*
 * Binds comment entries into list rows that show an avatar, name, content and time. statusMode is
 * fixed per adapter, and it chooses both the row layout and the time formatter. Rows are recycled
 * through a ViewHolder that stores itself as the row's tag. Tapping the avatar or the name opens
 * the commenter's user page, using the entity that was tagged onto the tapped view.
 */
package com.zaltatro.android.musiccircle.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommentAdapter extends AbstractKGAdapter<CommentEntity> {

    private RequestManager requestManager;
    /**
     * Used only from getView. addTime is parsed in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Required by clickListener, which opens user pages from this fragment.
     */
    private DelegateFragment fragment;
    /**
     * Fixed at construction, so recycled rows always come from the same layout as new ones.
     */
    private boolean statusMode;
    public CommentAdapter(DelegateFragment fragment, RequestManager requestManager, boolean statusMode) {
        super();
        this.requestManager = requestManager;
        this.fragment = fragment;
        this.statusMode = statusMode;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentEntity entity = (CommentEntity) v.getTag();
            // entity.userId must parse as an int, because Integer.parseInt throws on any other
            // text.
            MusicZoneUtils.openUserPage(fragment, Integer.parseInt(entity.userId), entity.userName, entity.userPic);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            if (statusMode) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_ucenter_status_comment_list_item, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_music_zone_comment_list_item, parent, false);
            }
            viewHolder = new ViewHolder(convertView);
        } else {
            // Works because the ViewHolder constructor stores itself with setTag on the row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CommentEntity commentEntity = getItem(position);
        requestManager.load(commentEntity.userPic)
                .error(R.drawable.icon_user_image_default)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(parent.getContext())})
                .into(viewHolder.avatar);

        viewHolder.nameText.setText(commentEntity.userName);

        // The entity is re-tagged on every bind so a recycled row opens the user shown now, not
        // the user it showed before.
        viewHolder.nameText.setTag(commentEntity);
        viewHolder.nameText.setOnClickListener(clickListener);
        viewHolder.avatar.setTag(commentEntity);
        viewHolder.avatar.setOnClickListener(clickListener);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(commentEntity.content);
        // A reply needs both a name and content. For example, content "nice", reply name "A" and
        // reply "ok" produce "nice //@A: ok", where only " //@A: " is coloured with the secondary
        // text colour.
        if (!TextUtils.isEmpty(commentEntity.replyUserName) && !TextUtils.isEmpty(commentEntity.replyContent)) {
            String str = " //@" + commentEntity.replyUserName + ": ";
            SpannableString spanStr = new SpannableString(str);
            spanStr.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)),
                    0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanStr);
            builder.append(commentEntity.replyContent);
        }
        viewHolder.contentText.setText(builder);

        try {
            if (statusMode) {
                // parse returns a Date; getTime gives milliseconds, and dividing by 1000 passes
                // whole seconds to the formatter.
                viewHolder.timeText.setText(MusicZoneUtils.formatStatusTime(dateFormat.parse(commentEntity.addTime).getTime() / 1000));
            } else {
                viewHolder.timeText.setText(MusicZoneUtils.formatTime(dateFormat.parse(commentEntity.addTime).getTime() / 1000));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Clears the time so a recycled row does not keep the previous item's time.
            viewHolder.timeText.setText("");
        }

        return convertView;
    }

    private class ViewHolder {

        public View itemView;
        public ImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;

        public ViewHolder(View view) {
            view.setTag(this);
            this.itemView = view;
            avatar = findView(R.id.userImg);
            nameText = findView(R.id.userName);
            contentText = findView(R.id.content);
            timeText = findView(R.id.pubTime);
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findView(@IdRes int id) {
            T view = null;
            if (itemView != null) {
                view = (T) itemView.findViewById(id);
            }
            return view;
        }
    }

}
