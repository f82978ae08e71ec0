/*
 * Runs the player page's bottom "more" menu as a single shared instance. The menu view is inflated
 * from the fragment's stub, and this object listens to its buttons, volume seek bar and page
 * changes. Menu pages are rebuilt from the play queue each time the menu opens, and each item
 * click is sent through one listener that collapses the menu, records a trace event and hands off
 * to the fragment, the playback service or the player event bus. The volume seek bar is kept in
 * step with either the device's music stream or a connected DLNA renderer; a suppress flag keeps
 * programmatic progress updates from being written back as volume changes.
 */
package com.zaltatro.android.app.player;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.SongReportDialog;
import com.zaltatro.android.app.player.domain.func.event.FuncSwitchEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.menu.MenuItem2;
import com.zaltatro.android.app.player.domain.menu.PhotoSearchHelper;
import com.zaltatro.android.app.player.domain.menu.ScrollMenu;
import com.zaltatro.android.app.player.event.ExtendedCommandEvent;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.cover.SongSourceHelper;
import com.zaltatro.android.app.player.view.MenuItemGrid;
import com.zaltatro.android.app.volume.VolumeSyncUtil;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.TraceTask;
import com.zaltatro.framework.trace.report.TraceReporter;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click, seek bar and ViewPager listener for the ScrollMenu it inflates, so one
 * instance is bound to one menu view.
 */
public class ViperPlayerMenuHandler implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Cleared to null by release(); methods that reach the fragment should not run after that.
     */
    private PlayerFragment playerFragment;
    private ScrollMenu scrollMenu;
    private ViewStub menuStub;
    private Activity activity;
    private com.zaltatro.android.app.player.view.PlayerMenuItem.OnItemClickListener menuItemClickListener;
    private ScrollMenu.MenuHideListener hideListener;
    private TraceReporter traceReporter = new TraceReporter();
    private Animation pushInAnimation;
    private Animation pushOutAnimation;
    /**
     * Time of the last accepted click, used by onClick to ignore taps that arrive within 500 ms of
     * it.
     */
    private long lastClickTime;
    /**
     * True only while syncProgressWithPlayer writes the seek bar, so onProgressChanged does not
     * push that value back to the audio output.
     */
    private boolean suppressProgressCallback = false;
    /**
     * The single shared instance, set by getOrCreate and cleared by release.
     */
    private static volatile ViperPlayerMenuHandler instance;

    /**
     * Private so that instances come only from getOrCreate. Both listeners are built first and the
     * menu is inflated last, so the hide listener and click listener exist before initMenuView
     * wires the view.
     */
    private ViperPlayerMenuHandler(PlayerFragment fragment) {
        // Dispatches on the item's title string resource, so each menu entry is identified by its
        // label resource, not by position. Most branches collapse the menu. The MV, singer, album
        // and report entries leave it open.
        this.menuItemClickListener = new com.zaltatro.android.app.player.view.PlayerMenuItem.OnItemClickListener() {
            public void onItemClick(View v, com.zaltatro.android.app.player.view.PlayerMenuItem item) {
                int id = item.getTitleRes();
                if (id == R.string.player_menu_photo_search) {
                    // 弹出搜索头像页面
                    CoverTypeHelper.CoverType avatarType =
                            PlayerConfig.getCoverStyle();
                    if (DebugLog.isDebug) {
                        DebugLog.log("player_album", "avatarType: " + avatarType.toString());
                    }

                    // The photo search page opens only in full-screen cover style; in any other
                    // style the click is still traced and the menu still collapses.
                    final boolean isFullScreen =
                            avatarType == CoverTypeHelper.CoverType.FullScreen;
                    if (isFullScreen) {
                        new PhotoSearchHelper().show((FrameworkActivity) playerFragment.getActivity());
                    }

                    BackgroundServiceUtil.trackTask(new TraceTask(playerFragment.getContext(),
                            TraceEvents.PHOTO_SEARCH_CLICK).setSource("播放页"));

                    collapseMenu();
                } else if (id == R.string.pop_menu_add_set_ringtone) {
                    // Ringtone setup starts only when a current song exists. The trace is sent
                    // even when no song is playing.
                    KGSong kgSong = PlaybackServiceUtil.getCurrentSong();
                    if (kgSong != null) {
                        MusicFeesHelper.startRingtoneFees(kgSong, null);
                    }

                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(),
                            TraceEvents.SET_RINGTONE_CLICK));

                    collapseMenu();
                } else if (id == R.string.pop_menu_mv) {
                    BackgroundServiceUtil.trackTask(new TraceTask(activity,
                            TraceEvents.MV_CLICK));
                } else if (id == R.string.pop_menu_singer_detail) {
                    // 显示歌手详情
                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(),
                            TraceEvents.SINGER_DETAIL_CLICK));
                    // The singer entry neither collapses the menu nor checks for a song; the
                    // fragment handles the rest.
                    playerFragment.showSinger();
                } else if (id == R.string.player_menu_setup_lyric) {
                    // 歌词设置
                    collapseMenu();
                    // prepare() is called before getInstance(), so the panel is set up before it
                    // is marked as showing.
                    LyricSettingPanel.prepare();
                    LyricSettingPanel.getInstance().setShowing(true);

                    LyricListBean lyricListBean = LyricListDao.findByHash(
                            PlaybackServiceUtil.getCurrentHash());
                    // When no lyric record matches the current hash, the trace carries -1 as the
                    // lyric id.
                    final int lyricSongId = lyricListBean == null ? -1
                            : lyricListBean.getLyricId();
                    // 事件统计
                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(),
                            TraceEvents.LYRIC_SETTING_CLICK).setSn(PlaybackServiceUtil.getCurrentSongName())
                            .setSh(PlaybackServiceUtil.getCurrentHash())
                            .setKid(String.valueOf(lyricSongId)));
                } else if (id == R.string.player_menu_photo_open_avatar) {
                    // Restores the cover style that was saved when photos were closed, then
                    // broadcasts the change so listeners redraw the cover.
                    QualitySettings.getInstance().setAvatarType(QualitySettings.getInstance().getSavedAvatarType());
                    BroadcastUtils.send(
                            new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                    collapseMenu();
                } else if (id == R.string.player_menu_photo_close_avatar) {
                    // The current style is saved before it is replaced with None. Reversing these
                    // two calls would save None, and reopening could not restore the earlier
                    // style.
                    QualitySettings.getInstance().saveAvatarType(
                            PlayerConfig.getCoverStyle());
                    QualitySettings.getInstance().setAvatarType(CoverTypeHelper.CoverType.None);
                    BroadcastUtils.send(
                            new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));
                    collapseMenu();
                } else if (id == R.string.pop_menu_album_detail) {
                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(),
                            TraceEvents.ALBUM_DETAIL_CLICK));
                    playerFragment.showAlbumDetail();
                } else if (id == R.string.player_menu_search_photo_item_close_photo
                        || id == R.string.player_menu_search_photo_item_revert_photo) {
                    // Both photo entries share this branch and differ only in which trace event
                    // and debug message they record.
                    collapseMenu();
                    if (id == R.string.player_menu_search_photo_item_revert_photo) {
                        if (DebugLog.isDebug)
                            DebugLog.log("menu_trace", "播放页更多写真开启写真");

                        traceReporter.reportWithSource(TraceEvents.PHOTO_REVERT, "播放页");
                    } else {
                        if (DebugLog.isDebug)
                            DebugLog.log("menu_trace", "播放页更多写真关闭写真");
                        traceReporter.reportWithSource(TraceEvents.PHOTO_CLOSE, "播放页");
                    }
                } else if (id == R.string.player_menu_save_photo) {
                    // 保存写真
                    collapseMenu();
                    traceReporter.report(TraceEvents.SAVE_PHOTO);
                } else if (id == R.string.player_menu_search_photo_item_full_screen) {
                    // Uses the clicked view to post the delayed work, instead of acting right
                    // away.
                    scheduleFullScreenPhoto(v);
                } else if (id == R.string.player_menu_bg_mode) {
                    collapseMenu();
                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(), TraceEvents.BG_MODE_CLICK));
                    // Posts a player function event with code 5 for the background-mode panel
                    // after the menu has closed.
                    EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 5));
                } else if (id == R.string.player_menu_bg_mode_fullscreen
                        || id == R.string.player_menu_bg_mode_album) {
                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(),
                            TraceEvents.BG_MODE_SWITCH_CLICK));
                    EventPoster.postPlayerEvent(new CommandEvent((short) 51));
                    collapseMenu();
                } else if (id == R.string.player_menu_song_similar) {
                    // 相似歌曲
                    setMenuCollapsed(false, true);
                    BackgroundServiceUtil.trackTask(new TraceTask(KGApplication.getContext(),
                            TraceEvents.SIMILAR_SONG_CLICK)
                            .setHash(PlaybackServiceUtil.getCurrentHash()));
                    EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 1));
                } else if (id == R.string.player_menu_song_like
                        || id == R.string.player_menu_song_dislike) {
                    // 喜欢，不喜欢
                    collapseMenu();
                    // Like and dislike post the same event, so the receiver must work out which
                    // action applies from the current song state.
                    EventPoster.postPlayerEvent(new com.zaltatro.android.app.player.event.base.SongLikeEvent((short) 1));
                } else if (id == R.string.player_menu_add_to_list) {
                    collapseMenu();
                    // Each of the three guards below stops the add when the current song has no
                    // local copy. It shows a toast and returns before the playlist dialog and its
                    // trace, so a refused add is never traced.
                    if (com.zaltatro.android.common.utils.SpecialSongHelper.isIsoPlaying()
                            && !ScanUtil.hasLocalCopy(
                            com.zaltatro.framework.database.SongDao.findByHash(
                                    PlaybackServiceUtil.getCurrentHash()))) {
                        ToastUtils.showToast(
                                KGCommonApplication.getContext(),
                                "收藏失败，NAS歌曲需下载完成后才可收藏");
                        return;
                    }
                    if (com.zaltatro.android.common.utils.SpecialSongHelper.isCueTrackPlaying()
                            && !ScanUtil.hasLocalCopy(
                            com.zaltatro.framework.database.SongDao.findByHash(
                                    PlaybackServiceUtil.getCurrentHash()))) {
                        ToastUtils.showToast(
                                KGCommonApplication.getContext(),
                                "收藏失败，百度云盘歌曲需下载完成后才可收藏");
                        return;
                    }
                    // The cloud check runs only when a current wrapper exists; with no wrapper the
                    // add goes ahead without it.
                    KGMusicWrapper curWrapper = PlaybackServiceUtil
                            .getCurrentWrapper();
                    if (null != curWrapper) {
                        KGMusic music = com.zaltatro.framework.database.SongDao.findByHash(
                                PlaybackServiceUtil.getCurrentHash());
                        if (curWrapper.isCloudSong() && !ScanUtil.hasLocalCopy(music)) {
                            ToastUtils.showToast(
                                    KGApplication.getContext(),
                                    "收藏失败，云盘歌曲需下载完成后才可收藏");
                            return;
                        }
                    }
                    // 添加到列表
                    playerFragment.showAddToPlaylist();

                    BackgroundServiceUtil.trackTask(new TraceTask(playerFragment.getContext(),
                            TraceEvents.ADD_TO_LIST_CLICK).setSource("播放页"));
                } else if (id == R.string.player_menu_song_detail) {
                    collapseMenu();
                    // 歌曲详情
                    if (DebugLog.isDebug) {
                        DebugLog.log("menu_trace", "播放页更多歌曲信息");
                    }

                    playerFragment.showSongDetail();
                } else if (id == R.string.player_menu_qc) {
                    // Posts function event 1 with a float argument of 0, then collapses the menu.
                    EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 1, 0.0F));
                    collapseMenu();
                } else if (id == R.string.player_menu_eq) {
                    // eq
                    EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 3));
                    collapseMenu();
                } else if (id == R.string.player_menu_song_report) {
                    // 歌曲举报
                    SongReportDialog.show(activity,
                            PlaybackServiceUtil.getCurrentWrapper());
                }
            }
        };
        // Called by the ScrollMenu when it hides itself. isAnim picks between sliding the panel
        // out and hiding it at once.
        this.hideListener = new ScrollMenu.MenuHideListener() {
            public void onHide(boolean isAnim) {
                if (isAnim) {
                    playerFragment.onMenuHidden(scrollMenu.getMenuGroup());
                    // The push-out animation is loaded once and cached. Its end callback removes
                    // the menu group only after the 200 ms slide has finished.
                    if (pushOutAnimation == null) {
                        pushOutAnimation = AnimationUtils.loadAnimation(
                                activity, R.anim.push_bottom_out);
                        pushOutAnimation.setDuration(200);
                        pushOutAnimation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    public void onAnimationEnd(Animation animation) {
                                        getMenuGroup().setVisibility(View.GONE);
                                    }
                                });
                    }

                    // The panel is made invisible before the animation starts, so only the
                    // animation draws it while it slides out. The group stays visible until the
                    // end callback sets it GONE.
                    scrollMenu.setVisibility(View.INVISIBLE);
                    scrollMenu.startAnimation(pushOutAnimation);
                } else {
                    // no anim
                    scrollMenu.setVisibility(View.INVISIBLE);
                    getMenuGroup().setVisibility(View.GONE);
                }

            }
        };
        this.playerFragment = fragment;
        // The stub and activity are taken from the fragment before initMenuView, which inflates
        // that stub.
        this.menuStub = this.playerFragment.getMenuStub();
        this.activity = this.playerFragment.getActivity();

        initMenuView();
    }

    /**
     * Returns null until getOrCreate has run, and again after release.
     */
    public static ViperPlayerMenuHandler getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their fragment
     * argument, so it stays bound to the fragment that created it until release() is called.
     */
    public static ViperPlayerMenuHandler getOrCreate(
            PlayerFragment fragment) {
        if (instance == null) {
            instance = new ViperPlayerMenuHandler(fragment);
        }
        return instance;
    }

    /**
     * Drops the fragment and activity references and the shared instance. A later getOrCreate then
     * builds a new menu from the new fragment's stub.
     */
    public static void release() {
        if (instance == null) {
            return;
        }

        instance.playerFragment = null;
        instance.activity = null;
        instance = null;
    }

    /**
     * A ViewStub can be inflated only once, so this must run a single time per stub. The volume
     * control is set up without forcing the boost change to apply immediately.
     */
    private void initMenuView() {
        scrollMenu = ((ScrollMenu) this.menuStub.inflate());
        scrollMenu.setMenuBtnClickListener(this);
        scrollMenu.setmVolumeSeekerListener(this);
        scrollMenu.setOnPageChangeListener(this);
        updateVolumeControl(false);
    }

    /**
     * Builds the menu pages from the current queue: an empty queue gives no items and no pages.
     * Otherwise four items are added and split into pages of up to 8. For example, 4 items give
     * ceil(4 / 8.0) = 1 page, covering indices 0 to 4 after the end index 8 is clamped.
     */
    public List<MenuItem2> buildMenuPages() {
        // Inflates the menu if it has not been inflated yet, so callers may build pages before the
        // view exists.
        if (null == scrollMenu) {
            initMenuView();
        }

        // A queue size of zero or less counts as empty and hides the album, singer, add-to-list
        // and detail entries.
        boolean playListEmpty =
                PlaybackServiceUtil.getQueueSize() <= 0;


        List<com.zaltatro.android.app.player.view.PlayerMenuItem> firstPageItems =
                new ArrayList<com.zaltatro.android.app.player.view.PlayerMenuItem>();

        PlayerConfig.getCoverStyle();

        if (!playListEmpty) {
            firstPageItems.add(
                    new com.zaltatro.android.app.player.view.PlayerMenuItem(
                            R.string.pop_menu_album_detail,
                            R.drawable.viper_player_menu_album_selector,
                            menuItemClickListener));
        }

        if (!playListEmpty) {
            firstPageItems.add(
                    new com.zaltatro.android.app.player.view.PlayerMenuItem(
                            R.string.pop_menu_singer_detail,
                            R.drawable.viper_player_menu_singer_selector,
                            menuItemClickListener));
        }

        // 加入歌单
        if (!playListEmpty) {
            firstPageItems.add(new com.zaltatro.android.app.player.view.PlayerMenuItem(
                    R.string.player_menu_add_to_list,
                    R.drawable.viper_player_menu_add_to_playlist_selector,
                    menuItemClickListener));
        }

        // 歌曲详情
        if (!playListEmpty) {
            firstPageItems.add(new com.zaltatro.android.app.player.view.PlayerMenuItem(
                    R.string.player_menu_song_detail,
                    R.drawable.viper_player_menu_details_selector,
                    menuItemClickListener));
        }

        // 每页最多 8 项
        int pageCount = (int) Math.ceil(
                firstPageItems.size() / 8.0F);

        List<MenuItem2> menuPages =
                new ArrayList<MenuItem2>(
                        pageCount);

        // Each page holds a subList view of firstPageItems rather than a copy, so the pages share
        // items with the list built here.
        for (int i = 0, n = firstPageItems.size(); i < pageCount; i++) {
            List<com.zaltatro.android.app.player.view.PlayerMenuItem> itemsPerPage;
            int from = i * 8;
            int to = (i + 1) * 8;
            if (to > n) {
                to = n;
            }
            itemsPerPage = firstPageItems.subList(from, to);

            MenuItem2 menuPage = new MenuItem2(new ItemPage(itemsPerPage));
            menuPages.add(menuPage);
        }
        // The menu is reset to its first page without animation each time the pages are rebuilt.
        // The hide listener is attached here as well.
        scrollMenu.scrollToPage(0,
                false);

        scrollMenu.setHideListener(hideListener);
        return menuPages;
    }

    /**
     * The song's details changed: resetMenu clears the album and singer items first; the items are
     * built again when the song's file changed or the menu was reset.
     */
    public void update(boolean hasFileUpdate, boolean resetMenu) {
        if (resetMenu) {
            clearAlbumItem();
            clearSingerItem();
        }
        if (hasFileUpdate || resetMenu) {
            refreshMenuItems();
        }
    }

    /**
     * Hides the menu without animation but still tells the hide listener, so the menu group ends
     * up GONE as well.
     */
    public void dismissMenu() {
        if (scrollMenu != null) {
            scrollMenu.hide(false, true);
        }
    }

    /**
     * Rebuilds the items only when the menu exists and isMenuReady reports it visible. A hidden
     * menu is rebuilt by tryShowMenu when it next opens. When timing is enabled, the elapsed
     * milliseconds are logged.
     */
    public void refreshMenuItems() {
        long start = 0L;
        if (DebugLog.isTimingEnabled()) {
            start = System.currentTimeMillis();
        }
        if (scrollMenu != null && isMenuReady()) {
            scrollMenu.setMenuItems(buildMenuPages());
        }

        if (DebugLog.isTimingEnabled()) {
            DebugLog.log(
                    "player_dev8",
                    "coast time: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Needs the menu to be inflated; scrollMenu is not null-checked here.
     */
    public void setPanelBackground(int color) {
        scrollMenu.setPanelBackground(color);
    }

    public void updateBlurView() {
        scrollMenu.setBlurView(playerFragment.getBlurView());
    }

    public View getMenuGroup() {
        return scrollMenu.getMenuGroup();
    }

    /**
     * Delegates to PlayerUtils.isVisible on the menu view. refreshMenuItems and
     * refreshProgressIfVisible use it to skip work while the menu is hidden.
     */
    public boolean isMenuReady() {
        return PlayerUtils.isVisible(scrollMenu);
    }

    /**
     * Ignores any click within 500 ms of the last accepted one. The timestamp is updated only for
     * accepted clicks, so a stream of rapid taps lets one through every 500 ms.
     */
    public void onClick(View v) {
        if(System.currentTimeMillis() - this.lastClickTime < 500){
            return;
        }
        this.lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.viper_btn_onekey_increase_volumn_container) {
            KGSystemUtil.processOneKeyInc(this.activity,
                    this.scrollMenu.oneKeyIncreaseDisable);
        } else if (id == R.id.player_menu_dialog_close) {
            collapseMenu();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When a DLNA renderer is connected, its volume is sent once, when the drag ends, as a
     * percentage of the seek bar's range. For example, progress 7 of max 15 gives (int)(0.4667 *
     * 100) = 46.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        BackgroundServiceUtil.trackTask(new TraceTask(activity,
                EasyTraceIds.PLAYER_VOLUME_ADJUST).setSource("播放页"));
        if (PlaybackServiceUtil.isDlnaConnected()) {
            int percent = (int) ((scrollMenu.volumeSeeker.getProgress() * 1.0f
                    / scrollMenu.volumeSeeker.getMax()) * 100);
            if (DebugLog.isDebug) {
                DebugLog.log("DLNA", "onStopTrackingTouch percent = " + percent);
            }
            PlaybackServiceUtil.setDlnaVolume(percent);
        }
    }

    /**
     * Applies the local volume only for changes made while the fragment is visible and no sync is
     * running, and never while DLNA is connected. DLNA volume is sent on drag end instead. The
     * icon, boost state and sync flag are updated for every change.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // The volume is read before and after the change so that the sync flag below can tell
        // whether this change altered the stream volume.
        int oldV = SystemUtils.getCurrentVolume(activity);
        if (!this.suppressProgressCallback && playerFragment.isVisible()) {
            if (DebugLog.isDebug) {
                DebugLog.error("111", " onProgressChanged : " + progress + " / " + fromUser);
            }
            if (!PlaybackServiceUtil.isDlnaConnected()) {
                AudioPlaybackUtils.setVolume(progress);
            }
        }
        // Progress 0 shows the muted icon; any other value shows the normal volume icon.
        if (progress == 0) {
            scrollMenu.volumeIcon.setImageResource(R.drawable.viper_player_menu_volume_close);
        } else {
            scrollMenu.volumeIcon.setImageResource(R.drawable.viper_player_menu_volume);
        }

        // A change from the user does not force the boost setting through immediately; a
        // programmatic change does.
        if (fromUser) {
            updateVolumeControl(false);
        } else {
            updateVolumeControl(true);
        }

        int newV = SystemUtils.getCurrentVolume(activity);
        // The sync flag is set only when the volume is unchanged and is below its maximum. A
        // change, or a volume already at maximum, clears it.
        if ((oldV == newV) && (newV != SystemUtils.getMaxVolume(activity))) {
            VolumeSyncUtil.setVolumeSyncFlag(true);
        } else {
            VolumeSyncUtil.setVolumeSyncFlag(false);
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    /** 更新专集信息 */
    public void updateAlbumItem(String albumName, boolean enable) {
        updateMenuItem(R.string.pop_menu_album_detail,
                TextUtils.isEmpty(albumName) ? null :
                        SystemUtils.ellipsize(activity, albumName, 4, false),
                enable);
    }

    /**
     *
     * @param singerInfo
     * @param enable true为有歌手详情
     */
    public void updateSingerItem(String singerInfo, boolean enable) {
        updateMenuItem(R.string.pop_menu_singer_detail, singerInfo,
                enable);
    }

    /**
     * Clearing uses an empty subtitle and disables the item, which is different from
     * updateAlbumItem's null for an empty name.
     */
    public void clearAlbumItem() {
        updateMenuItem(R.string.pop_menu_album_detail, "",
                false);
    }

    public void clearSingerItem() {
        updateMenuItem(R.string.pop_menu_singer_detail, "",
                false);
    }

    /**
     * 更新歌手或专集菜单
     *
     * @param menuItem 菜单项
     * @param info     待更新信息
     * @param enable true为有歌手详情或专辑信息
     */
    private void updateMenuItem(int menuItem, String info, boolean enable) {
        if (scrollMenu == null) {
            return;
        }
        List<MenuItem2> pages =
                scrollMenu.getTopMenuItems();

        if (pages == null || pages.isEmpty()) { // 尚未初始化
            return;
        }

        com.zaltatro.android.app.player.view.PlayerMenuItem item = null;
        for (MenuItem2 page : pages) {
            if (page == null || page.getPage() == null ||
                    !(page.getPage() instanceof ItemPage)) {
                continue;
            }
            List<com.zaltatro.android.app.player.view.PlayerMenuItem> pageItems = ((ItemPage) page.getPage()).getItems();
            if (pageItems == null || pageItems.isEmpty()) { // 该页尚未初始化
                continue;
            }
            for (com.zaltatro.android.app.player.view.PlayerMenuItem i : pageItems) {
                if (menuItem == i.getTitleRes()) {
                    item = i;
                    break;
                }
            }
        }

        if (item != null) {
            item.setSubTitle(info);
            item.setEnable(enable);

            scrollMenu.refresh();
        }
    }

    /**
     * Collapses the menu with animation at once. The trace event and photo display mode 1 are
     * applied 300 ms later on the view's handler, which outlasts the 200 ms hide animation.
     */
    private void scheduleFullScreenPhoto(View v) {
        setMenuCollapsed(true, true);
        v.postDelayed(new Runnable() {
            public void run() {
                if (DebugLog.isDebug)
                    DebugLog.log("menu_trace", "播放页更多写真全屏写真");

                traceReporter.report(TraceEvents.PHOTO_FULL_SCREEN);
                QualitySettings.getInstance().setPhotoDisplayMode(1);
            }
        }, 300L);
    }

    /**
     * With decoder support, the boost button shows checked or unchecked only on speaker output at
     * maximum volume. In every other case it shows disabled and boost is switched off. immediately
     * is passed on to that switch-off.
     */
    public void updateVolumeControl(boolean immediately) {
        if (KGSystemUtil.isSupportedKugouDecoder()) {
            setVolumeEnabled(true);
            if (!DisplayUtils.isEarphoneMode(activity)
                    && DisplayUtils.isVolumeMax(activity)) {
                if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                    scrollMenu.oneKeyIncreaseDisable.setImageResource(
                            R.drawable.btn_onekeyincrease_volumn_checked);
                } else {
                    scrollMenu.oneKeyIncreaseDisable.setImageResource(
                            R.drawable.btn_onekeyincrease_volumn_uncheck);
                }
            } else {
                scrollMenu.oneKeyIncreaseDisable.setImageResource(
                        R.drawable.btn_onekeyincrease_volumn_disabled);
                AudioPlaybackUtils.setOneKeyBoost(activity, false, immediately);
            }
        } else {
            setVolumeEnabled(false);
        }
    }

    /**
     * Receives true or false from updateVolumeControl but has an empty body, so it changes
     * nothing.
     */
    private void setVolumeEnabled(boolean enable) {
    }

    /**
     * The push-in animation is loaded once and cached. The menu and its group are made visible and
     * the blur view and background callback are refreshed before the slide starts.
     */
    public void showMenu() {
        if (pushInAnimation == null) {
            pushInAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.push_bottom_in);
            pushInAnimation.setDuration(200);
        }

        scrollMenu.setVisibility(View.VISIBLE);
        getMenuGroup().setVisibility(View.VISIBLE);
        updateBlurView();
        registerProgressListener();
        scrollMenu.startAnimation(pushInAnimation);

        // The listener is attached after the animation has started and all its callbacks are
        // empty.
        pushInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Collapses with animation and with the hide listener.
     */
    void collapseMenu() {
        setMenuCollapsed(true, true);
    }

    /**
     * The fragment is told first, then the menu hides. When listener is true, the menu's hide
     * listener finishes the job by hiding the panel and, after any animation, setting the group
     * GONE.
     */
    public void setMenuCollapsed(boolean animation, boolean listener) {
        playerFragment.onMenuHidden(scrollMenu.getMenuGroup());

        this.scrollMenu.hide(animation, listener);
    }

    /**
     * Returns false without touching the view when the fragment has the menu disabled. Otherwise
     * it rebuilds the pages, syncs the volume bar and refreshes before showing, so the menu opens
     * with current items and volume.
     */
    boolean tryShowMenu() {
        if (!playerFragment.menuEnabled) {
            return false;
        }

        playerFragment.onMenuShown(scrollMenu.getMenuGroup());
        scrollMenu.setMenuItems(this.buildMenuPages());

        syncProgressWithPlayer();

        scrollMenu.refresh();
        showMenu();

        return true;
    }

    /**
     * Does nothing if the menu has not been inflated. The fixed false and null arguments leave the
     * other source fields unset.
     */
    void updateSongInfo(String songName, String singerName, String imgUrl) {
        if (this.scrollMenu != null) {
            this.scrollMenu.updateSongSource(songName, singerName, false, null, false, imgUrl);
        }
    }

    void setSongSourceInfo(SongSourceHelper.SourceInfo sourceInfo) {
        if (this.scrollMenu != null) {
            this.scrollMenu.setSongSourceInfo(sourceInfo);
        }
    }

    /**
     * Posts command 81 with a callback that reads args[0] as an Integer colour and applies it as
     * the panel background. It runs on every showMenu.
     */
    private void registerProgressListener() {
        EventPoster.postPlayerEvent(
                new ExtendedCommandEvent((short) 81,
                        new com.zaltatro.android.app.player.event.command.BaseCommand<Void>(new Void[]{}) {
                            public void execute(Object... args) {
                                int bgColor = (Integer) args[0];
                                setPanelBackground(bgColor);
                            }
                        }));
    }

    /**
     * Setting progress here goes through onProgressChanged with suppressProgressCallback false, so
     * it changes the volume as long as the fragment is visible.
     */
    public void setProgress(int progress) {
        this.scrollMenu.volumeSeeker.setProgress(progress);
    }

    public int getProgress() {
        return this.scrollMenu.volumeSeeker.getProgress();
    }

    public int getMax() {
        return this.scrollMenu.volumeSeeker.getMax();
    }

    /**
     * Moves the bar by 10 on the DLNA 0 to 100 scale, or by one stream step locally. SeekBar
     * clamps the result to its range, so stepping past the maximum stays at max.
     */
    public void stepProgressForward() {
        if (PlaybackServiceUtil.isDlnaConnected()) {
            scrollMenu.volumeSeeker.setProgress(
                    PlaybackServiceUtil.getDlnaVolume() + 10);
        } else {
            scrollMenu.volumeSeeker.setProgress(
                    SystemUtils.getCurrentVolume(activity) + 1);
        }
    }

    /**
     * Mirror of stepProgressForward: 10 down for DLNA, one step down locally. The SeekBar clamps
     * values below 0 to 0.
     */
    public void stepProgressBack() {
        if (PlaybackServiceUtil.isDlnaConnected()) {
            scrollMenu.volumeSeeker.setProgress(
                    PlaybackServiceUtil.getDlnaVolume() - 10);
        } else {
            scrollMenu.volumeSeeker.setProgress(
                    SystemUtils.getCurrentVolume(activity) - 1);
        }
    }

    /**
     * Syncs the bar only while the menu is visible. tryShowMenu syncs it again on opening.
     */
    public void refreshProgressIfVisible() {
        if (isMenuReady()) {
            syncProgressWithPlayer();
        }
    }

    /**
     * The max is set before the progress so the new value is not clamped by the old range. For
     * example, moving from DLNA (max 100, progress 60) to a local stream of 15 steps at 7 gives
     * max 15, then progress 7. The flag is lowered again only after both writes.
     */
    void syncProgressWithPlayer() {
        suppressProgressCallback = true;
        int musicVolume = PlayerUtils.getMaxVolume(activity);
        int currentMusicVolume = PlayerUtils.getCurrentVolume(activity);
        if (PlaybackServiceUtil.isDlnaConnected()) {
            scrollMenu.volumeSeeker.setMax(100);
            scrollMenu.volumeSeeker.setProgress(PlaybackServiceUtil.getDlnaVolume());
        } else {
            scrollMenu.volumeSeeker.setMax(musicVolume);
            scrollMenu.volumeSeeker.setProgress(currentMusicVolume);
        }
        this.suppressProgressCallback = false;
    }

    /** 一页菜单项 */
    class ItemPage implements com.zaltatro.android.app.player.domain.menu.ScrollMenu.ItemViewProvider {
        /**
         * Holds the subList view passed in by buildMenuPages, not a copy.
         */
        private List<com.zaltatro.android.app.player.view.PlayerMenuItem>
                items;

        public ItemPage(List<com.zaltatro.android.app.player.view.PlayerMenuItem> items) {
            this.items = items;
        }

        public List<com.zaltatro.android.app.player.view.PlayerMenuItem> getItems() {
            return items;
        }

        /**
         * Builds a new 4 by 4 grid each time it is called, so each page can show up to 16 cells.
         * buildMenuPages fills at most 8 of them per page.
         */
        public View createView() {
            MenuItemGrid menuItemsView = new MenuItemGrid(activity);
            menuItemsView.setGridSize(4,
                    4);
            menuItemsView.setItems(items,
                    R.layout.viper_player_menu_subitem_layout);

            return menuItemsView;
        }
    }
}
