/*
 * Static helpers that turn a FanxingCategory into navigation. openEntry either posts a
 * ProgramEvent on the default EventBus or starts KanTypedCmmFragment with a Bundle describing a
 * channel. openLiveEntry builds a KanClassify and lets dispatchClassify send its key to a
 * FanxingLiveListRouter page or to a Fanxing component loaded asynchronously, falling back to a
 * "live" event. The managed history route goes through runIfLoggedIn, which may first attempt a
 * login or open the login screen.
 */
package com.zaltatro.android.app.fanxing.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.ProgramEvent;
import com.zaltatro.android.app.fanxing.entity.FanxingCategory;
import com.zaltatro.android.app.fanxing.spv.KanTypedCmmFragment;
import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.ChannelInfo;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.livelist.FanxingLiveListRouter;
import com.zaltatro.fanxing.livelist.KanClassify;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FanxingNavigator {
    public static void openEntry(DelegateFragment parent, FanxingCategory category) {
        // A start time below 1 means there is no channel id, so only an event is posted:
        // categories 1 and 2 post different ProgramEvents, and any other category id does nothing.
        if (category.getStartTime() < 1) {
            switch (category.getCategoryId()) {
                case 1:
                    EventBus.getDefault().post(new ProgramEvent("kugoumv"));
                    break;

                case 2:
                    EventBus.getDefault().post(new ProgramEvent("SHORT_VIDEO"));
                    break;
            }
        } else {
            // The start time doubles as the channel id. For example, start time 42 gives a
            // CategoryItem with id 42 and a ChannelInfo with type id 42 and type 4.
            CategoryItem entity = new CategoryItem();
            entity.setId(category.getStartTime());
            entity.setName(category.getName());
            entity.setSortable(false);

            Bundle data = new Bundle();
            ChannelInfo params = new ChannelInfo();
            params.setTypeId(entity.getId());
            params.setType(4);
            data.putSerializable("params", params);
            data.putSerializable("sortable_entity", entity);
            data.putSerializable("stat_block_name", category.getName());
            data.putSerializable("stat_block_tagname", category.getSubtitle());
            // sub_fragment_type copies the category id. For ids other than 1 and 2 the bundle is
            // built but no fragment is started.
            switch (category.getCategoryId()) {
                case 1: {
                    data.putInt("sub_fragment_type", 1);
                    parent.startFragment(KanTypedCmmFragment.class, data);
                    break;
                }

                case 2: {
                    data.putInt("sub_fragment_type", 2);
                    parent.startFragment(KanTypedCmmFragment.class, data);
                    break;
                }
            }
        }
    }

    public static void openLiveEntry(final AbsBaseFragment parent, FanxingCategory category) {
        // Needs both a non-empty footer and a start time of at least 1. The footer becomes the
        // classify key and the start time its id. Type is fixed at 1, so dispatchClassify always
        // goes through its key checks and never opens a web page from here.
        if (!TextUtils.isEmpty(category.getFooter()) && category.getStartTime() >= 1) {
            KanClassify classify = new KanClassify();
            classify.id = category.getStartTime();
            classify.name = category.getName();
            classify.type = 1;
            classify.key = category.getFooter();
            // dispatchClassify returns false for a key it does not recognise, so the generic live
            // event is posted instead.
            if (!dispatchClassify(parent, classify)) {
                EventBus.getDefault().post(new ProgramEvent("live"));
            }
        } else {
            EventBus.getDefault().post(new ProgramEvent("live"));
        }
    }

    /**
     * Returns true when it has acted on the classify. For type 1 the key is compared with exact,
     * case-sensitive equals; any other type opens the classify link as a web page.
     */
    private static boolean dispatchClassify(final AbsBaseFragment parent, final KanClassify kanClassify) {
        String key = kanClassify.getKey();
        if (kanClassify.getType() == 1) {
            if (key.equals("cityWide")) {
                FanxingLiveListRouter.openSameCityDefault(parent.getCurrentFragment());
                return true;
            } else if (key.equals("singer")) {
                // The int passed to openCategoryPage differs per key: singer 8, goddess 2, mengod
                // 9, nova 3 and goodvoice 1.
                FanxingLiveListRouter.openCategoryPage(parent.getCurrentFragment(), 8, kanClassify.getName());
                return true;
            } else if (key.equals("goddess")) {
                FanxingLiveListRouter.openCategoryPage(parent.getCurrentFragment(), 2, kanClassify.getName());
                return true;
            } else if (key.equals("mengod")) {
                FanxingLiveListRouter.openCategoryPage(parent.getCurrentFragment(), 9, kanClassify.getName());
                return true;
            } else if (key.equals("mobilePhone")) {
                FanxingLiveListRouter.openMobileLive(parent.getCurrentFragment(), kanClassify.getName());
                return true;
            } else if (key.equals("nova")) {
                FanxingLiveListRouter.openCategoryPage(parent.getCurrentFragment(), 3, kanClassify.getName());
                return true;
            } else if (key.equals("mv")) {
                FanxingLiveListRouter.openMvIndex(parent.getCurrentFragment(), kanClassify.getName());
                return true;
            } else if (key.equals("generalLiveList")) {
                FanxingLiveListRouter.openRankPage(parent.getCurrentFragment(), kanClassify.getName());
                return true;
            } else if (key.equals("mine")) {
                FanxingLiveListRouter.openMySpace("showMine",parent.getCurrentFragment(), kanClassify.getName());
                return true;
            } else if (key.equals("skill")) {
                // skill, mood and recommend build the same kind of bundle for the same component,
                // with type ids 4, 5 and 7. recommend also sets the filter and jump-button flags.
                final Bundle data = new Bundle();
                data.putInt("EXTRA_TYPE_ID", 4);
                data.putString("EXTRA_TYPE_NAME", "精选");
                data.putString("EXTRA_TITLE", kanClassify.getName());
                // The module arrives asynchronously, and the component starts inside flatMap once
                // the manager is available. The success callback ignores the result and
                // SimpleErrorAction1 handles any error. The method returns true straight away,
                // before the page opens.
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager manager) {
                                return manager.getFanxingTargetWrapper()
                                        .startFanxingComponentAsObservable("看-分类页面，包括了歌手、男神、女神、新秀、好声音", parent, data);
                            }
                        }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new SimpleErrorAction1());
                return true;
            } else if (key.equals("mood")) {
                final Bundle data = new Bundle();
                data.putInt("EXTRA_TYPE_ID", 5);
                data.putString("EXTRA_TYPE_NAME", "精选");
                data.putString("EXTRA_TITLE", kanClassify.getName());
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager manager) {
                                return manager.getFanxingTargetWrapper()
                                        .startFanxingComponentAsObservable("看-分类页面，包括了歌手、男神、女神、新秀、好声音", parent, data);
                            }
                        }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new SimpleErrorAction1());
                return true;
            } else if (key.equals("goodvoice")) {
                FanxingLiveListRouter.openCategoryPage(parent.getCurrentFragment(), 1, kanClassify.getName());
                return true;
            } else if (key.equals("starlevel")) {
                // starlevel is reported as handled but opens nothing, so no fallback event is
                // posted for it.
                return true;
            } else if (key.equals("hotCity")) {
                // Passes only a title, under the key "title" rather than EXTRA_TITLE, to the
                // all-regions component.
                final Bundle data = new Bundle();
                data.putString("title", kanClassify.getName());
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager manager) {
                                return manager.getFanxingTargetWrapper()
                                        .startFanxingComponentAsObservable("看-分类-所有地区", parent, data);
                            }
                        }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new SimpleErrorAction1());
                return true;
            } else if (key.equals("recommend")) {
                final Bundle data = new Bundle();
                data.putInt("EXTRA_TYPE_ID", 7);
                data.putString("EXTRA_TYPE_NAME", "精选");
                data.putString("EXTRA_TITLE", kanClassify.getName());
                data.putBoolean("EXTRA_HAVE_FILTER", true);
                data.putBoolean("EXTRA_HAVE_JUMP_BTN", true);
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager manager) {
                                return manager.getFanxingTargetWrapper()
                                        .startFanxingComponentAsObservable("看-分类页面，包括了歌手、男神、女神、新秀、好声音", parent, data);
                            }
                        }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new SimpleErrorAction1());
                return true;
            } else if (key.equals("history")) {
                // Logged-in users get the managed history component. Everyone else gets the local
                // watch history, with no login prompt.
                if (GlobalUserManager.isLoggedIn()) {
                    openManagedHistory(parent, kanClassify.getName(), "history");
                } else {
                    openLocalHistory(parent, kanClassify.getName());
                }
                return true;
            }
        } else {
            // Opens the classify link as a web page, using the classify name as its title.
            FanxingLiveListRouter.openWebPage(kanClassify.getName(), kanClassify.getLink());
            return true;
        }
        // Reached only for a type 1 key that none of the branches matched.
        return false;
    }

    private static void openManagedHistory(final AbsBaseFragment parent, final String title, final String type) {
        // The extras are built inside the runnable, so nothing is assembled unless the login check
        // lets the action run.
        runIfLoggedIn(parent, new Runnable() {
            @Override
            public void run() {
                // The Intent serves only as a container for extras; getExtras passes its Bundle to
                // the component.
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE", title);
                intent.putExtra("EXTRA_TYPE", type);
                intent.putExtra("EXTRA_HAS_MENU", false);
                intent.putExtra("EXTRA_FROM_ACTIVITY", true);
                intent.putExtra("EXTRA_ENTER_ROOM_EVENT_ID", "fx_click_myhistorypage_room");
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager manager) {
                                return manager.getFanxingTargetWrapper()
                                        .startFanxingComponentAsObservable("看-打开我管理的和我观看的历史", parent, intent.getExtras());
                            }
                        }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new SimpleErrorAction1());
            }
        });
    }

    public static void openLocalHistory(final AbsBaseFragment parent, String title) {
        // Needs no login. The title goes under "title" rather than EXTRA_TITLE, and the Intent
        // again serves only as a container for extras.
        final Intent intent = new Intent();
        intent.putExtra("EXTRA_FROM_ACTIVITY", true);
        intent.putExtra("EXTRA_ENTER_ROOM_EVENT_ID", "fx_click_myhistorypage_room");
        intent.putExtra("title", title);
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                    @Override
                    public Observable<?> call(IFanxingTargetWrapperManager manager) {
                        return manager.getFanxingTargetWrapper()
                                .startFanxingComponentAsObservable("看-本地观看记录", parent, intent.getExtras());
                    }
                }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        }, new SimpleErrorAction1());
    }

    /**
     * Handles three cases. A user who is already logged in has the action run at once. A positive
     * stored user id leads to a login attempt first. With neither, the login screen opens.
     */
    private static void runIfLoggedIn(final AbsBaseFragment parent, final Runnable action) {
        if (GlobalUserManager.isLoggedIn()) {
            action.run();
        } else if (GlobalUserManager.getKugouId() > 0) {
            // The callback checks isLoggedIn again, so the action runs only if the attempt
            // succeeded; a failed attempt does nothing further.
            GlobalUserManager.tryLogin(
                    parent.getContext(),
                    new Runnable() {
                        @Override
                        public void run() {
                            if (GlobalUserManager.isLoggedIn()) {
                                action.run();
                            }
                        }
                    });
        } else {
            // With no stored id the login and registration screen opens, and the action is dropped
            // rather than kept for after login.
            parent.startActivity(
                    new Intent(parent.getContext(), KgUserLoginAndRegActivity.class));
        }
    }
}
