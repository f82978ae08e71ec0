/*
 * Backs a music-circle feed list in which each row shows a user's shared or collected song, with
 * play, collect, follow and more actions. It can also insert one recommended-follow card at list
 * position 2. getCount, getItemViewType and getBean shift positions together: once a card is set
 * and there are more than two items, position 2 is the card and each later position maps to
 * dataList index minus one. Most controls send clicks to the constructor's listener with the bean
 * as the view tag, while the song areas get their own play listeners. updateVariableInfo merges
 * fresh stats into matching beans but does not notify the list itself.
 */
package com.zaltatro.android.musiccircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.msgchat.skin.KGTransPressLinearLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserExtraInfo;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.control.MusicZoneActionHandler;
import com.zaltatro.android.musiccircle.fragment.MusicZoneFollowFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneRecommendFragment;
import com.zaltatro.android.musiccircle.widget.PileLayout;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.ugc.wusing.view.HeadShrinkLinearLayout;
import com.zaltatro.android.userCenter.recommend.RecFollowCardView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class MusicZoneMediaAdapter extends AbstractKGAdapter<MusicZoneBean> {
    private DelegateFragment fragment;
    private View.OnClickListener clickListener;
    private long currentUserId;
    private UserBadgeHelper badgeHelper;
    private final int itemViewType;
    private final int recViewType;
    private final int extraViewType;
    /**
     * Index of the card row, or -1 when there is none. Only updateRecPosition sets it to 2, and it
     * is read only while hasRecCard() holds.
     */
    private int recPosition;
    private final String recViewTag;
    /**
     * The basic widget skin color at 6% alpha. It is computed once in the constructor and painted
     * behind the collect area, the cover image and the media area of every row.
     */
    int backgroundColor;
    private RecFollowCardView followCard;

    /**
     * Goes through getBean so callers get data items with the card offset already applied.
     */
    @Override
    public MusicZoneBean getItem(int position) {
        return getBean(position);
    }

    public MusicZoneMediaAdapter(DelegateFragment fragment, View.OnClickListener clickListener) {
        itemViewType = 0;
        recViewType = 1;
        extraViewType = 2;
        recPosition = -1;
        recViewTag = "REC_VIEW";
        this.fragment = fragment;
        this.clickListener = clickListener;
        this.currentUserId = UserVipHelper.getLoginUserId();
        this.badgeHelper = new UserBadgeHelper("音乐圈");

        backgroundColor = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), 0.06f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // The card row always uses followCard's own view and ignores convertView. It is tagged
        // with recViewTag so that a later reuse of that view can be detected.
        if (getItemViewType(position) == recViewType) {
            // 展示推荐关注卡片
            itemView = followCard.getView();
            itemView.setTag(recViewTag);
        } else if (getItemViewType(position) == itemViewType) {
            ViewHolder holder;
            // A recycled card view must not be bound as a feed row: its tag is the REC_VIEW string
            // and not a ViewHolder, so the cast below would fail. A fresh row is inflated instead.
            if (convertView == null || recViewTag.equals(convertView.getTag())) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_music_zone_list_new_item, parent, false);
                holder = new ViewHolder(itemView);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            MusicZoneBean bean = getBean(position);
            Glide.with(fragment).load(bean.userpic).error(R.drawable.icon_user_image_default).transform(new BitmapTransformation[]{new CircleCropTransformation(parent.getContext())}).into(holder.userAvatar);
            // The cover URL is a template, and its {size} placeholder is filled with 150. A null
            // music object loads null, which shows the error drawable.
            Glide.with(fragment).load(bean.music != null ? bean.music.getAlbumCoverUrl().replace("{size}", "150") : null).error(R.drawable.kg_new_album_default).into(holder.songImage);
            holder.userAvatar.setIsShowLabel(false);
            final MusicZoneUserExtraInfo userExtraInfo = bean.userExtraInfo;
            if (userExtraInfo != null) {
                // Label type: if the star flag is 1 and starinfoType is 0, the type is 1. In every
                // other case starinfoType is used as is, so flag 1 with starinfoType 3 gives 3.
                int starType = 0;
                if (userExtraInfo.isKugouStar == 1 && userExtraInfo.starinfoType == 0) {
                    starType = 1;
                } else {
                    starType = userExtraInfo.starinfoType;
                }
                CommentHelper.loadLabelIcon(holder.userAvatar, userExtraInfo.starinfoPic, starType);
            }
            holder.userNameView.setText(bean.username);
            holder.pubTimeView.setText(MusicZoneUtils.formatPublishTime(bean.collect_time));
            holder.songNameView.setText(bean.music != null ? bean.music.getSongName() : "");
            holder.singerNameView.setText(bean.music != null ? bean.music.getSingerName() : "");
            if (bean != null && bean.music != null) {
                // Sets a source label on the shared music object according to the host fragment
                // type. Fragments of any other type leave the source unchanged.
                if (fragment instanceof MusicZoneRecommendFragment) {
                    bean.music.setSource("音乐圈/推荐页");
                } else if (fragment instanceof MusicZoneFollowFragment) {
                    bean.music.setSource("音乐圈/关注页");
                }
            }

            holder.songItemLayout.setTag(bean);
            // The third argument is 0 for the recommend page and 1 for any other host.
            holder.songItemLayout.setOnClickListener(new MusicZoneActionHandler.MusicZonePlayListener(
                    holder.playIcon, fragment, fragment instanceof MusicZoneRecommendFragment ? 0 : 1, false));
            holder.mediaLayout.setTag(bean);
            holder.mediaLayout.setOnClickListener(new MusicZoneActionHandler.MusicZonePlayListener(
                    holder.playIcon, fragment, fragment instanceof MusicZoneRecommendFragment ? 0 : 1, false));
            boolean isShareType = bean.dynamic_type == 1;
            // Both labels are reset on every bind, because the branch below may have left the
            // collected text on the share label of a recycled row.
            holder.shareListView.setText("分享的歌");
            holder.playlistView.setText("收藏的歌");
            // Outcomes: dynamic_type 1 with listid > 0 shows the playlist label and hides the
            // share label. dynamic_type 1 with listid <= 0 hides the playlist label and shows the
            // share label with the collected text. Any other type hides the playlist label and
            // shows the share label with the shared text.
            holder.playlistView.setVisibility(isShareType && bean.listid > 0 ? View.VISIBLE : View.GONE);
            holder.shareListView.setVisibility(isShareType ? View.GONE : View.VISIBLE);
            if (isShareType && bean.listid <= 0) {
                holder.shareListView.setVisibility(View.VISIBLE);
                holder.shareListView.setText("收藏的歌");
            }

            if (holder.playlistView.getVisibility() == View.VISIBLE) {
                // The arrow gets explicit bounds of 4×6 dp, because setCompoundDrawables draws
                // nothing for a drawable whose bounds were never set.
                Drawable drawable = fragment.getResources().getDrawable(R.drawable.kg_music_zone_play_arrow_right);
                drawable.setBounds(0, 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 4.0f),
                        DisplayUtils.dip2px(KGCommonApplication.getContext(), 6.0f));
                holder.playlistView.setCompoundDrawables(null, null, drawable, null);
            }
            // A listener is attached only when the label is visible. On a recycled row an older
            // listener may stay on, but the label is then hidden.
            if (isShareType && bean.listid > 0) {
                holder.playlistView.setTag(bean);
                holder.playlistView.setOnClickListener(clickListener);
            }
            if (bean.userid == currentUserId) {
                // INVISIBLE rather than GONE keeps the space. Later in this method the bottom-area
                // logic reads this visibility to detect the user's own post.
                holder.moreButton.setVisibility(View.INVISIBLE);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(bean);
                holder.moreButton.setOnClickListener(clickListener);
            }

            if (bean.stat != null && bean.stat.collect_num > 0) {
                // When collect_num is greater than 0 the formatted count is shown, and otherwise
                // the plain collect label.
                holder.collectCountView.setText(String.valueOf(StringUtils.formatCount(bean.stat.collect_num)));
            } else {
                holder.collectCountView.setText("收藏");
            }

            // The accent color is used only when the count is shown and the user has collected the
            // song. An is_collect of 1 with a zero count keeps the skin color.
            if (bean.stat != null && bean.stat.collect_num > 0 && bean.stat.is_collect == 1) {
                holder.collectCountView.setTextColor(Color.parseColor("#FFF85D48"));
            } else {
                holder.collectCountView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            }

            holder.collectedIcon.setVisibility(bean.stat != null && bean.stat.is_collect == 1 ? View.VISIBLE : View.GONE);
            holder.collectButton.setVisibility(bean.stat != null && bean.stat.is_collect == 1 ? View.GONE : View.VISIBLE);
            final String songHash = bean.music != null ? bean.music.getHash() : null;
            // The pause icon is shown only when this song's hash matches the current playback hash
            // and playback is running. A missing music object, an empty hash or paused playback
            // all show the play icon.
            if (bean.music == null || TextUtils.isEmpty(songHash) || !songHash.equals(PlaybackServiceUtil.getCurrentHash()) || !PlaybackServiceUtil.isPlaying()) {
                holder.playIcon.setImageResource(R.drawable.kg_music_zone_song_play);
            } else {
                holder.playIcon.setImageResource(R.drawable.kg_music_zone_song_pause);
            }
            if (userExtraInfo != null) {
                badgeHelper.applyIconBadge(userExtraInfo.vip_type,
                        userExtraInfo.m_type,
                        holder.vipIcon, null, userExtraInfo.y_type, false);
            }
            // 设置关注按钮。
            if (fragment instanceof MusicZoneRecommendFragment) {
                // Follow controls and the similarity text are set only on the recommend page. On
                // other hosts these views keep whatever their layout or an earlier bind left.
                if (UserVipHelper.getLoginUserId() == (bean.userid)) {
                    holder.followButton.setVisibility(View.GONE);
                } else {
                    holder.followButton.setVisibility(View.VISIBLE);
                    // isFollowType treats followType 1 or 3 as already followed.
                    holder.followButton.updateFollowState(isFollowType(bean.followType), false);
                    holder.followButton.setTag(bean);
                    holder.followButton.setOnClickListener(clickListener);
                }
                // 设置相似描述
                if (TextUtils.isEmpty(bean.similar)) {
                    holder.similarView.setVisibility(View.GONE);
                } else {
                    holder.similarView.setVisibility(View.VISIBLE);
                    holder.similarView.setText(bean.similar);
                }
                holder.sourceInfoLayout.setVisibility(View.GONE);
            }

            holder.collectLayout.setBackgroundColor(backgroundColor);
            holder.songImage.setBackgroundColor(backgroundColor);
            holder.mediaLayout.setNormalColor(backgroundColor);

            holder.collectLayout.setTag(bean);
            holder.collectLayout.setOnClickListener(clickListener);

            holder.userAvatar.setTag(bean);
            holder.userAvatar.setOnClickListener(clickListener);

            holder.userNameView.setTag(bean);
            holder.userNameView.setOnClickListener(clickListener);
            if (bean.stat != null && bean.stat.play_list != null) {
                // Recycled rows still hold the avatars of an earlier bind, so the pile is cleared
                // first. At most five avatars are added: a play_list of 8 shows five, while the
                // count text uses stat.play_num.
                holder.avatarPileLayout.removeAllViews();
                for (int i = 0; i < bean.stat.play_list.size() && i < 5; i++) {
                    MusicZoneUserBean playUser = bean.stat.play_list.get(i);
                    KGCommonCircularImageView avatarView = (KGCommonCircularImageView) ((LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kg_music_zone_avatar, holder.avatarPileLayout, false);
                    com.bumptech.glide.Glide.with(fragment).load(playUser.pic).error(R.drawable.icon_user_image_default).into(avatarView);
                    holder.avatarPileLayout.addView(avatarView);
                }
                holder.playCountView.setText(String.format(fragment.getResources().getString(R.string.kg_music_zone_play_user_count), StringUtils.formatCount(bean.stat != null ? bean.stat.play_num : 0)));
                holder.avatarPileLayout.setVisibility(View.VISIBLE);
                holder.playCountView.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.placeHoldView.setVisibility(View.GONE);
            } else {
                // With no play list, the user's own post (more button INVISIBLE) hides the whole
                // bottom area and shows the placeholder. Any other post keeps the bottom area but
                // hides the pile and the count.
                if (View.INVISIBLE == holder.moreButton.getVisibility()) {
                    holder.bottomLayout.setVisibility(View.GONE);
                    holder.placeHoldView.setVisibility(View.VISIBLE);
                } else {
                    holder.avatarPileLayout.setVisibility(View.GONE);
                    holder.playCountView.setVisibility(View.GONE);
                    holder.placeHoldView.setVisibility(View.GONE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        return itemView;
    }

    /**
     * Matches each value to the first bean with the same owner id and the same song hash, copies
     * that bean's fileid into the value, and installs the value as the bean's stat. The cost grows
     * with values × beans. Values with an empty hash, and null values, never match, and a null
     * list is ignored.
     */
    public void updateVariableInfo(List<MusicZoneVariableBean> values) {
        if (values == null) {
            return;
        }
        ArrayList<MusicZoneBean> beans = getDataList();
        // The timestamp is used only to log the elapsed time in debug builds.
        long time = System.currentTimeMillis();
        for (MusicZoneVariableBean value : values) {
            if (value == null) {
                continue;
            }
            for (MusicZoneBean currentBean : beans) {
                if (currentBean != null && value.owner == currentBean.userid && currentBean.music != null && !TextUtils.isEmpty(value.hash) && value.hash.equals(currentBean.music.getHash())) {
                    value.fileid = currentBean.fileid;
                    currentBean.stat = value;
                    break;
                }
            }
        }
        if (DebugLog.isDebug()) {
            DebugLog.log("MusicZoneNewAdapter", "updateVariableInfo-->,totaltime=" + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Example: 5 items with the card at 2 give a count of 6. Positions 0 and 1 map to indexes 0
     * and 1, position 3 maps to index 2, and position 5 maps to index 4. Position 0, the card
     * position itself and the no-card case fall through to super.getItem.
     */
    public MusicZoneBean getBean(int position) {
        if (hasRecCard() && position > 0) {
            if (position < recPosition) {
                return (MusicZoneBean) dataList.get(position);
            } else if (position > recPosition) {
                return (MusicZoneBean) dataList.get(position - 1);
            }
        }
        return (MusicZoneBean) super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With a card present, position 2 is view type 1 (card) and every other position is type 0
        // (feed row).
        if (hasRecCard()) {
            if (position == recPosition) {
                return recViewType;
            } else {
                return itemViewType;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        if (hasRecCard()) {
            // Refreshes recPosition as a side effect, so the card index is set before the list
            // asks for view types.
            updateRecPosition();
            return dataList.size() + 1;
        }
        return super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        if (hasRecCard()) {
            // extraViewType is 2, used here as the number of view types (0 and 1) and not as a
            // type id.
            return extraViewType;
        }
        return super.getViewTypeCount();
    }

    // 设置推荐卡片
    public void setRecFollowCard(RecFollowCardView card) {
        // A null card turns the insertion off. The show event is tracked only when the card will
        // really appear, that is, when there are more than two items.
        followCard = card;
        updateRecPosition();
        notifyDataSetChanged();
        if (hasRecCard()) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.REC_FOLLOW_CARD_SHOW));
        }
    }

    public void clearRecCard() {
        recPosition = -1;
        followCard = null;
        notifyDataSetChanged();
    }

    /**
     * With two or fewer items recPosition keeps its old value. That is harmless, because
     * hasRecCard() is then false and the value is not read.
     */
    private void updateRecPosition() {
        if (dataList != null) {
            if (dataList.size() > 2) {
                recPosition = 2;
            }
        } else {
            recPosition = -1;
        }
    }

    /**
     * The card needs more than two items, so that it always comes after the first two feed rows.
     */
    private boolean hasRecCard() {
        return followCard != null && dataList != null && dataList.size() > 2;
    }

    private boolean isFollowType(int followType) {
        return 3 == followType || 1 == followType;
    }

    private class ViewHolder {
        KGCircularImageViewWithLabel userAvatar;
        TextView userNameView;
        TextView pubTimeView;
        TextView playlistView;
        TextView shareListView;
        SkinBasicTransIconBtn moreButton;
        View songItemLayout;
        View rootView;
        ImageView songImage;
        TextView songNameView;
        TextView singerNameView;
        SkinBasicTransIconBtn collectButton;
        View emptyBottomView;
        ImageView playIcon;
        PileLayout avatarPileLayout;
        SkinSecondaryIconText playCountView;
        KGTransPressLinearLayout mediaLayout;
        FollowTextView followButton;
        TextView collectCountView;
        LinearLayout sourceInfoLayout;
        RelativeLayout bottomLayout;
        ImageView collectedIcon;
        ImageView vipIcon;
        LinearLayout collectLayout;
        View placeHoldView;
        TextView similarView;
        HeadShrinkLinearLayout userNameLayout;

        public ViewHolder(View view) {
            view.setTag(this);
            // rootView must be assigned before any findView call, or every lookup below would
            // return null.
            this.rootView = view;
            userAvatar = findView(R.id.userImg);
            userNameView = findView(R.id.userName);
            pubTimeView = findView(R.id.pubTime);
            playlistView = findView(R.id.userPlaylist);
            shareListView = findView(R.id.userShareList);
            moreButton = findView(R.id.userMore);
            songItemLayout = findView(R.id.llSongItem);
            mediaLayout = findView(R.id.ll_media);
            songImage = findView(R.id.songImg);
            songNameView = findView(R.id.songName);
            singerNameView = findView(R.id.singerName);
            collectButton = findView(R.id.btnCollect);
            emptyBottomView = findView(R.id.emptyBottom);
            playIcon = findView(R.id.songPlayIcon);
            avatarPileLayout = findView(R.id.pile_layout);
            playCountView = findView(R.id.playCount);
            followButton = findView(R.id.kg_flow_rec_follow_btn);
            followButton.setNormalPressedEffectEnabled(true);
            collectCountView = findView(R.id.tv_collect_count);
            sourceInfoLayout = findView(R.id.ll_source_info);
            bottomLayout = findView(R.id.kg_music_zone_item_bottom);
            collectedIcon = findView(R.id.btnCollected);
            vipIcon = findView(R.id.iv_vip_mp);
            collectLayout = findView(R.id.ll_collect);
            placeHoldView = findView(R.id.place_hold_view);
            similarView = findView(R.id.tv_similar);
            userNameLayout = findView(R.id.ll_user_name);
        }

        /**
         * The generic return type is inferred from the target field. A view whose class does not
         * match fails with ClassCastException at the assignment and not inside this method.
         */
        private <T extends View> T findView(@IdRes int id) {
            return rootView != null ? rootView.findViewById(id) : null;
        }
    }
}
