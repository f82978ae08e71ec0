/*
 * Lists the comments one user has posted, with the user id and nickname taken from the arguments.
 * DeduplicatingCommentLoader loads the pages. The adapter marks the song that is now playing and
 * is kept current by a local play-state broadcast. Tapping a row either plays an MV or opens the
 * comment detail page with jump arguments built from the comment's media fields. Page-view tracing
 * starts on resume and stops on pause. The title shows the nickname, or the mine label for the
 * logged-in user, followed by the comment count.
 */
package com.zaltatro.android.app.player.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.player.comment.adapter.SongUserCommentAdapter;
import com.zaltatro.android.app.player.comment.helper.CommentTraceHelper;
import com.zaltatro.android.app.player.comment.loader.DeduplicatingCommentLoader;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

/**
 * 用户发表评论列表页
 */
public class UserCommentFragment extends CommentsFragment {

    private SongUserCommentAdapter userCommentAdapter = null;
    private String nickname = null;
    /**
     * Set in initTitleBar from key_user_Id. It is compared with the logged-in id to choose between
     * the 主态 and 客态 labels.
     */
    private long userId = 0;
    private BroadcastReceiver playStateReceiver = null;

    @Override
    protected CommentPresenter createPresenter(CommentsFragment fragment, String requestHash,
                                    String childrenId, String kgSong) {
        // Passes the fragment's own requestHash and childrenId fields rather than the same-named
        // parameters, together with userId. kgSong is not used.
        return new DeduplicatingCommentLoader(fragment, this.requestHash, this.childrenId, childrenName, null, userId);
    }

    @Override
    protected void createAdapter() {
        userCommentAdapter = new SongUserCommentAdapter(this, listView, menuListener, userId);
        // The same adapter is also stored in the base adapter field so that the base class works
        // with it.
        adapter = userCommentAdapter;
        userCommentAdapter.setOnCommentClickListener(new SongUserCommentAdapter.OnCommentClickListener() {

            @Override
            public void onCommentClick(CommentEntity entity) {
                //判断网络
                if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                    return;
                }
                // Only posted comments with a media name react to a click; other entities and
                // blank names do nothing.
                if (entity instanceof PostedCommentEntity) {
                    PostedCommentEntity commentEntity = (PostedCommentEntity) entity;
                    if (TextUtils.isEmpty(commentEntity.getMediaName())) {
                        return;
                    }
                    // One fixed code generator plays an MV directly from the comment's hash and
                    // name and skips the detail page.
                    if ("db3664c219a6e350b00ab08d7f723a79".equals(commentEntity.getCodeGenerator())) {
                        // mv
                        MV mv = new MV("用户评论");
                        mv.setMvHash(commentEntity.getMediaHash());
                        mv.setMvName(commentEntity.getMediaName());
                        mv.setEntryType(userId == UserVipHelper.getLoginUserId() ? "主态" : "客态");

                        MvPlaybackHelper helper = new MvPlaybackHelper(UserCommentFragment.this);
                        helper.setFromMsgCenter(true);
                        helper.playMv(mv, 0);
                    } else {
                        Bundle args = new Bundle();
                        // A second fixed code builds an unflagged media entity of type 1, which is
                        // the case that convertToMediaBundle turns into a flagged type 3.
                        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(commentEntity.getCodeGenerator())) {
                            //媒体
                            CmtMediaJumppingEntity data = new CmtMediaJumppingEntity();
                            data.setType(1);
                            data.setCover(commentEntity.getMediaCover());
                            data.setName(commentEntity.getMediaName());
                            data.setHash(commentEntity.getMediaHash());
                            data.setFlagged(false);
                            args.putSerializable("cmt_media_data", data);
                        } else {
                            // Any other code is sent as a special whose id is resourceId parsed as
                            // a number. For example, "123" gives 123, and a non-numeric value
                            // leaves 0.
                            long specialId = 0;
                            try {
                                specialId = Long.parseLong(commentEntity.resourceId);
                            } catch (NumberFormatException e) {
                            }
                            args.putString("special_name", commentEntity.getMediaName());
                            args.putLong("special_id", specialId);
                        }
                        // Every detail jump gets the cover, the entry label and
                        // show_media_if_exist set to true. The comment's code generator is passed
                        // as the hash.
                        args.putString("special_cover", commentEntity.getMediaCover());
                        args.putString("entry_type", userId == UserVipHelper.getLoginUserId() ? "主态" : "客态");
                        args.putBoolean("show_media_if_exist", true);

                        String hash = commentEntity.getCodeGenerator();
                        CommentDetailFragment.openCommentDetail(hash, UserCommentFragment.this,
                                commentEntity, fromType, commentEntity.getMediaHash(), commentEntity.getMediaName(), entity.resourceId, args, true);
                    }
                }
            }

        });
        // Marks the current track in the new adapter at once, before any play-state broadcast
        // arrives.
        updatePlayingHash();
    }

    @Override
    public void onDeleteComment(CommentEntity entity) {
        if (entity instanceof PostedCommentEntity) {

            // Traces a click for this page and then calls presenter.loadDetail with the entity.
            CommentTraceHelper.getInstance().traceClick("users_comments");

            presenter.loadDetail(entity);
        }
    }

    @Override
    public void onHeaderLoaded(final CommentData data, final int loaded) {
        super.onHeaderLoaded(data, loaded);
        if (adapter != null) {
            // The page count is the total divided by 30, rounded up. For example, 61 comments give
            // 3 pages, and once loaded reaches 3, hasMore becomes false. A count of 0 gives 0
            // pages, so the first load ends paging.
            int maxPageCount = (int) Math.ceil(parseCount(data.count) / 30.0F);
            if (loaded >= maxPageCount)
                setHasMore(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPullEvents();
        registerPlayStateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPlayStateReceiver();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        traceEnterPage(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        traceEnterPage(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        traceExitPage();
    }

    @Override
    public void onPause() {
        super.onPause();

        traceExitPage();
    }

    private void traceEnterPage(boolean realCall) {
        // Calls from onResume start the trace only when this fragment is the current one; calls
        // from onFragmentResume always start it.
        if (realCall && getCurrentFragment() != this)
            return;

        CommentTraceHelper.getInstance().startTrace("users_comments", EasyTraceIds.USER_COMMENTS_PAGE, null, null, null,
                userId == UserVipHelper.getLoginUserId() ? "主态" : "客态");
    }

    /**
     * Called from both pause paths, to match the two resume paths.
     */
    private void traceExitPage() {
        CommentTraceHelper.getInstance().stopTrace("users_comments");
    }

    /**
     * 隐藏底部和空布局
     */
    private void bindPullEvents() {
        // Hides the pull footer and the empty view when the layout contains them; a missing view
        // is skipped.
        View pullFooter = findViewById(R.id.footer_layout);
        if (pullFooter != null)
            pullFooter.setVisibility(View.GONE);
        View emptyView = findViewById(R.id.empty_view);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    private void updatePlayingHash() {
        if (userCommentAdapter != null) {
            userCommentAdapter.setPlayingHash(PlaybackServiceUtil.getCurrentHash());
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        Bundle arguments = getArguments();
        if (arguments != null) {
            nickname = arguments.getString("key_nickname");
            // The id is read as an int and widened to long. If it equals the logged-in id, the
            // nickname is replaced by the mine label.
            userId = arguments.getInt("key_user_Id");

            if (userId == UserVipHelper.getLoginUserId()) {
                nickname = getString(R.string.comment_poster_mine);
            }
        }
        // The title is set here without a count; updateTitle adds the count later.
        setTitleText(getString(R.string.comment_poster_title, nickname));
    }

    @Override
    public void updateTitle() {
        if (titleBarTextFrame != null) {
            // Posting to the title frame sets the text after the frame's pending work. The text is
            // the title with the count in brackets, so 12 comments give the title followed by
            // (12).
            titleBarTextFrame.post(new Runnable() {

                @Override
                public void run() {
                    if (marqueeTitle != null) {
                        marqueeTitle.setText(getString(R.string.comment_poster_title, nickname) + "(" + commentCount + ")");
                    }
                }
            });
        }
    }

    private void registerPlayStateReceiver() {
        // The receiver is created and registered only when none exists yet.
        if (playStateReceiver == null) {
            playStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "com.zaltatro.android.music.playstatechanged":
                            if (userCommentAdapter != null) {
                                // On each play-state change the adapter gets the new current hash
                                // and redraws, so the playing mark moves to the new track.
                                userCommentAdapter.setPlayingHash(PlaybackServiceUtil.getCurrentHash());
                                userCommentAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }

                }
            };
            BroadcastUtils.registerLocal(playStateReceiver, new IntentFilter("com.zaltatro.android.music.playstatechanged"));
        }
    }

    private void unregisterPlayStateReceiver() {
        // Does nothing if no receiver was ever registered.
        if (playStateReceiver != null) {
            BroadcastUtils.unregisterReceiver(playStateReceiver);
        }
    }
}
