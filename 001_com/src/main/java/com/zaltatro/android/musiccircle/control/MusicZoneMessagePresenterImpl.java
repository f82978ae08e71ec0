package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.musiccircle.fragment.MusicZoneTopicView;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The music zone's messages are the message centre's "mcomment2" messages. Pages of 20 are read
 * below the oldest message shown; a shorter page ends the list. Load states for the view: 0
 * loading, 1 empty, 2 failed (refresh prompt), 3 list.
 */
public class MusicZoneMessagePresenterImpl implements MusicZoneMessagePresenter {

    private static final String TAG = "mcomment2";
    private static final int PAGE_SIZE = 20;

    private final MusicZoneTopicView view;
    private volatile boolean loading;
    private boolean hasMore;
    private long oldestMsgId = -1;

    public MusicZoneMessagePresenterImpl(MusicZoneTopicView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        if (loading) {
            return;
        }
        view.setLoadStatus(0);
        load(-1, true);
    }

    @Override
    public void loadMore() {
        if (loading || !hasMore || oldestMsgId <= 0) {
            return;
        }
        view.setRefreshing(true);
        load(oldestMsgId, false);
    }

    private void load(final long maxId, final boolean first) {
        loading = true;
        Observable.just(maxId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Page>() {
                    @Override
                    public Page call(Long id) {
                        MsgListEntity entity = MsgStatistics.loadList(TAG, id, PAGE_SIZE, true);
                        Page page = new Page();
                        if (entity == null || entity.status == MsgListEntity.STATUS_FAILED) {
                            page.failed = true;
                            return page;
                        }
                        if (entity.messages != null && entity.messages.size() > 0) {
                            page.rawCount = entity.messages.size();
                            page.lastMsgId = entity.messages.get(entity.messages.size() - 1).msgid;
                            page.items = CommentCenterPresenter.parseMessagesFiltered(entity.messages, false);
                        }
                        return page;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Page>() {
                    @Override
                    public void call(Page page) {
                        onPage(page, first);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Page page = new Page();
                        page.failed = true;
                        onPage(page, first);
                    }
                });
    }

    private void onPage(Page page, boolean first) {
        loading = false;
        view.setRefreshing(false);
        if (page.failed) {
            if (first) {
                view.setLoadStatus(2);
            }
            return;
        }
        hasMore = page.rawCount >= PAGE_SIZE;
        if (page.rawCount > 0) {
            oldestMsgId = page.lastMsgId;
        }
        if (first) {
            view.getAdapter().setData(page.items);
        } else if (page.items.size() > 0) {
            view.getAdapter().addData(page.items);
        }
        view.getAdapter().notifyDataSetChanged();
        view.setLoadStatus(view.getAdapter().getCount() > 0 ? 3 : 1);
    }

    private static class Page {
        boolean failed;
        int rawCount;
        long lastMsgId = -1;
        ArrayList<MsgCommentEntity> items = new ArrayList<MsgCommentEntity>();
    }
}
