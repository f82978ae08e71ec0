/*
 * Turns two lists of download tasks, one in progress and one finished, plus a map from file id to
 * file, into a single RecyclerView row sequence with a header row and footer rows, and picks one
 * of four holders for each row type. refreshData copies the caller's data into lists the adapter
 * owns; when fee checks apply, it filters out finished tasks whose files are still encrypted on
 * disk. getDataCount, getTask, getStatusCode, getItemId and getAllPositions must agree on the same
 * position arithmetic, which depends on whether any downloading tasks exist and on listMode. A
 * scroll listener shows or hides top and bottom edit bars supplied by the caller around the header
 * row, so setEditBars must be called before any header bind or mode switch. Play taps are queued
 * and flushed after a fly animation; menu taps open a song menu with an added upload entry.
 */
package com.zaltatro.android.download;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.KGSpanTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.download.event.DownloadedCountEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCanConfigCommonIconBtn;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.filesize.FileSizeCalc;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.CommentMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.ShareMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.functions.Action0;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves SectionIndexer to fast-scroll widgets by delegating to a DownloadSectionIndexer. It
 * serves DownloadStatusProvider through isStatusValid, getAllPositions and getSongIds.
 */
public class DownloadManagerFragmentListAdapter extends AbstractRecyclerEditModeAdapter implements SectionIndexer, DownloadStatusProvider {

    private final Context context;
    private final DelegateFragment fragment;
    private final LayoutInflater layoutInflater;
    /**
     * View type codes for task rows, set to 0 and 1 in the constructor. The header (2) and footer
     * (3) types appear only as literals in getStatusCode and onCreateItemViewHolder, so all four
     * must stay distinct.
     */
    private final int downloadingItemType;
    private final int childItemType;
    private final View.OnClickListener deleteClickListener;
    private final View.OnClickListener menuClickListener;
    /**
     * Returns true, so it consumes every touch it receives. TopStatusHolder attaches it to the
     * header layout.
     */
    private final View.OnTouchListener touchBlocker;
    private float listItemHeight;
    public boolean initialized = false;
    private QualityIconHelper helper;
    /**
     * Keyed by task file id. refreshData clears and refills it, and both downloading and
     * downloaded rows look their file up here, so a task without an entry renders nothing.
     */
    private Map<Long, KGFile> kgFileById;
    /**
     * Lists the adapter owns and never reassigns. refreshData, setDownloadingTasks and
     * switchToDownloadedMode clear and refill them instead of keeping the caller's lists.
     */
    private List<DownloadTask> downloadingTasks;
    private List<DownloadTask> downloadedTasks;
    /**
     * Remembers the largest byte count seen for one track key, so a bind that receives an older
     * count does not move the progress bar backwards.
     */
    private TrackProgressState trackProgress;
    /**
     * Parallel arrays passed to DownloadSectionIndexer. They hold two entries in mode 0 and one in
     * mode 1, and every rebuild keeps their lengths equal.
     */
    private int[] sectionCounts;
    private SectionIndexer sectionIndexer;
    private String[] sectionLabels;
    private String titleText;
    private View.OnClickListener headerEditClickListener;
    private View.OnClickListener headerSelectClickListener;
    private View.OnClickListener checkBoxClickListener;
    private View.OnClickListener titleCountClickListener;
    /**
     * Both point into the header row bound most recently, and only when that bind was in edit mode
     * and mode 0. Otherwise they are null, which turns setTitleText, toggleSelectAll and
     * setSelectAllChecked into no-ops.
     */
    private TextView titleCountText;
    private CheckBox selectAllCheckBox;
    private int titleRightMargin;
    /**
     * Supplied through setEditBars. updateStickyHeader checks them for null, but
     * switchToDownloadedMode, setDownloadingTasks and TopStatusHolder.bind dereference them
     * directly.
     */
    private View topEditBar;
    private View bottomEditBar;
    private boolean editModeOverride = false;
    /**
     * Collects each distinct SkinDownLinearLayout from bound header rows; releaseHeaderLayouts
     * releases them and empties the list.
     */
    private ArrayList<SkinDownLinearLayout> headerLayouts;
    /**
     * Static, so every instance shares it and the last constructor to run sets it from config. It
     * gates the speed-up extras and the quality icon on downloading rows.
     */
    private static boolean isSkinEnabled = true;
    /**
     * Reset to -1 on each mode switch.
     */
    private long lastPlayedId = -1;
    // 0: 正在下载 + 已下载, 1: 仅已下载
    private int listMode = 0;
    /**
     * Expects the clicked view's tag to be an Integer row position; a null tag is ignored. Any
     * exception is printed and swallowed, for example a non-Integer tag, or a position that maps
     * to no task so that showTrackMenu fails on the null task, and the trace is then skipped.
     */
    private final View.OnClickListener itemMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getTag() == null)
                return;
            try {
                int pos = (Integer) view.getTag();
                showTrackMenu(pos);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.downloadItemMenu)
                        .withCode(8));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    };
    
    /**
     * Called by the upload entry that showTrackMenu appends, with the task whose menu was opened;
     * it may be null, in which case the entry does nothing.
     */
    private Action1<DownloadTask> taskSelectionCallback;
    private List<Integer> pendingPlayPositions = new ArrayList<>();
    private List<DownloadTask> pendingPlayTasks = new ArrayList<>();
    /**
     * Each tap queues its row position and task and starts a fly animation. When an animation
     * ends, the posted runnable plays every queued task and then clears the queue. Taps made
     * during an animation are therefore played together.
     */
    private final View.OnClickListener itemPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The tag must be an Integer row position. getTask returns null for header, footer and
            // out-of-range positions, which ends the tap with nothing queued.
            final Integer position = (Integer) view.getTag();
            final DownloadTask task = getTask(position);
            if (task == null)
                return;

            if (task instanceof DownloadTask) {
                
                pendingPlayPositions.add(position);
                pendingPlayTasks.add(task);

                FlyAnimationUtil.flyInToPlaylist(context, view, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        
                        // Posting defers the drain to the view's message queue instead of running
                        // it inside the animation callback.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                UserVipHelper.setPlaySource("下载管理");
                                // Tasks are captured at tap time, so a data refresh between the
                                // tap and the drain does not change which task is played.
                                Iterator<DownloadTask> itr = pendingPlayTasks.iterator();
                                while (itr.hasNext()) {
                                    DownloadTask task = itr.next();
                                    if(task == null) {
                                        continue;
                                    }
                                    DownloadTask downloadTask = task;
                                    // The file is looked up from the map as it is at drain time.
                                    // If a refresh has dropped it, mfile is null and addSong
                                    // receives null.
                                    KGFile mfile = kgFileById.get(downloadTask.getFileId());
                                    if (mfile != null) {
                                        // The task's hash is copied onto the shared file object,
                                        // and both its error code and its status are set to 1006
                                        // before it is handed to playback.
                                        mfile.setHash(downloadTask.getHash());
                                        mfile.setErrorCode(1006);
                                        mfile.setStatus(1006);
                                    }
                                    PlaybackServiceUtil.addSong(context, mfile, false,
                                            fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());


                                }
                                // Both queues are emptied together, so a later animation's drain
                                // finds nothing left from taps that were already played.
                                pendingPlayPositions.clear();
                                pendingPlayTasks.clear();
                            }
                        });
                    }
                });
            }
        }
    };
    /**
     * Rebuilt by refreshData only when both the downloaded list and the file map are supplied;
     * otherwise it keeps its previous contents. getIllegalTasks returns this list itself.
     */
    private ArrayList<DownloadTask> unavailableTasks = new ArrayList<>();

    /**
     * Builds the row data before the section arrays so the counts reflect the filtered lists.
     * Every field that refreshData reads (the three collections and listMode) is initialised
     * before it runs.
     */
    public DownloadManagerFragmentListAdapter(DelegateFragment activity, List<DownloadTask> downloadingList,
            List<DownloadTask> downloadedList, Map<Long, KGFile> downloadedData,
            View.OnClickListener menuCallbackListener, Action1<DownloadTask> selectTaskAction,
            View.OnClickListener deleteCallbackListener) {
        downloadingItemType = 0;
        childItemType = 1;
        kgFileById = new HashMap<Long, KGFile>();
        downloadingTasks = new ArrayList<DownloadTask>();
        downloadedTasks = new ArrayList<DownloadTask>();
        trackProgress = new TrackProgressState();
        // Default two-section labels, matching listMode 0.
        sectionLabels = new String[] { "正在下载", "已下载" };
        touchBlocker = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        titleText = null;
        headerEditClickListener = null;
        headerSelectClickListener = null;
        checkBoxClickListener = null;
        // An empty listener still makes the title count view clickable, so taps on it are handled
        // and do nothing.
        titleCountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        headerLayouts = new ArrayList<>();
        // A non-zero config value turns the switch on.
        isSkinEnabled = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamVipaccelerate) != 0;
        context = activity.getActivity();
        fragment = activity;
        layoutInflater = activity.getLayoutInflater(null);
        menuClickListener = menuCallbackListener;
        deleteClickListener = deleteCallbackListener;
        helper = QualityIconHelper.getInstance(context);
        // Copies and filters the caller's data before sectionCounts reads the list sizes on the
        // next line.
        refreshData(downloadingList, downloadedList, downloadedData);
        sectionCounts = (new int[] { downloadingTasks.size(), downloadedTasks.size() });
        sectionIndexer = new DownloadSectionIndexer(sectionLabels, sectionCounts);
        listItemHeight = context.getResources().getDimension(R.dimen.list_menu_item_height);
        taskSelectionCallback = selectTaskAction;
    }

    /**
     * Returns null for header and footer rows and for out-of-range positions.
     */
    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    /**
     * Clears all three collections first, so any list passed as null leaves its part empty rather
     * than stale.
     */
    private void refreshData(List<DownloadTask> downloadingList, List<DownloadTask> downloadedList,
            Map<Long, KGFile> downloadedData) {
        downloadingTasks.clear();
        downloadedTasks.clear();
        kgFileById.clear();

        // In mode 1 the downloading list is ignored and no DownloadCountEvent is posted, so a
        // refresh cannot bring downloading rows back; only setDownloadingTasks does that.
        if (listMode == 0 && downloadingList != null) {
            downloadingTasks.addAll(downloadingList);
            EventBus.getDefault().post(new DownloadCountEvent(0, downloadingTasks.size()));
        }

        if (downloadedData != null)
            kgFileById.putAll(downloadedData);

        // Downloaded rows need both the list and the map. If either is missing, the downloaded
        // section stays empty even when the other was supplied.
        if (downloadedList != null && downloadedData != null) {
            unavailableTasks.clear();
            downloadedTasks.addAll(downloadedList);
            // The posted count is taken before the encrypted-file filter below, so it includes
            // tasks that may then be removed from the list.
            EventBus.getDefault().post(new DownloadedCountEvent(0, downloadedTasks.size()));
            
            // Collects tasks whose file has an encrypted extension and is on the disk. They
            // stay listed only when isVipLevelLow is true; otherwise removeAll drops them by
            // equals.
            if (MusicFeeHelper.isFeeEnabled() || MusicFeeHelper.isScreenOffEventInRange()) {
                for (DownloadTask task : downloadedList) {
                    // A task with no file in the map is never marked unavailable.
                    KGFile music = downloadedData.get(task.getFileId());
                    if (music != null
                            && FileTypeUtils.hasEncryptedExtension(music.getPath())
                            && FileUtils.needDecrypt(music.getPath())) {
                        unavailableTasks.add(task);
                    }
                }
                if (!UserVipHelper.isVipLevelLow()) {
                    downloadedTasks.removeAll(unavailableTasks);
                }
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see later refreshes, and
     * changes they make alter the rows.
     */
    public List<DownloadTask> getDownloadedTasks() {
        return downloadedTasks;
    }

    /**
     * Maps view type 1 to AudioItemHolder, 0 to DownloadingHolder, 3 to the footer and 2 to the
     * header; any other type, such as the -1 from getStatusCode, yields null. Inflating with a
     * null parent is why each holder sets its own layout params.
     */
    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return viewType == childItemType ?
                new AudioItemHolder(layoutInflater.inflate(R.layout.kg_download_child_item, null)) :
                viewType == downloadingItemType ?
                        new DownloadingHolder(layoutInflater.inflate(R.layout.kg_downloading_child_item, null)) :
                        viewType == 3 ? new BottomStatusHolder(
                                layoutInflater.inflate(R.layout.kg_download_bottom_status_item, null)) :
                                viewType == 2 ? new TopStatusHolder(
                                        layoutInflater.inflate(R.layout.kg_download_top_status_item, null)) :
                                        null;
    }

    /**
     * Passes the task for the row, or null for header and footer rows, together with the position
     * each holder needs.
     */
    @Override
    public void onBindItemViewHolder(final KGRecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            holder.bind(getTask(position), position);
        }
    }

    /**
     * The view type is the row code from getStatusCode, so the two mappings must stay in step.
     */
    @Override
    public int getDataViewType(int i) {
        return getStatusCode(i);
    }

    /**
     * The two conditions are exact complements: a locked task for a non-VIP user gets the fixed
     * highlight colour, and every other combination gets the skin's secondary text colour.
     */
    private void applyTaskTextColor(TextView target, DownloadTask currentTask) {
        if (!UserVipHelper.isVipMember() && currentTask.isLocked())
            target.setTextColor(Color.parseColor("#FFBE23"));
        else if (!currentTask.isLocked() || UserVipHelper.isVipMember())
            target.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
    }

    /**
     * Converts to whole KB first, so values under 1024 show as 0 KB/s. For example, 512,000 gives
     * 500 KB/s, while 1,572,864 gives 1536 KB, which is formatted as 1.5 M/s. The M value comes
     * from the truncated KB figure, and String.format uses the default locale for the decimal
     * separator.
     */
    private String bytesStr(long bytes) {
        long kbytes = bytes / 1024L;

        if (kbytes >= 1024L) {
            return String.format("%.1f M/s", new Object[] { Float.valueOf((float) kbytes / 1024F) });
        } else {
            return String.format("%1$d KB/s", new Object[] { Long.valueOf(kbytes) });
        }
    }

    private String speedUpBytesStr(long bytes) {
        // Takes a random 20 to 35 percent of the input, because nextInt(16) returns 0 to 15, and a
        // new Random is made on each call, so the figure changes on every bind. For example,
        // 1,024,000 with a factor of 25 gives 256,000 bytes, shown as 250 KB/s.
        long kbytes = bytes * (20 + (new Random()).nextInt(16)) / 100L / 1024L;

        if (kbytes >= 1024L) {
            return String.format("%.1f M/s", new Object[]{Float.valueOf((float) kbytes / 1024F)});
        } else {
            return String.format("%1$d KB/s", new Object[]{Long.valueOf(kbytes)});
        }
    }

    /**
     * Fills a downloading row from its task and file. It returns early when either is missing,
     * which leaves a recycled view showing whatever its previous bind set.
     */
    private void bindDownloadingItem(int pos, View child) {
        Object obj = getTask(pos);
        DownloadTask ds;
        // 数据安全
        if (obj != null) {
            ds = (DownloadTask) obj;
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("czfdownload", "getItem null");
            }
            return;

        }

        // Downloading rows also need an entry in the map, which is fed only from the
        // downloaded-data argument of refreshData.
        KGFile mfile = (KGFile) kgFileById.get(ds.getFileId());

        if (mfile == null) {
            if (DebugLog.enabled) {
                DebugLog.log("czfdownload", "music id null at " + pos + " songid=" + (ds.getSongId()));
            }
            return;

        }

        String trackName = ds.getTrackKey();
        // These flags, taken from file type codes, suppress the charge icon and change the
        // status-4 text further down.
        boolean isLossLess = mfile.getFileType() == 22;
        boolean isHiFi = (mfile.getFileType() == 23)
                || (mfile.getFileType() == 24);
        // Seeds the tracked key on the first bind, so the equals check below has a value to
        // compare.
        if (TextUtils.isEmpty(trackProgress.trackName)) {
            trackProgress.trackName = trackName;
        }

        // The row carries the track key as its plain tag and the task under
        // download_list_item_cache.
        child.setTag(trackName);

        child.setTag(R.id.download_list_item_cache, ds);

        ImageView imgQuality = (ImageView) child.findViewById(R.id.download_vip);
        SkinCanConfigCommonIconBtn btnStopStart = (SkinCanConfigCommonIconBtn) child.findViewById(R.id.download_state_icon);
        // The state icon is made non-clickable, so it does not handle taps itself.
        btnStopStart.setClickable(false);
        TextView sizeIntro = (TextView) child.findViewById(R.id.download_title);

        ProgressBar progressBar = (ProgressBar) child.findViewById(R.id.download_progressbar);

        TextView rightIntro = (TextView) child.findViewById(R.id.download_intro);

        TextView speesIntro = (TextView) child.findViewById(R.id.download_speed_intro);

        TextView progressTxt = (TextView) child.findViewById(R.id.download_progress);

        // 删除
        LinearLayout deleteLayout = (LinearLayout) child.findViewById(R.id.download_delete_layout);
        View deleteBtn = child.findViewById(R.id.download_delete);

        // 漫游标识
        ImageView btnFlowStatus = (ImageView) child.findViewById(R.id.download_flow_image);

        // 加速标识
        ImageView imgSpeedUp = (ImageView) child.findViewById(R.id.download_speed_up_icon);
        TextView speedUpTips = (TextView) child.findViewById(R.id.download_speed_up_tips);
        // Each of these views is reset on every bind because rows are recycled; the state switch
        // below turns back on only what that state needs.
        imgSpeedUp.setVisibility(View.GONE);
        speedUpTips.setVisibility(View.GONE);

        speesIntro.setVisibility(View.GONE);

        // 隐藏漫游图标
        btnFlowStatus.setVisibility(View.GONE);

        // The delete button and the delete layout both carry the task under the download_delete
        // key, so the shared listener can read it from whichever view was tapped.
        deleteBtn.setOnClickListener(deleteClickListener);
        deleteBtn.setTag(R.id.download_delete, ds);

        deleteLayout.setOnClickListener(deleteClickListener);
        deleteLayout.setTag(R.id.download_delete, ds);
        deleteLayout.setBackgroundDrawable(SkinUtils.getBackgroundDrawable());

        // 标题
        sizeIntro.setText(mfile.getTrackName());
        // Starts true and is cleared below unless the status code is 4 or 5 and FeeChecker allows
        // the charge icon.
        boolean needCharge = true;

        boolean isCloud = MusicCloudManager.getInstance().isCloudSongById(ds.getSongId());
        // A status-6 task that is not a cloud song gets a greyed title; every other task uses the
        // skin's primary text colour.
        if (ds.getStatusCode() == 6 && !isCloud) {
            sizeIntro.setTextColor(context.getResources().getColor(R.color.kg_music_fees_custom_light_gray));
        } else {
            sizeIntro.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        }

        progressBar.setVisibility(View.VISIBLE);
        int percentage;

        long haveRead = ds.getDownloadedBytes();
        // Keeps progress monotonic for one track. If 500,000 bytes are stored and the task now
        // reports 480,000, the row shows 500,000; if it reports 520,000, that is stored. A
        // different key replaces the stored one, so only one track is remembered at a time.
        if (trackProgress.trackName.equals(trackName)) {

            if (trackProgress.progressBytes > haveRead) {
                haveRead = trackProgress.progressBytes;
            } else
                trackProgress.progressBytes = haveRead;
        } else {
            trackProgress.trackName = trackName;
            trackProgress.progressBytes = haveRead;
        }

        if (DebugLog.enabled)
            DebugLog.log("RuntimeManger",
                    "getTrackName:%s, errorCode:%s, DownloadTask-Filesize:%s, KGFile-Filesize:%s , haveRead:%s",
                    mfile.getTrackName(),
                    ds.getErrorCode(),
                    ds.getFileSize(),
                    mfile.getFileSize(),
                    haveRead);

        long fileSize = ds.getFileSize();

        // Falls back to the file's size when the task has none. If both are zero or negative, the
        // percentage below is 0.
        if (fileSize <= 0) {
            if (DebugLog.enabled)
                DebugLog.warn("RuntimeManager", "fileSize <= 0 reset fileSize: " +
                        mfile.getFileSize());
            fileSize = mfile.getFileSize();
        }

        if (fileSize > 0) {
            // Integer percentage, truncated: 3,000,000 of 6,000,000 bytes gives 50, and 2,999,999
            // gives 49.
            percentage = (int) (haveRead * 100 / fileSize);
        } else {
            percentage = 0;
        }

        int downloadState = ds.getDownloadState();

        if(DebugLog.enabled) {
            DebugLog.log("RuntimeManger",
                    "initDownloadingView musicName:%s, fileSize:%d, downloadSize:%d, percent:%d, downloadstate:%d, statusCode:%s, quality:%d, duration:%d, fileId:%s, getVirtualProgress:%s",
                    mfile.getTrackName(), fileSize, ds.getDownloadedBytes(), percentage, downloadState,
                    ds.getStatusCode(), ds.getQuality(), mfile.getDuration(), ds.getFileId(), ds.getVirtualProgress());
        }

        // For the master-tape quality, the size is estimated from the duration, with 210,000 ms
        // used when the duration is unknown. The percentage is the task's virtual progress if
        // positive, otherwise half the real one, capped at 100; for example, a real 60 with no
        // virtual progress becomes 30.
        if (ds.getQuality() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            long duration = mfile.getDuration();
            fileSize = FileSizeCalc.durationToBytes(duration > 0 ? duration : 210 * 1000);
            percentage = ds.getVirtualProgress() > 0 ? ds.getVirtualProgress() : percentage/2;
            if (percentage > 100) {
                percentage = 100;
            }
            haveRead = fileSize * percentage / 100;//用duration估算MasterTap已下载的文件大小
            if(DebugLog.enabled) {
                String haveReadStr = StringUtils.formatSize(haveRead);
                String fileSizeStr = StringUtils.formatSize(fileSize);
                DebugLog.warn("RuntimeManger", "QUALITY_VIPER_MASTERTAPE virtual percent:" + percentage + ", hasRead=" + haveReadStr + ", fileSize=" + fileSizeStr);
            }
        }


        // Set before the switch, so every state updates the bar even where the bar is then hidden.
        progressBar.setProgress(percentage);
        // Only states 2, 5, 1 and 6 change the row's text and icons; any other state keeps the
        // reset visibilities and the title set above.
        switch (downloadState) {
            case 2: {
                btnStopStart.setCanChange(false);

                // 显示进度条
                progressBar.setVisibility(View.VISIBLE);

                String hasReadStr = StringUtils.formatSize(haveRead);
                String totalSizeStr = StringUtils.formatSize(fileSize);

                // 显示已下载大小
                progressTxt.setVisibility(View.VISIBLE);
                // 显示速度
                speesIntro.setVisibility(View.VISIBLE);

                progressTxt.setText(hasReadStr + " / " + totalSizeStr);
                // Master-tape tasks with virtual progress of at least 50 show a fixed processing
                // message instead of the speed, and their speed-up views stay hidden.
                boolean isMasterTapeDecryptedMode = ds.getVirtualProgress() >= 50 && ds.getQuality() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
                if (isMasterTapeDecryptedMode) {
                    if (ds.getQuality() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                        rightIntro.setText("蝰蛇原声处理中...");
                    }
                }
                else {
                    rightIntro.setText(bytesStr(ds.getSpeed()));
                }
                // Applied after the text is set, so the colour follows the lock and VIP state on
                // both branches.
                applyTaskTextColor(rightIntro, ds);

                if (!isMasterTapeDecryptedMode) {

                    // The speed-up figure, icon and tips appear only when the static switch is on
                    // and the user is a VIP member or the Unicom proxy is active.
                    if (isSkinEnabled && (UserVipHelper.isVipMember() || UnicomProxyHelper.isUnicomProxyActive())) {
                        speesIntro.setVisibility(View.VISIBLE);
                        speesIntro.setText(String.valueOf("(+").concat(speedUpBytesStr(ds.getSpeed())).concat(String.valueOf(")")));
                        imgSpeedUp.setVisibility(View.VISIBLE);
                        speedUpTips.setVisibility(View.VISIBLE);
                    } else {
                        speesIntro.setVisibility(View.GONE);
                        imgSpeedUp.setVisibility(View.GONE);
                        speedUpTips.setVisibility(View.GONE);

                    }
                } else {
                    speesIntro.setVisibility(View.GONE);
                    imgSpeedUp.setVisibility(View.GONE);
                    speedUpTips.setVisibility(View.GONE);

                }

                btnStopStart.setImageResource(R.drawable.download_downing);
                // The quality icon needs the same switch and VIP membership; a proxy alone is not
                // enough.
                if (isSkinEnabled && UserVipHelper.isVipMember()) {
                    imgQuality.setVisibility(View.VISIBLE);
                } else {
                    imgQuality.setVisibility(View.GONE);
                }

                if (UnicomProxyHelper.isSyncLocked()) {
                    btnFlowStatus.setVisibility(View.VISIBLE);
                } else {
                    btnFlowStatus.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
            }
                break;

            // Starts from the continue text in the secondary colour. The checks below run in order
            // and the first match overwrites it. Because && binds tighter than ||, a cancelled
            // error code matches the second branch whatever the cloud and login state.
            case 5: {
                btnStopStart.setCanChange(true);
                btnStopStart.setImageResource(R.drawable.download_stop);
                imgQuality.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
                speesIntro.setVisibility(View.GONE);

                rightIntro.setText(context.getString(R.string.kg_download_continue));
                rightIntro.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));

                if (DownloadManager.isErrorCode(ds.getErrorCode())) {
                    rightIntro.setTextColor(context.getResources().getColor(R.color.red));
                    rightIntro.setText(context.getString(R.string.download_failed_by_net_error));
                    btnStopStart.setCanChange(false);
                    btnStopStart.setImageResource(R.drawable.download_faile);
                } else if (!isCloud && DownloadManager.isWaitingCode(ds.getErrorCode()) && UserVipHelper.hasLoginUser()
                        || DownloadManager.isCancelledCode(ds.getErrorCode())) {
                    rightIntro.setTextColor(context.getResources().getColor(R.color.red));
                    rightIntro.setText(context.getString(R.string.download_failed_by_not_found_m4a_hash));
                    // The icon stays changeable only when no user is logged in, and then it shows
                    // the stop image instead of the failure image.
                    btnStopStart.setCanChange(!UserVipHelper.hasLoginUser());
                    btnStopStart.setImageResource(UserVipHelper.hasLoginUser() ? R.drawable.download_faile : R.drawable.download_stop);
                } else if (isCloud && DownloadManager.isDownloadableStatus(ds.getErrorCode()) && UserVipHelper.hasLoginUser()
                        || DownloadManager.isCancelledCode(ds.getErrorCode())) {
                    rightIntro.setTextColor(context.getResources().getColor(R.color.red));
                    rightIntro.setText(context.getString(R.string.download_failed_by_not_found_m4a_hash));
                    btnStopStart.setCanChange(!UserVipHelper.hasLoginUser());
                    btnStopStart.setImageResource(UserVipHelper.hasLoginUser() ? R.drawable.download_faile : R.drawable.download_stop);
                } else if (isCloud) {
                    if (!UserVipHelper.hasLoginUser()) {
                        rightIntro.setText(context.getString(R.string.download_charge_buy_with_login));
                    } else {
                        rightIntro.setText(context.getString(R.string.kg_download_continue));
                    }
                } else if (ds.getStatusCode() != 0 && ds.getStatusCode() != 1
                        && ds.getStatusCode() != 3 && ds.getStatusCode() != 2) {
                    if (ds.getStatusCode() == 6) {
                        rightIntro.setText(context.getString(R.string.download_failed_with_forbidden));
                    } else if (ds.getStatusCode() == 5) {
                        rightIntro.setText(context.getString(R.string.download_charge_buy_with_musicpackage));
                    } else if (ds.getStatusCode() == 7) {
                        if (UserVipHelper.isVipMember()) {
                            rightIntro.setText(context.getString(R.string.kg_download_continue));
                        } else {
                            rightIntro.setText(context.getString(R.string.download_charge_buy_with_vip));
                        }
                    } else if (ds.getStatusCode() == 8) {
                        if (UserVipHelper.isVipLevelLow()) {
                            rightIntro.setText(context.getString(R.string.kg_download_continue));
                        } else {
                            rightIntro.setText(context.getString(R.string.download_charge_buy_with_music_pkg));
                        }
                    } else if (ds.getStatusCode() == 9) {
                        if (UserVipHelper.isVipLevelLow() || UserVipHelper.isVipMember()) {
                            rightIntro.setText(context.getString(R.string.kg_download_continue));
                        } else {
                            rightIntro.setText(context.getString(R.string.download_charge_buy_with_music_pkg));
                        }
                    } else if (ds.getStatusCode() == 4) {
                        if (!isHiFi && !isLossLess) {
                            rightIntro.setText(context.getString(R.string.download_charge_buy_with_musicpackage));
                        } else {
                            rightIntro.setText(context.getString(R.string.kg_download_continue));
                        }
                    } else if (ds.getStatusCode() == 32) {
                        rightIntro.setText("青少年模式下，该内容无法下载");
                    } else if (!UserVipHelper.hasLoginUser()) {
                        rightIntro.setText(context.getString(R.string.download_charge_buy_with_login));
                    }
                } else if (DownloadManager.isPausedCode(ds.getErrorCode())) {
                    rightIntro.setText("青少年模式下，该内容无法下载");
                } else if (ds.getStatusCode() == 1) {
                    MusicTransParamEnenty enenty = ds.getMusic() != null ? ds.getMusic().getMusicTransParamEnenty() : null;
                    if (!UserVipHelper.hasLoginUser()) {
                        rightIntro.setText(context.getString(R.string.download_charge_buy_with_login));
                    } else if (!QualityPrivilege.hasDownloadQualityPrivilege(ds.getQuality(), enenty)) {
                        rightIntro.setText(context.getString(R.string.kg_download_continue));
                    } else {
                        rightIntro.setText(context.getString(R.string.kg_download_continue));
                    }
                } else if (!UserVipHelper.hasLoginUser()) {
                    rightIntro.setText(context.getString(R.string.download_charge_buy_with_login));
                } else {
                    rightIntro.setText(context.getString(R.string.kg_download_continue));
                    if ((ds.getStatusCode() == 3 || ds.getStatusCode() == 2) && !UserVipHelper.hasLoginUser()) {
                        rightIntro.setText(context.getString(R.string.download_charge_buy_with_login));
                    }
                }

            }
                break;

            // States 6 and 1 share the waiting layout: no progress, size or speed, only the
            // waiting icon and text.
            case 6:
            case 1: {
                btnStopStart.setCanChange(true);
                imgQuality.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
                speesIntro.setVisibility(View.GONE);
                btnStopStart.setImageResource(R.drawable.download_waiting);
                rightIntro.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                rightIntro.setText(context.getString(R.string.kg_download_waiting));

            }
                break;
            default:
                break;
        }

        // 付费图标只在需购买的状态下显示
        if (ds.getStatusCode() != 5 && ds.getStatusCode() != 4) {
            needCharge = false;
        } else if (!FeeChecker.shouldShowCharge()) {
            needCharge = false;
        }

        // The icon needs status 4 or 5, FeeChecker's approval and a file that is neither lossless
        // nor hi-fi. In every other case the drawables are cleared, so a recycled row loses an
        // icon it showed before.
        if (needCharge && !isLossLess && !isHiFi) {
            sizeIntro.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.charge_icon, 0);
        } else {
            sizeIntro.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (btnFlowStatus.getVisibility() == View.VISIBLE) {
            btnFlowStatus.setVisibility(View.VISIBLE);
        } else {
            btnFlowStatus.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a downloaded row into its SongItem. The file is found through getKGFileById, and a
     * missing file logs and returns, leaving the recycled panel unchanged.
     */
    private void bindAudioItem(int pos, View child) {

        SongItem panel = (SongItem) child.findViewById(R.id.download_audio_pannel);
        DownloadTask obj = getTask(pos);
        if (obj == null || !(obj instanceof DownloadTask))
            return;

        DownloadTask task = (DownloadTask) obj;

        KGFile mfile = getKGFileById(kgFileById, task.getFileId());

        if (mfile == null) {

            // Logs whether the key is present, which tells a missing key apart from a key mapped
            // to null.
            DebugLog.log("kugou_viper", "mfile == null fileid:" + task.getFileId() + " contain:"
                    + (kgFileById.keySet() != null ? kgFileById.keySet().contains(task.getFileId()) : true));
            return;
        }
        // Unless the file already carries one of the two special qualities, its quality is
        // recomputed from bitrate, sample rate, bit depth and extension and written back into the
        // shared file object in the map.
        if (mfile.getQuality() != AudioQuality.QUALITY_VIPER_CLEAR.getCode() && mfile.getQuality() != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {

            mfile.setQuality(QualityIconHelper.detectQuality(mfile.getBitrate(), mfile.getSampleRate(), mfile.getBitDepth(), mfile.getFileExtension()));
        }
        QualityIconHelper.setIconBitmap(panel.getQualityIcon(), helper.getFileBitmap(mfile));
        panel.setEditMode(isEditMode());

        panel.setAudioSelectedPos(pos);
        panel.setDownloadMrgParam(mfile);
        panel.bindData(task, 2);
        // Both shared listeners read an Integer row position from the clicked view's tag.
        panel.getInsetPlayIcon().setOnClickListener(itemPlayClickListener);
        panel.getToggleMenuBtn().setOnClickListener(itemMenuClickListener);

    }

    /**
     * The position must map to a task row; for a header or footer row, getTask returns null and
     * the next line throws. The menu is built for the LocalMusic stored for the task's song and
     * file id, with the singer, share and comment entries removed and an upload entry appended.
     */
    public void showTrackMenu(int position) {
        final DownloadTask task = getTask(position);
        LocalMusic song = DownloadTaskDao.queryMusicBySongAndFile(task.getSongId(), task.getFileId());
        List<IconEntry> menuItems = new BasicMenuFactory().createMenuItems(context, fragment, song);
        MusicMenuDialog.removeMenuItems(menuItems, SingerMenuItem.class);
        MusicMenuDialog.removeMenuItems(menuItems, ShareMenuItem.class);
        MusicMenuDialog.removeMenuItems(menuItems, CommentMenuItem.class);

        // The upload entry hands back the task captured when this menu was built, not whatever
        // task is at the position later.
        menuItems.add(new UploadMenuItem(context, fragment, new Action0() {
            @Override
            public void call() {
                if (taskSelectionCallback != null) {
                    taskSelectionCallback.call(task);
                }
            }
        }));

        // Share and VIP entries are off, two trace codes are attached, and the dialog loads its
        // data before showing.
        new MusicMenuDialog.MusicMenuBuilder(fragment, song, menuItems)
                .setShowShare(false)
                .setNeedsLoad(true)
                .setShowVip(false)
                .setTraceInfo(ViperTraceCodes.songListPageExpose)
                .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
                .loadAndShow();
    }

    /**
     * Returns downloaded tasks that are non-null and have a positive song id, in list order; the
     * array is empty when none qualify.
     */
    public DownloadTask[] getDownloadedTaskArray(){
        List<DownloadTask> checkedDownload = new ArrayList<>();

        if(downloadedTasks != null){
            for (DownloadTask ds : downloadedTasks){
                if(ds != null && ds.getSongId() > 0)
                    checkedDownload.add(ds);
            }
        }

        DownloadTask[] resultArray = new DownloadTask[checkedDownload.size()];
        return checkedDownload.toArray(resultArray);
    }

    /**
     * Counts downloaded tasks with a positive song id and sums their sizes as a float. For
     * example, three songs totalling 15,728,640 bytes pass 3 and 15.0 to the format string; with
     * no songs a separate string with no arguments is used.
     */
    private String getEndHintText() {
        int downloadSongCount = 0;
        float downloadSongBytes = 0.0F;
        if (downloadedTasks != null) {
            for (DownloadTask ds : downloadedTasks) {
                if (ds != null && ds.getSongId() > 0) {
                    downloadSongCount++;

                    downloadSongBytes += ds.getFileSize();
                }
            }
        }


        float mb = downloadSongBytes / 1048576.0F;
        return downloadSongCount == 0 ?
                context.getString(R.string.kg_dm_song_list_end_hint_no_download) :
                context.getString(R.string.kg_dm_song_list_end_hint, downloadSongCount, mb);
    }

    public void setEditModeOverride(boolean overrideEditMode) {
        editModeOverride = overrideEditMode;
    }

    /**
     * The caller must add this listener to the list for the sticky edit bars to follow scrolling.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView kgRecyclerView, int dx, int dy) {
            // The cast means the listener can only be attached to a KGRecyclerView.
            KGRecyclerView recyclerView = (KGRecyclerView) kgRecyclerView;
            LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // Positions of -1 are clamped to 0, so an empty list still reports one visible item.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (lastVisibleItem < 0) {
                lastVisibleItem = 0;
            }
            int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
            if (DebugLog.enabled) {
                DebugLog.log("burone6", "firstVisibleItem = " + firstVisibleItem + ", lastVisibleItem = " + lastVisibleItem + ", visibleItemCount = " + visibleItemCount);
            }


            updateStickyHeader(recyclerView, firstVisibleItem, visibleItemCount);
        }
    };

    /**
     * headPosition is the header row index: n when there are n downloading tasks, 1 in mode 0 with
     * none, and 0 in mode 1, which is skipped here. From the header onward the bottom bar hides.
     * Before the header, the bottom bar shows while at most the header's next row is on screen.
     */
    private void updateStickyHeader(KGRecyclerView recyclerView, int firstVisibleItem, int visibleItemCount) {
        if (topEditBar != null && bottomEditBar != null) {

            if (DebugLog.enabled) {
                DebugLog.log("test1", "first=" + firstVisibleItem + ",las=" + (firstVisibleItem + visibleItemCount) + ",downing=" + downloadingTasks.size());
            }

            int headPosition;
            if (listMode == 0 && (downloadingTasks == null || downloadingTasks.size() == 0)) {
                headPosition = 1;
            } else {
                headPosition = downloadingTasks == null ? 0 : downloadingTasks.size();
            }

            if (headPosition > 0)
                if (firstVisibleItem >= headPosition) {
                    bottomEditBar.setVisibility(View.INVISIBLE);

                    // When the header is the first visible row, getChildAt(0) is the header
                    // itself, and the sticky bar appears once its top has moved at least 20 dp
                    // above the list's top.
                    boolean showStickyBar = firstVisibleItem > headPosition ||
                            (firstVisibleItem == headPosition &&
                                    recyclerView.getChildAt(0).getTop() <= -DeviceUtils.dpToPx(context, 20.0F));

                    if (showStickyBar) {
                        topEditBar.setVisibility(View.VISIBLE);

                        if (isEditMode()) {
                            topEditBar.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
                            // The bar checkbox is checked only when some downloaded tasks exist
                            // and all of them are selected.
                            if (getDownloadedCount() > 0 && LoginManager.getSelectedCount() == getDownloadedCount()) {
                                CheckBox checkBox = (CheckBox) topEditBar.findViewById(R.id.bar_checkbox);
                                checkBox.setChecked(true);
                            } else {
                                CheckBox checkBox = (CheckBox) topEditBar.findViewById(R.id.bar_checkbox);
                                checkBox.setChecked(false);
                            }
                        } else {
                            topEditBar.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
                        }
                    } else {
                        topEditBar.setVisibility(View.GONE);
                    }
                } else if (firstVisibleItem + visibleItemCount <= headPosition + 2) {
                    // This is the last visible child, which is the row just after the header in
                    // the equality case.
                    View child = recyclerView.getChildAt(visibleItemCount - 1);
                    if (firstVisibleItem + visibleItemCount < headPosition + 2) {
                        bottomEditBar.setVisibility(View.VISIBLE);

                    } else if (firstVisibleItem + visibleItemCount == headPosition + 2 && child.getTop() > recyclerView.getMeasuredHeight() - bottomEditBar.getMeasuredHeight()) {
                        bottomEditBar.setVisibility(View.VISIBLE);
                    } else {
                        bottomEditBar.setVisibility(View.INVISIBLE);
                    }
                    topEditBar.setVisibility(View.GONE);
                } else {
                    topEditBar.setVisibility(View.GONE);
                    bottomEditBar.setVisibility(View.INVISIBLE);

                }

        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Delegates to the indexer rebuilt on each data or mode change.
        return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndexer == null) {
            return 0;
        } else {
            // Negative sections from the indexer are clamped to the first section.
            int section = sectionIndexer.getSectionForPosition(position);
            if (section < 0) {
                section = 0;
            }

            return section;
        }
    }

    @Override
    public Object[] getSections() {
        // A single empty label stands in when no indexer is set.
        return sectionIndexer == null ? (new String[] { "" }) : sectionIndexer.getSections();
    }


    /**
     * Row layout, kept in step by getDataCount, getTask, getStatusCode and getItemId. With n
     * downloading tasks and m downloaded tasks: rows 0..n-1 are downloading rows, row n is the
     * header, rows n+1..n+m are downloaded rows, and row n+m+1 is the footer. For n=2 and m=3 the
     * header is row 2, the songs are rows 3..5 and the footer is row 6, giving 7 rows. If n is 0
     * in mode 0, a footer comes first, then the header at 1, songs at 2..m+1 and the footer at
     * m+2. Mode 1 has the header at 0, songs at 1..m and the footer at m+1.
     */
    @Override
    public int getDataCount() {

        if (downloadingTasks != null && downloadingTasks.size() != 0) {
            int count;

            count = downloadingTasks == null ? 0 : downloadingTasks.size() +
                    (downloadedTasks != null ? downloadedTasks.size() : 0) + 2;

            return count;
        } else if (listMode == 0) {
            return downloadedTasks.size() + 3;
        } else {

            return downloadedTasks.size() + 2;
        }

    }

    /**
     * Returns null for header and footer rows and for positions past the end; any exception is
     * printed and also yields null. For n=2, row 4 maps to downloaded index 4 - 2 - 1 = 1.
     */
    public DownloadTask getTask(int position) {
        try {
            if (downloadingTasks != null && downloadingTasks.size() != 0) {

                if (position < downloadingTasks.size()) {
                    return downloadingTasks.get(position);
                } else if (position >= downloadingTasks.size() + 1 &&
                        position < (downloadedTasks.size() + downloadingTasks.size() + 1)) {
                    return downloadedTasks.get((position - downloadingTasks.size()) - 1);
                }

            } else if (listMode == 0) {
                if (position > 1 && position < (downloadedTasks.size() + 2)) {
                    return downloadedTasks.get(position - 2);
                }
            } else {
                if (position > 0 && position < (downloadedTasks.size() + 1)) {
                    return downloadedTasks.get(position - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns -1 for positions outside the layout described on getDataCount, and
     * onCreateItemViewHolder turns that into a null holder. Position 0 is a footer only in mode 0
     * with no downloading tasks, which BottomStatusHolder uses to choose its message.
     */
    @Override
    public int getStatusCode(int position) {

        if (downloadingTasks != null && downloadingTasks.size() != 0) {

            if (position < downloadingTasks.size()) {
                return downloadingItemType;
            } else if (position == downloadingTasks.size()) {
                return 2;
            } else if (position >= downloadingTasks.size() + 1 &&
                    position < downloadedTasks.size() + downloadingTasks.size() + 1) {
                return childItemType;
            } else if (position == downloadingTasks.size() + downloadedTasks.size() + 1) {
                return 3;
            }

        } else if (listMode == 0) {
            if (position == 0 || position == downloadedTasks.size() + 2) {
                return 3;
            } else if (position == 1) {
                return 2;
            } else if (position > 1) {
                return childItemType;
            }
        } else {

            if (position == downloadedTasks.size() + 1) {
                return 3;
            } else if (position == 0) {
                return 2;
            } else if (position > 0) {
                return childItemType;
            }

        }
        return -1;
    }

    /**
     * Empties the adapter's downloading list and switches to a single downloaded section in mode
     * 1. The header then sits at row 0, which updateStickyHeader ignores, so the edit bars are set
     * directly here; setEditBars must have been called first.
     */
    public void switchToDownloadedMode() {

        if (downloadingTasks == null)
            return;
        downloadingTasks.clear();

        sectionLabels = new String[] { "已下载" };
        sectionCounts = (new int[] { downloadedTasks.size() });

        sectionIndexer = new DownloadSectionIndexer(sectionLabels, sectionCounts);
        lastPlayedId = -1;
        listMode = 1;
        notifyDataSetChanged();

        topEditBar.setVisibility(View.VISIBLE);
        bottomEditBar.setVisibility(View.INVISIBLE);
        if (isEditMode()) {
            topEditBar.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
        } else {
            topEditBar.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
        }
    }

    /**
     * Restores mode 0 and the two-section index from the given list; a null list leaves the
     * downloading section empty and posts no count event. After notifying, the top bar shows only
     * if the first visible row lies past index n.
     */
    public void setDownloadingTasks(List<DownloadTask> downloadingList){
        downloadingTasks.clear();
        if(downloadingList != null) {
            downloadingTasks.addAll(downloadingList);
            EventBus.getDefault().post(new DownloadCountEvent(0, downloadingTasks.size()));
        }
        sectionLabels = new String[] { "正在下载", "已下载" };
        sectionCounts = (new int[] { downloadingTasks.size(), downloadedTasks.size() });

        sectionIndexer = new DownloadSectionIndexer(sectionLabels, sectionCounts);
        lastPlayedId = -1;
        listMode = 0;
        notifyDataSetChanged();
        // The fragment must supply a recycler view delegate; a null layout manager hides the top
        // bar.
        LinearLayoutManager layoutManager = fragment.getRecyclerViewDelegate().getRecyclerView().getLinearLayoutManager();
        if(layoutManager != null && layoutManager.findFirstVisibleItemPosition() > downloadingTasks.size()){
            topEditBar.setVisibility(View.VISIBLE);
            if (isEditMode()) {
                topEditBar.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
            } else {
                topEditBar.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
            }
        }
        else{
            topEditBar.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {

        // Downloading rows use the song id and downloaded rows the file id, while header and
        // footer rows fall back to their position.
        if (downloadingTasks != null && downloadingTasks.size() != 0) {

            if (position < downloadingTasks.size()) {
                return downloadingTasks.get(position).getSongId();
            } else if (position >= downloadingTasks.size() + 1 &&
                    position < (downloadedTasks.size() + downloadingTasks.size() + 1)) {
                return downloadedTasks.get((position - downloadingTasks.size()) - 1).getFileId();
            }

        } else if (listMode == 0) {
            if (position > 1 && position < (downloadedTasks.size() + 2)) {
                return downloadedTasks.get(position - 2).getFileId();
            }
        } else {
            if (position > 0 && position < (downloadedTasks.size() + 1)) {
                return downloadedTasks.get(position - 1).getFileId();
            }

        }
        return position;

    }

    public void onSongsUpdated(KGSong[] songs, String tag) {
    }

    public void updateAll(List<DownloadTask> downloadingList, List<DownloadTask> downloadedList,
            Map<Long, KGFile> downloadedData) {
        // In mode 1, refreshData skips the downloading list, and the single label makes the counts
        // hold only the downloaded size, so the index keeps matching the current mode.
        refreshData(downloadingList, downloadedList, downloadedData);
        sectionCounts = (new int[] { downloadingTasks.size(), downloadedTasks.size() });
        if (sectionLabels.length == 1) {
            sectionCounts = (new int[] { downloadedTasks.size() });
        }
        sectionIndexer = new DownloadSectionIndexer(sectionLabels, sectionCounts);
        notifyDataSetChanged();
    }

    public ArrayList<DownloadTask> getIllegalTasks() {
        return unavailableTasks;
    }

    /**
     * Returns null for a null map as well as for an absent id.
     */
    public static KGFile getKGFileById(Map<Long, KGFile> kgFileById, long fileId) {
        if (kgFileById == null)
            return null;
        return kgFileById.get(fileId);
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener menuAnimationListener) {
    }

    /**
     * Lists the row positions of downloaded tasks, starting at n+1, at 2 in mode 0 with no
     * downloading tasks, or at 1 in mode 1. For n=2 and m=3 it gives 3, 4 and 5, matching getTask.
     */
    @Override
    public int[] getAllPositions() {
        int[] result = new int[downloadedTasks.size()];
        int start = downloadingTasks.size() != 0 ? downloadingTasks.size() + 1 : (listMode == 0 ? 2 : 1);
        for (int i = 0; i < result.length; i++) {
            result[i] = start + i;
        }
        return result;
    }

    /**
     * Fills the array with file ids in list order, so entry i matches entry i of getAllPositions.
     */
    @Override
    public long[] getSongIds() {
        long[] result = new long[downloadedTasks.size()];
        for (int i = 0; i < result.length; i++) {
            DownloadTask type = downloadedTasks.get(i);
            result[i] = type.getFileId();
        }
        return result;
    }

    public int getDownloadedCount() {
        return downloadedTasks != null ? downloadedTasks.size() : 0;
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    /**
     * Stored so the next edit-mode header bind shows it; if an edit-mode header is bound now, it
     * also updates at once.
     */
    public void setTitleText(String title) {
        titleText = title;
        if (titleCountText != null) {
            titleCountText.setText(title);
        }
    }

    /**
     * Toggles the header checkbox and rebinds all rows. Toggling changes the checked state without
     * calling the checkbox's click listener.
     */
    public void toggleSelectAll() {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.toggle();
            notifyDataSetChanged();
        }
    }

    public void setSelectAllChecked(boolean checked) {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(checked);
        }
    }

    /**
     * These take effect on the next header bind, not on a header that is already on screen.
     */
    public void setHeaderListeners(View.OnClickListener headerEditClickListener,
            View.OnClickListener headerSelectClickListener, View.OnClickListener checkBoxClickListener) {
        this.headerEditClickListener = headerEditClickListener;
        this.headerSelectClickListener = headerSelectClickListener;
        this.checkBoxClickListener = checkBoxClickListener;
    }

    public void setTitleRightMargin(int titleRightMargin) {
        this.titleRightMargin = titleRightMargin;
    }

    public void setEditBars(View topEditBar, View bottomEditBar) {
        this.topEditBar = topEditBar;
        this.bottomEditBar = bottomEditBar;
    }

    /**
     * Searches only the downloaded list and returns the first task with a matching file id, or
     * null.
     */
    public DownloadTask getTaskById(long fileId) {
        if (this.downloadedTasks == null) {
            return null;
        }
        for (DownloadTask task : this.downloadedTasks) {
            if (task.getFileId() == fileId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Ids not found, or a null list, give Integer.MAX_VALUE, which sorts them after every found
     * id.
     */
    private int indexOfTaskId(long key) {
        if (this.downloadedTasks == null) {
            return Integer.MAX_VALUE;
        }
        int pos = 0;
        for (DownloadTask bd : this.downloadedTasks) {
            if (bd.getFileId() == key) {
                return pos;
            }
            pos++;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Bubble-sorts ids in place by their index in the downloaded list and returns the same array.
     * For a list ordered 10, 20, 30, the ids [30, 10, 20] have positions [2, 0, 1] and come back
     * as [10, 20, 30]. Swaps happen only on a strictly greater position, so unknown ids keep their
     * relative order at the end.
     */
    public long[] sortIdsByPosition(long[] ids) {
        if (downloadedTasks == null || ids == null || ids.length == 0) {
            return ids;
        }
        long[] positions = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            positions[i] = indexOfTaskId(ids[i]);
        }
        for (int i2 = 0; i2 < positions.length; i2++) {
            for (int i = 1; i < positions.length - i2; i++) {
                if (positions[i - 1] > positions[i]) {
                    long temp = positions[i - 1];
                    positions[i - 1] = positions[i];
                    positions[i] = temp;
                    long temp2 = ids[i - 1];
                    ids[i - 1] = ids[i];
                    ids[i] = temp2;
                }
            }
        }
        return ids;
    }

    /**
     * True only for task rows whose song id is not -1; header, footer and out-of-range rows give
     * false.
     */
    @Override
    public boolean isStatusValid(int position) {
        DownloadTask task = getTask(position);
        if (task != null && task.getSongId() != -1) {
            return true;
        }
        return false;
    }

    /**
     * Releases each tracked header layout once and empties the list, so later header binds
     * register fresh.
     */
    public void releaseHeaderLayouts() {
        if (headerLayouts != null) {
            for (SkinDownLinearLayout downLinearLayout : headerLayouts) {
                downLinearLayout.release();
            }
            headerLayouts.clear();
        }
    }

    /**
     * Holds the largest byte count seen for a single track key, shared by every downloading row.
     */
    private class TrackProgressState {

        public long progressBytes;
        public String trackName;

        private TrackProgressState() {
        }

    }

    /**
     * Footer row. Position 0 occurs only as the leading footer in mode 0 with no downloading tasks
     * and shows the no-downloading message; any other position shows the summary from
     * getEndHintText.
     */
    private class BottomStatusHolder extends KGRecyclerView.ViewHolder {

        TextView emptyText;

        public BottomStatusHolder(View view) {
            super(view);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, needed because rows are
            // inflated without a parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            emptyText = (TextView) view.findViewById(R.id.downloading_not_data_text);
        }

        @Override
        public void bind(Object data, int pos) {
            emptyText.setVisibility(View.VISIBLE);
            if (pos != 0) {
                emptyText.setText(getEndHintText());
            } else {
                emptyText.setText(R.string.kg_no_downloading_song_list_end_hint);
            }
        }

    }

    /**
     * Header row. It switches between the edit and normal bar, shows the downloaded count in mode
     * 0, and keeps both select-all checkboxes in step with the selection.
     */
    private class TopStatusHolder extends KGRecyclerView.ViewHolder {

        View headLayout;
        TextView titleText;
        View headerBar;
        View editBar;

        public TopStatusHolder(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            headLayout = view.findViewById(R.id.downloading_head_layout);
            headerBar = view.findViewById(R.id.list_common_bar_header_editmode_header_view);
            titleText = (TextView) view.findViewById(R.id.ic_list_common_bar_header_editmode_header_view);
            // The menu button listener is wired once, when the holder is created.
            headLayout.findViewById(R.id.download_manager_btn_menu).setOnClickListener(menuClickListener);

            editBar = view.findViewById(R.id.common_list_editmode_bar_header_view);
        }

        @Override
        public void bind(Object data, int pos) {
            // Registers the header layout once, so releaseHeaderLayouts can release it later.
            SkinDownLinearLayout headLayoutView = (SkinDownLinearLayout) (itemView.findViewById(R.id.downloading_head_layout));
            if (!headerLayouts.contains(headLayoutView)) {
                headerLayouts.add(headLayoutView);
            }
            // In edit mode the listeners are wired, the title becomes the cancel text, and the
            // checkbox and count text are captured so the outer setters reach them; the right
            // margin comes from setTitleRightMargin.
            if (isEditMode()) {
                itemView.findViewById(R.id.common_editmode_bar_checkbox_layout).setOnClickListener(checkBoxClickListener);
                headerBar.setOnClickListener(headerSelectClickListener);
                titleText.setText(R.string.commond_cancle);
                editBar.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.common_title_count_text).setOnClickListener(titleCountClickListener);
                selectAllCheckBox = (CheckBox) itemView.findViewById(R.id.bar_checkbox);
                selectAllCheckBox.setOnClickListener(checkBoxClickListener);
                titleCountText = (TextView) itemView.findViewById(R.id.common_title_count_text);
                titleCountText.setText(DownloadManagerFragmentListAdapter.this.titleText);
                ((RelativeLayout.LayoutParams)titleCountText.getLayoutParams()).rightMargin = titleRightMargin;
            } else {
                headerBar.setOnClickListener(headerEditClickListener);
                titleText.setText(R.string.list_common_bar_header_editmode);
                // Outside edit mode the references are cleared, so the outer setters do nothing.
                titleCountText = null;
                selectAllCheckBox = null;
                editBar.setVisibility(View.GONE);
            }
            if (listMode == 0) {
                KGSpanTextView tv = (KGSpanTextView) headLayout.findViewById(R.id.download_state);
                tv.setFormattedText(context.getString(R.string.kg_downloaded_song_format), String.valueOf(downloadedTasks.size()));
                headLayout.setVisibility(View.VISIBLE);
                headLayout.findViewById(R.id.download_state).setVisibility(View.VISIBLE);
            } else {
                headLayout.setVisibility(View.INVISIBLE);
                headLayout.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
                selectAllCheckBox = null;
                titleCountText = null;
            }


            // The header checkbox is checked only when there is at least one downloaded task and
            // all of them are selected.
            if (selectAllCheckBox != null) {
                if (getDownloadedCount() > 0 && LoginManager.getSelectedCount() == getDownloadedCount()) {
                    selectAllCheckBox.setChecked(true);
                } else {
                    selectAllCheckBox.setChecked(false);
                }
            }

            // Mirrors the same rule onto the top edit bar's checkbox while its header view is
            // visible; this needs setEditBars to have been called before the first header bind.
            View topView = topEditBar.findViewById(R.id.common_list_editmode_bar_header_view);
            if (topView.getVisibility() == View.VISIBLE) {
                CheckBox checkBox = (CheckBox) topView.findViewById(R.id.bar_checkbox);
                if (getDownloadedCount() > 0 && LoginManager.getSelectedCount() == getDownloadedCount()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            // Touches on the header layout are consumed by this listener, so they never reach the
            // layout's own click handling.
            headLayout.setOnTouchListener(touchBlocker);

        }

    }

    /**
     * Downloading row. It binds only tasks whose song id is not -1, then sets the panel's
     * visibility from listMode alone.
     */
    private class DownloadingHolder extends KGRecyclerView.ViewHolder {

        View downloadingPanel;
        TextView emptyText;
        View divider;

        public DownloadingHolder(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            emptyText = (TextView) view.findViewById(R.id.downloading_not_data_text);
            downloadingPanel = view.findViewById(R.id.download_downloading_pannel);
            divider = view.findViewById(R.id.horizontal_divider);
        }

        @Override
        public void bind(Object data, int pos) {

            if (data != null && data instanceof DownloadTask) {

                if (DebugLog.enabled) {
                    DebugLog.log("zhpu_download", "download task ： " + ((DownloadTask) data).getDownloadedBytes() + "  " + ((DownloadTask) data).getFileSize());
                }

                if (((DownloadTask) data).getSongId() != -1) {

                    emptyText.setVisibility(View.GONE);
                    downloadingPanel.setVisibility(View.VISIBLE);

                    bindDownloadingItem(pos, downloadingPanel);
                    divider.setVisibility(View.VISIBLE);
                }

            }

            // Mode 0 forces the panel visible even when nothing was bound above; mode 1 keeps its
            // space but hides it.
            if (listMode == 0) {
                downloadingPanel.setVisibility(View.VISIBLE);
            } else {
                downloadingPanel.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Downloaded row. It binds only tasks whose song id is not -1, and it resets the background to
     * transparent on every bind.
     */
    private class AudioItemHolder extends KGRecyclerView.ViewHolder {

        View audioPanel;
        View panelView;

        public AudioItemHolder(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            audioPanel = view.findViewById(R.id.download_audio_pannel);
            panelView = view.findViewById(R.id.download_audio_pannel);
        }

        @Override
        public void bind(Object data, int pos) {
            if (data != null && data instanceof DownloadTask) {
                if (((DownloadTask) data).getSongId() != -1) {
                    audioPanel.setVisibility(View.VISIBLE);

                    bindAudioItem(pos, itemView);
                    itemView.findViewById(R.id.horizontal_divider).setVisibility(View.VISIBLE);

                }
            }
            itemView.setBackgroundResource(R.drawable.kg_transparent);

        }

    }
}
