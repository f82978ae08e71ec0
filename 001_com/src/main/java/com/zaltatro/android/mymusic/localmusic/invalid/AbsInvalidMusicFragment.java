/*
 * Base screen for songs marked invalid, handed over through the static pendingMusic list. On
 * activity creation it loads that list on an io thread, starts a fee-status query, waits for the
 * fragment's first start, then on the main thread tags each track with the source type and path
 * and passes it to handleMusicList. InvalidMusicEvent can replace the list later. On destroy it
 * cancels its subscriptions and posts InvalidMusicRefreshEvent if any track is no longer invalid.
 * Subclasses supply deletion, source type and encrypt-bar type.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.EncryptSongBarDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class AbsInvalidMusicFragment extends BaseLocalInvalidMusicListFragment {

    /**
     * Shared by all instances: true from onFragmentInit until onDestroyView, and events are
     * ignored while false.
     */
    public static boolean alive = false;
    public static boolean isShowing(){
        return alive;
    }

    /**
     * Every Rx subscription made here or in subclasses is collected so onDestroyView can cancel
     * it.
     */
    protected ArrayList<Subscription> subscriptions = new ArrayList<>();
    /**
     * The list last shown; postInvalidEvent scans it on destroy.
     */
    private ArrayList<LocalMusic> musicList;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        alive = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setTitle("会员歌曲");
        // Registered under the class name, the same key onDestroyView uses to unregister.
        MusicUrlCache.register(getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideExtraViews();
        adapter.setEditMode(false);
        loadInvalidMusic();
        int type = getSourceType();
        String tip;
        // Maps the subclass source type to a label: 14 is local music, 15 is download management,
        // anything else is other.
        if (type == 14) {
            tip = "本地音乐";
        } else if (type == 15) {
            tip = "下载管理";
        } else {
            tip = "其他";
        }
        songSource = tip;
    }

    @Override
    protected void refreshViews() {
        // Hiding is applied again after every base refresh, so the match view and singer-library
        // entry stay gone.
        super.refreshViews();
        hideExtraViews();
    }

    @Override
    public void initDelegates() {
        super.initDelegates();
        enableRxLifeDelegate();
        enableEncryptSongBarDelegate(getEncryptBarType(), new EncryptSongBarDelegate.EncryptSongBarCallback() {
            @Override
            public int getInvalidCount() {
                // The invalid count is the adapter's item count, and 0 before the adapter exists.
                return adapter != null ? adapter.getDatas().size() : 0;
            }

            @Override
            public void onBarClick() {
                // A low VIP level closes the screen; otherwise the bar refreshes. The line below
                // then refreshes the bar again in both cases.
                if (UserVipHelper.isVipLevelLow()) {
                    finish();
                } else {
                    getEncryptSongBarDelegate().refresh();
                }
                getEncryptSongBarDelegate().refresh();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onVisibilityChanged(boolean show) {

            }

            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public boolean isEditMode() {
                return false;
            }
        });
        getEncryptSongBarDelegate().init();
        getSearchDelegate().setSearchEnabled(false);
    }

    @Override
    public void onEventMainThread(InvalidMusicEvent e) {
        // Null lists and events arriving with no live screen are dropped; an empty list closes the
        // screen.
        if (e.getMusicList() == null || !alive) return;

        if (e.getMusicList().size() == 0) {
            finish();
            return;
        }
        ArrayList<LocalMusic> list = e.getMusicList();
        for (LocalMusic localMusic : list) {
            localMusic.setSourceType(getSourceType());
            localMusic.getFileInfo().setSourceType(getSourceType());
            localMusic.setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
            localMusic.getFileInfo().setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
        }

        // The existing list is reused and refilled, so musicList always holds exactly the event's
        // tracks.
        if (this.musicList == null)
            this.musicList = new ArrayList<>();
        else
            this.musicList.clear();

        this.musicList.addAll(list);

        MusicListHolder<LocalMusic> result = new MusicListHolder<>();
        result.setList(this.musicList);
        handleMusicList(result);
    }

    private void loadInvalidMusic() {
        showLoading();
        // Runs the pending-list read, fee query and start wait on an io thread, then tags and
        // shows the tracks on the main thread; any error closes the screen.
        Subscription subscription = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<LocalMusic>>() {
            @Override
            public ArrayList<LocalMusic> call(String o) {
                ArrayList<LocalMusic> list = getPendingMusic();
                if (list != null) {
                    FeesDataUpdater.newTaskFactory()
                            .queryTask(list)
                            .execute(false);
                }
                // Blocks the io thread until the fragment has started, so handleMusicList runs on
                // a started fragment.
                AbsInvalidMusicFragment.this.waitForFragmentFirstStart();
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<LocalMusic>>() {
            @Override
            public void call(ArrayList<LocalMusic> localMusics) {
                musicList = new ArrayList<>();
                if (localMusics != null) {
                    for (LocalMusic localMusic : localMusics) {
                        localMusic.setSourceType(getSourceType());
                        localMusic.getFileInfo().setSourceType(getSourceType());
                        localMusic.setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
                        localMusic.getFileInfo().setSourcePath(MediaPathConstants.localMusicPath + "/单曲");
                    }
                }
                musicList.addAll(localMusics);
                MusicListHolder<LocalMusic> result = new MusicListHolder<>();
                result.setList(musicList);
                handleMusicList(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                finish();
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    protected void initHeader() {
        
    }

    @Override
    protected void initFooter() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void registerReceivers() {

    }

    @Override
    protected void unregisterReceivers() {

    }

    @Override
    protected int getSourceType() {
        // Local music by default; subclasses override it.
        return 14;
    }

    @Override
    protected void refreshHeader() {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState, boolean received) {

    }

    private void hideExtraViews() {
        findViewById(R.id.match_view).setVisibility(View.GONE);
        findViewById(R.id.enter_singer_lib_layout).setVisibility(View.GONE);
        // Recorded so base code that reads matchViewVisibility treats the match view as hidden.
        matchViewVisibility = View.GONE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing first stops late load results from reaching a destroyed view; alive is
        // cleared only after the refresh event is posted.
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
        postInvalidEvent();
        alive = false;
        MusicUrlCache.unregister(getClass().getName());
    }

    private void postInvalidEvent() {
        // 列表中有歌曲不再处于失效状态时通知刷新
        boolean needRefresh = false;
        // For example, if one of five tracks no longer reports isInvalid(), a single refresh event
        // is posted.
        if (musicList != null) {
            for (LocalMusic localMusic : musicList) {
                if (!localMusic.isInvalid()) {
                    needRefresh = true;
                    break;
                }
            }
        }
        if (needRefresh) {
            EventBus.getDefault().post(new InvalidMusicRefreshEvent());
        }
    }

    /**
     * Static handoff set before the screen opens and read on the io thread; it is never cleared
     * here, so a later screen sees the same list unless it is set again.
     */
    private static ArrayList<LocalMusic> pendingMusic;

    public static void setPendingMusic(ArrayList<LocalMusic> pendingMusic) {
        AbsInvalidMusicFragment.pendingMusic = pendingMusic;
    }

    private ArrayList<LocalMusic> getPendingMusic() {
        return pendingMusic;
    }
}
