/*
 * Lets the user pick a UPnP media server found by DlnaService and browse its ContentDirectory as a
 * list of folders and files, from which audio can be played or downloaded. onCreate builds the
 * views, starts and binds DlnaService, and registers broadcast receivers that keep the server list
 * in deviceAdapter current. Choosing a server or a folder calls browseFolder, which sends a Browse
 * request. browseCallback parses the DIDL reply into containerItems and mediaItems and posts
 * message 0 to MainHandler, which updates the breadcrumbs and installs or refreshes
 * NasItemAdapter. The flags navigatingBack, refreshing and backByCrumb, together with
 * crumbPosition and the paging counters, decide how the callback and the handler treat a reply, so
 * callers set them before calling browseFolder.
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
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.zaltatro.android.app.dialog.confirmdialog.SongInfoDialog;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlContainer;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlItem;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlParser;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpArgument;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;
import com.zaltatro.viper.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BrowseNasActivity extends KGSwipeBackActivity {
    /**
     * Created in initViews and cancelled in onDestroy; nothing in this class schedules a task on
     * it.
     */
    private Timer refreshTimer;
    /**
     * Lists the discovered servers; it is the list adapter whenever browseAdapter is null.
     */
    private NasServerAdapter deviceAdapter;
    /**
     * Non-null only while a server's folder contents are shown, and many methods branch on that to
     * tell folder view from server view.
     */
    private NasItemAdapter browseAdapter;
    private ListView listView;
    private LinearLayout loadMoreLayout;
    private View footerView;
    private RelativeLayout returnPreLayout;
    /**
     * Latest parsed folders and media items, written by browseCallback and copied by MainHandler
     * before they reach the adapter.
     */
    ArrayList<DidlContainer> containerItems = new ArrayList<>();
    ArrayList<DidlItem> mediaItems = new ArrayList<>();
    /**
     * UDN of the server the user picked, sent as the target of every Browse request.
     */
    private String selectedServerId = "";
    /**
     * Set at the start of browseFolder; MainHandler compares it with lastFolderId to tell a new
     * folder from another page of the same one.
     */
    private String currentFolderId = "";
    /**
     * Only MainHandler updates this, once a reply for a different folder arrives; refreshBrowse
     * and load-more both request it again.
     */
    private String lastFolderId = "";
    private String currentFolderName = "";
    /**
     * True when a request moves back up the tree; browseFolder then resets paging, and the
     * callback and handler pop navigation entries instead of pushing them.
     */
    private boolean navigatingBack = false;
    /**
     * Tells removeCrumbs to trim back to crumbPosition instead of dropping one level.
     */
    private boolean backByCrumb = false;
    /**
     * True during refreshBrowse so the reply reloads the current folder without adding navigation
     * entries; MainHandler clears it afterwards.
     */
    private boolean refreshing = false;
    /**
     * One entry per level entered, holding only the parentId taken from that listing's first
     * child, which is the id of the folder that was listed.
     */
    ArrayList<DidlContainer> returnPreList = new ArrayList<>();
    /**
     * Breadcrumb trail; index 0 is always the root placeholder that setupCrumbsNav adds when the
     * list is empty.
     */
    ArrayList<DidlContainer> breadCrumbsList = new ArrayList<>();
    LinearLayout breadCrumbsLayout;
    DlnaService.ServiceBinder dlnaBinder = null;
    DlnaService dlnaService = null;
    private int pageSize = 10;
    /**
     * Seconds startDelayedRefresh waits before it settles the loading view, such as 10 giving a
     * 10000 ms delay.
     */
    private int timeoutSeconds = 10;
    /**
     * Index of the clicked breadcrumb, -1 when none; removeCrumbs reads and resets it.
     */
    private int crumbPosition = -1;
    private Handler handler;
    /**
     * Paging state: loadedCount is how many children have arrived so far and totalMatches is the
     * server's TotalMatches; load-more runs only while loadedCount is below totalMatches.
     */
    private int loadedCount = 0;
    private int totalMatches = 0;
    /**
     * Counts replies for the current folder; browseCallback records a navigation entry for a paged
     * item listing only while this is 0.
     */
    private int sameFolderCount = 0;
    BroadcastReceiver dlnaUpdateReceiver;
    BroadcastReceiver dlnaFinishReceiver;
    BroadcastReceiver wifiReceiver;
    private LinearLayout loadingBar = null;
    private RelativeLayout deviceNotFoundLayout = null;
    private View noNetworkLayout = null;
    private RelativeLayout wifiNoLinkLayout = null;
    private Button connectWifiButton = null;
    private RelativeLayout currentPathContainer = null;
    private boolean firstLoad = true;
    private BrowseNasActivity.DestroyedStateReceiver destroyReceiver;

    /**
     * Registers DestroyedStateReceiver for its single action; onDestroy undoes this through
     * unregisterDestroyReceiver.
     */
    private void registerDestroyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("");
        this.destroyReceiver = new BrowseNasActivity.DestroyedStateReceiver(this);
        this.registerReceiver(this.destroyReceiver, filter);
    }

    private void unregisterDestroyReceiver() {
        this.unregisterReceiver(this.destroyReceiver);
    }

    /**
     * The order matters: initViews must run before anything calls showLoading, and the handler
     * must exist before initDlnaService, because registerDlnaReceivers calls startDelayedRefresh
     * and setupCrumbsNav posts to the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_nas_fragment);
        initViews();
        handler = new MainHandler(this);
        initDlnaService();
        setupNasTitleBar();
        setupCrumbsNav();
        registerDestroyReceiver();
    }

    /**
     * Finds the loading bar and the three status overlays and hides the overlays; tapping the
     * device-not-found overlay retries through refreshBrowse.
     */
    private void initViews() {
        this.refreshTimer = new Timer();
        this.loadingBar = (LinearLayout) this.findViewById(R.id.loading_bar);
        TextView progressText = ((TextView) this.findViewById(R.id.progress_info));
        progressText.setText(BrowseNasActivity.this.getString(R.string.browsing));
        this.deviceNotFoundLayout = ((RelativeLayout) this.findViewById(R.id.device_not_found_layout));
        this.deviceNotFoundLayout.setVisibility(View.GONE);
        this.deviceNotFoundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BrowseNasActivity.this.refreshBrowse();
            }
        });
        this.noNetworkLayout = this.findViewById(R.id.no_network_layout);
        this.noNetworkLayout.setVisibility(View.GONE);
        Button btn_network_connect = (Button) this.noNetworkLayout.findViewById(R.id.btn_network_connect);
        btn_network_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWifiSetting();
            }
        });
        this.wifiNoLinkLayout = (RelativeLayout) this.findViewById(R.id.wifi_nolink_layout);
        this.wifiNoLinkLayout.setVisibility(View.GONE);
        this.connectWifiButton = (Button) this.wifiNoLinkLayout.findViewById(R.id.wifi_nolink_connect_to_wifi_button);
        this.connectWifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoWifiSetting();
            }
        });
    }

    /**
     * Both network buttons end here, and it only writes a log entry.
     */
    private void gotoWifiSetting() {
        DebugLog.error("BrowseNasActivity", "gotoWifiSetting");
    }

    /**
     * Shows the spinner and hides every status overlay, so only one state is visible at a time.
     */
    private void showLoading() {
        this.loadingBar.setVisibility(View.VISIBLE);
        this.deviceNotFoundLayout.setVisibility(View.GONE);
        this.wifiNoLinkLayout.setVisibility(View.GONE);
        this.noNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * Acts as a timeout for a search or a browse. After the delay it hides the spinner and, when
     * there is no network, shows the no-network view; when still on the server list it shows
     * not-found for zero servers and the list otherwise. In folder view it only hides the spinner.
     * The delayed runnable is removed in onDestroy, since it touches views.
     */
    private void startDelayedRefresh(int seconds) {
        showLoading();
        this.handler.postDelayed(new Runnable() {
            public void run() {
                hideLoading();
                if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    showNoNetwork();
                } else if (browseAdapter == null) {
                    if (deviceAdapter.getCount() == 0) {
                        showDeviceNotFound();
                    } else {
                        showDeviceList();
                    }
                }
            }
        }, seconds * 1000);
    }

    private void showDeviceNotFound() {
        this.loadingBar.setVisibility(View.GONE);
        this.wifiNoLinkLayout.setVisibility(View.GONE);
        this.noNetworkLayout.setVisibility(View.GONE);
        this.deviceNotFoundLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The current-path bar is shown again only at the top level, when returnPreList holds at most
     * one entry.
     */
    private void showDeviceList() {
        this.loadingBar.setVisibility(View.GONE);
        this.wifiNoLinkLayout.setVisibility(View.GONE);
        this.noNetworkLayout.setVisibility(View.GONE);
        this.deviceNotFoundLayout.setVisibility(View.GONE);
        if (this.returnPreList.size() <= 1) {
            this.currentPathContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the path bar as well, which the other state methods leave untouched.
     */
    private void showNoNetwork() {
        this.currentPathContainer.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        this.deviceNotFoundLayout.setVisibility(View.GONE);
        this.wifiNoLinkLayout.setVisibility(View.GONE);
        this.noNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null check guards the spinner, and firstLoad makes the toast appear once per load until
     * refreshBrowse sets it again.
     */
    private void hideLoading() {
        if (loadingBar != null) {
            this.loadingBar.setVisibility(View.GONE);
        }
        if (firstLoad) {
            ToastUtils.show(KGCommonApplication.getContext(), "");
            firstLoad = false;
        }
    }

    /**
     * The back button finishes the activity. The list delegate's only real handler is the popup
     * menu on a file row, whose position indexes browseAdapter's file list and offers download or
     * song info.
     */
    private void setupNasTitleBar() {
        enableTitleDelegate(null);
        initDelegates();
        this.getTitleDelegate().setTitle(R.string.tittle_browse_nas);
        this.getTitleDelegate().setMenuVisible(false);
        this.getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                int i = v.getId();
                if (R.id.common_title_bar_btn_back == i) {
                    finish();
                }
            }
        });
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView paramListView, View paramView, int paramInt, long paramLong) {

            }

            @Override
            public void onItemSelected(int paramInt) {

            }

            @Override
            public boolean onItemLongClick(int paramInt) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View parent) {
                Object object = browseAdapter.getFileItems().get(position);
                if (object == null) {
                    return;
                }
                // The cast assumes the row comes from getFileItems, which holds only DidlItem
                // objects.
                DidlItem dlnaItem = (DidlItem) object;
                int index = item.getItemId();
                if (index == R.id.pop_rightmenu_download) {
                    // The file is queued only when conversion produced one; the folder path is
                    // resolved through SDcardManager before the job is added.
                    KGFile kgFile = dlnaItemToKGFile(dlnaItem);
                    if (kgFile != null) {
                        String folder = "/viper/down_c/default/";
                        SDcardManager.resolvePath(folder);
                        downloadNASFile(kgFile);
                    }
                } else if (index == R.id.pop_rightmenu_info) {
                    KGFile kgFile = dlnaItemToKGFile(dlnaItem);
                    showSongInfo(kgFile, SongInfoDialog.MODE_INFO);
                }
            }

        });
    }

    /**
     * Queues a NAS download and broadcasts that the download manager gained a job when the job id
     * is positive, otherwise broadcasts a list refresh; a null file does nothing.
     */
    public void downloadNASFile(KGFile file_) {
        if (file_ != null) {
            KGDownloadJob job = DownloadManager.getInstance().addNasDownload(file_);
            if (job != null && job.getJobId() > 0L) {
                sendBroadcast(new Intent(
                        "com.zaltatro.viper.add_to_download_manager"));
            } else {
                sendBroadcast(new Intent(
                        "com.zaltatro.viper.action.download_list_refresh"));
            }
        }
    }

    public void showSongInfo(KGFile song, int mType) {
        SongInfoDialog songInfoDialog = new SongInfoDialog(
                BrowseNasActivity.this, "", mType);
        songInfoDialog.setFile(song);
        songInfoDialog.show();
    }

    /**
     * Rebuilds every crumb view from breadCrumbsList, adding the root placeholder first when the
     * list is empty. Each crumb's tag holds its index, which onCrumbClicked receives. The 5 ms
     * delayed post scrolls the strip to its right edge after layout so the newest crumb shows. It
     * runs after every change to the lists, because it always clears the layout first.
     */
    private void setupCrumbsNav() {
        if (this.breadCrumbsList.size() == 0) {
            DidlContainer item = new DidlContainer();
            item.objectId = "";
            item.title = "";
            this.breadCrumbsList.add(item);
        }

        this.breadCrumbsLayout = (LinearLayout) findViewById(R.id.nas_main_gridview_bread_crumbs_linearlayout);
        this.breadCrumbsLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        Log.d("breadCrumps", "setupCrumbsNavMenu mBreadCrumpsList.size: " + this.breadCrumbsList.size());
        for (int i = 0; i < this.breadCrumbsList.size(); ++i) {
            DidlContainer item = this.breadCrumbsList.get(i);
            View crumbView = this.getLayoutInflater().inflate(
                    R.layout.gz_kg_localfolder_content_layout, null);
            LinearLayout crumbsContent = (LinearLayout) crumbView.findViewById(R.id.myfolderscontent);
            LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            crumbsContent.setLayoutParams(layoutParams_);
            crumbsContent.setGravity(Gravity.CENTER_VERTICAL);
            TextView folderName_ = (TextView) crumbsContent.findViewById(R.id.foldername);
            folderName_.setText(item.title);
            folderName_.setTag(i);
            folderName_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCrumbClicked((int) v.getTag());
                    Log.d("TEST", "tag: " + v.getTag());
                }
            });
            this.breadCrumbsLayout.addView(crumbsContent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.nas_main_horizontal_scrollview);
                    hsv.scrollTo(breadCrumbsLayout.getRight(), 0);
                }
            }, 5);
        }

    }

    /**
     * Records which crumb was clicked and sets backByCrumb so that, once the reply arrives,
     * removeCrumbs trims everything after it. Index 0 returns to the server list at once and
     * clears both lists. Index 1 leaves folderId empty, so no request is sent. Any other index
     * browses that crumb's objectId.
     */
    private void onCrumbClicked(int position) {
        String folderId = "";
        this.crumbPosition = position;
        this.navigatingBack = true;
        this.backByCrumb = true;
        if (position == 0) {
            this.returnPreLayout.setVisibility(View.GONE);
            if (this.browseAdapter != null) {
                this.browseAdapter.release();
            }

            this.browseAdapter = null;
            this.listView.setAdapter(this.deviceAdapter);
            this.deviceAdapter.notifyDataSetChanged();
            this.returnPreList.clear();
            this.breadCrumbsList.clear();
            setupCrumbsNav();
        } else if (position != 1) {
            folderId = this.breadCrumbsList.get(position).objectId;
        }

        if (!"".equals(folderId)) {
            Log.d("breadCrumps", "floderID: " + folderId);
            this.browseFolder(folderId);
        }

    }

    /**
     * Decides how many trailing entries to pop from returnPreList and breadCrumbsList. A
     * back-button move pops one. A crumb click pops size minus crumbPosition minus one: with 4
     * crumbs and position 1 that is 2, leaving crumbs 0 and 1. Clicking the last crumb pops none.
     * Each list keeps at least one entry. crumbPosition returns to -1 afterwards.
     */
    private void removeCrumbs() {
        int removeCount = 1;
        if (this.backByCrumb) {
            if (crumbPosition + 1 == this.breadCrumbsList.size()) {
                removeCount = 0;
            } else if (crumbPosition == -1) {
                return;
            } else {
                removeCount = this.breadCrumbsList.size() - this.crumbPosition - 1;
                Log.d("breadCrumps", "removeCount: " + removeCount + ", mBreadCrumpsList.size: " + this.breadCrumbsList.size() + ", position: " + this.crumbPosition);
            }
        }

        for (int i = 0; i < removeCount; ++i) {
            if (this.returnPreList.size() > 1) {
                this.returnPreList.remove(this.returnPreList.size() - 1);
            }

            if (this.breadCrumbsList.size() > 1) {
                this.breadCrumbsList.remove(this.breadCrumbsList.size() - 1);
            }
            Log.d("breadCrumps", "for remove : " + i + ", mReturnPreList : " + this.returnPreList.size() + ", mBreadCrumpsList : " + this.breadCrumbsList.size());
        }

        this.crumbPosition = -1;
    }

    /**
     * Undoes onCreate: unbinds and stops DlnaService, unregisters all four receivers and cancels
     * the timer. Removing the handler's callbacks and setting it to null keeps pending timeouts
     * and scroll posts from touching views, and browseCallback checks for null before posting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterDestroyReceiver();
        this.getActivity().unbindService(this.dlnaConnection);
        this.unregisterReceiver(this.dlnaUpdateReceiver);
        this.unregisterReceiver(this.dlnaFinishReceiver);
        this.unregisterReceiver(this.wifiReceiver);
        this.refreshTimer.cancel();
        if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            this.sendBroadcast(new Intent("com.zaltatro.android.music.hideminilyric"));
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (this.browseAdapter != null) {
            this.browseAdapter.release();
        }

        Log.d("BrowseNasActivity", "onDestroy");
        Intent stopService = new Intent(this.getActivity(), DlnaService.class);
        this.getActivity().stopService(stopService);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the menu key is swallowed
        if (keyCode == 82) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Keeps the id as given in currentFolderId but sends "0", the ContentDirectory root, when it
     * is null or empty. Going forward with children still missing, StartingIndex continues from
     * loadedCount, so loadedCount 10 with totalMatches 25 requests from 11. Going back resets the
     * three counters so the new folder starts at index 0. The reply comes back through
     * browseCallback, and the timeout starts alongside it.
     */
    private void browseFolder(String folderId) {
        this.currentFolderId = folderId;
        if (folderId == null || folderId.equals("")) {
            folderId = "0";
        }

        UpnpArgument ObjectID = new UpnpArgument("ObjectID", folderId);
        UpnpArgument BrowseFlag = new UpnpArgument("BrowseFlag", "BrowseDirectChildren");
        UpnpArgument Filter = new UpnpArgument("Filter", "*");
        UpnpArgument StartingIndex = new UpnpArgument("StartingIndex", 0);
        // navigatingBack must be set before this call, because it decides between resuming the
        // current page and starting over.
        if (!this.navigatingBack) {
            if (this.loadedCount < this.totalMatches) {
                StartingIndex = new UpnpArgument("StartingIndex", this.loadedCount + 1);
            }
        } else {
            this.loadedCount = 0;
            this.totalMatches = 0;
            this.sameFolderCount = 0;
        }

        UpnpArgument RequestedCount = new UpnpArgument("RequestedCount", "0");
        UpnpArgument SortCriteria = new UpnpArgument("SortCriteria", "");
        // dlnaBinder is assumed connected here; it is set in onServiceConnected.
        this.dlnaBinder.sendRequest(this.selectedServerId, true, "urn:schemas-upnp-org:service:ContentDirectory:1", "Browse", this.browseCallback, ObjectID, BrowseFlag, Filter, StartingIndex, RequestedCount, SortCriteria);
        this.startDelayedRefresh(this.timeoutSeconds);
    }

    /**
     * Starts DlnaService only when it is not already running, so it is not started twice, then
     * binds to it. initListView must run before registerDlnaReceivers, because the timeout it
     * starts reads deviceAdapter and currentPathContainer.
     */
    void initDlnaService() {
        if (!isServiceRunning(this.getActivity(), DlnaService.class.getName())) {
            Log.d("BrowseNasActivity", "startService");
            Intent startServices = new Intent(this.getActivity(), DlnaService.class);
            this.getActivity().startService(startServices);
        }

        Intent bindServices = new Intent(this.getActivity(), DlnaService.class);
        if (this.getActivity().bindService(bindServices, this.dlnaConnection, 1)) {
            Log.d("BrowseNasActivity", "bindservice end");
        }

        this.initListView();
        this.registerDlnaReceivers();
        this.registerWifiReceiver();
    }

    /**
     * Compares the class name against each entry of ActivityManager's running-service list and
     * returns true on the first match, or false when the list is empty.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Builds the server adapter, the footer and the return-up bar, then installs the click logic
     * that drives every navigation step.
     */
    private void initListView() {
        this.deviceAdapter = new NasServerAdapter(this.getActivity());
        this.listView = (ListView) this.findViewById(android.R.id.list);
        this.listView.setOnScrollListener(this.scrollListener);
        this.loadMoreLayout = (LinearLayout) this.findViewById(R.id.bottom_loadmore_view);
        TextView progressText = ((TextView) loadMoreLayout.findViewById(R.id.progress_info));
        progressText.setText(R.string.more);
        this.footerView = this.createFooterView();
        this.footerView.setVisibility(View.GONE);
        this.listView.addFooterView(this.footerView);
        this.listView.setFooterDividersEnabled(false);
        this.listView.setDivider(null);
        this.currentPathContainer = (RelativeLayout) this.findViewById(R.id.current_selected_path_container);
        this.returnPreLayout = (RelativeLayout) this.findViewById(R.id.nas_main_return_pre_layout);
        this.returnPreLayout.setVisibility(View.GONE);
        // Moves up one level. The second-to-last returnPreList entry holds the id of the folder
        // listed before the current one, so browsing it goes back: with entries for root, A and B,
        // it browses A. With one entry or fewer it goes straight back to the server list.
        this.returnPreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigatingBack = true;
                if (returnPreList.size() > 1) {
                    backByCrumb = false;
                    String parentId = returnPreList.get(returnPreList.size() - 2).parentId;
                    browseFolder(parentId);
                } else {
                    returnPreLayout.setVisibility(View.GONE);
                    if (browseAdapter != null) {
                        browseAdapter.release();
                    }

                    browseAdapter = null;
                    listView.setAdapter(deviceAdapter);
                    deviceAdapter.notifyDataSetChanged();
                    returnPreList.clear();
                    breadCrumbsList.clear();
                    setupCrumbsNav();
                }

            }
        });
        this.listView.setAdapter(this.deviceAdapter);
        // With browseAdapter null, a click selects a server and browses its root. Otherwise a file
        // row plays, and a folder row either warns that it is empty or browses into it. Rows whose
        // flagUnused is set act as an up entry, like the return bar.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Any click ends a refresh, so the coming reply is treated as ordinary navigation.
                refreshing = false;
                if (browseAdapter != null) {
                    if (browseAdapter.getFolderItems().size() + browseAdapter.getFileItems().size() > 0) {
                        if (!(browseAdapter.getItem(position) instanceof DidlContainer)) {
                            DidlItem dlnaItem = (DidlItem) browseAdapter.getItem(position);
                            if (dlnaItem != null && dlnaItem.flagUnused) {
                                navigatingBack = true;
                                if (returnPreList.size() > 1) {
                                    backByCrumb = false;
                                    String parentId = returnPreList.get(returnPreList.size() - 2).parentId;
                                    browseFolder(parentId);
                                }
                            } else {
                                Log.d("BrowseNasActivity", "add to play");
                                playItems(browseAdapter.getFileItems(), position);
                            }
                        } else {
                            DidlContainer folderItem = (DidlContainer) browseAdapter.getItem(position);
                            // A childCount of 0 only shows a toast and sends no request.
                            if (folderItem.childCount == 0) {
                                String showMsg = folderItem.title + getString(R.string.has_nothing);
                                PlayModeToast.showText(KGCommonApplication.getContext(), showMsg, Gravity.BOTTOM, 0);
                                return;
                            }

                            if (folderItem.flagUnused) {
                                navigatingBack = true;
                                if (returnPreList.size() > 1) {
                                    backByCrumb = false;
                                    String parentId = returnPreList.get(returnPreList.size() - 2).parentId;
                                    browseFolder(parentId);
                                } else {
                                    if (browseAdapter != null) {
                                        browseAdapter.release();
                                    }

                                    browseAdapter = null;
                                    listView.setAdapter(deviceAdapter);
                                    deviceAdapter.notifyDataSetChanged();
                                    currentPathContainer.setVisibility(View.GONE);
                                    returnPreList.clear();
                                    breadCrumbsList.clear();
                                    setupCrumbsNav();
                                }
                            } else {
                                // Forward navigation; currentFolderName becomes the crumb title
                                // once MainHandler accepts the reply.
                                navigatingBack = false;
                                currentFolderName = folderItem.title;
                                browseFolder(folderItem.objectId);
                            }
                        }
                    }
                } else {
                    deviceAdapter.setSelectedPosition(position);
                    NasServerAdapter.ServerEntry holder = deviceAdapter.getEntry(position);
                    if (dlnaBinder != null && holder != null) {
                        DeviceDescription server = holder.device;
                        selectedServerId = server.getUdn();
                        Log.d("BrowseNasActivity", "Server onClick: " + selectedServerId);
                        navigatingBack = false;
                        // The crumb for a server root shows the server's UDN, because that becomes
                        // currentFolderName.
                        currentFolderName = selectedServerId;
                        browseFolder("0");
                    }
                }

            }
        });
    }

    /**
     * In folder view it requests lastFolderId again as a forward browse with refreshing set, so no
     * crumbs or entries are added. In server view it clears the list and shows the timeout only
     * when startSearch succeeds; when the binder is missing nothing happens.
     */
    private void refreshBrowse() {
        this.refreshing = true;
        this.firstLoad = true;
        if (this.browseAdapter != null) {
            this.navigatingBack = false;
            this.browseFolder(this.lastFolderId);
            this.showLoading();
        } else if (this.dlnaBinder != null && this.dlnaBinder.startSearch()) {
            this.deviceAdapter.clearEntries();
            this.listView.setAdapter(this.deviceAdapter);
            this.deviceAdapter.notifyDataSetChanged();
            this.startDelayedRefresh(this.timeoutSeconds);
        }

    }

    /**
     * The clicked item must be audio, or a toast is shown and nothing plays. Only audio items go
     * into the queue, built in list order alongside their KGFile copies.
     */
    private void playItems(List<DidlItem> itemList, int position) {
        List<DidlItem> playlist = new ArrayList<DidlItem>();
        if (itemList != null && !itemList.isEmpty() && position >= 0 && position < itemList.size()) {
            ScanUtil scanUtil = ScanUtil.getInstance(KGCommonApplication.getContext());
            DidlItem temp_item = itemList.get(position);
            if (!scanUtil.isAudioFile(temp_item.extension)) {
                ToastUtils.show(KGCommonApplication.getContext(), "不支持该文件格式");
                return;
            } else {
                ArrayList<KGFile> kgfilelist = new ArrayList<KGFile>();
                for (DidlItem item : itemList) {
                    if (scanUtil.isAudioFile(item.extension)) {
                        playlist.add(item);
                        kgfilelist.add(dlnaItemToKGFile(item));
                    }
                }
                KGFile[] files = new KGFile[playlist.size()];
                Log.d("ADDTOPLAY", "play list size ----->>>>>> : " + playlist.size());
                kgfilelist.toArray(files);
                // unsupported items are left out, so the clicked item may sit at another index
                int playPosition = playlist.indexOf(temp_item);
                PlaybackServiceUtil.playAll(this.getActivity(), files, playPosition, -3L, "", null);
            }
        }
    }

    /**
     * Maps a DIDL item to a network KGFile whose path and download URL are both the item URL; the
     * display name is the trimmed artist, " - ", then the title. setExtra is called twice and the
     * URL is the value that stays. The quality icon level comes from the bitrate and extension.
     */
    public static KGFile dlnaItemToKGFile(DidlItem info) {
        KGFile file = new KGFile();
        file.setDisplayName(trimArtistName(info.artist) + " - " + info.title);
        file.setTrackName(info.title);
        file.setFileSize(info.sizeBytes);
        file.setBitrate(info.bitrate);
        file.setFilePath(info.url);
        file.setMimeType(info.extension);
        file.setExtra(info.album);
        file.setSingerName(trimArtistName(info.artist));
        file.setExtra(info.url);
        file.setDownloadUrl(info.url);
        file.setNetworkFile(true);
        file.setQualityLevel(QualityIconHelper.detectQuality(file.getBitrate(), 0, 0, info.extension));
        return file;
    }

    /**
     * Returns an empty string for null, empty or "Unknown". Otherwise it keeps the text before the
     * first " - ", or before the first "-" when that is absent: "Adele - 25" gives "Adele" and
     * "AC-DC" gives "AC". A dash at index 0 keeps the whole string.
     */
    private static String trimArtistName(String str) {
        if (!TextUtils.isEmpty(str) && !"".equals(str) && !"Unknown".equals(str)) {
            int index = str.indexOf(" - ");
            if (index == -1) {
                index = str.indexOf("-");
            }

            if (index > 0) {
                str = str.substring(0, index).trim();
            }

            return str;
        } else {
            return "";
        }
    }

    /**
     * Starts the first timeout. The update receiver rebuilds the server list from DlnaService and
     * hides any not-found view once a server exists. The finish receiver settles the view by the
     * same rules as the timeout, so either can end the spinner first.
     */
    private void registerDlnaReceivers() {
        this.startDelayedRefresh(this.timeoutSeconds);
        this.dlnaUpdateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // dlnaService is null until the binding completes, so early broadcasts are
                // ignored.
                if (dlnaService != null) {
                    deviceAdapter.clearEntries();
                    ArrayList<DeviceDescription> serverList = dlnaService.getServers();
                    for (DeviceDescription server : serverList) {
                        deviceAdapter.addEntry(server);
                    }

                    if (serverList.size() > 0) {
                        showDeviceList();
                    }

                    deviceAdapter.notifyDataSetChanged();
                }

            }
        };
        this.registerReceiver(this.dlnaUpdateReceiver, new IntentFilter("com.zaltatro.kconfigure.DlnaService.UpdateServerAction"));
        this.dlnaFinishReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                hideLoading();
                if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    showNoNetwork();
                } else if (browseAdapter == null) {
                    if (deviceAdapter.getCount() == 0) {
                        showDeviceNotFound();
                    } else {
                        showDeviceList();
                    }
                }
            }
        };
        this.registerReceiver(this.dlnaFinishReceiver, new IntentFilter("com.zaltatro.kconfigure.DlnaService.UpdateFinishAction"));
    }

    private View createFooterView() {
        View footer = this.getLayoutInflater().inflate(R.layout.playing_bar_list_footer, null);
        return footer;
    }

    /**
     * Three actions are registered, but only the wifi state change is acted on: connecting or
     * disconnecting triggers refreshBrowse once the binder and the DLNA receivers exist.
     */
    private void registerWifiReceiver() {
        this.wifiReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                    Parcelable parcelable = intent.getParcelableExtra("networkInfo");
                    if (parcelable != null) {
                        NetworkInfo networkinfo = (NetworkInfo) parcelable;
                        NetworkInfo.State state = networkinfo.getState();
                        switch (state) {
                            case CONNECTED:
                                DebugLog.debug("wifistate", "CONNECTED !!");
                                if (dlnaUpdateReceiver != null && dlnaBinder != null) {
                                    refreshBrowse();
                                }
                                break;
                            case DISCONNECTED:
                                DebugLog.debug("wifistate", "wifi DISCONNECTED !!");
                                if (dlnaUpdateReceiver != null && dlnaBinder != null) {
                                    refreshBrowse();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        this.registerReceiver(this.wifiReceiver, filter);
    }

    private void showLoadMore() {
        this.loadMoreLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadMore() {
        this.loadMoreLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Message
     * 0 applies a parsed reply and message 1 reports that no Result came back.
     */
    static class MainHandler extends Handler {
        private WeakReference<BrowseNasActivity> activityRef;

        public MainHandler(BrowseNasActivity paramActivity) {
            this.activityRef = new WeakReference<BrowseNasActivity>(paramActivity);
        }

        public void handleMessage(Message msg) {
            BrowseNasActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    activity.currentPathContainer.setVisibility(View.VISIBLE);
                    activity.hideLoadMore();
                    activity.footerView.setVisibility(View.GONE);
                    // The same folder as last time, and not the root, means a further page or a
                    // refresh, so the crumbs stay as they are and only non-refresh pages are
                    // counted.
                    if (activity.lastFolderId.equals(activity.currentFolderId) && !"0".equals(activity.lastFolderId)) {
                        if (!activity.refreshing) {
                            activity.sameFolderCount++;
                        }
                    } else {
                        // A new folder: going back pops crumbs and entries, and going forward
                        // pushes a crumb with the new id and currentFolderName. setupCrumbsNav
                        // then redraws the strip.
                        activity.lastFolderId = activity.currentFolderId;
                        if (!activity.refreshing) {
                            if (activity.navigatingBack) {
                                // Going back implies browseAdapter already exists, since back
                                // moves start from folder view.
                                activity.browseAdapter.collapseMenu((QuickMenuHelper.MenuAnimationListener) null);
                                activity.removeCrumbs();
                            } else {
                                DidlContainer item_ = new DidlContainer();
                                item_.objectId = activity.lastFolderId;
                                item_.title = activity.currentFolderName;
                                activity.breadCrumbsList.add(item_);
                            }

                            activity.setupCrumbsNav();
                            if (activity.mediaItems.size() > 0) {
                                activity.sameFolderCount++;
                            }
                        }
                    }

                    if (activity.getActivity() == null) {
                        activity.hideLoading();
                        return;
                    }

                    // Copies are handed over so later writes by browseCallback to these lists do
                    // not change the adapter's data directly.
                    ArrayList<DidlContainer> folders = new ArrayList<DidlContainer>(activity.containerItems);
                    ArrayList<DidlItem> mediaItems_ = new ArrayList<DidlItem>(activity.mediaItems);
                    // The first reply replaces the server adapter with a NasItemAdapter; later
                    // replies only swap its data.
                    if (activity.browseAdapter == null) {
                        activity.hideLoading();
                        activity.browseAdapter = new NasItemAdapter(activity.getActivity(), activity.listView, folders, mediaItems_, activity.getListDelegate(), QuickMenuHelper.createDownloadInfoMenu(activity.context), Glide.with(activity));
                        activity.listView.setAdapter(activity.browseAdapter);
                    } else {
                        activity.browseAdapter.setFolderItems(folders);
                        activity.browseAdapter.setFileItems(mediaItems_);
                        activity.browseAdapter.notifyDataSetChanged();
                        activity.hideLoading();
                    }

                    activity.refreshing = false;
                    break;
                // Empties whichever adapter is showing, then shows the no-network or not-found
                // view with a disconnect toast.
                case 1:
                    activity.hideLoadMore();
                    if (activity.browseAdapter != null) {
                        activity.browseAdapter.clearFolderItems();
                        activity.browseAdapter.clearFileItems();
                        activity.browseAdapter.notifyDataSetChanged();
                    } else {
                        activity.deviceAdapter.clearEntries();
                        activity.deviceAdapter.notifyDataSetChanged();
                    }

                    if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                        activity.showNoNetwork();
                    } else {
                        activity.showDeviceNotFound();
                    }
                    PlayModeToast.showResource(KGCommonApplication.getContext(), R.string.device_disconnected, Gravity.BOTTOM, 0);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Reads NumberReturned and TotalMatches, then parses the DIDL Result. A missing Result posts
     * message 1. Parse errors are only printed and nothing is posted, so the pending timeout
     * settles the view.
     */
    DlnaService.ResultCallback browseCallback = new DlnaService.ResultCallback() {
        public void onResult(List<UpnpArgument> argumentList) {
            UpnpArgument result = UpnpArgument.findByName(argumentList, "Result");
            if (result == null) {
                Log.w("BrowseNasActivity", "get a null result");
                handler.sendEmptyMessage(1);
            } else {
                try {
                    UpnpArgument e = UpnpArgument.findByName(argumentList, "NumberReturned");
                    int numberReturned = Integer.parseInt(e.value.toString());
                    e = UpnpArgument.findByName(argumentList, "TotalMatches");
                    totalMatches = Integer.parseInt(e.value.toString());
                    UpnpArgument ret = result;
                    DidlParser folderists = DidlParser.parse(ret.value.toString()
                            .getBytes());
                    if (folderists.getContainers().size() > 0) {
                        ArrayList<DidlContainer> temp;
                        temp = new ArrayList<DidlContainer>();
                        temp.addAll(folderists.getContainers());
                        // A partial page is appended while loadedCount is below totalMatches: with
                        // 25 matches and 10 returned, loadedCount goes 0, 10, 20. A complete reply
                        // replaces the list and, on a forward move, pushes a returnPreList entry
                        // with the listed folder's id.
                        if (numberReturned < totalMatches) {
                            if (loadedCount < totalMatches) {
                                loadedCount += numberReturned;
                                containerItems.addAll(temp);
                            }
                        } else {
                            if (containerItems != null) {
                                containerItems.clear();
                            }

                            if (mediaItems != null) {
                                mediaItems.clear();
                            }

                            loadedCount = numberReturned;
                            containerItems = temp;
                            if (!refreshing && !navigatingBack) {
                                DidlContainer item = new DidlContainer();
                                item.parentId = ((DidlContainer) folderists.getContainers().get(0)).parentId;
                                returnPreList.add(item);
                            }
                        }
                    }

                    // When the reply has items, containerItems is emptied first, so the handler
                    // receives only the items. Items follow the same page-or-replace rule as
                    // folders, and a paged listing records its entry only on the folder's first
                    // reply.
                    if (folderists.getItems().size() > 0) {
                        if (containerItems != null) {
                            containerItems.clear();
                        }

                        ArrayList<DidlItem> medias = new ArrayList<DidlItem>();
                        medias.addAll(folderists.getItems());
                        if (numberReturned < totalMatches) {
                            if (sameFolderCount == 0) {
                                DidlContainer item = new DidlContainer();
                                item.parentId = ((DidlItem) folderists.getItems().get(0)).parentId;
                                returnPreList.add(item);
                            }

                            if (loadedCount < totalMatches) {
                                loadedCount += numberReturned;
                                mediaItems.addAll(medias);
                            }
                        } else {
                            // loadedCount is set only when the counts match exactly, so a reply
                            // returning more than totalMatches leaves it unchanged.
                            if (numberReturned == totalMatches) {
                                loadedCount = numberReturned;
                            }

                            if (mediaItems != null) {
                                mediaItems.clear();
                            }

                            mediaItems = medias;
                            if (!refreshing && !navigatingBack) {
                                DidlContainer item = new DidlContainer();
                                item.parentId = ((DidlItem) folderists.getItems().get(0)).parentId;
                                returnPreList.add(item);
                            }
                        }
                    }

                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * When the binding completes it fills the server list with the servers DlnaService already
     * knows, so it does not wait for the next update broadcast.
     */
    ServiceConnection dlnaConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("BrowseNasActivity", "onServiceConnected");
            dlnaBinder = (DlnaService.ServiceBinder) service;
            dlnaService = dlnaBinder.getService();
            if (dlnaService != null) {
                Log.d("BrowseNasActivity", "adding existed device");
                deviceAdapter.clearEntries();
                ArrayList<DeviceDescription> serverList = dlnaService.getServers();
                for (DeviceDescription server : serverList) {
                    deviceAdapter.addEntry(server);
                    Log.d("BrowseNasActivity", "loadDLNADevice device");
                }

                deviceAdapter.notifyDataSetChanged();
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * When scrolling stops with the last row visible, it asks for the next page of lastFolderId,
     * unless offline mode is on, a load is already showing, or every child has arrived.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollStat) {
            if ((scrollStat == 2 || scrollStat == 0) && view.getLastVisiblePosition() >= view.getCount() - 1) {
                DebugLog.debug("onScrollStateChanged ---> 滚动到底部");
                if (DisplayUtils.isOfflineMode(KGCommonApplication.getContext())) {
                    DisplayUtils.showOfflineDialog(context);
                } else {
                    DebugLog.debug("onScrollStateChanged ---> 加载更多");
                    if (loadMoreLayout.getVisibility() != View.VISIBLE && loadedCount < totalMatches) {
                        showLoadMore();
                        footerView.setVisibility(View.VISIBLE);
                        browseFolder(lastFolderId);
                    }
                }

            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Holds the activity weakly and acts only after the activity is destroyed; when the action
     * matches, it clears the DownloadManager's tasks.
     */
    private class DestroyedStateReceiver extends BroadcastReceiver {

        private final WeakReference<BrowseNasActivity> activityRef;

        public DestroyedStateReceiver(BrowseNasActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final BrowseNasActivity activity = activityRef.get();

            if (activity != null && activity.isDestroyed()) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    DownloadManager.getInstance().clearTasks();
                }
            }
        }
    }
}
