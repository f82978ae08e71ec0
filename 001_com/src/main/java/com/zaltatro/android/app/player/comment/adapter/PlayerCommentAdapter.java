/*
 * Backs the player's comment list: one host comment at position 0, then an optional hot section (a
 * title row plus the hot comments), then a title row and all comments. getCount, getItemViewType
 * and getItem share the same index arithmetic over curComments, hotComments and allComments from
 * CommentListAdapter, so a change to one must be matched in the others. getView sends host and
 * ordinary rows through getCommentView, which binds avatar, text, likes, badges and listeners;
 * title rows fall back to the parent's getView. The host row also shows up to five supporter
 * avatars, a support count kept apart in supportCount, a banner and a view count. Of the setters
 * only setSupporters refreshes the list, so callers of the others must refresh it themselves.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentSubmitData;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.common.comment.widget.ClickableBitmapSpan;
import com.zaltatro.android.app.common.comment.widget.CmtReplyView;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentPopupWindow;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewLayout;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.player.comment.helper.CommentBannerHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.app.player.comment.helper.CommentTypeResolver;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class PlayerCommentAdapter extends CommentListAdapter {
    /**
     * Total supporters shown in the host row's count text. It is kept apart from
     * supporters.size(), which only holds the avatars to draw, and updateSupporter never lets it
     * drop below zero.
     */
    private int supportCount;
    private String userId;
    /**
     * Supporter entries in display order; bindSupporters draws at most the first five.
     */
    private ArrayList<CommentSubmitData> supporters = new ArrayList<>();

    /**
     * Reused slots for the host row's five avatar views, refilled from the current host view on
     * each bind.
     */
    private KGCircularImageViewWithLabel[] supporterAvatars = new KGCircularImageViewWithLabel[5];

    /**
     * getItemViewType returns 1 for the host row, 0 for ordinary comments, 3 for the all-comments
     * title and 4 for the hot title; these fields are compared against those numbers.
     */
    protected final int typeHost = 1;
    private final int typeHeader = 2;
    private final int typeFooter = 4;

    private LayoutInflater inflater;

    /**
     * When true, getCount reports zero rows so the list shows nothing; setHidden itself does not
     * refresh the list.
     */
    private boolean hidden = false;
    private int tabColor;
    private int backgroundColor;

    private DelegateFragment fragment = null;
    /**
     * Shared by all avatar views. Each avatar's tag, set in bindSupporters, holds its
     * CommentSubmitData, which is passed on to actionListener2.
     */
    private View.OnClickListener supporterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof CommentSubmitData) {
                CommentSubmitData entity = (CommentSubmitData) tag;
                if (actionListener2 != null) {
                    actionListener2.onSupporterClick(entity);
                }
            }
        }
    };
    /**
     * Opens the full supporter list through actionListener2 when the support entry in the host row
     * is tapped.
     */
    private View.OnClickListener supportUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener2 != null) {
                actionListener2.onFooterClick();
            }
        }
    };

    private String replyTitle = null;

    /**
     * Shown in the host row's view-count text after StringUtils.formatCount formats it.
     */
    private int viewCount = 0;
    private int pendingCount = 0;
    private ReplyClickListener replyClickListener = null;

    private ActionListener actionListener2;
    public interface ActionListener {
        void onFooterClick();
        void onSupporterClick(CommentSubmitData entity);
    }
    public interface ReplyClickListener {
        void onReplyClick(CommentEntity commentEntity);
    }

    /**
     * Colors and the comment type are read once here. refreshColors re-reads the colors after a
     * skin change, and needsUserPrefix uses the comment type to decide when a reply prefix is
     * drawn.
     */
    public PlayerCommentAdapter(AbsListViewLoadMoreFragment fragment, ListView listView,
                                MenuItemActionListener actionListener,
                                ActionListener actionListener2) {
        super(fragment, listView, actionListener);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        this.actionListener2 = actionListener2;
        backgroundColor = context.getResources().getColor(R.color.transparent);
        tabColor = SkinColors.getMsgLabelShadow();
        setCommentType(CommentTypeResolver.getCommentType());
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSupporters(ArrayList<CommentSubmitData> list) {
        // Clears first, so a null or empty list leaves no supporters and the supporter block is
        // hidden on the next bind.
        supporters.clear();
        if (EmptyUtils.isNotEmpty(list)) {
            supporters.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * With delta true the supporter goes to the front and the count rises by one. With delta false
     * the first entry with the same userId is removed and the count falls by one even if no match
     * was found, then is clamped at zero. Entries without a userId are ignored, and the list is
     * not refreshed here.
     */
    public void updateSupporter(CommentSubmitData submitData, boolean delta) {
        if (submitData == null || TextUtils.isEmpty(submitData.userId)) {
            return;
        }
        if (delta) {
            supporters.add(0, submitData);
        } else if (EmptyUtils.isNotEmpty(supporters)) {
            CommentSubmitData target = null;
            for (CommentSubmitData s : supporters) {
                if (s != null && !TextUtils.isEmpty(s.userId) && s.userId.equals(submitData.userId)) {
                    target = s;
                    break;
                }
            }
            if (target != null) {
                supporters.remove(target);
            }
        }
        if (delta) {
            supportCount++;
        } else {
            supportCount--;
        }
        if (supportCount < 0) {
            supportCount = 0;
        }
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    private boolean isOwnComment(CommentEntity commentEntity) {
        // A userId of "0" never counts as the current user, so shouldShowPrefix always lets such a
        // comment's reply prefix through.
        if (commentEntity == null || "0".equals(commentEntity.userId)) {
            return false;
        }
        return commentEntity.userId.equals(userId);
    }

    public int getSupporterCount() {
        return EmptyUtils.isNotEmpty(supporters) ? supporters.size() : 0;
    }

    public int getReplyCount() {
        return EmptyUtils.isNotEmpty(allComments) ? allComments.size() : 0;
    }

    /**
     * Re-reads the background and tab colors; rows pick them up only when they are next bound.
     */
    public void refreshColors() {
        backgroundColor = context.getResources().getColor(R.color.transparent);
        tabColor = SkinColors.getMsgLabelShadow();
    }

    @Override
    public void addCurComment(CommentEntity comment) {
        // Drops earlier current comments before delegating, so the host row at position 0 stays
        // the single current entry that getItemViewType and getItem expect.
        if (EmptyUtils.isNotEmpty(curComments)) {
            curComments.clear();
        }
        super.addCurComment(comment);
    }

    /**
     * Rows are the current comments, plus each non-empty hot or all list with one title row added.
     * Example: one current comment, three hot and ten others give 1 + (3 + 1) + (10 + 1) = 16.
     * With no current comment nothing is listed, even if the other lists have entries.
     */
    @Override
    public int getCount() {
        if (hidden) {
            return 0;
        }
        int i = 0;
        if (EmptyUtils.isNotEmpty(curComments)) {
            i += curComments.size();
        } else {
            return 0;
        }
        if (EmptyUtils.isNotEmpty(allComments)) {
            i += (allComments.size() + 1);
        }
        if (EmptyUtils.isNotEmpty(hotComments)) {
            i += (hotComments.size() + 1);
        }
        return i;
    }


    /**
     * Position 0 is always the host. With hot comments, position 1 is the hot title (4) and
     * position hotComments.size() + 2 is the all-comments title (3); without them, position 1 is
     * the all title. Example with three hot comments: 0 host, 1 hot title, 2 to 4 hot comments, 5
     * all title, 6 onward all comments.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        if (position == 0) {   //host item
            result = 1;
        } else if (EmptyUtils.isNotEmpty(hotComments)) {
            if (position - 1 == 0) {
                result = 4;
            } else if (position - 1 == hotComments.size() + 1) {
                result = 3;
            } else {
                result = 0;
            }
        } else if (position - 1 == 0) {
            result = 3;
        } else {
            result = 0;
        }
        return result;
    }

    public void setReplyTitle(String replyTitle) {
        this.replyTitle = replyTitle;
    }

    /**
     * Title rows get strings. Type 3 is the all-comments label filled with commentCount, and type
     * 4 is replyTitle followed by the hot count in brackets, such as "(3)" for three hot comments.
     */
    @Override
    public Object getItem(int position) {
        Object entity;
        int viewType = getItemViewType(position);
        if (viewType == typeHeader) {
            entity = "";
        } else if (viewType == 3) {
            entity = String.format(context.getString(R.string.kg_song_reply_type_all), commentCount);
        } else if (viewType == 4) {
            entity = (hotComments != null && hotComments.size() >= 1) ?
                    replyTitle + "(" + hotComments.size() + ")" : replyTitle;
        } else {
            // Comment rows subtract the current count and one row for each title passed. With one
            // current and three hot comments, position 2 gives hotComments.get(0), position 4
            // gives hotComments.get(2), and position 6 gives allComments.get(6 - 5 - 1) =
            // allComments.get(0).
            int count = 0;
            if (EmptyUtils.isNotEmpty(curComments)) {
                count = curComments.size();
            }
            if (position < count) {
                entity = curComments.get(position);
            } else if (EmptyUtils.isNotEmpty(hotComments)) {
                if (position < count + hotComments.size() + 1) {
                    entity = hotComments.get(position - count - 1);
                } else {
                    entity = allComments.get(position - (count + hotComments.size() + 1) - 1);
                }
            } else {
                entity = allComments.get(position - count - 1);
            }
        }
        return entity;
    }

    /**
     * Host and ordinary rows are built here and get user info and nickname clicks; title rows come
     * from the parent adapter. The background color is set on every row because a recycled row may
     * carry an older color.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Object item = getItem(position);
        final int viewType = getItemViewType(position);
        View convertView2;
        if (viewType == typeHost
                || viewType == 0) {
            convertView2 = getCommentView(position, convertView, viewGroup, item, viewType);
            final CommentEntity comment = (CommentEntity) item;
            CommentHelper.bindUserInfo(comment, convertView2);
            CommentHelper.adjustUserInfoLayout(convertView2);
            bindNickNameClick(convertView2.findViewById(R.id.v_nick_name_clickable), actionListener, comment);
        } else {
            convertView2 = super.getView(position, convertView, viewGroup);
        }
        convertView2.setBackgroundColor(backgroundColor);
        // Only the host row carries supporters, banner and view count. Ordinary rows instead get
        // divider visibility and margins, which depend on their position.
        if (viewType == typeHost) {
            bindSupporters(convertView2);
            CommentBannerHelper.bindCommentBanner(fragment, convertView2.findViewById(R.id.v_media_box));
            bindViewCount(convertView2);
        } else if (viewType == 0) {
            CommentHelper.updateDividerVisibility(viewType, position, convertView2, this);
            CommentHelper.adjustLayoutMargins(context, convertView2);
        }
        return convertView2;
    }

    /**
     * Shows the view count even when it is zero, since the text view is made visible whenever it
     * exists.
     */
    private void bindViewCount(View convertView) {
        if (convertView == null) {
            return;
        }
        TextView textView = convertView.findViewById(R.id.stv_view_count);
        if (textView != null) {
            textView.setText(KGApplication.getContext().getString(
                    R.string.comment_view_count, StringUtils.formatCount(viewCount)));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If any container view is missing, the layout has no supporter block and nothing is changed.
     */
    private void bindSupporters(@NonNull View convertView) {
        View v_supporters = ViewHolderUtils.findViewCached(convertView,
                R.id.ll_supporters_included);
        View v_support_users_entry = ViewHolderUtils.findViewCached(convertView,
                R.id.ll_support_users_entry);
        View kg_comment_supporter_item = ViewHolderUtils.findViewCached(convertView,
                R.id.kg_comment_supporter_item);
        TextView supporterText = (TextView) ViewHolderUtils.findViewCached(convertView,
                R.id.kg_comment_support_count);
        if (v_support_users_entry == null || kg_comment_supporter_item == null
                || supporterText == null || v_supporters == null) {
            return;
        }
        if (EmptyUtils.isNotEmpty(supporters)) {
            supporterAvatars[0] = (KGCircularImageViewWithLabel) ViewHolderUtils
                    .findViewCached(convertView, R.id.kg_comment_supporter0);
            supporterAvatars[1] = (KGCircularImageViewWithLabel) ViewHolderUtils
                    .findViewCached(convertView, R.id.kg_comment_supporter1);
            supporterAvatars[2] = (KGCircularImageViewWithLabel) ViewHolderUtils
                    .findViewCached(convertView, R.id.kg_comment_supporter2);
            supporterAvatars[3] = (KGCircularImageViewWithLabel) ViewHolderUtils
                    .findViewCached(convertView, R.id.kg_comment_supporter3);
            supporterAvatars[4] = (KGCircularImageViewWithLabel) ViewHolderUtils
                    .findViewCached(convertView, R.id.kg_comment_supporter4);
            // Avatars beyond five are not drawn. Slots past the supporter count are hidden below,
            // so a view bound earlier with more supporters shows no leftover faces.
            int size = Math.min(supporters.size(), 5);
            for (int i = 0; i < size; i++) {
                // An empty picture URL clears any pending Glide load on the slot before the
                // default avatar is set, so a late load cannot replace it.
                if (TextUtils.isEmpty(supporters.get(i).userPic)) {
                    com.bumptech.glide.Glide.clear(supporterAvatars[i]);
                    supporterAvatars[i].setImageResource(R.drawable.kg_login_user_avatar_default);
                } else {
                    com.bumptech.glide.Glide.with(context)
                            .load(supporters.get(i).userPic)
                            .into(supporterAvatars[i]);
                }
                supporterAvatars[i].setVisibility(View.VISIBLE);
                supporterAvatars[i].setTag(supporters.get(i));
                supporterAvatars[i].setOnClickListener(supporterClickListener);
                CommentHelper.loadLabelIcon(supporterAvatars[i],
                        supporters.get(i).vipExtra, supporters.get(i).vipType);
            }
            if (size < 5) {
                for (int i = size; i < 5; i++) {
                    supporterAvatars[i].setVisibility(View.GONE);
                }
            }
            // The label uses supportCount rather than the list size, so it can exceed five while
            // only five avatars show.
            supporterText.setText(String.format(context.getString(R.string.kg_song_comment_support_count),
                    StringUtils.formatCount(supportCount)));
            v_support_users_entry.setOnClickListener(supportUsersClickListener);
            supporterText.setVisibility(View.VISIBLE);
            kg_comment_supporter_item.setVisibility(View.VISIBLE);
            v_support_users_entry.setVisibility(View.VISIBLE);
            v_supporters.setVisibility(View.VISIBLE);
        } else {
            kg_comment_supporter_item.setVisibility(View.GONE);
            supporterText.setVisibility(View.GONE);
            v_support_users_entry.setVisibility(View.GONE);
            v_supporters.setVisibility(View.GONE);
        }

    }

    /**
     * Builds or reuses a comment row. Views are looked up through ViewHolderUtils' cache; then
     * avatar, name, text, like count, badges and every click listener are rebound, because a
     * recycled row may still hold another comment's state. object must be a CommentEntity, since
     * only host and ordinary rows reach here.
     */
    private View getCommentView(final int position, View convertView,
								ViewGroup viewGroup, Object object, final int viewType) {
        final CommentEntity comment = (CommentEntity) object;
        if (convertView == null) {
            convertView = createItemView(viewGroup, viewType);
        }
        final View currentConvertView = convertView;
        // top is captured at bind time and only logged; the scroll check in the expand listener
        // reads the live top instead.
        final int top = currentConvertView.getTop();
        View v_left_container = ViewHolderUtils.findViewCached(convertView,
                R.id.user_avatar_layout);
        KGCircularImageViewWithLabel comment_icon = (KGCircularImageViewWithLabel) ViewHolderUtils.findViewCached(convertView,
                R.id.comment_icon);
        CommentUserNameTextView user_name = (CommentUserNameTextView) ViewHolderUtils.findViewCached(convertView,
                R.id.user_name);
        TextView comment_intro = (TextView) ViewHolderUtils.findViewCached(convertView,
                R.id.comment_intro);
        View comment_support_click_layout = ViewHolderUtils.findViewCached(convertView,
                R.id.comment_support_click_layout);
        TextView comment_support_count = (TextView) ViewHolderUtils.findViewCached(convertView,
                R.id.comment_support_count);
        ImageView comment_support_icon = (ImageView) ViewHolderUtils.findViewCached(convertView,
                R.id.comment_support_icon);
        ExpandableTextViewReplyLayout expand_text_view = (ExpandableTextViewReplyLayout) ViewHolderUtils.findViewCached(convertView,
                R.id.expand_text_view);
        expand_text_view.setCmtCommonUtils(bitmapBuilder);
        expand_text_view.setReplyTargetColor(getHeaderFlag());
        final ExpandableTextViewReplyLayout expandableTextViewLayout = expand_text_view;
        // State 1 is expanded and 2 collapsed. It is restored from comment.expanded so a recycled
        // row shows the comment the way the user left it.
        expandableTextViewLayout.setState(comment.expanded ? 1 : 2);
        TextView comment_content = (TextView) ViewHolderUtils.findViewCached(convertView,
                R.id.comment_content);
        View left_line = ViewHolderUtils.findViewCached(convertView, R.id.left_line);
        // The left line appears only on the host row.
        left_line.setVisibility(viewType == typeHost?View.VISIBLE:View.GONE);
        if (TextUtils.isEmpty(comment.userPic)) {
            com.bumptech.glide.Glide.clear(comment_icon);
            comment_icon.setImageResource(R.drawable.kg_login_user_avatar_default);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(comment.userPic)
                    .error(R.drawable.kg_login_user_avatar_failed)
                    .into(comment_icon);
        }
        comment_icon.setIsShowLabel(false);
        CommentHelper.loadLabelIcon(comment_icon, comment.vPic, comment.vType);
        user_name.setText(comment.userName);
        comment_intro.setText(comment.intro);

        final CmtReplyView crv_comment_share = (CmtReplyView) ViewHolderUtils
                .findViewCached(convertView, R.id.crv_comment_share);
        if (crv_comment_share != null) {
            // The reply button and its divider line show only on the host row while the filter
            // keyword is empty. Its click handler is set either way and passes this comment to
            // replyClickListener.
            if ("".equals(filterKeyword) &&
                    viewType == typeHost) {
                crv_comment_share.setVisibility(View.VISIBLE);
                ViewHolderUtils.findViewCached(convertView, R.id.vertical_line_2).setVisibility(View.VISIBLE);
                crv_comment_share.setIsReplyView(false);
            } else {
                crv_comment_share.setVisibility(View.GONE);
                ViewHolderUtils.findViewCached(convertView, R.id.vertical_line_2).setVisibility(View.GONE);
            }
            comment_support_icon.setLayoutParams((LinearLayout.LayoutParams) comment_support_icon.getLayoutParams());
            crv_comment_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyClickListener != null) {
                        replyClickListener.onReplyClick(comment);
                    }
                }
            });
        }
        expandableTextViewLayout.bindComment(comment, true, false,
                onDeleteClickListener, onReportClickListener,
                viewType == typeHost,
                TextUtils.equals(comment.id, userId),
                "".equals(filterKeyword),
                crv_comment_share != null && crv_comment_share.getVisibility() == View.VISIBLE);
        // On collapse a trace task is sent. If the row has scrolled partly above the list top, the
        // list jumps to it, adding the header count because ListView positions include header
        // views.
        expandableTextViewLayout.setExpandClickListener(new ExpandableTextViewLayout.ExpandClickListener() {
            @Override
            public void onExpandChanged(View view, boolean isExpand, int currentPosition) {
                if (actionListener != null) {
                    actionListener.onHideInputTouch();
                }
                if (!isExpand) {
                    BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceIds.COMMENT_CONTENT_EXPAND).setSvar1(isSongComment ? "" : ""));
                }
                if (DebugLog.enabled) {
                    DebugLog.e("dev-expand", "position:" + currentPosition + "getTop:" + top + "currentConvertView:" + currentConvertView.getTop());
                }
                // 保证current view滚到顶部
                if (currentConvertView.getTop() < 0) {
                    if (listView != null) {
                        currentPosition += listView.getHeaderViewsCount();
                    }
                    listView.setSelection(currentPosition);
                }
            }
        });
        // When the comment is a reply, and this is either the host row or not the user's own
        // comment, replyUserName followed by ": " is put before the text.
        String nameLabel = "";
        if (needsUserPrefix(comment) && shouldShowPrefix(comment, viewType)) {
            nameLabel = nameLabel + comment.replyUserName + ": ";
        }
        CharSequence sequence = buildContentText(comment, expandableTextViewLayout.getContentView(), nameLabel);
        // In expandAll mode the text is only highlighted and gets no badge. Otherwise a clickable
        // badge span, if createBadge returns one, is attached; it acts only when the network is
        // available.
        if (expandAll) {
            expandableTextViewLayout.setHighlightedText(sequence, nameLabel);
        } else {
            ClickableBitmapSpan iconSpan = createBadge(comment);
            if (iconSpan != null) {
                iconSpan.setClickListener(new ClickableBitmapSpan.OnBitmapClickListener() {
                    @Override
                    public void onClick(View bitmap) {
                        if (!NetworkUtils.ensureNetworkAvailable(fragment.getActivity())) {
                            return;
                        }
                        if (actionListener != null) {
                            actionListener.onBadgeClick(comment);
                        }
                    }
                });
            }
            expandableTextViewLayout.bindItem(sequence, expandedStates, position,
                    nameLabel, buildBadgeSpan(iconSpan));
        }
        // The like count is hidden when there is no like data or the count is zero or less. The
        // selected state of the icon and the count marks whether the user has liked the comment.
        if (comment.like != null) {
            comment_support_icon.setSelected(comment.like.hasLike);
            comment_support_count.setSelected(comment.like.hasLike);
            comment_support_count.setText(StringUtils.formatCount(comment.like.count));
            if (comment.like.count <= 0) {
                comment_support_count.setVisibility(View.GONE);
            } else {
                comment_support_count.setVisibility(View.VISIBLE);
            }
        } else {
            comment_support_count.setVisibility(View.GONE);
        }
        final View itemRef = convertView;
        final ExpandableTextViewReplyLayout expandableTextViewLayout2 = expandableTextViewLayout;
        // Content clicks mirror the row's own listeners: a tap opens the item and a long press
        // shows the popup. More and less toggle the expanded state both on the view and on the
        // comment, then scroll the row into place.
        expandableTextViewLayout.setOnContentClickListener(new CommentExpandableTextView.ContentClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(comment);
                }
            }

            @Override
            public void onContentLongClick(View v) {
                showPopup(currentConvertView, position, comment, false, isTitleVisible() && viewType == typeHost);
            }

            @Override
            public void onMoreClick() {
                expandableTextViewLayout2.setState(1);
                comment.expanded = true;
                scrollToPosition(itemRef, position);
                // The trace type is read from the fragment's arguments under cmt_code_generator.
                BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceIds.COMMENT_CONTENT_EXPAND).
                        setSty(CommentTypeNames.getTypeName(
                                fragment.getArguments().getString("cmt_code_generator")
                        )));
            }

            @Override
            public void onLessClick() {
                expandableTextViewLayout2.setState(2);
                comment.expanded = false;
                scrollToPosition(itemRef, position);
            }

            // The span's text is opened as a web URL; the click is traced only when the fragment
            // has arguments.
            @Override
            public void onSpanClick(CommentTextParser.ParsedSpan parsedSpan) {
                CommentHelper.openCommentWebUrl(fragment,
                        parsedSpan.getText().toString());
                if (fragment != null) {
                    Bundle bundle = fragment.getArguments();
                    if (bundle != null) {
                        EasyTraceTask task = new EasyTraceTask(EasyTraceIds.COMMENT_CONTENT_LINK_CLICK);
                        task.setSty(CommentTypeNames.getTypeName(fragment.getArguments().getString("cmt_code_generator")));
                        task.setSvar1("");
                        task.setSn(bundle.getString("request_children_name"));
                        task.setSh(bundle.getString("request_hash"));
                        BackgroundServiceUtil.trackTask(task);
                    }
                }
            }
        });
        // Returns true so the long press does not also fire the row's click listener.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onHideInputTouch();
                }
                showPopup(v, position, comment, false, isTitleVisible() && viewType == typeHost);
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (actionListener != null) {
                    actionListener.onItemClick(comment);
                }
            }
        });
        // The avatar area and the support button read the comment from their tags, so the parent
        // adapter's shared listeners can serve every row.
        v_left_container.setTag(comment);
        v_left_container.setOnClickListener(onItemClickListener);
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onUserNameClick(comment);
                }
            }
        });
        comment_support_click_layout.setTag(comment);
        comment_support_click_layout.setOnClickListener(onSupportClickListener);

        final ImageView vipMpIcon = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_vip_mp);
        final View clickArea = ViewHolderUtils.findViewCached(convertView, R.id.v_vip_clickable);
        // After the badge is applied, a visible VIP icon's drawable is stored on the comment, and
        // cleared otherwise, so later users of the comment see the same icon as the row.
        viewBinder.applyCompactBadge(comment.getVipType(), comment.getMusicPackType(), vipMpIcon, user_name,
                comment_intro, clickArea, comment.isLevelVisible(), comment.getLevel(), convertView,
                comment.isLevelHighlighted());
        if (vipMpIcon.getVisibility() == View.VISIBLE) {
            comment.setVipIcon(vipMpIcon.getDrawable());
        } else {
            comment.setVipIcon((Drawable) null);
        }

        // Hook called last for each comment row, so a subclass can add its own bindings.
        onBindExtra(convertView);
        return convertView;
    }

    /**
     * Titles show only when the filter keyword exists and is empty, that is, when the list is not
     * filtered.
     */
    @Override
    protected boolean isTitleVisible() {
        return  filterKeyword != null && "".equals(filterKeyword);
    }

    public void setReplyClickListener(ReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    /**
     * For comment types 2 and 3, a reply needs both a reply user name and a nonzero reply user id
     * unless isReply is set. For other types a nonzero reply user id is enough. Because && binds
     * tighter than ||, isReply alone always qualifies.
     */
    private boolean needsUserPrefix(CommentEntity commentEntity) {
        boolean isMixComment = commentType == 3 ||
                commentType == 2;
        if (isMixComment) {
            return commentEntity.isReply || !TextUtils.isEmpty(commentEntity.replyUserName) && commentEntity.replyUserId != 0;
        } else {
            return commentEntity.isReply || commentEntity.replyUserId != 0;
        }
    }

    /**
     * The host row always shows the prefix; other rows hide it on the user's own comments.
     */
    private boolean shouldShowPrefix(CommentEntity commentEntity, int viewType) {
        return viewType == typeHost || !isOwnComment(commentEntity);
    }

    /**
     * Places the popup above the row when there is room, else below it, else centered in the
     * parent. Example: with top 300, paddingPx 10 and a menu 200 high, 290 >= 200, so it opens
     * above at the row's screen y minus 190. If the row has no parent, the popup is built but not
     * shown and onPopupShown is not called.
     */
    @Override
    protected void showPopup(View v, int position, CommentEntity comment, boolean isHostFloor, boolean isHotMusicCommentFloor) {
        CommentPopupWindow noScrollPopupWindow = createPopup(v, position, comment, isHostFloor, isHotMusicCommentFloor);
        int[] anchor = new int[2];
        v.getLocationOnScreen(anchor);
        View containerView = (View) v.getParent();
        if (containerView == null) {
            return;
        }
        int containerHeight = containerView.getHeight();
        int top = v.getTop();
        int bottom = v.getBottom();
        int menuHeight = noScrollPopupWindow.getMenuHeight();
        int anchorHeight = v.getHeight();
        if (top - paddingPx >= menuHeight) {
            noScrollPopupWindow.setArrowDirection(true);
            noScrollPopupWindow.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER,
                    0, anchor[1] - menuHeight + paddingPx);
        } else if (bottom - paddingPx <= containerHeight) {
            noScrollPopupWindow.setArrowDirection(false);
            noScrollPopupWindow.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER,
                    0, anchor[1] + anchorHeight - paddingPx);
        } else {
            noScrollPopupWindow.setArrowDirection(true);
            noScrollPopupWindow.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
        }
        if (actionListener != null) {
            actionListener.onPopupShown(comment);
        }
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The host row uses its own layout and every other comment row uses the common item layout,
     * which is why the two keep separate view types.
     */
    public View createItemView(ViewGroup viewGroup, int viewType) {
        return viewType == typeHost?
                inflater.inflate(R.layout.kg_song_comment_host_item, viewGroup, false) :
                inflater.inflate(R.layout.kg_song_comment_new_item, viewGroup, false);
    }

    /**
     * Ids are positions, so they change when rows are inserted above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Types 3 and 4 are the two title rows, which getView hands to the parent adapter.
     */
    @Override
    public boolean isSpecialType(int viewType) {
        return viewType == 3
                || viewType == 4;
    }

    /**
     * Five types cover the values 0 through 4; ListView needs every returned type to be below this
     * count.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Gives the banner's sign bar the widget skin color and a minimum size of 4 by 14 dp, and
     * gives the banner background the tab color.
     */
    @Override
    public void applyTheme(View bannerHolder) {
        if (bannerHolder != null) {
            View signPre = bannerHolder.findViewById(R.id.v_sign_pre);
            if (signPre != null) {
                signPre.setBackgroundColor(SkinEngine
                        .getInstance()
                        .getColorByType(SkinColorType.COMMON_WIDGET));
                signPre.setMinimumWidth(DisplayUtils.dip2px(KGApplication.getContext(), 4.0F));
                signPre.setMinimumHeight(DisplayUtils.dip2px(KGApplication.getContext(), 14.0F));
            }
            bannerHolder.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TAB));
        }
    }

    /**
     * Does not refresh the list; the host row shows the new count when it is next bound.
     */
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }


    protected void onBindExtra(View view) {

    }
}
