package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.musiccircle.fragment.MusicZoneMediaView;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The feed page's part of the music zone's main page: the unread music-zone messages (the message
 * centre's "mcomment2" messages, newest page) that the main page's new-message bar shows.
 */
public class MusicZoneMainPresenter {

    private static final String TAG = "mcomment2";
    private static final int PAGE_SIZE = 20;

    private final MusicZoneMediaView view;
    private final RequestManager subscriptions = RequestManager.create();

    public MusicZoneMainPresenter(MusicZoneMediaView view) {
        this.view = view;
    }

    public void loadData() {
        view.updateTabs();
        subscriptions.add(Observable.just(TAG)
                .observeOn(Schedulers.io())
                .map(new Func1<String, MsgListEntity>() {
                    @Override
                    public MsgListEntity call(String tag) {
                        return MsgStatistics.loadList(tag, -1, PAGE_SIZE, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MsgListEntity>() {
                    @Override
                    public void call(MsgListEntity entity) {
                        if (entity == null || entity.status == MsgListEntity.STATUS_FAILED) {
                            view.showErrorState(entity == null ? MsgListEntity.STATUS_FAILED : entity.status);
                            return;
                        }
                        List<MsgEntity> messages = entity.messages == null ? new ArrayList<MsgEntity>() : entity.messages;
                        ArrayList<MsgCommentEntity> unread = CommentCenterPresenter.parseMessagesFiltered(messages, true);
                        view.onCommentsLoaded(true, unread, 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        view.showErrorState(MsgListEntity.STATUS_FAILED);
                    }
                }));
    }

    /** The messages were read (the message centre was opened): loads them again. */
    public void reload() {
        loadData();
    }

    public void release() {
        subscriptions.unsubscribeAll();
    }
}
