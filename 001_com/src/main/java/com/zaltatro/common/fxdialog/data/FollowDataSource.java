package com.zaltatro.common.fxdialog.data;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.fxdialog.entity.FollowListResult;
import com.zaltatro.common.fxdialog.entity.PopupTrigger;
import com.zaltatro.common.fxdialog.event.FollowCountEvent;
import com.zaltatro.common.fxdialog.protocol.FollowListRequest;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Pages through the anchors that the logged-in user follows: a load starts again at page 1, a
 * load-more asks for the page after the last one loaded. A refresh reloads page 1 off the main
 * thread and announces the follow counts.
 */
public class FollowDataSource {

    private static int page;

    /** Page 1 of the followed anchors; trigger tells the server why it is asked. */
    public static synchronized FollowListResult loadFollowList(int trigger) {
        FollowListResult result = new FollowListRequest().requestFollowList(UserVipHelper.getUserId(), 1, trigger);
        if (result.isSuccess()) {
            page = 1;
        }
        return result;
    }

    /** The page after the last one loaded. */
    public static synchronized FollowListResult loadMoreFollowList() {
        FollowListResult result = new FollowListRequest().requestFollowList(UserVipHelper.getUserId(), page + 1, PopupTrigger.UPDATE);
        if (result.isValid()) {
            page++;
        }
        return result;
    }

    public static void refresh() {
        refresh(false);
    }

    /** Reloads page 1 and posts its counts; show is the event's follow flag. */
    public static void refresh(final boolean show) {
        Observable.just(PopupTrigger.UPDATE)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, FollowListResult>() {
                    @Override
                    public FollowListResult call(Integer trigger) {
                        return loadFollowList(trigger);
                    }
                })
                .subscribe(new Action1<FollowListResult>() {
                    @Override
                    public void call(FollowListResult result) {
                        if (result.isSuccess()) {
                            EventBus.getDefault().post(new FollowCountEvent(show, result.followCount, result.total, result.getList()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}
