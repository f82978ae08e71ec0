/*
 * Shows MV download tasks in one RecyclerView as two back-to-back sections: tasks still
 * downloading, then downloaded tasks. An adapter position below the downloading count maps to a
 * downloading task and any higher one maps into the downloaded list; transformCode turns that
 * split into the view type, and each of the two view holders binds its row and then calls
 * updateSectionHeader. Rows take their title, singer, size, quality and thumbnail from a map of
 * KGFile objects keyed by the task's file id, and a task whose song id is -1 is drawn as a hint
 * row instead of a media item. The section indexer is rebuilt whenever the lists or section titles
 * change, and listType records whether the downloading section is shown. Sticky header and footer
 * views must be handed in through setStickyViews before switchToHistory or setDownloadingTasks is
 * called, and scroll events then toggle them.
 */
package com.zaltatro.android.download;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.common.widget.KGSpanTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.download.event.DownloadedCountEvent;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.widget.SkinCanConfigCommonIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the section indexer for its own rows, receives edit-mode callbacks (title text, bar
 * checkbox toggles, exit) from EditModeDelegate, and provides the position-to-view-type mapping
 * through transformCode.
 */
public class DownloadMVListAdapter
extends AbstractRecyclerEditModeAdapter
implements AdapterView.OnItemClickListener,
SectionIndexer,
EditModeDelegate.EditModeCallback,
CodeMapper {
    private final Context context;
    /**
     * Keyed by file id and read with task.getFileId(). A row whose file is absent from this map
     * has its text and images left unbound.
     */
    private Map<Long, KGFile> fileMap = new HashMap<Long, KGFile>();
    private final DelegateFragment fragment;
    private final LayoutInflater inflater;
    private final View.OnClickListener menuClickListener;
    private final View.OnClickListener deleteClickListener;
    /**
     * Replaced rather than updated each time the lists or titles change; the SectionIndexer
     * methods below return fixed fallbacks while it is null.
     */
    private SectionIndexer sectionIndexer;
    /**
     * Occupies adapter positions 0 to size-1. setTaskData fills it only while listType is 0.
     */
    private List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
    /**
     * Follows the downloading rows. When it has more than one entry and the last one has song id
     * -1, the count-based methods leave that last entry out.
     */
    private List<DownloadTask> downloadedTasks = new ArrayList<DownloadTask>();
    /**
     * Holds one row count for each entry of sectionTitles, in the same order.
     */
    private int[] sectionCounts;
    /**
     * These codes match the literals 1 and 0 that transformCode returns and onCreateItemViewHolder
     * checks.
     */
    private final int downloadedViewType = 1;
    private final int downloadingViewType = 0;
    /**
     * Set through setStickyViews. onScrollPositionChanged does nothing while either view is null,
     * but switchToHistory and setDownloadingTasks use the header without checking it.
     */
    private View stickyHeaderView;
    private View stickyFooterView;
    /**
     * Remembers one task key and the highest progress drawn for it, so that redrawing that task
     * never shows a smaller value.
     */
    private ProgressState progressState;
    /**
     * Holds two titles while both sections are shown and one after switchToHistory. refreshData
     * uses the array's length to decide how many counts to build.
     */
    private String[] sectionTitles = new String[]{"\u6b63\u5728\u4e0b\u8f7d", "\u4e0b\u8f7d\u5386\u53f2"};
    private int pageState;
    /**
     * Stays -1 until the first header bind records the parent's measured width.
     */
    private int headerWidth;
    private ArrayList<SkinDownLinearLayout> pendingLayouts = new ArrayList();
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * 0 shows both sections and 1 shows only history. It decides whether setTaskData fills the
     * downloading list and whether getDownloadTasksForPlay reads the database.
     */
    private int listType = 0;
    /**
     * Returning true consumes every touch on the in-list header, so gestures that start on it go
     * no further.
     */
    private final View.OnTouchListener touchBlocker = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * The count label and bar checkbox of the in-list header that was last bound in edit mode.
     * Both are set back to null in other cases, so the callbacks that use them return without
     * acting.
     */
    private TextView titleCountView;
    private CheckBox barCheckBox;
    /**
     * Holds the latest text passed to onTitleChanged, so a header bound later shows it too.
     */
    private String titleCount = null;
    private int titleCountMargin;
    /**
     * These three listeners stay null until setEditModeListeners is called, and they only reach
     * views on the next header bind.
     */
    private View.OnClickListener headerClickListener = null;
    private View.OnClickListener selectAllClickListener = null;
    private View.OnClickListener checkBoxClickListener = null;
    /**
     * Does nothing on click. Attaching it makes the count label and the hint row clickable, so
     * clicks on them are consumed.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * fragment.getActivity() supplies the context, so the fragment must already be attached when
     * this runs. setTaskData runs before the counts are built because the counts are read from the
     * lists it fills.
     */
    public DownloadMVListAdapter(DelegateFragment fragment, List<DownloadTask> ls, List<DownloadTask> lf, Map<Long, KGFile> map, View.OnClickListener menuListener, View.OnClickListener deleteListener) {
        this.scrollListener = new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                // The cast means this listener may only be added to a KGRecyclerView.
                KGRecyclerView recyclerView = (KGRecyclerView)v;
                LinearLayoutManager linearLayoutManager = recyclerView.getLinearLayoutManager();
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                // Both find calls return -1 when nothing is laid out. Clamping to 0 then gives a
                // count of 1. With first=3 and last=7 the count is 5.
                int firstVisible = first < 0 ? 0 : first;
                int lastVisible = last < 0 ? 0 : last;
                int visibleItemCount = lastVisible - firstVisible + 1;
                if (DebugLog.isDebug) {
                    DebugLog.debug("alice6", "firstVisibleItem = " + firstVisible + ", lastVisibleItem = " + lastVisible + ", visibleItemCount = " + visibleItemCount);
                }
                DownloadMVListAdapter.this.onScrollPositionChanged(recyclerView, firstVisible, visibleItemCount);
            }
        };
        this.progressState = new ProgressState();
        this.headerClickListener = null;
        this.headerWidth = -1;
        this.context = fragment.getActivity();
        this.fragment = fragment;
        // Called with a null state, as the fragment API permits.
        this.inflater = fragment.getLayoutInflater(null);
        this.menuClickListener = menuListener;
        this.deleteClickListener = deleteListener;
        this.setTaskData(ls, lf, map);
        // The order, downloading count then downloaded count, matches the two default section
        // titles.
        this.sectionCounts = new int[]{this.downloadingTasks.size(), this.downloadedTasks.size()};
        this.sectionIndexer = new DownloadSectionIndexer(this.sectionTitles, this.sectionCounts);
    }

    /**
     * Replaces the lists, rebuilds the indexer and redraws everything. In history mode only one
     * title remains, so only the downloaded count is kept; the downloading list stays empty there
     * because listType is 1.
     */
    public void refreshData(List<DownloadTask> ls, List<DownloadTask> lf, Map<Long, KGFile> map) {
        this.setTaskData(ls, lf, map);
        this.sectionCounts = new int[]{this.downloadingTasks.size(), this.downloadedTasks.size()};
        if (this.sectionTitles.length == 1) {
            this.sectionCounts = new int[]{this.downloadedTasks.size()};
        }
        this.sectionIndexer = new DownloadSectionIndexer(this.sectionTitles, this.sectionCounts);
        this.notifyDataSetChanged();
    }

    /**
     * Clears all three collections before copying, so a null argument leaves that collection
     * empty. When downloading tasks are taken, a DownloadCountEvent is posted with the number of
     * real tasks.
     */
    private void setTaskData(List<DownloadTask> ls, List<DownloadTask> lf, Map<Long, KGFile> map) {
        this.downloadingTasks.clear();
        this.downloadedTasks.clear();
        this.fileMap.clear();
        if (this.listType == 0 && ls != null) {
            this.downloadingTasks.addAll(ls);
            // A single task with song id -1 is the hint row and counts as 0. Any other size,
            // including an empty list, posts the list size, so three tasks post 3.
            if (ls.size() == 1) {
                long cloudId = this.downloadingTasks.get(0).getSongId();
                int cloudCount = cloudId != -1L ? this.downloadingTasks.size() : 0;
                EventBus.getDefault().post(new DownloadCountEvent(1, cloudCount));
            } else {
                EventBus.getDefault().post(new DownloadCountEvent(1, this.downloadingTasks.size()));
            }
        }
        if (lf != null) {
            this.downloadedTasks.addAll(lf);
        }
        if (map != null) {
            this.fileMap.putAll(map);
        }
    }

    /**
     * Counts downloaded entries that are neither null nor carry song id -1, which leaves out the
     * hint row.
     */
    private int countValidDownloaded() {
        int count = 0;
        if (this.downloadedTasks != null) {
            for (DownloadTask task : this.downloadedTasks) {
                if (task == null || task.getSongId() == -1L) continue;
                ++count;
            }
        }
        return count;
    }

    /**
     * Adds up the sizes of the same entries countValidDownloaded counts. When a task reports size
     * 0, the size of its KGFile is used instead.
     */
    private long sumDownloadedSize() {
        long total = 0L;
        if (this.downloadedTasks != null) {
            for (DownloadTask task : this.downloadedTasks) {
                if (task == null || task.getSongId() == -1L) continue;
                float size = task.getFileSize();
                if (size == 0.0f) {
                    KGFile file = this.fileMap.get(task.getFileId());
                    if (file != null) {
                        size = file.getFileSize();
                    }
                }
                // The compound assignment converts the sum back to long, so any fractional part of
                // the float is dropped.
                total += size;
            }
        }
        return total;
    }

    /**
     * Returns every downloaded entry except null ones and those with song id -1. It does not check
     * any checkbox state.
     */
    public DownloadTask[] getSelectedTasks() {
        ArrayList<DownloadTask> arrayList = new ArrayList<DownloadTask>();
        if (this.downloadedTasks != null) {
            Iterator<DownloadTask> iterator = this.downloadedTasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task == null || task.getSongId() == -1L) continue;
                arrayList.add(task);
            }
        }
        return arrayList.toArray(new DownloadTask[arrayList.size()]);
    }

    /**
     * Inflates with no parent view, so each holder sets its own MATCH_PARENT width and
     * WRAP_CONTENT height. View types other than 0 and 1 produce null.
     */
    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new DownloadedViewHolder(this.inflater.inflate(R.layout.kg_downloaded_mv_child_item, null), parent);
        }
        if (viewType == 0) {
            return new DownloadingViewHolder(this.inflater.inflate(R.layout.kg_downloading_mv_child_item, null), parent);
        }
        return null;
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.bind(this.getTask(position), position);
        }
    }

    @Override
    public int getDataViewType(int position) {
        return this.transformCode(position);
    }

    /**
     * Every row layout carries a copy of the section header. It is shown only on the first row of
     * a section, found when getPositionForSection(getSectionForPosition(position)) returns the
     * same position, and only when that row is of the downloaded type.
     */
    private void updateSectionHeader(ViewGroup parent, View convertView, int position, boolean isVisible) {
        View headLayout = convertView.findViewById(R.id.downloading_head_layout);
        View editModeBar = convertView.findViewById(R.id.common_list_editmode_bar_header_view);
        if (this.getPositionForSection(this.getSectionForPosition(position)) == position && this.transformCode(position) == 1) {
            View menuButton = headLayout.findViewById(R.id.download_manager_btn_menu);
            menuButton.setOnClickListener(this.menuClickListener);
            if (this.listType == 0) {
                KGSpanTextView dlState = (KGSpanTextView)headLayout.findViewById(R.id.download_state);
                // Shows one less than the downloaded list's size, so a list of 6 entries displays
                // 5.
                dlState.setFormattedText(this.context.getString(R.string.kg_downloaded_song_format), String.valueOf(this.downloadedTasks.size() - 1));
                headLayout.setVisibility(View.VISIBLE);
                headLayout.findViewById(R.id.download_state).setVisibility(View.VISIBLE);
                View editModeHeaderView = convertView.findViewById(R.id.list_common_bar_header_editmode_header_view);
                TextView groupButton = (TextView)convertView.findViewById(R.id.ic_list_common_bar_header_editmode_header_view);
                // In edit mode the header wires the select-all, cancel and checkbox listeners, and
                // it keeps references to the bar checkbox and the count label so the edit-mode
                // callbacks can update them later.
                if (this.isEditMode()) {
                    editModeHeaderView.setOnClickListener(this.selectAllClickListener);
                    groupButton.setText(R.string.commond_cancle);
                    convertView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.common_title_count_text).setOnClickListener(this.emptyClickListener);
                    convertView.findViewById(R.id.common_editmode_bar_checkbox_layout).setOnClickListener(this.checkBoxClickListener);
                    this.barCheckBox = (CheckBox)convertView.findViewById(R.id.bar_checkbox);
                    this.barCheckBox.setOnClickListener(this.checkBoxClickListener);
                    this.titleCountView = (TextView)convertView.findViewById(R.id.common_title_count_text);
                    this.titleCountView.setText((CharSequence)this.titleCount);
                    ((RelativeLayout.LayoutParams)this.titleCountView.getLayoutParams()).rightMargin = this.titleCountMargin;
                } else {
                    editModeHeaderView.setOnClickListener(this.headerClickListener);
                    groupButton.setText(R.string.list_common_bar_header_editmode);
                    this.titleCountView = null;
                    this.barCheckBox = null;
                    convertView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
                }
            } else {
                // In history mode the in-list header is INVISIBLE, which keeps its space in the
                // layout, unlike GONE.
                headLayout.setVisibility(View.INVISIBLE);
                headLayout.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
                this.barCheckBox = null;
                this.titleCountView = null;
                if (this.isEditMode()) {
                    convertView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.INVISIBLE);
                } else {
                    convertView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
                }
            }
        } else {
            headLayout.setVisibility(View.GONE);
            if (editModeBar != null) {
                editModeBar.setVisibility(View.GONE);
            }
        }
        // The bar checkbox is checked only when getSelectedCount() is above 0 and equals
        // LoginManager.getSelectedCount(); with 4 and 4 it is checked, and with 4 and 3 it is not.
        if (this.barCheckBox != null) {
            if (this.getSelectedCount() > 0 && LoginManager.getSelectedCount() == this.getSelectedCount()) {
                this.barCheckBox.setChecked(true);
            } else {
                this.barCheckBox.setChecked(false);
            }
        }
        headLayout.setOnTouchListener(this.touchBlocker);
        // The width is recorded only once, on the first header bind.
        if (this.headerWidth == -1) {
            this.headerWidth = parent.getMeasuredWidth();
        }
    }

    /**
     * Binds one downloading row. It returns early when the task or its KGFile is missing, which
     * leaves the recycled views showing what they held before.
     */
    private void bindDownloadingItem(int position, View convertView) {
        DownloadTask item = this.getTask(position);
        if (item == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("bobdownload", "getItem null");
            }
            return;
        }
        DownloadTask download = (DownloadTask)item;
        KGFile song = this.fileMap.get(download.getFileId());
        if (song == null) {
            if (DebugLog.isDebug) {
                DebugLog.log("bobdownload", "music id null at " + position + " songid=" + download.getSongId());
            }
            return;
        }
        String taskName = download.getTaskKey();
        // Seeding the key on the first bind keeps the equals call below from running on a null
        // field.
        if (TextUtils.isEmpty((CharSequence)this.progressState.lastTaskName)) {
            this.progressState.lastTaskName = taskName;
        }
        // The row view is tagged with the task key, and also carries the task object under a
        // separate tag id.
        convertView.setTag((Object)taskName);
        convertView.setTag(R.id.download_list_item_cache, (Object)download);
        TextView tvName = (TextView)convertView.findViewById(R.id.download_title);
        ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.download_progressbar);
        TextView tvStateInfo = (TextView)convertView.findViewById(R.id.download_intro);
        TextView tvSize = (TextView)convertView.findViewById(R.id.download_size);
        LinearLayout deletePanel = (LinearLayout)convertView.findViewById(R.id.download_delete_layout);
        KGImageView iconView = (KGImageView)convertView.findViewById(R.id.grid_item_image);
        SkinCanConfigCommonIconBtn downloadStateIcon = (SkinCanConfigCommonIconBtn)convertView.findViewById(R.id.image_state);
        downloadStateIcon.setClickable(false);
        TextView mvQuality = (TextView)convertView.findViewById(R.id.textview_mv_qua);
        deletePanel.setOnClickListener(this.deleteClickListener);
        deletePanel.setTag(R.id.download_delete, (Object)download);
        String title = song.getDisplayName() == null ? "" : CommonServiceUtil2.getDisplayNameOf(song.getDisplayName());
        if (song.getSinger() != null) {
            song.getSinger();
        }
        tvName.setText((CharSequence)title);
        progressBar.setVisibility(View.VISIBLE);
        // Only one task is tracked. If that task was last drawn at 500 bytes and now reports 400,
        // 500 is shown; binding any other task resets the state to that task's own value.
        long progress = download.getDownloadedSize();
        // never let the shown progress of the same task go backwards
        if (this.progressState.lastTaskName.equals(taskName)) {
            if (this.progressState.lastProgress > progress) {
                progress = this.progressState.lastProgress;
            } else {
                this.progressState.lastProgress = progress;
            }
        } else {
            this.progressState.lastTaskName = taskName;
            this.progressState.lastProgress = progress;
        }
        // Uses long arithmetic. For example, 2,500,000 bytes of 10,000,000 gives
        // 2,500,000*100/10,000,000 = 25, and a max of 0 or less leaves the percentage at 0.
        long max = download.getFileSize();
        int percent = 0;
        if (max > 0) {
            percent = (int)(progress * 100 / max);
        }
        StringBuilder sbInfo = new StringBuilder();
        // States 1 and 6 show the waiting text, 2 shows the live speed with the size visible, 4
        // shows a fixed literal with the failed icon, and 5 shows the continue text with the stop
        // icon. Any other state leaves these views as they were.
        int state = download.getState();
        switch (state) {
            case 1: 
            case 6: {
                // The raw values are the Android visibility constants: 0 is VISIBLE, 4 is
                // INVISIBLE and 8 is GONE.
                progressBar.setVisibility(4);
                tvSize.setVisibility(8);
                tvStateInfo.setText((CharSequence)this.context.getString(R.string.kg_download_waiting));
                downloadStateIcon.setCanChange(true);
                downloadStateIcon.setImageResource(R.drawable.download_waiting);
                break;
            }
            case 2: {
                progressBar.setVisibility(0);
                tvSize.setVisibility(0);
                downloadStateIcon.setCanChange(false);
                downloadStateIcon.setImageResource(R.drawable.download_downing);
                long speedValue = download.getSpeed();
                tvStateInfo.setText((CharSequence)this.formatSpeed(speedValue));
                break;
            }
            case 4: {
                progressBar.setVisibility(4);
                tvSize.setVisibility(8);
                tvStateInfo.setText((CharSequence)"\u4e0b\u8f7d\u5931\u8d25");
                downloadStateIcon.setCanChange(false);
                downloadStateIcon.setImageResource(R.drawable.download_faile);
                break;
            }
            case 5: {
                progressBar.setVisibility(4);
                tvSize.setVisibility(8);
                tvStateInfo.setText((CharSequence)this.context.getString(R.string.kg_download_continue));
                downloadStateIcon.setCanChange(true);
                downloadStateIcon.setImageResource(R.drawable.download_stop);
                break;
            }
            default:
                break;
        }
        // The size text is written every time, even when the size view is hidden.
        sbInfo.append(StringUtils.formatSize(progress)).append(" / ").append(StringUtils.formatSize(max));
        tvSize.setText((CharSequence)sbInfo.toString());
        progressBar.setProgress(percent);
        if (!TextUtils.isEmpty((CharSequence)song.getMvHash())) {
            this.getCoverImagePath(song.getMvHash());
            // A thumbnail URL that contains "{size}" gets that token replaced with the width.
            // Otherwise the URL is built from the MV hash and a configured format, using a height
            // equal to the width divided by 1.5, so a width of 480 gives 320.
            int maxResolution = DisplayUtils.getImageSize(this.context, 2, false);
            String thumbnailURL = song.getThumbnailUrl();
            if (!TextUtils.isEmpty((CharSequence)thumbnailURL)) {
                thumbnailURL = thumbnailURL.replace("{size}", String.valueOf(maxResolution));
            } else {
                String thumUrlFormat = ConfigManager2.getInstance().getString(AppConfigKeys.listenMvmoduleUrlThumb);
                thumbnailURL = SongTitleParser.buildCoverUrl(song.getMvHash(), maxResolution, (int)((double)maxResolution / 1.5), thumUrlFormat);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("carol_MV", "initDownloadingView,thumbnailURL=" + thumbnailURL);
            }
            iconView.setTag((Object)thumbnailURL);
            // Glide loads the image into the icon, and the default MV icon is shown if the load
            // fails.
            Glide.with(this.fragment).load(thumbnailURL).error(R.drawable.local_mv_default_icon).into(iconView);
        }
        // The quality value is matched against five SoundQuality entries to get its label. Any
        // other value makes the label INVISIBLE, so it still takes up space.
        int quality = song.getQuality();
        mvQuality.setVisibility(View.VISIBLE);
        if (quality == SoundQuality.LE.getValue()) {
            mvQuality.setText((CharSequence)SoundQuality.LE.getLabel());
        } else if (quality == SoundQuality.SD.getValue()) {
            mvQuality.setText((CharSequence)SoundQuality.SD.getLabel());
        } else if (quality == SoundQuality.HD.getValue()) {
            mvQuality.setText((CharSequence)SoundQuality.HD.getLabel());
        } else if (quality == SoundQuality.SQ.getValue()) {
            mvQuality.setText((CharSequence)SoundQuality.SQ.getLabel());
        } else if (quality == SoundQuality.RQ.getValue()) {
            mvQuality.setText((CharSequence)SoundQuality.RQ.getLabel());
        } else {
            mvQuality.setVisibility(4);
        }
    }

    /**
     * Builds a throwaway TextView only to get a Paint. Unit 0 is pixels, and setTextSize changes
     * that same Paint object, so the measurement uses fontsize pixels.
     */
    private int measureTextWidth(Context context, String str, int fontsize) {
        TextView txtTmp = new TextView(context);
        Paint temPaint = txtTmp.getPaint();
        txtTmp.setTextSize(0, fontsize);
        return (int)temPaint.measureText(str);
    }

    /**
     * Binds one downloaded row: the delete tag, title, singer and size line, thumbnail, quality
     * label and, in edit mode, the selection checkbox. Nothing is bound when the file id has no
     * KGFile.
     */
    private void bindDownloadedItem(int groupPosition, View convertView) {
        KGImageView iconView = (KGImageView)convertView.findViewById(R.id.grid_item_image);
        TextView mvQuality = (TextView)convertView.findViewById(R.id.textview_mv_qua);
        TextView tvName = (TextView)convertView.findViewById(R.id.download_title);
        final TextView tvSize = (TextView)convertView.findViewById(R.id.download_size);
        final TextView tvSinger = (TextView)convertView.findViewById(R.id.download_singer);
        final RelativeLayout singerSizeContainer = (RelativeLayout)convertView.findViewById(R.id.rl_singer_size_container);
        SkinCustomCheckbox checkBox = (SkinCustomCheckbox)convertView.findViewById(R.id.checkBox);
        LinearLayout deletePanel = (LinearLayout)convertView.findViewById(R.id.download_delete_layout);
        DownloadTask item = this.getTask(groupPosition);
        if (item != null && item instanceof DownloadTask) {
            DownloadTask download = (DownloadTask)item;
            deletePanel.setOnClickListener(this.deleteClickListener);
            deletePanel.setTag(R.id.download_delete, (Object)download);
            final KGFile song = DownloadMVListAdapter.getFileById(this.fileMap, download.getFileId());
            if (song != null) {
                // Measures the width of the " | size" suffix at the small text size, so the posted
                // check below can compare it with the singer's width.
                final int sizeWidth = this.measureTextWidth(this.context, " | " + song.getFormattedSize(), (int)this.context.getResources().getDimension(R.dimen.kg_small_text_size));
                String title = song.getDisplayName() == null ? "" : CommonServiceUtil2.getDisplayNameOf(song.getDisplayName());
                String singer = song.getSinger() == null ? "" : song.getSinger();
                tvName.setText((CharSequence)title);
                final String singerText = singer;
                // the singer gets its own view only when singer and size do not fit in one line
                tvSinger.post(new Runnable(){

                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tvSinger.getLayoutParams();
                        int width = singerSizeContainer.getWidth();
                        int singerWidth = DownloadMVListAdapter.this.measureTextWidth(DownloadMVListAdapter.this.context, singerText, (int)DownloadMVListAdapter.this.context.getResources().getDimension(R.dimen.kg_small_text_size));
                        if (sizeWidth + singerWidth > width) {
                            tvSinger.setVisibility(0);
                            tvSinger.setPadding(0, 0, sizeWidth, 0);
                            tvSize.setText((CharSequence)(" | " + song.getFormattedSize()));
                            layoutParams.width = DownloadMVListAdapter.this.measureTextWidth(DownloadMVListAdapter.this.context, singerText, (int)DownloadMVListAdapter.this.context.getResources().getDimension(R.dimen.kg_small_text_size)) + sizeWidth;
                            tvSinger.setLayoutParams(layoutParams);
                            tvSinger.setText((CharSequence)singerText);
                        } else {
                            tvSize.setText((CharSequence)(singerText + " | " + song.getFormattedSize()));
                            tvSinger.setVisibility(8);
                        }
                    }
                });
                if (!TextUtils.isEmpty((CharSequence)song.getMvHash())) {
                    this.getCoverImagePath(song.getMvHash());
                    int maxResolution = DisplayUtils.getImageSize(this.context, 2, false);
                    String thumbnailURL = song.getThumbnailUrl();
                    if (!TextUtils.isEmpty((CharSequence)thumbnailURL)) {
                        thumbnailURL = thumbnailURL.replace("{size}", String.valueOf(maxResolution));
                    } else {
                        String thumUrlFormat = ConfigManager2.getInstance().getString(AppConfigKeys.listenMvmoduleUrlThumb);
                        thumbnailURL = SongTitleParser.buildCoverUrl(song.getMvHash(), maxResolution, (int)((double)maxResolution / 1.5), thumUrlFormat);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debug("carol_MV", "initAudioView,thumbnailURL=" + thumbnailURL);
                    }
                    iconView.setTag((Object)thumbnailURL);
                    Glide.with(this.fragment).load(thumbnailURL).error(R.drawable.local_mv_default_icon).into(iconView);
                }
                int quality = song.getQuality();
                mvQuality.setVisibility(View.VISIBLE);
                if (quality == SoundQuality.LE.getValue()) {
                    mvQuality.setText((CharSequence)SoundQuality.LE.getLabel());
                } else if (quality == SoundQuality.SD.getValue()) {
                    mvQuality.setText((CharSequence)SoundQuality.SD.getLabel());
                } else if (quality == SoundQuality.HD.getValue()) {
                    mvQuality.setText((CharSequence)SoundQuality.HD.getLabel());
                } else if (quality == SoundQuality.SQ.getValue()) {
                    mvQuality.setText((CharSequence)SoundQuality.SQ.getLabel());
                } else if (quality == SoundQuality.RQ.getValue()) {
                    mvQuality.setText((CharSequence)SoundQuality.RQ.getLabel());
                } else {
                    mvQuality.setVisibility(4);
                }
                // The checkbox state comes from LoginManager.isIdSelected with the task's file id.
                // The checkbox is tagged with the row position for whoever handles its clicks.
                if (this.isEditMode()) {
                    checkBox.setVisibility(0);
                    checkBox.setChecked(LoginManager.isIdSelected(Long.valueOf(download.getFileId())));
                    checkBox.setTag((Object)Integer.valueOf(groupPosition));
                } else {
                    checkBox.setVisibility(8);
                }
            }
        }
    }

    /**
     * Returns 0 when there is no indexer, and clamps a negative section to 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (this.sectionIndexer == null) {
            return 0;
        }
        int section = this.sectionIndexer.getSectionForPosition(position);
        return section < 0 ? 0 : section;
    }

    /**
     * Returns -1 when there is no indexer.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (this.sectionIndexer == null) {
            return -1;
        }
        return this.sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public Object[] getSections() {
        if (this.sectionIndexer == null) {
            return new String[]{""};
        }
        return this.sectionIndexer.getSections();
    }

    /**
     * Includes hint rows, because it is simply the size of both lists added together.
     */
    @Override
    public int getDataCount() {
        int count = this.downloadingTasks == null ? 0 : this.downloadingTasks.size();
        count += this.downloadedTasks == null ? 0 : this.downloadedTasks.size();
        return count;
    }

    /**
     * Positions past the downloading rows index into the downloaded list: with 3 downloading
     * tasks, position 5 is downloaded entry 2. Any out-of-range position, negative ones included,
     * throws inside the try and gives null.
     */
    public DownloadTask getTask(int position) {
        try {
            if (position >= this.downloadingTasks.size()) {
                return this.downloadedTasks.get(position - this.downloadingTasks.size());
            }
            return this.downloadingTasks.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The view type depends only on which list the position falls in: positions below
     * downloadingTasks.size() are downloading rows (0) and the rest are downloaded rows (1). With
     * 3 downloading and 5 downloaded tasks, position 4 gives type 1 and is downloaded entry 1.
     * onCreateItemViewHolder accepts only these two codes.
     */
    @Override
    public int transformCode(int position) {
        int currentSelection = position;
        int viewType;
        if (currentSelection >= this.downloadingTasks.size()) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    /**
     * Returns the downloading tasks, unless the list holds only the song id -1 row. When the
     * downloading list is empty, finished tasks are read from DownloadTaskDao, but only in history
     * mode; in every other case null is returned.
     */
    public DownloadTask[] getDownloadTasksForPlay() {
        if (this.downloadingTasks != null && this.downloadingTasks.size() > 0) {
            if (this.downloadingTasks.size() == 1 && this.downloadingTasks.get(0).getSongId() == -1L) return null;
            DownloadTask[] tasks = new DownloadTask[this.downloadingTasks.size()];
            return this.downloadingTasks.toArray(tasks);
        }
        if (this.listType != 1) return null;
        List<DownloadTask> taskList = DownloadTaskDao.queryFinishedTasksWithDetails(0);
        if (taskList == null) return null;
        DownloadTask[] tasks = new DownloadTask[taskList.size()];
        return taskList.toArray(tasks);
    }

    /**
     * Clears the downloading list and rebuilds the indexer with the single history title, then
     * redraws. The sticky header is shown and the footer hidden, and the header's edit bar follows
     * the edit mode. Does nothing if the downloading list is null.
     */
    public void switchToHistory() {
        if (this.downloadingTasks == null) {
            return;
        }
        this.downloadingTasks.clear();
        this.sectionTitles = new String[]{"\u4e0b\u8f7d\u5386\u53f2"};
        this.sectionCounts = new int[]{this.downloadedTasks.size()};
        this.sectionIndexer = new DownloadSectionIndexer(this.sectionTitles, this.sectionCounts);
        this.notifyDataSetChanged();
        this.listType = 1;
        this.stickyHeaderView.setVisibility(View.VISIBLE);
        this.stickyFooterView.setVisibility(View.GONE);
        if (this.isEditMode()) {
            this.stickyHeaderView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
        } else {
            this.stickyHeaderView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces only the downloading list and posts the count event under the same single-hint-row
     * rule as setTaskData; a null argument posts nothing. It then restores both section titles and
     * switches back to listType 0.
     */
    public void setDownloadingTasks(List<DownloadTask> tmpList) {
        this.downloadingTasks.clear();
        if (tmpList != null) {
            this.downloadingTasks.addAll(tmpList);
            if (this.downloadingTasks.size() == 1) {
                long cloudId = this.downloadingTasks.get(0).getSongId();
                int cloudCount = cloudId != -1L ? this.downloadingTasks.size() : 0;
                EventBus.getDefault().post(new DownloadCountEvent(1, cloudCount));
            } else {
                EventBus.getDefault().post(new DownloadCountEvent(1, this.downloadingTasks.size()));
            }
        }
        this.sectionTitles = new String[]{"\u6b63\u5728\u4e0b\u8f7d", "\u4e0b\u8f7d\u5386\u53f2"};
        this.sectionCounts = new int[]{this.downloadingTasks.size(), this.downloadedTasks.size()};
        this.sectionIndexer = new DownloadSectionIndexer(this.sectionTitles, this.sectionCounts);
        this.notifyDataSetChanged();
        this.listType = 0;
        LinearLayoutManager layoutManager = this.fragment.getRecyclerViewDelegate().getRecyclerView().getLinearLayoutManager();
        // The sticky header stays visible only when the first visible row is already in the
        // downloaded section; otherwise the in-list header shows instead.
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() >= this.downloadingTasks.size()) {
            this.stickyHeaderView.setVisibility(View.VISIBLE);
            if (this.isEditMode()) {
                this.stickyHeaderView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
            } else {
                this.stickyHeaderView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
            }
        } else {
            this.stickyHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returns the task's file id. Positions outside both lists return the position itself.
     */
    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < this.downloadingTasks.size()) {
            return this.downloadingTasks.get(position).getFileId();
        }
        if (position >= this.downloadingTasks.size() && position < this.getDataCount()) {
            return this.downloadedTasks.get(position - this.downloadingTasks.size()).getFileId();
        }
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.getTask(position);
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return this.scrollListener;
    }

    /**
     * Keeps the sticky header and footer in step with scrolling. It does nothing in history mode,
     * where the downloading list is empty and switchToHistory has already set the header.
     */
    public void onScrollPositionChanged(KGRecyclerView recyclerView, int firstVisibleItem, int visibleItemCount) {
        int canShow;
        if (this.stickyHeaderView == null || this.stickyFooterView == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.log("test1", "first=" + firstVisibleItem + ",las=" + (firstVisibleItem + visibleItemCount) + ",downing=" + this.downloadingTasks.size());
        }
        if (this.downloadingTasks.size() <= 0) {
            return;
        }
        // With n downloading rows, the header appears once the first visible row lies past the
        // first downloaded row. It also appears when that first downloaded row has scrolled at
        // least 45dp above the top, or 20dp when the downloading section holds only the hint row.
        if (firstVisibleItem >= this.downloadingTasks.size()) {
            this.stickyFooterView.setVisibility(4);
            canShow = 0;
            if (firstVisibleItem > this.downloadingTasks.size()) {
                canShow = 1;
            } else if (firstVisibleItem == this.downloadingTasks.size()) {
                if (recyclerView.getChildAt((int)0).getTop() <= -DisplayUtils.dip2px(this.context, 45.0f)) {
                    canShow = 1;
                } else if (this.downloadingTasks.size() == 1 && this.downloadingTasks.get((int)0).getSongId() == -1L && recyclerView.getChildAt((int)0).getTop() <= -DisplayUtils.dip2px(this.context, 20.0f)) {
                    canShow = 1;
                }
            }
            if (canShow != 0) {
                this.stickyHeaderView.setVisibility(View.VISIBLE);
                if (this.isEditMode()) {
                    this.stickyHeaderView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.VISIBLE);
                    // Uses the same checked rule as the in-list header's bar checkbox.
                    if (this.getSelectedCount() > 0 && LoginManager.getSelectedCount() == this.getSelectedCount()) {
                        ((CheckBox)this.stickyHeaderView.findViewById(R.id.bar_checkbox)).setChecked(true);
                    } else {
                        ((CheckBox)this.stickyHeaderView.findViewById(R.id.bar_checkbox)).setChecked(false);
                    }
                } else {
                    this.stickyHeaderView.findViewById(R.id.common_list_editmode_bar_header_view).setVisibility(View.GONE);
                }
            } else {
                this.stickyHeaderView.setVisibility(8);
            }
        } else {
            // lastVisibleItem is an exclusive end. With n=3, first=0 and a count of 4, it is 4,
            // which is below n+2=5, so the footer is shown.
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            if (lastVisibleItem <= this.downloadingTasks.size() + 2) {
                View lastChild = recyclerView.getChildAt(visibleItemCount - 1);
                if (lastVisibleItem < this.downloadingTasks.size() + 2) {
                    this.stickyFooterView.setVisibility(0);
                } else if (lastVisibleItem == this.downloadingTasks.size() + 2 && lastChild.getTop() > recyclerView.getMeasuredHeight() - this.stickyFooterView.getMeasuredHeight()) {
                    this.stickyFooterView.setVisibility(0);
                } else {
                    this.stickyFooterView.setVisibility(4);
                }
                this.stickyHeaderView.setVisibility(8);
            } else {
                this.stickyHeaderView.setVisibility(8);
                this.stickyFooterView.setVisibility(4);
            }
        }
    }

    /**
     * Lists the adapter positions of the downloaded rows. With 2 downloading tasks and 4
     * downloaded entries whose last has song id -1, the count is 3 and the result is [2, 3, 4].
     * The last entry is dropped only when the list has more than one entry.
     */
    @Override
    public int[] getAllPositions() {
        int count = this.downloadedTasks.size();
        if (this.downloadedTasks.size() > 1 && this.downloadedTasks.get((int)(count - 1)).getSongId() == -1L) {
            --count;
        }
        int downloadingCount = this.downloadingTasks.size();
        int[] positions = new int[count];
        int i = this.downloadingTasks.size();
        while (i < downloadingCount + count) {
            positions[i - this.downloadingTasks.size()] = i;
            ++i;
        }
        return positions;
    }

    /**
     * Despite the method's name, it collects file ids, under the same trailing-entry rule as
     * getAllPositions.
     */
    @Override
    public long[] getSongIds() {
        int count = this.downloadedTasks.size();
        if (this.downloadedTasks.size() > 1 && this.downloadedTasks.get((int)(count - 1)).getSongId() == -1L) {
            --count;
        }
        long[] ids = new long[count];
        int i = 0;
        while (i < count) {
            ids[i] = this.downloadedTasks.get((int)i).getFileId();
            ++i;
        }
        return ids;
    }

    /**
     * Returns the count of downloaded entries, minus a trailing song id -1 entry when there is
     * more than one entry, so 5 entries ending in that entry give 4. It does not look at which
     * rows are checked.
     */
    @Override
    public int getSelectedCount() {
        int count = 0;
        if (this.downloadedTasks != null) {
            count = this.downloadedTasks.size();
        }
        if (this.downloadedTasks != null && this.downloadedTasks.size() > 1 && this.downloadedTasks.get((int)(count - 1)).getSongId() == -1L) {
            return count - 1;
        }
        return count;
    }

    @Override
    public void downloadMusicWithSelector(KGSong[] songs, String fo) {
    }

    /**
     * Redraws every row so the checkboxes and edit bars are hidden.
     */
    @Override
    public void onEditModeExit() {
        this.notifyDataSetChanged();
    }

    /** The right margin of the header's count label, so it lines up with the page's sticky bar. */
    public void setTitleCountMargin(int margin) {
        this.titleCountMargin = margin;
    }

    /**
     * Stores the title for later header binds and updates the label straight away if one is bound.
     */
    @Override
    public void onTitleChanged(String title) {
        this.titleCount = title;
        if (this.titleCountView != null) {
            this.titleCountView.setText((CharSequence)title);
        }
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener menuAnimationListener) {
    }

    /**
     * Both the toggle and the redraw are skipped when no edit-mode header is bound.
     */
    @Override
    public void onCheckToggled() {
        if (this.barCheckBox != null) {
            this.barCheckBox.toggle();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onAllCheckedChanged(boolean isAllChecked) {
        if (this.barCheckBox != null) {
            this.barCheckBox.setChecked(isAllChecked);
        }
    }

    /**
     * These listeners take effect on the next header bind, not on views that are already bound.
     */
    public void setEditModeListeners(View.OnClickListener headerClick, View.OnClickListener selectAllClick, View.OnClickListener checkBoxClick) {
        this.headerClickListener = headerClick;
        this.selectAllClickListener = selectAllClick;
        this.checkBoxClickListener = checkBoxClick;
    }

    public void setPageState(int state) {
        this.pageState = state;
    }

    /**
     * Must be called before switchToHistory or setDownloadingTasks, since both use the header
     * directly.
     */
    public void setStickyViews(View header, View footer) {
        this.stickyHeaderView = header;
        this.stickyFooterView = footer;
    }

    /**
     * Returns null for a null map or a missing file id.
     */
    public static KGFile getFileById(Map<Long, KGFile> files, long fileId) {
        if (files == null) {
            return null;
        }
        return files.get(fileId);
    }

    /**
     * Searches only the downloaded list, compares file ids and returns the first match.
     */
    public DownloadTask findTaskById(long taskId) {
        if (this.downloadedTasks == null) {
            return null;
        }
        Iterator<DownloadTask> iterator = this.downloadedTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (task.getFileId() != taskId) continue;
            return task;
        }
        return null;
    }

    /**
     * Releases each layout, then clears the list so a second call finds nothing to release.
     */
    public void releaseLayouts() {
        for (SkinDownLinearLayout layout : this.pendingLayouts) {
            layout.release();
        }
        this.pendingLayouts.clear();
    }

    /**
     * Returns the JPG path if that file exists. Otherwise it returns the PNG path, whether or not
     * that file exists.
     */
    private String getCoverImagePath(String hashOrImageUrl) {
        String path;
        String jpgPath = CommonConstants.MV_IMAGE_PATH + hashOrImageUrl + ".jpg";
        if (!FileUtils.exists(jpgPath)) {
            String pngPath = CommonConstants.MV_IMAGE_PATH + hashOrImageUrl + ".png";
            if (FileUtils.exists(pngPath)) {
                path = pngPath;
            } else {
                return pngPath;
            }
        } else {
            path = jpgPath;
        }
        return path;
    }

    /**
     * Integer division gives whole kilobytes first. 1,572,864 B/s becomes 1536 KB, shown as "1.5
     * M/s", and 512,000 B/s becomes "500 KB/s". The decimal format follows the default locale.
     */
    private String formatSpeed(long bytesPerSecond) {
        long kb = bytesPerSecond / 1024;
        if (kb >= 1024) {
            return String.format("%.1f M/s", new Float((float)kb / 1024.0f));
        }
        return String.format("%1$d KB/s", kb);
    }

    /**
     * Both fields start as null and 0, which is why the first bind seeds the task key.
     */
    private class ProgressState {
        public String lastTaskName;
        public long lastProgress;

        private ProgressState() {
        }
    }

    /**
     * Holds a downloading row, which contains either the task panel or the empty-state text.
     */
    private class DownloadingViewHolder
    extends KGRecyclerView.ViewHolder {
        private ViewGroup parent;
        View downloadingPanel = null;
        TextView emptyText;

        public DownloadingViewHolder(View root, ViewGroup ui) {
            super(root);
            this.parent = ui;
            View iv = root;
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. They are needed because the row was
            // inflated without a parent.
            iv.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            this.emptyText = (TextView)iv.findViewById(R.id.downloading_not_data_text);
            this.downloadingPanel = iv.findViewById(R.id.download_downloading_pannel);
        }

        /**
         * A task with song id -1 shows the empty text and hides the panel and divider.
         * updateSectionHeader runs on every bind so that a recycled row's header is reset too.
         */
        @Override
        public void bind(Object obj, int position) {
            boolean isVisible = true;
            if (obj != null && obj instanceof DownloadTask) {
                DownloadTask task = (DownloadTask)obj;
                if (task.getSongId() == -1L) {
                    this.emptyText.setVisibility(0);
                    this.downloadingPanel.setVisibility(8);
                    this.itemView.findViewById(R.id.horizontal_divider).setVisibility(8);
                    isVisible = false;
                } else {
                    this.emptyText.setVisibility(8);
                    this.downloadingPanel.setVisibility(0);
                    DownloadMVListAdapter.this.bindDownloadingItem(position, this.downloadingPanel);
                    this.itemView.findViewById(R.id.horizontal_divider).setVisibility(0);
                }
            }
            DownloadMVListAdapter.this.updateSectionHeader(this.parent, this.itemView, position, isVisible);
        }
    }

    /**
     * Holds a downloaded row, which contains either the media panel or the end-of-list hint.
     */
    private class DownloadedViewHolder
    extends KGRecyclerView.ViewHolder {
        TextView emptyHintText;
        private ViewGroup parent;
        View audioPanel = null;

        public DownloadedViewHolder(View root, ViewGroup ui) {
            super(root);
            this.parent = ui;
            View iv = root;
            iv.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            this.audioPanel = iv.findViewById(R.id.download_audio_pannel);
            this.emptyHintText = (TextView)iv.findViewById(R.id.downloading_not_data_text);
        }

        /**
         * A task with song id -1 becomes the end-of-list hint, and each such bind posts a
         * DownloadedCountEvent. Other tasks are bound through bindDownloadedItem with the whole
         * item view, which contains the checkbox, unlike the downloading row, which passes only
         * its panel.
         */
        @Override
        public void bind(Object obj, int position) {
            boolean isVisible = true;
            if (obj != null && obj instanceof DownloadTask) {
                if (((DownloadTask)obj).getSongId() == -1L) {
                    this.emptyHintText.setVisibility(0);
                    int count = DownloadMVListAdapter.this.countValidDownloaded();
                    float totalSize = DownloadMVListAdapter.this.sumDownloadedSize();
                    EventBus.getDefault().post(new DownloadedCountEvent(1, count));
                    // The total is divided by 1,048,576, the number of bytes in a mebibyte, so
                    // 52,428,800 bytes is shown as 50. A count of 0 picks the no-download text
                    // instead.
                    this.emptyHintText.setText(count == 0
                            ? DownloadMVListAdapter.this.context.getString(R.string.kg_dm_MV_list_end_hint_no_download)
                            : DownloadMVListAdapter.this.context.getString(R.string.kg_dm_MV_list_end_hint,
                            Integer.toString(count), Float.valueOf(totalSize / 1.048576E06F)));
                    this.emptyHintText.setOnClickListener(DownloadMVListAdapter.this.emptyClickListener);
                    this.audioPanel.setVisibility(8);
                    this.itemView.findViewById(R.id.horizontal_divider).setVisibility(8);
                    isVisible = false;
                } else {
                    this.emptyHintText.setVisibility(8);
                    // Clearing the listener keeps a recycled media row from inheriting the hint
                    // row's click handler.
                    this.emptyHintText.setOnClickListener(null);
                    this.audioPanel.setVisibility(0);
                    DownloadMVListAdapter.this.bindDownloadedItem(position, this.itemView);
                    this.itemView.findViewById(R.id.horizontal_divider).setVisibility(0);
                }
            }
            DownloadMVListAdapter.this.updateSectionHeader(this.parent, this.itemView, position, isVisible);
        }
    }

}
