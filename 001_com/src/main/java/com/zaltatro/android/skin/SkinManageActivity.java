/*
 * Lists the locally stored skins in a grid in edit mode, where the user can delete an entry or tap
 * a thumbnail to apply or preview it. Local themes are gathered on an RxJava io thread through
 * SkinThemeHelper and merged with the entries in SkinThemeCache. The result is then copied into
 * the list the adapter holds, back on the main thread. The load runs at start and again whenever
 * SkinManager reports a loaded skin. Listeners registered in onCreate are removed in onDestroy,
 * which also cancels a pending load. Removing the last entry posts ThemeEmptyEvent and closes the
 * screen after 400 ms.
 */
package com.zaltatro.android.skin;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.skin.download.SkinDownloader;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.event.ThemeEmptyEvent;
import com.zaltatro.android.skin.event.ThemeItemEvent;
import com.zaltatro.android.skin.listener.ThumbClickListener;
import com.zaltatro.android.skin.utils.SkinThemeCache;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.utils.ThemeSizeUtils;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.statistics.easytrace.task.SkinTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SkinManageActivity extends KGSwipeBackActivity implements SkinDownloader.DownloadListener2 {

    /**
     * Handles delete requests from the grid adapter; each request first resolves the activity and
     * returns silently if it is already gone.
     */
    private static class DeleteSkinListener implements SkinGridAdapter.SkinItemListener {
        // 持有弱引用，避免泄漏 Activity
        private final WeakReference<SkinManageActivity> activityRef;

        public DeleteSkinListener(SkinManageActivity activity) {
            activityRef = new WeakReference<SkinManageActivity>(activity);
        }

        @Override
        public void onDataChanged() {

        }

        /**
         * Removes the entry from the adapter; when the count reaches zero, it announces that no
         * skins remain and schedules the activity to finish.
         */
        private void removeSkin(SkinManageActivity activity, int position) {
            activity.skinAdapter.removeItem(position);
            if (activity.skinAdapter.getCount() == 0) {
                //皮肤已全部删完
                EventBus.getDefault().post(new ThemeEmptyEvent());
                activity.scheduleFinish();
            }
        }

        @Override
        public void onItemDelete(final int position) {
            final SkinManageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Ignores deletes before the adapter exists or while the loaded list is still empty.
            if (activity.skinAdapter == null || !EmptyUtils.isNotEmpty(activity.themeItems)) {
                return;
            }
            // Deleting the skin in use needs confirmation; the negative button changes nothing,
            // while the positive one switches skins first and then removes the entry.
            if (activity.skinAdapter.isUsingSkin(position)) {
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setTitleVisible(false);
                dialog.setMessage("正在使用这款皮肤，确定要删除吗？");
                dialog.setDismissable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setButtonMode(2);
                dialog.setNegativeText("取消");
                dialog.setPositiveText("删除");
                dialog.setClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Clears the stored VIP skin name when the current skin is a VIP or music
                        // skin.
                        if (SkinPrefs.isVipSkin() || SkinPrefs.isMusicSkin()) {
                            CommonSettingPrefs.getInstance().setUsedVipSkinName("");
                        }
                        // Applies the built-in skin so the deleted one is no longer active; the
                        // resulting skin load also triggers a reload of the list.
                        activity.applySkin("defalut_skin");
                        removeSkin(activity, position);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
                dialog.show();
            } else {
                removeSkin(activity, position);
            }
        }

    }


    /**
     * List the adapter holds for the whole activity lifetime; each load result replaces its
     * contents in place, so the adapter's reference stays valid.
     */
    private final ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
    private SkinGridAdapter skinAdapter;
    GridView gridView;
    private SkinThemeHelper skinHelper;
    /**
     * The current load; it is cancelled before a new load starts and in onDestroy, so only the
     * newest result reaches the grid.
     */
    private Subscription loadSubscription;

    /**
     * Posted by scheduleFinish; the isFinishing check avoids calling finish on an activity that is
     * already closing.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!getActivity().isFinishing()) {
                finish();
            }
        }
    };

    /**
     * Shown when a tapped skin is too old and not in the cache; its single button only closes the
     * dialog.
     */
    private void showOutOfDateDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonMode(0);
        dialog.setTitle(R.string.skin_vip_no_update_dialog_title);
        dialog.setNegativeText("我知道了");
        dialog.setMessageRes(R.string.skin_out_of_date_message);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    private final ThumbClickListener thumbClickListener = new ThumbClickListener() {
        @Override
        public void onThumbClicked(View view, ThemeItem item, SkinPreviewController.PreviewSource previewSource) {

            // Ignores taps while a skin is being loaded, so two loads never overlap from this
            // screen.
            if (com.zaltatro.common.skinpro.engine.SkinManager.loading) {
                DebugLog.log("SkinLog", "skin is loading ,return");
                return;
            }
            boolean isCallOnClick = true;//为 true 时直接套用皮肤，否则走下载/预览流程

            String path = item.getThemeFilePath();
            FileHelper2 file = new FileHelper2(path);
            // A theme counts as downloaded when the cache has an entry for its id.
            boolean downloaded = SkinThemeCache.getInstance().containsTheme(item.getThemeId());

            // Example: a file that exists, is cached and reports MAX_LOWER is set to UPDATE and
            // previewed; an uncached MAX_LOWER skin shows the dialog and stops; a cached skin with
            // no file is set to DOWNLOAD.
            if (file.exists() && file.isFile() || !downloaded) {
                if ("MAX_LOWER".equals(SkinVerChecker.getInstance().compareWithCurrent(item.getSkinVersion()))) {
                    //如果是过期皮肤，并且没有下载，弹出过期弹窗
                    if (!downloaded) {
                        showOutOfDateDialog();
                        return;
                    }
                    item.setDownloadState(file.exists() && file.isFile() ? ThemeState.UPDATE : ThemeState.DOWNLOAD);
                    isCallOnClick = false;
                }
            } else {
                item.setDownloadState(ThemeState.DOWNLOAD);
                isCallOnClick = false;
            }

            // An outdated cached entry for this path and version always forces the preview path:
            // UPDATE_USING when the path ends with the current skin name, otherwise UPDATE.
            if (SkinThemeCache.getInstance().findOutdatedTheme(item.getThemeFilePath(),
                    item.getSkinVersion()) != null) {

                if (item.getThemeFilePath().endsWith(SkinPrefs.getSkinName()))
                    item.setDownloadState(ThemeState.UPDATE_USING);
                else
                    item.setDownloadState(ThemeState.UPDATE);
                isCallOnClick = false;
            }

            // A failed access check also routes the tap to the preview instead of applying the
            // skin.
            boolean isAccessable = skinHelper.checkThemeAccess(item, false);
            if (!isAccessable) {
                isCallOnClick = false;
            }

            //进入套用流程
            if (isCallOnClick) {
                // Only a tap that passed every check above posts ThemeItemEvent; all other cases
                // open the preview through skinHelper.
                EventBus.getDefault().post(new ThemeItemEvent(item));
            }else{
                skinHelper.previewTheme(view, item, previewSource, false, 2);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manage_layout);
        initTitleBar();
        // Both registrations are undone in onDestroy; the skin listener reloads the grid after
        // each skin load.
        SkinDownloader.getInstance().addListener(this);
        SkinManager.getInstance().addListener(skinUpdateListener);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinDownloader.getInstance().removeListener(this);
        SkinManager.getInstance().removeListener(skinUpdateListener);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle("我的皮肤");
    }

    private void initViews() {
        skinHelper = new SkinThemeHelper(this);
        gridView = (GridView) findViewById(R.id.download_skin_grid);
        skinAdapter = new SkinGridAdapter(this, new DeleteSkinListener(this));
        skinAdapter.setThumbClickListener(thumbClickListener);
        gridView.setAdapter(skinAdapter);
        gridView.setNumColumns(ThemeSizeUtils.getColumnCount());
        // The adapter starts with the empty shared list, so the grid stays empty until the first
        // load result arrives.
        skinAdapter.setItems(themeItems);
        skinAdapter.setEditMode(true);//默认是编辑模式
        skinAdapter.notifyDataSetChanged();
        loadThemes();
    }

    private void loadThemes() {
        // Cancels an unfinished earlier load so its result cannot overwrite a newer one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // just("") only starts the chain; observeOn(Schedulers.io()) moves the map step, with its
        // file and cache work, off the main thread.
        loadSubscription = Observable.just("").observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<ThemeItem>>() {
                    @Override
                    public ArrayList<ThemeItem> call(String s) {
                        //获取所有本地皮肤
                        ArrayList<ThemeItem> localThemes = skinHelper.listLocalThemes(true);
                        // With no local themes and a custom or default skin in use,
                        // ThemeEmptyEvent is posted from this background step.
                        if (localThemes.isEmpty() && (SkinPrefs.isCustomSkin() ||
                                SkinPrefs.isDefaultSkin())) {//没数据,当前皮肤是默认皮肤
                            EventBus.getDefault().post(new ThemeEmptyEvent());
                        }
                        //如果正在使用的皮肤没有在本地中找到，也首先要显示一下
                        String mCurrentSkinName = SkinPrefs.getSkinName();
                        boolean contains = false;
                        // Matches by path suffix, so the current skin counts as found when any
                        // local path ends with its name.
                        for (ThemeItem item : localThemes) {
                            if (!TextUtils.isEmpty(item.getThemeFilePath()) &&
                                    item.getThemeFilePath().endsWith(mCurrentSkinName)) {
                                contains = true;
                            }
                        }
                        // A current skin that is neither custom nor default but missing locally is
                        // looked up by path, marked DOWNLOAD and appended; if nothing is found and
                        // the list is still empty, ThemeEmptyEvent is posted.
                        if (!contains && !SkinPrefs.isCustomSkin()
                                && !SkinPrefs.isDefaultSkin()) {
                            ThemeItem item = SkinThemeManager.getInstance().findItemByPath(mCurrentSkinName);
                            if (item != null) {
                                item.setDownloadState(ThemeState.DOWNLOAD);
                                localThemes.add(item);
                            }
                            if (localThemes.isEmpty()) {
                                EventBus.getDefault().post(new ThemeEmptyEvent());
                            }
                        }
                        //合并内存中的皮肤信息
                        mergeInstalledThemes(localThemes);
                        return localThemes;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ThemeItem>>() {
                    @Override
                    public void call(ArrayList<ThemeItem> themeItems) {
                        // An empty result shows the empty view and leaves the previous list
                        // contents untouched.
                        if (themeItems == null
                                || themeItems.isEmpty()) {
                            showEmptyView();
                            return;
                        }

                        hideEmptyView();

                        // Clear and addAll keep the same list object, which the adapter may
                        // already hold.
                        SkinManageActivity.this.themeItems.clear();
                        SkinManageActivity.this.themeItems.addAll(themeItems);

                        // Skips the adapter refresh when the activity is finishing.
                        if (!isFinishing()
                                && skinAdapter != null) {
                            skinAdapter.setItems(SkinManageActivity.this.themeItems);
                            skinAdapter.notifyDataSetChanged();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Load errors are only logged, and only when debug logging is on; the grid
                        // keeps whatever it showed before.
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("SkinLog", "load local skin error :" + throwable.getMessage());
                        }
                    }
                });
    }

    private void showEmptyView() {
        gridView.setVisibility(View.GONE);
        findViewById(R.id.common_empty).setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        gridView.setVisibility(View.VISIBLE);
        findViewById(R.id.common_empty).setVisibility(View.GONE);
    }

    private final SkinChangeListener skinUpdateListener
            = new SkinChangeListener() {

        @Override
        public void onSkinLoaded(Resources resources, String skinPath) {
            loadThemes();
        }

        @Override
        public void onSkinFailed(String skinPath) {

        }
    };

    /**
     * For each local item whose theme id is in the cache, substitutes a clone of the cached item
     * carrying the local version, thumbnail and previews. Order is kept, a failed clone keeps the
     * local item, and an empty input or an empty cache leaves the list unchanged.
     */
    private void mergeInstalledThemes(ArrayList<ThemeItem> localThemes) {
        if (localThemes == null || localThemes.isEmpty()) {
            return;
        }


        //用以获取已经安装皮肤的信息
        SparseArray<ThemeItem> skins = SkinThemeCache.getInstance().getThemeItems();
        if (skins == null || skins.size() <= 0) {
            return;
        }
        ArrayList<ThemeItem> temp = new ArrayList<ThemeItem>();
        ThemeItem found;
        for (ThemeItem item : localThemes) {
            found = skins.get(item.getThemeId(), null);
            if (found != null) {
                try {
                    //复制缓存中的条目，再填入本地条目的信息
                    ThemeItem itemNew = (ThemeItem) found.clone();
                    itemNew.setSkinVersion(item.getSkinVersion().getVersion());
                    itemNew.setThumb(item.getThumb());
                    itemNew.setPreviews(item.getPreviews());
                    temp.add(itemNew);
                } catch (Exception e) {
                    e.printStackTrace();
                    temp.add(item);
                }
            } else {
                temp.add(item);
                continue;
            }
        }
        localThemes.clear();
        localThemes.addAll(temp);
    }

    /**
     * Records a statistics event for the skin code, then starts the load; completion arrives
     * through onSkinLoaded.
     */
    private void applySkin(String skinPath) {
        StatisticsDispatcher.dispatch(new SkinTraceTask(getApplicationContext(), SkinPrefs.resolveSkinCode(skinPath)));
        SkinManager.getInstance().loadSkin(skinPath);
    }

    @Override
    public void notifySuccess(SkinDownloadTask task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skinAdapter != null) {
                    skinAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Download start and error callbacks change nothing on this screen.
     */
    @Override
    public void onStart(SkinDownloadTask task) {

    }

    @Override
    public void onError(SkinDownloadTask task, int errCode, int httpErrCode) {

    }

    @Override
    public void refresh() {

    }

    /**
     * Removing before posting means repeated calls leave one pending finish, which runs 400 ms
     * after the latest call.
     */
    private void scheduleFinish() {
        gridView.removeCallbacks(finishRunnable);
        gridView.postDelayed(finishRunnable, 400L);
    }

}
