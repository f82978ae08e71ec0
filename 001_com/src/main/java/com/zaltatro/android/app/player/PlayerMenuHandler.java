/*
 * Drives the player page's pop-up menu: a ScrollMenu inflated lazily from a ViewStub that shows
 * pages of PlayerMenuItems, a volume seek bar and a one-key volume boost button.
 * showMenuIfAvailable builds the items with getMenuItems, syncs the seek bar with the device or
 * DLNA volume, redraws the menu and slides it in; dismissMenu hides it again. The update, set and
 * clear methods find items by their title string resource across all pages, change their subtitle,
 * enabled flag or icon, then refresh the menu. Volume flows both ways: seek bar callbacks set the
 * playback volume, and syncProgressWithPlayer writes the player's volume into the bar under the
 * updatingProgress guard.
 */
package com.zaltatro.android.app.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.player.domain.menu.MenuItem2;
import com.zaltatro.android.app.player.domain.menu.ScrollMenu;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.command.BaseCommand;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.cover.SongSourceHelper;
import com.zaltatro.android.app.player.view.MenuItemGrid;
import com.zaltatro.android.app.player.view.PlayerMenuItem;
import com.zaltatro.android.app.volume.VolumeSyncUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.android.app.player.util.LyricLoadManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the menu's buttons, its volume seek bar and its pager; initMenu registers this one
 * object for all three.
 */
public class PlayerMenuHandler
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ViewPager.OnPageChangeListener {
    private Activity activity;

    private PlayerMenuItem.OnItemClickListener itemListener;

    private ScrollMenu.MenuHideListener hideListener;

    private ScrollMenu menu;

    private Animation animation;

    private OldPlayerFragment fragment;

    // 进度是否被PlayerMenuHandler修改过
    private boolean updatingProgress;

    /**
     * Time in ms of the last click that onClick handled; clicks within 500 ms of it are dropped.
     */
    private long lastClickTime;

    /**
     * Shared handler returned by getInstance; after release it is null and the old object no
     * longer holds the activity or fragment.
     */
    private static volatile PlayerMenuHandler instance;

    /**
     * ViewStub.inflate can run only once, so getMenuItems calls initMenu only while menu is still
     * null.
     */
    private ViewStub menuStub;

    /**
     * Created on the first setSpecial call that has a non-empty URL and an activity, then reused
     * for later covers.
     */
    private ImageLoader coverLoader;

    public static PlayerMenuHandler getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static void release() {
        if (instance == null) {
            return;
        }

        instance.fragment = null;
        instance.activity = null;
        instance = null;
    }

    /**
     * Must run before any method that touches menu directly, such as showMenu or
     * setVolumeProgress; getMenuItems is the path that triggers it.
     */
    private void initMenu() {
        menu = (ScrollMenu) menuStub.inflate();

        menu.setMenuBtnClickListener(this);
        menu.setmVolumeSeekerListener(this);
        menu.setOnPageChangeListener(this);

        // Runs after inflation because it touches menu.oneKeyIncreaseDisable.
        updateVolumeButton(false);
    }

    /**
     * Builds the menu pages: the album, singer, add-to-playlist and song-details items, added only
     * when the play queue is non-empty, split into pages of at most 8. With an empty queue the
     * list is empty, totalPage is ceil(0 / 8F) = 0 and an empty page list is returned. Also
     * rewinds the menu to its first page without animation and hands it the hide listener.
     */
    public List<MenuItem2> getMenuItems() {
        if (menu == null)
            initMenu();

        boolean cannotUseFeature = (PlaybackServiceUtil.getQueueSize() <= 0);
        List<PlayerMenuItem> menuItems = new ArrayList<PlayerMenuItem>();

        PlayerState.refresh();

        if (!cannotUseFeature) {
            menuItems.add(new PlayerMenuItem(
                    R.string.pop_menu_album_detail,
                    R.drawable.kg_player_menu_album_selector,
                    itemListener));
        }

        if (!cannotUseFeature) {
            menuItems.add(new PlayerMenuItem(
                    R.string.pop_menu_singer_detail,
                    R.drawable.kg_player_menu_singer_selector,
                    itemListener));
        }

        if (!cannotUseFeature) {
            menuItems.add(new PlayerMenuItem(
                    R.string.player_menu_add_to_list,
                    R.drawable.kg_player_menu_add_to_playlist_selector,
                    itemListener));
        }

        if (!cannotUseFeature) {
            menuItems.add(new PlayerMenuItem(
                    R.string.player_menu_song_detail,
                    R.drawable.kg_player_menu_details_selector,
                    itemListener));
        }
        // 分页，将所有项填入
        int totalPage = (int) Math.ceil(menuItems.size() / 8F);

        int size = menuItems.size();

        List<MenuItem2> pages = new ArrayList<MenuItem2>(totalPage);
        // For 10 items totalPage is ceil(10 / 8F) = 2: page 0 takes indices 0 to 8, and page 1
        // takes 8 to 10 after its toIndex of 16 is clamped to size.
        for (int i = 0; i < totalPage; i++) {
            int fromIndex = i * 8;
            int toIndex = (i + 1) * 8;
            if (toIndex > size) {
                toIndex = size;
            }

            // subList是list的一个视图，是原list的一部分，对subList的修改会体现在原list上
            List<PlayerMenuItem> page = menuItems.subList(fromIndex, toIndex);

            // updateItemText and updateItemIcon later reach items through these adapters, so the
            // PlayerMenuItem objects put here are the ones they change.
            pages.add(new MenuItem2(new MenuPageAdapter(page)));
        }

        menu.scrollToPage(0, false);
        menu.setHideListener(hideListener);
        return pages;
    }

    public void hideMenu() {
        if (menu != null)
            menu.hide(false, true);
    }

    /**
     * Rebuilds the items only while the menu is visible; in debug mode it logs how many ms the
     * rebuild took, and t1 stays 0 otherwise.
     */
    public void refreshMenuItems() {
        long t1 = DebugLog.isDebugMode() ? System.currentTimeMillis() : 0;
        if (menu != null && isMenuShowing()) {
            menu.setMenuItems(getMenuItems());
        }
        if (DebugLog.isDebugMode()) {
            DebugLog.log("zlx_dev8", "coast time: " + (System.currentTimeMillis() - t1));
        }
    }

    /**
     * Called from the event 81 callback posted by postVolumeUpdate; menu must already be inflated.
     */
    public void setPanelBackground(int bgColor) {
        menu.setPanelBackground(bgColor);
    }

    /**
     * Takes the blur view from the fragment each time the menu is shown, so a fragment must be
     * attached.
     */
    public void updateBlurView() {
        menu.setBlurView(fragment.getBlurView());
    }

    public View getMenuGroup() {
        return menu.getMenuGroup();
    }

    public boolean isMenuShowing() {
        return PlayerUtils.isVisible(menu);
    }

    /**
     * Ignores a click that comes less than 500 ms after the last handled one: clicks at 1000 ms
     * and 1300 ms handle only the first. The boost button goes to KGSystemUtil.processOneKeyInc;
     * the close button dismisses with animation, counted as a user cancel.
     */
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500L)
            return;

        lastClickTime = System.currentTimeMillis();

        int id = v.getId();
        if (id == R.id.player_menu_volume_onekeyincrease_disable) {
            KGSystemUtil.processOneKeyInc(activity, menu.oneKeyIncreaseDisable);

        } else {
            if (id == R.id.player_menu_dialog_close) {
                closeMenu();
            }
        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity,
                EasyTraceIds.PLAYER_VOLUME_ADJUST).setSource("播放页"));
        if (PlaybackServiceUtil.isDlnaConnected()) {
            int progress = (int) (menu.volumeSeeker.getProgress() * 1f / menu.volumeSeeker.getMax() * 100);
            if (DebugLog.debugEnabled)
                DebugLog.log("DLNA", "onStopTrackingTouch percent = " + progress);
            PlaybackServiceUtil.setDlnaVolume(progress);
        }
    }

    /**
     * Applies the local volume only when the change does not come from syncProgressWithPlayer, the
     * fragment is visible and no DLNA device is connected. It then sets the mute icon at 0,
     * refreshes the boost button and sets the volume sync flag.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Read before the volume is applied, so the comparison below can tell whether this call
        // changed the system volume.
        int oldSysVolume = SystemUtils.getCurrentVolume(activity);
        if (!updatingProgress && fragment.isVisible()) {
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("111", " onProgressChanged : " + progress + " / "
                        + fromUser);
            }
            if (!PlaybackServiceUtil.isDlnaConnected())
                AudioPlaybackUtils.setVolume(progress);
        }

        if (progress == 0)
            menu.volumeIcon.setImageResource(R.drawable.kg_ic_player_menu_volume_close);
        else
            menu.volumeIcon.setImageResource(R.drawable.kg_ic_player_menu_volume);

        // A change made from code, such as by setVolumeProgress or increaseVolume, arrives with
        // fromUser false and is passed on as isSlide true.
        if (fromUser)
            updateVolumeButton(false);
        else
            updateVolumeButton(true);

        int current = SystemUtils.getCurrentVolume(activity);
        // The sync flag is cleared when the system volume moved during this call or already sits
        // at its maximum, and set otherwise; e.g. old 5, new 6 clears it.
        if (oldSysVolume != current || current == SystemUtils.getMaxVolume(activity)) {
            VolumeSyncUtil.setVolumeSyncFlag(false);
        } else {
            VolumeSyncUtil.setVolumeSyncFlag(true);
        }
    }

    /**
     * The three pager callbacks are empty; page changes need no handling here.
     */
    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {

    }

    /**
     * 更新专辑菜单的显示文本
     */
    public void updateAlbumDetail(String albumName, boolean enabled) {
        // Only non-empty names are shortened with SystemUtils.ellipsize; a null or empty name
        // leaves displayName null as the subtitle.
        String displayName = null;
        if (!TextUtils.isEmpty(albumName))
            displayName = SystemUtils.ellipsize(activity, albumName, 4, false);

        updateItemText(R.string.pop_menu_album_detail, displayName, enabled);
    }

    /**
     * The singer name is passed on unshortened, unlike the album name.
     */
    public void updateSingerDetail(String displayName, boolean enabled) {
        updateItemText(R.string.pop_menu_singer_detail, displayName, enabled);
    }

    /**
     * Clearing sets an empty subtitle and disables the item until new details arrive.
     */
    public void clearAlbumDetail() {
        updateItemText(R.string.pop_menu_album_detail, "", false);
    }

    public void clearSingerDetail() {
        updateItemText(R.string.pop_menu_singer_detail, "", false);
    }

    /** Clears what the menu shows of the song: its album and singer. */
    public void reset() {
        clearAlbumDetail();
        clearSingerDetail();
    }

    /**
     * Puts the playing song on the menu before its details are loaded: the singer split from the
     * track name and the album name when one is known.
     */
    public void bindSong(String trackName, String albumName, String hash) {
        // The singer is the first entry getAllHosts returns for the track name. The singer item is
        // enabled only when both hash and singer are non-empty, so an empty hash shows the singer
        // but leaves the item disabled.
        String singer = null;
        if (!TextUtils.isEmpty(trackName)) {
            String[] parts = BackgroundServiceUtil.getAllHosts(trackName);
            if (parts != null && parts.length > 0) {
                singer = parts[0];
            }
        }
        updateSingerDetail(singer, !TextUtils.isEmpty(hash) && !TextUtils.isEmpty(singer));
        updateAlbumDetail(albumName, !TextUtils.isEmpty(albumName));
    }

    /** Shows the loaded album and singer names of the song on their items. */
    public void setSongInfo(LyricLoadManager.LyricLoadRequest info) {
        if (info == null) {
            return;
        }
        // An empty singerName keeps the current singer text, but the album is always written: an
        // empty albumName blanks and disables the album item.
        if (!TextUtils.isEmpty(info.singerName)) {
            updateSingerDetail(info.singerName, true);
        }
        updateAlbumDetail(info.albumName, !TextUtils.isEmpty(info.albumName));
    }

    /** Shows the singer's avatar (a local file) on the singer item; hand redraws the menu now. */
    public void setSingerAvatar(String path, boolean hand) {
        // An empty path passes null, which puts the default icon back; BitmapFactory.decodeFile
        // also returns null for a file it cannot decode.
        updateItemIcon(R.string.pop_menu_singer_detail,
                TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path), hand);
    }

    public void clearSingerAvatar() {
        updateItemIcon(R.string.pop_menu_singer_detail, null, true);
    }

    /**
     * Shows the cover of the song's hot playlist on the add-to-playlist item: at once when it is
     * cached, else once ImageLoader has fetched it into CommonConstants.IMAGE_DIR.
     */
    public void setSpecial(String coverUrl, final boolean hand) {
        // Runs after release too, when activity is null, and then just restores the default icon.
        if (TextUtils.isEmpty(coverUrl) || activity == null) {
            clearSpecial();
            return;
        }
        if (coverLoader == null) {
            coverLoader = new ImageLoader(activity);
        }
        // The cache file name comes from the URL through StringUtils.toFileName under IMAGE_DIR,
        // so the same URL always maps to the same file.
        Bitmap cover = coverLoader.loadBitmap(coverUrl,
                CommonConstants.IMAGE_DIR + StringUtils.toFileName(coverUrl),
                new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap result, String imageUrl) {
                        updateItemIcon(R.string.player_menu_add_to_list, result, hand);
                    }
                });
        if (cover != null) {
            updateItemIcon(R.string.player_menu_add_to_list, cover, hand);
        }
    }

    public void clearSpecial() {
        updateItemIcon(R.string.player_menu_add_to_list, null, true);
    }

    /** Redraws the menu's items, after the page's lyric colour changed. */
    public void refreshColor() {
        if (menu != null) {
            menu.refresh();
        }
    }

    /** Puts the image on the item titled resId (the icon again for null); refresh redraws the menu. */
    private void updateItemIcon(int resId, Bitmap bitmap, boolean refresh) {
        // Unlike updateItemText, the image is set on every item with that title on every page, and
        // refresh is optional.
        if (menu == null || menu.getTopMenuItems() == null)
            return;
        for (MenuItem2 menuItem : menu.getTopMenuItems()) {
            if (menuItem == null || !(menuItem.getPage() instanceof MenuPageAdapter))
                continue;
            for (PlayerMenuItem item : ((MenuPageAdapter) menuItem.getPage()).getItems()) {
                if (item.getTitleRes() == resId) {
                    item.setIconBitmap(bitmap);
                }
            }
        }
        if (refresh) {
            menu.refresh();
        }
    }

    /**
     * 更新菜单的字符串内容
     */
    private void updateItemText(int resId, String text, boolean enabled) {
        // Changes one item only: each page's loop stops at its first match, but a match on a later
        // page replaces temp, so the last page's match wins. Nothing is refreshed when no item has
        // that title.
        if (menu == null)
            return;

        // 获取菜单项容器，包含分页的信息
        List<MenuItem2> menuItems = menu.getTopMenuItems();
        if (menuItems == null || menuItems.isEmpty())
            return;

        PlayerMenuItem temp = null;
        for (MenuItem2 menuItem : menuItems) {
            if (menuItem == null || menuItem.getPage() == null
                    || !(menuItem.getPage() instanceof MenuPageAdapter))
                continue;

            // 获得每页的菜单项集合
            MenuPageAdapter menuPageAdapter = (MenuPageAdapter) menuItem.getPage();
            List<PlayerMenuItem> playerMenuItems = menuPageAdapter.getItems();
            if (playerMenuItems == null || playerMenuItems.isEmpty())
                continue;

            // 查找对应项
            for (PlayerMenuItem item : playerMenuItems) {
                if (resId == item.getTitleRes()) {
                    temp = item;
                    break;
                }
            }
        }

        if (temp != null) {
            temp.setSubTitle(text);
            temp.setEnable(enabled);
            menu.refresh();
        }

    }

    /**
     * When KGSystemUtil.isSupportedKugouDecoder returns true the boost container is shown: in
     * earphone mode or below the maximum volume, boost is switched off and drawn disabled,
     * otherwise it is drawn checked or unchecked from the current boost state. Otherwise the
     * container is hidden. menu must be inflated.
     */
    public void updateVolumeButton(boolean isSlide) {
        if (KGSystemUtil.isSupportedKugouDecoder()) {
            setVolumeContainerVisible(true);
            if (DisplayUtils.isEarphoneMode(activity) || !DisplayUtils.isVolumeMax(activity)) {
                menu.oneKeyIncreaseDisable.setImageResource(
                        R.drawable.btn_onekeyincrease_volumn_disabled);
                AudioPlaybackUtils.setOneKeyBoost(activity, false, isSlide);
            } else {
                if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                    menu.oneKeyIncreaseDisable.setImageResource(
                            R.drawable.btn_onekeyincrease_volumn_checked);
                } else {
                    menu.oneKeyIncreaseDisable.setImageResource(
                            R.drawable.btn_onekeyincrease_volumn_uncheck);
                }
            }
        } else {
            setVolumeContainerVisible(false);
        }

    }

    /**
     * findViewById may return null when the layout lacks the container, and then nothing changes.
     */
    private void setVolumeContainerVisible(boolean isVisible) {
        View oneKeyIncreaseContainer = menu.findViewById(
                R.id.btn_onekey_increase_volumn_container);
        if (null != oneKeyIncreaseContainer) {
            oneKeyIncreaseContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the slide-in animation once with a 200 ms duration and reuses it afterwards. Shows the
     * menu and its group, refreshes the blur view, asks for the panel colour through event 81,
     * then starts the animation; menu must already be inflated.
     */
    public void showMenu() {
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
            animation.setDuration(200L);
        }

        menu.setVisibility(View.VISIBLE);

        getMenuGroup().setVisibility(View.VISIBLE);

        updateBlurView();

        postVolumeUpdate();

        menu.startAnimation(animation);
        // All three callbacks are empty, so the end of the animation triggers nothing.
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Same as the close button: animated, and counted as a user cancel.
     */
    void closeMenu() {
        dismissMenu(true, true);
    }

    /**
     * The fragment ignores the menu group before it hides; showMenuIfAvailable undoes this with
     * unignoreView before showing it again.
     */
    public void dismissMenu(boolean withAnim, boolean userCancel) {
        fragment.ignoreView(menu.getMenuGroup());
        menu.hide(withAnim, userCancel);
    }

    /**
     * Returns false and shows nothing when the lyric panel is ready or the fragment is not on its
     * first page. Otherwise the order matters: getMenuItems inflates the menu on first use, so
     * every later step can touch menu; the volume is synced before showMenu makes the menu
     * visible.
     */
    boolean showMenuIfAvailable() {
        if ((fragment.isLyricPanelReady()) || !fragment.isFirstPage)
            return false;

        List<MenuItem2> items = getMenuItems();
        fragment.unignoreView(menu.getMenuGroup());
        menu.setMenuItems(items);

        syncProgressWithPlayer();

        // 更新专辑菜单显示文本
        menu.refresh();

        showMenu();

        return true;
    }


    /**
     * Does nothing until the menu is inflated; the fixed false, null and false arguments go to
     * ScrollMenu unchanged.
     */
    void updateSongText(String albumId, String songName, String singerName) {
        if (menu == null) {
            return;
        }

        menu.updateSongSource(
                albumId, songName, false, null, false, singerName);
    }

    /**
     * Does nothing until the menu is inflated, so info set earlier is not kept.
     */
    void setSongSourceInfo(SongSourceHelper.SourceInfo sourceInfo) {
        if (menu == null) {
            return;
        }

        menu.setSongSourceInfo(sourceInfo);
    }

    // 发送事件 81，回调参数为面板背景色
    private void postVolumeUpdate() {
        // Sends a callback rather than a value: whichever handler takes event 81 calls execute
        // with the colour as args[0], which is unboxed from an Integer.
        EventPoster.postPlayerEvent(new CommandEvent(
                (short) 81,
                new BaseCommand<Void>(new Void[0]) {
                    @Override
                    public void execute(Object... args) {
                        int bgColor = (Integer) args[0];

                        setPanelBackground(bgColor);
                    }
                }));
    }

    /**
     * SeekBar.setProgress calls onProgressChanged with fromUser false, so the local volume is
     * applied unless updatingProgress is set.
     */
    public void setVolumeProgress(int progress) {
        menu.volumeSeeker.setProgress(progress);
    }

    public int getVolumeProgress() {
        return menu.volumeSeeker.getProgress();
    }

    public int getVolumeMax() {
        return menu.volumeSeeker.getMax();
    }

    /**
     * Steps 10 under DLNA, where the bar runs from 0 to 100, and 1 otherwise; setProgress clamps
     * into range, so 95 + 10 becomes 100. The new progress reaches onProgressChanged, which
     * applies the local volume.
     */
    public void increaseVolume() {
        if (PlaybackServiceUtil.isDlnaConnected()) {
            menu.volumeSeeker.setProgress(PlaybackServiceUtil.getDlnaVolume() + 10);

        } else {
            menu.volumeSeeker.setProgress(
                    SystemUtils.getCurrentVolume(activity) + 1);
        }
    }

    /**
     * Mirrors increaseVolume; setProgress clamps below at 0, so DLNA volume 5 - 10 becomes 0.
     */
    public void decreaseVolume() {
        if (PlaybackServiceUtil.isDlnaConnected()) {
            menu.volumeSeeker.setProgress(PlaybackServiceUtil.getDlnaVolume() - 10);

        } else {
            menu.volumeSeeker.setProgress(SystemUtils.getCurrentVolume(activity) - 1);
        }
    }

    /**
     * Keeps the bar in step with volume changed elsewhere, but only while the menu is visible.
     */
    public void refreshProgressIfShowing() {
        if (this.isMenuShowing())
            syncProgressWithPlayer();
    }

    /**
     * updatingProgress is true while the bar is written, so onProgressChanged does not apply these
     * values back as a volume change. The max is set before the progress, so it is not clamped by
     * the old max: switching from a max of 15 to DLNA volume 60 first sets 100, then 60.
     */
    void syncProgressWithPlayer() {
        updatingProgress = true;
        int maxVolume = PlayerUtils.getMaxVolume(activity);
        int currVolume = PlayerUtils.getCurrentVolume(activity);

        if (PlaybackServiceUtil.isDlnaConnected()) {
            // DLNA 模式下音量按百分比显示
            menu.volumeSeeker.setMax(100);
            menu.volumeSeeker.setProgress(PlaybackServiceUtil.getDlnaVolume());

        } else {
            menu.volumeSeeker.setMax(maxVolume);
            menu.volumeSeeker.setProgress(currVolume);
        }

        updatingProgress = false;
    }

    /**
     * Supplies one page's view: createView builds a new 4 by 4 MenuItemGrid of this page's items
     * with player_menu_subitem_layout on every call.
     */
    class MenuPageAdapter implements ScrollMenu.ItemViewProvider {
        private List<PlayerMenuItem> items;

        public MenuPageAdapter(List<PlayerMenuItem> items) {
            this.items = items;
        }

        public List<PlayerMenuItem> getItems() {
            return items;
        }

        @Override
        public View createView() {
            MenuItemGrid page = new MenuItemGrid(activity);
            page.setGridSize(4, 4);
            page.setItems(items, R.layout.player_menu_subitem_layout);
            return page;
        }
    }
}
