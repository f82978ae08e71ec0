/*
 * Shows local songs filtered by one classification, chosen by the "classification_key" argument:
 * key 1 lists by singer, 4 by album, 3 by folder, and other keys fall through to default handling.
 * onViewCreated reads the arguments, sets up a header entry that opens an online singer or album
 * page, and sets the search keyword; loadClassificationData then queries LocalMusicDao on
 * TaskExecutor and hands the list to the base class through sendMusicListMessage. Picking a sort
 * item saves the sort type in SettingPreferences and posts message 7 or 8, and handleMessage2
 * answers either one by querying again. classificationKey, classificationValue and classification
 * are shared by the click handlers, menu, statistics and queries. A MusicUrlCache entry keyed by
 * the class name lives from onCreate to onDestroy.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.EncryptSongBarDelegate.EncryptSongBarCallback;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.localmusic.invalid.AbsInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.LocalInvalidMusicFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 按歌手、专辑或文件夹分类的本地音乐列表
 */
public class MyLocalMusicSortedListFragment extends
        BaseLocalMusicListFragment implements TitleBarDelegate.MenuListener {
    /**
     * -1 means no classification. It is set from the arguments in onViewCreated and again on every
     * loadClassificationData call, and it picks the branch in header setup, statistics, menu, sort
     * type and queries.
     */
    private int classificationKey = -1;
    /**
     * The filter handed to LocalMusicDao. It is assigned only in loadClassificationData, and only
     * when the key is not -1.
     */
    private String classificationValue;
    /**
     * May be null when the "classification_class" argument is missing; the album header image and
     * the album click both check for null before using it.
     */
    private SongEntity classification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under the class name, and onDestroy unregisters that same name.
        MusicUrlCache.register(this.getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    protected void initDelegates3() {
        super.initDelegates3();
        enableRxLifeDelegate();
        // 添加加密歌曲提示栏
        enableEncryptSongBarDelegate(1, new EncryptSongBarCallback() {
            @Override
            public void onBarClick() {
                // Stores the adapter's currently visible music as pending through the static
                // setter before LocalInvalidMusicFragment is started.
                AbsInvalidMusicFragment.setPendingMusic(adapter.getVisibleMusic());
                startFragment(LocalInvalidMusicFragment.class, null);
            }

            @Override
            public int getInvalidCount() {
                // Reports zero while the adapter does not exist yet.
                return (adapter != null ? adapter.getVisibleMusic().size() : 0);
            }

            @Override
            public boolean isEditMode() {
                return false;
            }

            public void onEditChanged(boolean isEditable) {

            }

            @Override
            public void onDataChanged() {
                // The selection is cleared before the count is read. A non-zero count updates the
                // selection display; otherwise the page goes back to its normal state. The bar
                // refreshes in both cases.
                adapter.clearSelection();
                if (adapter.getSelectedCount() > 0) {
                    updateSelectionCount(adapter.getSelectedCount());
                } else {
                    onResetState();
                }
                getEncryptSongBarDelegate().refresh();
            }

            public boolean isSelectAll() {
                return false;
            }
        });
        // Runs after enableEncryptSongBarDelegate, so the delegate and its callback exist when
        // init is called.
        getEncryptSongBarDelegate().init();
        // 修改搜索栏
        getEditModeDelegate().setSearchIcon(R.drawable.local_search_icon, getResources()
                .getDimensionPixelSize(R.dimen.search_icon_margin_right));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicUrlCache.unregister(this.getClass().getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after super.onActivityCreated has finished the base setup.
        initBarState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated, so the base setup already sees page 35 (unless the
        // arguments carry activity_index_key).
        activityIndex = 35;
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The arguments must be present: getArguments() is dereferenced with no null check here
        // and in the reads below.
        classification = (SongEntity) getArguments().getSerializable(
                "classification_class");
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 1;
        // Message what=1, arg1=1 is handled by workHandler 500 ms after the view is created.
        workHandler.sendMessageDelayed(msg, 500);
        // A missing key gives -1, which goes to the default branch.
        classificationKey = getArguments().getInt("classification_key", -1);
        switch (classificationKey) {
            case 1:
                // Singer header, chosen in this order: a known artist id opens the singer by id;
                // otherwise a non-empty name other than the unknown-artist string opens the singer
                // by name; otherwise the entry is hidden.
                int singerId = getArguments().getInt("artist_id", -1);
                String singerName = getArguments().getString("artist_name", "");
                String avatarUrl = getArguments().getString("artist_img_url", "");
                String singerValue = getArguments().getString(
                        "classification_value");
                if (singerId != -1) {
                    singerLibViews.itemView.setVisibility(View.VISIBLE);
                    loadHeaderImage(avatarUrl, 1);
                    bindSingerClick(singerId, singerName);
                } else if (!TextUtils.isEmpty(singerValue)
                        && !singerValue.equals(getString(R.string.unknown_artist_name))) {
                    singerLibViews.itemView.setVisibility(View.VISIBLE);
                    loadHeaderImage(avatarUrl, 1);
                    bindClassificationClick(singerValue, 1);
                } else {
                    view.findViewById(R.id.enter_singer_lib_layout).setVisibility(View.GONE);
                }
                // The list adapter and the search adapter get the same keyword, so both report the
                // same source.
                adapter
                        .setSearchKeyword("本地音乐/歌手");
                getSearchDelegate().getSearchAdapter().setSearchKeyword(
                        "本地音乐/歌手");
                break;
            case 4:
                String albumValue = getArguments().getString(
                        "classification_value");
                // An empty value, "-1" or "0" means there is no real album, so both header views
                // are hidden.
                if (TextUtils.isEmpty(albumValue) || "-1".equals(albumValue) ||
                        "0".equals(albumValue)) {
                    singerLibViews.itemView.setVisibility(View.GONE);
                    view.findViewById(R.id.enter_singer_lib_layout).setVisibility(View.GONE);
                } else {
                    singerLibViews.itemView.setVisibility(View.VISIBLE);
                    // Only a real album shows the CD overlay image.
                    findViewById(R.id.iv_cd_black).setVisibility(View.VISIBLE);
                    // For type 4, loadHeaderImage ignores the value passed in and loads the cover
                    // from classification.
                    loadHeaderImage(albumValue, 4);
                    bindClassificationClick(albumValue, 4);
                }
                adapter
                        .setSearchKeyword("本地音乐/专辑");
                getSearchDelegate().getSearchAdapter().setSearchKeyword("本地音乐/专辑");
                break;
            case 3:
                singerLibViews.itemView.setVisibility(View.GONE);
                view.findViewById(R.id.enter_singer_lib_layout).setVisibility(View.GONE);
                adapter.setSearchKeyword("本地音乐/文件夹");
                getSearchDelegate().getSearchAdapter().setSearchKeyword("本地音乐/文件夹");
                break;
            // Only this branch registers the title menu listener, so only pages with keys other
            // than 1, 4 and 3 get the sort menu.
            default:
                singerLibViews.itemView.setVisibility(View.GONE);
                view.findViewById(R.id.enter_singer_lib_layout).setVisibility(View.GONE);
                getTitleDelegate().setMenuListener(this);
                break;
        }
        // Applies to every key, after the switch.
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                // A multi-tap scrolls the list back to the top when a list delegate exists.
                if (getListDelegate() != null) {
                    getListDelegate().scrollToTop();
                }
            }
        });
    }

    private void bindSingerClick(final int singerId, final String singerName) {
        // Offline mode is checked first: if it blocks access while a network exists, the offline
        // dialog is shown; with no network at all, a toast is shown. Only when neither check stops
        // it does SingerDetailFragment open with the singer id.
        singerLibViews.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isBlockedByOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("apm_from_page_source", "local");
                bundle.putInt("title_type_key", 2);
                bundle.putInt("activity_index_key", 36);
                bundle.putInt("singer_id_search", singerId);
                // Writes the identifier into this fragment's own arguments. A name "X" gives
                // "歌手页/X"; an empty name gives "歌手页".
                getArguments().putString("key_custom_identifier", "歌手页" + (TextUtils.isEmpty(singerName) ? "" : "/" + singerName));
                ViperUtils.setPlayPath("/本地音乐/歌手/" + singerName + "/查看歌手");
                startFragment(SingerDetailFragment.class, bundle);
                if (DebugLog.enabled) {
                    DebugLog.log("rowan", "点击歌手歌曲列表页的歌手入口");
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getActivity(),
                        EasyTraceIds.SINGER_ENTRY).setSource(getSourcePath()));
            }
        });
    }

    /**
     * 提取以“、”分隔的第1个艺人名
     */
    private String extractFirstSinger(String singer) {
        // A null or empty name, or one with no "、", is returned unchanged. Otherwise the first
        // non-empty piece is returned: "、A、B" splits into "", "A", "B" and yields "A". A string
        // such as "、、" splits into an empty array and is returned as it came in.
        if (TextUtils.isEmpty(singer) || !singer.contains("、")) {
            return singer;
        }
        String singers[] = singer.split("、");
        if (singers != null && singers.length > 0) {
            for (int i = 0; i < singers.length; i++) {
                if (!TextUtils.isEmpty(singers[i])) {
                    return singers[i];
                }
            }
        }
        return singer;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void reportPageStatistics() {
        // Keys other than 1, 4 and 3 send no page statistics.
        switch (classificationKey) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getApplicationContext(),
                        EasyTraceIds.LOCAL_CLASSIFY_SINGER));
                break;
            case 4:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getApplicationContext(),
                        EasyTraceIds.LOCAL_CLASSIFY_ALBUM));
                break;
            case 3:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getApplicationContext(),
                        EasyTraceIds.LOCAL_CLASSIFY_FOLDER));
                break;
        }

    }

    @Override
    protected void checkMusicFeesAndShow() {
        // When fees are enabled and the adapter has songs, the base check runs, the playing bar is
        // hidden and the encrypt-song bar is shown. In every other case the page is closed.
        if (MusicFeeHelper.isFeeEnabled() && adapter.hasMusic()) {
            super.checkMusicFeesAndShow();
            playingBar.setVisibility(View.GONE);
            getEncryptSongBarDelegate().setBarVisible(true);
        } else {
            finish();
        }
    }

    private void bindClassificationClick(final String value, final int type) {
        // Type 1 opens a singer page by name; type 4 opens the album from classification. Both run
        // the same offline-mode and network checks first.
        singerLibViews.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        if (NetworkUtils.isBlockedByOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                            DisplayUtils.showOfflineDialog(getContext());
                            return;
                        }
                        if (!DisplayUtils.isNetworkAvailable(getContext())) {
                            showToast(R.string.no_network);
                            return;
                        }
                        // Only the first name of a combined singer string is searched.
                        String singer = extractFirstSinger(value);
                        Bundle bundle = new Bundle();
                        bundle.putString("title_key", singer);
                        bundle.putString("apm_from_page_source", "local");
                        bundle.putInt("title_type_key", 2);
                        bundle.putInt("activity_index_key", 36);
                        bundle.putString("singer_search", singer);
                        // Unlike bindSingerClick, this identifier carries no singer name.
                        getArguments().putString("key_custom_identifier", "歌手页");
                        startFragment(SingerDetailFragment.class, bundle);
                        if (DebugLog.enabled) {
                            DebugLog.log("rowan", "点击歌手歌曲列表页的歌手入口");
                        }
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(
                                getActivity(),
                                EasyTraceIds.SINGER_ENTRY).setSource(getSourcePath()));
                        break;
                    case 4:
                        if (NetworkUtils.isBlockedByOfflineMode(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                            DisplayUtils.showOfflineDialog(getContext());
                            return;
                        }
                        if (!DisplayUtils.isNetworkAvailable(getContext())) {
                            showToast(R.string.no_network);
                            return;
                        }
                        // With a null classification, nothing opens, even when the network checks
                        // pass.
                        if (classification != null) {
                            // Type 2 opens the entry as a cloud playlist, using its list id and
                            // user id. Every other type opens AlbumDetailFragment with the album
                            // id.
                            if (classification.getType() == 2) {
                                Bundle albumdBundle = new Bundle();
                                albumdBundle.putInt("activity_index_key", 19);
                                albumdBundle
                                        .putString(
                                                "title_key",
                                                MyLocalMusicSortedListFragment.this.classification
                                                        .getTitle());
                                albumdBundle
                                        .putInt(
                                                "list_id",
                                                (int) MyLocalMusicSortedListFragment.this.classification
                                                        .getListId());
                                albumdBundle
                                        .putString(
                                                "playlist_name",
                                                MyLocalMusicSortedListFragment.this.classification
                                                        .getTitle());
                                albumdBundle
                                        .putInt("source_type", 3);
                                albumdBundle
                                        .putLong(
                                                "list_user_id",
                                                MyLocalMusicSortedListFragment.this.classification
                                                        .getListUserId());
                                albumdBundle
                                        .putInt("list_type", 2);
                                albumdBundle
                                        .putBoolean("from_discovery", false);
                                ViperUtils.setPlayPath(getSourcePath() + "/查看专辑");
                                startFragment(MyCloudMusicListFragment.class,
                                        albumdBundle);
                            } else {
                                if (DebugLog.enabled) {
                                    DebugLog.e("ELLIS", "type:" + MyLocalMusicSortedListFragment.this.classification.getType());
                                }
                                // The album-entry event is tracked before AlbumDetailFragment is
                                // started.
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                                        EasyTraceIds.ALBUM_ENTRY).setSource(getSourcePath()));
                                Bundle albumArgs = new Bundle();
                                albumArgs.putInt("albumid",
                                        (int) MyLocalMusicSortedListFragment.this.classification.getAlbumId());
                                albumArgs.putString("singer",
                                        MyLocalMusicSortedListFragment.this.classification.getSinger());
                                // Size argument 1 with true is used here, while loadHeaderImage
                                // uses 0 with false for the same image.
                                albumArgs.putString(
                                        "imageurl",
                                        DisplayUtils.getSizedImageUrl(
                                                getContext(),
                                                MyLocalMusicSortedListFragment.this.classification
                                                        .getImageUrl(), 1, true));
                                albumArgs.putString("mTitle",
                                        MyLocalMusicSortedListFragment.this.classification.getTitle());
                                albumArgs.putString("mTitleClass", MyLocalMusicSortedListFragment.this.classification.getTitle());
                                albumArgs.putBoolean(AlbumDetailFragment.KEY_FROM_LOCAL, true);
                                albumArgs.putString("apm_from_page_source", "local");
                                albumArgs.putBoolean("key_source_local_music", true);
                                StringBuilder b = new StringBuilder();

                                getArguments().putString("key_custom_identifier", b.toString());
                                // The play path is built from the album title.
                                ViperUtils.setPlayPath("/本地歌曲/专辑/" + classification.getTitle() + "/查看专辑");
                                startFragment(AlbumDetailFragment.class, albumArgs);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void loadHeaderImage(String value, int type) {
        // Type 1 loads the value as a URL with "{size}" replaced by "150", circle-cropped into the
        // singer icon view. Type 4 reuses the icon view already held by singerLibViews and loads
        // only when classification has an image URL. The label text is set in both cases.
        switch (type) {
            case 1:
                singerLibViews.icon = (ImageView) findViewById(R.id.icon_singer);
                Glide.with(this)
                        .load(value.replace("{size}", "150"))
                        .error(R.drawable.icon_singer_image_default)
                        .transform(new BitmapTransformation[]{new CircleCropTransformation(getContext())})
                        .fitCenter()
                        .into(singerLibViews.icon);
                singerLibViews.nameView.setText("查看歌手");
                break;
            case 4:
                // 加载image
                if (classification != null && !TextUtils.isEmpty(classification.getImageUrl())) {
                    String imageUrl = DisplayUtils.getSizedImageUrl(getContext(), classification.getImageUrl(), 0, false);
                    Glide.with(this).load(imageUrl).error(R.drawable.kg_localmusic_album_default_img).fitCenter().into(singerLibViews.icon);
                }
                singerLibViews.nameView.setText("查看专辑");
                break;
        }
    }

    @Override
    protected void loadInitialData() {
        // The first load passes false for isReload and reads the fragment's own arguments.
        loadClassificationData(getArguments(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onResetState() {
        // The menu is hidden before the base reset runs.
        getTitleDelegate().setMenuVisible(false);
        super.onResetState();
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
        // Search mode is left before the new order is saved and the list is queried again.
        getSearchDelegate().exitSearchMode();
        int itemId = menuItem.getItemId();
        if (itemId == R.id.pop_menu_sorted_by_classification_song_name) {
            // "Song name" saves sort type 1 and posts message 8; "add time" saves 0 and posts
            // message 7. Removing a pending message first keeps at most one query of each kind
            // waiting.
            saveSortOrder(getContext(), classificationKey, 1);
            messageHandler.removeMessages(8);
            messageHandler.sendEmptyMessage(8);
        } else if (itemId == R.id.pop_menu_sorted_by_classification_add_time) {
            saveSortOrder(getContext(), classificationKey, 0);
            messageHandler.removeMessages(7);
            messageHandler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        // The menu is rebuilt on every call. Keys 1 and 3 leave it empty, key 2 uses the saved
        // preference, and any other key acts as 1. For example, a saved 0 checks "add time", 1
        // checks "song name", and 2 adds both items with neither checked.
        menu.clear();
        int saveSortType;
        switch (classificationKey) {
            case 1:
                return;
            case 2:
                saveSortType = SettingPreferences.getInstance().getLocalAudioSortType();
                break;
            case 3:
                return;
            default:
                saveSortType = 1;
                break;
        }
        switch (saveSortType) {
            case 0:
                menu.add(0, R.id.pop_menu_sorted_by_classification_add_time, 0,
                        R.string.sorted_by_add_time)
                        .setIcon(R.drawable.ic_title_menu_on_checked);
                menu.add(0, R.id.pop_menu_sorted_by_classification_song_name, 0,
                        R.string.sorted_by_song_name);
                break;
            case 1:
                menu.add(0, R.id.pop_menu_sorted_by_classification_add_time, 0,
                        R.string.sorted_by_add_time);
                menu.add(0, R.id.pop_menu_sorted_by_classification_song_name, 0,
                        R.string.sorted_by_song_name)
                        .setIcon(R.drawable.ic_title_menu_on_checked);
                break;
            case 2:
                menu.add(0, R.id.pop_menu_sorted_by_classification_add_time, 0,
                        R.string.sorted_by_add_time);
                menu.add(0, R.id.pop_menu_sorted_by_classification_song_name, 0,
                        R.string.sorted_by_song_name);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuOpen(View anchor) {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                EasyTraceIds.LOCAL_MENU_OPEN).setSource(getSourcePath()));
        if (inSearchMode) {
            hideSoftInput();
        }
    }

    @Override
    protected int getSortType() {
        int sortType;
        // Search sort type per key: 1 gives 1002, 4 gives 1003, 3 gives 1004, and any other key
        // gives 1001.
        switch (classificationKey) {
            case 1:
                sortType = 1002;
                break;
            case 4:
                sortType = 1003;
                break;
            case 3:
                sortType = 1004;
                break;
            default:
                sortType = 1001;
                break;
        }
        return sortType;
    }

    @Override
    protected void loadClassificationData(Bundle arguments, boolean isReload) {
        // The key is read again on each load, and the search sort type is set before the -1 check,
        // so it is updated even when nothing is queried.
        classificationKey = arguments.getInt("classification_key", -1);
        SearchDelegate delegate = getSearchDelegate();
        if (delegate != null) {
            delegate.setSortType(getSortType());
        }
        // A missing key ends here, with no query and no message sent.
        if (classificationKey == -1)
            return;
        classificationValue = arguments.getString("classification_value");
        // The database query runs on TaskExecutor, away from the calling thread; the result is
        // handed back through sendMusicListMessage.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<LocalMusic> musicList = new ArrayList<LocalMusic>(0);
                musicList = queryLocalMusic(classificationKey, classificationValue);
                for (LocalMusic music : musicList) {
                    // Every song is stamped with this page's source path before the list is sent.
                    music.setSourcePath(getSourcePath());
                }
                MusicListHolder holder = new MusicListHolder<LocalMusic>();
                holder.setList(musicList);
                sendMusicListMessage(holder, isReload, false);
            }
        });
    }

    @Override
    protected void onRefreshPage() {
        super.onRefreshPage();
    }

    /**
     * 查询本地音乐
     */
    private ArrayList<LocalMusic> queryLocalMusic(int classificationKey, String classificationValue) {
        ArrayList<LocalMusic> result = null;
        switch (classificationKey) {
            case 1:
                // For "未知歌手", songs stored with a null singer are added after the named results.
                result = LocalMusicDao.getMusicsBySinger(classificationValue, 1, true);
                // 无名歌手的歌曲也要获取
                if ("未知歌手".equals(classificationValue)) {
                    ArrayList<LocalMusic> nullSingers = LocalMusicDao.getMusicsBySinger(null, 1, true);
                    if (nullSingers != null) {
                        result.addAll(nullSingers);
                    }
                }
                break;
            case 4:
                result = LocalMusicDao.getMusicsByAlbumId(classificationValue, 1);
                // 处理未知专辑的显示
                if ("0".equals(classificationValue)) {
                    result.addAll(LocalMusicDao.getMusicsByAlbumId("-1", 1));
                }
                break;
            case 3:
                // Folder view: songs whose parent path matches the value.
                result = LocalMusicDao.getMusicsByParentPath(classificationValue, 1);
                break;
        }
        return result;
    }

    @Override
    protected void handleMessage2(Message msg) {
        // The base class handles the message first. Messages 7 and 8 both run the same query with
        // the current key and value; the new order comes from the preference saved before the
        // message was posted.
        super.handleMessage2(msg);
        switch (msg.what) {
            case 7:
                sendListToHandler(queryLocalMusic(classificationKey, classificationValue));
                break;
            case 8:
                sendListToHandler(queryLocalMusic(classificationKey, classificationValue));
                break;
            default:
                break;
        }
    }

    @Override
    protected void saveSortOrder(Context ctx, int classificationKey, int sortType) {
        // ctx and classificationKey are ignored: every classification shares the one local
        // sort-type preference.
        SettingPreferences.getInstance().setLocalAudioSortType(sortType);
    }

    @Override
    protected void onLoadHook() {

    }

    @Override
    protected void onEmptyHook() {

    }

    @Override
    protected void enterEditMode() {
        // Edit mode is entered with source type 2.
        getEditModeDelegate().setSourceType(2);
    }

    @Override
    public int getThisPage() {
        // This page reports itself as page 20.
        return 20;
    }

    @Override
    protected void onExtraHook() {
    }
}
