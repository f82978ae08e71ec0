/*
 * Routes a click on a rotating ad bubble to the page or action that its data key names, and
 * reports the click through statistics tasks and EventBus events. handleAction is the entry point:
 * it validates the wrapper, gates most keys on network and login through checkNetworkAndLogin, and
 * hands off to openEntity, openHomePage, onFollowedStarsClick or openSystemMessage. openEntity
 * then picks a target by the entity's position and, for position 1, by the AdInfo type. A
 * followed-star click shows the live fragment at once, and the room is entered later, after room
 * info and the media module have loaded asynchronously.
 */
package com.zaltatro.android.advertise.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.ProgramEvent;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.common.entity.AdInfo;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.wishsongs.entity.WishSongsAdEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.ad.MultiAdRotationContract;
import com.zaltatro.common.ad.entity.AdItemData;
import com.zaltatro.common.ad.entity.AdItemWrapper;
import com.zaltatro.common.ad.model.GameAdItem;
import com.zaltatro.common.bubble.event.BubbleClickEvent;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.RoomInfoLoader;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.ChargeStatParams;
import com.zaltatro.framework.statistics.kpi.ItemNameTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func2;

/**
 * All members are static and the class keeps no state between clicks.
 */
public class AdClickDispatcher {

    /**
     * 根据 {@link com.zaltatro.common.bubble.entity.AdItemData } key处理具体的点击事件
     */
    public static boolean handleAction(MultiAdRotationContract.AdPlaybackCallback playbackCallback, AdItemWrapper item,
                                       final AbsFrameworkFragment fragment,
                                       final AbsBaseActivity activity, MainFragmentContainer fragmentContainer) {
        // A null wrapper is treated as the live bubble: it is tracked, tab index 2 of the
        // fragment's main container is selected and a ProgramEvent is posted, so fragment must be
        // non-null on this path.
        if (item == null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_LIVE_BUBBLE));
            fragment.getMainFragmentContainer().selectTab(2);
            EventBus.getDefault().post(new ProgramEvent("live", "fx_click_ting_live_bubble"));
            return false;
        }

        // A wrapper with no data, or with data whose key is empty, is ignored.
        if (item.getData() == null) {
            return false;
        }

        AdItemData itemData = item.getData();

        if (TextUtils.isEmpty(itemData.getKey())) {
            return false;
        }

        String itemKey = itemData.getKey();

        // Each branch also checks the runtime class of the data, and a key whose data is of
        // another class does nothing. The method returns true only for a handled fxfollow click;
        // every other path returns false, including ones that opened a page.
        if ("ad".equals(itemKey)) {
            if (itemData instanceof AdEntity) {
                if (checkNetworkAndLogin(activity)) {
                    openEntity(fragment, (AdEntity) itemData, activity, fragmentContainer);
                    EventBus.getDefault().post(new BubbleClickEvent(itemKey));
                }
            }
        } else if ("contact".equals(itemKey)) {
            // Contact clicks skip the network and login check.
            openHomePage(fragment);
            EventBus.getDefault().post(new BubbleClickEvent(itemKey));
        } else if ("fxfollow".equals(itemKey)) {
            if (itemData instanceof FollowItem) {

                if (checkNetworkAndLogin(activity)) {
                    final FollowItem followItem = (FollowItem) itemData;
                    // All bubbles sharing the fxfollow key are collected so the live room gets the
                    // whole followed list, not only the clicked star; a null result from the
                    // callback is treated as an empty list.
                    ArrayList<AdItemWrapper> wrappers = playbackCallback.getItemsByKey(itemKey);
                    if (wrappers == null) {
                        wrappers = new ArrayList<>();
                    }

                    // Each wrapper's data is cast to FollowItem; a ClassCastException goes to the
                    // error action, which only prints it, and onFollowedStarsClick is then not
                    // called.
                    rx.Observable.from(wrappers).map(new rx.functions.Func1<AdItemWrapper, FollowItem>() {
                        @Override
                        public FollowItem call(AdItemWrapper item) {
                            return (FollowItem) item.getData();
                        }
                    }).toList().subscribe(new rx.functions.Action1<List>() {
                        @Override
                        public void call(List followItems) {
                            onFollowedStarsClick(fragment, followItems, followItem, followItem.getSource(), activity);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });

                    EventBus.getDefault().post(new BubbleClickEvent(itemKey));
                    return true;
                }
            }
        } else if ("recommend".equals(itemKey)) {
            if (itemData instanceof MsgSystemEntity) {
                // 打开系统消息
                if (checkNetworkAndLogin(activity)) {
                    openSystemMessage((MsgSystemEntity) itemData);
                    // Unlike the other keys, this event also carries the clicked wrapper.
                    BubbleClickEvent mMessage = new BubbleClickEvent(itemKey);
                    mMessage.setItem(item);
                    EventBus.getDefault().post(mMessage);
                }
            }
            // 游戏布告
        } else if ("game".equals(itemKey)) {
            if (itemData instanceof GameAdItem) {
                GameAdItem gameItem = (GameAdItem) itemData;
                if (checkNetworkAndLogin(activity)) {
                    // Here the event is posted before anything opens, whereas the ad branch posts
                    // it after openEntity.
                    EventBus.getDefault().post(new BubbleClickEvent(itemKey));
                    // An item with a URL opens it through openGameUrl with third argument 0;
                    // without a URL, ModuleLauncher.launch is called with 0 instead.
                    if (!TextUtils.isEmpty(gameItem.getUrl())) {
                        AdvertiseUtils.openGameUrl(activity, gameItem.getUrl(), 0);
                    } else {
                        ModuleLauncher.launch(activity, 0);
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_GAME_BUBBLE));
                }
            }
        }

        return false;
    }


    /**
     * Records an ItemNameTask for every entity first, then dispatches on position: 1 opens a page
     * chosen by AdInfo type, 2 goes through openEntityWithNetworkCheck, 3 opens the URL with user
     * params appended, 4 opens that URL as a game URL, 5 and 6 open games, and 7 shows a toast
     * built from the URL's parsed params. Any other position only records the statistic.
     */
    public static void openEntity(AbsFrameworkFragment fragment, AdEntity entity, Activity activity,
                                  MainFragmentContainer fragmentContainer) {
        // Advertise click statistics
        StatisticsDispatcher.dispatch(
                new ItemNameTask(KGCommonApplication.getContext(), entity.getTitle(), entity.getAdId()));

        if (1 == entity.getPosition()) {
            // Position 1 without AdInfo does nothing after the statistic.
            if (entity.getAdInfo() != null) {
                AdInfo ad = entity.getAdInfo();
                // Types with no case, for example 5 to 9 or 16, reach default and open nothing.
                switch (ad.getType()) {
                    case 0: {
                        AdvertiseUtils.openSpecialDetail(fragment, ad);
                        break;
                    }
                    case 1: {
                        AdvertiseUtils.openAlbumFromItem(fragment, ad);
                        break;
                    }
                    case 2: {
                        AdvertiseUtils.openSingerFromItem(fragment, ad);
                        break;
                    }
                    case 3: {
                        AdvertiseUtils.openRadioSongList(fragment, ad);
                        break;
                    }
                    case 4: {
                        AdvertiseUtils.openRankingSongList(fragment, ad);
                        break;
                    }
                    case 10: {
                        ActivityNavigator.openMonthlyTrafficDefault(activity);
                        break;
                    }
                    case 11: {
                        AdvertiseUtils.openFromTextLink(fragment);
                        break;
                    }
                    case 12: {
                        NavigationUtils.startChannelPage(fragment);
                        break;
                    }
                    case 13: {
                        AdvertiseUtils.openTopic(fragment, ad);
                        break;
                    }
                    case 14: {
                        // Types 14 and 15 both call openChart and differ only in its boolean
                        // argument.
                        AdvertiseUtils.openChart(fragment, ad, false);
                        break;
                    }
                    case 15: {
                        AdvertiseUtils.openChart(fragment, ad, true);
                        break;
                    }
                    case 17: {
                        // The same id 1066 goes to the page start and to the charge statistic.
                        NavigationUtils.startPageById(activity, 1066, 2);
                        CsccStatisticsSender.sendChargeStat(new ChargeStatParams(1066, 0));
                        break;
                    }
                    default:
                        break;
                }
            }
        } else if (2 == entity.getPosition()) {
            openEntityWithNetworkCheck(fragment, entity, activity);
        } else if (3 == entity.getPosition()) {
            DisplayUtils.openUrl(activity,
                    AdvertiseUtils.appendUserParams(entity.getUrl(), entity.getTitle()));
        } else if (4 == entity.getPosition()) {
            AdvertiseUtils.openGameUrl(activity, AdvertiseUtils.appendUserParams(entity.getUrl(), entity.getTitle()), 2);
        } else if (5 == entity.getPosition()) {
            AdvertiseUtils.openGameFromAction(fragmentContainer, entity, activity);
        } else if (6 == entity.getPosition()) {
            AdvertiseUtils.openGame(entity, activity, 2);
        } else if (7 == entity.getPosition()) {
            AdvertiseUtils.showToast(activity, AdvertiseUtils.parseParams(entity.getUrl()));
        }
    }


    /**
     * Checks run in order. With no network, a toast is shown and the method stops. A non-VIP user
     * is stopped with no feedback. Otherwise a WishSongsAdEntity opens through openWishSongs, and
     * any other entity opens through openFlexoFromAction.
     */
    public static void openEntityWithNetworkCheck(AbsFrameworkFragment fragment, AdEntity entity, Activity activity) {
        // 判断网络连接
        if (!DisplayUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, com.zaltatro.viper.R.string.no_network);
            return;
        }

        if (!UserVipHelper.isVipMember()) {
            return;
        }

        if (entity instanceof WishSongsAdEntity) {
            AdvertiseUtils.openWishSongs(fragment, entity);
        } else {
            AdvertiseUtils.openFlexoFromAction(fragment, entity);
        }

    }

    /**
     * No network or login check is made; the contact page opens first and the click is tracked
     * after it.
     */
    public static void openHomePage(final AbsFrameworkFragment fragment) {
        NavigationUtils.openContactPage(fragment);
        BackgroundServiceUtil.
                trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_CONTACT_BUBBLE));
    }

    /**
     * Tag example: bubbleType 1 gives "fx_click_ting_city_bubble"; 0 or any other value gives
     * "fx_click_ting_follow_bubble"; a null item gives "", and enterLiveRoom then returns false.
     * The statistics are recorded only when enterLiveRoom returns true.
     */
    public static void onFollowedStarsClick(AbsFrameworkFragment fragment, List<FollowItem> followItems,
                                            FollowItem item, Source source, Activity context) {
        if (enterLiveRoom(context, fragment, followItems, item, source,
                item != null ? (item.bubbleType == 0 ? "fx_click_ting_follow_bubble"
                        : (item.bubbleType == 1 ? "fx_click_ting_city_bubble" : "fx_click_ting_follow_bubble"))
                        : "")) {
            FanxingStatistics.onEvent("fx_kglisten_home_followed_star_click");

            BackgroundServiceUtil.
                    trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_FOLLOW_BUBBLE));
        }
    }

    /**
     * Returns true as soon as room entry is scheduled, not when it completes. A null item, or one
     * whose live status is neither 1 nor 2, returns false and opens nothing.
     */
    public static boolean enterLiveRoom(final Context context, final AbsFrameworkFragment fragment,
                                        List<FollowItem> followItemList,
                                        final FollowItem item, final Source source, String tag) {
        if (item == null) return false;
        // 1: PC 直播, 2: 手机直播
        if (item.getLiveStatus() == 2 || item.getLiveStatus() == 1) {
            Bundle bundle = new Bundle();
            // The source tag is stored only when non-empty. The bundle goes to a new
            // KanLiveFragmentOut instance, which is shown before any room data arrives.
            bundle.putBoolean("flag_new_instance", true);
            if (!TextUtils.isEmpty(tag)) {
                bundle.putString("source", tag);
            }

            fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle, true);

                // Room info for the whole followed list is loaded and turned into RoomParams for
                // the clicked star. zipWith also waits for the media module, and only when both
                // have emitted is enterLiveRoom called on that module with the caller's context.
                RoomInfoLoader.toRoomInfoObservable(followItemList)
                        .map(new rx.functions.Func1<List<RoomInfo>, EnterParams.RoomParams>() {
                            @Override
                            public EnterParams.RoomParams call(List<RoomInfo> roomInfos) {
                                EnterParams.RoomParams params = new EnterParams.RoomParams();
                                params.setRoomIdFromLong(item.roomId);
                                params.setImgPath(item.logo);
                                // Status 1 maps to PC; the only other value that reaches here, 2,
                                // maps to MOBILE.
                                params.setLiveStatus(item.getLiveStatus() == 1
                                        ? LiveRoomType.PC : LiveRoomType.MOBILE);
                                params.setSource(source).setRoomInfos(roomInfos);
                                return params;
                            }
                        })
                        .zipWith(
                                MediaModuleLoader.getMediaModuleAsync(),
                                new Func2<EnterParams.Marker, IFanxingMediaModule, Object>() {
                                    @Override
                                    public Object call(EnterParams.Marker params, IFanxingMediaModule fxLibModule) {
                                        fxLibModule.enterLiveRoom(context, params);
                                        return null;
                                    }

                                }
                        )
                        .subscribe(new rx.functions.Action1<Object>() {
                            @Override
                            public void call(Object o) {

                            }
                        }, new SimpleErrorAction1());
            return true;
        }

        return false;
    }



    public static void openSystemMessage(MsgSystemEntity systemEntity) {
        // The click is tracked before the null checks, so even a null entity counts as a recommend
        // bubble click.
        BackgroundServiceUtil.
                trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_RECOMMEND_BUBBLE));
        // Jump type 1 opens the button URL in a web page. Jump type 2 opens the playlist detail page. Any
        // other type, or no button, opens nothing.
        if (systemEntity != null && systemEntity.jumpType == 1 && systemEntity.button != null) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", systemEntity.button.url);
            bundle.putString("web_title", systemEntity.title);
            FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
        } else if (systemEntity != null && systemEntity.jumpType == 2 && systemEntity.button != null) {
            Bundle bundle = new Bundle();
            // Only the list id, owner user id and special id come from the button; the other ints
            // and the from_discovery flag are fixed on this path.
            bundle.putInt("activity_index_key", 19);
            bundle.putInt("list_id", systemEntity.button.listId);
            bundle.putInt("source_type", 3);
            bundle.putLong("list_user_id", systemEntity.button.listUserId);
            bundle.putInt("specialid", systemEntity.button.specialId);
            bundle.putInt("list_type", 2);
            bundle.putBoolean("from_discovery", true);
            FragmentLauncher.startFragment(SpecialDetailFragment.class, bundle);
        }
    }

    // 判断当前是否有网络及是否已登录
    private static boolean checkNetworkAndLogin(Context context) {
        if (!DisplayUtils.isNetworkAvailable(context)) { // 判断网络连接
            ToastUtils.show(context, com.zaltatro.viper.R.string.no_network);
            return false;
        } else if (!LoginManager.isLoggedIn()) {
            // Both failure paths show their own UI and return false, and callers then skip both
            // the action and its BubbleClickEvent.
            DisplayUtils.showLoginDialog(context);
            return false;
        }
        return true;
    }

}
