/*
 * Runs a seven-tab edit-mode screen over the local music library, where each tab is a
 * MagicEyeBaseFragment child and a footer acts on the songs selected in the shared
 * LocalMusicEditModeManager singleton. The tag, class, flag and fragment arrays, the tab titles
 * built in setupTabs and the tracking switch in onTabChanging all use the same tab position, and
 * currentTab picks the child that lifecycle calls are forwarded to. Footer buttons read the
 * selection, then start playback, open the add-to-playlist dialog or open a delete dialog, and
 * report a tracking event. EventBus events and a delete-finished broadcast refresh the children,
 * the title and the tab titles; children that are off screen are flagged in needsRefresh and
 * refreshed when they resume.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.EnabledFlag;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.AbsLocalBaseMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalCommonBaseFragment;
import com.zaltatro.android.mymusic.localmusic.guide.GuideDialogManager;
import com.zaltatro.android.mymusic.model2.EditModeEvent;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PlayingBarSizeUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 魔眼主界面
 */
public class MagicEyeMainFragment extends AbsLocalBaseMainFragment
    implements LocalCommonBaseFragment.FragmentHost {

    /**
     * Tab strip container that follows swipe progress in onPageScrolled; it is assigned only at
     * the end of onActivityCreated, after initFragments, so it stays null while the pager is first
     * set up.
     */
    private SwipeTabViewScrollContainer tabContainer;

    /**
     * The array only has to be sized here; its slots start null, and every use in this class
     * checks for null before touching a child.
     */
    @Override
    protected LocalCommonBaseFragment[] createFragments() {
        return createFragmentArray();
    }

    @Override
    public int getSubPage() {
        return currentTab;
    }

    /**
     * Position i here must match position i in createFragmentClasses, createFragmentFlags and
     * setupTabs. Index 0 is also cast to MagicEyeSongFragment in the event handler, so reordering
     * these arrays breaks that cast.
     */
    @Override
    protected String[] createTags() {
        return new String[]{
                "magic_eye_song_fragment",
                "magic_eye_singer_fragment",
                "magic_eye_album_fragment",
                "magic_eye_folder_fragment",
                "magic_eye_language_fragment",
                "magic_eye_quality_fragment",
                "magic_eye_year_fragment",
        };
    }
    @SuppressWarnings("unchecked")
    @Override
    protected Class<MagicEyeBaseFragment>[] createFragmentClasses() {
        return new Class[]{MagicEyeSongFragment.class,
                MagicEyeSingerFragment.class,
                MagicEyeAlbumFragment.class,
                MagicEyeFolderFragment.class,
                MagicEyeLanguageFragment.class,
                MagicEyeQualityFragment.class,
                MagicEyeYearFragment.class
        };
    }

    protected MagicEyeBaseFragment[] createFragmentArray() {
        // Seven slots, one for each tag and class; a new tab needs a new slot here and an entry in
        // every parallel array.
        return new MagicEyeBaseFragment[7];
    }

    @Override
    protected boolean[] createFragmentFlags() {
        // One flag per tab, seven in total, in the same order as the tags.
        return new boolean[]{true, true, true, true, true, true, true, };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_magic_eye_main_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current tab so that onActivityCreated can restore it after the fragment is
        // recreated.
        outState.putInt("play_bar_height", PlayingBarSizeUtil.getPlayingBarHeight());
        outState.putInt("key_current_tab", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title and swipe delegates must be enabled and initialised before any
        // getTitleDelegate or getSwipeDelegate call below, including the one inside initFragments.
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setFollowListener(new TitleBarDelegate.FollowListener() {
            @Override
            public void onFollowClick(View v) {
                // Leaves the current tab before the delegate starts; the back listener below keeps
                // the same order before finishing.
                leaveCurrentTab();
                getTitleDelegate().onDelegateStart();
            }
        });
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                // A repeated tap on the title scrolls the current tab's list to the top. Both the
                // child and its list view may be null if the page has not been built yet.
                MagicEyeBaseFragment[] magicEyeFragments = (MagicEyeBaseFragment[]) fragments;
                if (magicEyeFragments[currentTab] != null && magicEyeFragments[currentTab].getListView() != null) {
                    magicEyeFragments[currentTab].getListView().setSelection(0);
                }
            }
        });
        // Builds the child fragments and the pager. initFragments runs before handler, currentTab
        // and tabContainer are assigned below.
        initFragments(savedInstanceState);
        LocalMusicEditModeManager.getInstance().initPlayStatus();

        BackgroundServiceUtil.trackTask(new ItemTask(this.getContext(),
                EasyTraceIds.Zz).setSource("/本地音乐"));

        // Used by playSelection to close the screen after a delay, so a footer click before this
        // line would find it null.
        this.handler = new Handler();
        // Starts at tab 0 and is then replaced by a saved value if one exists. updateTitle in
        // between does not depend on the tab.
        currentTab = 0;
        updateTitle();
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                leaveCurrentTab();
                finish(true);
            }
        });

        // Needs the footer views from the layout inflated in onCreateView.
        initEditModeFooter();

        EventBusKeys.register(getActivity().getClassLoader(), getClass().getName(), this);
        if (savedInstanceState != null) {
            // Uses -1 as the "not saved" marker, so a missing key keeps tab 0.
            int tempTab = savedInstanceState.getInt("key_current_tab", -1);
            if (tempTab != -1) {
                currentTab = tempTab;
            }
        }
        tabContainer = (SwipeTabViewScrollContainer) findViewById(R.id.stc_tab_container);
    }

    @Override
    public void onPageSelected(int currentTab) {
        super.onPageSelected(currentTab);
    }

    /**
     * Songs that the user agreed to delete in the confirm dialog. They stay here until the
     * delete-finished broadcast is handled, and are cleared if the dialog is cancelled.
     */
    private LocalMusic[] pendingDeleteMusics;
    /**
     * Kept as a field so that an EnabledFlag event can show or hide the upload button after the
     * footer is built.
     */
    private View uploadToCloudButton;
    private Handler handler;

    private void initEditModeFooter() {
        View root = findViewById(R.id.kg_localmusic_main_fragment_editmode_footer_bar);
        // Paints the footer in the current skin's title colour so it matches the title bar.
        root.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
        root.findViewById(R.id.btn_play).setOnClickListener(editModeClickListener);
        root.findViewById(R.id.btn_play_later).setOnClickListener(editModeClickListener);
        View button = root.findViewById(R.id.btn_save_as_playlist);
        button.setOnClickListener(editModeClickListener);
        button = root.findViewById(R.id.btn_remove);
        button.setOnClickListener(editModeClickListener);
        uploadToCloudButton = root.findViewById(R.id.btn_upload_to_cloud);
        // The upload button is shown when the cloud mode is 0 or 3, or when the cloud manager's
        // state is 1; in every other case it is hidden and gets no listener.
        if (MusicCloudManager.getCloudMode() == 0
                || MusicCloudManager.getCloudMode() == 3
                || MusicCloudManager.getInstance().getCurrentState() == 1) {
            uploadToCloudButton.setVisibility(View.VISIBLE);
            uploadToCloudButton.setOnClickListener(editModeClickListener);
        } else {
            uploadToCloudButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every footer button. It refuses to act on an empty selection, runs the action for
     * the clicked button and then sends one tracking event.
     */
    private View.OnClickListener editModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty selection only shows a toast and returns, so no action runs and nothing is
            // tracked.
            if (LocalMusicEditModeManager.getInstance().isSelectionEmpty()) {
                ToastUtils.show(getContext(), getString(R.string.local_music_edit_mode_no_selected));
                return;
            }

            EasyTraceIds easyTraceId = null;

            switch (v.getId()) {
                case R.id.btn_play:
                    playSelection(true);
                    easyTraceId = EasyTraceIds.ZO;
                    break;

                case R.id.btn_play_later:
                    playSelection(false);
                    easyTraceId = EasyTraceIds.ZP;
                    break;

                case R.id.btn_save_as_playlist:
                    saveAsPlaylist();
                    easyTraceId = EasyTraceIds.ZQ;
                    break;
                // Upload sets no trace id, so the check below sends no tracking event for it.
                case R.id.btn_upload_to_cloud:
                    uploadToCloud();
                    break;
                case R.id.btn_remove:
                    removeSelection();
                    easyTraceId = EasyTraceIds.ZR;
                    break;
            }

            // The selected count is read after the action has run and is sent as the event's first
            // value.
            if (easyTraceId != null) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), easyTraceId).setIvar1(
                        String.valueOf(LocalMusicEditModeManager.getInstance().getSelectedCount()))
                        .setSource(getSourcePath()));
            }
        }

        // Turns the selection into KGFile objects and either plays them at once or appends them to
        // the play queue. With playNow it also turns off the play-later tip and closes the screen
        // after two seconds.
        private void playSelection(boolean playNow) {
            if (playNow) {
                AudioSettingsPreferences.getInstance().setShowPlayLaterTip(false);
            }
            List<LocalMusic> selectedList = LocalMusicEditModeManager.getInstance().getSelectedMusics();
            KGFile[] playMusicFiles = new KGFile[selectedList.size()];

            // The file is found in this order: the music's own KGFile, then a lookup by file id
            // when the id is positive, then a database lookup by music id. Only the two lookups
            // copy the group index onto the file. A slot stays null if every lookup fails.
            for (int i = 0; i < playMusicFiles.length; ++i) {
                LocalMusic localMusic = selectedList.get(i);

                if (localMusic.getKgFile() != null) {
                    playMusicFiles[i] = localMusic.getKgFile();
                } else {
                    if (localMusic.getFileId() > 0) {
                        playMusicFiles[i] = DownloadFacade.getFileById(localMusic.getFileId());
                    } else {
                        LocalMusic dbMusic = LocalMusicDao.getLocalMusicById(localMusic.getMusicId());
                        if (dbMusic != null) {
                            playMusicFiles[i] = dbMusic.getKgFile();
                        }
                    }
                    if (playMusicFiles[i] != null) {
                        playMusicFiles[i].setGroupIndex(localMusic.getGroupIndex());
                    }
                }
                if (playMusicFiles[i] != null) {
                    playMusicFiles[i].setLocal(true);
                }
            }

            // Removes entries whose file no longer exists from the list getSelectedMusics
            // returned, and collects the matching KGFiles. The counter keeps the original
            // positions, so files stay paired with their music. Example: three selected and the
            // second missing gives existFiles [f0, f2] and leaves two entries in the list.
            List<KGFile> existFiles = new ArrayList<>();
            int index = 0;
            for (Iterator<LocalMusic> iterator = selectedList.iterator(); iterator.hasNext(); ++index) {
                if (!iterator.next().isFileExists()) {
                    iterator.remove();
                } else {
                    existFiles.add(playMusicFiles[index]);
                }
            }

            // If none of the selected files exists, a toast is shown and nothing is played or
            // queued.
            if (selectedList.size() == 0) {
                showToast(R.string.local_music_edit_mode_selected_song_not_exist);
                return;
            }

            // existFiles has exactly as many entries as the trimmed list, so the two sizes agree.
            // An entry can still be null when no KGFile was found for a music that exists, so each
            // file is checked before it is tagged.
            KGFile[] files = new KGFile[selectedList.size()];
            for (int i = 0; i < selectedList.size(); ++i) {
                files[i] = existFiles.get(i);
                if (files[i] != null) {
                    files[i].setSourcePath(getSourcePath());
                    files[i].setFromType(1001);
                }
            }

            // Plays from index 0 of the filtered files and shows a toast with their count; play
            // later only appends them to the queue and leaves the screen open.
            if (playNow) {
                PlaybackServiceUtil.playAll(getContext(), files, 0, -1L,
                        getPagePath(), getContext().getMusicFeesDelegate());
                ToastUtils.show(getContext(), getString(R.string.local_music_edit_mode_start_play_selected_music,
                        files.length));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else {
                PlaybackServiceUtil.addSongs(getContext(), files, false,
                        getPagePath(), getContext().getMusicFeesDelegate());
            }
        }

        // Sends the selection to the shared add-to-playlist dialog, marking each song checked and
        // recording how many were selected.
        private void saveAsPlaylist() {
            List<LocalMusic> selectedList = LocalMusicEditModeManager.getInstance().getSelectedMusics();

            int size = selectedList.size();
            int count = LocalMusicEditModeManager.getInstance().getAllMusics().size();
            boolean isAllSelected = false;
            // All selected wins over single. Example: 1 of 1 gives ALl, 1 of 5 gives Single, 3 of
            // 5 gives Mutil.
            if (size == count) {
                isAllSelected = true;
            }
            MusicActionTask.SelectionMode selectionMode = isAllSelected
                    ? MusicActionTask.SelectionMode.ALl
                    : (size == 1 ? MusicActionTask.SelectionMode.Single
                    : MusicActionTask.SelectionMode.Mutil);

            CloudMusicModel selectedMusicModel = new CloudMusicModel(true, true, null, null, false);
            selectedMusicModel.setSelectionMode(selectionMode);
            List<KGMusic> result = new ArrayList<>();
            // Null entries skip setChecked but are still added, so result keeps the same size and
            // order as the selection.
            for (int i = 0; i < size; i++) {
                KGMusic model = selectedList.get(i);
                if (model != null) {
                    model.setChecked(true);
                }
                result.add(model);
            }
            // Stores the list in the search result cache under this class's name before the dialog
            // opens.
            SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(
                    MagicEyeMainFragment.class.getName(), result));
            CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), result, -1L, null, selectedMusicModel);
        }

        private void uploadToCloud() {
            List<LocalMusic> selectedList = LocalMusicEditModeManager.getInstance().getSelectedMusics();
            uploadMusic(selectedList);
        }

        // Opens the delete dialog for the selection. The actual deselect and cleanup happen later,
        // when onBroadcastAction receives the delete-finished broadcast.
        private void removeSelection() {
            List<LocalMusic> localMusics = LocalMusicEditModeManager.getInstance().getSelectedMusics();
            // The delete-file tip stays hidden only when no selected music still has a file on
            // disk; one existing file is enough to show it.
            boolean isHideDeleteFileTips = true;
            for (LocalMusic musicData : localMusics) {
                if (musicData != null && musicData.isFileExists()) {
                    isHideDeleteFileTips = false;
                    break;
                }
            }
            Intent playlist = new Intent();
            playlist.putExtra("mTitle", getString(R.string.local_music));
            playlist.putExtra("isedit", true);
            playlist.putExtra("isHideDeleteFileTips", isHideDeleteFileTips);

            // The dialog gets new LocalMusic objects that carry only the music id, not the
            // selected objects themselves.
            final LocalMusic[] musics = new LocalMusic[localMusics.size()];
            for (int i = 0; i < musics.length; ++i) {
                musics[i] = new LocalMusic();
                musics[i].setMusicId(localMusics.get(i).getMusicId());
            }
            KGSystemUtil.deleteAudio(getActivity(), musics, 1, playlist, new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    // Remembers the songs only once the user confirms, so the later broadcast
                    // knows what to deselect and unfavourite.
                    pendingDeleteMusics = musics;
                }

                @Override
                public void onNegativeClick() {
                    pendingDeleteMusics = null;
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });

        }
    };

    private static int getTabWidth(Context context)
    {
        // Divides the screen width by 5.5, so about five and a half tabs fit on screen. Example:
        // 1080 px wide gives 196 px per tab.
        return (int) ((float) DisplayUtils.getScreenWidth(context) / 5.5f);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (DebugLog.enabled) {
            DebugLog.log("MagicEye","onFragmentResume mCurrentTab: " + currentTab);
        }

        // Forwards resume to the current tab only. A pending refresh is cleared only if the view
        // exists; otherwise the flag stays set and is tried again on the next resume.
        final MagicEyeBaseFragment fragment = ((MagicEyeBaseFragment[]) fragments)[currentTab];
        if (fragment != null) {
            fragment.onFragmentResume();
            if (needsRefresh[currentTab]) {
                if (fragment.isViewCreated()) {
                    fragment.refreshList();
                    needsRefresh[currentTab] = false;
                }
            }
        }

        reportPageShow(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the overlay that updateTitle(String) shows, so it does not stay on screen while
        // paused.
        removeOverlayFromWindow();
    }

    @Override
    public void onFragmentPause() {
        // Closes any open guide dialog and pauses the current child before the base class pauses.
        GuideDialogManager.getInstance().dismissGuide();
        final MagicEyeBaseFragment fragment = ((MagicEyeBaseFragment[]) fragments)[currentTab];
        if (fragment != null) {
            fragment.onFragmentPause();
        }
        super.onFragmentPause();
        reportPageHide();
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);

        getSwipeDelegate().init();
        // The limit is one less than the tab count, six for seven tabs, so the pager keeps every
        // child page alive and not only its neighbours.
        getSwipeDelegate().getViewPager().setOffscreenPageLimit(fragments.length - 1);
        getSwipeDelegate().getTabView().setCustomWidth(getTabWidth(getActivity()));
        setupTabs();

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both guards are needed because pager scroll callbacks can arrive before tabContainer is
        // assigned at the end of onActivityCreated.
        if(getSwipeDelegate()!=null&&tabContainer!=null)
            tabContainer.scrollToTab(getSwipeDelegate().getTabView(),position,positionOffset);
    }

    @Override
    protected void setupTabs() {
        // Each title is formatted with a count from the edit-mode manager and added in the same
        // order as createTags; the list replaces the swipe delegate's titles.
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.kg_localmusic_tab_song, LocalMusicEditModeManager.getInstance().getAllCount()));
        tabs.add(getString(R.string.kg_localmusic_tab_singer, LocalMusicEditModeManager.getInstance().getGroupCount()));
        tabs.add(getString(R.string.kg_localmusic_tab_album, LocalMusicEditModeManager.getInstance().getAlbumIdCount()));
        tabs.add(getString(R.string.kg_localmusic_tab_folder, LocalMusicEditModeManager.getInstance().getArtistCount()));
        tabs.add(getString(R.string.kg_localmusic_tab_language, LocalMusicEditModeManager.getInstance().getLanguageCount()));
        tabs.add(getString(R.string.kg_localmusic_tab_quality, LocalMusicEditModeManager.getInstance().getQualityCount()));
        tabs.add(getString(R.string.kg_localmusic_tab_year, LocalMusicEditModeManager.getInstance().getAlbumCount()));
        getSwipeDelegate().setTabTitles(tabs);
    }

    private void updateTitle() {
        // The title shows how many songs are selected, so it is refreshed whenever the selection
        // changes.
        String title = getString(R.string.local_music_edit_mode_title, LocalMusicEditModeManager.getInstance()
                .getSelectedCount());
        getTitleDelegate().setTitle(title);
    }

    @Override
    protected void onTabChanging(int tabIndex) {
        EasyTraceTask task;
        EasyTraceIds easyTraceId = null;
        // Tab indexes follow createTags order; any index outside 0 to 6 leaves the id null and
        // sends no event.
        switch (tabIndex) {
            case 0:
                easyTraceId = EasyTraceIds.ZA;
                break;

            case 1:
                easyTraceId = EasyTraceIds.ZB;
                break;

            case 2:
                easyTraceId = EasyTraceIds.ZC;
                break;

            case 3:
                easyTraceId = EasyTraceIds.ZD;
                break;

            case 4:
                easyTraceId = EasyTraceIds.ZF;
                break;

            case 5:
                easyTraceId = EasyTraceIds.ZG;
                break;

            case 6:
                easyTraceId = EasyTraceIds.ZE;
                break;
        }
        if (easyTraceId != null) {
            task = new EasyTraceTask(getContext(), easyTraceId);
            task.setSource(getSourcePath());
            BackgroundServiceUtil.trackTask(task);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the shared edit-mode state when the view goes away, before unregistering from
        // the event bus.
        LocalMusicEditModeManager.getInstance().release();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void updateTitle(String text) {
        // Shows the text in the overlay; updateCount below hides it again after the given delay.
        showOverlayText(text);
    }

    @Override
    public void updateCount(int delay) {
        hideOverlayDelayed(delay);
    }

    /**
     * Receives edit-mode events on the main thread. Every branch that touches a child checks that
     * it exists and has its view created.
     */
    public void onEventMainThread(EditModeEvent event) {
        switch (event.type) {
            // Selection changed: every built child redraws its edit-mode state and the title shows
            // the new count.
            case 0: // TYPE_EDIT_MODE_SELECTED_CHANGE
                DebugLog.log("lzm","TYPE_EDIT_MODE_SELECTED_CHANGE");
                for (MagicEyeBaseFragment f : (MagicEyeBaseFragment[]) fragments) {
                    if (f != null && f.isViewCreated()) {
                        f.onEditModeChanged();
                    }
                }
                updateTitle();
                break;
            // Types 3 and 4 both update the playing status on every built child and differ only in
            // the second argument.
            case 3:
                for (MagicEyeBaseFragment f : (MagicEyeBaseFragment[]) fragments) {
                    if (f != null && f.isViewCreated()) {
                        f.updatePlayingStatus(true, false);
                    }
                }
                break;
            case 4:
                for (MagicEyeBaseFragment f : (MagicEyeBaseFragment[]) fragments) {
                    if (f != null && f.isViewCreated()) {
                        f.updatePlayingStatus(true, true);
                    }
                }
                break;
            // Only the tab titles, and so their counts, are rebuilt.
            case 5:
                setupTabs();
                break;
            case 1: { // TYPE_EDIT_MODE_LOCAL_AUDIO_CHANGE
                if (DebugLog.enabled) {
                    DebugLog.logError("MagicEyeSingerFragment", "TYPE_EDIT_MODE_LOCAL_AUDIO_CHANGE");
                }
                // When another tab is showing, the song tab at index 0 is sent a refresh request
                // and the visible tab refreshes its list; when the song tab is showing, it simply
                // refreshes.
                if (currentTab != 0) {
                    // 不在列表页面也要更新
                    MagicEyeSongFragment songFragment = (MagicEyeSongFragment) ((MagicEyeBaseFragment[]) fragments)[0];
                    if (songFragment != null && songFragment.isViewCreated()) {
                        songFragment.requestRefresh(true);
                    }
                    MagicEyeBaseFragment baseFragment = ((MagicEyeBaseFragment[]) fragments)[currentTab];
                    if (baseFragment != null && baseFragment.isViewCreated()) {
                        baseFragment.refreshList();
                    }
                } else {
                    MagicEyeSongFragment fragment = (MagicEyeSongFragment) ((MagicEyeBaseFragment[]) fragments)[0];
                    if (fragment != null && fragment.isViewCreated()) {
                        fragment.refreshList();
                    }
                }

                updateTitle();
                setupTabs();

                // Every other tab is marked stale, so onFragmentResume refreshes it once it is the
                // current tab.
                for (int index = 0; index < needsRefresh.length; ++index) {
                    if (index != currentTab) {
                        needsRefresh[index] = true;
                    }
                }
                break;
            }
            case 2: {
                // Refreshes only the child at index 2, which is the album tab in createTags order.
                MagicEyeBaseFragment baseFragment = ((MagicEyeBaseFragment[]) fragments)[2];
                if (baseFragment != null && baseFragment.isViewCreated()) {
                    baseFragment.refreshList();
                }
                break;
            }
            default:
                break;
        }
    }

    public void onEventMainThread(PageInfo2 event) {
        // Only a total of 3 triggers a refresh; every built child then refreshes its adapter.
        if (event.total == 3) {
            for (MagicEyeBaseFragment f : (MagicEyeBaseFragment[]) fragments) {
                if (f != null && f.isViewCreated()) {
                    f.refreshAdapter();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        // Listens for the broadcast that onBroadcastAction treats as the end of a delete.
        intentFilter.addAction("com.zaltatro.viper.remove_watting_dialog");
    }

    @Override
    protected void onBroadcastAction(String action) {
        if ("com.zaltatro.viper.remove_watting_dialog".equals(action)) {
            // Does nothing unless a delete was confirmed in removeSelection; pending songs are
            // cleared at the end so a repeated broadcast does nothing.
            if (pendingDeleteMusics != null) {
                // Deselects using the manager's own objects, looked up by id in getPendingMusics,
                // rather than the id-only copies given to the dialog.
                LocalMusicEditModeManager.getInstance().deselectMusics(getPendingMusics());
                updateTitle();
                MagicEyeBaseFragment songFragment = ((MagicEyeBaseFragment[]) fragments)[0];
                if (songFragment != null && songFragment.isViewCreated()
                        && songFragment instanceof MagicEyeSongFragment) {
                    ((MagicEyeSongFragment) songFragment).updateEditModeState();
                }
                // Removes the track id of each deleted song that is marked as a favourite.
                for (LocalMusic musicData : pendingDeleteMusics) {
                    if (BackgroundServiceUtil.isFavorite(musicData.getMusicId())) {
                        BackgroundServiceUtil.removeTrackId(musicData.getMusicId());
                    }
                }
                pendingDeleteMusics = null;
            }
        }
    }

    /**
     * Returns null when no delete is pending. Otherwise it returns one entry per pending id, in
     * the same order, each being whatever the manager's getMusicById returns for that id.
     */
    public List<LocalMusic> getPendingMusics() {
        if (pendingDeleteMusics == null) {
            return null;
        }
        List<LocalMusic> musicList = new ArrayList<LocalMusic>(pendingDeleteMusics.length);

        for (LocalMusic music : pendingDeleteMusics) {
            musicList.add(LocalMusicEditModeManager.getInstance().getMusicById(music.getMusicId()));
        }

        return musicList;
    }

    @Override
    public String getSourcePath() {
        return "/本地音乐/魔眼";
    }

    @Override
    public int getThisPage() {
        return 18;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
    /**
     * 开关状态变化
     */
    public void onEventMainThread(EnabledFlag event) {

        // The event can arrive before initEditModeFooter has set the button; in that case it is
        // ignored.
        if (uploadToCloudButton == null) {
            return;
        }

        if (event.isEnabled()) {
            uploadToCloudButton.setVisibility(View.VISIBLE);
            uploadToCloudButton.setOnClickListener(editModeClickListener);
        } else {
            uploadToCloudButton.setVisibility(View.GONE);
        }
    }
    private void uploadMusic(List<LocalMusic> musicData){
    }
}
