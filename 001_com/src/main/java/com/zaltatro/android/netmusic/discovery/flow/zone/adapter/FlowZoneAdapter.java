/*
 * Binds feed posts to list rows, reusing each row's views through a holder kept as the row's plain
 * tag. getView first resets the state a recycled row may still carry, then fills the header from
 * the publish state, the like, comment and share counters, and the read count. It then shows the
 * action buttons chosen by setActionVisibility, and finally one attachment block picked by content
 * type. One shared click listener is registered on the clickable views when the holder is built.
 * getView tags those views with the post so the listener can tell which post was tapped: most use
 * the kg_flow_zone_item key, while the avatar, name, time, send and delete views use the plain
 * tag.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.FlowTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.PictureLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SkinIconText;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.viper.R;

public class FlowZoneAdapter extends AbstractKGAdapter<FlowZoneBean> {

    /**
     * One Animation instance shared by every row whose status icon shows the in-progress spinner.
     */
    private Animation loadingAnimation;
    private RequestManager glideManager;
    private View.OnClickListener clickListener;
    /**
     * Pixel width of the big video cover, fixed at construction and applied by each new holder.
     */
    private int coverWidth;

    public FlowZoneAdapter(RequestManager manager, View.OnClickListener clickListener, Animation loadingAnimation) {
        glideManager = manager;
        this.clickListener = clickListener;
        this.loadingAnimation = loadingAnimation;
        // Screen width minus 30 dp, read once, so a later change in screen width is not picked up
        // by this adapter.
        coverWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DeviceUtils.dpToPx(KGApplication
                .getContext(), 30);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowZoneViewHolder holder;
        // A fresh row is inflated without attaching it, because the list adds the row itself; the
        // holder constructor stores itself as the row's tag, which the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_discovery_flow_zone_list_item,
                    parent, false);
            holder = new FlowZoneViewHolder(convertView);
        } else {
            holder = (FlowZoneViewHolder) convertView.getTag();
        }

        FlowZoneBean dataItem = getItem(position);
        holder.nameText.setText(dataItem.userName);
        holder.avatarImage.setTag(dataItem);
        holder.nameText.setTag(dataItem);
        holder.pubTimeText.setTag(dataItem);

        // Only user type 3 shows the badge; every other type hides it, so a recycled row never
        // keeps a stale badge.
        if (dataItem.userType == 3) {
            holder.authIcon.setVisibility(View.VISIBLE);
        } else {
            holder.authIcon.setVisibility(View.GONE);
        }
        glideManager.load(dataItem.userAvatar).error(R.drawable.icon_user_image_default).into(holder
                .avatarImage);

        // Resets what earlier binds may have changed: the failed branch turns the time text red
        // and the in-progress branch adds a tint and a spinner.
        holder.pubStatusIcon.setVisibility(View.GONE);
        holder.pubStatusIcon.clearColorFilter();
        holder.pubTimeText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        // publish state: 1 failed, 2 publishing, 3 published, 4 transcoding
        if (dataItem.publishState == 3) {
            holder.pubStatusIcon.setVisibility(View.VISIBLE);
            holder.pubStatusIcon.clearAnimation();
            holder.pubStatusIcon.setImageResource(R.drawable.kg_accounts_icon_activity_success);
            holder.pubStatusIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(basicColor));
            holder.pubTimeText.setText("发布成功");
        } else if (dataItem.publishState == 2 || dataItem.publishState == 4) {
            holder.pubStatusIcon.setVisibility(View.VISIBLE);
            holder.pubStatusIcon.setImageResource(R.drawable.kg_accounts_icon_activity_processing);
            holder.pubStatusIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(basicColor));
            // The spinner is started only when none is running, so rebinding a row on each
            // progress update does not restart it.
            if (holder.pubStatusIcon.getAnimation() == null) {
                holder.pubStatusIcon.startAnimation(loadingAnimation);
            }
            // For example, state 4 at progress 35 gives "转码中 (35%)", and state 2 at 80 gives "发布中
            // (80%)".
            String pubState = dataItem.publishState == 4 ? "转码中" : "发布中";
            pubState += " (" + dataItem.publishProgress + "%)";
            holder.pubTimeText.setText(pubState);
        } else if (dataItem.publishState == 1) {
            holder.pubStatusIcon.setVisibility(View.VISIBLE);
            holder.pubStatusIcon.clearAnimation();
            holder.pubStatusIcon.setImageResource(R.drawable.kg_accounts_icon_activity_failure);
            holder.pubTimeText.setText("发布失败");
            // The red text is undone on the next bind by the reset above.
            holder.pubTimeText.setTextColor(Color.parseColor("#ff5b5b"));
        } else {
            // Any other state, including 0, shows the formatted publish time, with " · " and the
            // location appended when a location is present.
            holder.pubStatusIcon.clearAnimation();
            String pubTimeAndLocation = MusicZoneUtils.formatTime(dataItem.publishTime);
            holder.pubTimeText.setText(pubTimeAndLocation);
            if (!TextUtils.isEmpty(dataItem.location)) {
                pubTimeAndLocation += " · " + dataItem.location;
                holder.pubTimeText.setText(pubTimeAndLocation);
            }
        }

        // The like icon gets the common-widget tint when liked and the basic-widget tint
        // otherwise.
        holder.likeText.setLike(dataItem.liked);
        if (dataItem.liked) {
            int commonColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
            holder.likeIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(commonColor));
        } else {
            holder.likeIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(basicColor));
        }

        String likeText = "点赞";
        // A count of zero or below shows the action's label instead of a number; the same rule
        // applies to comments and shares below.
        if (dataItem.likeCount > 0) {
            likeText = NumberFormatUtils.formatCount(dataItem.likeCount);
        }
        holder.likeText.setText(likeText);

        String commentText = "评论";
        if (dataItem.commentCount > 0) {
            commentText = NumberFormatUtils.formatCount(dataItem.commentCount);
        }
        holder.commentText.setText(commentText);

        String shareText = "分享";
        if (dataItem.shareCount > 0) {
            shareText = NumberFormatUtils.formatCount(dataItem.shareCount);
        }
        holder.shareText.setText(shareText);

        // A publish state above zero shows readCount as is, while 0 or below adds one; for
        // example, readCount 9 shows as 10 for state 0 and as 9 for state 3.
        int displayCount = dataItem.publishState > 0 ? dataItem.readCount : dataItem.readCount + 1;
        holder.displayCountText.setText(NumberFormatUtils.formatCount(displayCount) + "阅读");

        setActionVisibility(holder, dataItem.publishState);
        // These views use the keyed tag because the row's plain tag already holds the view holder.
        holder.itemView.setTag(R.id.kg_flow_zone_item, dataItem);
        holder.playButton.setTag(R.id.kg_flow_zone_item, dataItem);
        holder.commentFrame.setTag(R.id.kg_flow_zone_item, dataItem);
        holder.likeFrame.setTag(R.id.kg_flow_zone_item, dataItem);
        holder.shareFrame.setTag(R.id.kg_flow_zone_item, dataItem);
        holder.specialLayout.setTag(R.id.kg_flow_zone_item, dataItem);

        // These two frames carry the post as their plain tag, so the click listener has to read
        // both tag kinds.
        holder.sendFrame.setTag(dataItem);
        holder.deleteFrame.setTag(dataItem);
        if (dataItem.images.size() > 0) {
            // The third argument is true for any nonzero publish state.
            holder.pictureLayout.setPictures(dataItem.images, glideManager, dataItem.publishState != 0);
            holder.pictureLayout.setVisibility(View.VISIBLE);
        } else {
            holder.pictureLayout.setVisibility(View.GONE);
        }
        // Empty content clears the text, so a recycled row never shows the previous post's body.
        if (!TextUtils.isEmpty(dataItem.content)) {
            holder.contentText.setText(dataItem.content);
        } else {
            holder.contentText.setText("");
        }
        holder.playButtonView.setTag(R.id.kg_flow_zone_item, dataItem);
        holder.playButtonView.setOnClickListener(clickListener);

        // Both attachment blocks start hidden and only the branch for the post's content type
        // shows one; types other than 3 to 7 show neither.
        holder.bigCoverLayout.setVisibility(View.GONE);
        holder.specialLayout.setVisibility(View.GONE);
        holder.specialLayout.setBackgroundColor(SkinColors.getAlphaColor(SkinColorType.BASIC_WIDGET, 0.06f));
        if (dataItem.contentType == 7) {
            // Type 7 shows the song block only when the song has a hash; without one the block
            // stays hidden.
            if (!TextUtils.isEmpty(dataItem.song.getHash())) {
                holder.specialName.setText(dataItem.song.getSongName());
                holder.specialName.setMaxLines(1);
                holder.singerName.setText(dataItem.song.getSingerName());

                // The cover is loaded only in state 0, with the "{size}" placeholder in the URL
                // replaced by 150; in any other state the default album image is shown.
                if (dataItem.publishState == 0) {
                    glideManager.load(dataItem.song.getImageUrl().replace("{size}", "150")).error(R.drawable.kg_new_album_default)
                            .into(holder
                                    .specialImage);
                } else {
                    holder.specialImage.setImageResource(R.drawable.kg_new_album_default);
                }
                holder.specialLayout.setVisibility(View.VISIBLE);
                holder.singerName.setVisibility(View.VISIBLE);
                holder.playButtonView.setVisibility(View.VISIBLE);

                holder.specialTag.setVisibility(View.GONE);
            }
        } else if (dataItem.contentType == 5) {
            // Type 5 lets the title wrap to two lines and hides both the play button and the
            // subtitle line.
            holder.specialName.setText(dataItem.title);
            holder.specialName.setMaxLines(2);
            glideManager.load(dataItem.coverUrl).into(holder
                    .specialImage);
            holder.specialLayout.setVisibility(View.VISIBLE);
            holder.specialTag.setVisibility(View.GONE);

            holder.playButtonView.setVisibility(View.GONE);
            holder.singerName.setVisibility(View.GONE);
        } else if (dataItem.contentType == 3) {
            // Type 3 shows the song count as the subtitle, for example "12首歌", and makes the tag
            // visible.
            holder.specialName.setText(dataItem.title);
            holder.specialName.setMaxLines(1);
            glideManager.load(dataItem.coverUrl).into(holder
                    .specialImage);

            holder.singerName.setText(dataItem.songCount + "首歌");
            holder.specialLayout.setVisibility(View.VISIBLE);
            holder.playButtonView.setVisibility(View.VISIBLE);

            holder.specialTag.setVisibility(View.VISIBLE);
            holder.singerName.setVisibility(View.VISIBLE);
        } else if (dataItem.contentType == 4 || dataItem.contentType == 6) {
            // Types 4 and 6 use the big cover block: type 4 crops the cover to fill it and type 6
            // fits the whole cover inside it.
            holder.bigCoverLayout.setVisibility(View.VISIBLE);

            holder.playCountText.setVisibility(View.GONE);
            // This replaces the post content set earlier with the video title.
            holder.contentText.setText(dataItem.video.title);
            if (dataItem.contentType == 4) {
                holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            glideManager.load(dataItem.video.cover).into(holder
                    .coverImage);

            // This appends to the read-count text set above, so it must run after that line; play
            // counts below 5 are not appended.
            if (dataItem.video.playCount >= 5) {
                String displayCountStr = holder.displayCountText.getText().toString() + "    " + NumberFormatUtils.formatCount(dataItem
                        .video.playCount) + "播放";
                holder.displayCountText.setText(displayCountStr);
            }

            holder.durationText.setText(dataItem.video.getFormattedDuration());
            // A duration of zero or below hides the duration label.
            holder.durationText.setVisibility(dataItem.video.duration <= 0 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    /**
     * States 2 and 4 leave only delete visible, state 1 shows send and delete, and every other
     * state shows like, comment and share.
     */
    private void setActionVisibility(FlowZoneViewHolder holder, int state) {
        if (state == 2 || state == 4) {
            holder.likeFrame.setVisibility(View.GONE);
            holder.commentFrame.setVisibility(View.GONE);
            holder.shareFrame.setVisibility(View.GONE);
            holder.sendFrame.setVisibility(View.GONE);
            holder.deleteFrame.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            holder.likeFrame.setVisibility(View.GONE);
            holder.commentFrame.setVisibility(View.GONE);
            holder.shareFrame.setVisibility(View.GONE);
            holder.sendFrame.setVisibility(View.VISIBLE);
            holder.deleteFrame.setVisibility(View.VISIBLE);
        } else {
            holder.likeFrame.setVisibility(View.VISIBLE);
            holder.commentFrame.setVisibility(View.VISIBLE);
            holder.shareFrame.setVisibility(View.VISIBLE);
            holder.sendFrame.setVisibility(View.GONE);
            holder.deleteFrame.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up each row's child views once; the constructor also wires the shared listener and
     * sizes the cover.
     */
    private class FlowZoneViewHolder {
        View itemView;

        ImageView avatarImage;//头像
        ImageView authIcon;
        TextView nameText;//名字
        KGSexImageView sexImage;//性别
        TextView pubTimeText;//发布时间
        ImageView pubStatusIcon;//发布状态标识
        FlowTextView contentText;//状态正文
        PictureLayout pictureLayout;//图片列表
        TextView displayCountText;//浏览量

        View likeFrame;
        SkinIconText likeText;//点赞数
        ImageView likeIcon;//点赞图标
        FrameLayout commentFrame;
        SkinIconText commentText;//评论数
        FrameLayout shareFrame;
        SkinIconText shareText;//转发数
        FrameLayout sendFrame;
        SkinIconText sendText;//发布
        FrameLayout deleteFrame;
        SkinIconText deleteText;//删除

        //图片布局
        FrameLayout bigCoverLayout;//包含时长
        TextView playCountText;
        TextView durationText;
        View playButton;
        ImageView coverImage;

        //专辑 歌单
        View specialLayout;
        ImageView specialImage;
        TextView specialTag;
        TextView specialName;
        TextView singerName;
        SkinBasicTransBtn playButtonView;

        public FlowZoneViewHolder(View itemView) {
            this.itemView = itemView;

            avatarImage = findView(R.id.userImg);
            authIcon = (ImageView) findView(R.id.kg_editor_auth_icon_logo);
            nameText = findView(R.id.userName);
            sexImage = findView(R.id.userSex);
            pubTimeText = findView(R.id.pubTime);
            pubStatusIcon = findView(R.id.pubStatus);
            contentText = findView(R.id.content);
            pictureLayout = findView(R.id.pictureLayout);
            displayCountText = findView(R.id.displayCount);

            likeFrame = findView(R.id.frameLike);
            likeText = findView(R.id.tvLike);
            likeIcon = findView(R.id.comment_support_icon);
            commentFrame = findView(R.id.frameComment);
            commentText = findView(R.id.tvComment);
            shareFrame = findView(R.id.frameShare);
            shareText = findView(R.id.tvShare);
            sendFrame = findView(R.id.frameSend);
            sendText = findView(R.id.tvSend);
            deleteFrame = findView(R.id.frameDelete);
            deleteText = findView(R.id.tvDelete);

            // Listeners are registered only when the row is inflated; getView changes only the
            // tags, so the same listener serves every post the row later shows.
            itemView.setOnClickListener(clickListener);
            avatarImage.setOnClickListener(clickListener);
            nameText.setOnClickListener(clickListener);
            pubTimeText.setOnClickListener(clickListener);
            likeFrame.setOnClickListener(clickListener);
            commentFrame.setOnClickListener(clickListener);
            shareFrame.setOnClickListener(clickListener);
            sendFrame.setOnClickListener(clickListener);
            deleteFrame.setOnClickListener(clickListener);

            bigCoverLayout = findView(R.id.kg_discovery_flow_big_cover_layout);
            playCountText = findView(R.id.kg_discovery_flow_list_item_playcount);
            durationText = findView(R.id.kg_discovery_flow_list_item_duration);
            playButton = findView(R.id.kg_discovery_flow_list_item_play_button);
            playButton.setOnClickListener(clickListener);
            coverImage = findView(R.id.kg_discovery_flow_list_item_image);
            // The cover takes the adapter's coverWidth and a 16:9 height; for example, a width of
            // 1050 px gives 1050 × 9 / 16 = 590 px after integer division.
            ViewGroup.LayoutParams params = bigCoverLayout.getLayoutParams();
            params.width = coverWidth;
            params.height = params.width * 9 / 16;
            bigCoverLayout.setLayoutParams(params);

            specialLayout = findView(R.id.specialLayout);
            specialImage = findView(R.id.specialImg);
            specialTag = findView(R.id.specialTag);
            specialName = findView(R.id.specialName);
            singerName = findView(R.id.singerName);
            playButtonView = findView(R.id.btnPlay);
            specialLayout.setOnClickListener(clickListener);

            // The tag is set last, once every field is filled, and getView casts it back on reuse.
            itemView.setTag(this);
        }

        /**
         * Returns null instead of searching when there is no item view.
         */
        private <T extends View> T findView(@IdRes int id) {
            if (itemView != null) {
                return itemView.findViewById(id);
            }
            return null;
        }
    }
}
