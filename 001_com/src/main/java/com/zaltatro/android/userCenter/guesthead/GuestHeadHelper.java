package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.mv.SameTitleMvHelper;
import com.zaltatro.ktv.android.main.activity.KtvMainFragment;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Opens the karaoke and live pages that the sections of a user page link to. The karaoke module is
 * loaded on the work looper while the host shows its progress; a page that can't be opened is
 * reported through showMessage.
 */
public class GuestHeadHelper {

    public interface GuestHeadCallback {
        boolean isProgressShowing();

        void showMessage(String str);

        void showProgress();

        void hideProgress();

        void openFragment(Class clz, Bundle bundle);
    }

    private final Context context;
    private final Looper workLooper;
    private final GuestHeadCallback callback;

    public GuestHeadHelper(Context context, Looper workLooper, GuestHeadCallback callback) {
        this.context = context;
        this.workLooper = workLooper;
        this.callback = callback;
    }

    /** The user's karaoke space with all works. */
    public void openSingList(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("zone_player_id", userId);
        bundle.putInt("comeFrom", 1);
        startKtvPage("ZoneHomeFragment", bundle);
    }

    /** The karaoke home page. */
    public void openSingHome() {
        callback.openFragment(KtvMainFragment.class, null);
    }

    /** Plays one karaoke work of the user. */
    public void openSingItem(long opusId, long userId, String title, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putLong("PLAY_OWNER_ID_KEY", userId);
        bundle.putString("PLAY_OPUS_NAME_KEY", title);
        startKtvPage("PlayOpusFragment", bundle);
    }

    /** The live space of the user whose live id is fxUserId. */
    public void openFxInfo(long userId, long fxUserId) {
        final Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putLong("cur_user_id", GlobalUserManager.getFanxingId());
        bundle.putLong("target_user_id", fxUserId);
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                    @Override
                    public Observable<?> call(IFanxingTargetWrapperManager manager) {
                        return manager.getFanxingTargetWrapper()
                                .startFanxingComponentAsObservable("看-我的空间页", context, bundle, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.showMessage("直播模块加载失败，请稍后重试");
                    }
                });
    }

    /** Plays one live work (an MV) of the user. */
    public void openFxItem(long mvId) {
        SameTitleMvHelper.startMvPage(context, mvId);
    }

    private void startKtvPage(final String page, final Bundle bundle) {
        // A load still running from an earlier click is not started twice.
        if (callback.isProgressShowing()) {
            return;
        }
        callback.showProgress();
        KtvModuleLoader.loadObservable(AndroidSchedulers.from(workLooper), "GuestHeadHelper#" + page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KtvTargetManager>() {
                    @Override
                    public void call(KtvTargetManager manager) {
                        callback.hideProgress();
                        if (!manager.getPanelDelegate().startPage(page, bundle)) {
                            callback.showMessage("打开失败，请稍后重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.hideProgress();
                        callback.showMessage("唱模块加载失败，请稍后重试");
                    }
                });
    }
}
