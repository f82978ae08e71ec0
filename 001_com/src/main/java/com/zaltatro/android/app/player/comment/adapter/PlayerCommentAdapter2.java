/*
 * Binds a mixed comment list made of plain comment rows (type 0), music-story rows (type 4) and
 * header rows that the superclass builds, on which it shows or hides an excellent-comment filter
 * switch. getItemViewType turns the superclass's type 0 into type 4 by finding the entity in
 * hotComments or allComments, where each section is preceded by one title row; getView then
 * branches on that type. Row callbacks go to three listeners: the inherited actionListener, a
 * CommentClickListener and a StoryClickListener, which callers set through the setters. The
 * excellentMode and excellentChecked flags are read only while rows bind, so changing them affects
 * only rows bound afterwards.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CmtMusicStory;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentReply;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.android.app.common.comment.widget.ClickableBitmapSpan;
import com.zaltatro.android.app.common.comment.widget.CmtReplyView;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewLayout;
import com.zaltatro.android.app.common.comment.widget.ExpandableTextViewReplyLayout;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.app.player.comment.helper.PlayerCommentHelper;
import com.zaltatro.android.app.player.comment.views.CmtExcrlntLayout;
import com.zaltatro.android.app.player.comment.views.CmtExtReplyView;
import com.zaltatro.android.app.player.comment.views.CmtTriangleHead;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 评论列表适配器
 * 除普通评论外，还支持精彩评论筛选开关和音乐故事条目（类型 4）
 */
public class PlayerCommentAdapter2 extends CommentListAdapter {
    /**
     * View type for comment rows whose entity carries a music story. getViewTypeCount returns 5,
     * so types 0 to 4 are all valid recycling buckets.
     */
    private static final int COMMENT_MUSIC_SOTRY = 4;
    /**
     * Host page, used for Glide lifecycles, network checks, user-page navigation and the tracking
     * values read from its arguments.
     */
    private DelegateFragment fragment = null;
    private CommentClickListener commentClickListener = null;
    /**
     * excellentMode shows the filter switch, and excellentChecked is the switch's checked state;
     * either flag alone is enough to show the switch (see isExcellentOn).
     */
    protected boolean excellentMode = false;
    protected boolean excellentChecked = false;
    /**
     * Attached to each switch when it binds, so setting it later reaches only switches bound
     * afterwards.
     */
    protected CmtExcrlntLayout.OnCheckedChangeListener excellentCheckListener = null;
    private StoryClickListener storyClickListener = null;

    public interface StoryClickListener {
        /**
         * Receives the entity of the music-story row that was tapped.
         */
        void onStoryClick(final CommentEntity val);
    }

    public interface CommentClickListener {
        /**
         * isShowMore is false for taps on the row or its content, and true for the "see all" link
         * in the reply preview.
         */
        void onCommentAction(final CommentEntity val, final boolean isShowMore);
    }

    /**
     * 构造器
     *
     * @param fragment       所在页面
     * @param listView       列表
     * @param actionListener 动作响应
     */
    public PlayerCommentAdapter2(AbsListViewLoadMoreFragment fragment, ListView listView, final MenuItemActionListener actionListener) {
        super(fragment, listView, actionListener);
        setHelper(PlayerCommentHelper.getInstance());
        // Kept as a DelegateFragment so that row callbacks can reach the activity, the arguments
        // and navigation.
        this.fragment = fragment;
    }

    /** The badge helper the rows bind their VIP badges with. */
    private void setHelper(com.zaltatro.android.app.common.comment.util.UserBadgeHelper helper) {
        // A null helper leaves the inherited viewBinder in place; otherwise it replaces the binder
        // that applyCompactBadge uses in getView.
        if (helper != null) {
            viewBinder = helper;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // For type 0 and type 4 rows the item is cast to CommentEntity; other types hand the
        // position straight to the superclass.
        final Object data = getItem(position);

        View view = null;
        // The type chooses both layout and binding: 0 is a plain comment, 4 is a music story, and
        // any other value is built by super.getView.
        final int viewType = getItemViewType(position);

        if (viewType == 0) {
            final CommentEntity entity = (CommentEntity) data;
            if (convertView == null) {
                // A recycled convertView of the same type already has the comment layout, so only
                // a null view is inflated.
                view = createCommentView(parent);
            } else {
                view = convertView;
            }
            // The top recorded at bind time is used only by the debug log, which compares it with
            // the row's current top when expansion changes.
            int top = view.getTop();
            View userAvatarLayout = ViewHolderUtils.findViewCached(view, R.id.user_avatar_layout);
            KGCircularImageViewWithLabel iconView = (KGCircularImageViewWithLabel) ViewHolderUtils.findViewCached(view, R.id.comment_icon);

            // 显示用户名
            CommentUserNameTextView nameTextView = (CommentUserNameTextView) ViewHolderUtils.findViewCached(view, R.id.user_name);
            // 显示用户的备注信息
            TextView signatureTextView = (TextView) ViewHolderUtils.findViewCached(view, R.id.comment_intro);
            // 显示点赞
            View supportClickLayout = ViewHolderUtils.findViewCached(view, R.id.comment_support_click_layout);
            TextView supportCountTextView = (TextView) ViewHolderUtils.findViewCached(view, R.id.comment_support_count);
            ImageView supportIconView = (ImageView) ViewHolderUtils.findViewCached(view, R.id.comment_support_icon);
            // 回复入口
            final CmtReplyView replyContainerView = (CmtReplyView) ViewHolderUtils.findViewCached(view, R.id.crv_comment_share);
            // 显示评论内容
            ExpandableTextViewReplyLayout expandLayout = (ExpandableTextViewReplyLayout) ViewHolderUtils.findViewCached(view, R.id.expand_text_view);

            expandLayout.setCmtCommonUtils(bitmapBuilder);
            expandLayout.setReplyTargetColor(getHeaderFlag());
            // State 1 is expanded and 2 is collapsed. The state comes from entity.expanded, so a
            // recycled row shows the state of its own entity; onMoreClick and onLessClick keep
            // both in step.
            expandLayout.setState(entity.expanded ? 1 : 2);
            TextView contentTextView = (TextView) ViewHolderUtils.findViewCached(view, R.id.comment_content);

            // 加载用户头像
            if (TextUtils.isEmpty(entity.userPic)) {
                // Clearing the Glide request stops an earlier load for a recycled row from later
                // replacing the default avatar.
                Glide.clear(iconView);
                iconView.setImageResource(R.drawable.kg_login_user_avatar_default);
            } else {
                Glide.with(context).load(entity.userPic).error(R.drawable.kg_login_user_avatar_failed).into(iconView);
            }

            iconView.setIsShowLabel(false);

            CommentHelper.loadLabelIcon(iconView, entity.vPic, entity.vType);

            // 加载用户昵称
            nameTextView.setText(entity.userName);

            // 加载用户备注信息
            signatureTextView.setText(entity.signature);

            // 回复入口只在特定评论类型下显示
            if (replyContainerView != null && isTitleVisible()) {
                replyContainerView.setVisibility(View.VISIBLE);
                ViewHolderUtils.findViewCached(view, R.id.vertical_line_2).setVisibility(View.VISIBLE);
                replyContainerView.setIsReplyView(true);
                replyContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PlayerCommentAdapter2.this.actionListener != null) {
                            PlayerCommentAdapter2.this.actionListener.onForwardClick(entity);
                        }
                    }
                });
            } else if (replyContainerView != null) {
                replyContainerView.setVisibility(View.GONE);
                ViewHolderUtils.findViewCached(view, R.id.vertical_line_2).setVisibility(View.GONE);
            }

            final View.OnClickListener onDeleticClickListener = this.onDeleteClickListener;
            final View.OnClickListener onReporticClickListener = this.onReportClickListener;
            // Read after the visibility branch so bindComment knows whether the reply entry takes
            // up room in the row.
            final boolean hasReplyContainerViewVisible = replyContainerView != null && replyContainerView.getVisibility() == View.VISIBLE;


            expandLayout.bindComment(entity, true, true, onDeleticClickListener, onReporticClickListener, false, false, false, hasReplyContainerViewVisible);
            final View finalView = view;

            expandLayout.setExpandClickListener(new ExpandableTextViewLayout.ExpandClickListener() {
                @Override
                public void onExpandChanged(View view, boolean isExpand, int position) {
                    // Input is hidden first, before tracking or scrolling.
                    if (actionListener != null) actionListener.onHideInputTouch();

                    // Tracking fires only on collapse; the label is the song-comment or
                    // album-comment text, chosen by isSongComment.
                    if(!isExpand) {
                        String sty;
                        if(isSongComment){
                            sty="歌曲评论";
                        }else{
                            sty="专辑评论";
                        }
                        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceIds.CMT_EXPAND_CLICK).setSvar1(sty));
                    }


                    if(DebugLog.isDebug) DebugLog.e("cmt-expand", "position:" + position + "getTop:" + top + "currentConvertView:" + finalView.getTop());
                    // 条目顶部已滚出屏幕时，把列表定位回该条目
                    if (finalView.getTop() < 0 ) {
                        int realPos = position;
                        if(listView!=null) realPos+=listView.getHeaderViewsCount();
                        listView.setSelection(realPos);
                    }
                }
            });



            // For an atUserName of "Ann" this gives " //@Ann: ". It marks where quoted text
            // begins, and both highlighting and bindItem receive it.
            final String typeFlag = " //@" + entity.atUserName + ": ";
            CharSequence contentToDisplay=buildContentText(entity, expandLayout.getContentView(), typeFlag);


            // In expandAll mode the text is only highlighted and carries no badge. Otherwise a
            // badge span is built, which may be null; tapping it needs the network and then
            // reaches onBadgeClick.
            if (expandAll) {
                expandLayout.setHighlightedText(contentToDisplay, typeFlag);
            } else {
                final ClickableBitmapSpan span = createBadge( entity );
                if (span != null)
                    span.setClickListener(new ClickableBitmapSpan.OnBitmapClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkUtils.ensureNetworkAvailable(fragment.getActivity())) {
                                return;
                            }
                            if (actionListener != null) {
                                actionListener.onBadgeClick(entity);
                            }
                        }
                    });
                // bindItem receives the adapter's shared expandedStates together with this row's
                // position.
                expandLayout.bindItem(contentToDisplay, expandedStates, position, typeFlag, buildBadgeSpan(span));
            }

            // 加载点赞
            if (entity.like != null) {
                supportIconView.setSelected(entity.like.hasLike);
                supportCountTextView.setSelected(entity.like.hasLike);
                supportCountTextView.setText(StringUtils.formatNumber(entity.like.count));
                if (entity.like.count <= 0) {
                    supportCountTextView.setVisibility(View.GONE);
                } else {
                    supportCountTextView.setVisibility(View.VISIBLE);
                }
            } else {
                supportCountTextView.setVisibility(View.GONE);
            }
            // Final copy of the row so the content callbacks can pass it to showPopup and
            // scrollToPosition.
            final View itemRoot = view;
            expandLayout.setOnContentClickListener(new CommentExpandableTextView.ContentClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentAction(entity, false);
                    }


                }

                @Override
                public void onContentLongClick(View v) {

                    // 长按评论弹出菜单
                    showPopup(itemRoot, position, entity, false, isTitleVisible());

                }

                @Override
                public void onMoreClick() {
                    // 展示更多
                    entity.expanded = true;
                    expandLayout.setState(1);

                    scrollToPosition(itemRoot, position);
                    BackgroundServiceUtil.trackTask(new ItemTask(PlayerCommentAdapter2.this.context, EasyTraceIds.CMT_EXPAND_CLICK)
                            .setSty(CommentTypeNames.getTypeName(fragment.getArguments().getString("cmt_code_generator"))));


                }

                @Override
                public void onLessClick() {
                    // 折叠内容
                    entity.expanded = false;
                    expandLayout.setState(2);

                    scrollToPosition(itemRoot, position);
                }

                @Override
                public void onSpanClick(CommentTextParser.ParsedSpan span) {
                    // The span text is opened as a web URL first. Tracking follows only when the
                    // fragment and its arguments are present.
                    CommentHelper.openCommentWebUrl(fragment, span.getText().toString());

                    if (fragment != null) {
                        Bundle bundle = fragment.getArguments();
                        if (bundle != null) {
                            EasyTraceTask task = new EasyTraceTask(EasyTraceIds.CMT_LINK_CLICK);
                            task.setSty(CommentTypeNames.getTypeName(fragment.getArguments().getString("cmt_code_generator")));
                            task.setSvar1("全部评论页");
                            task.setSn(bundle.getString("request_children_name"));
                            task.setSh(bundle.getString("request_hash"));
                            BackgroundServiceUtil.trackTask(task);
                        }
                    }

                }
            });
            // A long press anywhere on the row hides input and opens the same popup as a long
            // press on the content. Returning true consumes the event, so no click follows.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actionListener != null) {
                        actionListener.onHideInputTouch();
                    }
                    // 长按评论弹出菜单
                    showPopup(v, position, entity, false, isTitleVisible());
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentAction(entity, false);
                    }
                }
            });
            // The entity is stored as the tag so the shared onItemClickListener can tell which
            // comment's avatar was tapped; the support layout uses its tag the same way below.
            userAvatarLayout.setTag(entity);
            userAvatarLayout.setOnClickListener(onItemClickListener);
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUserNameClick(entity);
                    }
                }
            });

            setReplyClickListener(view.findViewById(R.id.v_nick_name_clickable), actionListener, entity);
            supportClickLayout.setTag(entity);
            supportClickLayout.setOnClickListener(onSupportClickListener);



            // 加载会员徽标
            ImageView kugouMemberBadge = (ImageView) ViewHolderUtils.findViewCached(view, R.id.iv_vip_mp);
            View kugouVipBadge = ViewHolderUtils.findViewCached(view, R.id.v_vip_clickable);
            // viewBinder decides which badges are visible. Afterwards the member badge's drawable
            // is cached on the entity only when that badge is visible, and cleared otherwise.
            viewBinder.applyCompactBadge(entity.getSvipType(), entity.getSmpType(), kugouMemberBadge, nameTextView, signatureTextView, kugouVipBadge, entity.isVip(), entity.getVipLevel(), view, entity.hasVipMark());

            if (kugouMemberBadge.getVisibility() == View.VISIBLE) {
                entity.setVipDrawable(kugouMemberBadge.getDrawable());
            } else {
                entity.setVipDrawable((Drawable) null);
            }


            // 精彩回复
            CmtExtReplyView mReplyView = (CmtExtReplyView) ViewHolderUtils.findViewCached(view, R.id.ce_view);
            if (mReplyView != null) {
                CmtTriangleHead headTriangle = (CmtTriangleHead) ViewHolderUtils.findViewCached(view, R.id.cth_comment);
                ArrayList<CommentReply> replys = entity.getReplies();
                // With no replies the preview and its triangle head are hidden. Otherwise
                // clearReplies runs before setReplyData, so a recycled row drops the replies it
                // showed before.
                if (replys == null || replys.size() < 1) {
                    mReplyView.setVisibility(View.GONE);
                    if (headTriangle != null) {
                        headTriangle.setVisibility(View.GONE);
                    }
                } else {
                    mReplyView.clearReplies();
                    mReplyView.setReplyData(replys);
                    mReplyView.setAllDataEntryData(entity.allDataEntry);
                    mReplyView.setVisibility(View.VISIBLE);
                    if (headTriangle != null) {
                        headTriangle.setVisibility(View.VISIBLE);
                    }
                    mReplyView.setOnClickListener(new CmtExtReplyView.OnReplyClickListener() {
                        @Override
                        public void onSeeAllClick() {
                            if (commentClickListener != null) {
                                commentClickListener.onCommentAction(entity, true);
                            }

                        }

                        @Override
                        public void onReplyClick(CommentReply mReplyEntry) {
                            // Arguments for the replier's user page, built from the reply's id,
                            // name, picture and vip types, with source fixed at 0.
                            Bundle bundle = new Bundle();
                            bundle.putLong("guest_user_id", mReplyEntry.getUserId());
                            bundle.putString("guest_nick_name", mReplyEntry.getUserName());
                            bundle.putInt("source", 0);
                            bundle.putString("guest_pic", mReplyEntry.getUserPic());
                            bundle.putInt("key_svip_type", mReplyEntry.getVipType());
                            bundle.putInt("key_smp_type", mReplyEntry.getMType());

                            // 跳转到回复者的个人主页
                            NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) fragment, bundle);
                            // Navigation has already happened by this point; only tracking is
                            // skipped when the cmt_code_generator argument is absent.
                            if (fragment.getArguments().getString("cmt_code_generator") == null) {
                                return;
                            }
                            String typeName = CommentTypeNames.getTypeName(fragment.getArguments().getString("cmt_code_generator"));
                            EasyTraceTask task = new EasyTraceTask(EasyTraceIds.CMT_REPLY_USER_CLICK);
                            task.setSvar1("全部评论页");
                            task.setSty(typeName);
                            BackgroundServiceUtil.trackTask(task);
                        }
                    });
                }
            }

            // User info is bound first, then the info layout, dividers by view type and position,
            // and margins are adjusted.
            CommentHelper.bindUserInfo(entity, view);

            CommentHelper.adjustUserInfoLayout(view);
            CommentHelper.updateDividerVisibility(viewType, position, view, this);
            CommentHelper.adjustLayoutMargins(context, view);
        } else if (viewType == COMMENT_MUSIC_SOTRY) {
            if (convertView == null) {
                // Inflating with a null parent means the root's XML layout params are not applied.
                view = LayoutInflater.from(context).inflate(getItemLayoutId(), null);
            } else {
                view = convertView;
            }
            bindMusicStory(view, (CommentEntity) data);

        } else {
            // The superclass builds these rows. With hot comments the switch goes on type 2 and is
            // hidden on type 3; without them it goes on type 3.
            view = super.getView(position, convertView, parent);
            if (EmptyUtils.isNotEmpty(hotComments)) {
                if (viewType == 2) {
                    bindExcellentLayout(view);
                } else if (viewType == 3) {
                    View mExcellentLayout = view.findViewById(R.id.v_excellent_layout);
                    if (mExcellentLayout != null && mExcellentLayout instanceof CmtExcrlntLayout) {
                        ((CmtExcrlntLayout) mExcellentLayout).setVisibility(View.GONE);
                    }
                }
            } else {
                if (viewType == 3) {
                    bindExcellentLayout(view);
                }
            }
        }
        return view;
    }


    /**
     * Returns this so calls can be chained. The value takes effect at the next bind.
     */
    public PlayerCommentAdapter2 setExcellentMode(boolean show) {
        this.excellentMode = show;
        return this;
    }


    private void bindExcellentLayout(View view) {
        View mExcellentLayout = view.findViewById(R.id.v_excellent_layout);
        // The switch is shown only when the view holds a CmtExcrlntLayout and isExcellentOn is
        // true. A view under that id that is not a CmtExcrlntLayout is hidden.
        if (mExcellentLayout != null && mExcellentLayout instanceof CmtExcrlntLayout && isExcellentOn()) {
            CmtExcrlntLayout excellentLayout = (CmtExcrlntLayout) mExcellentLayout;
            excellentLayout.setChecked(excellentChecked);
            excellentLayout.setVisibility(View.VISIBLE);
            excellentLayout.setOnCheckedChangeListener(excellentCheckListener);
        } else if (mExcellentLayout != null) {
            mExcellentLayout.setVisibility(View.GONE);
        }
    }

    protected boolean isExcellentOn() {
        // True when either flag is set, so a checked filter stays visible even when excellentMode
        // is off.
        return excellentMode||excellentChecked;
    }

    @Override
    protected boolean isTitleVisible() {
        // A null keyword gives false; otherwise the keyword must equal a fixed key string. The
        // result controls the reply entry and is passed to showPopup.
        return filterKeyword != null && "fc4be23b4e972707f36b8a828a93ba8a".equals(filterKeyword);
    }

    /**
     * 添加评论点击事件
     *
     * @param listener 监听器
     */
    public void setCommentClickListener(CommentClickListener listener) {
        commentClickListener = listener;
    }


    @Override
    public View createCommentView(ViewGroup parent) {
        // Inflated against the parent without attaching, so the list supplies the layout params.
        return LayoutInflater.from(context).inflate(R.layout.kg_song_comment_new_item, parent, false);
    }


    @Override
    public void applyTheme(View root) {

        if (root == null) {
            return;
        }
        // The divider is tinted from the skin and given a minimum size of 4 by 14 dp.
        View dividerView = root.findViewById(R.id.v_sign_pre);
        if (dividerView != null) {
            dividerView.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
            dividerView.setMinimumWidth(DisplayUtils.dip2px(KGApplication.getContext(), 4.0F));
            dividerView.setMinimumHeight(DisplayUtils.dip2px(KGApplication.getContext(), 14.0F));
        }

        // The switch is re-bound and re-skinned only while it is on; when it is off, nothing here
        // hides it.
        if (excellentMode || excellentChecked) {
            View mExcellentLayout = root.findViewById(R.id.v_excellent_layout);
            if (mExcellentLayout != null && mExcellentLayout instanceof CmtExcrlntLayout) {
                CmtExcrlntLayout excellentLayout = (CmtExcrlntLayout) mExcellentLayout;
                excellentLayout.setChecked(excellentChecked);
                excellentLayout.setVisibility(View.VISIBLE);
                excellentLayout.setOnCheckedChangeListener(excellentCheckListener);
                excellentLayout.applySkin();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType == 0) {

            // 热门评论和全部评论前各有一个标题行，带音乐故事的评论单独作为一种类型
            int offset = 0;
            if (EmptyUtils.isNotEmpty(hotComments)) {
                offset += hotComments.size() + 1;
                if (position < offset) {
                    CommentEntity commentreturned = hotComments.get(position - 1);
                    if (commentreturned.getMusicStory() != null)
                        return COMMENT_MUSIC_SOTRY;
                    return viewType;
                }
            }

            if (EmptyUtils.isNotEmpty(allComments)) {
                if (position < offset + (allComments.size() + 1)) {
                    int commentIndex = position - 1 - (EmptyUtils.isNotEmpty(hotComments) ? hotComments.size() + 1 : 0);
                    CommentEntity entity = allComments.get(commentIndex);

                    if (entity.getMusicStory() != null)
                        return COMMENT_MUSIC_SOTRY;

                }
            }

        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 4, including the music-story type added here.
        return 5;
    }

    public void setExcellentCheckListener(CmtExcrlntLayout.OnCheckedChangeListener listener) {
        excellentCheckListener = listener;
    }

    public void setExcellentChecked(boolean checked) {
        this.excellentChecked = checked;
    }

    @Override
    public String getFilterTitle() {
        // The title exists only while the filter is checked, and shows commentCount in formatted
        // form.
        if (!excellentChecked)
            return null;
        return String.format(context.getString(R.string.kg_song_comment_type_excellent_string), StringUtils.formatNumber(commentCount));
    }

    protected int getItemLayoutId() {
        return R.layout.view_music_story_inside_comment_item;
    }

    protected void bindMusicStory(final View v, final CommentEntity entity) {
        // A null entity or a null story hides the row.
        if (entity == null) {
            v.setVisibility(View.GONE);
            return;
        }

        final CmtMusicStory story = entity.getMusicStory();
        if (story == null) {
            v.setVisibility(View.GONE);
            return;
        }

        KGCircularImageViewWithLabel mIcon = (KGCircularImageViewWithLabel) v.findViewById(R.id.civ_icon);
        // Glide is tied to the fragment's lifecycle. The avatar gets a 2 dp ring and no label.
        Glide.with(fragment).load(story.getAvatar()).error(R.drawable.ic_music_story_def_avatar).into(mIcon);
        mIcon.setIsShowLabel(false);
        mIcon.setRingWidth(DeviceUtils.dpToPx(KGApplication.getContext(), 2.0F));


        ((TextView) v.findViewById(R.id.stv_name)).setText(story.getName());
        ((TextView) v.findViewById(R.id.stv_title)).setText(story.getTitle());
        ((TextView) v.findViewById(R.id.stv_read)).setText(story.getReadText());


        ImageView ivCover = (ImageView) v.findViewById(R.id.iv_cover);
        String url = story.getStoryPic();
        // The cover's visibility is set in both branches so a recycled row never keeps the
        // previous cover.
        if (TextUtils.isEmpty(url)) {
            ivCover.setVisibility(View.GONE);
        } else {
            ivCover.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(url).error(R.drawable.album_header_head_img_background_default).into(ivCover);
        }

        // The tap hands this row's entity to storyClickListener, if one is set.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyClickListener != null) {
                    storyClickListener.onStoryClick(entity);
                }
            }
        });

    }


    public PlayerCommentAdapter2 setStoryClickListener(StoryClickListener listener) {
        this.storyClickListener = listener;
        return this;
    }

    @Override
    public boolean isSpecialType(int viewType) {
        // Types 1 to 3 are special rows; 0 and 4 are comment rows.
        return viewType == 1 || viewType == 3 || viewType == 2;
    }


}
