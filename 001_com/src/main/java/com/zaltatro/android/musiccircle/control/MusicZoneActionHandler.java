/*
 * Turns taps on a music-zone feed item and its overflow menu into actions: opening a user's zone
 * or playlist, following or unfollowing, collecting, hiding a post or a user's posts, and playing
 * the post's song. MusicZoneActionHandler reads the tapped MusicZoneBean from the view's tag and
 * checks network and login before any server action. Results come back on the main thread, where
 * they update the owning fragment's adapter, progress dialog and empty state. Requests run on
 * RxJava io threads, and their subscriptions are kept in a RequestManager so that onDestroy can
 * cancel them. The nested MusicZonePlayListener starts, resumes or pauses a post's song, then
 * records the logged-in user as a listener and reports the play to the server and a local table.
 */
package com.zaltatro.android.musiccircle.control;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneActions;
import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.fragment.MusicZoneCallbacks;
import com.zaltatro.android.musiccircle.fragment.MusicZoneFollowFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneRecommendFragment;
import com.zaltatro.android.musiccircle.fragment.contract.MusicZoneFragment;
import com.zaltatro.android.musiccircle.fragment.contract.MusicZoneItemCallback;
import com.zaltatro.android.musiccircle.protocol.MusicZoneCommonProtocol;
import com.zaltatro.android.musiccircle.protocol.MusicZoneInfoBatchProtocol;
import com.zaltatro.android.musiccircle.protocol.BlackUserProtocol;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.database.MusicZoneDao;
import com.zaltatro.framework.database.MusicZoneRecommendDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicZoneActionHandler implements MusicZoneItemCallback {

    /**
     * The fragment whose adapter, progress dialog and empty state this handler updates; its parent
     * delegate's type decides whether recommend-page or follow-page behavior applies.
     */
    MusicZoneFragment fragment;
    /**
     * Built on the first showMoreMenu call and reused, but cleared and refilled on every later
     * call.
     */
    private Menu menu;
    /**
     * Built once together with the menu, so its click listener is also created only once.
     */
    private TitleQuickActionWindow menuWindow;
    /**
     * The selected* fields and the two hashes are a snapshot of the post whose menu was opened
     * last; the listener, created only once, reads them so that each click acts on the current
     * post.
     */
    MusicZoneBean selectedBean;
    long selectedUserId;
    long selectedFileId;
    int selectedSid;
    String originMusicHash;
    String musicHash;
    /**
     * Holds the collect, hide and delete requests so onDestroy can cancel any that are still
     * running.
     */
    private RequestManager subscriptions;

    public MusicZoneActionHandler(MusicZoneFragment fragment) {
        this.fragment = fragment;
        subscriptions = RequestManager.create();
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag must hold the item's MusicZoneBean; views with no tag are
        // ignored.
        MusicZoneBean bean = (MusicZoneBean) view.getTag();
        if (bean == null) return;
        switch (view.getId()) {
            case R.id.userImg:
            case R.id.userName:
                MusicZoneUtils.openUserZone(fragment.getParentDelegate(), bean.userid, bean.username, bean.userpic);
                break;
            case R.id.userMore:
                showMoreMenu(view, bean);
                break;
            case R.id.kg_flow_rec_follow_btn:
                // Without network the tap is dropped; without a login the login page opens and
                // nothing else happens.
                if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) return;
                if (!UserVipHelper.hasLoginUser()) {
                    KGSystemUtil.startLoginFragment(fragment.getParentDelegate().getContext(), false, true);
                    return;
                }
                // follow types 1 and 3 take the unfollow path
                if (bean.followType == 1 || bean.followType == 3) {
                    unfollow(bean);
                } else {
                    // For the other follow types the bean is only passed to the zone callback, and
                    // then the follow event is traced.
                    removeRecommendation(bean);
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_FOLLOW).setSvar1("推荐页-关注"));
                }
                break;
            case R.id.ll_collect:
                if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) return;
                if (!UserVipHelper.hasLoginUser()) {
                    KGSystemUtil.startLoginFragment(fragment.getParentDelegate().getContext(), false, true);
                    return;
                }
                // Decides both the trace label and collectType: 0 on the recommend page, 1 on the
                // follow page.
                boolean isRecommend = fragment.getParentDelegate() instanceof MusicZoneRecommendFragment;
                // The label comes from is_collect before the toggle below, so is_collect 0 traces
                // a collect and any other value traces an uncollect; a bean with no stat is not
                // traced.
                if (bean.stat != null) {
                    String typeTxt = isRecommend ? (bean.stat.is_collect == 0 ? "推荐页-收藏" : "推荐页-取消收藏") : (bean.stat.is_collect == 0 ? "关注页-收藏" : "关注页-取消收藏");
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_COLLECT).setSvar1(typeTxt));
                }
                // The local state is flipped and the list redrawn before the request is sent, so
                // the button changes without waiting for the server.
                toggleCollect(bean);
                int collectType = isRecommend ? 0 : 1;
                submitCollect(bean, collectType);
                break;
            case R.id.userPlaylist:
                MusicZoneUtils.openPlaylist(fragment.getParentDelegate(), bean, UserVipHelper.getLoginUserId());
                break;
            default:
                break;
        }
    }

    /**
     * Passes the bean to the fragment's zone callback; if no callback is set, nothing happens.
     */
    private void removeRecommendation(MusicZoneBean bean) {
        MusicZoneCallbacks.ZoneCallback callback = fragment.getZoneCallback();
        if (callback != null) {
            callback.onBeanChanged(bean);
        }
    }

    /**
     * Traces exactly one follow event with a page label. On the recommend page the bean only goes
     * to the zone callback; on other pages the fragment must be a MusicZoneFollowFragment, because
     * it is cast to one and asked to followUser with the bean's user id and followType.
     */
    private void unfollow(MusicZoneBean bean) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_FOLLOW);
        if (fragment.getParentDelegate() instanceof MusicZoneRecommendFragment) {
            removeRecommendation(bean);
            task.setSvar1("推荐页-取消关注");
        } else {
            ((MusicZoneFollowFragment) fragment).followUser(bean.userid, bean.followType);
            task.setSvar1("关注页-取消关注");
        }
        BackgroundServiceUtil.trackTask(task);
    }

    private void toggleCollect(MusicZoneBean bean) {
        // MusicZoneActions changes the bean itself, and notifyDataChanged then redraws the adapter
        // from that same bean.
        MusicZoneActions.toggleCollectState(bean);
        fragment.notifyDataChanged();
    }

    private void submitCollect(MusicZoneBean bean, int collectType) {
        // The returned subscription is kept so onDestroy can cancel the collect request.
        subscriptions.add(MusicZoneActions.collectMusic(bean,
                fragment.getParentDelegate().getContext().getMusicFeesDelegate(), collectType));
    }

    /**
     * Stores the tapped post in the selected* fields, builds the menu and its window on the first
     * call, refills the items for the current page and shows the window anchored at the tapped
     * view.
     */
    private void showMoreMenu(View view, MusicZoneBean bean) {
        // The listener built below on the first call also captures the isRecommend of that call.
        final boolean isRecommend = fragment.getParentDelegate() instanceof MusicZoneRecommendFragment;
        selectedBean = bean;
        selectedUserId = bean.userid;
        selectedFileId = bean.fileid;
        selectedSid = bean.sid;
        originMusicHash = bean.originMusicHash;
        // The bean must carry a music entity, since its hash is read here without a null check.
        musicHash = bean.music.getHashValue();
        if (menu == null) {
            menu = DisplayUtils.createMenu(KGApplication.getContext());
            menuWindow = new TitleQuickActionWindow(KGApplication.getContext(), new TitleQuickActionWindow.TitleMenuItemClickListener() {
                @Override
                public void onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.kg_menu_music_zone_ta:
                            //屏蔽动态
                            if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) return;
                            if (!UserVipHelper.hasLoginUser()) {
                                KGSystemUtil.startLoginFragment(fragment.getParentDelegate().getContext(), false, true);
                                menuWindow.dismiss();
                                return;
                            }
                            // The dialog opened here is closed by onOperationResult when either
                            // request finishes.
                            fragment.showProgressDialog();
                            if (isRecommend) {
                                BackgroundServiceUtil.trackTask(
                                        new EasyTraceTask(EasyTraceIds.MUSIC_ZONE_NO_INTEREST).setSvar1("推荐页"));
                                // Passes the post's sid as the request type and its
                                // originMusicHash as the hash; musicHash is used later to remove
                                // the song from playback.
                                deleteMusicZoneItem(selectedSid, originMusicHash, selectedFileId, selectedUserId, musicHash);
                            } else {
                                BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_HIDE_USER);
                                // On the follow page the whole user is hidden, not just this one
                                // post.
                                deleteUserZoneItems(selectedUserId);
                            }
                            break;
                        case R.id.kg_menu_music_zone_unfollow:
                            if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) return;
                            if (!UserVipHelper.hasLoginUser()) {
                                KGSystemUtil.startLoginFragment(fragment.getParentDelegate().getContext(), false, true);
                                menuWindow.dismiss();
                                return;
                            }
                            if (!isRecommend) {
                                // On the follow page followType is set to 3 so that followUser
                                // gets 3; on the recommend page the bean keeps its own type, and
                                // unfollow only passes it to the callback.
                                selectedBean.followType = 3;
                            }
                            unfollow(selectedBean);
                            break;
                        default:
                            break;
                    }
                    menuWindow.dismiss();
                }
            });
        }
        // The first item's label depends on the page, and the unfollow item is added only on the
        // follow page.
        menu.clear();
        menu.add(0, R.id.kg_menu_music_zone_ta, 0,
                isRecommend ? R.string.kg_list_music_zone_no_interest : R.string.kg_list_music_zone_ta);
        if (!isRecommend) {
            menu.add(0, R.id.kg_menu_music_zone_unfollow, 0, R.string.kg_list_music_zone_unfollow);
        }
        final int size = menu.size();
        // Old action items are cleared first so that items from an earlier page do not pile up in
        // the window.
        menuWindow.clearActionItems();
        for (int i = 0; i < size; i++) {
            menuWindow.addActionItem(new ActionItem(menu.getItem(i)));
        }
        menuWindow.showAt(view);
    }

    /**
     * On an io thread it asks MusicZoneCommonProtocol to drop the post; on the main thread it
     * updates the list and reports the result; then, back on io, it removes the song from playback
     * on success.
     */
    private void deleteMusicZoneItem(int type, String hash, long fileId, long userId, String playPath) {
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return deleteRemote(o);
                    }

                    public CommonEntity deleteRemote(Object o) {
                        CommonEntity entity = new MusicZoneCommonProtocol().fetchCommonEntity(type, hash);
                        // Local recommend rows for this user and file are deleted only after the
                        // server answers with status 1.
                        if (entity.status == 1) {
                            MusicZoneRecommendDao.deleteByDynamicUserAndFile(userId, fileId);
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return handleResult((CommonEntity) o);
                    }

                    public Boolean handleResult(CommonEntity entity) {
                        if (entity.status == 1) {
                            Iterator<MusicZoneBean> iterator = fragment.getAdapter().getDatas().iterator();
                            while (iterator.hasNext()) {
                                MusicZoneBean item = iterator.next();
                                // Matching is by fileid alone, so every post of the same file is
                                // removed, whoever posted it.
                                if (item.fileid == fileId) {
                                    iterator.remove();
                                }
                            }
                            fragment.notifyDataChanged();
                            // Code 3 is a success for onOperationResult, which treats every code
                            // except 2 that way.
                            onOperationResult(3);
                            return true;
                        } else {
                            onOperationResult(2);
                            return false;
                        }
                    }
                })
                .doOnError(new Action1() {
                    @Override
                    public void call(Object o) {
                        onOperationResult(2);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onResult((Boolean) o);
                    }

                    public void onResult(Boolean aBoolean) {
                        if (aBoolean) {
                            // playPath is the post's music hash, taken in showMoreMenu, and is
                            // passed as a one-element keyword array.
                            PlaybackServiceUtil.removeByKeywords(new String[]{playPath});
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Asks BlackUserProtocol.updateBlackUser(2, userId) on an io thread and deletes that user's
     * local rows on status 1. On the main thread it drops every adapter item by the user, or
     * reports failure; a thrown error is printed and also reported as failure.
     */
    private void deleteUserZoneItems(long userId) {
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchUserZone(o);
                    }

                    public BlackUserProtocol.BlackUserResponse fetchUserZone(Object o) {
                        BlackUserProtocol.BlackUserResponse result = new BlackUserProtocol().updateBlackUser(2, userId);
                        if (result.status == 1) {
                            MusicZoneDao.deleteByDynamicUser(userId);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onUserZoneResult((BlackUserProtocol.BlackUserResponse) o);
                    }

                    public void onUserZoneResult(BlackUserProtocol.BlackUserResponse result) {
                        if (result.status == 1) {
                            Iterator<MusicZoneBean> iterator = fragment.getAdapter().getDatas().iterator();
                            while (iterator.hasNext()) {
                                MusicZoneBean item = iterator.next();
                                if (item.userid == userId) {
                                    iterator.remove();
                                }
                            }
                            fragment.notifyDataChanged();
                            onOperationResult(3);
                        } else {
                            onOperationResult(2);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        ((Throwable) o).printStackTrace();
                        onOperationResult(2);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Always closes the progress dialog. Code 2 shows the failure toast; any other code sets empty
     * state 1 if the adapter is now empty, for example after hiding a user whose posts were all
     * that was left.
     */
    private void onOperationResult(int errCode) {
        fragment.dismissProgressDialog();
        if (errCode == 2) {
            ToastUtils.showToast(KGApplication.getContext(), "设置失败");
        } else {
            if (fragment.getAdapter().getCount() == 0) {
                fragment.updateEmptyState(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribeAll();
        }
    }

    /**
     * Click listener for a post's play control. sourceFlag picks which table reportPlayStat
     * updates (0 the recommend table, 1 the zone table), and showPlayer opens the player page
     * instead of playing the fly animation.
     */
    public static class MusicZonePlayListener implements View.OnClickListener {

        private DelegateFragment fragment;
        private int sourceFlag;
        private boolean showPlayer;
        /**
         * Set on the io thread when a paused current song is resumed, and read and cleared on the
         * main thread to decide whether that resume counts as a play; it is reset on every click.
         */
        boolean playTriggered = false;
        private View itemView;

        public MusicZonePlayListener(View itemView, DelegateFragment fragment, int sourceFlag, boolean showPlayer) {
            this.itemView = itemView;
            this.fragment = fragment;
            this.sourceFlag = sourceFlag;
            this.showPlayer = showPlayer;
        }

        @Override
        public void onClick(final View v) {
            final MusicZoneBean val = (MusicZoneBean) v.getTag();
            if (val == null) return;
            final KGMusic kgMusic = val.music;
            if (kgMusic == null) return;
            playTriggered = false;
            // Cloud info and the current-song check run on io; the result goes to the main thread,
            // where null means the current song was toggled and a non-null value means a new song
            // to start.
            Observable.just(kgMusic).subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return prepareMusic((KGMusic) o);
                        }

                        public KGMusic prepareMusic(KGMusic kgMusic) {
                            CloudToolHelper.fillCloudInfo(kgMusic);
                            boolean isCurrent = PlaybackServiceUtil.isCurrentSong(kgMusic);
                            if (!isCurrent) {
                                return kgMusic;
                            } else {
                                // For the current song: if it is paused, it resumes and is
                                // flagged; if it is playing and the player page will not open, it
                                // pauses; if it is playing and the player will open, it keeps
                                // playing.
                                if (!PlaybackServiceUtil.isPlaying()) {
                                    PlaybackServiceUtil.play();
                                    playTriggered = true;
                                } else {
                                    if (!showPlayer) {
                                        PlaybackServiceUtil.pause();
                                    }
                                }
                                return null;
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onPlayReady((KGMusic) o);
                        }

                        public void onPlayReady(KGMusic music) {
                            // The player page opens whether a new song starts or the current one
                            // was toggled.
                            if (showPlayer) {
                                fragment.showPlayerFragment(true);
                            }
                            if (music != null) {
                                // The check runs first with false; if it fails and the song has no
                                // local copy, it runs again with true and the play is dropped.
                                if (!MusicZoneUtils.ensureLocalMusic(KGApplication.getContext(), false) &&
                                        !ScanUtil.hasLocalCopy(kgMusic)) {
                                    MusicZoneUtils.ensureLocalMusic(KGApplication.getContext(), true);
                                    return;
                                }
                                // The fly animation runs only when staying on the list, and the
                                // song starts after the animation finishes; otherwise it starts at
                                // once.
                                if (itemView != null && !showPlayer) {
                                    FlyAnimationUtil.flyFromCenterX(KGApplication.getContext(), itemView, new FlyAnimationUtil.AnimationCallback() {
                                        @Override
                                        public void onAnimationFinished() {
                                            playMusic(v, kgMusic, val, kgMusic.getHashValue(), sourceFlag);
                                        }
                                    });
                                } else {
                                    playMusic(v, kgMusic, val, kgMusic.getHashValue(), sourceFlag);
                                }
                            } else {
                                // Only a resume is recorded and reported, using the hash now
                                // playing; a pause records nothing.
                                if (playTriggered) {
                                    playTriggered = false;
                                    recordPlay(val);
                                    reportPlayStat(val, PlaybackServiceUtil.getCurrentHash(), sourceFlag);
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onError((Throwable) o);
                        }

                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }

        /**
         * Needs a login and returns if the user is already in play_list. Otherwise it creates stat
         * if missing, adds one to play_num and puts the user first: play_num 4 with list [A, B]
         * becomes 5 with [user, A, B].
         */
        private void recordPlay(MusicZoneBean val) {
            if (!UserVipHelper.hasLoginUser()) {
                return;
            }
            if (val.stat != null && val.stat.play_list != null) {
                for (MusicZoneUserBean info : val.stat.play_list) {
                    if (info.userid == UserVipHelper.getLoginUserId()) {
                        return;
                    }
                }
            }
            if (val.stat == null) {
                val.stat = new MusicZoneVariableBean();
            }
            val.stat.play_num++;
            MusicZoneUserBean info = new MusicZoneUserBean();
            info.name = UserVipHelper.getNickname();
            info.userid = UserVipHelper.getLoginUserId();
            info.pic = UserVipHelper.getUserImage();
            info.addtime = System.currentTimeMillis() / 1000L;
            List<MusicZoneUserBean> userBeanList = val.stat.play_list;
            if (userBeanList == null) {
                userBeanList = new ArrayList<>();
            }
            Iterator<MusicZoneUserBean> iterator = userBeanList.iterator();
            while (iterator.hasNext()) {
                MusicZoneUserBean next = iterator.next();
                if (UserVipHelper.getLoginUserId() == next.userid) {
                    iterator.remove();
                }
            }
            userBeanList.add(0, info);
            val.stat.play_list = userBeanList;
            // The list is redrawn only when the hosting fragment is a MusicZoneFragment.
            if (fragment instanceof MusicZoneFragment) {
                ((MusicZoneFragment) fragment).notifyDataChanged();
            }
        }

        /**
         * Sends a one-key batch of the poster's id and the song hash on io. On status 1 the bean's
         * stat is written to the recommend table for type 0 or the zone table for type 1; other
         * types write nothing.
         */
        private void reportPlayStat(final MusicZoneBean val, final String musicHash, final int type) {
            Observable.just((Object) null)
                    .observeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return submitReport(o);
                        }

                        public CommonEntity submitReport(Object o) {
                            MusicZoneInfoBatchProtocol.MusicKey musicKey = new MusicZoneInfoBatchProtocol.MusicKey(val.userid, musicHash);
                            ArrayList<MusicZoneInfoBatchProtocol.MusicKey> keys = new ArrayList<>();
                            keys.add(musicKey);
                            return new MusicZoneInfoBatchProtocol().submitBatch(keys);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onReportResult((CommonEntity) o);
                        }

                        public void onReportResult(CommonEntity model) {
                            if (model.status == 1) {
                                if (type == 0) {
                                    MusicZoneRecommendDao.updateStat(val.userid, val.fileid, val.stat);
                                } else if (type == 1) {
                                    MusicZoneDao.updateStat(val.userid, val.fileid, val.stat);
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            ((Throwable) o).printStackTrace();
                        }
                    });
        }

        private void playMusic(View v, KGMusic kgMusic, MusicZoneBean val, String currentMusicHash, int type) {
            try {
                // isPlayFM ends up true only when FM is not buffering, radio is not playing, the
                // favorite playlist is not loading and kuqun is not playing; then the song is
                // added with addSong, otherwise playAll replaces the queue with this single song
                // at index 0.
                boolean isPlayFM = !KGFmPlaybackServiceUtil.isKGFmBuffering();
                isPlayFM = !PlaybackServiceUtil.isRadioPlaying() && !FavPlaylistLoader.isLoading() && isPlayFM;
                isPlayFM = !PlaybackServiceUtil.isKuqunPlaying() && isPlayFM;
                if (isPlayFM) {
                    PlaybackServiceUtil.addSong(KGApplication.getContext(), kgMusic,
                            true, fragment.getSourcePath(), fragment.getContext().getMusicFeesDelegate());
                } else {
                    PlaybackServiceUtil.playAll(KGApplication.getContext(),
                            new KGMusic[]{kgMusic}, 0,
                            -3L,
                            fragment.getSourcePath(), fragment.getContext().getMusicFeesDelegate(), true);
                }
                // Recording and reporting happen only after the playback call returns; a
                // CommonException from it skips both and is printed.
                recordPlay(val);
                reportPlayStat(val, currentMusicHash, type);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
    }
}
