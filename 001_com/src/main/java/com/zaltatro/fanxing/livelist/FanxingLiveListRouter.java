/*
 * Routes requests from the host app into live-list, short-video, web and push-notification screens
 * of a module whose manager is obtained asynchronously. Nearly every public method fills a Bundle
 * of string-keyed extras, waits for the manager Observable, and then either flatMaps into
 * startFanxingComponentAsObservable with a component label, the host fragment and the bundle, or
 * calls a target-wrapper method directly. Errors on these chains go to SimpleErrorAction1, so
 * callers get no result or exception back. trackLiveListEntry is the shared statistics step: some
 * methods run it before subscribing, others only in onNext once the component start has emitted.
 * handlePushMessage parses a push payload, dispatches on its numeric type and then reports the
 * click.
 */
package com.zaltatro.fanxing.livelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.constants.FanxingEventIds;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.event.FxSwitchTabEvent;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.statistics.FanxingStatisticsInitializer;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.util.WebNavigator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Holds no state and every member is static, so each call builds its own Bundle and its own
 * subscription, and concurrent calls share nothing but the module manager.
 */
public class FanxingLiveListRouter {
    /**
     * Opens the current user's own space. The user id is read from GlobalUserManager when the
     * method is called, not when the component starts, so a later login change does not affect a
     * chain that is already pending.
     */
    @Deprecated
    public static void openMySpace(final String tag, final AbsFrameworkFragment fragment, final String title) {
        // These three flags go into every call, while the title is only added later inside the
        // load-completed callback.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_FROM_ACTIVITY", false);
        bundle.putLong("cur_user_id", GlobalUserManager.getFanxingId());
        bundle.putBoolean("hasMsg", false);

        final Intent intent = new Intent();

        // flatMap turns the emitted manager into the start Observable, so the subscriber below
        // runs only after the component start emits, and it runs once for each item that
        // Observable emits.
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                    @Override
                    public Observable<?> call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        return iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                                .onLoadCompleted(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null or empty title is skipped, so the bundle then
                                        // carries no "title" key at all rather than an empty one.
                                        if (!TextUtils.isEmpty(title)) {
                                            bundle.putString("title", title);
                                        }
                                        // putExtras copies the bundle's mappings into the Intent;
                                        // this runs in the load-completed Runnable that is
                                        // registered on the target wrapper.
                                        intent.putExtras(bundle);
                                    }
                                })
                                .startFanxingComponentAsObservable("看-我的空间页", fragment, intent.getExtras());
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Entry tracking here runs only after a successful emission, so a failed
                        // start sends no category or home-button events.
                        FanxingLiveListRouter.trackLiveListEntry();
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Passes url and title unchanged to the wrapper's web-page starter; nothing here validates
     * them, and tracking happens only after that Observable emits.
     */
    public static void openWebPage(final String url, final String title) {
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                    .startFxWebPageAsObservable(url, title))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        FanxingLiveListRouter.trackLiveListEntry();
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Tracking runs first and synchronously, so the events are sent even if the module never
     * loads. The banner click is then handed to the wrapper with context, type and id unchanged.
     */
    public static void openBannerInterview(final Context context, final int type, final long id) {
        trackLiveListEntry();

        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                    @Override
                    public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                                .handleBannerClickInterview(context, type, id);
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Forwards the song name to the wrapper's checker once the manager is available; any value the
     * checker produces is discarded, so callers cannot observe the outcome.
     */
    public static void checkSongName(final String songName) {
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                    @Override
                    public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                                .songNameChecker(songName);
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Opens a category list. The room-entry event id and, for one case, the displayed type name
     * are chosen from categoryId before the start call.
     */
    public static void openCategoryPage(final AbsFrameworkFragment fragment, final int categoryId, final String title) {
        final Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TYPE_ID", categoryId);
        bundle.putString("EXTRA_TYPE_NAME", "精选");
        bundle.putString("EXTRA_TITLE", title);

        // Stays empty for any id not matched below; for example, categoryId 5 sends an empty
        // EXTRA_ENTER_ROOM_EVENT_ID and keeps the default type name.
        String eventId = "";

        // Ids 1, 2 and 3 each pick their own event id; every other id falls to the default branch,
        // where an inner switch handles 8 and 9.
        switch (categoryId) {
            case 1:
                eventId = "fx_click_godvoicepage_room";
                break;
            case 2:
                eventId = "fx_click_goddesspage_room";
                break;
            case 3:
                eventId = "fx_click_newguy_room";
                break;
            default:
                // The inner switch only ever sees ids other than 1, 2 and 3, so adding a new case
                // here or to the outer switch changes which branch matches.
                switch (categoryId) {
                    case 8:
                        eventId = "fx_click_originalpage_room";
                        // Overwrites the default type name put a few lines earlier, so id 8 is the
                        // only id that starts with a different EXTRA_TYPE_NAME.
                        bundle.putString("EXTRA_TYPE_NAME", "原创");
                        break;
                    case 9:
                        eventId = "fx_click_god_room";
                        break;
                    default:
                        break;
                }
                break;
        }
        // Always put, even when empty, so the receiving component always finds this key.
        bundle.putString("EXTRA_ENTER_ROOM_EVENT_ID", eventId);
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                    .startFanxingComponentAsObservable("看-分类页面，包括了歌手、男神、女神、新秀、好声音", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        FanxingLiveListRouter.trackLiveListEntry();
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Same component and label as openCategoryPage, but carries a caller-given key and never sets
     * EXTRA_ENTER_ROOM_EVENT_ID, since no event id is derived here.
     */
    public static void openCategoryPageWithKey(final AbsFrameworkFragment fragment, final int categoryId, final String key, final String title) {
        final Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TYPE_ID", categoryId);
        bundle.putString("EXTRA_TYPE_KEY", key);
        bundle.putString("EXTRA_TYPE_NAME", "精选");
        bundle.putString("EXTRA_TITLE", title);

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                    .startFanxingComponentAsObservable("看-分类页面，包括了歌手、男神、女神、新秀、好声音", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        FanxingLiveListRouter.trackLiveListEntry();
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Tracks the entry and records an APM entry point before the module is requested, so both
     * happen even if the start later fails.
     */
    public static void openMvIndex(final AbsFrameworkFragment fragment, final String title) {
        trackLiveListEntry();

        final Bundle bundle = new Bundle();
        // Records the APM point with the fixed value -2L passed as it stands.
        ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum.APM_FX_ENTER_MV_MAIN, -2L);

        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-MV索引页", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    // Left empty because tracking has already run before the subscription was
                    // made.
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Shared tracking runs up front, while the rank-specific event is sent only from onNext after
     * the start emits.
     */
    public static void openRankPage(final AbsFrameworkFragment fragment, final String title) {
        trackLiveListEntry();

        final Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-排行页", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_rank");
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Passes nulls for all three optional arguments, so the bundle carries only the fixed type id
     * and event id.
     */
    public static void openSameCityDefault(final AbsFrameworkFragment fragment) {
        openSameCity(fragment, null, null, null);
    }

    /**
     * Both the shared tracking and the same-city event are sent before the module is requested.
     */
    public static void openSameCity(final AbsFrameworkFragment fragment, final String enterRoomSource, final String cityName, final String cityCode) {
        trackLiveListEntry();
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_same_city");
        final Bundle bundle = new Bundle();
        // Fixed type id 100 and a fixed room-entry event id are always put, regardless of the
        // other arguments.
        bundle.putInt("EXTRA_TYPE_ID", 100);
        bundle.putString("EXTRA_ENTER_ROOM_EVENT_ID", "fx_click_samecitypage_room");
        // Only a null value is skipped here; an empty string is still put, unlike the city fields
        // below.
        if (enterRoomSource != null) {
            bundle.putString("extra_enter_room_source", enterRoomSource);
        }

        // The city is put only as a pair: for example, name "X" with an empty code puts neither
        // key, so the component never sees a name without its code.
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityCode)) {
            bundle.putString("extra_enter_city_code", cityCode);
            bundle.putString("extra_enter_city_name", cityName);
        }
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-同城", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Tracks entry and sends two mobile-live events before starting the list component with type
     * id 11.
     */
    public static void openMobileLive(final AbsFrameworkFragment fragment, final String title) {
        trackLiveListEntry();
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_click_mobilelist_home_btn");
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_mobilelive");
        final Bundle bundle = new Bundle();
        // A null or empty title falls back to the built-in default string; any other title is used
        // as given.
        if (TextUtils.isEmpty(title)) {
            bundle.putString("EXTRA_TITLE", "手机直播");
        } else {
            bundle.putString("EXTRA_TITLE", title);
        }
        bundle.putInt("EXTRA_TYPE_ID",
                11);
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-移动直播列表", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Shared entry tracking. It initialises FanxingStatisticsInitializer with the application context, then
     * sends the category-selected and home-buttons events in that order.
     */
    private static void trackLiveListEntry() {
        // Runs on every entry method that calls it, so the initializer is invoked once per
        // navigation rather than once per process, before the two events are sent.
        FanxingStatisticsInitializer.init(KGCommonApplication.getContext());
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), FanxingEventIds.EVENT_CATEGORY_SELECTED);
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_click_home_all_buttons");
    }

    /**
     * Stores the caller's isFromOut flag as the only extra; no tracking is done for search.
     */
    public static void openSearch(final AbsFrameworkFragment absFrameworkFragment, final boolean isFromOut) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", isFromOut);

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                    .startFanxingComponentAsObservable("看-搜索", absFrameworkFragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Opens the song hall without adding any extras.
     */
    public static void openSongHall(AbsFrameworkFragment absFrameworkFragment) {
        // Nothing is ever put on this Intent, so the component is given null, because
        // Intent.getExtras returns null when no extras were added.
        final Intent intent = new Intent();

        // The only chain here that calls observeOn(AndroidSchedulers.mainThread()), moving onNext
        // to the main thread; the other chains run onNext on whatever thread emits.
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("点歌广场", absFrameworkFragment, intent.getExtras()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new SimpleErrorAction1());
    }

    /**
     * Tracks entry first; the anim argument is stored under the "isFromOut" key, the same key
     * openSearch uses for its flag.
     */
    public static void openTopicList(AbsFrameworkFragment fragment, int topicId, String topicTitle, boolean anim) {
        trackLiveListEntry();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", anim);
        bundle.putInt("TOPIC_ID", topicId);
        bundle.putString("TOPIC_TITLE", topicTitle);

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-话题列表", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Mirrors openTopicList but uses the union id and title keys and a different component label.
     */
    public static void openTopicUnion(AbsFrameworkFragment fragment, int unionId, String unionTitle, boolean anim) {
        trackLiveListEntry();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", anim);
        bundle.putInt("UNION_ID", unionId);
        bundle.putString("UNION_TITLE", unionTitle);

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-话题合集", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Like the topic openers, anim is stored as "isFromOut" next to the zone title, and tracking
     * runs before the module request.
     */
    public static void openPkZone(AbsFrameworkFragment fragment, String title, boolean anim) {
        trackLiveListEntry();

        final Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", anim);
        bundle.putString("PK_TITLE", title);

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-PK 专区", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * The city event is added as a Parcelable only when non-null, so a null changeEvent leaves
     * KEY_CATEGORY_CITY absent instead of null.
     */
    public static void openShortVideoCategory(AbsFrameworkFragment fragment, int categoryType, CityChangeEvent changeEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CATEGORY_TYPE", categoryType);
        if (changeEvent != null) {
            bundle.putParcelable("KEY_CATEGORY_CITY", changeEvent);
        }

        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("短视频-最新、同城", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Starts the topics component with a null bundle, since it takes no arguments.
     */
    public static void openShortVideoTopics(AbsFrameworkFragment fragment) {
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("短视频-话题", fragment, null))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * The caller's bundle is passed as-is and is not copied, so the caller decides every key the
     * topic page reads.
     */
    public static void openShortVideoTopicPage(AbsFrameworkFragment fragment, Bundle bundle) {
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("短视频-专题页", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Same pass-through as the topic page; the player reads whatever keys the caller put in the
     * bundle.
     */
    public static void openShortVideoPlayer(AbsFrameworkFragment fragment, Bundle bundle) {
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("短视频-播放页", fragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Handles a tapped push message. It does nothing when the entity, its tag or the context is
     * missing, and otherwise parses the JSON message and dispatches on the extras' type.
     */
    public static void handlePushMessage(String fromActivity, Context context, MsgEntity result) {
        // The tag is checked, but only the message body is parsed below.
        if (result == null || TextUtils.isEmpty(result.tag) || context == null) {
            return;
        }
        try {
            // A malformed message throws JSONException, which the catch at the end swallows, so no
            // navigation and no click report happen.
            JSONObject jsonObject = new JSONObject(result.message);
            // The extras arrive as a JSON string inside the message; a missing "extras" gives
            // optString "", and parsing "" throws, which again ends in the catch.
            JSONObject objExtra = new JSONObject(jsonObject.optString("extras"));
            // optInt returns 0 for missing or non-numeric fields, so absent type and push_type
            // fall through every branch and are reported as 0.
            final int messageType = objExtra.optInt("type");
            final int pushType = objExtra.optInt("push_type");
            final String msgId = objExtra.optString("msgid");
            // Type 110 jumps inside the current UI and needs no module call, which is why it is
            // handled without getInstanceAsynchronous.
            if (messageType == 110) {
                // Every check must pass for the jump: the context is a framework activity, a
                // current fragment exists and it has a main container; otherwise this branch does
                // nothing, but the click is still reported.
                if (context instanceof AbsFrameworkActivity) {
                    AbsFrameworkFragment parentFragment = FragmentLauncher.getCurrentFragment();
                    if (parentFragment != null) {
                        MainFragmentContainer mainFragmentContainer = parentFragment.getMainFragmentContainer();
                        if (mainFragmentContainer != null) {
                            // The tab and sub-tab indices are selected before the event is posted,
                            // so listeners see the container already switched.
                            mainFragmentContainer.selectTab(1);
                            mainFragmentContainer.switchSubTab(2);
                            EventBus.getDefault().post(new FxSwitchTabEvent("shortvideo"));//跳转短视频tab
                            // Starts the main container with null arguments after the switch so it
                            // is brought to the front.
                            FragmentLauncher.startFragment(MainFragmentContainer.class, null);
                        }
                    }
                }
            } else if (messageType == 111) {
                // An empty or missing topicId returns at once, which also skips reportPushClick
                // below.
                String topicId = objExtra.optString("topicId");
                if (TextUtils.isEmpty(topicId)) return;
                final Bundle bundle = new Bundle();
                bundle.putString("videoTopicId", topicId);
                FanxingModule.getInstanceAsynchronous()
                        .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                            @Override
                            public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                                iFanxingTargetWrapperManager.getFanxingTargetWrapper().toSVTopicFromNotificationMsg(context, bundle);
                            }
                        }, new SimpleErrorAction1());
            } else if (messageType == 112) {
                String videoId = objExtra.optString("videoId");
                if (TextUtils.isEmpty(videoId)) return;
                // Wraps the single video id in a one-element list so the player can be opened with
                // its list-based arguments.
                OpusInfo opusInfo = new OpusInfo();
                opusInfo.setId(videoId);
                ArrayList<OpusInfo> opusInfoList = new ArrayList<>();
                opusInfoList.add(opusInfo);

                final Bundle bundle = new Bundle();
                // push type 2 is an operation push, others are ordinary short video pushes
                bundle.putInt("key.from", pushType == 2 ? 15 : 14);
                // Position 0 and page index 0 point at the only entry in that one-item list.
                bundle.putParcelableArrayList("key.videos.list", opusInfoList);
                bundle.putInt("key.position", 0);
                bundle.putInt("key.page.index", 0);
                FanxingModule.getInstanceAsynchronous()
                        .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                            @Override
                            public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                                iFanxingTargetWrapperManager.getFanxingTargetWrapper().toSVPlayerFromNotificationMsg(context, bundle);
                            }
                        }, new SimpleErrorAction1());
            } else if (messageType == 103) {
                // The title comes from the top-level message, not the extras, and falls back to
                // the given default when absent; the URL comes from the extras and is passed on
                // unchecked.
                final String title = jsonObject.optString("title", "示例短视频");
                final String url = objExtra.optString("activityUrl");
                WebNavigator.openWebPage(context, title, url);
            }
            // Reached for every type, including unhandled ones, unless an earlier return or an
            // exception stopped the method.
            reportPushClick(context, fromActivity, pushType, msgId, messageType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the event name from pushType alone: 2 selects the operate-push event and any other
     * value, including 0, the ordinary one. The source, message id and type are sent as extra
     * arguments.
     */
    private static void reportPushClick(Context context, String fromActivity, int pushType, String msgId, int messageType) {
        String event = pushType == 2 ?
                "fx_shortvideo_operate_push_click" : "fx_shortvideo_push_click";
        FanxingStatistics.onEvent(context, event, fromActivity, msgId, String.valueOf(messageType));
    }

    /**
     * Opens a personal page for fxId, while the current user's id is read at call time; the menu
     * flag is always false.
     */
    public static void openPersonalPage(AbsFrameworkFragment mFragment, long fxId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_has_menu", false);
        bundle.putLong("cur_user_id", GlobalUserManager.getFanxingId());
        bundle.putLong("target_user_id", fxId);
        FanxingModule.getInstanceAsynchronous()
                .flatMap((Func1<IFanxingTargetWrapperManager, Observable<?>>) iFanxingTargetWrapperManager -> iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                        .startFanxingComponentAsObservable("看-我的个人页面", mFragment, bundle))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Asks the wrapper to show the sign notice on the given activity once the manager is
     * available.
     */
    public static void openSignNotice(Activity activity) {
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                    @Override
                    public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        // Skips the call when the Observable emits a null manager, the only such
                        // guard among these methods.
                        if (iFanxingTargetWrapperManager == null) {
                            return;
                        }
                        iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                                .fxSignNotice(activity);
                    }
                },new SimpleErrorAction1());
    }

    /**
     * Hands the whole message entity to the wrapper's notification-bar room entry, with no parsing
     * or tracking here.
     */
    public static void enterRoomFromNotification(MsgEntity result) {
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                    @Override
                    public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        iFanxingTargetWrapperManager.getFanxingTargetWrapper()
                                .enterRoomFromNotificationBar(result);
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Forwards the four room and media arguments unchanged to the wrapper's live jump once the
     * manager is available.
     */
    public static void jumpToLive(int roomId, String liveType, long mediaId, int type) {
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1<IFanxingTargetWrapperManager>() {
                    @Override
                    public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        iFanxingTargetWrapperManager.getFanxingTargetWrapper().jump2FanxingLive(roomId, liveType, mediaId, type);
                    }
                }, new SimpleErrorAction1());
    }
}
