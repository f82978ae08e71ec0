/*
 * Lists the media servers that a bound DlnaService has discovered, then browses the chosen
 * server's UPnP ContentDirectory and shows its folders and audio items with breadcrumbs, a "return
 * to previous" row, paging, playback, download and an info dialog. browseFolder sends a Browse
 * request through dlnaBinder, and browseCallback parses the DIDL result into browseItems and
 * browseMusic and updates the paging counters. It then posts message 0 or 1 to uiHandler, which
 * rebuilds the list and breadcrumbs and asks matchHandler, on a work looper, to match album data;
 * that handler posts message 2 back with the enriched items. The navigation flags
 * (isBackNavigation, isCrumbNavigation, isRefreshPending) and the two stacks (returnPreList,
 * breadCrumbsList) are shared by all of these and decide whether a result pushes, trims or leaves
 * the navigation history. uiHandler must exist before startAndBindService runs, because
 * registering receivers already posts a delayed runnable to it.
 */
package com.zaltatro.hw.app.fragment.listenslide.nas;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.confirmdialog.SongInfoDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumMatcher2;
import com.zaltatro.android.mymusic.model.BaseInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlContainer;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlItem;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlParser;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpArgument;
import com.zaltatro.viper.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * While contentAdapter is null the list shows servers through deviceAdapter; once a browse result
 * arrives it shows folder contents through contentAdapter, and going back to the root sets
 * contentAdapter to null again.
 */
public class BrowseNASFragment extends DelegateFragment {
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browse_nas_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timer = new Timer();
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_bar);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowseNASFragment.this.hideLoading();
            }
        });
        ((TextView) view.findViewById(R.id.progress_info)).setText(getString(R.string.browsing));
        deviceNotFoundLayout = (RelativeLayout) view.findViewById(R.id.device_not_found_layout);
        // 8 is View.GONE and 0 is View.VISIBLE, the two values this class uses with setVisibility.
        deviceNotFoundLayout.setVisibility(8);
        deviceNotFoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseNASFragment.this.reconnect();
            }
        });
        noNetworkLayout = view.findViewById(R.id.no_network_layout);
        noNetworkLayout.setVisibility(8);
        ((Button) noNetworkLayout.findViewById(R.id.btn_network_connect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseNASFragment.this.reconnect();
            }
        });
        wifiNoLinkLayout = (RelativeLayout) view.findViewById(R.id.wifi_nolink_layout);
        wifiNoLinkLayout.setVisibility(8);
        connectWifiButton = (Button) wifiNoLinkLayout.findViewById(R.id.wifi_nolink_connect_to_wifi_button);
        connectWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseNASFragment.this.gotoWifiSetting();
            }
        });
    }

    private void gotoWifiSetting() {
        DebugLog.error("BrowseNASFragment", "gotoWifiSetting");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // what: 0 = browse result ready, 1 = browse failed, 2 = matched music info ready
    static class UiHandler extends Handler {
        /**
         * Holds the fragment weakly so that queued messages do not keep a destroyed fragment
         * alive; a message that arrives after the fragment has been collected is dropped by the
         * null check.
         */
        private WeakReference<BrowseNASFragment> context;

        public UiHandler(BrowseNASFragment fragment) {
            this.context = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowseNASFragment outer = this.context.get();
            if (outer != null) {
                switch (msg.what) {
                    case 0:
                        // A browse result is ready: show the path bar, end any "load more" state
                        // and then decide whether this result opened a new folder or only added a
                        // page to the current one.
                        outer.currentPathContainer.setVisibility(0);
                        outer.hideLoadMore();
                        outer.footerView.setVisibility(8);
                        // A new folder is when the requested id differs from the one last shown,
                        // or when the id is the server root "0". Since loadedFolderId starts
                        // empty, the first result always takes this branch. A reloaded or paged
                        // result for the same folder skips the breadcrumb work and only counts a
                        // reload.
                        if (!outer.loadedFolderId.equals(outer.requestedFolderId) || "0".equals(outer.loadedFolderId)) {
                            outer.loadedFolderId = outer.requestedFolderId;
                            // After reconnect the same folder is fetched again, so the breadcrumbs
                            // must not change.
                            if (!outer.isRefreshPending) {
                                // Forward navigation pushes a crumb titled with serverName, which
                                // the item click handler has set to the opened folder's title.
                                // Back navigation instead collapses any open quick menu and trims
                                // crumbs to the target.
                                if (!outer.isBackNavigation || outer.contentAdapter == null) {
                                    DidlContainer container = new DidlContainer();
                                    container.objectId = outer.loadedFolderId;
                                    container.title = outer.serverName;
                                    outer.breadCrumbsList.add(container);
                                } else {
                                    outer.contentAdapter.collapseMenu((QuickMenuHelper.MenuAnimationListener) null);
                                    outer.trimBreadCrumbs();
                                }
                                outer.refreshBreadCrumbs();
                                if (outer.browseMusic.size() > 0) {
                                    // reloadCount is non-zero once a folder with files has been
                                    // shown; browseCallback uses reloadCount == 0 to push a
                                    // returnPreList entry only for the first page of a paged file
                                    // listing.
                                    outer.reloadCount++;
                                }
                            }
                        } else {
                            if (!outer.isRefreshPending) {
                                outer.reloadCount++;
                            }
                        }
                        // With no activity attached, no adapter can be built, so only the loading
                        // bar is cleared.
                        if (outer.getActivity() == null) {
                            outer.hideLoading();
                            return;
                        }
                        // Copies are handed to the adapter because browseCallback later clears and
                        // appends to browseItems and browseMusic directly.
                        ArrayList<DidlContainer> newFolders = new ArrayList<>(outer.browseItems);
                        ArrayList<DidlItem> newFiles = new ArrayList<>(outer.browseMusic);
                        if (outer.contentAdapter == null) {
                            outer.hideLoading();
                            // The first result replaces the server list with a NasItemAdapter that
                            // uses the shared Glide manager for images.
                            outer.contentAdapter = new NasItemAdapter(outer.getActivity(), outer.listView, newFolders, newFiles, outer.getListDelegate(), QuickMenuHelper.createDownloadInfoMenu(outer.getContext()), outer.glideManager);
                            outer.listView.setAdapter(outer.contentAdapter);
                        } else {
                            outer.contentAdapter.setFolderItems(newFolders);
                            outer.contentAdapter.setFileItems(newFiles);
                            outer.contentAdapter.notifyDataSetChanged();
                            outer.hideLoading();
                        }
                        // Removing any pending match request before sending a new one leaves only
                        // one album match queued for the newest listing.
                        outer.isRefreshPending = false;
                        outer.matchHandler.removeMessages(1);
                        outer.matchHandler.sendEmptyMessage(1);
                        return;
                    case 1:
                        // Browse failed: empty whichever adapter is showing, then pick the panel
                        // by network state, so a lost network shows "no network" instead of
                        // "device not found".
                        outer.hideLoadMore();
                        if (outer.contentAdapter != null) {
                            outer.contentAdapter.clearFolderItems();
                            outer.contentAdapter.clearFileItems();
                            outer.contentAdapter.notifyDataSetChanged();
                        } else {
                            outer.deviceAdapter.clearEntries();
                            outer.deviceAdapter.notifyDataSetChanged();
                        }
                        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                            outer.showNoNetwork();
                        } else {
                            outer.showDeviceNotFound();
                        }
                        PlayModeToast.showResource(KGApplication.getContext(), R.string.device_disconnected, 80, 0);
                        return;
                    case 2:
                        // Matched items are applied only while the shown file count equals the
                        // matched list size; a match computed for a listing of another size is
                        // ignored.
                        if (outer.contentAdapter != null && msg.obj != null) {
                            List<DidlItem> infos = (List) msg.obj;
                            if (outer.contentAdapter.getFileItems().size() == infos.size()) {
                                outer.contentAdapter.setFileItems(infos);
                                outer.contentAdapter.notifyDataSetChanged();
                                return;
                            }
                            DebugLog.print("不需要刷新页面");
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Runs on the fragment's work looper so album matching stays off the UI thread. It builds
     * KGMusic queries from the shown file items, runs AlbumMatcher2, writes the matched data back
     * into the same DidlItem objects and posts message 2 to the UI handler.
     */
    static class MusicMatchHandler extends Handler {
        private WeakReference<BrowseNASFragment> context;

        private MusicMatchHandler(Looper looper, BrowseNASFragment fragment) {
            super(looper);
            this.context = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowseNASFragment outer = this.context.get();
            // Only message 1 is handled, and only while a folder listing is shown.
            if (outer != null && msg.what == 1 && outer.contentAdapter != null) {
                List<DidlItem> fileItems = outer.contentAdapter.getFileItems();
                if (fileItems != null && fileItems.size() > 0) {
                    List<KGMusic> kgMusicList = new ArrayList<>();
                    int size = fileItems.size();
                    for (int i = 0; i < size; i++) {
                        // Null entries are skipped here, but the size check at the end still
                        // compares against the full fileItems size, including nulls.
                        if (fileItems.get(i) != null) {
                            KGMusic item = new KGMusic();
                            item.setTrackName(fileItems.get(i).title);
                            item.setSingerName(fileItems.get(i).artist);
                            item.setAlbumName(fileItems.get(i).album);
                            item.setHash("");
                            item.setDisplayName(fileItems.get(i).artist + " - " + fileItems.get(i).title);
                            kgMusicList.add(item);
                        }
                    }
                    AlbumMatcher2 matcher = new AlbumMatcher2(kgMusicList);
                    List<BaseInfo> result = matcher.matchAlbums();
                    if (result != null) {
                        // A result whose length differs from the number of file items cannot be
                        // lined up with them, so matching stops without updating the list.
                        if (result.size() != size) {
                            DebugLog.print("总数不一致，匹配失败");
                            return;
                        }
                        // Indexes the results by their cover value, keeping the first BaseInfo per
                        // non-empty key; later duplicates and empty values are dropped.
                        Map<String, BaseInfo> fromIdAlbum2InfoIdMap = new ArrayMap<>();
                        for (int i2 = 0; i2 < result.size(); i2++) {
                            BaseInfo info = result.get(i2);
                            String fromIdAlbum = info.getInfoCover();
                            if (!TextUtils.isEmpty(fromIdAlbum) && !fromIdAlbum2InfoIdMap.containsKey(fromIdAlbum)) {
                                fromIdAlbum2InfoIdMap.put(fromIdAlbum, info);
                            }
                        }
                        for (DidlItem songInfo : fileItems) {
                            if (!TextUtils.isEmpty(songInfo.album)) {
                                Iterator<Map.Entry<String, BaseInfo>> it = fromIdAlbum2InfoIdMap.entrySet().iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    Map.Entry<String, BaseInfo> entry = it.next();
                                    // Matching is by substring: an item whose album is "Greatest
                                    // Hits" matches a key "Greatest Hits (Deluxe)". The first hit
                                    // in map iteration order wins and its url, id and cover are
                                    // copied onto the item.
                                    if (entry.getKey().contains(songInfo.album)) {
                                        songInfo.resourceTag = entry.getValue().getInfoUrl();
                                        songInfo.sizeBytes = entry.getValue().getInfoId();
                                        songInfo.album = entry.getValue().getInfoCover();
                                        break;
                                    }
                                }
                            }
                        }
                        // The items were changed in place on this thread. Only the latest update
                        // message is kept, and it carries the same list object to the UI thread.
                        outer.uiHandler.removeMessages(2);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = fileItems;
                        outer.uiHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * When the list is empty, a placeholder crumb with an empty id and title is inserted, so after
     * this call the list always has at least one entry; the back handlers treat a size of one or
     * less as top level. All crumb views are rebuilt on every call.
     */
    private void refreshBreadCrumbs() {
        if (this.breadCrumbsList.size() == 0) {
            DidlContainer container = new DidlContainer();
            container.objectId = "";
            container.title = "";
            this.breadCrumbsList.add(container);
        }
        this.breadCrumbsLayout = (LinearLayout) findViewById(R.id.nas_main_gridview_bread_crumbs_linearlayout);
        this.breadCrumbsLayout.removeAllViews();
        LinearLayout.LayoutParams btnparm = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        btnparm.gravity = 1;
        Log.d("breadCrumps", "setupCrumbsNavMenu mBreadCrumpsList.size: " + this.breadCrumbsList.size());
        for (int i = 0; i < this.breadCrumbsList.size(); i++) {
            DidlContainer item = this.breadCrumbsList.get(i);
            LinearLayout onelayout = (LinearLayout) getLayoutInflater().inflate(R.layout.gz_kg_localfolder_content_layout, (ViewGroup) null).findViewById(R.id.myfolderscontent);
            onelayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            onelayout.setGravity(16);
            TextView title = (TextView) onelayout.findViewById(R.id.foldername);
            title.setText(item.title);
            // The crumb index is stored as the view tag so that the click can navigate to that
            // depth.
            title.setTag(Integer.valueOf(i));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowseNASFragment.this.navigateToCrumb(((Integer) view.getTag()).intValue());
                    Log.d("TEST", "tag: " + view.getTag());
                }
            });
            this.breadCrumbsLayout.addView(onelayout);
            // The scroll is posted with a short delay so it runs after layout and getRight
            // reflects the newly added crumbs; one runnable is posted per crumb.
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((HorizontalScrollView) BrowseNASFragment.this.findViewById(R.id.nas_main_horizontal_scrollview)).scrollTo(BrowseNASFragment.this.breadCrumbsLayout.getRight(), 0);
                }
            }, 5);
        }
    }

    /**
     * Folders of the current listing; browseCallback appends pages to it or replaces it.
     */
    ArrayList<DidlContainer> browseItems = new ArrayList<>();
    private NasItemAdapter contentAdapter;
    /**
     * Breadcrumb index chosen by navigateToCrumb, or -1 when none is pending; trimBreadCrumbs
     * reads it and resets it to -1.
     */
    private int currentCrumbPosition = -1;
    BroadcastReceiver serverUpdateReceiver;
    /**
     * True for upward moves; browseFolder then resets paging, and the result trims history instead
     * of pushing.
     */
    private boolean isBackNavigation = false;
    /**
     * Picks how trimBreadCrumbs trims: true trims to currentCrumbPosition, false removes one
     * level.
     */
    private boolean isCrumbNavigation = false;
    /**
     * Set by reconnect so that a re-fetch of the current folder leaves breadcrumbs and
     * returnPreList unchanged; cleared after the result is shown or on the next item click.
     */
    private boolean isRefreshPending = false;
    /**
     * Id of the folder whose result was last shown; paging and reconnect browse it again.
     */
    private String loadedFolderId = "";
    private LinearLayout loadMoreView;
    /**
     * Items received so far for the current folder. Together with totalMatches it decides whether
     * scrolling to the bottom requests another page.
     */
    private long loadedCount = 0;

    private long totalMatches = 0;

    private View footerView;
    private int reloadCount = 0;
    private ListView listView;
    private NasServerAdapter deviceAdapter;
    private String serverUdn = "";
    /**
     * Id passed to the last browseFolder call, compared with loadedFolderId when the result
     * arrives.
     */
    private String requestedFolderId = "";
    private String serverName = "";

    /**
     * Stack of parentId values recorded when folders are opened forward; the return row and "up"
     * entries browse the parentId of the second-to-last entry.
     */
    ArrayList<DidlContainer> returnPreList = new ArrayList<>();
    ArrayList<DidlContainer> breadCrumbsList = new ArrayList<>();
    private RelativeLayout returnPreLayout;
    LinearLayout breadCrumbsLayout;
    private Handler matchHandler;
    BroadcastReceiver updateFinishReceiver;
    private RelativeLayout currentPathContainer = null;
    DlnaService.ServiceBinder dlnaBinder = null;
    DlnaService dlnaService = null;
    private RequestManager glideManager;
    private int timeoutSeconds = 10;
    /**
     * Delay before the loading fallback runs, in seconds; 10 gives 10000 ms.
     */
    private int refreshDelaySeconds = 10;
    BroadcastReceiver wifiStateReceiver;
    private LinearLayout loadingLayout = null;
    private RelativeLayout deviceNotFoundLayout = null;
    private RelativeLayout wifiNoLinkLayout = null;
    private View noNetworkLayout = null;
    private Button connectWifiButton = null;

    /**
     * Starts true, so the first hideLoading shows a toast; reconnect sets it again.
     */
    private boolean showToastOnHide = true;

    private void showLoading() {
        this.loadingLayout.setVisibility(0);
        this.deviceNotFoundLayout.setVisibility(8);
        this.wifiNoLinkLayout.setVisibility(8);
        this.noNetworkLayout.setVisibility(8);
    }

    /**
     * Shows the loading bar and posts a fallback that runs after refreshDelaySeconds: it hides the
     * bar and, when no folder is shown, picks "no network", "device not found" or the server list.
     * While a folder is shown it leaves the panels as they are. Each call posts its own runnable.
     */
    private void scheduleRefresh(int timeout) {
        showLoading();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowseNASFragment.this.hideLoading();
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    BrowseNASFragment.this.showNoNetwork();
                    return;
                }
                if (BrowseNASFragment.this.contentAdapter == null) {
                    if (BrowseNASFragment.this.deviceAdapter.getCount() == 0) {
                        BrowseNASFragment.this.showDeviceNotFound();
                    } else {
                        BrowseNASFragment.this.showContent();
                    }
                }
            }
        }, ((long) this.refreshDelaySeconds) * 1000);
    }

    private void showDeviceNotFound() {
        this.loadingLayout.setVisibility(8);
        this.wifiNoLinkLayout.setVisibility(8);
        this.noNetworkLayout.setVisibility(8);
        this.deviceNotFoundLayout.setVisibility(0);
    }

    private void showContent() {
        this.loadingLayout.setVisibility(8);
        this.wifiNoLinkLayout.setVisibility(8);
        this.noNetworkLayout.setVisibility(8);
        this.deviceNotFoundLayout.setVisibility(8);
        // The path bar is shown only when returnPreList has at most one entry.
        if (this.returnPreList.size() <= 1) {
            this.currentPathContainer.setVisibility(0);
        }
    }

    private void showNoNetwork() {
        this.currentPathContainer.setVisibility(8);
        this.loadingLayout.setVisibility(8);
        this.deviceNotFoundLayout.setVisibility(8);
        this.wifiNoLinkLayout.setVisibility(8);
        this.noNetworkLayout.setVisibility(0);
    }

    /**
     * The null check covers calls made before the views are looked up. The toast appears at most
     * once per reconnect, after which the flag is cleared.
     */
    private void hideLoading() {
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(8);
        }
        if (this.showToastOnHide) {
            ToastUtils.show(KGCommonApplication.getContext(), "");
            this.showToastOnHide = false;
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    /**
     * uiHandler is created before startAndBindService, which registers receivers and calls
     * scheduleRefresh, which posts to uiHandler. matchHandler uses the work looper so matching
     * does not block the UI. The final refreshBreadCrumbs inserts the placeholder crumb.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.uiHandler = new UiHandler(this);
        this.matchHandler = new MusicMatchHandler(getWorkLooper(), this);
        this.glideManager = Glide.with(this);
        startAndBindService();
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle(R.string.tittle_browse_nas);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View view) {
                if (R.id.common_title_bar_btn_back == view.getId()) {
                    // With crumbs [placeholder, root, Music, Jazz], size 4, back goes to index 2
                    // (Music). With one crumb or none, the exit prompt is shown instead.
                    if (BrowseNASFragment.this.breadCrumbsList.size() <= 1) {
                        BrowseNASFragment.this.showExitDialog();
                    } else {
                        BrowseNASFragment.this.navigateToCrumb(BrowseNASFragment.this.breadCrumbsList.size() - 2);
                    }
                }
            }
        });
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onMenuItemClick(MenuItem v, int position, View anchorView) {
                // The menu position is used as an index into the file items only.
                Object data = BrowseNASFragment.this.contentAdapter.getFileItems().get(position);
                if (data != null) {
                    DidlItem item = (DidlItem) data;
                    int itemId = v.getItemId();
                    if (itemId == R.id.pop_rightmenu_download) {
                        KGFile file = BrowseNASFragment.toKGFile(item);
                        if (file != null) {
                            SDcardManager.resolvePath("/viper/down_c/default/");
                            BrowseNASFragment.this.downloadFile(file);
                        }
                    } else if (itemId == R.id.pop_rightmenu_info) {
                        BrowseNASFragment.this.showFileInfoDialog(BrowseNASFragment.toKGFile(item), SongInfoDialog.MODE_INFO);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemClick(ListView listView, View v, int pos, long id) {
            }

            @Override
            public void onFirstVisibleItem(int firstVisibleItem) {
            }
        });
        refreshBreadCrumbs();
    }

    /**
     * A job with a positive id means the download was queued, so the download manager is told; any
     * other result only asks the download list to refresh.
     */
    public void downloadFile(KGFile file) {
        if (file != null) {
            KGDownloadJob job = DownloadManager.getInstance().addNasDownload(file);
            if (job != null && job.getJobId() > 0L) {
                sendBroadcast(new Intent("com.zaltatro.viper.add_to_download_manager"));
            } else {
                sendBroadcast(new Intent("com.zaltatro.viper.action.download_list_refresh"));
            }
        }
    }

    public void showFileInfoDialog(KGFile file, int submitOption) {
        SongInfoDialog dialog = new SongInfoDialog(this, "", submitOption);
        dialog.setFile(file);
        dialog.show();
    }

    /**
     * Marks the move as crumb navigation so that the result trims the crumbs back to position.
     * Position 0 returns to the server list and clears both stacks at once, with no request.
     * Position 1 leaves the id empty, so no request is sent. A deeper position browses that
     * crumb's objectId.
     */
    private void navigateToCrumb(int position) {
        String floderID = "";
        this.currentCrumbPosition = position;
        this.isBackNavigation = true;
        this.isCrumbNavigation = true;
        if (position == 0) {
            this.returnPreLayout.setVisibility(8);
            if (this.contentAdapter != null) {
                this.contentAdapter.notifyDataSetChanged();
            }
            // Setting contentAdapter to null switches the fragment back to server-list mode for
            // every handler that checks it.
            this.contentAdapter = null;
            this.listView.setAdapter(this.deviceAdapter);
            this.deviceAdapter.notifyDataSetChanged();
            this.returnPreList.clear();
            this.breadCrumbsList.clear();
            refreshBreadCrumbs();
        } else if (position == 1) {
            floderID = "";
        } else {
            floderID = this.breadCrumbsList.get(position).objectId;
        }
        if (!"".equals(floderID)) {
            Log.d("breadCrumps", "floderID: " + floderID);
            browseFolder(floderID);
        }
    }

    /**
     * Works out how many trailing entries to remove from both stacks, and keeps at least one entry
     * in each. Example: crumbs of size 4 with currentCrumbPosition 2 give 4 - 2 - 1 = 1, which
     * removes only the last crumb. A target that is already the last crumb removes nothing, and a
     * plain back move (isCrumbNavigation false) removes one.
     */
    private void trimBreadCrumbs() {
        int forTimes;
        if (!this.isCrumbNavigation) {
            forTimes = 1;
        } else if (this.currentCrumbPosition + 1 == this.breadCrumbsList.size()) {
            forTimes = 0;
        } else if (this.currentCrumbPosition == -1) {
            return;
        } else {
            forTimes = (this.breadCrumbsList.size() - this.currentCrumbPosition) - 1;
            Log.d("breadCrumps", "removeCount: " + forTimes + ", mBreadCrumpsList.size: " + this.breadCrumbsList.size() + ", position: " + this.currentCrumbPosition);
        }
        for (int i = 0; i < forTimes; i++) {
            if (this.returnPreList.size() > 1) {
                this.returnPreList.remove(this.returnPreList.size() - 1);
            }
            if (this.breadCrumbsList.size() > 1) {
                this.breadCrumbsList.remove(this.breadCrumbsList.size() - 1);
            }
            Log.d("breadCrumps", "for remove : " + i + ", mReturnPreList : " + this.returnPreList.size() + ", mBreadCrumpsList : " + this.breadCrumbsList.size());
        }
        this.currentCrumbPosition = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes startAndBindService: unbinds, unregisters the three receivers and stops DlnaService.
     * Pending album matching is dropped so that the worker does not post into a destroyed
     * fragment. The adapter and the Glide manager are then released.
     */
    @Override
    public void onDestroy() {
        getActivity().unbindService(this.dlnaConnection);
        unregisterReceiver(this.serverUpdateReceiver);
        unregisterReceiver(this.updateFinishReceiver);
        unregisterReceiver(this.wifiStateReceiver);
        this.timer.cancel();
        super.onDestroy();
        // When the desktop-lyric setting is on, a broadcast asks for the mini lyric to be hidden.
        if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            sendBroadcast(new Intent("com.zaltatro.android.music.hideminilyric"));
        }
        if (this.matchHandler != null) {
            this.matchHandler.removeCallbacksAndMessages((Object) null);
        }
        NasItemAdapter nasItemAdapter = this.contentAdapter;
        if (nasItemAdapter != null) {
            nasItemAdapter.notifyDataSetChanged();
            nasItemAdapter.release();
        }
        RequestManager requestManager = this.glideManager;
        if (requestManager != null) {
            requestManager.onDestroy();
        }
        Log.d("BrowseNASFragment", "onDestroy");
        getActivity().stopService(new Intent(getActivity(), DlnaService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.breadCrumbsList.size() <= 1) {
                showExitDialog();
            } else {
                navigateToCrumb(this.breadCrumbsList.size() - 2);
            }
            return true;
        }else if (keyCode == 82) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null or empty id browses the server root "0", but requestedFolderId keeps the raw value
     * for the UiHandler comparison. RequestedCount "0" asks the server for all remaining children.
     */
    private void browseFolder(String folderId) {
        this.requestedFolderId = folderId;
        String objectID = folderId == null || folderId.equals("") ? "0" : folderId;
        UpnpArgument objectIdArgument = new UpnpArgument("ObjectID", objectID);
        UpnpArgument browseFlagArgument = new UpnpArgument("BrowseFlag", "BrowseDirectChildren");
        UpnpArgument filterArgument = new UpnpArgument("Filter", "*");
        UpnpArgument startingIndexArgument = new UpnpArgument("StartingIndex", 0);
        // Forward and paging requests continue after what is loaded: with totalMatches 120 and
        // loadedCount 50 the start index is 51. Once everything is loaded it starts at 0. Back
        // navigation resets all paging counters and starts at 0.
        if (!this.isBackNavigation) {
            long loaded = this.loadedCount;
            if (loaded < this.totalMatches) {
                startingIndexArgument = new UpnpArgument("StartingIndex", Long.valueOf(loaded + 1));
            }
        } else {
            this.loadedCount = 0;
            this.totalMatches = 0;
            this.reloadCount = 0;
        }
        UpnpArgument requestedCountArgument = new UpnpArgument("RequestedCount", "0");
        UpnpArgument sortCriteriaArgument = new UpnpArgument("SortCriteria", "");
        // The reply arrives in browseCallback. scheduleRefresh then shows the loading bar and arms
        // the timed fallback in case no reply comes.
        this.dlnaBinder.sendRequest(this.serverUdn, true, "urn:schemas-upnp-org:service:ContentDirectory:1", "Browse", this.browseCallback, objectIdArgument, browseFlagArgument, filterArgument, startingIndexArgument, requestedCountArgument, sortCriteriaArgument);
        scheduleRefresh(this.refreshDelaySeconds);
    }

    private Handler uiHandler;
    DlnaService.ResultCallback browseCallback = new DlnaService.ResultCallback() {

        @Override
        public void onResult(List<UpnpArgument> arguments) {
            // findByName returns null for a missing argument, so a reply without Result is treated
            // as a failed browse.
            UpnpArgument resultArgument = UpnpArgument.findByName(arguments, "Result");
            if (resultArgument == null) {
                Log.w("BrowseNASFragment", "get a null result");
                BrowseNASFragment.this.uiHandler.sendEmptyMessage(1);
                return;
            }
            try {
                // A missing NumberReturned or TotalMatches makes findByName return null and the
                // dereference throws, which the final catch turns into failure message 1.
                long numReturned = Long.parseLong(UpnpArgument.findByName(arguments, "NumberReturned").value.toString());
                BrowseNASFragment.this.totalMatches = Long.parseLong(UpnpArgument.findByName(arguments, "TotalMatches").value.toString());
                DidlParser didlParser = DidlParser.parse(resultArgument.value.toString().getBytes());
                if (didlParser.getContainers().size() > 0) {
                    ArrayList<DidlContainer> newContainers = new ArrayList<>();
                    newContainers.addAll(didlParser.getContainers());
                    // A partial page (NumberReturned below TotalMatches) is appended while more
                    // remain: total 120 and 50 returned moves loadedCount from 0 to 50. A complete
                    // reply replaces both lists; on forward navigation it also records the first
                    // container's parentId in returnPreList.
                    if (numReturned < BrowseNASFragment.this.totalMatches) {
                        if (BrowseNASFragment.this.loadedCount < BrowseNASFragment.this.totalMatches) {
                            BrowseNASFragment.this.loadedCount += numReturned;
                            BrowseNASFragment.this.browseItems.addAll(newContainers);
                        }
                    } else {
                        if (BrowseNASFragment.this.browseItems != null) {
                            BrowseNASFragment.this.browseItems.clear();
                        }
                        if (BrowseNASFragment.this.browseMusic != null) {
                            BrowseNASFragment.this.browseMusic.clear();
                        }
                        BrowseNASFragment.this.loadedCount = numReturned;
                        BrowseNASFragment.this.browseItems = newContainers;
                        if (!BrowseNASFragment.this.isRefreshPending && !BrowseNASFragment.this.isBackNavigation) {
                            DidlContainer lastReturnInfo = new DidlContainer();
                            lastReturnInfo.parentId = didlParser.getContainers().get(0).parentId;
                            BrowseNASFragment.this.returnPreList.add(lastReturnInfo);
                        }
                    }
                } else if (BrowseNASFragment.this.browseItems != null) {
                    BrowseNASFragment.this.browseItems.clear();
                }
                if (didlParser.getItems().size() > 0) {
                    // When the reply has items, the folder list is cleared, so a listing that
                    // mixes folders and files shows only its files.
                    if (BrowseNASFragment.this.browseItems != null) {
                        BrowseNASFragment.this.browseItems.clear();
                    }
                    ArrayList<DidlItem> infos = new ArrayList<>();
                    infos.addAll(didlParser.getItems());
                    if (numReturned < BrowseNASFragment.this.totalMatches) {
                        // For a paged file listing, the parentId is recorded only on the first
                        // page (reloadCount 0) so that later pages do not push duplicates.
                        if (BrowseNASFragment.this.reloadCount == 0) {
                            DidlContainer lastReturnInfo2 = new DidlContainer();
                            lastReturnInfo2.parentId = didlParser.getItems().get(0).parentId;
                            BrowseNASFragment.this.returnPreList.add(lastReturnInfo2);
                        }
                        if (BrowseNASFragment.this.loadedCount < BrowseNASFragment.this.totalMatches) {
                            BrowseNASFragment.this.loadedCount += numReturned;
                            BrowseNASFragment.this.browseMusic.addAll(infos);
                        }
                    } else {
                        // loadedCount is set only when every match came back; a reply with more
                        // than TotalMatches leaves it unchanged.
                        if (numReturned == BrowseNASFragment.this.totalMatches) {
                            BrowseNASFragment.this.loadedCount = numReturned;
                        }
                        if (BrowseNASFragment.this.browseMusic != null) {
                            BrowseNASFragment.this.browseMusic.clear();
                        }
                        BrowseNASFragment.this.browseMusic = infos;
                        if (!BrowseNASFragment.this.isRefreshPending && !BrowseNASFragment.this.isBackNavigation) {
                            DidlContainer lastReturnInfo3 = new DidlContainer();
                            lastReturnInfo3.parentId = didlParser.getItems().get(0).parentId;
                            BrowseNASFragment.this.returnPreList.add(lastReturnInfo3);
                        }
                    }
                }
                BrowseNASFragment.this.uiHandler.sendEmptyMessage(0);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
                BrowseNASFragment.this.uiHandler.sendEmptyMessage(1);
            } catch (Exception ex) {
                ex.printStackTrace();
                BrowseNASFragment.this.uiHandler.sendEmptyMessage(1);
            }
        }
    };

    ArrayList<DidlItem> browseMusic = new ArrayList<>();
    /**
     * Stores the binder and service and fills the server list from the servers found so far. The
     * connection is delivered later on the main thread, after startAndBindService has already
     * created deviceAdapter.
     */
    private ServiceConnection dlnaConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("BrowseNASFragment", "onServiceConnected");
            BrowseNASFragment browseNASFragment = BrowseNASFragment.this;
            browseNASFragment.dlnaBinder = (DlnaService.ServiceBinder) service;
            browseNASFragment.dlnaService = browseNASFragment.dlnaBinder.getService();
            if (BrowseNASFragment.this.dlnaService != null) {
                Log.d("BrowseNASFragment", "adding existed device");
                BrowseNASFragment.this.deviceAdapter.clearEntries();
                Iterator it = BrowseNASFragment.this.dlnaService.getServers().iterator();
                while (it.hasNext()) {
                    DeviceDescription device = (DeviceDescription) it.next();
                    BrowseNASFragment.this.deviceAdapter.addEntry(device);
                    Log.d("BrowseNASFragment", "loadDLNADevice device");
                }
                BrowseNASFragment.this.deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading is paused during a fling (scroll state 2) and resumed when idle (0) or
            // touch-scrolling (1).
            if (BrowseNASFragment.this.glideManager != null) {
                switch (scrollState) {
                    case 0:
                    case 1:
                        BrowseNASFragment.this.glideManager.resumeRequests();
                        break;
                    case 2:
                        BrowseNASFragment.this.glideManager.pauseRequests();
                        break;
                    default:
                        BrowseNASFragment.this.glideManager.resumeRequests();
                        break;
                }
            }
            // Reaching the last row while idle or flinging asks for the next page. A visible
            // load-more bar blocks duplicate requests, and loadedCount < totalMatches stops
            // requests once all items are in. In offline mode a dialog is shown instead.
            if ((scrollState == 2 || scrollState == 0) && view.getLastVisiblePosition() >= view.getCount() - 1) {
                DebugLog.print("onScrollStateChanged ---> 滚动到底部");
                if (DisplayUtils.isOfflineMode(KGCommonApplication.getContext())) {
                    DisplayUtils.showOfflineDialog(BrowseNASFragment.this.getContext());
                } else {
                    DebugLog.print("onScrollStateChanged ---> 加载更多");
                    if (BrowseNASFragment.this.loadMoreView.getVisibility() != 0 && BrowseNASFragment.this.loadedCount < BrowseNASFragment.this.totalMatches) {
                        BrowseNASFragment.this.showLoadMore();
                        BrowseNASFragment.this.footerView.setVisibility(0);
                        BrowseNASFragment.this.browseFolder(BrowseNASFragment.this.loadedFolderId);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Starting the service, not only binding it, keeps it running when the binding ends; onDestroy
     * stops it explicitly. Flag 1 is Context.BIND_AUTO_CREATE. The list view is set up right after
     * the bind call, so deviceAdapter exists before the connection callback arrives.
     */
    void startAndBindService() {

        if (!isServiceRunning(getActivity(), DlnaService.class.getName())) {
            Log.d("BrowseNASFragment", "startService");
            getActivity().startService(new Intent(getActivity(), DlnaService.class));
        }
        if (getActivity().bindService(new Intent(getActivity(), DlnaService.class), this.dlnaConnection, 1)) {
            Log.d("BrowseNASFragment", "bindservice end");
        }
        initListView();
        registerReceivers();
        registerWifiReceiver();
    }

    /**
     * Scans the ActivityManager list of running services for a component whose class name equals
     * className; it returns false when the list is empty.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) mContext.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i >= serviceList.size()) {
                return isRunning;
            }
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
            i++;
        }
        return isRunning;
    }

    private void initListView() {
        this.deviceAdapter = new NasServerAdapter(getActivity());
        this.listView = (ListView) findViewById(android.R.id.list);
        this.listView.setOnScrollListener(this.scrollListener);
        this.loadMoreView = (LinearLayout) findViewById(R.id.bottom_loadmore_view);
        ((TextView) this.loadMoreView.findViewById(R.id.progress_info)).setText(R.string.more);
        this.footerView = createFooterView();
        this.footerView.setVisibility(8);
        // The footer is added before the first setAdapter call and hidden until a page is
        // requested.
        this.listView.addFooterView(this.footerView);
        this.listView.setFooterDividersEnabled(false);
        this.listView.setDivider(null);
        this.currentPathContainer = (RelativeLayout) findViewById(R.id.current_selected_path_container);

        this.returnPreLayout = (RelativeLayout) findViewById(R.id.nas_main_return_pre_layout);
        this.returnPreLayout.setVisibility(8);
        // Goes up one level by browsing the parentId of the second-to-last returnPreList entry:
        // for [p0, p1, p2] it browses p1.parentId. With one entry or none it returns to the server
        // list and resets both stacks.
        this.returnPreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseNASFragment.this.isBackNavigation = true;
                if (BrowseNASFragment.this.returnPreList.size() > 1) {
                    BrowseNASFragment.this.isCrumbNavigation = false;
                    String folderId = BrowseNASFragment.this.returnPreList.get(BrowseNASFragment.this.returnPreList.size() - 2).parentId;
                    BrowseNASFragment.this.browseFolder(folderId);
                    return;
                }
                BrowseNASFragment.this.returnPreLayout.setVisibility(8);
                if (BrowseNASFragment.this.contentAdapter != null) {
                    BrowseNASFragment.this.contentAdapter.notifyDataSetChanged();
                }
                BrowseNASFragment.this.contentAdapter = null;
                BrowseNASFragment.this.listView.setAdapter(BrowseNASFragment.this.deviceAdapter);
                BrowseNASFragment.this.deviceAdapter.notifyDataSetChanged();
                BrowseNASFragment.this.returnPreList.clear();
                BrowseNASFragment.this.breadCrumbsList.clear();
                BrowseNASFragment.this.refreshBreadCrumbs();
            }
        });
        this.listView.setAdapter(this.deviceAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap always starts a normal navigation, so any pending reconnect state is
                // dropped.
                BrowseNASFragment.this.isRefreshPending = false;
                if (BrowseNASFragment.this.contentAdapter != null) {
                    if (BrowseNASFragment.this.contentAdapter.getFolderItems().size() + BrowseNASFragment.this.contentAdapter.getFileItems().size() > 0) {
                        if (BrowseNASFragment.this.contentAdapter.getItem(position) instanceof DidlContainer) {
                            DidlContainer container = (DidlContainer) BrowseNASFragment.this.contentAdapter.getItem(position);
                            // A folder reported with childCount 0 is not opened; a toast names it
                            // instead.
                            if (container.childCount == 0) {
                                PlayModeToast.showText(KGApplication.getContext(), container.title + BrowseNASFragment.this.getString(R.string.has_nothing), 80, 0);
                                return;
                            } else if (container.flagUnused) {
                                BrowseNASFragment.this.isBackNavigation = true;
                                if (BrowseNASFragment.this.returnPreList.size() > 1) {
                                    BrowseNASFragment.this.isCrumbNavigation = false;
                                    String folderId = BrowseNASFragment.this.returnPreList.get(BrowseNASFragment.this.returnPreList.size() - 2).parentId;
                                    BrowseNASFragment.this.browseFolder(folderId);
                                    return;
                                }
                                if (BrowseNASFragment.this.contentAdapter != null) {
                                    BrowseNASFragment.this.contentAdapter.notifyDataSetChanged();
                                }
                                BrowseNASFragment.this.contentAdapter = null;
                                BrowseNASFragment.this.listView.setAdapter(BrowseNASFragment.this.deviceAdapter);
                                BrowseNASFragment.this.deviceAdapter.notifyDataSetChanged();
                                BrowseNASFragment.this.currentPathContainer.setVisibility(8);
                                BrowseNASFragment.this.returnPreList.clear();
                                BrowseNASFragment.this.breadCrumbsList.clear();
                                BrowseNASFragment.this.refreshBreadCrumbs();
                                return;
                            } else {
                                // Opening a folder forward stores its title in serverName, which
                                // UiHandler uses as the title of the new crumb.
                                BrowseNASFragment.this.isBackNavigation = false;
                                BrowseNASFragment.this.serverName = container.title;
                                BrowseNASFragment.this.browseFolder(container.objectId);
                                return;
                            }
                        } else {
                            DidlItem item = (DidlItem) BrowseNASFragment.this.contentAdapter.getItem(position);
                            // A file without flagUnused, or a null one, starts playback of the
                            // whole file list; a flagged file acts as an "up" entry but does
                            // nothing at the top level.
                            if (item == null || !item.flagUnused) {
                                Log.d("BrowseNASFragment", "add to play");
                                BrowseNASFragment.this.playMusicList(BrowseNASFragment.this.contentAdapter.getFileItems(), position);
                                return;
                            }
                            BrowseNASFragment.this.isBackNavigation = true;
                            if (BrowseNASFragment.this.returnPreList.size() > 1) {
                                BrowseNASFragment.this.isCrumbNavigation = false;
                                String folderId2 = BrowseNASFragment.this.returnPreList.get(BrowseNASFragment.this.returnPreList.size() - 2).parentId;
                                BrowseNASFragment.this.browseFolder(folderId2);
                                return;
                            }
                            return;
                        }
                    }
                } else {
                    // In server-list mode a tap selects the server, remembers its UDN and name for
                    // later requests and browses its root "0". Nothing happens before the service
                    // is connected.
                    BrowseNASFragment.this.deviceAdapter.setSelectedPosition(position);
                    NasServerAdapter.ServerEntry entry = BrowseNASFragment.this.deviceAdapter.getEntry(position);
                    if (BrowseNASFragment.this.dlnaBinder != null && entry != null) {
                        DeviceDescription device = entry.device;
                        BrowseNASFragment.this.serverUdn = device.getUdn();
                        Log.d("BrowseNASFragment", "Server onClick: " + BrowseNASFragment.this.serverUdn);
                        BrowseNASFragment.this.isBackNavigation = false;
                        BrowseNASFragment.this.serverName = device.getFriendlyName();
                        BrowseNASFragment.this.browseFolder("0");
                    }
                }
            }
        });
    }

    /**
     * With a folder shown, the current folder is fetched again as a refresh, so the crumbs stay as
     * they are. Otherwise a new server search is started, and the list is cleared and the timed
     * fallback armed only when startSearch returns true.
     */
    private void reconnect() {
        this.isRefreshPending = true;
        this.showToastOnHide = true;
        if (this.contentAdapter != null) {
            this.isBackNavigation = false;
            browseFolder(this.loadedFolderId);
            showLoading();
        } else if (this.dlnaBinder.startSearch()) {
            this.deviceAdapter.clearEntries();
            this.listView.setAdapter(this.deviceAdapter);
            this.deviceAdapter.notifyDataSetChanged();
            scheduleRefresh(this.refreshDelaySeconds);
        }
    }

    private void playMusicList(List<DidlItem> musicList, int pos) {
        // An empty list or an out-of-range position plays nothing. A clicked file that is not
        // audio shows a toast; other non-audio files are left out of the queue.
        if (musicList != null && !musicList.isEmpty() && pos >= 0 && pos < musicList.size()) {
            ScanUtil scanUtil = ScanUtil.getInstance(KGCommonApplication.getContext());
            DidlItem clickItem = musicList.get(pos);
            if (!scanUtil.isAudioFile(clickItem.extension)) {
                ToastUtils.show(KGCommonApplication.getContext(), "不支持该文件格式");
                return;
            }
            ArrayList<KGFile> playList = new ArrayList<>();
            if (DebugLog.isDebug()) {
                DebugLog.debug("BrowseNASFragment", "pos:" + pos);
            }
            for (int i = 0; i < musicList.size(); i++) {
                DidlItem item = musicList.get(i);
                if (scanUtil.isAudioFile(item.extension)) {
                    playList.add(toKGFile(item));
                    if (item == clickItem) {
                        pos = i;
                    }
                }
            }
            if (playList.size() > 0) {
                KGFile[] files = new KGFile[playList.size()];
                Log.d("ADDTOPLAY", "play list size ----->>>>>> : " + playList.size());
                playList.toArray(files);
                PlaybackServiceUtil.playAll(getActivity(), files, pos, -3L, "", null);
            }
        }
    }

    /**
     * A title containing " - " is split as artist then track: "Artist - Song" gives singer
     * "Artist" and track "Song", and for "A - B - C" only A and B are used. Otherwise the display
     * name is built from the cleaned artist and the title. The item URL serves as file path, URL
     * and source path, and quality is derived from the bitrate and extension.
     */
    public static KGFile toKGFile(DidlItem itemInfo) {
        KGFile file = new KGFile();
        if (!TextUtils.isEmpty(itemInfo.title) && itemInfo.title.contains(" - ")) {
            file.setDisplayName(itemInfo.title);
            file.setTrackName(itemInfo.title.split(" - ")[1]);
            file.setSingerName(itemInfo.title.split(" - ")[0]);
        } else {
            file.setDisplayName(extractArtistName(itemInfo.artist) + " - " + itemInfo.title);
            file.setTrackName(itemInfo.title);
            file.setSingerName(extractArtistName(itemInfo.artist));
        }
        file.setAlbumName(itemInfo.album);
        file.setFileSize("" + itemInfo.sizeBytes);
        file.setBitrate((long) itemInfo.bitrate);
        file.setQuality(itemInfo.quality);
        file.setFilePath(itemInfo.url);
        file.setExtension(itemInfo.extension);
        file.setDuration(itemInfo.durationMs);
        file.setUrl(itemInfo.url);
        file.setSourcePath(itemInfo.url);
        file.setNetworkFile(true);
        file.setResourceTag(itemInfo.resourceTag);
        file.setSourceType(22);
        file.setQualityLevel(QualityIconHelper.detectQuality(file.getBitrate(), 0, 0, itemInfo.extension));
        file.setLocal(false);
        return file;
    }

    /**
     * An empty or "Unknown" artist becomes empty. "Artist - Extra" is cut at the first " - " and
     * trimmed to "Artist". A separator at index 0 is left as it is because pos must be greater
     * than 0.
     */
    private static String extractArtistName(String artist) {
        if (TextUtils.isEmpty(artist) || "".equals(artist) || "Unknown".equals(artist)) {
            artist = "";
        } else {
            int pos = artist.indexOf(" - ");
            if (pos > 0) {
                artist = artist.substring(0, pos).trim();
            }
        }
        return artist;
    }

    private void registerReceivers() {
        // Arms the fallback for the initial server search before any listener exists.
        scheduleRefresh(this.refreshDelaySeconds);
        this.serverUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each server update rebuilds the list from the service's full server list; panels
                // switch to the list as soon as at least one server is known.
                if (BrowseNASFragment.this.dlnaService != null) {
                    BrowseNASFragment.this.deviceAdapter.clearEntries();
                    ArrayList<DeviceDescription> devices = BrowseNASFragment.this.dlnaService.getServers();
                    Iterator it = devices.iterator();
                    while (it.hasNext()) {
                        BrowseNASFragment.this.deviceAdapter.addEntry((DeviceDescription) it.next());
                    }
                    if (devices.size() > 0) {
                        BrowseNASFragment.this.showContent();
                    }
                    BrowseNASFragment.this.deviceAdapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(this.serverUpdateReceiver, new IntentFilter("com.zaltatro.kconfigure.DlnaService.UpdateServerAction"));
        this.updateFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the service reports that its search has finished, the same panel choice is
                // made as in the scheduleRefresh fallback.
                BrowseNASFragment.this.hideLoading();
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    BrowseNASFragment.this.showNoNetwork();
                } else if (BrowseNASFragment.this.contentAdapter == null) {
                    if (BrowseNASFragment.this.deviceAdapter.getCount() == 0) {
                        BrowseNASFragment.this.showDeviceNotFound();
                    } else {
                        BrowseNASFragment.this.showContent();
                    }
                }
            }
        };
        registerReceiver(this.updateFinishReceiver, new IntentFilter("com.zaltatro.kconfigure.DlnaService.UpdateFinishAction"));
    }

    private View createFooterView() {
        return getContext().getLayoutInflater().inflate(R.layout.playing_bar_list_footer, (ViewGroup) null);
    }

    private void registerWifiReceiver() {
        this.wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo netInfo;
                // The filter has three actions, but only wifi STATE_CHANGE broadcasts that carry
                // NetworkInfo are acted on.
                if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction()) && (netInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo")) != null) {
                    switch (netInfo.getState()) {
                        case CONNECTED:
                            DebugLog.debug("wifistate", "CONNECTED !!");
                            // reconnect is called only after registerReceivers has run and the
                            // service is connected, because reconnect uses dlnaBinder directly
                            // when no folder is shown.
                            if (!(BrowseNASFragment.this.serverUpdateReceiver == null || BrowseNASFragment.this.dlnaBinder == null)) {
                                BrowseNASFragment.this.reconnect();
                            }
                            break;
                        case DISCONNECTED:
                            DebugLog.debug("wifistate", "wifi DISCONNECTED !!");
                            if (!(BrowseNASFragment.this.serverUpdateReceiver == null || BrowseNASFragment.this.dlnaBinder == null)) {
                                BrowseNASFragment.this.reconnect();
                            }
                            // After a disconnect the no-network panel is forced even though
                            // reconnect has just run.
                            BrowseNASFragment.this.showNoNetwork();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(this.wifiStateReceiver, filter);
    }

    /**
     * Its visibility also serves as the "page request in flight" flag that the scroll listener
     * checks; UiHandler hides it when a result or failure arrives.
     */
    private void showLoadMore() {
        this.loadMoreView.setVisibility(0);
    }

    private void hideLoadMore() {
        this.loadMoreView.setVisibility(8);
    }

    private MessageDialog exitDialog;

    private void showExitDialog() {
        // Any open exit prompt is dismissed first so that only one is showing; confirming closes
        // this fragment.
        if (this.exitDialog != null && this.exitDialog.isShowing()) {
            this.exitDialog.dismiss();
        }
        this.exitDialog = new MessageDialog(getContext());
        this.exitDialog.setButtonMode(2);
        this.exitDialog.setPositiveText("");
        this.exitDialog.setNegativeText("");
        this.exitDialog.setMessage("是否要退出NAS页面?");
        this.exitDialog.setTitleVisible(false);
        this.exitDialog.releaseBlur().setGravity(17);
        this.exitDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                BrowseNASFragment.this.finish();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        this.exitDialog.show();
    }
}
