/*
 * Implements a search screen over the user's cloud-drive songs and local songs that can be backed
 * up, with play, delete, upload, download, favourite, comment and MV actions on each row. Each
 * edit in the search box refreshes the list for the selected tab, takes a snapshot of it and
 * filters it on a computation thread by title, singer, album, file name, album name or alias. The
 * filter stores highlighted spans per file id for the adapter, and the results are shown on the
 * main thread. The selected tab is read back from the visibility of the tab underline views.
 * Deletes run in batches off the main thread, then refill the shared cloud list and rerun the
 * search. The new list then passes to a work-looper handler that fills in local file details and
 * forwards it to a main-looper handler that refreshes the adapter.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.EmptyBeanW;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.PageInfo2;
import com.zaltatro.android.musiccloud.procotol.DeleteFilesProtocol;
import com.zaltatro.android.musiccloud.ui.dialog.UploadSelectDialog;
import com.zaltatro.android.musiccloud.upload.SongSelection;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.loading.LoadingDialog;
import com.zaltatro.common.loading.LoadingDialogBuilder;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.util2.ToastUtils;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Cloud music search fragment.
 * Allows searching cloud or local songs, downloading, uploading, and deleting cloud files.
 */
public class MusicCloudSearchFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares one cloud list, and setCloudFiles can
     * replace it whole; searches copy it before filtering because the main thread clears and
     * refills it in place.
     */
    private static List<MusicCloudFile> cloudFiles = new ArrayList<>();
    private EditText searchEditText;
    private View rootView;
    private View footerView;
    private View footerContent;
    private TextView footerCount;
    private MusicCloudSearchAdapter adapter;
    private ImageView clearButton;
    private View tabLayout;
    private View cloudTab;
    private View localTab;
    private View cloudTabLine;
    private View localTabLine;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    /**
     * Maps a file id to two spans, title at index 0 and singer at index 1, with null where that
     * field is empty; the adapter receives it through setHighlightMap, and writes from the filter
     * thread and clears from searchByKeyword hold this map's lock.
     */
    protected HashMap<Long, List<SpannableString>> highlightCache;
    /**
     * When true, scrolling the list hides the keyboard; showSearchResult clears it before jumping
     * to the top, and the list turning idle sets it again.
     */
    private boolean autoHideKeyboard;
    /**
     * Backup candidates for the local tab, replaced whole on the main thread after each background
     * load.
     */
    private List<MusicCloudFile> localFiles;
    /**
     * Despite its name, this holds the local-tab load started by searchLocalFiles; starting a new
     * load cancels the previous one.
     */
    private Subscription cloudSearchSubscription;
    private LoadingDialog progressDialog;
    /**
     * Raw text last seen by onTextChanged; isKeywordChanged compares against it to decide whether
     * a tab's list must be reloaded.
     */
    private String lastKeyword;
    private UploadSelectDialog uploadChoiceDialog;
    private Subscription localLoadSubscription;
    private Subscription filterSubscription;
    private Subscription deleteSubscription;
    private ScrollListener scrollListener;

    /**
     * Builds the list callback, the broadcast receiver and the row-icon listener; they use the
     * adapter and views that exist only after onViewCreated, so none of them may fire earlier.
     */
    public MusicCloudSearchFragment() {
        highlightCache = new HashMap<>();
        autoHideKeyboard = true;
        localFiles = new ArrayList<>();
        recyclerListener = new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public boolean isItemDisabled(int position) {
                // The footer row is always disabled, and any other row is disabled when its item
                // is null or has no local file.
                if (position == adapter.getFooterPosition()) return true;
                KGMusicForUI item = (KGMusicForUI) adapter.getItem(position);
                return item == null || !item.hasLocalFile();
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemClick(KGRecyclerView listView, View clickedView, int position, long id) {
                // Taps on the footer are ignored, and a null item is only logged.
                if (position == adapter.getFooterPosition()) return;
                Object item = adapter.getItem(position);
                MusicCloudFile cloudFile = null;
                if (item != null) {
                    cloudFile = (MusicCloudFile) item;
                } else {
                    logDebug("favAudioListFragment onclick got null item");
                }
                if (cloudFile == null) return;
                cloudFile.getSourceType();

                // If the tapped file is already the current track, the tap toggles between pause
                // and play instead of restarting it.
                if (PlaybackServiceUtil.isCurrentSong(cloudFile)) {
                    // Current track is this file
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                } else {
                    // Play all files in list from this position
                    MusicCloudFile[] musics = adapter.getFiles();
                    // Otherwise the whole result array is passed to
                    // CloudEncryptUtils.forceDownloadMusicArray and then queued, with playback
                    // starting at the tapped position.
                    CloudEncryptUtils.forceDownloadMusicArray(musics);

                    // The layout manager counts header views, so the row view is looked up at
                    // header count plus position; if that row is not laid out, the tapped view
                    // becomes the animation's starting point.
                    View targetView = listView.getLinearLayoutManager().findViewByPosition(listView.getHeaderViewsCount() + position);
                    if (targetView == null) {
                        targetView = clickedView;
                    }

                    PlaybackServiceUtil.playAll(getContext(), musics, position, -8L, getPagePath(), getContext().getMusicFeesDelegate());

                    FlyAnimationUtil.flyFromLeftEdge(getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                        }
                    });
                }
                // The keyboard is hidden after any tap on a real item.
                hideSoftInput();
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View view) {
            }
        };
        // Playback metadata, cloud upload or delete success, favourite-cache changes and the
        // explicit update request only redraw the rows; download-complete, cache-complete and
        // cache-clear events are forwarded as an update broadcast to the main cloud fragment.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    adapter.notifyDataSetChanged();
                } else if ("android.intent.action.cloudmusic.success".equals(action)
                        || "com.zaltatro.viper.cloud_music_delete_success".equals(action)
                        || "com.zaltatro.viper.action.myfav_fastcache_changed".equals(action)) {
                    adapter.notifyDataSetChanged();
                } else if ("com.zaltatro.viper.action.download_complete".equals(action)
                        || "com.zaltatro.viper.action.cache_complete".equals(action)
                        || "com.zaltatro.viper.clear_song_cache".equals(action)) {
                    BroadcastUtils.dispatch(new Intent("com.zaltatro.android.update_MusicCloudMainFragment"), true);
                } else if ("com.zaltatro.android.update_MusicCloudSearchFragment".equals(action)) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Each row icon carries its MusicCloudFile as the view tag; clicks without a tag are
        // ignored, and the view id picks the action.
        itemActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicCloudFile file = (MusicCloudFile) view.getTag();
                if (file == null) return;
                switch (view.getId()) {
                    case R.id.btn_fav: {
                        // The favourite branch acts only when the icon is a ScaleAnimatorImageView
                        // that is already marked as a favourite.
                        boolean hasFav = (view instanceof ScaleAnimatorImageView)
                                && ((ScaleAnimatorImageView) view).hasFav;
                        if (hasFav) {
                            Playlist playlist = MyFavUtils.getFavPlaylist();
                            ScaleAnimatorImageView favIcon = (ScaleAnimatorImageView) view;
                            List files = new ArrayList<>();
                            files.add(file);
                            // If checkCloudMusic returns a file and the favourite tool accepts the
                            // one-file list, nothing more happens; otherwise the file's favourite
                            // state is cleared in MyFavUtils and the icon is reset.
                            if (MusicCloudUtils.checkCloudMusic(file) != null
                                    && CloudFavoriteTool.getInstance().addToFavorite(KGCommonApplication.getContext(), playlist, files)) {
                                break;
                            }
                            MyFavUtils.getInstance().setFavState(false, MyFavUtils.toFavKeys(files));
                            favIcon.setHasFav(false);
                        }
                        break;
                    }
                    case R.id.btn_download:
                        // The download, MV and share cases cast the tag to KGMusic, so these
                        // buttons require the tagged MusicCloudFile to be a KGMusic.
                        downloadMusic((KGMusic) file);
                        break;
                    case R.id.btn_comment:
                    case R.id.btn_comment_count:
                        // Both comment buttons open the same comment page, keyed by the file's
                        // hash and display name.
                        CommentMenuHelper.openComments(MusicCloudSearchFragment.this,
                                file.getHashValue(), file.getDisplayName(), 3,
                                null, "播放展开栏", file);
                        break;
                    case R.id.btn_mv:
                        openMv((KGMusic) file);
                        break;
                    case R.id.btn_share:
                        shareSong((KGMusic) file);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private BroadcastReceiver updateReceiver;
    private RecyclerViewDelegate.RecyclerViewCallback recyclerListener;
    private static String TAG = MusicCloudMainFragment.class.getName();
    private View.OnClickListener itemActionListener;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.kg_fragment_musiccloud_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the recycler delegate must be enabled before initFooter, initAdapter and
        // the scroll listener use it, and initSearchBox must run before initFooter because
        // updateHint sets the hint on searchEditText.
        super.onViewCreated(view, savedInstanceState);
        enableRecyclerViewDelegate(recyclerListener);
        initDelegates();

        initSearchBox(view);
        initFooter(view);
        // Handlers must exist before any delete result calls sendFilterMessage.
        initHandlers();
        initAdapter();
        registerUpdateReceiver();

        scrollListener = new ScrollListener(this);
        // The scroll listener holds the fragment only weakly.
        getRecyclerViewDelegate().getRecyclerView().setOnScrollListener(scrollListener);
        getRecyclerViewDelegate().getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);

        // The wait for the fragment's first start runs on a computation thread so it does not
        // block the main thread; afterwards the box is focused and the keyboard shown 200 ms later
        // on the main thread.
        Observable.just((Object) null)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object unused) {
                        waitForFragmentFirstStart();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object unused) {
                        searchEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchEditText.requestFocus();
                                searchEditText.setFocusable(true);
                                searchEditText.setFocusableInTouchMode(true);
                                searchEditText.findFocus();
                                DeviceUtils.showSoftInput(getActivity(), searchEditText);
                            }
                        }, 200L);
                    }
                });
    }

    private void initHandlers() {
        // workHandler processes result lists on the looper from getWorkLooper; uiHandler runs on
        // the main looper, where the adapter may be touched.
        workHandler = new WorkHandler(this, getWorkLooper());
        uiHandler = new UiHandler(this, Looper.getMainLooper());
    }

    private void initFooter(View view) {
        // Inflate footer view shown at the bottom of the results list
        footerView = getContext().getLayoutInflater().inflate(R.layout.musiccloud_search_list_foot, null);
        footerContent = footerView.findViewById(R.id.common_search_list_foot_layout);
        footerCount = (TextView) footerView.findViewById(R.id.search_list_foot_count);
        footerView.setVisibility(View.GONE);
        footerView.setMinimumHeight(0);

        rootView = findViewById(R.id.musiccloud_search_root);
        // Touching the root hides the keyboard; returning false leaves the touch event for other
        // handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        getRecyclerViewDelegate().addFooterView(footerView);
        initTabs();
        updateHint();
    }

    /**
     * Every call passes exactly one true value, so exactly one underline is visible, and
     * isCloudTabSelected reads the tab state back from the cloud underline.
     */
    private void setTabState(boolean cloudSelected, boolean localSelected) {
        cloudTabLine.setVisibility(cloudSelected ? View.VISIBLE : View.INVISIBLE);
        localTabLine.setVisibility(localSelected ? View.VISIBLE : View.INVISIBLE);
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.music_cloud_search_tab_layout);
        // The tabs stay hidden until the box holds non-blank text, and the cloud tab starts
        // selected.
        tabLayout.setVisibility(View.INVISIBLE);
        cloudTab = findViewById(R.id.clouded_music_tab);
        cloudTab.setOnClickListener(this);
        localTab = findViewById(R.id.local_music_tab);
        localTab.setOnClickListener(this);
        cloudTabLine = findViewById(R.id.clouded_music_tab_line);
        localTabLine = findViewById(R.id.local_music_tab_line);
        setTabState(true, false);
    }

    private void initSearchBox(View view) {
        searchEditText = (EditText) view.findViewById(R.id.musiccloud_search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, ahead of onTextChanged's search. For the cloud tab it
                // refills cloudFiles from the manager synchronously, so that search sees current
                // data. For the local tab it starts an asynchronous reload that replaces
                // localFiles but does not rerun the search itself.
                reloadLocalFiles();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text hides the clear button and the tabs and resets to
                // the cloud tab; the search below still runs and, because the trimmed keyword is
                // empty, clears the results.
                if (s == null || s.length() == 0 || TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    tabLayout.setVisibility(View.INVISIBLE);
                    setTabState(true, false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                }
                if (s != null) {
                    // lastKeyword is updated before searching, so a later tab switch with
                    // unchanged text finds the keyword unchanged and reuses the loaded list unless
                    // that list is empty.
                    lastKeyword = s.toString();
                    searchByKeyword(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing newline is removed, so "abc\n" becomes "abc"; the deletion edits the
                // text again, so the watcher runs once more with "abc".
                if (s.length() > 0) {
                    int lastIndex = s.length() - 1;
                    if (s.charAt(lastIndex) == '\n') {
                        s.delete(lastIndex, lastIndex + 1);
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == 3) { // IME_ACTION_SEARCH
                    String keyword = searchEditText.getText().toString();
                    // Empty text only shows a prompt toast; otherwise the search reruns and the
                    // keyboard closes, and returning true consumes the action in both cases.
                    if (TextUtils.isEmpty(keyword)) {
                        showToast(R.string.search_edit_toast);
                    } else {
                        searchByKeyword(keyword);
                        hideSoftInput();
                    }
                    return true;
                }
                return false;
            }
        });
        clearButton = (ImageView) view.findViewById(R.id.musiccloud_search_image_clear);
        clearButton.setOnClickListener(this);
        View cancelButton = view.findViewById(R.id.musiccloud_cancel_button);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    @Override
    public void onClick(View view) {
        // Tab taps act only when they change the selection; the cancel button closes the fragment.
        switch (view.getId()) {
            case R.id.musiccloud_search_image_clear:
                // Setting empty text fires the watcher, which hides the tabs and clears the list.
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.clouded_music_tab:
                if (!isCloudTabSelected()) {
                    setTabState(true, false);
                    searchKeyword(true);
                }
                break;
            case R.id.local_music_tab:
                if (isCloudTabSelected()) {
                    setTabState(false, true);
                    searchKeyword(false);
                }
                break;
            case R.id.musiccloud_cancel_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Used on a tab switch: with empty text nothing happens. Otherwise the list is hidden until
     * showSearchResult shows the new tab's results. The forced flag lets the load reuse cached
     * data when the keyword is unchanged.
     */
    private void searchKeyword(boolean isCloud) {
        String keyword = "";
        if (searchEditText.getText() != null) {
            keyword = searchEditText.getText().toString();
        }
        if (TextUtils.isEmpty(keyword)) return;

        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.INVISIBLE);
        if (isCloud) {
            refreshCloudFiles(keyword, true);
        } else {
            searchLocalFiles(keyword, true);
        }
    }

    /**
     * Wraps one file in a list so single deletes use the same confirmation and batch path as bulk
     * deletes.
     */
    private void deleteFile(MusicCloudFile file) {
        ArrayList<MusicCloudFile> files = new ArrayList<>();
        files.add(file);
        showDeleteDialog(files);
    }

    private void initAdapter() {
        // The adapter's delete callback asks for confirmation through showDeleteDialog, and the
        // upload listener records a trace event tagged with the search button before queuing the
        // file.
        adapter = new MusicCloudSearchAdapter(this, new Action1() {
            @Override
            public void call(Object obj) {
                deleteFile((MusicCloudFile) obj);
            }
        });
        adapter.setUploadListener(new MusicCloudSearchAdapter.UploadListener() {
            @Override
            public void onUploadClick(MusicCloudFile file) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20254).setSvar1("搜索按钮"));
                uploadFile(file);
            }
        });
        adapter.setIconClickListener(itemActionListener);
        getRecyclerViewDelegate().setAdapter(adapter);
    }

    private void showSearchResult(List<MusicCloudFile> files, boolean forceScrollTop) {
        boolean isCloud = isCloudTabSelected();
        // The footer text reports the count for the current tab, for example 12 matches on the
        // cloud tab gives the cloud text with 12; null or empty results show the no-result string.
        if (files != null && files.size() > 0) {
            int count = files.size();
            if (isCloud) {
                footerCount.setText("搜索到" + count + "首云盘歌曲");
            } else {
                footerCount.setText("搜索到" + count + "首本地可备份歌曲");
            }
        } else {
            footerCount.setText(getString(R.string.no_search_result));
        }

        if (adapter == null) return;
        adapter.setData(files);
        adapter.setHighlightMap(highlightCache);
        // Rows are in upload mode only on the local tab.
        adapter.setUploadMode(!isCloud);
        adapter.notifyDataSetChanged();
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        if (forceScrollTop) {
            // Cleared so that onScrolled calls caused by this jump do not hide the keyboard while
            // the user is typing.
            autoHideKeyboard = false;
            getRecyclerViewDelegate().getRecyclerView().scrollToPosition(0);
        }
    }

    private ArrayList<MusicCloudFile> filterFiles(String keyword, List<MusicCloudFile> source) {
        // The filter works on its own copy of the given list rather than the shared list,
        // which the main thread may clear and refill while this runs.
        ArrayList<MusicCloudFile> allFiles = new ArrayList<>();
        allFiles.addAll(source);

        ArrayList<MusicCloudFile> result = new ArrayList<>();
        // An empty source returns the empty copy itself.
        if (allFiles.size() <= 0) return allFiles;

        // Each non-null file lands in at most one branch, tested in this order: a case-insensitive
        // hit in title or singer, else in album or file name, else in album name or alias.
        for (MusicCloudFile file : allFiles) {
            if (file == null) continue;
            String title = file.getTitle();
            String singer = file.getSinger();
            String album = file.getAlbum();
            String albumName = file.getAlbumName();
            String fileName = file.getFileName();
            String alias = file.getAlias();
            String lowerKeyword = keyword.toLowerCase();

            // This branch always adds the file because buildHighlights always returns true; for
            // example, keyword "Love" matches title "Endless Love", and the colored span covers
            // characters 8 to 12.
            if ((!TextUtils.isEmpty(title) && title.toLowerCase().contains(lowerKeyword))
                    || (!TextUtils.isEmpty(singer) && singer.toLowerCase().contains(lowerKeyword))) {
                if (buildHighlights(file.getId(), title, singer, lowerKeyword)) {
                    result.add(file);
                }
            } else if ((!TextUtils.isEmpty(album) && album.toLowerCase().contains(lowerKeyword))
                    || (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().contains(lowerKeyword))) {
                // Album and file name are passed as the extra fields with boldBoth false; the file
                // is added only when a span is built.
                if (buildHighlightsExtended(file.getId(), title, singer, lowerKeyword, album, fileName, false)) {
                    result.add(file);
                }
            } else if (((!TextUtils.isEmpty(albumName) && albumName.toLowerCase().contains(lowerKeyword))
                    || (!TextUtils.isEmpty(alias) && alias.toLowerCase().contains(lowerKeyword)))
                    && buildHighlightsExtended(file.getId(), title, singer, lowerKeyword, albumName, alias, true)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Builds the two-entry highlight list for a title or singer match, then always stores it and
     * returns true. Empty fields get null entries, so index 0 stays the title and index 1 the
     * singer. Only the first occurrence is colored, in the skin's headline text color.
     */
    protected boolean buildHighlights(long fileId, String title, String artist, String keyword) {
        List<SpannableString> highlights = new ArrayList<>();

        if (!TextUtils.isEmpty(title)) {
            SpannableString titleSpan = new SpannableString(title);
            // The title is colored only when lowercasing kept its length, because the index is
            // found in the lowercased string but applied to the original; if the lengths differ,
            // the title stays uncolored.
            if (title.toLowerCase().contains(keyword) && title.toLowerCase().length() == title.length()) {
                int start = title.toLowerCase().indexOf(keyword);
                titleSpan.setSpan(
                        new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                        start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            highlights.add(titleSpan);
        } else {
            highlights.add(null);
        }

        if (!TextUtils.isEmpty(artist)) {
            SpannableString artistSpan = new SpannableString(artist);
            // The singer span applies the index from the lowercased singer directly.
            if (artist.toLowerCase().contains(keyword)) {
                int start = artist.toLowerCase().indexOf(keyword);
                artistSpan.setSpan(
                        new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                        start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            highlights.add(artistSpan);
        } else {
            highlights.add(null);
        }

        // Locked because this runs on a computation thread while searchByKeyword clears the map on
        // the main thread.
        synchronized (highlightCache) {
            highlightCache.put(fileId, highlights);
            return true;
        }
    }

    /**
     * Each span comes from LocalMusicUtils.highlightKeyword with one extra field per line. When
     * both spans are null, nothing is stored and false is returned, which drops the file from
     * filterFiles' results.
     */
    protected boolean buildHighlightsExtended(long fileId, String title, String artist, String keyword, String extra1, String extra2, boolean boldBoth) {
        List<SpannableString> highlights = new ArrayList<>();
        SpannableString titleSpan = LocalMusicUtils.highlightKeyword(title, keyword, extra1, boldBoth);
        SpannableString artistSpan = LocalMusicUtils.highlightKeyword(artist, keyword, extra2, boldBoth);

        if (titleSpan != null || artistSpan != null) {
            highlights.add(titleSpan);
            highlights.add(artistSpan);
            synchronized (highlightCache) {
                highlightCache.put(fileId, highlights);
                return true;
            }
        }
        return false;
    }

    private void showDeleteDialog(ArrayList<MusicCloudFile> files) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setButtonMode(2);
        dialog.setTitleVisible(false);
        dialog.setPositiveText("删除");
        dialog.setNegativeText("取消");
        // The message states the song count only when more than one file is deleted.
        if (files.size() > 1) {
            dialog.setMessage("确定将" + files.size() + "首歌曲从云盘中删除？");
        } else {
            dialog.setMessage("确定将该歌曲从云盘中删除？");
        }
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The positive button checks the network first, then the login state, and stops
                // with a toast or the login dialog; only when both pass does it show the progress
                // dialog and start the deletion.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.kg_no_available_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }
                showProgressDialog();
                deleteFiles(files);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /**
     * Deletes on a computation thread in batches of at most 100 files and reduces the per-batch
     * outcomes to one result, which is applied on the main thread; a delete still running is
     * cancelled first.
     */
    private void deleteFiles(ArrayList<MusicCloudFile> files) {
        // Replaces progressDialog with a newly built loading dialog bound to this fragment.
        createProgressDialog();
        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
        deleteSubscription = Observable.just((Object) files)
                .subscribeOn(Schedulers.computation())
                .map(new Func1() {
                    @Override
                    public Object call(Object filesObj) {
                        return deleteInBackground(filesObj);
                    }

                    public Integer deleteInBackground(Object filesObj) {
                        // The batch count rounds up: 250 files give ceil(2.5) = 3 batches from
                        // ListUtils.split, while 100 or fewer are sent as one batch containing the
                        // list itself.
                        int batchCount = (int) Math.ceil(files.size() / 100.0);
                        boolean[] results = new boolean[batchCount];
                        List batches = new ArrayList<>();
                        if (batchCount > 1) {
                            batches = ListUtils.split(files, 100);
                        } else {
                            batches.add(files);
                        }

                        for (int i = 0; i < batches.size(); i++) {
                            DeleteFilesProtocol.DeleteFilesResult result =
                                    new DeleteFilesProtocol().deleteFiles((List) batches.get(i));
                            // A batch counts as deleted only when the protocol returns a result
                            // with status 1; only then are its rows removed through MusicCloudDao,
                            // so failed batches stay in the local database.
                            if (result == null || result.status != 1) {
                                results[i] = false;
                            } else {
                                results[i] = true;
                                MusicCloudDao.deleteByCloudFileIds(MusicCloudDao.joinCloudFileIds((List) batches.get(i)));
                            }
                        }
                        // resolveAllOrNone folds the batch flags into one Integer that
                        // applyDeleteResult reads: -1 means failure, 1 full success, and any other
                        // value partial success.
                        return MusicCloudUtils.resolveAllOrNone(results);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object result) {
                        applyDeleteResult((Integer) result);
                    }

                    public void applyDeleteResult(Integer result) {
                        dismissProgressDialog();
                        if (result == -1) {
                            showToast("删除失败");
                        } else {
                            // After any result other than -1, the cloud list is fetched again with
                            // the true flag, both cached lists are emptied and refilled through
                            // the search, an EmptyBeanW event is posted, and the new list goes to
                            // the work handler for local-file details.
                            ArrayList<MusicCloudFile> newFiles =
                                    MusicCloudManager.getInstance().getCloudFileArrayList(true);
                            localFiles.clear();
                            cloudFiles.clear();
                            cloudFiles.addAll(newFiles);
                            searchByKeyword(searchEditText.getText().toString());
                            if (result == 1) {
                                showToast("删除成功");
                            } else {
                                showToast("部分歌曲删除失败");
                            }
                            EventBus.getDefault().post(new EmptyBeanW());
                            sendFilterMessage(newFiles);
                        }
                    }
                });
    }

    /**
     * A null list is ignored; pending what=1 messages are removed first, so only the newest list
     * is processed.
     */
    private void sendFilterMessage(ArrayList<MusicCloudFile> files) {
        if (files == null) return;
        workHandler.removeMessages(1);
        Message msg = workHandler.obtainMessage(1, files);
        msg.sendToTarget();
    }

    /**
     * Returns true when the keyword is empty, differs from lastKeyword, or the current tab's list
     * is empty; callers then reload the list instead of reusing the cached one.
     */
    private boolean isKeywordChanged(String keyword) {
        if (isCloudTabSelected()) {
            return TextUtils.isEmpty(keyword) || !keyword.equals(lastKeyword) || cloudFiles.isEmpty();
        }
        return TextUtils.isEmpty(keyword) || !keyword.equals(lastKeyword) || localFiles.isEmpty();
    }

    /**
     * Without the force flag the cloud list is always refilled from the manager; with it, the list
     * is refilled only when isKeywordChanged says so. The search reruns on cloudFiles either way.
     */
    private void refreshCloudFiles(String keyword, boolean forceRefresh) {
        if (!forceRefresh || isKeywordChanged(keyword)) {
            cloudFiles.clear();
            cloudFiles.addAll(MusicCloudManager.getInstance().getCloudFileArrayList(false));
        }
        searchByKeyword(keyword);
    }

    /**
     * Loads on an io thread, replaces localFiles on the main thread and reruns the search; any
     * earlier local load still running is cancelled.
     */
    private void searchLocalFiles(final String keyword, final boolean forceRefresh) {
        if (cloudSearchSubscription != null && !cloudSearchSubscription.isUnsubscribed()) {
            cloudSearchSubscription.unsubscribe();
        }

        cloudSearchSubscription = Observable.just("")
                .map(new Func1() {
                    @Override
                    public Object call(Object unused) {
                        return loadFiles((String) unused);
                    }

                    public List<MusicCloudFile> loadFiles(String unused) {
                        if (forceRefresh && !isKeywordChanged(keyword)) {
                            // A copy is required because applyResult clears localFiles before
                            // adding the returned list; returning localFiles itself would leave it
                            // empty.
                            return new ArrayList<>(localFiles);
                        }
                        return loadLocalFiles();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object filesObj) {
                        applyResult((List<MusicCloudFile>) filesObj);
                    }

                    public void applyResult(List<MusicCloudFile> files) {
                        localFiles.clear();
                        localFiles.addAll(files);
                        searchByKeyword(keyword);
                    }
                });
    }

    /**
     * Works only once the adapter exists. It clears the highlight cache; for non-blank text it
     * cancels any running filter and filters a snapshot of the current tab's list off the main
     * thread, and blank text clears the results.
     */
    private void searchByKeyword(String keyword) {
        if (adapter == null) return;

        synchronized (highlightCache) {
            highlightCache.clear();
            String trimmed = keyword.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                if (filterSubscription != null && !filterSubscription.isUnsubscribed()) {
                    filterSubscription.unsubscribe();
                }
                // The snapshot is taken on the calling thread, so later clears of cloudFiles or
                // localFiles do not change the list being filtered.
                final List<MusicCloudFile> source =
                        new ArrayList<>(isCloudTabSelected() ? cloudFiles : localFiles);
                filterSubscription = Observable.just(trimmed)
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1() {
                            @Override
                            public Object call(Object keywordObj) {
                                return filterInBackground((String) keywordObj);
                            }

                            public ArrayList<MusicCloudFile> filterInBackground(String keywordObj) {
                                return filterFiles(keywordObj, source);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object result) {
                                showResults((ArrayList<MusicCloudFile>) result);
                            }

                            public void showResults(ArrayList<MusicCloudFile> result) {
                                // Results are dropped if the box became blank while the filter
                                // ran, so a stale list does not reappear after clearing.
                                if (!TextUtils.isEmpty(getKeyword())) {
                                    showSearchResult(result, true);
                                }
                            }
                        });
            } else {
                clearResults();
            }
        }
    }

    /**
     * Returns the trimmed box text, or an empty string when the box holds nothing.
     */
    private String getKeyword() {
        String keyword = "";
        if (searchEditText.getText() != null) {
            String text = searchEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                keyword = text.trim();
            }
        }
        return keyword;
    }

    private void hideSoftInputIfNeeded() {
        if (autoHideKeyboard) {
            hideSoftInput();
        }
    }

    /**
     * When the list comes to rest, keyboard auto-hiding is switched back on and the keyboard is
     * hidden.
     */
    public void onListScrollState(RecyclerView recyclerView, int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
            autoHideKeyboard = true;
            hideSoftInputIfNeeded();
        }
    }

    /**
     * Empties the adapter and highlight cache and hides both the list and the footer;
     * searchByKeyword calls it for blank keywords.
     */
    private void clearResults() {
        if (adapter == null) return;
        if (highlightCache != null) {
            highlightCache.clear();
        }
        adapter.setData(new ArrayList<MusicCloudFile>());
        adapter.notifyDataSetChanged();
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    private void registerUpdateReceiver() {
        // Lists the same eight actions that updateReceiver handles; onDestroyView unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.action.myfav_fastcache_changed");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.android.update_MusicCloudSearchFragment");
        BroadcastUtils.registerLocal(updateReceiver, filter);
    }

    /**
     * Converts each non-null LocalMusic from the manager's local cloud list into a MusicCloudFile,
     * copying the audio id and duration from its KG file.
     */
    private ArrayList<MusicCloudFile> loadLocalFiles() {
        ArrayList<MusicCloudFile> result = new ArrayList<>();
        for (LocalMusic music : MusicCloudManager.getInstance().getLocalCloudMusics()) {
            if (music == null) continue;
            MusicCloudFile file = new MusicCloudFile(music);
            file.setAudioId(music.getKGFile().getAudioId());
            file.setDuration(music.getKGFile().getDuration());
            result.add(file);
        }
        return result;
    }

    private boolean isCloudTabSelected() {
        // The cloud underline's visibility is the only record of which tab is selected.
        return cloudTabLine.getVisibility() == View.VISIBLE;
    }

    /**
     * Refreshes the current tab's source list: the cloud list synchronously, or the local list
     * through an io-thread load that cancels any earlier one.
     */
    private void reloadLocalFiles() {
        if (isCloudTabSelected()) {
            cloudFiles.clear();
            cloudFiles.addAll(MusicCloudManager.getInstance().getCloudFileArrayList(false));
        } else {
            if (localLoadSubscription != null && !localLoadSubscription.isUnsubscribed()) {
                localLoadSubscription.unsubscribe();
            }
            localLoadSubscription = Observable.just("")
                    .map(new Func1() {
                        @Override
                        public Object call(Object unused) {
                            return loadLocal((String) unused);
                        }

                        public ArrayList<MusicCloudFile> loadLocal(String unused) {
                            return loadLocalFiles();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object filesObj) {
                            applyLocal((ArrayList<MusicCloudFile>) filesObj);
                        }

                        public void applyLocal(ArrayList<MusicCloudFile> files) {
                            localFiles.clear();
                            localFiles.addAll(files);
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters listeners, cancels every background subscription and drops all queued
        // handler messages, so pending results are not delivered to a destroyed view.
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(updateReceiver);
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.refresh();
        }

        if (cloudSearchSubscription != null && !cloudSearchSubscription.isUnsubscribed()) {
            cloudSearchSubscription.unsubscribe();
        }
        if (filterSubscription != null && !filterSubscription.isUnsubscribed()) {
            filterSubscription.unsubscribe();
        }
        if (localLoadSubscription != null && !localLoadSubscription.isUnsubscribed()) {
            localLoadSubscription.unsubscribe();
        }
        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ignored while the box is empty. For page totals 0 and 3 the current tab's list is reloaded
     * without the force flag and the search reruns; any other total does nothing.
     */
    public void onEventMainThread(PageInfo2 pageInfo) {
        String keyword = "";
        if (searchEditText != null && searchEditText.getText() != null) {
            keyword = searchEditText.getText().toString();
        }
        if (TextUtils.isEmpty(keyword)) return;

        if (pageInfo.total == 0) {
            if (!isCloudTabSelected()) {
                searchLocalFiles(keyword, false);
            } else {
                refreshCloudFiles(keyword, false);
            }
        } else if (pageInfo.total == 3) {
            if (isCloudTabSelected()) {
                refreshCloudFiles(keyword, false);
            } else {
                searchLocalFiles(keyword, false);
            }
        }
    }

    private void updateHint() {
        // The hint mentioning cloud and local songs is used only when the cloud mode is neither 1
        // nor 2 and the manager's state is non-zero; otherwise the hint mentions cloud songs only.
        if (MusicCloudManager.getCloudMode() != 2
                && MusicCloudManager.getCloudMode() != 1
                && MusicCloudManager.getInstance().getCurrentState() != 0) {
            searchEditText.setHint("搜索云盘或者本地歌曲");
        } else {
            searchEditText.setHint("搜索云盘歌曲");
        }
    }

    private void createProgressDialog() {
        progressDialog = LoadingDialogBuilder.newBuilder()
                .with(this)
                .build();
    }

    /**
     * True whenever the device is not on Wi-Fi, including on mobile data; uploadFile uses it to
     * decide whether to ask before uploading.
     */
    private boolean isOffline() {
        return !NetworkUtils.isWifi(getContext());
    }

    /**
     * Any open choice dialog is dismissed first so that only one is shown; the chosen option is
     * saved in CommonSettingPrefs, and choice 1 queues the file with showing set to true.
     */
    private void showUploadChoice(final MusicCloudFile file) {
        if (uploadChoiceDialog != null) {
            uploadChoiceDialog.dismiss();
            uploadChoiceDialog = null;
        }
        uploadChoiceDialog = new UploadSelectDialog(getContext(), new UploadSelectDialog.OnUploadSelectListener() {
            @Override
            public void onSelect(int choice) {
                CommonSettingPrefs.getInstance().setMusicUploadDiskOption(choice);
                addToUploadQueue(file, choice == 1);
                uploadChoiceDialog.dismiss();
            }
        });
        uploadChoiceDialog.show();
    }

    /**
     * Off Wi-Fi with the Wi-Fi-only setting off, the user is asked first; with that setting on, a
     * tip is shown and the file is queued with showing false. On Wi-Fi the file is queued with
     * showing true.
     */
    private void uploadFile(MusicCloudFile file) {
        if (isOffline()) {
            if (!AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi()) {
                showUploadChoice(file);
            } else {
                ToastUtils.showShort(getContext(), getContext().getResources().getString(R.string.viper_auto_upload_only_wifi_tips));
                addToUploadQueue(file, false);
            }
        } else {
            addToUploadQueue(file, true);
        }
    }

    /**
     * Builds a single-song selection carrying the source path and the showing flag and hands it to
     * LocalMusicCloudManager. Only onFinish reacts, with a toast. The keyboard is hidden as soon
     * as the request is made.
     */
    private void addToUploadQueue(MusicCloudFile file, boolean showing) {
        SongSelection selection = SongSelection.createSingle(2, 4, 1, file, getSourcePath());
        selection.showing = showing;
        LocalMusicCloudManager.getInstance().uploadFile(this, file, new MusicCloudUploadManager.UploadCallback() {
            @Override
            public void onFinish() {
                showToast("已添加到上传队列");
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onProgress(long progress) {
            }
        }, selection);
        hideSoftInput();
    }

    /**
     * Null music is ignored; otherwise the file gets a fixed download source value and the default
     * download folder resolved by SDcardManager before the selector-based download starts.
     */
    private void downloadMusic(KGMusic music) {
        if (music != null) {
            String savePath = SDcardManager.resolvePath("/viper/down_c/default/");
            music.setDownloadSource(10006);
            downloadMusicWithSelector(music, savePath, false);
        }
    }

    private void shareSong(KGMusic music) {
    }

    /**
     * The MV id is the last "/"-separated segment of the source path, so "a/b/c" gives "c", or
     * empty when the path is empty. A one-item MV list built from the song's title, singer and
     * hash plays from index 0. Any exception is logged rather than thrown.
     */
    private void openMv(KGMusic music) {
        try {
            MvPlaybackHelper mvHelper = new MvPlaybackHelper(this);
            String sourcePath = getSourcePath();
            String mvId = "";
            if (!TextUtils.isEmpty(sourcePath)) {
                StringTokenizer tokens = new StringTokenizer(sourcePath, "/");
                while (tokens.hasMoreTokens()) {
                    mvId = tokens.nextToken();
                    if (!tokens.hasMoreTokens()) break;
                }
            } else {
                mvId = "";
            }

            if (music != null) {
                ArrayList<MV> mvList = new ArrayList<>();
                MV mv = new MV(getSourcePath());
                mv.setSongName(music.getTitle());
                mv.setSingerName(music.getSinger());
                mv.setHash(music.getHashValue());
                mvList.add(mv);
                mvHelper.playMvListWithQueue(mvList, getSourcePath(), 0, mvId, 2);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * Runs on the work looper and handles only what=1 with a list. The list is first passed to
     * ScanUtil.addMusicsForUi. Each item with a local file then gets path, size, bitrate and
     * extension from the LocalMusic whose local file id equals its file id.
     */
    private void handleFilterResult(Message msg) {
        if (msg.what != 1 || msg.obj == null) return;
        ArrayList matchedFiles = (ArrayList) msg.obj;
        ScanUtil.addMusicsForUi(matchedFiles, false);

        // Each element is cast to KGMusicForUI, so the list must contain only such items.
        for (KGMusicForUI file : (ArrayList<KGMusicForUI>) matchedFiles) {
            if (file.hasLocalFile()) {
                // The whole local music list is scanned for every file, so the cost grows with
                // both list sizes; if several entries match, the last match's values remain.
                for (LocalMusic localMusic : LocalMusicManager.localMusicList.getList()) {
                    if (localMusic.getKGFile() != null && localMusic.getLocalFileId() == file.getFileId()) {
                        file.setLocalFilePath(localMusic.getKGFile().getFilePath());
                        file.setLocalFileSize(localMusic.getKGFile().getFileSize());
                        file.setLocalBitrate(localMusic.getKGFile().getBitrate());
                        file.setLocalExtName(localMusic.getKGFile().getExtName());
                    }
                }
            }
        }

        // Pending what=2 messages are removed, so the UI applies only the newest list.
        uiHandler.removeMessages(2);
        Message uiMsg = uiHandler.obtainMessage(2, matchedFiles);
        uiMsg.sendToTarget();
    }

    /**
     * Runs on the main looper. It applies checked states from the list and passes the IP check
     * result to setCanUseNetService. It redraws only while the list is idle, so rows do not change
     * in the middle of a scroll.
     */
    private void handleResultUi(Message msg) {
        if (msg.what != 2) return;
        if (msg.obj == null) return;

        if (adapter == null) return;
        if (msg.obj != null) {
            adapter.updateCheckedStates((ArrayList) msg.obj);
        }
        adapter.setCanUseNetService(IpCheckHelper.isIpForbidden());

        if (getRecyclerViewDelegate().getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the static list reference for every instance; later clear and addAll calls then act
     * on the list object given here.
     */
    public static void setCloudFiles(List<MusicCloudFile> files) {
        cloudFiles = files;
    }

    private void logDebug(String msg) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.log(TAG, msg);
        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it reachable, and passes messages
     * on only while the fragment exists and isAlive reports true.
     */
    private static class UiHandler extends Handler {
        private WeakReference<MusicCloudSearchFragment> fragmentRef;

        public UiHandler(MusicCloudSearchFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleResultUi(msg);
            }
        }
    }

    /**
     * Also holds the fragment weakly, but it checks only that the fragment still exists, not
     * isAlive, before processing on the work looper.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<MusicCloudSearchFragment> fragmentRef;

        public WorkHandler(MusicCloudSearchFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleFilterResult(msg);
            }
        }
    }

    /**
     * Weak reference so that the RecyclerView's listener does not keep the fragment reachable;
     * both callbacks require isAlive, and every onScrolled call hides the keyboard while
     * autoHideKeyboard is set.
     */
    private static class ScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<MusicCloudSearchFragment> fragmentRef;

        public ScrollListener(MusicCloudSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onListScrollState(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().hideSoftInputIfNeeded();
            }
        }
    }
}
