/*
 * Lets the user browse, search for and pick the singer portraits shown full screen for a song, add
 * their own cropped photo from the gallery, and apply the changes when the screen closes. onCreate
 * wires the views and intent extras, then startSearch posts message 128 to SearchWorkHandler,
 * which resets authorId and runs requestAvatarList. AvatarSearchRequest sends a signed JSON POST;
 * AvatarSearchCallback parses the reply into pendingAvatars and fileUrlMap and sets is720Avatar
 * and needUpdate720, then posts message 0 to UiResultHandler. UiResultHandler fills the adapter,
 * shows the content or empty state, and snapshots the selection into selectedUrls. finish runs
 * saveAndSyncAvatars, which compares the adapter's selection with that snapshot to move or delete
 * files, send statistics and broadcast the new avatar set.
 */
package com.zaltatro.android.app.player.domain.avatarpreview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.domain.avatar.store.LocalAvatarStore;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.statistics.PlayTimeStatistics;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.util.AvatarFileHelper;
import com.zaltatro.framework.avatar.util.AvatarNameBuilder;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.database.AvatarRecordDao;
import com.zaltatro.framework.database.author.AuthorRecordWriter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.AvatarSaveListTask;
import com.zaltatro.framework.statistics.easytrace.task.AvatarSaveTask;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Grid position 0 is the add-photo tile, so adapter item i sits at grid position i + 1, and
 * getCount() - 1 is the number of real photos used for the select-all and count logic.
 */
public class FullAvatarPreviewActivity extends KGSwipeBackActivity implements View.OnClickListener {
    /**
     * Output folder handed to the crop activity through createCropIntent; clearCropCache removes
     * it once the cropped photo has been saved.
     */
    private static final String AVATAR_DIR;
    /**
     * Changed on each search: SearchWorkHandler sets it to originalAuthorId or 0, and setAuthorId
     * stores the id the server returns.
     */
    private int authorId;
    /**
     * Latched by setAuthorId while it is still 0 or less, so it keeps the first positive author id
     * seen, usually the one from the intent.
     */
    private int originalAuthorId;
    private String trackName;
    private String artistName;
    private UiResultHandler uiHandler;
    private SearchWorkHandler workHandler;
    private EditText searchEdit;
    private TextView countText;
    private TextView allSelectText;
    private TextView noDataText;
    private TextView searchButton;
    private ImageButton cancelButton;
    private View noDataLayout;
    private View loadingBar;
    /**
     * Cleared once the first request body is built, after which author_id is only sent when
     * searching for firstArtistName again.
     */
    private boolean firstRequest;
    private AdapterView.OnItemClickListener itemClickListener;
    private TextView.OnEditorActionListener editorActionListener;
    private RequestExecutor2 avatarRequest;
    /**
     * Filled by AvatarSearchCallback with images that are not yet on disk, and drained into the
     * adapter by UiResultHandler; startSearch clears it before each search.
     */
    private ArrayList<AvatarPreviewAdapter.AvatarItem> pendingAvatars;
    private TextWatcher searchTextWatcher;
    /**
     * Snapshot of the selected item urls taken by collectSelected after each load; hasChanges,
     * saveAndSyncAvatars and reportSelectionChanges all compare the current selection against it.
     */
    private ArrayList<String> selectedUrls;
    private boolean allSelected;
    private GridView gridView;
    private AvatarPreviewAdapter avatarAdapter;
    /**
     * Set to true in saveAndSyncAvatars when a remote image that was not in the snapshot is
     * selected; nothing in this class sets it back to false.
     */
    private boolean hasNewDownloads;
    /**
     * Set to true when a selected local file from the snapshot is deselected and deleted; only
     * ever set to true here.
     */
    private boolean hasRemovedDownloads;
    private ArrayList<AuthorBaseInfo> allAuthors;
    private String songHash;
    /**
     * Maps the file name taken from each 720 portrait url to that url; filled only while
     * is720Avatar holds, and read by deleteUselessFiles and getFileSuffix.
     */
    private HashMap<String, String> fileUrlMap;
    /**
     * True when this search moved a non-720 author to the 720 image list; saveAndSyncAvatars then
     * clears the old records and directory, and UiResultHandler loads full avatars.
     */
    private boolean needUpdate720;
    /**
     * Starts from the local record for the author and can be switched by AvatarSearchCallback;
     * decides which url, hash and statistic shape saveAndSyncAvatars uses.
     */
    private boolean is720Avatar;
    public static final String CUSTOM_PREFIX = "customsingerphoto";
    /**
     * Denominator of the count text; collectSelected sets it to all items except the add tile, and
     * adding or removing a custom photo moves it by one.
     */
    private int customAvatarCount;
    private View countLayout;
    private View activityLayout;
    private RelativeLayout titleSearchLayout;
    private LocalAvatarStore localAvatarStore;
    /**
     * Path of the last custom photo added; sent with the change broadcast only if the file still
     * exists.
     */
    private String lastCustomPath;
    /**
     * First non-empty artist name passed to setAritstName; the request sends originalAuthorId
     * whenever this name is searched again.
     */
    private String firstArtistName;
    /**
     * Artist name from the intent; searches for any other name reset authorId to 0, count as
     * searching another artist, and enable the fallback to the "5" image list.
     */
    private String initialArtistName;

    /**
     * Builds the listeners here so they exist before bindListeners and initAdapter attach them in
     * onCreate.
     */
    public FullAvatarPreviewActivity() {
        this.authorId = 0;
        this.originalAuthorId = 0;
        this.trackName = "";
        this.artistName = "";
        this.uiHandler = null;
        this.workHandler = null;
        this.searchEdit = null;
        this.countText = null;
        this.allSelectText = null;
        this.noDataText = null;
        this.searchButton = null;
        this.cancelButton = null;
        this.noDataLayout = null;
        this.loadingBar = null;
        this.firstRequest = true;
        this.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The first cell opens the gallery to add a custom photo instead of toggling a
                // selection.
                if (position == 0) {
                    FullAvatarPreviewActivity.this.takePicFromLibrary();
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(FullAvatarPreviewActivity.this.context, TraceEvents.CLICK_ADD_CUSTOM_AVATAR));
                }
                else {
                    // Shifts by one to skip the add tile, then refreshes the count text and the
                    // select-all label.
                    FullAvatarPreviewActivity.this.avatarAdapter.toggleItem(position - 1);
                    final int selectedCount = FullAvatarPreviewActivity.this.avatarAdapter.getSelectedCount();
                    if (FullAvatarPreviewActivity.this.customAvatarCount > 0) {
                        FullAvatarPreviewActivity.this.countText.setText(selectedCount + "/" + FullAvatarPreviewActivity.this.customAvatarCount);
                    }
                    else {
                        FullAvatarPreviewActivity.this.countText.setText(String.valueOf(FullAvatarPreviewActivity.this.avatarAdapter.getSelectedCount()));
                    }
                    // Compares against the number of photos, not cells; with 5 photos getCount()
                    // is 6, so selecting the fifth photo switches the label to its cancel-all text
                    // and sets allSelected.
                    if (selectedCount < FullAvatarPreviewActivity.this.avatarAdapter.getCount() - 1) {
                        FullAvatarPreviewActivity.this.allSelected = false;
                        FullAvatarPreviewActivity.this.allSelectText.setText("全选");
                    }
                    else if (selectedCount == FullAvatarPreviewActivity.this.avatarAdapter.getCount() - 1) {
                        FullAvatarPreviewActivity.this.allSelected = true;
                        FullAvatarPreviewActivity.this.allSelectText.setText("取消全选");
                    }
                }
            }
        };
        this.editorActionListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Action ids 1 and 3 are IME_ACTION_NONE and IME_ACTION_SEARCH, so the keyboard's
                // enter or search key starts a search; returning true consumes the event.
                if (actionId == 1 || actionId == 3) {
                    FullAvatarPreviewActivity.this.searchAuthor();
                    FullAvatarPreviewActivity.this.searchEdit.requestFocus();
                    return true;
                }
                return false;
            }
        };
        this.avatarRequest = null;
        this.pendingAvatars = new ArrayList<AvatarPreviewAdapter.AvatarItem>();
        this.searchTextWatcher = new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
            }
            
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
            
            // The clear button is hidden (4 is INVISIBLE) while the box is empty and shown (0 is
            // VISIBLE) once it has text.
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (charSequence.length() == 0) {
                    FullAvatarPreviewActivity.this.cancelButton.setVisibility(4);
                }
                else {
                    FullAvatarPreviewActivity.this.cancelButton.setVisibility(0);
                }
            }
        };
    }
    
    static {
        AVATAR_DIR = CommonConstants.STORAGE_ROOT_DIR + "/.avatar/";
    }
    
    private String getFileSuffix(final String url) {
        final String substring = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        if (this.fileUrlMap.containsKey(substring)) {
            final String fileUrl = this.fileUrlMap.get(substring);
            final int slashIndex = fileUrl.lastIndexOf("/");
            int dotIndex = fileUrl.lastIndexOf(".");
            if (slashIndex != -1 && slashIndex < fileUrl.length() && dotIndex != -1 && dotIndex > slashIndex + 1) {
                return fileUrl.substring(slashIndex + 1, dotIndex);
            }
        }
        return "";
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.full_avatar_preview_fragment_layout);
        this.uiHandler = new UiResultHandler(this);
        this.workHandler = new SearchWorkHandler(this.getWorkLooper(), this);
        this.selectedUrls = new ArrayList<String>();
        this.fileUrlMap = new HashMap<String, String>();
        this.localAvatarStore = new LocalAvatarStore();
        this.findViews();
        this.readIntentExtras();
        this.bindListeners();
        this.initAdapter();
        this.startSearch();
        PlayTimeStatistics.setCurrentState(2);
        if (PlaybackServiceUtil.isPlaying()) {
            PlayTimeStatistics.startStatistic();
        }
    }
    
    /**
     * Calling setAuthorId and setAritstName here latches originalAuthorId and firstArtistName from
     * the intent. initialArtistName is captured after the setter so later searches can be compared
     * with it. A background bitmap too large to apply is reported and the screen continues without
     * it.
     */
    private void readIntentExtras() {
        final Bundle extras = this.getIntent().getExtras();
        this.setTrackName(extras.getString("trackName"));
        this.setAritstName(extras.getString("artistName"));
        this.setAuthorId(extras.getInt("authorId"));
        this.setSongHash(extras.getString("hash"));
        this.allAuthors = extras.getParcelableArrayList("allAuthors");
        this.initialArtistName = this.getAritstName();
        this.searchEdit.setText(this.getAritstName());
        this.searchEdit.setSelection(this.searchEdit.getText().length());
        try {
            PlayerMenuUtils.setBackground(this.activityLayout, (Bitmap)extras.getParcelable("bitmapBg"));
        }
        catch (OutOfMemoryError outOfMemoryError) {
            ErrorReporter.report();
        }
    }
    
    /**
     * The adapter listener decrements customAvatarCount, refreshes the count text and reports a
     * delete statistic for the item's local path. The touch listener hides the soft keyboard when
     * the grid is touched and returns false so the grid still scrolls and handles clicks.
     */
    private void initAdapter() {
        (this.avatarAdapter = new AvatarPreviewAdapter(this.context)).setOnAvatarAddedListener(new AvatarPreviewAdapter.OnAvatarAddedListener() {
            @Override
            public void onAvatarAdded(final int n, final String s) {
                final FullAvatarPreviewActivity activity = FullAvatarPreviewActivity.this;
                --activity.customAvatarCount;
                FullAvatarPreviewActivity.this.updateCountText();
                FullAvatarPreviewActivity.this.reportDeleteStat(FullAvatarPreviewActivity.this.getLocalPath(s));
            }
        });
        this.avatarAdapter.load();
        this.gridView.setAdapter(this.avatarAdapter);
        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (FullAvatarPreviewActivity.this.getCurrentFocus() != null && FullAvatarPreviewActivity.this.getCurrentFocus().getWindowToken() != null) {
                    DisplayUtils.hideSoftInput(FullAvatarPreviewActivity.this.context, FullAvatarPreviewActivity.this.searchEdit);
                }
                return false;
            }
        });
    }
    
    private void findViews() {
        this.gridView = (GridView)this.findViewById(R.id.full_avatar_gridview);
        this.searchEdit = (EditText)this.findViewById(R.id.full_avatar_search_edit);
        this.noDataLayout = this.findViewById(R.id.full_avatar_no_data_layout);
        this.noDataText = (TextView)this.findViewById(R.id.full_avatar_no_data_text);
        this.cancelButton = (ImageButton)this.findViewById(R.id.full_avatar_cancel_button);
        this.loadingBar = this.findViewById(R.id.loading_bar);
        this.countText = (TextView)this.findViewById(R.id.full_avatart_count);
        this.allSelectText = (TextView)this.findViewById(R.id.full_avatart_all_select);
        this.searchButton = (TextView)this.findViewById(R.id.full_avatar_search_button);
        this.countLayout = this.findViewById(R.id.full_avatar_title_count_layout);
        this.activityLayout = this.findViewById(R.id.full_avatar_activity_layout);
        this.titleSearchLayout = (RelativeLayout)this.findViewById(R.id.full_avatar_title_search_layout);
        this.adjustTitleBarHeight();
    }
    
    /**
     * On API 19 and up the title bar is made taller by the status bar height so its content sits
     * below a see-through status bar; for example a 144 px bar with a 72 px status bar becomes 216
     * px. On API 21 and up, 1024 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.
     */
    @TargetApi(21)
    private void adjustTitleBarHeight() {
        if (DisplayUtils.getSdkVersion() >= 19) {
            if (DisplayUtils.getSdkVersion() >= 21) {
                this.titleSearchLayout.setSystemUiVisibility(1024);
            }
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.titleSearchLayout.getLayoutParams();
            layoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.common_title_bar_height) + DisplayUtils.getStatusBarHeight(this.context);
            this.titleSearchLayout.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * The activity handles clicks for OK, back, select-all, search and clear itself in onClick.
     */
    private void bindListeners() {
        this.findViewById(R.id.full_avatar_ok_button).setOnClickListener(this);
        this.findViewById(R.id.common_title_bar_btn_back).setOnClickListener(this);
        this.allSelectText.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.searchEdit.addTextChangedListener(this.searchTextWatcher);
        this.searchEdit.setOnEditorActionListener(this.editorActionListener);
    }
    
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.full_avatar_ok_button) {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(this.context, TraceEvents.CLICK_OK));
            this.finish();
        }
        else if (id == R.id.full_avatar_search_button) {
            this.searchAuthor();
        }
        else if (id == R.id.full_avatar_cancel_button) {
            this.searchEdit.setText("");
        }
        else if (id == R.id.full_avatart_all_select) {
            // Flips the select-all state, applies it to every photo in the adapter, then rebuilds
            // the count text in the same "selected/total" or plain form as updateCountText.
            this.allSelected = !this.allSelected;
            this.allSelectText.setText(this.allSelected ? "取消全选" : "全选");
            if (this.allSelected) {
                this.avatarAdapter.selectAll();
                BackgroundServiceUtil.trackTask(new ClickTraceTask(this.context, TraceEvents.CLICK_SELECT_ALL));
            }
            else {
                this.avatarAdapter.deselectAll();
            }
            if (this.customAvatarCount > 0) {
                this.countText.setText(this.avatarAdapter.getSelectedCount() + "/" + this.customAvatarCount);
            }
            else {
                this.countText.setText(String.valueOf(this.avatarAdapter.getSelectedCount()));
            }
        }
        else if (id == R.id.common_title_bar_btn_back) {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(this.context, TraceEvents.CLICK_BACK));
            this.finish();
        }
    }
    
    /**
     * The click is tracked before the checks, so ignored taps still count. A visible loading bar
     * (0 is VISIBLE) means a search is in flight and the tap is dropped. Otherwise network and a
     * non-blank trimmed keyword are required, the keyword becomes the artist name, and a new
     * search starts.
     */
    private void searchAuthor() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.context, TraceEvents.CLICK_SEARCH));
        if (this.loadingBar.getVisibility() == 0) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(this.context)) {
            ToastUtils.show(this.context, "请连接网络后再重试");
            return;
        }
        DisplayUtils.hideSoftInput(this.context, this.searchEdit);
        final String trim = this.searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.show(this.context, R.string.kg_full_avatar_preview_no_key);
            return;
        }
        this.setAritstName(trim);
        this.startSearch();
        if (!this.initialArtistName.equals(this.getAritstName())) {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(this.context, TraceEvents.SEARCH_OTHER_ARTIST));
        }
    }
    
    @Override
    public void finish() {
        this.saveAndSyncAvatars();
        super.finish();
    }
    
    /**
     * Does nothing while the loading bar or empty view is visible, because the adapter then does
     * not hold a loaded result. Otherwise posts the work to TaskExecutor, which walks every
     * adapter entry and sorts it into download, move, or delete actions before sending statistics
     * and the change broadcast.
     */
    private void saveAndSyncAvatars() {
        if (this.loadingBar.getVisibility() == 0 || this.noDataLayout.getVisibility() == 0) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Map<AvatarPreviewAdapter.AvatarItem, Boolean> selectionMap = FullAvatarPreviewActivity.this.avatarAdapter.getSelectionMap();
                final StringBuilder addedIds = new StringBuilder();
                final StringBuilder removedIds = new StringBuilder();
                final ArrayList downloadUrls = new ArrayList<String>();
                final ArrayList fileHashes = new ArrayList<String>();
                // Four cases: a selected remote url is queued for download; a selected custom
                // photo in the hidden folder moves back; a deselected custom photo in the full
                // folder moves to the hidden folder; any other deselected local file is deleted.
                for (final Map.Entry<AvatarPreviewAdapter.AvatarItem, Boolean> entry : selectionMap.entrySet()) {
                    if (entry.getKey() == null || entry.getKey().url == null) {
                        continue;
                    }
                    final String url = entry.getKey().url;
                    // Selected remote URLs are queued for download. downloadUrls and fileHashes
                    // travel together in the broadcast, so every add to one needs a matching add to
                    // the other.
                    if (entry.getValue()) {
                        if (url.startsWith("http://")) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("FullAvatarPreviewFragment", "add url to download, url:" + url);
                            }
                            // In 720 mode the item's portrait url and file hash are sent instead
                            // of the grid url.
                            if (FullAvatarPreviewActivity.this.is720Avatar) {
                                downloadUrls.add(entry.getKey().portraitUrl);
                                fileHashes.add(entry.getKey().fileHash);
                            }
                            else {
                                // Non-720 images are downloaded at the larger size by rewriting
                                // the path. An empty hash is added to keep fileHashes index-aligned
                                // with downloadUrls.
                                downloadUrls.add(FullAvatarPreviewActivity.this.replaceHeadSize(url, 240, 480));
                                fileHashes.add("");
                            }
                            // A remote selection missing from the snapshot is new, which marks
                            // that downloads were added.
                            if (!FullAvatarPreviewActivity.this.hasNewDownloads && !FullAvatarPreviewActivity.this.selectedUrls.contains(url)) {
                                FullAvatarPreviewActivity.this.hasNewDownloads = true;
                            }
                            if (!FullAvatarPreviewActivity.this.is720Avatar || FullAvatarPreviewActivity.this.selectedUrls.contains(url)) {
                                continue;
                            }
                            addedIds.append(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("_")));
                            addedIds.append(",");
                        }
                        else if (url.contains("customsingerphoto") && url.contains(CommonConstants.HIDDEN_AVATAR_DIR)) {
                            // a reselected custom photo moves back from the hidden folder
                            FileUtils.copyFile(url, AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, FullAvatarPreviewActivity.this.authorId) + url.substring(url.lastIndexOf(File.separator)));
                            FileUtils.deletePath(url);
                        }
                    }
                    else if (url.startsWith("http://") || url.contains("customsingerphoto")) {
                        if (url.contains("customsingerphoto") && url.contains(CommonConstants.FULL_AVATAR_DIR)) {
                            // a deselected custom photo is kept in the hidden folder
                            FileUtils.copyFile(url, AvatarPathUtils.getAvatarDir(CommonConstants.HIDDEN_AVATAR_DIR, FullAvatarPreviewActivity.this.authorId) + url.substring(url.lastIndexOf(File.separator)));
                            FileUtils.deletePath(url);
                        }
                    }
                    else {
                        if (DebugLog.enabled) {
                            DebugLog.debug("FullAvatarPreviewFragment", "delete file by url:" + url);
                        }
                        FileUtils.deletePath(url);
                        DownloadFacade.setPathFlag(url, CommonConstants.FULL_AVATAR_DIR);
                        // Removing a file that was selected when the screen loaded counts as a
                        // removal; in 720 mode its id from getFileSuffix joins removedIds.
                        if (!FullAvatarPreviewActivity.this.hasRemovedDownloads && FullAvatarPreviewActivity.this.selectedUrls.contains(url)) {
                            FullAvatarPreviewActivity.this.hasRemovedDownloads = true;
                        }
                        if (!FullAvatarPreviewActivity.this.is720Avatar || !FullAvatarPreviewActivity.this.selectedUrls.contains(url)) {
                            continue;
                        }
                        removedIds.append(FullAvatarPreviewActivity.this.getFileSuffix(url));
                        removedIds.append(",");
                    }
                }
                // The trailing comma is dropped before sending, so "a,b," becomes "a,b"; with no
                // ids the list is "".
                if (FullAvatarPreviewActivity.this.hasNewDownloads) {
                    if (FullAvatarPreviewActivity.this.is720Avatar) {
                        String addedIdList = "";
                        if (addedIds.length() > 0) {
                            addedIdList = addedIds.deleteCharAt(addedIds.length() - 1).toString();
                        }
                        BackgroundServiceUtil.trackTask(new AvatarSaveListTask(FullAvatarPreviewActivity.this.context, TraceEvents.ADD_AVATARS, FullAvatarPreviewActivity.this.getAuthorId(), addedIdList));
                    }
                    else {
                        BackgroundServiceUtil.trackTask(new ClickTraceTask(FullAvatarPreviewActivity.this.context, TraceEvents.ADD_AVATARS));
                    }
                }
                if (FullAvatarPreviewActivity.this.hasRemovedDownloads) {
                    if (FullAvatarPreviewActivity.this.is720Avatar) {
                        String removedIdList = "";
                        if (removedIds.length() > 0) {
                            removedIdList = removedIds.deleteCharAt(removedIds.length() - 1).toString();
                        }
                        BackgroundServiceUtil.trackTask(new AvatarSaveListTask(FullAvatarPreviewActivity.this.context, TraceEvents.REMOVE_AVATARS, FullAvatarPreviewActivity.this.getAuthorId(), removedIdList));
                    }
                    else {
                        BackgroundServiceUtil.trackTask(new ClickTraceTask(FullAvatarPreviewActivity.this.context, TraceEvents.REMOVE_AVATARS));
                    }
                }
                // One summary event fires if anything was added or removed.
                if (FullAvatarPreviewActivity.this.hasNewDownloads || FullAvatarPreviewActivity.this.hasRemovedDownloads) {
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(FullAvatarPreviewActivity.this.context, TraceEvents.CHANGE_AVATARS));
                }
                // The broadcast is only sent when the selection differs from the snapshot and the
                // song is the one playing (or no hash was given); the file moves above have
                // already happened either way.
                if (FullAvatarPreviewActivity.this.hasChanges()) {
                    if (TextUtils.isEmpty(FullAvatarPreviewActivity.this.getSongHash()) || FullAvatarPreviewActivity.this.getSongHash().equals(PlaybackServiceUtil.getCurrentHash())) {
                        // When this search switched the author to the 720 list and there is
                        // something to download, the old records and the author's full avatar
                        // directory are cleared first.
                        if (downloadUrls.size() > 0 && FullAvatarPreviewActivity.this.needUpdate720) {
                            if (DebugLog.enabled) {
                                DebugLog.info("hch-720avatar", "FullAvatarPreviewActivity setPhotoUpdateTo720 delete640FullScreenAvatarFile");
                            }
                            AvatarRecordDao.deleteByAuthor(FullAvatarPreviewActivity.this.getAuthorId(), FullAvatarPreviewActivity.this.getAritstName());
                            FileUtils.clearDir(AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, FullAvatarPreviewActivity.this.getAuthorId()));
                        }
                        // Records the move from originalAuthorId to the current author for this
                        // song before the broadcast.
                        AvatarUtils.updateAvatarInfo(FullAvatarPreviewActivity.this.getSongHash(), FullAvatarPreviewActivity.this.originalAuthorId, FullAvatarPreviewActivity.this.getAuthorId(), PlaybackServiceUtil.getCurrentSongId(), PlaybackServiceUtil.getCurrentSongName());
                        FullAvatarPreviewActivity.this.sendAvatarChangeBroadcast(FullAvatarPreviewActivity.this.authorId, downloadUrls, fileHashes);
                    }
                }
                // Runs on every save, even when nothing was broadcast.
                FullAvatarPreviewActivity.this.reportSelectionChanges();
            }
        });
    }
    
    /**
     * Packs the song, author ids, urls and hashes into the change broadcast; preview_urls and
     * file_hashes are index-aligned lists. apm_begin_time stamps the send time so the receiver can
     * measure how long the change took.
     */
    private void sendAvatarChangeBroadcast(final int authorId, final ArrayList<String> previewUrls, final ArrayList<String> fileHashes) {
        final Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
        intent.putExtra("artist_name", this.getAritstName());
        intent.putExtra("track_name", this.getTrackName());
        intent.putExtra("hash", this.songHash);
        intent.putExtra("search_singer", true);
        intent.putExtra("author_id", authorId);
        intent.putExtra("origin_author_id", this.originalAuthorId);
        if (FileUtils.exists(this.lastCustomPath)) {
            intent.putExtra("last_custom_path", this.lastCustomPath);
        }
        intent.putStringArrayListExtra("preview_urls", previewUrls);
        intent.putStringArrayListExtra("file_hashes", fileHashes);
        intent.putExtra("is720avatar", this.is720Avatar);
        final long currentTimeMillis = System.currentTimeMillis();
        intent.putExtra("apm_begin_time", currentTimeMillis);
        if (DebugLog.enabled) {
            DebugLog.debug("vz-apm-PlayerFragment-FullAvatarPreviewDialog", "手动下载写真 CHANGE_AVATAR_FULL_SCREEN_ACTION " + currentTimeMillis);
        }
        BroadcastUtils.send(intent);
    }
    
    private String replaceHeadSize(final String url, final int fromSize, final int toSize) {
        return url.replace("head/" + fromSize, "head/" + toSize);
    }
    
    /**
     * Three tests in order: a different selected count; any selection after searching another
     * artist; or a selected url missing from the snapshot. For example, snapshot {A,B,C} and
     * current {A,B,D} has the same count but D fails the last test, so it returns true.
     */
    private boolean hasChanges() {
        final Map<AvatarPreviewAdapter.AvatarItem, Boolean> selectionMap = this.avatarAdapter.getSelectionMap();
        if (this.avatarAdapter.getSelectedCount() != this.selectedUrls.size()) {
            return true;
        }
        if (!this.initialArtistName.equals(this.getAritstName())) {
            if (this.avatarAdapter.getSelectedCount() > 0) {
                return true;
            }
        }
        for (final Map.Entry<AvatarPreviewAdapter.AvatarItem, Boolean> entry : selectionMap.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getKey().url != null && entry.getValue() && !this.selectedUrls.contains(entry.getKey().url)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void onDestroy() {
        this.cancelRequest();
        DisplayUtils.hideSoftInput(this.context, this.searchEdit);
        super.onDestroy();
    }
    
    /**
     * Removing pending messages first keeps at most one queued search, so repeated calls collapse
     * into one request.
     */
    private void startSearch() {
        this.pendingAvatars.clear();
        this.showLoading();
        this.workHandler.removeMessages(128);
        this.workHandler.sendEmptyMessage(128);
    }
    
    /**
     * Runs from SearchWorkHandler. If executing throws, message 0 is still posted so the screen
     * leaves the loading state and shows whatever the adapter holds.
     */
    private void requestAvatarList() {
        if (DebugLog.enabled) {
            DebugLog.debug("FullAvatarPreviewFragment", "搜索的歌手 " + this.getAritstName());
        }
        final AvatarSearchRequest avatarSearchRequest = new AvatarSearchRequest(this.getAritstName());
        final AvatarSearchCallback avatarSearchCallback = new AvatarSearchCallback();
        this.avatarRequest = RequestExecutor2.create();
        try {
            this.avatarRequest.execute(avatarSearchRequest, avatarSearchCallback);
        }
        catch (Exception ex) {
            if (DebugLog.enabled) {
                DebugLog.debug("FullAvatarPreviewFragment", "KGHttpClient Exception@" + ex.getMessage());
            }
            this.uiHandler.sendEmptyMessage(0);
            ex.printStackTrace();
        }
    }
    
    /**
     * Ignores an empty path or a file that is not there, which covers saveBitmapToFile returning
     * null for a missing bitmap. Otherwise adds the photo, grows the total, shows a toast and
     * remembers the path for the broadcast.
     */
    public void addCustomAvatar(final String lastCustomPath) {
        if (TextUtils.isEmpty(lastCustomPath) || !FileUtils.exists(lastCustomPath)) {
            return;
        }
        this.avatarAdapter.addCustomPath(lastCustomPath);
        ++this.customAvatarCount;
        this.updateCountText();
        this.showToast(this.getAritstName() + "写真添加成功");
        this.lastCustomPath = lastCustomPath;
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.context, TraceEvents.CUSTOM_AVATAR_ADDED));
    }
    
    /**
     * Does nothing when no request has been made yet.
     */
    private void cancelRequest() {
        if (this.avatarRequest == null) {
            return;
        }
        this.avatarRequest.cancel();
    }
    
    /**
     * Keeps files whose name without ".jpg" is a key of fileUrlMap or that contain the custom
     * prefix, and deletes the rest. With keys {a,b} and files a.jpg, c.jpg and a custom photo,
     * only c.jpg goes. An empty map returns early so a reply with no images does not empty the
     * directory.
     */
    private void deleteUselessFiles() {
        if (this.fileUrlMap.size() <= 0) {
            return;
        }
        final String avatarDir = AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, this.getAuthorId());
        if (FileUtils.isDirectory(avatarDir)) {
            final File[] fileArray = FileUtils.listFiles(avatarDir);
            if (fileArray != null && fileArray.length > 0) {
                final File[] array = fileArray;
                for (int length = fileArray.length, i = 0; i < length; ++i) {
                    final File file = array[i];
                    if (!this.fileUrlMap.containsKey(file.getName().replace(".jpg", "")) && !file.getName().contains("customsingerphoto")) {
                        FileUtils.deleteFile(file);
                        DownloadFacade.setPathFlag(file.getAbsolutePath(), CommonConstants.FULL_AVATAR_DIR);
                        if (DebugLog.enabled) {
                            DebugLog.info("hch-720avatar", "FullAvatarPreviewActivity: delte useless 720 avatar file = " + file.getPath());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets customAvatarCount to every item except the add tile and records the selected urls as
     * the baseline that later changes are measured against.
     */
    private void collectSelected() {
        this.selectedUrls.clear();
        this.customAvatarCount = this.avatarAdapter.getCount() - 1;
        for (final Map.Entry<AvatarPreviewAdapter.AvatarItem, Boolean> entry : this.avatarAdapter.getSelectionMap().entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getKey().url != null && entry.getValue()) {
                this.selectedUrls.add(entry.getKey().url);
            }
        }
        this.updateCountText();
    }
    
    /**
     * Shows "selected/total" when the total is positive, for example "3/7", and just the selected
     * count otherwise. A count of 1 means only the add tile exists, so the select-all text is
     * hidden; otherwise its label follows whether every photo is selected.
     */
    private void updateCountText() {
        if (this.customAvatarCount > 0) {
            this.countText.setText(this.avatarAdapter.getSelectedCount() + "/" + this.customAvatarCount);
        }
        else {
            this.countText.setText(String.valueOf(this.avatarAdapter.getSelectedCount()));
        }
        if (this.avatarAdapter.getCount() == 1) {
            this.allSelectText.setVisibility(4);
        }
        else {
            this.allSelectText.setVisibility(0);
            if (this.avatarAdapter.getSelectedCount() == this.avatarAdapter.getCount() - 1) {
                this.allSelected = true;
                this.allSelectText.setText("取消全选");
            }
            else {
                this.allSelected = false;
                this.allSelectText.setText("全选");
            }
        }
    }
    
    /**
     * The text argument is a string resource id. searchAuthor and saveAndSyncAvatars read the
     * no-data and loading visibilities to decide whether to act.
     */
    private void showEmpty(final int text) {
        this.noDataLayout.setVisibility(0);
        this.noDataText.setText(text);
        this.loadingBar.setVisibility(4);
        this.gridView.setVisibility(4);
        this.countLayout.setVisibility(4);
    }
    
    private void showContent() {
        this.noDataLayout.setVisibility(4);
        this.loadingBar.setVisibility(4);
        this.gridView.setVisibility(0);
        this.countLayout.setVisibility(0);
    }
    
    private void showLoading() {
        this.noDataLayout.setVisibility(4);
        this.gridView.setVisibility(4);
        this.countLayout.setVisibility(4);
        this.loadingBar.setVisibility(0);
    }
    
    public String getTrackName() {
        return this.trackName;
    }
    
    public void setTrackName(final String trackName) {
        this.trackName = trackName;
    }
    
    public String getAritstName() {
        return this.artistName;
    }
    
    /**
     * Keeps the first non-empty name in firstArtistName; later calls only change artistName.
     */
    public void setAritstName(final String artistName) {
        if (TextUtils.isEmpty(this.firstArtistName)) {
            this.firstArtistName = artistName;
        }
        this.artistName = artistName;
    }
    
    public int getAuthorId() {
        return this.authorId;
    }
    
    /**
     * Latches originalAuthorId while it is 0 or less: if the intent gave 0 and the first search
     * returns 55, originalAuthorId becomes 55 and later ids do not change it.
     */
    public void setAuthorId(final int authorId) {
        if (this.originalAuthorId <= 0) {
            this.originalAuthorId = authorId;
        }
        this.authorId = authorId;
    }
    
    public void setSongHash(final String songHash) {
        this.songHash = songHash;
    }
    
    public String getSongHash() {
        return this.songHash;
    }
    
    /**
     * Asks for storage permission with an explanation dialog. When granted, it opens the gallery
     * for a single image with request code 1. When denied, it shows a settings dialog if the
     * permission is always denied, or a toast otherwise.
     */
    public void takePicFromLibrary() {
        KGPermission.with(this).runtime().permission(CameraUtils.STORAGE_PERMISSIONS).rationale(new KGCommonRational.Builder(this).setTitleResId(R.string.comm_rational_storage_ask).setContentResId(R.string.comm_rational_storage_content_select_pic).setLocationResId(R.string.comm_rational_permission_location).build()).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(final List<String> list) {
                openGallery(list);
            }

            public void openGallery(List<String> list) {
                GalleryBuilder.with(FullAvatarPreviewActivity.this).singleSelect().startForResult(1);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(final List<String> list) {
                showDeniedMessage(list);
            }

            public void showDeniedMessage(List<String> list) {
                if (KGPermission.hasAlwaysDeniedPermission(FullAvatarPreviewActivity.this.getActivity(), CameraUtils.STORAGE_PERMISSIONS)) {
                    PermissionHandler.showCameraPermissionDialog(FullAvatarPreviewActivity.this.getActivity(), FullAvatarPreviewActivity.this.getActivity().getResources().getString(R.string.permission_storage_deny_description_skin));
                } else {
                    ToastUtils.show(FullAvatarPreviewActivity.this.getActivity(), FullAvatarPreviewActivity.this.getResources().getString(R.string.kg_request_sd_fail_notice));
                }
            }
        }).start();
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1) {
            switch (requestCode) {
                default: {
                    return;
                }
                case 1:
                case 2: {
                    this.handleActivityResult(requestCode, resultCode, intent);
                    return;
                }
            }
        }
        else if (resultCode == 0 && requestCode == 2 && intent != null && intent.getIntExtra("click_type", 0) == 0) {
            this.takePicFromLibrary();
        }
    }
    
    /**
     * Code 1 sends the picked image to the crop activity as code 2. Code 2 saves the crop on an io
     * thread and adds it on the main thread, so the file write stays off the UI thread.
     */
    public void handleActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (resultCode == -1) {
            if (requestCode == 1) {
                if (intent == null) {
                    return;
                }
                final Intent cropIntent = this.createCropIntent();
                cropIntent.setData(intent.getData());
                this.startActivityForResult(cropIntent, 2);
            }
            else if (requestCode == 2) {
                Observable.just((Object) null).map(new Func1() {
                    @Override
                    public Object call(final Object o) {
                        return this.saveCropped((Bitmap)o);
                    }

                    public String saveCropped(Bitmap bitmap) {
                        // The chain starts from null, so when the crop result has no action the
                        // bitmap stays null, nothing is saved, and addCustomAvatar ignores the
                        // null path.
                        bitmap = TextUtils.isEmpty(intent.getAction()) ? bitmap : FullAvatarPreviewActivity.this.getBitmapFromIntent(intent);
                        return FullAvatarPreviewActivity.this.saveBitmapToFile(bitmap);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(final Object o) {
                        this.onAvatarSaved((String)o);
                    }

                    // Adds the photo first and then deletes the crop folder, since the saved copy
                    // now lives in the author directory.
                    public void onAvatarSaved(String path) {
                        FullAvatarPreviewActivity.this.addCustomAvatar(path);
                        FullAvatarPreviewActivity.this.clearCropCache();
                    }
                });
            }
        }
    }
    
    /**
     * Writes the bitmap as a quality-100 JPEG named "customsingerphoto-" plus a yyyyMMddHHmmss
     * stamp into the author's full avatar directory, creating the directory when missing. A file
     * with the same name, from a save in the same second, is replaced. The name is recorded in
     * localAvatarStore, and the absolute path is returned; a null bitmap returns null.
     */
    private String saveBitmapToFile(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final String avatarDir = AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, this.getAuthorId());
        final String fileName = "customsingerphoto-" + DisplayUtils.formatTime("yyyyMMddHHmmss", System.currentTimeMillis()) + ".jpg";
        final File file = new File(avatarDir, fileName);
        FileOutputStream fileOutputStream = null;
        try {
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
            if (!FileUtils.exists(avatarDir)) {
                new File(avatarDir).mkdir();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            this.localAvatarStore.recordFile(fileName);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
    
    /**
     * Aspect ratio and output size both equal the screen size, for example 1080 by 1920, so the
     * crop fills the full-screen view.
     */
    private Intent createCropIntent() {
        final Intent intent = new Intent(this.context, CropImage.class);
        final int[] screenSize = DisplayUtils.getScreenSize(KGApplication.getContext());
        final int width = screenSize[0];
        final int height = screenSize[1];
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputFolder", FullAvatarPreviewActivity.AVATAR_DIR);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("circleCrop", true);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("fixHighlightView", true);
        intent.putExtra("quality", 100);
        return intent;
    }
    
    /**
     * Removes the MediaStore row for each .jpg in the crop folder so the gallery does not list
     * deleted files, then deletes the folder. A missing folder returns early.
     */
    private void clearCropCache() {
        final File[] listFiles = new File(FullAvatarPreviewActivity.AVATAR_DIR).listFiles();
        if (listFiles == null) {
            return;
        }
        for (final File file : listFiles) {
            if (file.getName().endsWith(".jpg")) {
                try {
                    KGApplication.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { file.getPath() });
                }
                catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }
        FileUtils.deletePath(FullAvatarPreviewActivity.AVATAR_DIR);
    }
    
    /**
     * An "inline-data" action means the image arrives as the "data" string extra, decoded by
     * BitmapUtils2. Any other action is parsed as an image URI and loaded through the content
     * resolver. Read errors are logged and null is returned.
     */
    private Bitmap getBitmapFromIntent(final Intent intent) {
        final String action = intent.getAction();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            final String stringExtra = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(stringExtra)) {
                bitmap = BitmapUtils2.decodeBitmap(stringExtra);
            }
        }
        else {
            final Uri parse = Uri.parse(action);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(KGApplication.getContext().getContentResolver(), parse);
            }
            catch (FileNotFoundException ex) {
                if (DebugLog.enabled) {
                    DebugLog.info(ex.getMessage());
                }
            }
            catch (IOException ex2) {
                if (DebugLog.enabled) {
                    DebugLog.info(ex2.getMessage());
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Like the update and delete reporters below, it only reports when the path from getLocalPath
     * starts with the custom photo prefix, so remote urls, which map to "", are never reported.
     */
    private void reportAddStat(final String localPath) {
        if (!TextUtils.isEmpty(localPath) && localPath.startsWith("customsingerphoto")) {
            BackgroundServiceUtil.trackTask(AvatarSaveTask.createAddTask(this.context, this.getAuthorId(), this.getAritstName(), localPath));
        }
    }
    
    private void reportUpdateStat(final String localPath) {
        if (!TextUtils.isEmpty(localPath) && localPath.startsWith("customsingerphoto")) {
            BackgroundServiceUtil.trackTask(AvatarSaveTask.createUpdateTask(this.context, this.getAuthorId(), this.getAritstName(), localPath));
        }
    }
    
    private void reportDeleteStat(final String localPath) {
        if (!TextUtils.isEmpty(localPath) && localPath.startsWith("customsingerphoto")) {
            BackgroundServiceUtil.trackTask(AvatarSaveTask.createDeleteTask(this.context, this.getAuthorId(), this.getAritstName(), localPath));
        }
    }
    
    /**
     * Removes each selected url from a copy of the snapshot: urls not found there are reported as
     * adds, and whatever stays in the copy is reported as an update. Snapshot {A,B} with current
     * {B,C} reports C as added and A as updated.
     */
    private void reportSelectionChanges() {
        final Map<AvatarPreviewAdapter.AvatarItem, Boolean> selectionMap = this.avatarAdapter.getSelectionMap();
        final List<String> remainingUrls = new ArrayList<String>(this.selectedUrls);
        for (final Map.Entry<AvatarPreviewAdapter.AvatarItem, Boolean> entry : selectionMap.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getKey().url != null && entry.getValue() && !remainingUrls.remove(entry.getKey().url)) {
                this.reportAddStat(this.getLocalPath(entry.getKey().url));
            }
        }
        final Iterator<String> iterator = remainingUrls.iterator();
        while (iterator.hasNext()) {
            this.reportUpdateStat(this.getLocalPath(iterator.next()));
        }
    }
    
    /**
     * Remote urls and empty input give "", which the stat reporters skip.
     */
    private String getLocalPath(final String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            return FileUtils.toLocalPath(url);
        }
        return "";
    }
    
    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class SearchWorkHandler extends Handler
    {
        private final WeakReference<FullAvatarPreviewActivity> activityRef;
        
        public SearchWorkHandler(final Looper looper, final FullAvatarPreviewActivity fullAvatarPreviewActivity) {
            super(looper);
            this.activityRef = new WeakReference<FullAvatarPreviewActivity>(fullAvatarPreviewActivity);
        }
        
        @Override
        public void handleMessage(final Message message) {
            final FullAvatarPreviewActivity fullAvatarPreviewActivity = this.activityRef.get();
            if (fullAvatarPreviewActivity == null) {
                return;
            }
            if (message.what == 128) {
                // While the box still shows the intent's artist the original id is used; any other
                // name clears authorId so the server matches by name alone.
                if (fullAvatarPreviewActivity.initialArtistName.equals(fullAvatarPreviewActivity.getAritstName())) {
                    fullAvatarPreviewActivity.authorId = fullAvatarPreviewActivity.originalAuthorId;
                }
                else {
                    fullAvatarPreviewActivity.authorId = 0;
                }
                fullAvatarPreviewActivity.requestAvatarList();
            }
        }
    }
    
    /**
     * Built without a Looper, so it runs on the thread that called onCreate; adapter and view
     * updates from the response happen there.
     */
    private static class UiResultHandler extends Handler
    {
        private final WeakReference<FullAvatarPreviewActivity> activityRef;
        
        public UiResultHandler(final FullAvatarPreviewActivity fullAvatarPreviewActivity) {
            this.activityRef = new WeakReference<FullAvatarPreviewActivity>(fullAvatarPreviewActivity);
        }
        
        @Override
        public void handleMessage(final Message message) {
            final FullAvatarPreviewActivity fullAvatarPreviewActivity = this.activityRef.get();
            if (fullAvatarPreviewActivity == null) {
                return;
            }
            // Message 0 loads the author's stored avatars (full ones after a switch to 720, small
            // ones otherwise), appends the pending downloads and clears them. arg1, when positive,
            // is a string resource for the empty view; otherwise the not-found text is used.
            if (message.what == 0) {
                final int authorId = fullAvatarPreviewActivity.getAuthorId();
                if (fullAvatarPreviewActivity.needUpdate720) {
                    fullAvatarPreviewActivity.avatarAdapter.addFullAvatars(authorId);
                }
                else {
                    fullAvatarPreviewActivity.avatarAdapter.addSmallAvatars(authorId);
                }
                fullAvatarPreviewActivity.avatarAdapter.addItems(fullAvatarPreviewActivity.pendingAvatars);
                fullAvatarPreviewActivity.pendingAvatars.clear();
                if (fullAvatarPreviewActivity.avatarAdapter.isAuthorEmpty(fullAvatarPreviewActivity.getAuthorId())) {
                    fullAvatarPreviewActivity.showEmpty((message.arg1 > 0) ? message.arg1 : R.string.kg_full_avatar_preview_not_find);
                }
                else {
                    // The count is shown here and again by collectSelected, which first recomputes
                    // customAvatarCount from the new item count.
                    if (fullAvatarPreviewActivity.customAvatarCount > 0) {
                        fullAvatarPreviewActivity.countText.setText(fullAvatarPreviewActivity.avatarAdapter.getSelectedCount() + "/" + fullAvatarPreviewActivity.customAvatarCount);
                    }
                    else {
                        fullAvatarPreviewActivity.countText.setText(String.valueOf(fullAvatarPreviewActivity.avatarAdapter.getSelectedCount()));
                    }
                    fullAvatarPreviewActivity.showContent();
                    fullAvatarPreviewActivity.collectSelected();
                }
                // The author directory is recorded whether or not anything was found.
                fullAvatarPreviewActivity.localAvatarStore.record(authorId, fullAvatarPreviewActivity.getAritstName(), AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, authorId));
            }
        }
    }
    
    /**
     * Response handler whose setContent parses the reply; every path through it posts exactly one
     * message 0 to uiHandler.
     */
    private class AvatarSearchCallback extends AbsResponseCallback<Object>
    {
        /** Nothing to hand back: setContent applies the result to the screen itself. */
        @Override
        public void getResponseData(final Object result) {
        }
        
        @Override
        public void setContent(final byte[] array) {
            // The base call fills responseString, which the parsing below reads.
            super.setContent(array);
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    final JSONObject jsonObject = new JSONObject(this.responseString);
                    // Status 1 is success; the author object is the first element of the first
                    // array under "data", and a missing or empty level ends parsing with an empty
                    // result.
                    if (jsonObject.getInt("status") == 1) {
                        final JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray == null || dataArray.length() == 0) {
                            FullAvatarPreviewActivity.this.uiHandler.sendEmptyMessage(0);
                            return;
                        }
                        final JSONArray jsonArray = dataArray.getJSONArray(0);
                        if (jsonArray == null || jsonArray.length() == 0) {
                            FullAvatarPreviewActivity.this.uiHandler.sendEmptyMessage(0);
                            return;
                        }
                        final JSONObject author = jsonArray.getJSONObject(0);
                        final String authorName = author.optString("author_name", "");
                        final int authorId = author.optInt("author_id", 0);
                        // The local record decides the starting image mode for the id the server
                        // returned.
                        FullAvatarPreviewActivity.this.is720Avatar = AvatarRecordDao.is720Record(authorId, authorName);
                        if (!CollectionUtils.isEmpty((Collection)FullAvatarPreviewActivity.this.allAuthors)) {
                            // A different author who is already among the song's other authors is
                            // refused with the already-exist message instead of being loaded.
                            for (final AuthorBaseInfo authorIDName : FullAvatarPreviewActivity.this.allAuthors) {
                                // the searched singer is already one of this song's other authors
                                if (authorId != FullAvatarPreviewActivity.this.originalAuthorId && authorId == authorIDName.getAuthorId()) {
                                    FullAvatarPreviewActivity.this.uiHandler.obtainMessage(0, R.string.kg_full_avatar_preview_already_exist, 0).sendToTarget();
                                    return;
                                }
                            }
                        }
                        FullAvatarPreviewActivity.this.setAuthorId(authorId);
                        AuthorRecordWriter.saveAuthor(authorName, authorId);
                        JSONArray images = null;
                        final JSONObject imgs = author.optJSONObject("imgs");
                        int length;
                        // If the author is stored as 720, list "4" is used; when it is empty and
                        // another artist was searched, list "5" is used and 720 is turned off.
                        // Otherwise a non-empty "4" switches the author to 720 and sets
                        // needUpdate720, and an empty one falls back to "5". No "imgs" means no
                        // images.
                        if (imgs != null) {
                            if (FullAvatarPreviewActivity.this.is720Avatar) {
                                if (imgs.has("4")) {
                                    images = imgs.optJSONArray("4");
                                    if (images != null) {
                                        length = images.length();
                                    }
                                    else {
                                        length = 0;
                                    }
                                }
                                else {
                                    length = 0;
                                }
                                if (length == 0 && !FullAvatarPreviewActivity.this.initialArtistName.equals(FullAvatarPreviewActivity.this.getAritstName())) {
                                    images = imgs.optJSONArray("5");
                                    length = images != null ? images.length() : length;
                                    FullAvatarPreviewActivity.this.is720Avatar = false;
                                }
                            }
                            else {
                                if (imgs.has("4")) {
                                    images = imgs.optJSONArray("4");
                                    if (images != null) {
                                        length = images.length();
                                    }
                                    else {
                                        length = 0;
                                    }
                                }
                                else {
                                    length = 0;
                                }
                                if (length > 0 && !FullAvatarPreviewActivity.this.is720Avatar) {
                                    FullAvatarPreviewActivity.this.needUpdate720 = true;
                                    FullAvatarPreviewActivity.this.is720Avatar = true;
                                }
                                else {
                                    images = imgs.optJSONArray("5");
                                    length = images != null ? images.length() : length;
                                }
                            }
                        }
                        else {
                            length = 0;
                        }
                        // Both are rebuilt from this response so entries from an earlier search do
                        // not mix in.
                        FullAvatarPreviewActivity.this.pendingAvatars.clear();
                        FullAvatarPreviewActivity.this.fileUrlMap.clear();
                        if (DebugLog.enabled) {
                            DebugLog.debug("FullAvatarPreviewFragment", "写真预览，下载写真张数限制长度20");
                        }
                        // Non-720 filenames need more than 8 characters, and their first 8 become
                        // the prefix, so "abcdefgh1234.jpg" gives "abcdefgh". Only images not
                        // already on disk are queued, at most 20.
                        for (int i = 0; i < length; ++i) {
                            final JSONObject image = images.getJSONObject(i);
                            final String fileName = image.optString("filename", "");
                            if (!FullAvatarPreviewActivity.this.is720Avatar) {
                                if (fileName.length() <= 8) {
                                    continue;
                                }
                            }
                            String prefix;
                            if (FullAvatarPreviewActivity.this.is720Avatar) {
                                prefix = "";
                            }
                            else {
                                prefix = fileName.substring(0, 8);
                            }
                            final String portraitUrl = image.optString("sizable_portrait");
                            final String avatarFileName = AvatarNameBuilder.buildFileName(prefix, fileName, FullAvatarPreviewActivity.this.is720Avatar);
                            final String avatarKey = AvatarFileHelper.getFileNameFromUrl(portraitUrl);
                            if (FullAvatarPreviewActivity.this.is720Avatar) {
                                // Every 720 image is mapped, including ones already on disk, so
                                // deleteUselessFiles keeps them.
                                FullAvatarPreviewActivity.this.fileUrlMap.put(avatarKey, portraitUrl);
                            }
                            if (!AvatarFileHelper.isAvatarExists(avatarKey, ".jpg", AvatarPathUtils.getAvatarDir(CommonConstants.FULL_AVATAR_DIR, FullAvatarPreviewActivity.this.getAuthorId())) && FullAvatarPreviewActivity.this.pendingAvatars.size() < 20) {
                                final String fileHash = image.optString("file_hash");
                                final AvatarPreviewAdapter.AvatarItem avatarItem = new AvatarPreviewAdapter.AvatarItem(avatarFileName, portraitUrl, fileHash);
                                FullAvatarPreviewActivity.this.pendingAvatars.add(avatarItem);
                                if (DebugLog.enabled) {
                                    DebugLog.debug("hch-720avatar", FullAvatarPreviewActivity.this.artistName + ": add url:" + avatarFileName);
                                }
                            }
                            else if (DebugLog.enabled) {
                                DebugLog.debug("hch-720avatar", FullAvatarPreviewActivity.this.artistName + ": this file exist by url:" + avatarFileName);
                            }
                        }
                        // Cleanup only runs for an author already stored as 720; after a switch
                        // the whole directory is cleared on save instead.
                        if (FullAvatarPreviewActivity.this.is720Avatar && !FullAvatarPreviewActivity.this.needUpdate720) {
                            FullAvatarPreviewActivity.this.deleteUselessFiles();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            FullAvatarPreviewActivity.this.uiHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Request for one author's image lists; "type" asks for both the "4" and "5" lists that the
     * callback chooses between.
     */
    private class AvatarSearchRequest extends ProtocolRequest
    {
        private String authorName;
        
        public AvatarSearchRequest(final String authorName) {
            this.authorName = authorName;
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            final String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            final String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            final String clientVersion = String.valueOf(DisplayUtils.getVersionCode(FullAvatarPreviewActivity.this.context));
            final String imei = DisplayUtils.getDeviceId(FullAvatarPreviewActivity.this.context);
            final Time time = new Time();
            time.setToNow();
            final String clientTime = String.valueOf(time.toMillis(false));
            // The key is the MD5 of app id, app key, client version and client time concatenated
            // in that order. clientTime must be the same clienttime sent in the body.
            final String hash = new Md5Helper().hash(appId + appKey + clientVersion + clientTime);
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appid", appId);
                jsonObject.put("clientver", clientVersion);
                jsonObject.put("mid", imei);
                jsonObject.put("clienttime", clientTime);
                jsonObject.put("key", hash);
                jsonObject.put("type", "4,5");
                final JSONArray jsonArray = new JSONArray();
                final JSONObject author = new JSONObject();
                author.put("author_name", this.authorName);
                // author_id goes only into the very first request or when the name equals
                // firstArtistName, which then sends originalAuthorId. Searching another name later
                // sends just the name; searching the first name again restores the original id.
                final boolean isFirstArtist = this.authorName.equals(FullAvatarPreviewActivity.this.firstArtistName);
                if (FullAvatarPreviewActivity.this.firstRequest || isFirstArtist) {
                    author.put("author_id", isFirstArtist ? FullAvatarPreviewActivity.this.originalAuthorId : FullAvatarPreviewActivity.this.getAuthorId());
                    FullAvatarPreviewActivity.this.firstRequest = false;
                }
                jsonArray.put(author);
                jsonObject.put("data", jsonArray);
            }
            catch (JSONException ex2) {
                ex2.printStackTrace();
            }
            // The body is encoded as UTF-8 so non-ASCII artist names survive; null is returned if
            // that encoding is unsupported.
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return stringEntity;
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenImageAuthorAuthorImg;
        }
        
        @Override
        public Header[] getHeaders() {
            return null;
        }
        
        @Override
        public String getRequestType() {
            return "POST";
        }
        
        @Override
        public String getRequestModuleName() {
            return "Avatar";
        }
    }
}
