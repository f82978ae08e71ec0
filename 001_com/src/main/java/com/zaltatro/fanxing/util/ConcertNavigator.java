/*
 * Opens live rooms and live listing screens by handing a component name and a Bundle of extras to
 * the Fanxing module's target wrapper. The module is obtained asynchronously and delivered on the
 * main thread, and the start call is chained onto it. Emitted values are ignored and errors go to
 * SimpleErrorAction1. Entries that take a context add Intent.FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity. The home page and list entries pass a null context.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.delegate.Component;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.main.protocol.KugouLiveConcert;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

/**
 * 进入直播间
 */
public class ConcertNavigator {

    /**
     * flatMap chains the module lookup and the component start, so one subscription covers both
     * and one error handler sees failures from either. The onNext action does nothing with what is
     * emitted, and the flags go through unchanged.
     */
    private static void startComponent(final Context context, @Component final String component, final Bundle bundle, final int flags) {
        FanxingModule.getInstanceAsynchronous().observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                    @Override
                    public Observable<?> call(IFanxingTargetWrapperManager firCaller) {
                        return firCaller.getFanxingTargetWrapper().startFanxingComponentAsObservable(component, context, bundle, flags);
                    }
                }).subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object t) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * An Activity context can start the component in its own task, so the flags are 0. Any other
     * context, such as the application, gets FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity from outside an Activity.
     */
    public static void startComponent(final Context context, @Component final String component, final Bundle bundle) {
        if (context instanceof Activity) {
            startComponent(context, component, bundle, 0);
        } else {
            startComponent(context, component, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Unlike startComponent, this subscribes to the start observable in a separate inner
     * subscription and passes no context and no flags. The module lookup and the start each report
     * errors to their own SimpleErrorAction1.
     */
    private static void startComponentAsync(@Component final String component, final Bundle bundle) {
        FanxingModule.getInstanceAsynchronous().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                    @Override
                    public void call(IFanxingTargetWrapperManager firCaller) {
                        firCaller.getFanxingTargetWrapper().startFanxingComponentAsObservable(component, null, bundle)
                                .subscribe(Actions.empty(), new SimpleErrorAction1());
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Does nothing for a null context or a negative concertId, but accepts 0. The start flags are
     * chosen from the context type; the from argument is not used as flags.
     */
    public static void openConcertRoom(Context context, long concertId, int concert_type, int from) {
        if (context == null || concertId < 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_CHAT_ROOM_CONCERTID", concertId);
        bundle.putInt("KEY_CHAT_ROOM_CONCERTTYPE", concert_type);
        startComponent(context, "kugoulive-\u8bbf\u8c08\u76f4\u64ad\u95f4", bundle);
    }

    /**
     * Same guards as openConcertRoom, and the flags are likewise chosen from the context type.
     */
    public static void openNewConcertRoom(Context context, long concertId, int concertType) {
        if (context == null || concertId < 0) {
            return;
        }


        Bundle bundle = new Bundle();
        bundle.putLong("KEY_CHAT_ROOM_CONCERTID", concertId);
        bundle.putInt("KEY_CHAT_ROOM_CONCERTTYPE", concertType);
        // Computes the same flags as the three-argument startComponent, but inline, and calls the
        // four-argument overload directly.
        startComponent(context, "kugoulive-\u65b0\u7684\u76f4\u64ad\u95f4", bundle,
                (context instanceof Activity) ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);

    }

    /**
     * Passes a null bundle and flags 0 with no null or type check on the context, so a
     * non-Activity context gets no FLAG_ACTIVITY_NEW_TASK here.
     */
    public static void openMyHistory(Context context) {
        startComponent(context, "\u770b-\u6253\u5f00\u6211\u7ba1\u7406\u7684\u548c\u6211\u89c2\u770b\u7684\u5386\u53f2", null, 0);
    }

    /**
     * 跳转到直播间
     *
     * @param context
     * @param concert
     */
    public static final void openConcert(Context context, KugouLiveConcert concert, int fromDetail) {
        // A null concert or context returns before the live type is read. The negative concert id
        // guard runs later, inside whichever open method is chosen.
        if (concert == null || context == null) {
            return;
        }
        // liveType 2 goes to openConcertRoom, which picks its flags from the context. Every other value
        // opens the new room.
        if (concert.getLiveType() != 2) {
            ConcertNavigator.openNewConcertRoom(context, concert.getConcertId(), concert.getConcertType());
        } else {
            ConcertNavigator.openConcertRoom(context, concert.getConcertId(), concert.getConcertType(), fromDetail);
        }
    }

    /**
     * The title extra is the literal string "EXTRA_TITLE_VALUE", not text from a resource.
     */
    public static void openStarHomePage() {
        Bundle b = new Bundle();
        b.putString("EXTRA_TITLE", "EXTRA_TITLE_VALUE");
        startComponentAsync("kugoulive-\u661f\u4e3b\u9875", b);
    }

    public static void openLiveHomePage() {
        // Uses the application context only to read the localized title; the component itself is
        // started with a null context.
        Context context = KGCommonApplication.getContext();
        Bundle b = new Bundle();
        b.putString("EXTRA_TITLE", context.getString(R.string.fx_kugoulive_home_concert));
        startComponentAsync("kugoulive-\u9177\u72d7live\u9996\u9875", b);
    }

    /**
     * Title, concert type and live type are stored as extras unchanged; a null title is stored as
     * null.
     */
    public static void openStarConcertList(String title, int type, int livetype) {
        Bundle b = new Bundle();
        b.putString("EXTRA_TITLE", title);
        b.putInt("EXTRA_CONCERT_TYPE", type);
        b.putInt("EXTRA_LIVE_TYPE", livetype);
        startComponentAsync("kugoulive-\u661f\u4e3b\u64ad\u5217\u8868\u9875\u9762", b);
    }

    /**
     * Starts the list with a null bundle, so no extras are sent.
     */
    public static void openProgramList() {
        startComponentAsync("\u9177\u72d7live\u8282\u76ee\u5355\u5217\u8868", null);
    }

}
