/*
 * Backs a ListView of MV comments split into a hot section and a new section, each drawn as a
 * title row followed by its comments. A section is left out entirely when its list is empty. Row
 * positions are worked out again from the two lists on every call: getItemViewType, getItem,
 * getCount and findCommentPositions all use the same section size of list size plus one.
 * setComments, addNewComment, removeComment and updateLike change the lists, and some of them the
 * separate server total, then call notifyDataSetChanged. getView binds each comment row and
 * forwards its taps to an OnCommentActionListener.
 */
package com.zaltatro.android.mv.comment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewLayout;
import com.zaltatro.android.app.player.comment.util.CommentTimeFormatter;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.common.msgcenter.util.EmojiSpanBuilder;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class MVCommentAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; both title types share one title layout in
     * getView, while typeComment rows use the comment layout.
     */
    private final int typeHotTitle = 0;
    private final int typeNewTitle = 1;
    private final int typeComment = 2;

    private OnCommentActionListener listener;
    private ArrayList<MVComment> hotComments = new ArrayList<>();
    private ArrayList<MVComment> newComments = new ArrayList<>();
    /**
     * Server-reported total shown in the new-section title, kept apart from the list sizes;
     * setTotalCount sets it, addNewComment adds one and removeComment subtracts one per list hit,
     * with no floor.
     */
    private int totalCount = 0;
    private Context context;
    private UserBadgeHelper statHelper = new UserBadgeHelper("MV/MV评论页");

    /**
     * Held so the expand listener can scroll a partly hidden row back into view with setSelection.
     */
    ListView listView;

    public MVCommentAdapter(Context context, ListView lv) {
        this.context = context;
        this.listView = lv;
        // Expansion flags keyed by list position and shared with every row's
        // ExpandableTextViewLayout, so a recycled row shows the state of the position it now
        // displays.
        expandStates = new SparseBooleanArray();
    }

    public void setTotalCount(int total) {
        this.totalCount = total;
    }

    /**
     * Clamps at zero because removals decrement the counter without a floor; for example, a total
     * never set followed by one removal gives -1, reported here as 0.
     */
    public int getTotalCount() {
        if (totalCount < 0) {
            return 0;
        }
        return totalCount;
    }

    /**
     * Counts comments only, without the title rows that getCount adds; getAllItemCount returns the
     * same number.
     */
    public int getCommentCount() {
        return hotComments.size() + newComments.size();
    }

    /**
     * A null argument leaves that list as it was, while an empty list clears it, so a caller can
     * refresh one section alone. Items are copied into the adapter's own lists, so later adds or
     * removes on the passed lists are not seen.
     */
    public void setComments(List<MVComment> hotComments, List<MVComment> newComments) {
        if (hotComments != null) {
            this.hotComments.clear();
            this.hotComments.addAll(hotComments);
        }
        if (newComments != null) {
            this.newComments.clear();
            this.newComments.addAll(newComments);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the comment at the top of the new section and returns the hot section's row count,
     * which is the position of the new-section title; the inserted comment is the row below it.
     * Example: two hot comments give a return of 3, with the new comment at row 4.
     */
    public int addNewComment(MVComment comment) {
        if (newComments != null) {
            newComments.add(0, comment);
            totalCount++;
            notifyDataSetChanged();
            return getSectionSize(hotComments);
        }
        return -1;
    }

    /**
     * Removes the comment with the same id from each list it appears in, so the result is 0, 1 or
     * 2 and totalCount drops by that many; a null comment changes nothing and skips the refresh.
     */
    public int removeComment(MVComment comment) {
        int removeCount = 0;
        if (comment != null) {
            String id = comment.id;

            if (removeFromList(hotComments, id)) {
                totalCount--;
                removeCount++;
            }
            if (removeFromList(newComments, id)) {
                totalCount--;
                removeCount++;
            }
            notifyDataSetChanged();
        }
        return removeCount;
    }

    /**
     * Matches by id in both sections and hands the incoming like state to applyLike for each
     * stored copy.
     */
    public void updateLike(MVComment comment) {
        if(comment != null) {
            String id = comment.id;
            applyLike(hotComments, id, comment.like);
            applyLike(newComments, id, comment.like);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns list positions {hot, new} for the comment's id, with -1 where it is absent; the same
     * id may be found in both. Hot index i maps to i + 1, after the hot title, and new index i
     * maps to hot section size + i + 1. Example: two hot comments and a match at new index 0 give
     * 3 + 0 + 1 = 4.
     */
    public int[] findCommentPositions(MVComment comment) {
        if (comment == null || TextUtils.isEmpty(comment.id)) {
            return new int[] {-1, -1};
        }

        int hotIndex = -1;
        int newCommentIndex = -1;
        int size = hotComments.size();
        for (int i = 0; i < size; i++) {
            MVComment item = hotComments.get(i);
            if (comment.id.equals(item.id)) {
                hotIndex = 1 + i;
                break;
            }
        }
        size = newComments.size();
        for (int i = 0; i < size; i++) {
            MVComment item = newComments.get(i);
            if (comment.id.equals(item.id)) {
                newCommentIndex = getSectionSize(hotComments) + i + 1;
                break;
            }
        }
        return new int[] {hotIndex, newCommentIndex};
    }

    public int getAllItemCount() {
        return hotComments.size() + newComments.size();
    }

    public void clearComments() {
        hotComments.clear();
        newComments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {

        // The row kind decides the result: a String for either title, otherwise the MVComment at
        // the mapped index.
        int type = getItemViewType(position);
        if (type == typeHotTitle) {
            return context.getString(R.string.mv_comment_type_hot);
        }
        if (type == typeNewTitle) {

            // Caps the label, so 1000 shows as "999+". This reads getTotalCount, so a
            // negative total shows as 0.
            int total = getTotalCount();
            String count = total > 999 ? "999+" : "" + total;
            return context.getString(R.string.mv_comment_type_new, count);
        }

        // With no hot comments hotSize is 0, so new comments map from position - 1, just after the
        // new title at row 0.
        int hotSize = getSectionSize(hotComments);
        if (position < hotSize) {
            //section 1
            return hotComments.get(position - 1);
        }
        return newComments.get(position - hotSize - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the hot title, rows 1 to hotSize - 1 are hot comments, row hotSize is the new
        // title and later rows are new comments. Example: two hot comments give hotSize 3, so row
        // 3 is the new title.
        int hotSize = getSectionSize(hotComments);
        // With no hot section the new title moves up to row 0.
        if (hotSize == 0) {
            if (position == 0) {
                return typeNewTitle;
            } else {
                return typeComment;
            }
        }

        if (position == 0) {
            return typeHotTitle;
        }

        if (position == hotSize) {
            return typeNewTitle;
        }

        return typeComment;
    }

    @Override
    public int getCount() {

        // Example: two hot and three new comments give 3 + 4 = 7 rows; both lists empty give 0.
        int count = 0;
        // 一个section里面多一个区域Title
        if (hotComments != null && !hotComments.isEmpty())
            count += getSectionSize(hotComments);
        if (newComments != null && !newComments.isEmpty())
            count += getSectionSize(newComments);
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // getItem and getItemViewType share one position mapping, so obj is an MVComment exactly
        // when the type is typeComment.
        Object obj = getItem(position);

        boolean isMVComment = (getItemViewType(position) == typeComment);

        if (isMVComment) {

            final MVComment comment = (MVComment) obj;

            // ListView only hands back a convertView of the same view type, so a non-null one
            // already holds the comment layout.
            if (null == convertView) {
                v = LayoutInflater.from(context).inflate(R.layout.kg_mv_comments_item, parent, false);
            } else {
                v = convertView;
            }

            final KGCircularImageViewWithLabel avatar = ViewHolderUtils.findViewCached(v, R.id.comment_icon);
            final CommentUserNameTextView userName = ViewHolderUtils.findViewCached(v, R.id.user_name);
            final TextView userIntro = ViewHolderUtils.findViewCached(v, R.id.comment_intro);
            final TextView time = ViewHolderUtils.findViewCached(v, R.id.comment_time);
            final View likeClickLayout = ViewHolderUtils.findViewCached(v, R.id.comment_support_click_layout);
            final TextView likeCount = ViewHolderUtils.findViewCached(v, R.id.comment_support_count);
            final ImageView likeImage = ViewHolderUtils.findViewCached(v, R.id.comment_support_icon);
            final TextView content = ViewHolderUtils.findViewCached(v, R.id.comment_content);
            final ExpandableTextViewLayout expand = ViewHolderUtils.findViewCached(v, R.id.expand_text_view);

            //给折叠的按钮增加点击事件
            final View finalV = v;
            // Set again on every bind so the listener captures this row view; the position it
            // receives is the one given to expand.setData below.
            expand.setExpandClickListener(new ExpandableTextViewLayout.ExpandClickListener() {
                @Override
                public void onExpandChanged(View expandButton, boolean isExpand, int position) {
                    // Only taps that collapse the text are tracked.
                    if (!isExpand) {
                        //统计点击事件
                        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceIds.TP)
                                .setSvar1("MV评论").setSty("视频"));
                    }

                    // A negative top means the row begins above the list's visible area, so the
                    // list jumps to that row to bring its start back into view.
                    if (finalV.getTop() < 0) {
                        listView.setSelection(position);
                    }
                }
            });

            View replyContainer = ViewHolderUtils.findViewCached(v, R.id.reply_comment_container);
            TextView replyContent = ViewHolderUtils.findViewCached(v, R.id.reply_comment_content);

            View userAvatarLayout = ViewHolderUtils.findViewCached(v, R.id.user_avatar_layout);
            View topLayout = ViewHolderUtils.findViewCached(v, R.id.comment_top_layout);
            View userInfoMainLayout = ViewHolderUtils.findViewCached(v, R.id.comment_user_info_main_layout);

            // An empty URL ends a load still pending for the row and sets the default image.
            if (TextUtils.isEmpty(comment.avatarUrl)) {
                Glide.clear(avatar);
                avatar.setImageResource(R.drawable.kg_login_user_avatar_default);
            } else {
                Glide.with(context).load(comment.avatarUrl)
                        .error(R.drawable.kg_login_user_avatar_failed)
                        .into(avatar);
            }

            if (comment.isShowCircle()) {
                avatar.setmIsShowCircle(true);
            } else {
                avatar.setmIsShowCircle(false);
            }

            userName.setText(comment.userName);
            userIntro.setText(comment.intro);
            time.setText(CommentTimeFormatter.getInstance().format(comment.time));

            CommentHelper.loadLabelIcon(avatar, comment.vPic, comment.vType);

            // The text is trimmed, with null becoming empty, then built into a span string by
            // EmojiSpanBuilder; passing expandStates and position lets the layout restore this
            // row's expanded or collapsed state.
            expand.setData(formatContent(trimText(comment.content), content), expandStates, position);

            // 引用评论
            if (comment.isReplyDeleted()) {

                // 已删除
                replyContainer.setVisibility(View.VISIBLE);
                // The deleted check comes first, so a deleted quote shows this placeholder even
                // when replyId is empty.
                replyContent.setText(R.string.mv_comment_has_delete);
                replyContent.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            } else if (TextUtils.isEmpty(comment.replyId)) {
                // Hidden here so a recycled row does not keep the previous comment's quote.
                replyContainer.setVisibility(View.GONE);
            } else {
                // 评论正常
                replyContainer.setVisibility(View.VISIBLE);

                // The prefix span keeps the secondary color, while setTextColor below gives the
                // quoted text the primary color; a ForegroundColorSpan overrides the view's text
                // color within its range.
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                String prefix = "@" + comment.replyUserName + ": ";
                SpannableString prefixSpan = new SpannableString(prefix);
                prefixSpan.setSpan(new ForegroundColorSpan(
                                SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)),
                        0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(prefixSpan);

                SpannableString contentSpan = formatContent(trimText(comment.replyContent), replyContent);
                ssb.append(contentSpan);
                replyContent.setText(ssb);
                replyContent.setTextColor(SkinEngine.getInstance()
                        .getColorByType(SkinColorType.PRIMARY_TEXT));
            }

            // 赞
            if (comment.like != null) {
                // Selected state drives the liked look of both icon and count; a count of zero or
                // less hides the number.
                likeImage.setSelected(comment.like.liked);
                likeCount.setSelected(comment.like.liked);
                likeCount.setText(String.valueOf(comment.like.count));
                if (comment.like.count <= 0) {
                    likeCount.setVisibility(View.GONE);
                } else {
                    likeCount.setVisibility(View.VISIBLE);
                }
            } else {
                // Without like data both views are reset, so a recycled row does not keep the
                // previous comment's like state.
                likeImage.setSelected(false);
                likeCount.setSelected(false);
                likeCount.setVisibility(View.GONE);
            }

            // Listeners are rebound on each bind so they capture this position's comment, not the
            // one the recycled view last showed.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onCommentClick(comment);
                    }
                }
            });

            userName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onUserNameClick(comment);
                    }
                }
            });

            userAvatarLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onAvatarClick(comment);
                    }
                }
            });

            // Replaces the listener set just above, so a name tap runs the avatar layout's click
            // and reaches onAvatarClick instead of onUserNameClick.
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击用户名等同于点击头像
                    userAvatarLayout.performClick();
                }
            });

            likeClickLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onLikeClick(comment, v);
                    }
                }
            });

            ImageView vipMpIcon = ViewHolderUtils.findViewCached(v, R.id.iv_vip_mp);
            View vVipClickable = ViewHolderUtils.findViewCached(v, R.id.v_vip_clickable);
            statHelper.applyBadgeWithFlag(comment.getVipType(), comment.getMusicPackType(),
                    vipMpIcon, avatar, userName, userIntro, time,
                    vVipClickable, topLayout, userInfoMainLayout,
                    comment.isShowCircle(), comment.getBadgeFlag(), comment.getBadgeLevel());

        } else {

            // Title rows take their text from the String that getItem returns.
            final String title = String.valueOf(obj);
            if (null == convertView) {
                v = LayoutInflater.from(context).inflate(R.layout.kg_song_comments_item_title, parent, false);
            } else {
                v = convertView;
            }
            TextView tv = ViewHolderUtils.findViewCached(v, R.id.title_text);
            tv.setText(title);
        }
        return v;
    }

    private SpannableString formatContent(String content, TextView tv) {
        return EmojiSpanBuilder.build(context, tv, content, false);
    }

    /**
     * Null or empty lists give 0, so the section and its title disappear; three comments give 4.
     */
    private int getSectionSize(List<MVComment> data) {
        if (data != null && !data.isEmpty()) {
            // 一个section里面多一个区域Title
            return data.size() + 1;
        }
        return 0;
    }

    /**
     * Maps null and empty text to an empty string so the span builder never receives null; text of
     * only whitespace trims to empty.
     */
    private String trimText(String text) {

        if (TextUtils.isEmpty(text))
            return "";
        return text.trim();
    }

    /**
     * Copies only the liked flag from the incoming state; the stored count moves by one in that
     * direction and is floored at zero, and the incoming count is never read. Example: a stored
     * count of 0 and an unlike give -1, clamped to 0. Nothing changes when either side lacks like
     * data or the id is not found.
     */
    private void applyLike(List<MVComment> list, String id, MVComment.Like like) {
        MVComment comment = findById(list, id);
        if (comment != null && comment.like != null && like != null) {
            comment.like.liked = like.liked;
            int count = comment.like.count;
            if (like.liked) {
                count++;
            } else {
                count--;
                count = Math.max(0, count);
            }
            comment.like.count = count;
        }
    }

    /**
     * True only if a comment with this id existed and was removed; only the first match is
     * removed.
     */
    private boolean removeFromList(List<MVComment> list, String id) {
        MVComment comment = findById(list, id);
        return comment != null && list.remove(comment);
    }

    /**
     * Returns the first item whose id equals id, or null for a null or empty list or an empty id.
     */
    private MVComment findById(List<MVComment> list, String id) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(id)) {
            return null;
        }

        MVComment ret = null;
        for (MVComment item : list) {
            if (id.equals(item.id)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row tap callbacks; all are optional, since every tap handler checks listener for null before
     * calling it.
     */
    public interface OnCommentActionListener {

        public void onCommentClick(MVComment comment);

        public void onAvatarClick(MVComment comment);

        public void onLikeClick(MVComment comment, View v);

        void onUserNameClick(MVComment comment);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType only returns 0 to 2, all below this count, as ListView requires of view
        // type ids.
        return 4;
    }
    SparseBooleanArray expandStates;
}
