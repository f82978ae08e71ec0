/*
 * Loads a target's like list page by page, and its top comment, on an IO thread, then hands the
 * results to a CommentViewCallback on the main thread. Paging state (page and hasMore) changes
 * only in refresh, onListLoaded, onLoadFailed and the setter. Every subscription is added to one
 * RequestManager, and release nulls the callback and clears that manager.
 */
package com.zaltatro.android.app.player.comment.loader;

import com.zaltatro.android.app.common.comment.entity.CommentCountEvent;
import com.zaltatro.android.app.common.comment.entity.SingleCommentResult;
import com.zaltatro.android.app.common.comment.model.EmptyCommentModel;
import com.zaltatro.android.app.player.comment.protocol.GetLikeListRequest;
import com.zaltatro.android.app.player.comment.protocol.SingleCommentFetcher;
import com.zaltatro.android.common.subscription.RequestManager;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CommentPageLoader {
    private CommentViewCallback callback;
    /**
     * Next page to request, starting at 1; onListLoaded advances it and refresh resets it.
     */
    private int page = 1;
    private boolean hasMore = false;
    private boolean refreshOnFail = false;
    private String targetId;
    private String tabType;
    private String keyword;
    private Subscription subscription;
    private RequestManager subscriptionManager;
    /**
     * The constructor always overwrites this initial value with its appKey argument.
     */
    private String appKey = "fc651e724da57deaeb6cc418f99a7c21";

    public CommentPageLoader(CommentViewCallback callback, String targetId, String tabType, boolean refreshOnFail, String appKey) {
        this.callback = callback;
        this.targetId = targetId;
        this.tabType = tabType;
        this.refreshOnFail = refreshOnFail;
        this.appKey = appKey;
        this.subscriptionManager = RequestManager.create();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void loadCurrentPage() {
        loadPage(this.page);
    }

    public void refresh() {
        this.page = 1;
        loadCurrentPage();
    }

    public void loadPage(int page) {
        // The page argument, not this.page, is sent with a page size of 20, yet a successful page
        // that has a next page still advances this.page by one from its current value.
        this.subscription = rx.Observable.just(Integer.valueOf(page)).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                GetLikeListRequest request = new GetLikeListRequest(CommentPageLoader.this.appKey);
                request.setSource(CommentPageLoader.this.keyword);
                CommentCountEvent countEvent = request.fetchSupporters(CommentPageLoader.this.targetId, CommentPageLoader.this.tabType, ((Integer) o).intValue(), 20);
                // initHandler runs inside map, so it is called on the IO thread before the result
                // is delivered.
                if (CommentPageLoader.this.callback != null) {
                    CommentPageLoader.this.callback.initHandler();
                }
                return countEvent;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                CommentCountEvent countEvent = (CommentCountEvent) o;
                if (CommentPageLoader.this.callback != null) {
                    // A null event or any status other than 1 counts as a failure.
                    if (countEvent == null || countEvent.status != 1) {
                        CommentPageLoader.this.onLoadFailed(false);
                    } else {
                        CommentPageLoader.this.onListLoaded(countEvent);
                    }
                }
            }
        });
        // The field keeps only the latest subscription, while the manager tracks all of them so
        // release can clear them together.
        this.subscriptionManager.add(this.subscription);
    }

    public void loadTopComment() {
        this.subscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                SingleCommentFetcher fetcher = new SingleCommentFetcher(CommentPageLoader.this.appKey);
                fetcher.setSource(CommentPageLoader.this.keyword);
                return fetcher.fetchSingleComment(CommentPageLoader.this.targetId, CommentPageLoader.this.tabType);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                SingleCommentResult result = (SingleCommentResult) o;
                if (CommentPageLoader.this.callback != null) {
                    if (result == null || result.status != 1) {
                        CommentPageLoader.this.onLoadFailed(true);
                    } else {
                        CommentPageLoader.this.handleTopComment(result);
                    }
                }
            }
        });
        this.subscriptionManager.add(this.subscription);
    }

    private void onListLoaded(CommentCountEvent countEvent) {
        // A zero count, or an empty list on page 1, ends here: for example, count 5 with an empty
        // first page calls showNewCommentTip(5) and leaves page, hasMore and onCommentsLoaded
        // untouched.
        if (countEvent.count == 0 || (this.page == 1 && countEvent.isListEmpty())) {
            this.callback.showNewCommentTip(countEvent.count);
            return;
        }
        // For example, page 2 with items and a next page moves page to 3 and sets hasMore true,
        // while an empty later page or no next page sets it false.
        if (countEvent.isListEmpty() || !countEvent.hasNextPage()) {
            setHasMore(false);
        } else {
            this.page++;
            setHasMore(true);
        }
        this.callback.onCommentsLoaded(countEvent);
    }

    private void onLoadFailed(boolean isTopComment) {
        // Without refreshOnFail, hasMore keeps whatever value the last successful page set.
        if (this.refreshOnFail) {
            setHasMore(true);
        }
        this.callback.clearInputIfNeeded(isTopComment);
    }

    private void handleTopComment(SingleCommentResult result) {
        CommentCountEvent countEvent;
        if (result.comment != null) {
            this.callback.onTopCommentLoaded(result.comment);
            // Likes that come with the top comment go through the normal list path using the
            // current page number.
            if (!(result.likes == null || (countEvent = result.likes) == null)) {
                onListLoaded(countEvent);
                return;
            }
            return;
        }
        // A missing comment is reported through the default EventBus rather than the callback.
        EventBus.getDefault().post(new EmptyCommentModel());
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Results that still arrive afterwards find a null callback and are ignored.
     */
    public void release() {
        this.callback = null;
        this.subscriptionManager.clear();
    }
}
