/*
 * Lets the user manage the songs that feed recommendations, shown as a list with a footer entry at
 * the end. Once the activity exists, it builds a RecommendSettingManager, the adapter and the list
 * delegates, restores the lock switch from preferences, shows a loading bar, and loads items on an
 * IO thread. The buttons open song search (limited to 50 locked songs), confirm and clear all
 * songs, or toggle the lock. Toggling saves the lock, sets the adapter's edit mode, and syncs to
 * the player when locking. Event codes 274 and 276 rebuild the list with locked items first and at
 * most 50 songs. Code 281 empties it. Code 290 marks a change that is synced on the next slide to
 * the bottom.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.utils.PreferenceUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingSongAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSongSources;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.RecommendSettingManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.mymusic.PersonalFmUpdater;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 设置收听的歌曲
 */
public class RecommendSettingChildSongFragment extends RecommendSettingChildBaseFragment implements View.OnClickListener, RecommendSettingContract.SongView {
    private final String TAG = getClass().getSimpleName();
    private RecommendSettingSongAdapter songAdapter;
    private RecyclerViewDelegate.RecyclerViewCallback recyclerMenuListener;
    private RecommendSettingManager songModel;

    private View loadingBar;
    private View emptyLayout;
    private View bottomBar;

    private View customBar;
    private View addSongView;
    private View deleteAllView;
    private KGSlideMenuSkinLayout lockLayout;

    /**
     * Set on the EventBus background thread by code 290 and cleared by onSlideCallback, so each
     * batch of changes triggers at most one sync.
     */
    private boolean hasPendingUpdate = false;
    /**
     * Static, so every instance of this page shares one lock value; restoreLockState reloads it
     * from preferences each time the activity is created.
     */
    private static boolean isLocked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_personal_fm_recommend_source_song_fragment, container, false);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The lock switch needs an explicit updateSkin call to pick up the new skin.
        lockLayout.updateSkin();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = view.findViewById(R.id.empty_layout);
        addSongView = view.findViewById(R.id.recommend_song_add_song);
        bottomBar = view.findViewById(R.id.linear_layout_bottom_view);
        deleteAllView = view.findViewById(R.id.recommend_song_delete_all);

        addSongView.setOnClickListener(this);
        deleteAllView.setOnClickListener(this);

        lockLayout = (KGSlideMenuSkinLayout) view.findViewById(R.id.check_lock);
        // Enabled before the first updateSkin so the switch is drawn with the special page palette
        // from the start.
        lockLayout.setSpecialPagePaletteEnable(true);
        lockLayout.updateSkin();
        lockLayout.setOnClickListener(this);

        loadingBar = view.findViewById(R.id.loading_bar);
        customBar = view.findViewById(R.id.bar_custom);

        // The empty layout's add button goes through the same add-song branch in onClick as the
        // bottom bar's button.
        view.findViewById(R.id.empty_add).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager must be created first: initRecyclerDelegates passes it to the adapter, and
        // restoreLockState calls setRefreshOnLoad on it.
        songModel = new RecommendSettingManager(this, getContext());

        initRecyclerDelegates();
        initDelegates();
        // Clears both item listeners on the delegate's list, so row clicks and long presses do
        // nothing at that level.
        getRecyclerViewDelegate().getRecyclerView().setOnItemLongClickListener(null);
        getRecyclerViewDelegate().getRecyclerView().setOnItemClickListener(null);

        // Points the inherited field at the delegate's list, so the state methods below show and
        // hide the list the delegate manages.
        recyclerView = getRecyclerViewDelegate().getRecyclerView();

        EventBusKeys.register(getClass().getClassLoader(), getClass().getSimpleName(), this);
        // Must follow initRecyclerDelegates, because it sets the adapter's edit mode.
        restoreLockState();
        showLoadingState();
        loadSongs();

        // Only refreshes the start date when recommendations are already marked active; codes 274
        // and 276 set that mark.
        if (PersonalFmPrefs.isRecommendActivated(getContext())) {
            PersonalFmPrefs.saveLastStartDate(getContext());
        }
    }

    private void restoreLockState() {
        // Defaults to unlocked when the preference was never written. The value drives the
        // adapter's edit mode, the manager's refresh-on-load flag and the switch.
        isLocked = PreferenceUtils.getBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false);
        songAdapter.setEditMode(isLocked);
        songModel.setRefreshOnLoad(isLocked);

        lockLayout.setChecked(isLocked);
        lockLayout.updateSkin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.setEditing(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recommend_song_add_song:
            case R.id.empty_add:
                Bundle bundle = new Bundle();
                // Locked items are read once and used both for the 50-song limit and as the list
                // handed to the search page.
                List<ItemContracts.RecommendSettingItem> lockItems = songModel.loadLockedItems(true);
                // Example: with 50 locked songs the dialog is shown and the method returns before
                // search starts; with 49 the search page opens.
                if (lockItems != null && lockItems.size() >= 50) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setTitle("推荐源已满50首");
                    dialog.setMessage("删除部分歌曲后，再继续添加吧~");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setButtonMode(1);
                    dialog.setPositiveText("我知道了");
                    dialog.setClickListener(new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {

                        }
                    });
                    dialog.show();
                    return;
                }

                // Copies the locked items into an ArrayList of the song item type, as
                // putParcelableArrayList needs. Each item is cast, so every locked entry must be a
                // RecommendSettingSongCommonItem.
                ArrayList<ItemContracts.RecommendSettingSongCommonItem> itemList = new ArrayList<>();
                if (lockItems != null && lockItems.size() > 0) {
                    for (int i = 0; i < lockItems.size(); i++) {
                        itemList.add((ItemContracts.RecommendSettingSongCommonItem) lockItems.get(i));
                    }
                }
                bundle.putParcelableArrayList("search_bundle_locked_song", itemList);
                startFragment(SongSearchResult.class, bundle);
                BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.RECOMMEND_SETTING_ADD_SONG));
                break;
            case R.id.recommend_song_delete_all:
                showDeleteAllDialog();
                break;
            case R.id.check_lock:
                // Flips the static flag and saves it before syncing, so the preference, the
                // adapter's edit mode and the switch agree. Unlocking skips syncToPlayer.
                isLocked = !isLocked;
                lockLayout.setChecked(isLocked);
                lockLayout.updateSkin();
                saveLockState();
                if (isLocked) {
                    songModel.syncToPlayer();
                }
                PersonalFmPrefs.saveLastPlayDate(getContext());
                ToastUtils.show(getContext(), isLocked ? "推荐源已锁定，不再自动更新" : "推荐源已解锁，将自动更新");
                // Code 291 tells other subscribers the lock changed, and a trace request records
                // the new lock value.
                EventBus.getDefault().post(new PersonalFmEvent(291));
                CommonServiceUtil2.sendRequest(new RecommendSettingTrace(getContext(), isLocked));
                break;
        }
    }

    private void showDeleteAllDialog() {
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage("删除全部推荐源歌曲?");
        // The positive button only dismisses; clearAll runs from the negative button.
        dialog.setPositiveText("取消");
        dialog.setNegativeText("确定");
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                songModel.clearAll();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    private void saveLockState() {
        // Persisting here lets restoreLockState bring back the same lock next time. The whole list
        // is notified because the edit mode flag applies to every row.
        PreferenceUtils.putBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", isLocked);
        songAdapter.setEditMode(isLocked);
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSlideCallback(boolean upToBottom) {
        super.onSlideCallback(upToBottom);

        // Only a slide to the bottom with a pending change does anything; otherwise the method
        // returns at once.
        if (upToBottom) {
            if (!hasPendingUpdate) {
                return;
            }
            // The flag is cleared before the background sync, so a 290 event arriving later
            // schedules another sync on the next slide.
            hasPendingUpdate = false;

            // The sync runs on a worker thread while the toast below shows right away, so the
            // message does not wait for the sync to finish; exceptions are only printed.
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A copy, so the footer is dropped from the synced list only, not from the
                        // adapter's.
                        ArrayList recommendSettingCommonItems = new ArrayList(songAdapter.getDatas());
                        // the last entry is the footer item
                        if (recommendSettingCommonItems.size() > 0) {
                            recommendSettingCommonItems.remove(recommendSettingCommonItems.size() - 1);
                        }

                        // Every remaining entry is cast to the song item type; a non-song row
                        // other than the final footer would throw, and the catch below would
                        // handle it.
                        ArrayList<ItemContracts.RecommendSettingSongCommonItem> items = new ArrayList<>();
                        for (int i = 0; i < recommendSettingCommonItems.size(); i++) {
                            items.add((ItemContracts.RecommendSettingSongCommonItem) recommendSettingCommonItems.get(i));
                        }
                        PersonalFmUpdater.syncRecommendSettings(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ToastUtils.showMessage(getContext(), "已重新为你推荐，下一首生效");
        }
    }

    @Override
    public void turnToEditMode() {
        // The title comes from the fragment arguments under title_key, so the arguments must be
        // set before edit mode is entered.
        getRecyclerEditModeDelegate().setListType(22);
        getRecyclerEditModeDelegate().setSourceName(getSourcePath());
        getRecyclerEditModeDelegate().setTitle(getArguments().getString("title_key"));
        getRecyclerEditModeDelegate().setTitleResId(R.string.kg_personal_fm_recommend_setting_song_edit_mode_title_count);
        getRecyclerEditModeDelegate().enterEditMode(songAdapter,
                getRecyclerViewDelegate().getRecyclerView());

        ((MediaActivity) getActivity()).getEditModeWindow().setListener(new EditModeFooter.Listener() {
            @Override
            public void onButtonClick(View v) {
                songModel.onRemoveClick(v);
            }

            @Override
            public void onHidden() {
            }
        });

        // Set here, and cleared again by the edit delegate's onExit callback and by onDestroyView.
        LoginManager.setEditing(true);
    }

    @Override
    public void quitEditMode() {
        getRecyclerEditModeDelegate().exitEditMode();
    }

    @Override
    public void refreshHeader() {
        // Guards against the edit delegate not being available yet.
        if (getRecyclerEditModeDelegate() != null) {
            getRecyclerEditModeDelegate().refreshCount();
        }
    }

    @Override
    public View getScrollableView() {
        return getRecyclerViewDelegate().getRecyclerView();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void exitEditMode() {
        // Exits only when the delegate exists and is in edit mode; otherwise the call does
        // nothing.
        if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate()
                .isEditMode()) {
            getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    @Override
    public RecommendSettingSongAdapter getSongAdapter() {
        return songAdapter;
    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    public void onEventMainThread(PersonalFmEvent event) {
        int what = event.what;
        switch (what) {
            case 274:
            case 276:
                // The payload may be null; then no entry is removed and the list is rebuilt as it
                // is.
                RecommendSongSources.RecommendSongItem songItem = (RecommendSongSources.RecommendSongItem) event.payload;

                List<ItemContracts.RecommendSettingItem> lockedItems = songModel.loadLockedItems(true);
                List<ItemContracts.RecommendSettingItem> combinedItems = songModel.loadCombinedItems(false);

                if (songItem != null) {
                    // Removes at most one entry: the first combined item whose song hash equals
                    // the payload's.
                    for (int i = 0; i < combinedItems.size(); i++) {
                        if (((ItemContracts.RecommendSettingSongCommonItem) combinedItems.get(i)).getSongHash().equals(songItem.getSongHash())) {
                            combinedItems.remove(i);
                            break;
                        }
                    }
                }

                ArrayList<ItemContracts.RecommendSettingItem> updatedList = new ArrayList<>();
                updatedList.addAll(lockedItems);

                // at most 50 songs in total, locked ones first
                int unlockedPartCount = 50 - lockedItems.size();
                // Example: 12 locked and 60 combined keeps 38 combined, which makes 50 songs plus
                // the footer. With 12 locked and 20 combined, all 20 are kept.
                updatedList.addAll(combinedItems.subList(0,
                        unlockedPartCount > combinedItems.size() ? combinedItems.size() : unlockedPartCount));
                // The same footer item that loadSongs appends, with view type 275; onSlideCallback
                // drops it before syncing.
                updatedList.add(new ItemContracts.RecommendSettingItem() {
                    @Override
                    public int getItemViewType() {
                        return 275;
                    }
                });

                // A size of 1 means only the footer is present, so the empty view is shown
                // instead.
                if (updatedList.size() > 1) {
                    songAdapter.setData(updatedList);
                    songAdapter.notifyDataSetChanged();
                    showListState();
                } else {
                    showEmptyState();
                }

                // Runs whether or not the list ended up empty: the change is synced to the player
                // and recommendations are marked active.
                songModel.syncToPlayer();
                PersonalFmPrefs.saveRecommendActivated(getContext(), true);
                PersonalFmPrefs.saveLastStartDate(songAdapter.recommendModel.getContext());
                break;
            case 281:
                showEmptyState();
                // Shows the empty view and clears the lists the manager returns, without changing
                // the adapter's data.
                songModel.loadCombinedItems(false).clear();
                songModel.loadLockedItems(false).clear();
                break;
        }
    }

    public void onEventBackgroundThread(PersonalFmEvent event) {
        int what = event.what;
        switch (what) {
            case 290:
                // Only the flag is set on this background thread; the sync waits for the next
                // slide to the bottom.
                hasPendingUpdate = true;
                if (DebugLog.isDebug) {
                    DebugLog.e(TAG, "修改过推荐列表了");
                }
                break;
        }
    }

    private void initRecyclerDelegates() {
        songAdapter = new RecommendSettingSongAdapter(this, songModel);
        // Every callback is empty or returns false, so the list delegate adds no click, long-press
        // or menu behavior.
        recyclerMenuListener = new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public void onItemSelected(int itemPosition) {
            }

            @Override
            public void onMenuItemClick(MenuItem item, int itemPosition, View view) {
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        };

        enableRecyclerViewDelegate(this.recyclerMenuListener);
        getRecyclerViewDelegate().setAdapter(songAdapter);

        enableRecyclerEditModeDelegate(new EditModeDelegate2.EditModeCallback() {
            @Override
            public void onExit() {
                // Leaving edit mode clears the editing flag and shows the custom bar again.
                LoginManager.setEditing(false);
                customBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTitleChanged(String newTitle) {
            }

            @Override
            public void onSelectAllChanged(boolean isSelectAll) {
            }

            @Override
            public void onDownload(KGSong[] song, String path) {
            }

            @Override
            public void onToggle() {
            }
        });
        getRecyclerViewDelegate().setAdapter(songAdapter);
    }

    private void loadSongs() {
        // subscribeOn(Schedulers.io()) runs buildItems off the main thread. The items are copied
        // into a new list so the footer can be appended to it later.
        Observable.just((Object) Observable.empty())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<ItemContracts.RecommendSettingItem>>() {
                    @Override
                    public ArrayList<ItemContracts.RecommendSettingItem> call(Object o) {
                        ArrayList<ItemContracts.RecommendSettingItem> settingItems = new ArrayList<>();
                        settingItems.addAll(songModel.buildItems());
                        return settingItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ItemContracts.RecommendSettingItem>>() {
                    @Override
                    public void call(ArrayList<ItemContracts.RecommendSettingItem> settingItems) {
                        if (settingItems != null && settingItems.size() > 0) {
                            showListState();

                            // The footer goes last, only when there is at least one item;
                            // onSlideCallback depends on it being the final entry.
                            settingItems.add(new ItemContracts.RecommendSettingItem() {
                                @Override
                                public int getItemViewType() {
                                    return 275;
                                }
                            });
                            songAdapter.setData(settingItems);
                            songAdapter.notifyDataSetChanged();
                        } else {
                            showEmptyState();
                        }
                    }
                });
    }

    private void showLoadingState() {
        // Stays visible from onActivityCreated until loadSongs delivers; both showEmptyState and
        // showListState hide it again.
        loadingBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    private void showListState() {
        // Brings back every view hidden by the loading or empty state, including the custom bar.
        bottomBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        customBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
