/*
 * Shows the auto-backup settings page as one list: a local-backup switch row, a mobile-data switch
 * row when either backup setting is on, and, when local backup is on, a title row plus one
 * selectable row per local music folder. loadBackupItems rebuilds the list on an io thread and
 * hands it to the adapter on the main thread. It runs when the view is created, on each
 * local-audio-change broadcast and on each AttrChangedEvent. The switch states read in initViews
 * are kept so that teardown can save the settings for the current user and post an UploadSelection
 * saying which switch changed. Building the folder rows also rewrites the manager's saved path
 * set.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.musiccloud.AttrChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.UploadSelection;
import com.zaltatro.android.musiccloud.bean.AttrBackupBean;
import com.zaltatro.android.musiccloud.bean.BackupItemBean;
import com.zaltatro.android.musiccloud.bean.BackupMusicItem;
import com.zaltatro.android.musiccloud.bean.BackupTitleItem;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.state.FeeFlag;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudBackupSettingFragment extends DelegateFragment {
    private View emptyView;//底部占位
    private KGRecyclerView recyclerView;
    private MusicCloudBackupAdapter adapter;
    /**
     * Handle of the list load in progress; loadBackupItems unsubscribes it before starting
     * another, so an older load cannot replace a newer list in the adapter.
     */
    private Subscription subscription;
    /**
     * Captured once in initViews; postBackupSettingChange compares these with the manager's values
     * at teardown to tell which switch changed on this page.
     */
    private boolean initialLocalBackupEnabled;//默认的本地备份选中项目
    private boolean initialMobileBackupEnabled;
    /**
     * Filled from the manager only when the matching switch was on at entry, otherwise empty;
     * nothing here changes either set afterwards, and both go into UploadSelection as they are.
     */
    private HashSet<String> backupPaths;//选中的路径集合
    private HashSet<Integer> backupIds;//选中的id集合

    public MusicCloudBackupSettingFragment() {
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout_ attributes in the layout file are not resolved
        // against container.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.kg_fragment_musiccloud_backup_setting, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        // initViews must run before registerLocalAudioReceiver and loadBackupItems, because both
        // lead to adapter.setList and the adapter is created in initViews.
        initDelegates();
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        getTitleDelegate().setTitle("自动备份设置");
        getTitleDelegate().setMenuVisible(false);
        initViews(view);
        registerLocalAudioReceiver();
        loadBackupItems();
    }

    private void initViews(View view) {
        recyclerView = (KGRecyclerView) view.findViewById(R.id.rv_setting);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MusicCloudBackupAdapter(this);
        recyclerView.setAdapter(adapter);
        //记录初始选中的备份状态
        initialLocalBackupEnabled = MusicCloudManager.getInstance().isSettingEnabled();
        if (initialLocalBackupEnabled) {
            // A copy, because buildLocalFolderItems clears and refills the manager's own set; the
            // copy keeps the paths as they were at entry for the UploadSelection event.
            backupPaths = new HashSet<>(MusicCloudManager.getInstance().getSettingStrings());
        } else {
            backupPaths = new HashSet<>();
        }
        initialMobileBackupEnabled = MusicCloudManager.getInstance().isPrimarySettingEnabled();
        if (initialMobileBackupEnabled) {
            backupIds = new HashSet<>(MusicCloudManager.getInstance().getSettingIntegers());
        } else {
            backupIds = new HashSet<>();
        }
        emptyView = new View(getContext());
        recyclerView.addFooterView(emptyView);
    }

    /**
     * 在进入此页面的时候，退到后台了扫描了音频，也要注册广播刷新数据
     */
    private void registerLocalAudioReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        BroadcastUtils.registerLocal(localAudioChangeReceiver, intentFilter);
    }

    /**
     * Reacts only to the local-audio-change action. It is registered in onViewCreated and
     * unregistered in onDestroyView, so reloads happen only while the view exists.
     */
    private final BroadcastReceiver localAudioChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.action.local_audio_change".equals(intent.getAction())) {
                loadBackupItems();
            }
        }
    };

    private void loadBackupItems() {
        SubscriptionUtils.unsubscribe(subscription);
        // just(null) only triggers the chain. The map step reads MusicCloudManager and
        // LocalMusicManager.folderEntries on the io scheduler and puts switch rows before folder
        // rows, and the result is applied on the main thread.
        subscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<BackupItemBean>>() {
            @Override
            public ArrayList<BackupItemBean> call(Object o) {
                ArrayList<BackupItemBean> items = new ArrayList<>();
                items.addAll(buildAttrItems());
                items.addAll(buildLocalFolderItems());
                return items;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<BackupItemBean>>() {
            @Override
            public void call(ArrayList<BackupItemBean> items) {
                adapter.setList(items);
                adapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // 加载失败时忽略
            }
        });
    }

    /**
     * 构建自动备份属性列表项
     */
    private ArrayList<AttrBackupBean> buildAttrItems() {
        boolean backupLocal = MusicCloudManager.getInstance().isSettingEnabled();
        boolean flagA = MusicCloudManager.getInstance().isPrimarySettingEnabled();
        // Capacity 4 is only a starting size; at most two rows are added. Example: local off and
        // primary off gives one row; if either is on, a second row shows isSettingFlagCombined.
        ArrayList<AttrBackupBean> items = new ArrayList<>(4);
        //添加自动备份设置
        items.add(
                new AttrBackupBean.AttrBackupBuilder().
                        withType(1).
                        withSource(1).
                        withText("自动备份本地音乐").
                        withFlag(false).
                        withEnabled(backupLocal).
                        build());
        if (flagA || backupLocal) {
            //添加手机流量备份设置
            items.add(
                    new AttrBackupBean.AttrBackupBuilder().
                            withSource(3).
                            withType(1).
                            withFlag(false).
                            withEnabled(MusicCloudManager.getInstance().isSettingFlagCombined()).
                            withText("使用手机流量备份").
                            build());
        }
        return items;
    }

    private ArrayList<BackupItemBean> buildLocalFolderItems() {
        ArrayList<BackupItemBean> items = new ArrayList<>(1);
        if (!MusicCloudManager.getInstance().isSettingEnabled()) {
            return items;
        }
        // With local backup off or no folders the list is empty, so the page shows only the switch
        // rows.
        if (LocalMusicManager.folderEntries.size() == 0) {
            return items;
        }
        //添加自动备份标题
        items.add(
                new BackupTitleItem.BackupTitleBuilder().
                        withType(2).
                        withText("选择自动备份的本地文件夹").
                        withEnabled(MusicCloudManager.getInstance().isSettingEnabled()).
                        build());
        //如果本地自动选中的数量为0，就将所有文件夹选中
        boolean backupAll = MusicCloudManager.getInstance().getSettingCount() == 0;
        //配置文件夹列表
        HashSet<String> currentContains = new HashSet<>(MusicCloudManager.getInstance().getSettingStrings());
        // The saved set is refilled only through settingAllows, for folders still present.
        // Saved paths for folders that no longer exist are therefore dropped.
        MusicCloudManager.getInstance().getSettingStrings().clear();
        for (SongEntity fx : LocalMusicManager.folderEntries) {
            BackupMusicItem mb = new BackupMusicItem();
            mb.setType(3);
            mb.setMusic(fx);
            // Selection is rebuilt on each load from the saved paths, so a path that was saved
            // before stays selected across reloads.
            mb.setSelected(backupAll || currentContains.contains(fx.getPath()));//表示自动备份的
            if (mb.isSelected()) {
                MusicCloudManager.getInstance().settingAllows(mb);
            }
            items.add(mb);
        }
        return items;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops a pending load from reaching the adapter after the view is gone.
        SubscriptionUtils.unsubscribe(subscription);
        // Saves for the id from UserVipHelper.getUserId before the change event is posted.
        MusicCloudManager.getInstance().saveBackupSettings(UserVipHelper.getUserId());
        postBackupSettingChange();
        BroadcastUtils.unregisterReceiver(localAudioChangeReceiver);
        if (adapter != null) {
            adapter.cancelSubscription();
        }
    }

    /**
     * post设置变更事件
     */
    private void postBackupSettingChange() {
        // Posts on an io thread. The first flag compares the primary setting and the second
        // compares the local setting, each with its state at page entry; for example, local on at
        // entry and off now makes the second flag true.
        Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                EventBus.getDefault().post(new UploadSelection(
                        initialMobileBackupEnabled != MusicCloudManager.getInstance().isPrimarySettingEnabled(),
                        initialLocalBackupEnabled != MusicCloudManager.getInstance().isSettingEnabled(),
                        backupIds,
                        backupPaths
                ));
            }
        });
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread; loadBackupItems
     * then moves the list build to io.
     */
    public void onEventMainThread(AttrChangedEvent event) {
        loadBackupItems();
    }

    public void onEventMainThread(FeeFlag event) {
    }
}
