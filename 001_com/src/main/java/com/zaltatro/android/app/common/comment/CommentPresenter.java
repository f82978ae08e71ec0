package com.zaltatro.android.app.common.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLike;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The presenter of a comment page (CommentsFragment): it loads the comments page by page, posts
 * comments and replies, likes and deletes comments, and tells the page each outcome. Subclasses
 * give the requests of their comment source (the fetch hooks) and may track each step (the on* and
 * report* hooks). Requests run on the io scheduler; their outcomes reach the page on the main
 * thread, and cancelRequests drops those still under way.
 */
public abstract class CommentPresenter {

    /** The APM id under which posting a comment or a reply is reported. */
    protected static final String APM_ADD_COMMENT = "40028";

    protected final CommentsFragment fragment;
    protected String songName;
    protected String userName;
    /** The id of what the comments are about (the song hash, or the comment whose replies show). */
    protected String cursor;
    protected String commentId;
    /** The request parameters of the page's arguments: for one comment and for all comments. */
    protected String oneCommentParams = "";
    protected String allCommentParams = "";

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private int currentPage = 0;
    private boolean finished;
    private boolean loading;

    public CommentPresenter(CommentsFragment fragment, String songName, String userName, String songHash,
                            String commentId) {
        this.fragment = fragment;
        this.songName = songName;
        this.userName = userName;
        this.cursor = songHash;
        this.commentId = commentId;
    }

    /** A page of comments; extra carries the page's request parameters. */
    protected abstract CommentListResponse fetchPage(int page, String extra);

    /** Posts a top-level comment. */
    protected abstract CommentListResponse fetchComment(String content);

    /** Posts a reply to the entity; type 1 marks a reply that is shared as a comment too. */
    protected abstract CommentListResponse fetchReply(CommentEntity entity, String content, int type);

    /** Likes the comment with this id, or takes the like back. */
    protected abstract CommentData fetchEntityByKey(String key);

    /** Deletes the comment with this id. */
    protected abstract CommentData fetchEntity(String key);

    protected void onLikeChanged(boolean isLike) {
    }

    protected void onReplyStarted() {
    }

    protected void onReplySuccess() {
    }

    protected void onIllegalContent() {
    }

    protected void onUnderReview() {
    }

    /** A further page was loaded; page is its number. */
    protected void onPageSizeChanged(int page) {
    }

    protected void reportStart(String source) {
    }

    protected void reportRequest(String source, NetTaskInfo info) {
    }

    protected void reportFail(String source) {
    }

    public void setRequestParams(String oneCommentParams, String allCommentParams) {
        this.oneCommentParams = oneCommentParams == null ? "" : oneCommentParams;
        this.allCommentParams = allCommentParams == null ? "" : allCommentParams;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** The first load of the page: the loading view shows until the first page is in. */
    public void load() {
        finished = false;
        fragment.showLoadingView();
        requestPage(1);
    }

    /** Loads the comments again from the first page, e.g. after the page's list was rebuilt. */
    public void refreshComments() {
        finished = false;
        requestPage(1);
    }

    /** The pull-down refresh: the first page again; the refresh header closes when it is in. */
    public void retryLoad() {
        refreshComments();
    }

    public void loadNextPage() {
        if (!loading && !finished) {
            requestPage(currentPage + 1);
        }
    }

    /** Loads one page; the first page replaces the list, later ones add to it. */
    public void requestPage(final int page) {
        loading = true;
        final String extra = page == 1 && !TextUtils.isEmpty(oneCommentParams) ? oneCommentParams : allCommentParams;
        add(Observable.just(page).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(Integer p) {
                        return fetchPage(p, extra);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        loading = false;
                        fragment.finishRefresh();
                        CommentData data = response == null ? null : response.getData();
                        if (data == null) {
                            fragment.updateEmptyState();
                            return;
                        }
                        currentPage = page;
                        handleResult(data, page == 1);
                        if (page > 1) {
                            onPageSizeChanged(page);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        fragment.finishRefresh();
                        fragment.updateEmptyState();
                    }
                }));
    }

    /** Hands a loaded page to the page; an empty page ends the loading of further ones. */
    protected void handleResult(CommentData result, boolean firstPage) {
        if (firstPage) {
            fragment.onFirstPageLoaded(result);
        }
        fragment.onHeaderLoaded(result, currentPage);
        fragment.onCommentsLoaded(result, currentPage);
        fragment.onListLoaded(result);
        boolean empty = result.comments == null || result.comments.isEmpty();
        finished = empty;
        if (firstPage && empty && (result.weightList == null || result.weightList.isEmpty())) {
            fragment.showEmptyView();
        }
    }

    public void sendComment(final String content) {
        post(content, Observable.just(content).map(new Func1<String, CommentListResponse>() {
            @Override
            public CommentListResponse call(String text) {
                return fetchComment(text);
            }
        }));
    }

    public void sendReply(final CommentEntity entity, final String content, final int type) {
        post(content, Observable.just(content).map(new Func1<String, CommentListResponse>() {
            @Override
            public CommentListResponse call(String text) {
                return fetchReply(entity, text, type);
            }
        }));
    }

    private void post(final String content, Observable<CommentListResponse> request) {
        onReplyStarted();
        reportStart(APM_ADD_COMMENT);
        add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        CommentData data = response == null ? null : response.getData();
                        if (data == null || !data.isSuccess()) {
                            reportFail(APM_ADD_COMMENT);
                            fragment.onCommentPosted(createBaseEntity("", content), true, false,
                                    getErrorMessage(data), 0, "");
                            return;
                        }
                        reportRequest(APM_ADD_COMMENT, response.getNetInfo());
                        fragment.onCommentPosted(createBaseEntity(data.addId, content), false, true, data.msg, 0,
                                data.msg);
                        onReplySuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        reportFail(APM_ADD_COMMENT);
                        fragment.onCommentPosted(createBaseEntity("", content), true, false, getErrorMessage(null), 0, "");
                    }
                }));
    }

    /** Likes the comment, or takes the like back when it is liked; sender is its row. */
    public void updateLikeState(final CommentEntity entity, final View sender) {
        add(Observable.just(entity.id).subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentData>() {
                    @Override
                    public CommentData call(String id) {
                        return fetchEntityByKey(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentData>() {
                    @Override
                    public void call(CommentData data) {
                        if (data == null || !data.isSuccess()) {
                            fragment.showToast(getErrorMessage(data));
                            return;
                        }
                        boolean liked = data.isLiked();
                        if (entity.like == null) {
                            entity.like = new CommentLike();
                        }
                        if (liked != entity.like.hasLike) {
                            fragment.updateLikeState(entity, sender, liked);
                            onLikeChanged(liked);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fragment.showToast(getErrorMessage(null));
                    }
                }));
    }

    /** Deletes the comment; the page drops it, or tells why it could not be deleted. */
    public void loadDetail(final CommentEntity entity) {
        add(Observable.just(entity.id).subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentData>() {
                    @Override
                    public CommentData call(String id) {
                        return fetchEntity(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentData>() {
                    @Override
                    public void call(CommentData data) {
                        if (data == null || !data.isSuccess()) {
                            fragment.showDeleteResult(getErrorMessage(data));
                            return;
                        }
                        fragment.onCommentDeleted(entity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fragment.showDeleteResult(getErrorMessage(null));
                    }
                }));
    }

    public void copyComment(CommentEntity entity) {
        ClipboardManager clipboard = (ClipboardManager) fragment.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("comment", entity.content == null ? "" : entity.content));
        fragment.showCopiedToast();
    }

    /** What the server said went wrong, or the network error when there was no answer. */
    protected String getErrorMessage(CommentData data) {
        if (data == null) {
            return fragment.getString(R.string.no_network);
        }
        return !TextUtils.isEmpty(data.msg) ? data.msg : data.message;
    }

    /** A comment of the signed-in user, as it shows before the list is loaded again. */
    protected CommentEntity createEntity(String id, String content, String images) {
        CommentEntity entity = new CommentEntity();
        entity.id = id;
        entity.content = content;
        entity.userId = String.valueOf(UserVipHelper.getLoginUserId());
        entity.userName = UserVipHelper.getUserName();
        entity.userPic = UserVipHelper.getUserImage();
        entity.addTime = getCurrentTime();
        entity.like = new CommentLike(0, false);
        return entity;
    }

    protected CommentEntity createBaseEntity(String id, String content) {
        return createEntity(id, content, null);
    }

    /** Now, in the form the comment lists give their times. */
    public String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public void cancelRequests() {
        subscriptions.clear();
        loading = false;
    }

    protected void add(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
