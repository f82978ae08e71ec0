/*
 * Feeds a ListView with comments split into up to three sections (current, hot and all), each
 * drawn as a title row followed by its entries, and binds each entry's avatar, text, quoted reply,
 * like count and report control. Callers fill and clear the sections through the add and clear
 * methods, and the ListView then maps each flat position to a title string or an entity through
 * countItems, getItemViewType and getItem. Deletions, like updates and reply-count changes are
 * applied in place to the matching entity in every section list. Taps on a row open a
 * CommentPopupWindow placed above, below or centered on the row, and other actions are forwarded
 * to an optional OnCommentActionListener.
 */
package com.zaltatro.android.app.common.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLike;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.common.comment.widget.ClickableBitmapSpan;
import com.zaltatro.android.app.common.comment.widget.CommentPopupWindow;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewLayout;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.android.app.player.comment.views.BaseCommentAdapter;
import com.zaltatro.android.app.player.comment.views.CommentView;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.util.EmojiSpanBuilder;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends BaseCommentAdapter implements CommentView {
    /**
     * Taken from the fragment at construction; used for inflating rows, resolving strings, Glide
     * loads and toasts.
     */
    protected Context context;
    /**
     * Used only to pull a row whose top has scrolled above the list back into view, through
     * setSelection with the list's header count added.
     */
    protected ListView listView;

    protected ArrayList<CommentEntity> curComments = new ArrayList<>();
    protected ArrayList<CommentEntity> hotComments = new ArrayList<>();
    protected ArrayList<CommentEntity> allComments = new ArrayList<>();
    /**
     * Holds curComments, hotComments and allComments in that order, which is the on-screen section
     * order; clearAllLists, getCount, removeComment, updateSupportInfo and changeReplyCount all
     * walk this list.
     */
    protected List<ArrayList<CommentEntity>> allCommentLists = new ArrayList<>(3);

    /**
     * Title rows use types 1 to 3 and comment rows use type 0, so getViewTypeCount returning 4
     * keeps every type inside the 0..3 range the ListView recycles by.
     */
    protected final int viewTypeCurTitle = 1;
    protected final int viewTypeHotTitle = 2;
    protected final int viewTypeAllTitle = 3;
    protected final int viewTypeComment = 0;

    /**
     * Read once in the constructor; only the config value "1" enables the report button, so config
     * changes made later have no effect on this adapter.
     */
    protected boolean canReport = true;
    /**
     * Total shown in the all-section title; callers set, increment and decrement it independently
     * of allComments.size(), and decrement has no lower bound.
     */
    protected int commentCount = 0;
    /**
     * 11dp in pixels; showPopup uses it as the overlap between the popup and the anchor row.
     */
    protected int paddingPx = 0;
    /**
     * Static, so both margins are computed once when the class loads, from the application context
     * rather than the fragment's.
     */
    protected static final int sideMarginPx = DisplayUtils.dip2px(KGApplication.getContext(), 20);
    protected static final int smallMarginPx = DisplayUtils.dip2px(KGApplication.getContext(), 18);
    /**
     * Types 1 and 3 pick the song-comment strings and every other type picks the barrage strings;
     * see setCommentType for the flags derived from it.
     */
    protected int commentType = 1;
    protected boolean expandAll = false;
    protected boolean isSongComment = false;
    /**
     * Not read by the adapter itself; it is only passed through to applyBadgeHidingView when each
     * row is bound.
     */
    protected boolean expanded = false;
    protected OnCommentActionListener actionListener;
    protected UserBadgeHelper viewBinder = null;
    protected boolean shareEnabled = true;
    protected String filterKeyword = null;
    protected CommentHelper bitmapBuilder = null;
    /**
     * Passed together with the row position to every ExpandableTextViewLayout.setData call when
     * expandAll is off; this class never resets it.
     */
    protected SparseBooleanArray expandedStates;
    protected OnPopupCreatedListener popupListener;
    private MenuItemActionListener popupAdapter;

    /**
     * The three section lists must be added to allCommentLists in current, hot, all order, because
     * getItem and getItemViewType assume that layout.
     */
    public CommentListAdapter(AbsListViewLoadMoreFragment fragment, ListView lv, MenuItemActionListener popupAdapter) {
        context = fragment.getContext();
        listView = lv;
        this.popupAdapter = popupAdapter;
        paddingPx = DisplayUtils.dip2px(context, 11);
        canReport = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SWITCHPARAM_SONG_COMMENT_REPORT).equals("1");
        expandedStates = new SparseBooleanArray();
        allCommentLists.add(curComments);
        allCommentLists.add(hotComments);
        allCommentLists.add(allComments);
        viewBinder = new UserBadgeHelper(null);
        bitmapBuilder = new com.zaltatro.android.app.common.comment.util.CommentHelper();
    }

    public void setShareEnabled(boolean z) {
        shareEnabled = z;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public UserBadgeHelper getViewBinder(){
        return viewBinder;
    }

    /**
     * 设置评论类型
     *
     * @param type 类别
     */
    public void setCommentType(int type) {
        commentType = type;
        // Type 2 sets both isSongComment and expandAll, type 3 sets only isSongComment, and type 1
        // or any other value sets neither.
        isSongComment = (commentType == 3 || commentType==2);
        expandAll = type == 2;
    }

    protected void checkPermission() {
        // appendEntities, appendEntity, clearAllLists, removeComment, updateSupportInfo and
        // changeReplyCount call this before touching the lists; the single-section clear methods
        // and setReplyCount skip it.
        AudioPlaybackUtils.checkMainThread();
    }

    public void clearHotComments() {
        if (hotComments != null) {
            hotComments.clear();
        }
    }

    public void clearAllComments() {
        if (allComments != null) {
            allComments.clear();
        }
    }

    public void clearCurComments() {
        if (curComments != null) {
            curComments.clear();
        }
    }

    public void addHotComments(List<CommentEntity> list) {
        appendEntities(list, hotComments);
    }

    public void addAllComments(List<CommentEntity> list) {
        appendEntities(list, allComments);
    }

    public void addCurComment(CommentEntity entity) {
        appendEntity(entity, curComments);
    }

    public ArrayList<CommentEntity> getAllComments() {
        return allComments;
    }

    public int getTotalCount() {
        // Counts the current and hot rows (titles included) plus one for the all-section title,
        // which is the position of the first all-section entry; for example, with 2 current and 3
        // hot comments it gives 3 + 4 + 1 = 8.
        return countItems(curComments) + countItems(hotComments) + 1;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void incrementCommentCount() {
        commentCount++;
    }

    public void decrementCommentCount() {
        commentCount--;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void clearAllLists() {
        checkPermission();
        for (ArrayList<CommentEntity> list : allCommentLists) {
            list.clear();
        }
    }

    public void setFilterKeyword(String keyword) {
        filterKeyword = keyword;
    }

    private void appendEntities(List<CommentEntity> src, List<CommentEntity> dest) {
        checkPermission();
        // A null or empty source leaves dest unchanged; duplicates are not filtered, so the same
        // entity can be appended twice.
        if (src != null && src.size() > 0) {
            dest.addAll(src);
        }
    }

    private void appendEntity(CommentEntity src, List<CommentEntity> dest) {
        checkPermission();
        // A null entity is ignored rather than stored, so getItem never returns null for a comment
        // row.
        if (src != null) {
            dest.add(src);
        }
    }

    // 用户删除评论时, 从相应的list中删除
    public boolean removeComment(CommentEntity entity) {
        checkPermission();
        if (entity != null) {
            String commentId = entity.id;
            boolean removed = false;
            for (ArrayList<CommentEntity> list : allCommentLists) {
                // The removeById call is written first so it still runs for every list after an
                // earlier hit; in the other order, short-circuiting would skip later lists and
                // leave their copies and reply markers untouched.
                removed = (removeById(list, commentId) || removed);
            }
            return removed;
        }
        return false;
    }

    public void updateSupportInfo(CommentEntity entity) {
        checkPermission();
        if (entity != null) {
            String commentId = entity.id;
            CommentLike like = entity.like;
            for (ArrayList<CommentEntity> list : allCommentLists) {
                // Every section is updated, so an entity that sits in both hot and all shows the
                // same like state in both places.
                updateLikeInfo(list, commentId, like);
            }
        }
    }

    public void changeReplyCount(CommentEntity reply, int flag) {
        checkPermission();
        // replyId must parse as a decimal integer (a null or non-numeric value throws
        // NumberFormatException), and only a positive parent id changes any count.
        if (reply != null && Integer.parseInt(reply.replyId) > 0) {
            String replyId = reply.replyId;
            for (ArrayList<CommentEntity> list : allCommentLists) {
                CommentEntity entity = findComment(list, replyId, false);
                if (entity != null) {
                    // Flag 1 adds a reply; any other flag removes one, and the count never drops
                    // below zero.
                    if (flag == 1) {
                        entity.replyCount++;
                    } else {
                        if (entity.replyCount > 0) {
                            entity.replyCount--;
                        }
                    }
                }
            }
        }
    }

    public void setReplyCount(String commentId, int replyCount) {
        if (!TextUtils.isEmpty(commentId) && replyCount >= 0) {
            // Searches allComments only and stops at the first entity whose id matches; an empty
            // id or a negative count changes nothing.
            for (CommentEntity entity : allComments) {
                if (TextUtils.equals(commentId, entity.id)) {
                    entity.replyCount = replyCount;
                    break;
                }
            }
        }
    }

    /**
     * 获取标题
     *
     * @return 字符串标题
     */
    public String getFilterTitle() {
        // Hook for subclasses: a non-empty result replaces the all-section title for comment types
        // 1 and 3 and is ignored for other types.
        return null;
    }

    @Override
    public Object getItem(int position) {
        int type = getItemViewType(position);
        if (type == this.viewTypeHotTitle) {
            // Song-comment types show the hot title with the entry count when hotComments is
            // non-empty; other types show the barrage hot title with no count.
            if(commentType==1 || commentType==3){
                if (hotComments == null || hotComments.size() < 1) {
                    return context.getString(R.string.kg_song_comment_type_hot);
                } else {
                    return context.getString(R.string.kg_song_comment_type_hot_count, hotComments.size());
                }
            }else{
                return context.getString(R.string.kg_song_barrage_type_hot);
            }

        } else if (type == this.viewTypeAllTitle) {
            if(commentType==1 || commentType==3){
                String filterTitle = getFilterTitle();
                if (!TextUtils.isEmpty(filterTitle)) {
                    return filterTitle;
                } else {
                    // The count is passed as a String here but as an int in the barrage branch
                    // below, so each resource format must match its argument.
                    return String.format(context.getString(R.string.kg_song_comment_type_all_string), String.valueOf(commentCount));
                }
            }else{
                return String.format(context.getString(R.string.kg_song_barrage_type_all), commentCount);
            }
        } else if (type == this.viewTypeCurTitle) {
            if(commentType == 1 || commentType==3 ) {
                return context.getString(R.string.kg_song_comment_type_cur);
            }else{
                return context.getString(R.string.kg_song_barrage_type_cur);
            }
        }
        // The -1 in each branch skips that section's title row; with 2 current, 3 hot and 5 all
        // comments, curNum is 3 and hotNum is 4, so position 1 maps to curComments[0], position 4
        // maps to hotComments[0] and position 8 maps to allComments[0].
        int curNum = countItems(curComments);
        int hotNum = countItems(hotComments);
        if (position < curNum) {
            return curComments.get(position - 1);
        } else if (position < curNum + hotNum) {
            return hotComments.get(position - curNum - 1);
        } else {
            return allComments.get(position - curNum - hotNum - 1);
        }
    }

    /**
     * 获取指定位置的评论
     *
     * @param position 位置
     * @return Comment实体
     */
    public CommentEntity getCommentAt(int position) {
        // Returns null for title rows, whose items are strings.
        Object obj = getItem(position);
        if (obj instanceof CommentEntity) {
            return (CommentEntity) obj;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // 后面的标题位置优先
        int type = position == 0 ? this.viewTypeCurTitle : this.viewTypeComment;
        // The checks run in order so later titles override earlier ones; with no current comments,
        // position 0 matches the hot check, and with no current or hot comments it becomes the all
        // title.
        if (position == countItems(curComments)) {
            type = this.viewTypeHotTitle;
        }
        if (position == countItems(curComments) + countItems(hotComments)) {
            type = this.viewTypeAllTitle;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        // 列表内容为空的时候，什么都不一定显示
        int count = 0;
        // Each non-empty list adds its entries plus one title row and an empty section adds
        // nothing; for example, 2, 3 and 5 entries give 3 + 4 + 6 = 13 rows.
        for (ArrayList<CommentEntity> list : allCommentLists) {
            if(list != null && !list.isEmpty()){
                count += list.size() + 1;
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id refers to a different entity after the lists change.
        return position;
    }

    @Override
    public boolean isHighlightItem(int id) {
        return false;
    }

    @Override
    public void attachView(View view) {
    }

    @Override
    public View getView(final int position, View inputView, ViewGroup viewGroup) {
        Object item = getItem(position);
        int type = getItemViewType(position);
        if (type == this.viewTypeComment) {
            final CommentEntity entity = (CommentEntity) item;
            // The ListView only hands back a view of the same type, so a recycled inputView here
            // is a comment row layout.
            final View root = (inputView == null) ? createCommentView(viewGroup) : inputView;
            // Captured at bind time and used only in the debug log; the scroll check below reads
            // root.getTop() again when the click happens.
            final int top = root.getTop();

            final KGCircularImageViewWithLabel avatarIv = ViewHolderUtils.findViewCached(root, R.id.comment_icon);
            final CommentUserNameTextView userNameTv = ViewHolderUtils.findViewCached(root, R.id.user_name);
            final TextView userIntroTv = ViewHolderUtils.findViewCached(root, R.id.comment_intro);
            final TextView timeTv = ViewHolderUtils.findViewCached(root, R.id.comment_time);
            final View supportLayout = ViewHolderUtils.findViewCached(root, R.id.comment_support_click_layout);
            final TextView supportCountTv = ViewHolderUtils.findViewCached(root, R.id.comment_support_count);
            final ImageView supportIv = ViewHolderUtils.findViewCached(root, R.id.comment_support_icon);
            final View reportLayout = ViewHolderUtils.findViewCached(root, R.id.comment_report_click_layout);
            final ExpandableTextViewLayout expandableTextView = ViewHolderUtils.findViewCached(root, R.id.expand_text_view);
            final TextView contentTv = ViewHolderUtils.findViewCached(root, R.id.comment_content);

            final View replyContainer = ViewHolderUtils.findViewCached(root, R.id.reply_comment_container);
            final TextView replyUsernameTv = ViewHolderUtils.findViewCached(root, R.id.reply_user_name);
            final TextView replyContentTv = ViewHolderUtils.findViewCached(root, R.id.reply_comment_content);
            final TextView replyContentDelTv = ViewHolderUtils.findViewCached(root, R.id.reply_comment_content_deleted);

            final View avatarLayout = ViewHolderUtils.findViewCached(root, R.id.user_avatar_layout);
            final View topLayout = ViewHolderUtils.findViewCached(root, R.id.comment_top_layout);
            final View userBadgeLayout = ViewHolderUtils.findViewCached(root, R.id.comment_user_info_main_layout);

            // Clearing Glide first stops a pending load from a recycled row from later overwriting
            // the default avatar.
            if (TextUtils.isEmpty(entity.avatarUrl)) {
                Glide.clear(avatarIv);
                avatarIv.setImageResource(R.drawable.kg_login_user_avatar_default);
            } else {
                Glide.with(context).load(entity.avatarUrl).error(R.drawable.kg_login_user_avatar_failed).into(avatarIv);
            }
           if (entity.hasAvatarLabel()) {
                avatarIv.setmIsShowCircle(true);
            } else {
                avatarIv.setmIsShowCircle(false);
            }
            userNameTv.setText(entity.userName);
            userIntroTv.setText(entity.userIntro);

            // Called when the text expands or collapses: the input box is dismissed, an expand is
            // tracked, and if the row's top has moved above the list, the list reselects it with
            // the header count added, because ListView positions include header views.
            expandableTextView.setExpandClickListener(new ExpandableTextViewLayout.ExpandClickListener() {
                @Override
                public void onExpandChanged(View v, boolean isShrink, int position) {
                    if (actionListener != null) {
                        actionListener.onHideInputTouch();
                    }
                    if(!isShrink) {
                        String source = isSongComment ? "歌曲评论": "专辑评论";
                        ItemTask itemTask = new ItemTask(context, EasyTraceIds.TP);
                        itemTask.setSvar1(source);
                        BackgroundServiceUtil.trackTask(itemTask);
                    }
                    if(DebugLog.isDebug){
                        DebugLog.e("zzm-expand", "position:"+position+"getTop:"+top+"currentConvertView:"+root.getTop());
                    }
                    if (root.getTop() < 0) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                }
            });
            timeTv.setText(CommentTimeFormatter.getInstance().format(entity.addTime));
            // In expandAll mode (type 2) the full text is shown without any expand state;
            // otherwise the text, the shared state array and the row position go to setData.
            if (expandAll) {
                expandableTextView.setNormalText(formatText(trimText(entity.content), contentTv));
            } else {
                expandableTextView.setData(formatText(trimText(entity.content), contentTv),
                        expandedStates, position);
            }

            bindReplyViews(entity, replyUsernameTv, replyContentTv, replyContentDelTv, replyContainer);

            // Icon and count both take the liked state; the count is hidden when it is zero or
            // less, or when the entity has no like data.
            if (entity.like != null) {
                supportIv.setSelected(entity.like.hasLike);
                supportCountTv.setSelected(entity.like.hasLike);
                supportCountTv.setText(StringUtils.formatCount(entity.like.count));
                if(entity.like.count <= 0){
                    supportCountTv.setVisibility(View.GONE);
                }else{
                    supportCountTv.setVisibility(View.VISIBLE);
                }
            } else {
                supportCountTv.setVisibility(View.GONE);
            }

            // A tap on the row body dismisses the input box and opens the popup with report shown
            // and the delete option taken from isTitleVisible.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onHideInputTouch();
                    }
                    showPopup(view, position, entity, true, isTitleVisible());
                }
            });
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onAvatarClick(entity);
                    }
                }
            });
            supportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(entity.id)) {
                        ToastUtils
                                .show(context, commentType == 1 || commentType==3 ? R.string.kg_song_comment_prohibited_action :
                                        R.string.kg_song_barrage_prohibited_action);
                    } else {
                        if (actionListener != null) {
                            actionListener.onLikeClick(entity, view);
                        }
                    }
                }
            });

            // Hidden when reporting is switched off or when the login id, as a string, equals the
            // comment's userId; visibility is set in both branches because recycled rows keep
            // their previous state.
            if (!canReport || String.valueOf(UserVipHelper.getLoginUserId()).equals(entity.userId)) {
                reportLayout.setVisibility(View.GONE);
            } else {
                reportLayout.setVisibility(View.VISIBLE);
                reportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onReportClick(entity);
                        }
                    }
                });
            }

            final ImageView userBadgeIv = ViewHolderUtils.findViewCached(root, R.id.iv_vip_mp);
            final View clickableView = ViewHolderUtils.findViewCached(root, R.id.v_vip_clickable);
            // Receives the row's header views plus the entity's vip, music-pack, label and
            // user-type values, so the badge helper decides what the top area shows.
            viewBinder.applyBadgeHidingView(entity.getVipType(), entity.getMusicPackType(), userBadgeIv, avatarIv, userNameTv, userIntroTv, timeTv, reportLayout, clickableView, topLayout, userBadgeLayout, expanded, entity.hasAvatarLabel(),entity.getUserType());
            return root;
        } else {
            // Title items are the strings built by getItem; all three title types share one
            // layout.
            String title = String.valueOf(item);
            View headerView = (inputView == null) ? createTitleView(viewGroup) : inputView;
            TextView titleTv = ViewHolderUtils.findViewCached(headerView, R.id.title_text);
            titleTv.setText(title);
            return headerView;
        }
    }

    public View createCommentView(ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.kg_song_comments_item, viewGroup, false);
    }

    public View createTitleView(ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.kg_song_comments_item_title, viewGroup, false);
    }

    /**
     * 弹窗是否显示删除选项，子类重写
     */
    protected boolean isTitleVisible() {
        return false;
    }

    public Integer getHeaderFlag() {
        return null;
    }

    protected CharSequence buildContentText(CommentEntity entity, TextView textView, String hotRepliedText) {
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        // The reply part is added only when both the trimmed reply text and hotRepliedText are
        // non-empty, with hotRepliedText placed as the separator between the comment and the
        // reply.
        contentBuilder.append(formatText(trimText(entity.content), textView));
        String replyText = trimText(entity.replyContent);
        if (!TextUtils.isEmpty(replyText)) {
            if (!TextUtils.isEmpty(hotRepliedText)) {
                contentBuilder.append(hotRepliedText);
                contentBuilder.append(formatText(trimText(replyText), textView));
            }
        }
        return contentBuilder.subSequence(0, contentBuilder.length());
    }

    // 绑定被回复评论的展示内容
    protected void bindReplyViews(CommentEntity replyComment, TextView usernameTv, TextView contentTv, TextView contentDelTv, View replyContainer) {
        // Types 2 and 3 merge the name and reply into one line; all other types use separate name
        // and content views.
        final boolean isSongCommentOrDonation = commentType == 3 || commentType == 2;

        if (!isSongCommentOrDonation) {
            int margin = DeviceUtils.dpToPx(context, 6);//6dp
            ((LinearLayout.LayoutParams) usernameTv.getLayoutParams()).bottomMargin = margin;
            // A non-deleted reply with no content hides the quote; a deleted one stays visible so
            // that contentDelTv can show.
            if (!replyComment.replyDeleted && TextUtils.isEmpty(replyComment.replyContent)) {
                replyContainer.setVisibility(View.GONE);
                return;
            }
            // A deleted reply shows only contentDelTv; otherwise the name shows as "@name:" on one
            // line and the reply content is capped at five lines with an end ellipsis.
            contentTv.setVisibility(replyComment.replyDeleted ? View.GONE : View.VISIBLE);
            usernameTv.setVisibility(replyComment.replyDeleted ? View.GONE : View.VISIBLE);
            contentDelTv.setVisibility(replyComment.replyDeleted ? View.VISIBLE : View.GONE);
            usernameTv.setSingleLine(true);
            if (!replyComment.replyDeleted) {
                usernameTv.setText("@" + replyComment.replyUserName + ":");
                String replyText = trimText(replyComment.replyContent);
                contentTv.setMaxLines(5);
                contentTv.setEllipsize(TextUtils.TruncateAt.END);
                contentTv.setText(formatText(replyText, contentTv));
            }
            replyContainer.setVisibility(View.VISIBLE);
        } else {
            int margin = DeviceUtils.dpToPx(context, 9);//9dp
            ((LinearLayout.LayoutParams) usernameTv.getLayoutParams()).bottomMargin = margin;
            // A non-deleted reply needs both a name and content, or the quote is hidden.
            if (!replyComment.replyDeleted
                    && (TextUtils.isEmpty(replyComment.replyUserName) || TextUtils.isEmpty(replyComment.replyContent))) {
                replyContainer.setVisibility(View.GONE);
                return;
            }
            // contentTv is always hidden here; usernameTv carries both the "@name: " prefix and
            // the reply text, and it is hidden in favor of contentDelTv when the reply is deleted.
            contentTv.setVisibility(View.GONE);
            usernameTv.setVisibility(replyComment.replyDeleted ? View.GONE : View.VISIBLE);
            contentDelTv.setVisibility(replyComment.replyDeleted ? View.VISIBLE : View.GONE);
            if (!replyComment.replyDeleted || !TextUtils.isEmpty(replyComment.replyContent)) {
                SpannableStringBuilder replySpanBuilder = new SpannableStringBuilder();
                String ss = "@" + replyComment.replyUserName + ": ";
                SpannableString ssSpan = new SpannableString(ss);
                // A ForegroundColorSpan takes precedence over the TextView's text color for its
                // range, so the prefix keeps the 70% color while setTextColor below colors only
                // the reply text.
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(SkinColors.getPrimaryText70());
                ssSpan.setSpan(foregroundSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replySpanBuilder.append(ssSpan);
                usernameTv.setSingleLine(false);
                usernameTv.setMaxLines(5);
                usernameTv.setEllipsize(TextUtils.TruncateAt.END);
                usernameTv.setLineSpacing(DeviceUtils.dpToPx(context, 2), 1.0f);
                String replyText = trimText(replyComment.replyContent);
                // expandAll removes the line limit for the merged reply; otherwise it is capped at
                // five lines with an ellipsis.
                if (expandAll) {
                    usernameTv.setMaxLines(Integer.MAX_VALUE);
                } else {
                    usernameTv.setMaxLines(5);
                    usernameTv.setEllipsize(TextUtils.TruncateAt.END);
                }
                replySpanBuilder.append(formatText(replyText, contentTv));
                usernameTv.setText(replySpanBuilder);
                usernameTv.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            }
            replyContainer.setVisibility(View.VISIBLE);
        }
    }

    protected SpannableString formatText(String text, TextView textView) {
        // All comment and reply text (row content, buildContentText and both reply layouts) passes
        // through here, so an override changes the formatting everywhere.
        return EmojiSpanBuilder.build(context, textView, text, true);
    }

    /**
     * 创建 CommentPopupWindow
     *
     * @param view       anchor view
     * @param itemPos    条目位置
     * @param entity     评论
     */
    protected CommentPopupWindow createPopup(final View view, final int itemPos, final CommentEntity entity,
                                             final boolean isShowReport, boolean isShowDeleteOption) {
        // The self-comment flag comes from isSelfComment, and the share option from shareEnabled
        // as it is when the popup is created.
        CommentPopupWindow popupWindow = new CommentPopupWindow(context, popupAdapter, isSelfComment(entity), isShowReport, shareEnabled,isShowDeleteOption);
        popupWindow.setAnchorView(view);
        popupWindow.setAnchorPosition(itemPos);
        // The listener gets the popup before showPopup measures and shows it, so any changes it
        // makes are in place before display.
        if(popupListener!=null){
            popupListener.onPopupCreated(popupWindow);
        }
        return popupWindow;
    }

    protected void showPopup(final View view, final int itemPos, final CommentEntity entity,
                             final boolean isShowReport,boolean isShowDeleteOption) {
        CommentPopupWindow popupWindow = createPopup(view, itemPos, entity, isShowReport,isShowDeleteOption);
        // getLocationOnScreen fills x into index 0 and y into index 1; only the y value is used.
        final int[] ltwh = new int[2];
        view.getLocationOnScreen(ltwh);

        View parent = (View) view.getParent();
        // Without a parent nothing is shown and onPopupShown is not called, although the popup was
        // already created and reported to popupListener.
        if(parent == null){
            return;
        }
        int parentHeight = parent.getHeight();

        int top = view.getTop();
        int bottom = view.getBottom();
        int popupHeight = popupWindow.getMenuHeight();
        int currentHeight = view.getHeight();

        // The popup goes above the row when it fits between the parent top and the row; otherwise
        // it goes below if it fits, otherwise it is centered. For example, at 3x density paddingPx
        // is 33; with top 300 and popupHeight 150, 300 - 33 = 267 >= 150, so the popup is shown at
        // screen y - 150 + 33, overlapping the row by 33.
        if (top - paddingPx >= popupHeight) {
            popupWindow.setArrowDirection(true);
            popupWindow.showAtLocation((View) view.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    0, ltwh[1] - popupHeight + paddingPx);
        } else if (bottom + popupHeight - paddingPx <= parentHeight) {
            popupWindow.setArrowDirection(false);
            popupWindow.showAtLocation((View) view.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    0, ltwh[1] + currentHeight - paddingPx);
        } else {
            // When neither side fits, the popup is centered in the window with the same arrow flag
            // as the above case.
            popupWindow.setArrowDirection(true);
            popupWindow.showAtLocation((View) view.getParent(), Gravity.CENTER, 0, 0);
        }
        // Called only after the popup has been shown.
        if (actionListener != null) {
            actionListener.onPopupShown(entity);
        }
    }

    public void setPopupListener(OnPopupCreatedListener popupListener) {
        this.popupListener = popupListener;
    }

    /**
     * 创建 badge ClickableBitmapSpan
     *
     * @param entity CommentEntity
     * @return ClickableBitmapSpan
     */
    public ClickableBitmapSpan createBadge(CommentEntity entity) {
        if (entity != null && !TextUtils.isEmpty(entity.labelText)) {
            // Returns null when the entity is null or has no label text; the span is clickable
            // only when labelLink is non-empty.
            Bitmap bitmap = bitmapBuilder.createTagBitmap(context, entity.labelText, entity.labelColor, entity.labelBgColor, entity.labelBorderColor, Color.WHITE, entity.labelIcon, 0xFF020202, entity.labelSize);
            return new ClickableBitmapSpan(bitmap, !TextUtils.isEmpty(entity.labelLink));
        }
        return null;
    }

    public SpannableString buildBadgeSpan(ClickableBitmapSpan badgeSpan) {
        if (badgeSpan == null) {
            return null;
        }

        // A span needs a non-empty range, so a single placeholder character carries the badge
        // span; a null badge gives null.
        SpannableString badgeText = new SpannableString("i");
        badgeText.setSpan(badgeSpan, 0, badgeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return badgeText;
    }


    private int countItems(List<CommentEntity> list) {
        // Adds one for the section title row, so an empty list counts 0 rather than 1; for
        // example, 3 entries give 4.
        if (list == null || list.isEmpty())
            return 0;
        return list.size() + 1;
    }

    protected boolean isSelfComment(CommentEntity entity) {
        if (entity == null)
            return false;
        // userId must parse as a long (null or non-numeric throws NumberFormatException), and the
        // result is true only when a user is logged in with that id.
        long userId = Long.parseLong(entity.userId);
        return UserVipHelper.hasLoginUser() && UserVipHelper.getLoginUserId() == userId;
    }

    protected String trimText(String text) {
        // Never returns null: null or empty input gives "", and any other text is trimmed.
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            return text.trim();
        }
    }

    private void updateLikeInfo(List<CommentEntity> list, String commentId, CommentLike like) {
        CommentEntity entity = findComment(list, commentId, false);
        // The new values are copied into the stored entity's existing like object; nothing changes
        // if either like object is null.
        if (entity != null && entity.like != null && like != null) {
            entity.like.hasLike = like.hasLike;
            entity.like.count = like.count;
        }
    }

    private boolean removeById(List<CommentEntity> list, String commentId) {
        // Called once per section; removes only the first entity whose id matches, and findComment
        // marks replies to that id as deleted whether or not the list contains it.
        CommentEntity entity = findComment(list, commentId, true);
        if (entity != null) {
            list.remove(entity);
            return true;
        } else {
            return false;
        }
    }

    private CommentEntity findComment(List<CommentEntity> list, String commentId, boolean removeReply) {
        // Returns null for a null or empty list or an empty id; otherwise it returns the first
        // entity whose id equals commentId.
        if (list == null || list.size() < 1 || TextUtils.isEmpty(commentId)) {
            return null;
        }
        CommentEntity found = null;
        for (CommentEntity entity : list) {
            if (found == null && commentId.equals(entity.id)) {
                found = entity;
            }
            // With removeReply set, the whole list is scanned so every entity quoting the removed
            // comment is marked deleted and given placeholder text; without it, the scan stops at
            // the first match.
            if (removeReply) {
                // 被回复的评论已删除时，标记回复内容为已删除
                if (commentId.equals(entity.replyId)) {
                    entity.replyChanged = true;
                    entity.replyDeleted = true;
                    entity.replyContent = "该内容已删除";
                }
            } else {
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    public void scrollToPosition(View root, int itemPosition) {
        // Same realignment as the expand callback: does nothing unless the row's top is above the
        // list, and the header count is added to the item position.
        final int top = root.getTop();
        if(top < 0) {
            if(listView != null) {
                int selectionPosition = itemPosition + listView.getHeaderViewsCount();
                listView.setSelection(selectionPosition);
            }
        }

    }

    public void setActionListener(OnCommentActionListener listener) {
        actionListener = listener;
    }

    /**
     * Callbacks from row taps and popups; the default methods are optional, while the abstract
     * ones must be implemented.
     */
    public interface OnCommentActionListener {
        void onUserNameClick(CommentEntity entity);

        void onAvatarClick(CommentEntity entity);

        void onLikeClick(CommentEntity entity, View view);

        void onReportClick(CommentEntity entity);

        default void onDeleteClick(CommentEntity entity) {
        }

        // 回复
        void onReplyClick(CommentEntity entity);

        default void onMoreClick(CommentEntity entity) {
        }

        // 点击了评论，并显示了菜单弹窗
        default void onPopupShown(CommentEntity entity) {
        }

        // 点击评论或展开正文时回调：收起输入框，返回它是否正显示
        boolean onHideInputTouch();

        default void onItemClick(CommentEntity entity) {
        }

        void onSwitchClick(CommentEntity entity);

        void onShareClick(CommentEntity entity);

        void onWebLinkClick(CommentEntity entity);

        default void onBadgeClick(CommentEntity entity) {
        }

        default void onForwardClick(CommentEntity entity) {
        }
    }

    /** A tap on the commenter's name opens the commenter, as the avatar does. */
    public void bindNickNameClick(View nameView, final OnCommentActionListener callback, final CommentEntity entity) {
        // Binds only when both the view and the callback are non-null; otherwise any listener
        // already on the view stays.
        if (nameView != null && callback != null) {
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onUserNameClick(entity);
                }
            });
        }
    }

    public void setReplyClickListener(View replyView, final OnCommentActionListener callback, final CommentEntity entity) {
        // Binds only when both arguments are non-null, so a recycled view keeps its earlier
        // listener if either is missing.
        if(replyView != null && callback != null) {
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null) {
                        callback.onReplyClick(entity);
                    }
                }
            });
        }
    }

    /**
     * Not attached by getView; any view using it must carry its CommentEntity as the tag, and
     * views with any other tag are ignored. A tap is routed to onAvatarClick.
     */
    protected View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof CommentEntity) {
                CommentEntity entity = (CommentEntity) object;
                if (actionListener != null) {
                    actionListener.onAvatarClick(entity);
                }
            }
        }
    };

    protected View.OnClickListener onSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object object = v.getTag();
            if (object instanceof CommentEntity) {
                CommentEntity entity = (CommentEntity) object;
                // A locally posted comment without a server id cannot be liked yet, so a toast is
                // shown and the id check below is skipped.
                if (entity instanceof PostedCommentEntity) {
                    PostedCommentEntity posted = ((PostedCommentEntity) entity);
                    if (TextUtils.isEmpty(posted.getServerId())) {
                        ToastUtils.show(KGApplication.getContext(), R.string.comment_content_is_not_available_for_like);
                        return;
                    }
                }

                // Same rule as the like button in getView: an entity with an empty id gets the
                // type-specific prohibited-action toast instead of a like.
                if (TextUtils.isEmpty(entity.id)) {
                    ToastUtils
                            .show(context, commentType == 1 || commentType==3 ? R.string.kg_song_comment_prohibited_action :
                                    R.string.kg_song_barrage_prohibited_action);
                } else {
                    if (actionListener != null) {
                        actionListener.onLikeClick(entity, v);
                    }
                }
            }
        }
    };

    /**
     * Tag-based like the other shared listeners: a tap is forwarded to onReportClick only when the
     * tag is a CommentEntity.
     */
    protected View.OnClickListener onReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof CommentEntity) {
                CommentEntity entity = (CommentEntity) object;
                if (actionListener != null) {
                    actionListener.onReportClick(entity);
                }
            }
        }
    };

    /**
     * Forwards to onDeleteClick, whose default implementation does nothing unless the listener
     * overrides it.
     */
    protected View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object object = v.getTag();
            if (object instanceof CommentEntity) {
                CommentEntity entity = (CommentEntity) object;
                if (actionListener != null) {
                    actionListener.onDeleteClick(entity);
                }
            }
        }
    };

    /**
     * Lets a caller adjust each CommentPopupWindow after createPopup sets its anchor and before
     * showPopup places it.
     */
    public interface OnPopupCreatedListener {
        void onPopupCreated(CommentPopupWindow popupWindow);
    }

}
