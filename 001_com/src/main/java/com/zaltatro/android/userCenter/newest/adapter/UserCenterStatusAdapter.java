/*
 * Drives a RecyclerView that shows a user's status feed, either as one placeholder row (empty,
 * refresh or loading) or as status rows with an optional loading footer. Data comes in through
 * setStatuses or mergeStatuses; the merge removes duplicates by statusId, sorts newest first by
 * addTime and clears the cached date positions. Each bind first resets the reused row, then draws
 * the date header from the shared dateIndex cache, and then fills the part for the status type:
 * song, song list, photos, article, video or text. Clicks go to an optional
 * OnStatusActionListener, and a like tap updates the entity and the row before that listener hears
 * of it. The show flags and the footer flag feed getItemCount and getItemViewType, so they must be
 * set before the list is notified of a change.
 */
package com.zaltatro.android.userCenter.newest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.uiloader.utils.ImageSizeUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.FlowTextView;
import com.zaltatro.android.userCenter.newest.UserCenterStatusHelper;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.android.userCenter.newest.view.UserCenterPhotoGridView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Status rows index straight into statuses; the footer can only come after the last status, so a
 * status position never needs an offset.
 */
public class UserCenterStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May stay null. Every click handler checks it before calling, so with no listener the taps do
     * nothing beyond their tracking events.
     */
    private UserCenterStatusAdapter.OnStatusActionListener listener;
    private Context context;
    private DelegateFragment fragment;
    /**
     * A single instance is shared by playView, picView and playBgView of every row: a 54dp square
     * placed below the type text. resetItemViews puts it back on each bind.
     */
    private RelativeLayout.LayoutParams iconLayoutParams;
    /**
     * Full content width at a 16:9 ratio, used only for video covers and their play background.
     */
    private RelativeLayout.LayoutParams photoLayoutParams;
    /**
     * Replaced each time applyBitmapSize runs, so it only holds the size of the last bitmap
     * measured.
     */
    private RelativeLayout.LayoutParams bitmapLayoutParams;
    /**
     * setStatuses stores the caller's list itself, so later merges and sorts change that same list
     * object.
     */
    private List<UCenterStatusEntity> statuses = new ArrayList<>();
    /**
     * Maps "year-month-day" keys, and bare year keys, to the position of the row that last drew
     * that header. It is created lazily in bindDate and cleared whenever the list changes, because
     * the stored positions would then point at other rows.
     */
    private HashMap<String, Integer> dateIndex;
    /**
     * Screen width less 72dp. It sets the width of video covers.
     */
    private int contentWidth;
    /**
     * When true, one extra row sits at index statuses.size().
     */
    private boolean loadingFooter;
    private LayoutInflater inflater;
    /**
     * When any of these three flags is true, the list shows a single placeholder row. Empty wins
     * over refresh, and refresh wins over loading.
     */
    private boolean showEmpty = false;
    private boolean showRefresh = false;
    private boolean showLoading = false;
    private RelativeLayout.LayoutParams longDividerParams;
    private RelativeLayout.LayoutParams shortDividerParams;
    /**
     * Each icon is loaded and tinted once, and the same Drawable objects go on every row.
     */
    private Drawable commentIcon;
    private Drawable shareIcon;
    private Drawable arrowIcon;
    private GuestUserInfoEntity guestInfo;

    /**
     * The context comes from the fragment's activity once. It is kept for inflating rows, loading
     * resources, starting activities and Glide requests.
     */
    public UserCenterStatusAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        inflater = LayoutInflater.from(context);
        initResources();
    }

    public void setGuestInfo(GuestUserInfoEntity guestInfo) {
        this.guestInfo = guestInfo;
    }

    /**
     * None of the three setters notifies the adapter, so the caller must refresh the list for the
     * change to show.
     */
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setShowRefresh(boolean showRefresh) {
        this.showRefresh = showRefresh;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Sizes are worked out once from the screen. If 72dp is 216 px on a 1080 px wide screen,
     * contentWidth is 864 and the 16:9 photo height is 864 * 9 / 16 = 486.
     */
    private void initResources() {
        iconLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 54.0F), DisplayUtils.dipToPx(context, 54.0F));
        // This keeps the play icon and the cover below the type text in the row's RelativeLayout.
        iconLayoutParams.addRule(RelativeLayout.BELOW, R.id.kg_ucenter_status_item_type);
        contentWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 72.0F);
        int photoHeight = contentWidth * 9 / 16;
        photoLayoutParams = new RelativeLayout.LayoutParams(contentWidth, photoHeight);
        // Width -1 is MATCH_PARENT and height is 1 px. The long divider is inset 60dp for rows
        // that continue a day; the short one is inset 12dp for rows that start a new day header.
        longDividerParams = new RelativeLayout.LayoutParams(-1, 1);
        longDividerParams.leftMargin = DisplayUtils.dipToPx(context, 60.0F);
        shortDividerParams = new RelativeLayout.LayoutParams(-1, 1);
        shortDividerParams.leftMargin = DisplayUtils.dipToPx(context, 12.0F);

        // setCompoundDrawables draws a drawable at its own bounds, so each icon needs setBounds to
        // its minimum size or it would not show.
        commentIcon = context.getResources().getDrawable(R.drawable.kg_newest_usercenter_comment_ic);
        // The tint is read from the skin once, here, so a row only shows the colors that were
        // current when the adapter was built.
        commentIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
        commentIcon.setBounds(0, 0, commentIcon.getMinimumWidth(), commentIcon.getMinimumHeight());

        shareIcon = context.getResources().getDrawable(R.drawable.kg_newest_usercenter_share_ic);
        shareIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
        shareIcon.setBounds(0, 0, shareIcon.getMinimumWidth(), shareIcon.getMinimumHeight());

        arrowIcon = context.getResources().getDrawable(R.drawable.kg_newest_usercenter_arrow_ic);
        arrowIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)));
        arrowIcon.setBounds(0, 0, arrowIcon.getMinimumWidth(), arrowIcon.getMinimumHeight());
    }

    /**
     * Replaces the list and drops the cached header positions. Unlike mergeStatuses, it leaves the
     * empty, refresh and loading flags as they are.
     */
    public void setStatuses(List<UCenterStatusEntity> statuses) {
        this.statuses = statuses;

        if (dateIndex != null)
            dateIndex.clear();

        notifyDataSetChanged();
    }

    /**
     * Each new status is compared by statusId with every stored one. A match replaces the stored
     * entry unless insertOnly is set, and a new status is appended. For example, stored A(addTime
     * 100) and B(90) merged with B'(90) and C(95), with insertOnly false, gives A, C, B' after
     * sorting.
     */
    public void mergeStatuses(List<UCenterStatusEntity> newStatuses, boolean insertOnly) {
        // Null or empty input changes nothing and sends no notification.
        if (CollectionUtils.isEmpty(newStatuses))
            return;

        // Guards against a null list that setStatuses may have stored.
        if (statuses == null) {
            statuses = new ArrayList<>();
        }

        List<UCenterStatusEntity> groupStatuses = new ArrayList<>();
        boolean dataChanged = false;

        for (UCenterStatusEntity newStatus : newStatuses) {
            boolean needInsert = true;

            // The scan does not stop at the first match, so every stored entry with this statusId
            // is replaced by the same new status.
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).statusId == newStatus.statusId) {
                    if (!insertOnly) {
                        statuses.set(i, newStatus);
                        dataChanged = true;
                    }
                    needInsert = false;
                }
            }

            if (needInsert) {
                groupStatuses.add(newStatus);
            }
        }

        // Adding real rows clears all three placeholder flags, so getItemCount goes back to
        // counting statuses.
        if (!CollectionUtils.isEmpty(groupStatuses)) {
            statuses.addAll(groupStatuses);

            showEmpty = false;
            showRefresh = false;
            showLoading = false;
            dataChanged = true;
        }

        if (dataChanged) {
            // The list is re-sorted newest first, and dateIndex is cleared because rows may have
            // moved to other positions.
            Collections.sort(statuses, timeComparator);

            if (dateIndex != null)
                dateIndex.clear();

            notifyDataSetChanged();
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The footer's position is always statuses.size(), so that is the index passed to the insert
     * and remove notices.
     */
    public void setLoadingFooter(boolean loadingFooter) {
        if (loadingFooter) {
            this.loadingFooter = true;
            notifyItemInserted(statuses.size());
        } else {
            this.loadingFooter = false;
            notifyItemRemoved(statuses.size());
        }
    }

    /**
     * Row codes are 1 footer, 2 status, 3 refresh, 4 empty and 5 loading. The placeholder flags
     * are checked first so they hide the whole list.
     */
    @Override
    public int getItemViewType(int position) {
        if (showEmpty)
            return 4;

        if (showRefresh)
            return 3;

        if (showLoading)
            return 5;

        if (loadingFooter) {
            // With 10 statuses and the footer on, getItemCount is 11 and only position 10 is the
            // footer.
            if (position == getItemCount() - 1) {
                //Footer view type
                return 1;
            } else {
                return 2;
            }
        }

        return 2;
    }

    /**
     * Types 1, 3, 4 and 5 get their own layouts; type 2, and any other code, falls through to the
     * status row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.loading_layout2, parent, false);
            return new FooterViewHolder(view);
        }

        if (viewType == 4) {
            View view = inflater.inflate(R.layout.kg_ucenter_empty_layout, parent, false);
            return new EmptyViewHolder(view);
        }

        if (viewType == 5) {
            View view = inflater.inflate(R.layout.kg_ucenter_loading_layout, parent, false);
            return new LoadingViewHolder(view);
        }

        if (viewType == 3) {
            View view = inflater.inflate(R.layout.refresh_layout, parent, false);
            return new RefreshViewHolder(view);
        }

        View view = inflater.inflate(R.layout.kg_newest_usercenter_status_item, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A placeholder takes up the whole list as one row, whatever statuses holds.
        if (showEmpty || showRefresh || showLoading)
            return 1;

        if (loadingFooter) {
            return statuses.size() + 1;
        } else {
            return statuses.size();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<UCenterStatusEntity> getStatuses() {
        return statuses;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its text is set in onBindViewHolder, not by the layout.
         */
        private TextView messageView;

        public EmptyViewHolder(View view) {
            super(view);
            messageView = (TextView) view.findViewById(R.id.textViewMessage);
        }
    }

    class RefreshViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its click handler is attached in onBindViewHolder and forwards to onRetry.
         */
        private Button refreshButton;

        public RefreshViewHolder(View view) {
            super(view);
            refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        }
    }

    /**
     * Holds the views of one status row. boundEntity names the status the row is showing now, so
     * image callbacks that finish late can tell whether the row was reused.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {
        LinearLayout starLayout;
        ImageView starIcon;
        TextView starText;
        TextView commentText;
        TextView shareText;
        TextView timeText;
        FlowTextView typeText;
        ImageView picView;
        ImageView playView;
        LinearLayout contentLayout;
        TextView titleText;
        TextView alertText;
        TextView moreText;
        //动态图片列表
        UserCenterPhotoGridView photoGrid;
        // 时长
        TextView durationText;
        TextView yearText;
        TextView monthText;
        View lineView;
        RelativeLayout contentRLayout;
        LinearLayout clickLayout;
        View statusItemView;
        // 未更多
        TextView noMoreText;
        View noMoreLine;

        ImageView newPicView;
        View playBgView;
        ImageView videoPlayView;
        /**
         * Written at the start of each status bind, before any image load begins.
         */
        UCenterStatusEntity boundEntity;

        public StatusViewHolder(View view) {
            super(view);

            starLayout = (LinearLayout) view.findViewById(R.id.kg_ucenter_status_item_star_layout);
            starIcon = (ImageView) view.findViewById(R.id.kg_ucenter_status_item_star_icon);
            starText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_star);
            commentText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_comment);
            shareText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_share);
            timeText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_time);
            typeText = (FlowTextView) view.findViewById(R.id.kg_ucenter_status_item_type);
            picView = (ImageView) view.findViewById(R.id.kg_ucenter_status_item_pic);
            playView = (ImageView) view.findViewById(R.id.kg_ucenter_status_item_play);
            contentLayout = (LinearLayout) view.findViewById(R.id.kg_ucenter_status_item_layout);
            titleText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_title);
            alertText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_alert);
            moreText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_more);
            photoGrid = (UserCenterPhotoGridView) view.findViewById(R.id.kg_ucenter_status_item_grid);
            durationText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_duration);
            yearText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_year);
            monthText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_month);
            lineView = view.findViewById(R.id.kg_ucenter_status_item_line);
            contentRLayout = (RelativeLayout) view.findViewById(R.id.kg_ucenter_status_item_rlayout);
            clickLayout = (LinearLayout) view.findViewById(R.id.kg_ucenter_status_item_click);
            statusItemView = view.findViewById(R.id.kg_ucenter_status_item_view);
            noMoreText = (TextView) view.findViewById(R.id.kg_ucenter_status_item_no_more);
            noMoreLine = view.findViewById(R.id.kg_ucenter_status_item_no_more_line);

            newPicView = (ImageView) view.findViewById(R.id.kg_ucenter_status_item_new_pic);
            playBgView = view.findViewById(R.id.kg_ucenter_status_item_play_bg);
            videoPlayView = (ImageView) view.findViewById(R.id.kg_ucenter_status_item_video_play);
        }
    }

    /**
     * Only status, empty and refresh rows get data. Footer and loading rows show their layouts as
     * inflated.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            final UCenterStatusEntity entity = statuses.get(position);

            final StatusViewHolder statusHolder = (StatusViewHolder) holder;
            // Set before the image loads start so the bitmap callbacks in bindPictures compare
            // against the right entity.
            statusHolder.boundEntity = entity;
            statusHolder.commentText.setCompoundDrawables(commentIcon, null, null, null);
            statusHolder.moreText.setCompoundDrawables(null, null, arrowIcon, null);
            // The title is set before resetItemViews runs, because the reset changes visibility
            // and line count but not text.
            statusHolder.titleText.setText(entity.title);

            // holder复位
            resetItemViews(statusHolder);

            //动态时间展示
            bindDate(statusHolder, entity.addTime, position);

            // The first row has no divider above it. bindDate has already picked the divider's
            // inset for this row.
            statusHolder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // A zero count shows a fixed label instead of the number. formatCount handles any
            // positive count.
            if (entity.commentCount > 0) {
                statusHolder.commentText.setText(NumberFormatUtils.formatCount(entity.commentCount));
            } else {
                statusHolder.commentText.setText("评论");
            }

            statusHolder.shareText.setCompoundDrawables(shareIcon, null, null, null);
            if (entity.shareCount > 0) {
                statusHolder.shareText.setText(NumberFormatUtils.formatCount(entity.shareCount));
            } else {
                statusHolder.shareText.setText("分享");
            }

            // Type 2 is a shared song, 3 a song list with a song count, 1 photos, 5 an article, 6
            // and 4 videos, and 7 text with an optional song and photos. Any other type keeps the
            // state left by resetItemViews.
            bindLikeState(statusHolder, entity);
            if (entity.type == 2) {
                //type和内容视图展示
                statusHolder.typeText.setText("分享歌曲");
                //歌曲视图展示
                bindSong(entity, statusHolder);
            } else if (entity.type == 3) {
                //type
                statusHolder.typeText.setText("发布了投稿歌单");
                //歌单视图展示
                statusHolder.alertText.setVisibility(View.VISIBLE);
                statusHolder.titleText.setText(entity.title);
                // The song count is followed by a fixed suffix in the alert line.
                statusHolder.alertText.setText(entity.songCount + "首歌");
                statusHolder.playBgView.setVisibility(View.VISIBLE);
                Glide.with(context).load(entity.imgUrl).error(R.drawable.kg_ucenter_status_photo_small_default).into(statusHolder.picView);
            } else if (entity.type == 1) {
                // Photos are bound only when imgUrls has entries, and the header counts those
                // URLs.
                if (!CollectionUtils.isEmpty(entity.imgUrls)) {
                    // type
                    statusHolder.typeText.setText("上传了" + entity.imgUrls.size() + "张照片");
                    //照片视图显示
                    bindPictures(entity, statusHolder);
                }
            } else if (entity.type == 5) {
                //文章视图显示
                statusHolder.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onPictureClick(statusHolder.picView, entity);
                        }
                    }
                });
                Glide.with(context).load(entity.imgUrl).error(R.drawable.kg_ucenter_status_photo_small_default).into(statusHolder.picView);
                statusHolder.typeText.setText("发布了文章");
                statusHolder.alertText.setVisibility(View.GONE);
                statusHolder.titleText.setText("" + entity.title);
                // Article titles may wrap to two lines; resetItemViews sets the limit back to one.
                statusHolder.titleText.setMaxLines(2);
                statusHolder.playBgView.setVisibility(View.VISIBLE);
            } else if (entity.type == 6
                    || entity.type == 4) {
                //视频展示
                String imgUrl;
                String desc;
                int duration;

                // Type 6 takes its cover and duration from the first entry of videos, so that list
                // must hold at least one video.
                if (entity.type == 6) {
                    desc = entity.videoDesc;
                    duration = entity.videos.get(0).duration;
                    imgUrl = entity.videos.get(0).coverUrl;
                } else {
                    desc = entity.title;
                    duration = entity.duration;
                    imgUrl = entity.imgUrl;
                }

                statusHolder.typeText.setText(desc);
                statusHolder.contentLayout.setVisibility(View.GONE);
                statusHolder.alertText.setVisibility(View.GONE);
                statusHolder.titleText.setVisibility(View.GONE);
                // Video covers use the full-width 16:9 size in place of the 54dp icon size set by
                // the reset.
                statusHolder.picView.setLayoutParams(photoLayoutParams);
                statusHolder.playBgView.setLayoutParams(photoLayoutParams);
                statusHolder.playBgView.setVisibility(View.VISIBLE);
                // The duration label is shown only for a positive duration; otherwise the reset
                // has already hidden it.
                if (duration > 0) {
                    statusHolder.durationText.setText(UserCenterStatusHelper.formatDuration(duration));
                    statusHolder.durationText.setVisibility(View.VISIBLE);
                }
                statusHolder.videoPlayView.setVisibility(View.VISIBLE);

                Glide.with(context).load(imgUrl).asBitmap().placeholder(R.drawable.kg_ucenter_status_default).into(statusHolder.picView);
            } else if (entity.type == 7) {
                // type
                statusHolder.typeText.setText(entity.content);
                //歌曲视图展示
                if (entity.songInfo != null) {
                    // With song info the song block is filled; without it the whole content area
                    // is hidden.
                    bindSong(entity, statusHolder);
                } else {
                    statusHolder.contentRLayout.setVisibility(View.GONE);
                    statusHolder.contentLayout.setVisibility(View.GONE);
                    statusHolder.alertText.setVisibility(View.GONE);
                    statusHolder.titleText.setVisibility(View.GONE);
                }

                //照片视图显示
                bindPictures(entity, statusHolder);
            }

            // All listeners are attached again on each bind because they capture this position's
            // entity. A reused row must not keep sending an old status.
            statusHolder.videoPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(entity);
                    }
                }
            });
            statusHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(statusHolder.playView, entity);
                    }
                }
            });

            // The tracking event is sent first, so it is recorded even when no listener is set.
            statusHolder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                            EasyTraceIds.CLICK_STATUS_MORE));

                    if (listener != null) {
                        listener.onMoreClick(entity);
                    }
                }
            });

            // The play icon view is passed along with the entity to onPictureClick.
            statusHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPictureClick(statusHolder.playView, entity);
                    }
                }
            });

            statusHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(entity);
                    }
                }
            });

            statusHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(entity);
                    }
                }
            });

            statusHolder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                            EasyTraceIds.CLICK_STATUS_COMMENT));

                    if (listener != null) {
                        listener.onCommentClick(entity, true);
                    }
                }
            });

            statusHolder.shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick(entity);
                    }
                }
            });

            // Tapping like with no signed-in user opens the login screen and changes nothing.
            // Otherwise the like state flips on the entity and the row is redrawn before the
            // listener is told. For example, likeCount 0 with hasLike false becomes 1 and true,
            // and the label shows the formatted count.
            statusHolder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                            EasyTraceIds.CLICK_STATUS_LIKE));

                    // The login check and the toggle both sit inside this check, so with no
                    // listener only the tracking event happens.
                    if (listener != null) {

                        if (!UserVipHelper.hasLoginUser()) {
                            Intent intent = new Intent(context, KgUserLoginAndRegActivity.class);
                            context.startActivity(intent);
                            return;
                        }

                        if (entity.hasLike) {
                            entity.hasLike = false;
                            entity.likeCount--;
                        } else {
                            entity.hasLike = true;
                            entity.likeCount++;
                        }

                        bindLikeState(statusHolder, entity);
                        listener.onLikeClick(entity);
                    }
                }
            });

            statusHolder.noMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The end-of-list marker shows on the last row only while there is no footer. With 10
            // statuses and no footer, that is position 9.
            if (!loadingFooter && position == getItemCount() - 1) {
                statusHolder.noMoreLine.setVisibility(View.VISIBLE);
                statusHolder.noMoreText.setVisibility(View.VISIBLE);
            } else {
                statusHolder.noMoreLine.setVisibility(View.GONE);
                statusHolder.noMoreText.setVisibility(View.GONE);
            }

        } else if (getItemViewType(position) == 4) {
            ((EmptyViewHolder) holder).messageView.setText("暂无动态");
        } else if (getItemViewType(position) == 3) {
            ((RefreshViewHolder) holder).refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });
        }
    }

    /**
     * Sorts by descending addTime. Long.signum turns the long difference into -1, 0 or 1 without
     * the overflow a cast to int could cause. With s1 at 100 and s2 at 200 it returns 1, so s2
     * comes first.
     */
    private Comparator<UCenterStatusEntity> timeComparator = new Comparator<UCenterStatusEntity>() {
        @Override
        public int compare(UCenterStatusEntity s1, UCenterStatusEntity s2) {
            return compareByTime(s1, s2);
        }

        public int compareByTime(UCenterStatusEntity s1, UCenterStatusEntity s2) {
            return Long.signum(s2.addTime - s1.addTime);
        }
    };

    /**
     * Handles two data shapes: imgUrls with one width and height on the entity, and photos with a
     * size for each photo. One image goes to newPicView; two or more go to the grid.
     */
    private void bindPictures(final UCenterStatusEntity entity, final StatusViewHolder holder) {
        boolean photoGridFlag = false;
        String imgUrl = "";
        int photoWidth = 0;
        int photoHeight = 0;
        ArrayList<String> imgUrlList = new ArrayList<>();

        //新老数据格式转换
        if (CollectionUtils.isEmpty(entity.imgUrls)) {
            if (CollectionUtils.isEmpty(entity.photos)) {
                return;
            }
            // A single photo is scaled so its longer side is 160dp. If 160dp is 480 px, a 1200x800
            // photo becomes 480x320, and an 800x1200 one becomes 320x480.
            if (entity.photos.size() == 1) {
                photoWidth = entity.photos.get(0).width;
                photoHeight = entity.photos.get(0).height;
                imgUrl = entity.photos.get(0).url;

                if (photoWidth > photoHeight) {
                    photoHeight = photoHeight * DisplayUtils.dipToPx(context, 160.0F) / photoWidth;
                    photoWidth = DisplayUtils.dipToPx(context, 160.0F);
                } else {
                    photoWidth = photoWidth * DisplayUtils.dipToPx(context, 160.0F) / photoHeight;
                    photoHeight = DisplayUtils.dipToPx(context, 160.0F);
                }
            } else {
                // Each grid URL is resized using that photo's own width and height.
                for (UCenterStatusEntity.PhotoInfo photoInfo : entity.photos) {
                    imgUrlList.add(ImageSizeUtils.getResizedUrl(photoInfo.url, photoInfo.width, photoInfo.height));
                }
                photoGridFlag = true;
            }
        } else {
            // The entity's width and height start unknown, but applyBitmapSize writes the measured
            // size back. So a later bind of the same status takes the fixed-size path below.
            if (entity.imgUrls.size() == 1) {
                photoWidth = entity.imgWidth;
                photoHeight = entity.imgHeight;
                imgUrl = entity.imgUrl;
            } else {
                photoGridFlag = true;
                // The grid uses the entity's own URL list, not a copy.
                imgUrlList = entity.imgUrls;
            }
        }

        if (!photoGridFlag) {
            // A known size lets the view be sized before loading. A zero width means the size has
            // to come from the downloaded bitmap.
            if (photoWidth > 0) {
                LinearLayout.LayoutParams photoLayoutParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
                photoLayoutParams.bottomMargin = DisplayUtils.dipToPx(context, 5.0F);
                holder.newPicView.setLayoutParams(photoLayoutParams);
                holder.newPicView.setVisibility(View.VISIBLE);

                // The request asks for an image at the same pixel size the view will show.
                String fixedUrl = ImageSizeUtils.getResizedUrl(imgUrl, photoWidth, photoHeight);
                Glide.with(context).load(fixedUrl).error(R.drawable.kg_ucenter_status_default).into(holder.newPicView);
            } else {
                holder.newPicView.setVisibility(View.VISIBLE);
                // The bitmap arrives later; the boundEntity checks stop a row that has been reused
                // for another status from being resized or overwritten by this old request.
                Glide.with(context).load(imgUrl).asBitmap().placeholder(R.drawable.kg_ucenter_status_default)
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                setBitmap((Bitmap) resource, glideAnimation);
                            }

                            public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (holder.boundEntity == entity) {
                                    applyBitmapSize(entity, holder.newPicView, bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // The fallback image is set only if the row still shows this
                                // status.
                                if (holder.boundEntity == entity) {
                                    holder.newPicView.setImageResource(R.drawable.kg_ucenter_status_default);
                                }
                            }
                        });
            }

            // Copied into a final local so the click handler can capture the URL chosen above.
            final String url = imgUrl;
            holder.newPicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                            EasyTraceIds.CLICK_STATUS_PICTURE));

                    if (listener != null) {
                        listener.onPhotoClick(url);
                    }
                }
            });
        } else {
            //初始化image数组
            bindPhotoGrid(holder.photoGrid, imgUrlList);

            // The grid click passes this URL list and the tapped cell index.
            final ArrayList<String> gridUrls = imgUrlList;
            holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                            EasyTraceIds.CLICK_STATUS_PICTURE));

                    if (listener != null) {
                        listener.onGridPhotoClick(gridUrls, position);
                    }
                }
            });

            // A touch on the grid that misses every cell counts as a tap on the whole status;
            // returning false leaves the touch for further handling.
            holder.photoGrid.setOnTouchInvalidPositionListener(new UserCenterPhotoGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int position) {
                    if (listener != null)
                        listener.onItemClick(entity);

                    return false;
                }
            });
        }
    }

    /**
     * Fills the song block. entity.songInfo is used when present; otherwise the flat song fields on
     * the entity are used. The KGMusic built here is used only to pick the play or pause icon by
     * comparing it with the current track.
     */
    private void bindSong(UCenterStatusEntity entity, final StatusViewHolder holder) {
        holder.titleText.setVisibility(View.VISIBLE);
        holder.alertText.setVisibility(View.VISIBLE);

        KGMusic song = new KGMusic();
        if (entity.songInfo != null) {
            // An empty singer name is replaced with a fixed label on the entity itself, so the
            // change stays after this bind.
            if (TextUtils.isEmpty(entity.songInfo.singerName)) {
                entity.songInfo.singerName = "未知歌手";
            }

            holder.titleText.setText(entity.songInfo.name);
            holder.alertText.setText(entity.songInfo.singerName);
            // The {size} placeholder in the cover URL is set to 150 before loading.
            String imgSongUrl = entity.songInfo.cover.replace("{size}", "150");
            Glide.with(context).load(imgSongUrl).error(R.drawable.kg_ucenter_status_song_default).into(holder.picView);

            song.setHashValue(entity.songInfo.hash);
            song.setDisplayName(entity.songInfo.name);
            song.setMixId(entity.songInfo.albumAudioId);
            // Both branches set the same source type on the KGMusic.
            song.setSourceType(2730);
        } else {
            holder.titleText.setText(entity.songName);
            holder.alertText.setText(entity.singerName);
            String imgSongUrl = entity.imgUrl.replace("{size}", "150");
            Glide.with(context).load(imgSongUrl).error(R.drawable.kg_ucenter_status_song_default).into(holder.picView);

            song.setHashValue(entity.hash);
            song.setDisplayName(entity.title);
            song.setMixId(entity.mixId);
            song.setSourceType(2730);
        }

        holder.playView.setVisibility(View.VISIBLE);
        // The pause icon shows only when this song is the current track and playback is running;
        // every other case shows the play icon.
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                holder.playView.setImageResource(R.drawable.kg_newest_usercenter_song_pause);
            } else {
                holder.playView.setImageResource(R.drawable.kg_newest_usercenter_song_play);
            }
        } else {
            holder.playView.setImageResource(R.drawable.kg_newest_usercenter_song_play);
        }
    }


    /**
     * Called on each bind and again right after a like tap. The liked and not-liked states use
     * different skin colors for both the icon and the text.
     */
    private void bindLikeState(final StatusViewHolder holder, final UCenterStatusEntity entity) {
        // A zero like count shows a fixed label instead of a number.
        if (entity.likeCount > 0) {
            holder.starText.setText(NumberFormatUtils.formatCount(entity.likeCount));
        } else {
            holder.starText.setText("点赞");
        }

        if (entity.hasLike) {
            holder.starIcon.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            holder.starText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        } else {
            holder.starIcon.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET));
            holder.starText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }
    }

    /**
     * Undoes every visibility, size and line-count change that any type branch makes, because one
     * holder can show different status types in turn. playBgView ends up hidden, since its last
     * setting here is GONE. Of the click listeners, only picView's is cleared here; the others are
     * set again on each bind.
     */
    public void resetItemViews(final StatusViewHolder holder) {
        holder.playView.setLayoutParams(iconLayoutParams);
        holder.playView.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.titleText.setVisibility(View.VISIBLE);
        holder.titleText.setMaxLines(1);
        holder.picView.setLayoutParams(iconLayoutParams);
        holder.picView.setVisibility(View.VISIBLE);
        holder.picView.setOnClickListener(null);
        holder.alertText.setText("");
        holder.alertText.setVisibility(View.GONE);
        holder.playBgView.setLayoutParams(iconLayoutParams);
        holder.playBgView.setVisibility(View.VISIBLE);
        holder.moreText.setVisibility(View.GONE);
        holder.photoGrid.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.GONE);
        holder.yearText.setVisibility(View.GONE);
        holder.monthText.setVisibility(View.GONE);
        holder.timeText.setVisibility(View.GONE);
        holder.contentRLayout.setVisibility(View.VISIBLE);
        holder.newPicView.setVisibility(View.GONE);
        holder.videoPlayView.setVisibility(View.GONE);
        holder.playBgView.setVisibility(View.GONE);
        holder.shareText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the date header only on the first item of each day, and the year only on the first item of each year.
     */
    private void bindDate(final StatusViewHolder holder, long time, final int position) {
        Time nowTime = new Time();
        // addTime is taken as seconds and turned into milliseconds for the date checks and
        // Time.set.
        time = time * 1000;

        boolean today = DateCheckUtils.isToday(time);
        boolean yesterday = DateCheckUtils.isYesterday(time);
        boolean currYear = DateCheckUtils.isThisYear(time);

        nowTime.set(time);
        int year = nowTime.year;
        int month = nowTime.month + 1;
        int day = nowTime.monthDay;

        // Month is 1-based here because Time.month counts from 0. The key has no zero padding, for
        // example "2020-3-7".
        String yearMonthDay = "" + year + "-" + (month) + "-" + (day);

        if (dateIndex == null) {
            dateIndex = new HashMap<String, Integer>();
        }

        // The header is hidden only when a row earlier in the list has already drawn it. If rows 0
        // to 2 share a day, row 0 stores 0, and rows 1 and 2 hide theirs. Binding row 0 again
        // shows it again, because 0 > 0 is false.
        boolean flag = dateIndex.containsKey(yearMonthDay) && position > dateIndex.get(yearMonthDay);
        if (!flag) {

            // Header rows use the short divider, and rows that continue a day use the long one.
            holder.lineView.setLayoutParams(shortDividerParams);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            //今天或者昨天
            if (today || yesterday) {
                holder.timeText.setText(today ? "今天" : "昨天");
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.yearText.setVisibility(View.GONE);
                holder.monthText.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.kg_ucenter_status_item_year);
                layoutParams.topMargin = DisplayUtils.dipToPx(context, 9.0F);
                layoutParams.leftMargin = DisplayUtils.dipToPx(context, 12.0F);
                holder.timeText.setLayoutParams(layoutParams);
            } else if (currYear) {
                //今年
                holder.timeText.setText(day + "");
                // Dates in the current year show the day and month but never the year.
                holder.monthText.setText(month + "月");
                holder.timeText.setVisibility(View.VISIBLE);
                holder.yearText.setVisibility(View.GONE);
                holder.monthText.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.kg_ucenter_status_item_year);
                layoutParams.leftMargin = DisplayUtils.dipToPx(context, 12.0F);
                layoutParams.topMargin = DisplayUtils.dipToPx(context, 7.0F);
                holder.timeText.setLayoutParams(layoutParams);
            } else {
                holder.timeText.setText(day + "");
                holder.monthText.setText(month + "月");
                holder.yearText.setText(year + "年");
                holder.timeText.setVisibility(View.VISIBLE);
                holder.yearText.setVisibility(View.VISIBLE);
                holder.monthText.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.kg_ucenter_status_item_year);
                layoutParams.leftMargin = DisplayUtils.dipToPx(context, 12.0F);
                layoutParams.topMargin = DisplayUtils.dipToPx(context, 7.0F);
                holder.timeText.setLayoutParams(layoutParams);

                // The year label appears only on the first row of each past year, using the same
                // first-position rule as the day key.
                boolean yearFlag = dateIndex.containsKey("" + year) && position > dateIndex.get("" + year);
                if (yearFlag) {
                    holder.yearText.setVisibility(View.GONE);
                } else {
                    dateIndex.put("" + year, position);
                }
            }

            // Records this row as the one that drew the day header, so later rows of the same day
            // hide theirs.
            dateIndex.put(yearMonthDay, position);
        } else {
            // Rows that continue a day hide all date labels and take the long divider.
            holder.timeText.setVisibility(View.GONE);
            holder.yearText.setVisibility(View.GONE);
            holder.monthText.setVisibility(View.GONE);
            holder.lineView.setLayoutParams(longDividerParams);
        }
    }

    public void setListener(OnStatusActionListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter sends every click here. onCommentClick is always called with true, and
     * onPictureClick gets the cover for articles but the play icon from the content area.
     */
    public interface OnStatusActionListener {
        void onMoreClick(UCenterStatusEntity entity);

        void onCommentClick(UCenterStatusEntity entity, boolean z);

        void onPlayClick(ImageView imageView, UCenterStatusEntity entity);

        void onPictureClick(ImageView imageView, UCenterStatusEntity entity);

        void onItemClick(UCenterStatusEntity entity);

        void onLikeClick(UCenterStatusEntity entity);

        void onShareClick(UCenterStatusEntity entity);

        /**
         * Called with the single image's URL before resizing.
         */
        void onPhotoClick(String imgUrl);

        void onGridPhotoClick(ArrayList<String> imgUrl, int position);

        void onRetry();
    }

    // 兼容图片等比处理
    private void applyBitmapSize(final UCenterStatusEntity entity, ImageView pic, Bitmap bitmap) {
        // Fits the bitmap so its longer side is 160dp, keeping its ratio. If 160dp is 320 px, a
        // 600x900 bitmap is shown at 213x320. The result is stored on the entity so later binds
        // know the size at once.
        int picHeight;
        int picWidth;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (bitmapWidth > bitmapHeight) {
            picWidth = DisplayUtils.dipToPx(context, 160.0F);
            picHeight = picWidth * bitmapHeight / bitmapWidth;
        } else {
            picHeight = DisplayUtils.dipToPx(context, 160.0F);
            picWidth = picHeight * bitmapWidth / bitmapHeight;
        }

        bitmapLayoutParams = new RelativeLayout.LayoutParams(picWidth, picHeight);
        bitmapLayoutParams.bottomMargin = DisplayUtils.dipToPx(context, 5.0F);
        pic.setLayoutParams(bitmapLayoutParams);
        pic.setImageBitmap(bitmap);

        entity.imgWidth = picWidth;
        entity.imgHeight = picHeight;
    }

    /**
     * A new PhotoGridAdapter is built on each bind, so the grid never keeps the previous status's
     * photos.
     */
    private void bindPhotoGrid(UserCenterPhotoGridView photoGridView,
                               ArrayList<String> photoList) {
        photoGridView.setVisibility(View.VISIBLE);

        PhotoGridAdapter adapter = new PhotoGridAdapter(context, photoList);
        photoGridView.setAdapter(adapter);
    }

}
