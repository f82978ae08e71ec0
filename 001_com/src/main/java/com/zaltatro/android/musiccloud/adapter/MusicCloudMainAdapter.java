/*
 * Lays out music-cloud files as one flat run of adapter rows: group headers, file rows and
 * placeholder rows for empty groups, normally a group of local files not yet backed up followed by
 * a group of cloud files. setFiles or setGroupFiles fill the localFiles and cloudFiles caches and
 * rebuild the GroupInfo list. They then call rebuildIndex, which recomputes groupStartPositions,
 * emptyPositionTags, itemCount and fileCount. Every position lookup (getEntryAt, getFileAt,
 * getDataViewType and the SectionIndexer methods) reads those shared structures, so they must be
 * rebuilt after any change to the groups or their files. Toggling a group flips its expanded flag,
 * re-indexes, rebinds the header layouts handed in through bindGroupLayout and bindGroupLayouts,
 * and redraws the list. Three nested view holders draw the rows, and clicks on headers, menus and
 * upload buttons go back to the listeners set on the adapter.
 */
package com.zaltatro.android.musiccloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.songItem.MusicCloudSongItem;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.ui.MusicCloudGroupLayout;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.adapter.CloudPlayingViewRecyclerAdapter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.MusicMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.ShareMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.FavoriteMenuItem;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Header rows report view type 0 and placeholder rows view type 2; every other position falls
 * through to the base adapter's song rows, which SongViewHolder binds.
 */
public class MusicCloudMainAdapter extends CloudPlayingViewRecyclerAdapter implements SectionIndexer {

    /**
     * Last row found to hold the current song; getPlayingPosition returns it unchanged when a scan
     * finds no match.
     */
    private int playingPosition2;
    private DelegateFragment fragment2;
    private Context context9;
    private QualityIconHelper qualityHelper;
    /**
     * Receives the original file when the upload entry of a row's menu is picked.
     */
    private Action1<MusicCloudFile> fileCallback;
    /**
     * File id mapped to 1 for checked or 0 for unchecked, filled by cacheCheckedState and created
     * on first use.
     */
    private HashMap<Long, Integer> checkedStateMap;
    /**
     * Row count including headers and placeholders, set by rebuildIndex; it bounds the position
     * scans below.
     */
    private int itemCount;
    /**
     * Files in all groups, counted whether or not their rows are shown.
     */
    private int fileCount;
    /**
     * Positions of inset-play taps, appended before the fly animation starts.
     */
    private List<Integer> clickedPositions = new ArrayList<>();
    private boolean canUseNetService = true;
    /**
     * Row position of each group's header, in group order and ascending; entry i belongs to
     * groups.get(i).
     */
    private List<Integer> groupStartPositions = new ArrayList<>();
    /**
     * Placeholder row position mapped to the key of the empty group it stands for; rebuildIndex
     * always puts it on the row right after that group's header.
     */
    private Map<Integer, String> emptyPositionTags = new ConcurrentHashMap<>();
    /**
     * The groups in display order: two in the default list, one after setGroupFiles. The list
     * object is kept and refilled, never replaced.
     */
    private List<GroupInfo> groups = new ArrayList<>();
    /**
     * Caches the default groups hold by reference, so refilling them in mergeFiles changes those
     * groups' contents too.
     */
    private ArrayList<MusicCloudFile> cloudFiles = new ArrayList<>();
    private ArrayList<MusicCloudFile> localFiles = new ArrayList<>();
    /**
     * The local group's flag, kept across rebuilds so buildDefaultGroups can restore it.
     */
    private boolean unBackupExpanded = true;
    /**
     * Receives message 1 after an inset-play animation; release clears its queue.
     */
    private MainHandler handler = new MainHandler(this);
    private ItemClickListener itemClickListener;
    private UploadAllListener uploadAllListener;
    /**
     * Floating header that bindGroupInfo binds to the first group.
     */
    private MusicCloudGroupLayout groupLayout;
    /**
     * Both this and cloudGroupLayout are bound to the second group by updateCloudGroupViews.
     */
    private MusicCloudGroupLayout localGroupLayout;
    private MusicCloudGroupLayout cloudGroupLayout;
    private GroupClickListener groupClickListener;
    private EditDoneListener editDoneListener;
    private GroupSelectListener groupSelectListener;
    private EditModeListener editModeListener;

    /**
     * Rows keep their adapter position as a tag under audio_list_adapter_position; a view without
     * that tag adds null to clickedPositions.
     */
    private View.OnClickListener insetPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.audio_list_adapter_position);
            clickedPositions.add(position);
            FlyAnimationUtil.flyInToPlaylist(context9, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    // Sent from the animation callback, so the message follows the animation's end
                    // rather than the tap.
                    handler.sendEmptyMessage(1);
                }
            });
        }
    };

    private View.OnClickListener toggleMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plain tag must be an Integer row position; any other tag makes the cast fail.
            int position = (Integer) v.getTag();
            showItemMenu(position);
        }
    };

    /**
     * The item comes from getItem, which is the row's file or null for headers and placeholders;
     * onFileClick returns false here and can be overridden.
     */
    @Override
    protected boolean handleClick(int position, View view, KGRecyclerView.ViewHolder viewHolder, Object item, int itemViewType) {
        MusicCloudFile file = (MusicCloudFile) item;
        return onFileClick(position, view, viewHolder, file, itemViewType);
    }

    /**
     * Returns the file rather than the row entry, so headers and placeholders read as null.
     */
    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    /**
     * The fragment supplies the activity, context and menu host; toggleMenuClickListener is also
     * registered with the base adapter as the right-menu listener.
     */
    public MusicCloudMainAdapter(DelegateFragment fragment, Action1<MusicCloudFile> callback) {
        super(fragment.getActivity(), fragment);
        fragment2 = fragment;
        context9 = fragment.getContext();
        fileCallback = callback;
        qualityHelper = QualityIconHelper.getInstance(context9);
        setRightMenuClickListener(toggleMenuClickListener);
    }

    @Override
    public int getDataViewType(int position) {
        // Headers are checked first, then placeholders; the two never share a position because a
        // placeholder sits one row after its header.
        if (groupStartPositions.contains(position)) {
            return 0;
        }
        if (emptyPositionTags.containsKey(position)) {
            return 2;
        }
        return super.getDataViewType(position);
    }

    /**
     * Every row except headers, placeholders included. Example: headers at 0 and 4 with itemCount
     * 6 give 1, 2, 3 and 5.
     */
    @Override
    public int[] getAllPositions() {
        List<Integer> tempList = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            if (!groupStartPositions.contains(i)) {
                tempList.add(i);
            }
        }
        int[] delegatePositions = new int[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            delegatePositions[i] = tempList.get(i);
        }
        return delegatePositions;
    }

    /**
     * Ids in the same order as getAllPositions, each from getItemId, so a placeholder contributes
     * the base adapter's id for its position.
     */
    @Override
    public long[] getSongIds() {
        List<Long> tempList = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            if (!groupStartPositions.contains(i)) {
                tempList.add(getItemId(i));
            }
        }
        long[] delegateIds = new long[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            delegateIds[i] = tempList.get(i);
        }
        return delegateIds;
    }

    /**
     * Scans rows from the top and stops at the first file PlaybackServiceUtil reports as current.
     * With no match the previous result comes back rather than -1; with no rows the answer is 0.
     */
    @Override
    public int getPlayingPosition() {
        if (getDataCount() > 0) {
            for (int i = 0, count = getDataCount(); i < count; i++) {
                if (PlaybackServiceUtil.isCurrentSong(getFileAt(i))) {
                    playingPosition2 = i;
                    break;
                }
            }
            return playingPosition2;
        }

        return 0;
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener animationCompleteListener) {
        // Forwards with forceNotifyChanged false; onPlayStateChangedFlag is empty here and can be
        // overridden.
        onPlayStateChangedFlag(animationCompleteListener, false);
    }

    /**
     * Maps positions to files, skipping headers, placeholders and positions outside any group's
     * files; null or empty input gives an empty list.
     */
    public ArrayList<MusicCloudFile> getFilesAt(int[] mPositions) {
        ArrayList<MusicCloudFile> container = new ArrayList<>();
        if (mPositions == null || mPositions.length == 0) {
            return container;
        }

        for (int index : mPositions) {
            MusicCloudFile file = getFileAt(index);
            if (file != null) {
                container.add(file);
            }
        }
        return container;
    }

    /**
     * An index past the last group is ignored. After the re-index, the floating header is rebound
     * with group 0 and the two cloud layouts with group 1, so every header view matches the new
     * row layout before the list redraws.
     */
    public void toggleGroup(int groupIndex) {
        if (groups == null) {
            return;
        }
        if (groups.size() <= groupIndex) {
            return;
        }
        GroupInfo group = groups.get(groupIndex);
        // A false flag shows the group's file rows and true hides them, as
        // GroupInfo.getVisibleCount computes.
        group.toggleExpanded();
        rebuildIndex();

        bindGroupInfo(groups.get(0));
        updateCloudGroupViews();

        notifyDataSetChanged();

        if (groupSelectListener != null) {
            groupSelectListener.onGroupSelected(group.expanded, groupIndex);
        }

        // Remembering the local group's flag lets the next refreshGroups rebuild it in the same
        // state.
        if ("group_local_music_un_backup".equals(group.getKey())) {
            unBackupExpanded = group.expanded;   //记录未备份组展开收起状态
        }
    }

    /**
     * Toggles the group at index 1; in the one-group list made by setGroupFiles it does nothing.
     */
    public void expandCloudGroup() {
        toggleGroup(1);
    }

    /**
     * Toggles the group at index 0.
     */
    public void expandLocalGroup() {
        toggleGroup(0);
    }

    @Override
    protected KGRecyclerView.ViewHolder createItemViewHolder(PlayingItemContainer parent, int viewType) {
        return new SongViewHolder(parent);
    }

    @Override
    protected KGRecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // Only types 2 and 0 get a holder here; any other type yields null.
        KGRecyclerView.ViewHolder mHolder = null;
        if (viewType == 2) {
            mHolder = new EmptyViewHolder(LayoutInflater.from(context9).inflate(R.layout.kg_music_cloud_group_empty_layout, parent, false));
        } else if (viewType == 0) {
            mHolder = new GroupViewHolder(LayoutInflater.from(context9).inflate(R.layout.kg_music_cloud_main_list_group_item, parent, false));
        }
        return mHolder;
    }

    @Override
    protected void bindOtherViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        super.bindOtherViewHolder(holder, position);
        // The view type is worked out again from the position, so it must still match what
        // getDataViewType gave when the holder was created.
        int type = getDataViewType(position);
        if (type == 2) {
            // A placeholder resolves to a ChildItem with index 0 and no file.
            Object childItem = getItemAt(position, false);
            if (childItem == null) {
                return;
            }
            // The cast relies on type 2 holders being EmptyViewHolder, as createOtherViewHolder
            // makes them.
            if (childItem instanceof ChildItem && holder != null) {
                ((EmptyViewHolder) holder).bindData((ChildItem) childItem, position);
            }

        } else if (type == 0) {
            Object groupItem = getItemAt(position, false);
            if (groupItem == null) {
                return;
            }
            if (groupItem instanceof GroupInfo && holder != null) {
                ((GroupViewHolder) holder).bindData((GroupInfo) groupItem, position);
            }
        }
    }

    /**
     * Positions outside the rows, headers and placeholders open no menu. The menu works on a clone
     * of the file; if cloning fails, a fresh KGMusic is filled from the file's hash, artist, path,
     * album, ids and cloud details.
     */
    public void showItemMenu(int position) {
        if (position < 0 || position >= itemCount) {
            return;
        }
        final MusicCloudFile file = getFileAt(position);
        if (file == null) {
            return;
        }
        KGMusic music;
        // The cloud details are the same on both paths and travel with the music object through
        // setCloudInfo.
        MusicCloudInfo cloudInfo = new MusicCloudInfo();
        try {
            music = (KGMusic) file.clone();
            // The title is rewritten on the menu's copy only, so the shared file keeps its own.
            ((MusicCloudFile) music).setTitleName(file.getCloudPath() + " - " + file.getArtist());
            music.setFileSize(file.getSize());
            music.setFileHash(file.getFileHash());
            cloudInfo.setCloudId(file.getCloudId());
            cloudInfo.setCloudPath(file.getCloudPath());
            cloudInfo.setFileSize(file.getSize());
            cloudInfo.setSourceId(file.getSourceId());
            cloudInfo.setQualityCode(file.getQuality());
            cloudInfo.setSourceId(file.getSourceId());
            cloudInfo.setFileName(file.getFileName());
            cloudInfo.setUrl(file.getUrl());
            music.setCloudInfo(cloudInfo);
        } catch (CloneNotSupportedException e) {
            DebugLog.logException(e);
            // On this path only the fields set below reach the menu.
            music = new KGMusic();
            music.setFileHash(file.getHash());
            music.setSingerName(file.getArtist());
            music.setFilePath(file.getFilePath());
            music.setAlbumName(file.getAlbumName());

            cloudInfo.setCloudId(file.getCloudId());
            cloudInfo.setCloudPath(file.getCloudPath());
            cloudInfo.setFileName(file.getFileName());
            cloudInfo.setSourceId(file.getSourceId());
            cloudInfo.setFileSize(file.getSize());
            cloudInfo.setQualityCode(file.getQuality());
            cloudInfo.setSourceId(file.getSourceId());
            cloudInfo.setUrl(file.getUrl());
            music.setCloudInfo(cloudInfo);
            music.setSourceId(file.getSourceId());
            music.setCloudId(file.getCloudId());
            music.setFileFlag(file.getId());
        }


        // Starts from the standard song menu and drops the SingerMenuItem, MusicMenuItem,
        // ShareMenuItem and FavoriteMenuItem entries before adding the upload entry.
        List<IconEntry> items = new BasicMenuFactory().createMenuItems(context9, fragment2, music);

        MusicMenuDialog.removeMenuItems(items, SingerMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, MusicMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, ShareMenuItem.class);
        MusicMenuDialog.removeMenuItems(items, FavoriteMenuItem.class);

        // The upload entry hands fileCallback the original file, not the menu's copy.
        items.add(new UploadMenuItem(context9, fragment2, new Action0() {
            @Override
            public void call() {
                if (fileCallback != null) {
                    fileCallback.call(file);
                }
            }
        }));
        KGMusic finalMusic = music;
        MusicMenuDialog.MusicMenuBuilder builder = new MusicMenuDialog.MusicMenuBuilder(fragment2, finalMusic, items);
        // Share and VIP parts are turned off, the items are used as built, and the song-list trace
        // codes are attached for exposure and click.
        builder.setShowShare(false).setNeedsLoad(false)
                .setShowVip(false)
                .setTraceInfo(ViperTraceCodes.songListPageExpose)
                .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
                .loadAndShow();

    }

    /**
     * Ids of 0 or below are skipped; a repeated id keeps the state of its last occurrence, and
     * existing entries stay until overwritten.
     */
    public void cacheCheckedState(List<KGMusicForUI> datas) {
        if (datas == null) {
            return;
        }
        if (checkedStateMap == null) {
            checkedStateMap = new HashMap<>();
        }
        for (KGMusicForUI data : datas) {
            if (data.getId() > 0) {
                checkedStateMap.put((long) data.getId(), data.isChecked() ? 1 : 0);
            }
        }
    }

    public void setCanUseNetService(boolean can) {
        canUseNetService = can;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setUploadAllListener(UploadAllListener listener) {
        uploadAllListener = listener;
    }

    public void setGroupSelectListener(GroupSelectListener mListener) {
        groupSelectListener = mListener;
    }

    public void onDataChanged() {
    }

    /**
     * Counts headers and placeholders as rows, unlike getFileCount.
     */
    @Override
    public int getDataCount() {
        return itemCount;
    }

    @Override
    public int getFileCount() {
        return fileCount;
    }

    /**
     * For files whose source type is not 1 the id is the uploaded byte count; source-type-1 files,
     * headers and placeholders fall back to the base id.
     */
    @Override
    public long getItemId(int position) {
        MusicCloudFile file = getFileAt(position);
        if (file != null) {
            if (file.getSourceType() != 1) {
                return file.getUploadedBytes();
            }
        }
        return super.getItemId(position);
    }

    public MusicCloudFile getFile(int position) {
        return getFileAt(position);
    }

    /** Rows show singer avatars: a changed avatar rebinds them. */
    public void onAvatarChanged() {
        notifyDataSetChanged();
    }

    /**
     * Takes the cloud files again after the page marked their local state (work message 13); the
     * local group keeps its files.
     */
    public void updateMusicList(ArrayList<MusicCloudFile> list) {
        setFiles(localFiles, list);
    }

    /** The page's view is gone: pending messages are dropped. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /** The first group's header row; -1 before any group is laid out. */
    public int getHeaderPosition() {
        return groupStartPositions.isEmpty() ? -1 : groupStartPositions.get(0);
    }

    @Override
    public Object[] getSections() {
        // An empty array: sections are group indexes with no labels.
        return new Object[0];
    }

    /**
     * Clamps the section into range, so -3 gives the first header and any index past the last
     * group gives the last header; with no groups the answer is -1.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (groups == null || groups.isEmpty()) {
            return -1;
        }
        int groupSize = groups.size();
        if (sectionIndex < 0) {
            sectionIndex = 0;
        } else if (sectionIndex >= groupSize) {
            sectionIndex = groupSize - 1;
        }
        return groupStartPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        int i = 0;
        for (; i < groupStartPositions.size(); i++) {
            if (groupStartPositions.get(i) > position) {
                break;
            }
        }
        return i - 1;
    }

    public Object getItemAt(int position, boolean resolveSpecialPositionEmptyView) {
        return getEntryAt(position, resolveSpecialPositionEmptyView, false);
    }

    /**
     * Returns the GroupInfo for a header row, a ChildItem for a file or placeholder row, or null
     * past a group's files. At least one header must exist, because the anchor lookup at index -1
     * throws. With useSnapshot, the three structures are copied first so a rebuild during the
     * lookup cannot change them under it.
     */
    public Object getEntryAt(int position, boolean resolveSpecialPositionEmptyView, boolean useSnapshot) {
        List<Integer> anchors;
        List<GroupInfo> dataGroups;
        Map<Integer, String> emptyTags;
        if (useSnapshot) {
            anchors = new ArrayList<>(groupStartPositions);
            dataGroups = new ArrayList<>(groups);
            emptyTags = new ConcurrentHashMap<>(emptyPositionTags);
        } else {
            anchors = groupStartPositions;
            dataGroups = this.groups;
            emptyTags = this.emptyPositionTags;
        }
        int groupIndex = 0;
        while (groupIndex < anchors.size()) {
            if (anchors.get(groupIndex) > position) {
                break;
            }
            groupIndex++;
        }
        groupIndex -= 1;

        int groupStart = anchors.get(groupIndex);
        GroupInfo dataGroup;
        // A groups list shorter than the anchors yields null instead of throwing.
        try {
            dataGroup = dataGroups.get(groupIndex);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        if (groupStart == position) {
            return dataGroup;
        }
        List<MusicCloudFile> files = dataGroup.files;
        // Example: a header at 4 and position 6 give index 1 in that group.
        int localIndex = position - groupStart - 1;

        if (files == null || localIndex < 0) {
            return null;
        }
        if (files.size() == 0) {
            // An empty group's placeholder maps to index 0 although there is no file there;
            // ChildItem then leaves its file null.
            if (emptyTags.containsKey(position)) {
                return new ChildItem(dataGroup, 0);
            }
        }
        // Positions past the group's last file, such as one at or past itemCount, give null.
        if (localIndex >= files.size()) {
            return null;
        }
        ChildItem item = new ChildItem(dataGroup, localIndex);
        if (resolveSpecialPositionEmptyView) {
            // Only computed on request, which getChildItemAt makes.
            item.positionInGroup = localIndexOf(position, groupIndex);
        }
        return item;
    }

    /**
     * Carries hidden-row state across a rebuild: each old group whose flag is false passes false
     * to the new group with the same key. True flags are not carried, so a new group otherwise
     * keeps the flag it was built with. Null or empty lists, or no extractor, change nothing.
     */
    protected void resolveGroupDuplicates(List<GroupInfo> dataGroups, List<GroupInfo> newGroups, KeyExtractor keyExtractor) {
        if (dataGroups == null || newGroups == null) {
            return;
        }
        if (dataGroups.isEmpty() || newGroups.isEmpty()) {
            return;
        }
        if (keyExtractor == null) {
            return;
        }
        Set<Object> dataKeySet = new HashSet<>();
        for (GroupInfo d : dataGroups) {
            if (!d.expanded) {
                dataKeySet.add(keyExtractor.getKey(d));
            }
        }
        for (GroupInfo d : newGroups) {
            if (dataKeySet.contains(keyExtractor.getKey(d))) {
                d.expanded = false;
            }
        }

    }

    /**
     * Lays each group out in order: a header, then a placeholder if the group is empty, its flag
     * is false and edit mode is off, then its visible file rows. Example: a local group of 3 files
     * and an empty cloud group, both with flag false, give headers at 0 and 4, files at 1 to 3, a
     * placeholder at 5 and itemCount 6.
     */
    private void rebuildIndex() {
        itemCount = 0;
        fileCount = 0;

        if (groups == null) {
            return;
        }

        groupStartPositions.clear();
        emptyPositionTags.clear();

        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);
            groupStartPositions.add(itemCount);
            int count = group.getFileCount();
            // itemCount is bumped first, so the placeholder tag lands on the row right after the
            // header.
            if (count == 0 && !group.expanded && !isEditMode()) {
                itemCount += 1;
                emptyPositionTags.put(itemCount, group.key);
            }
            // Plus one for the header; getVisibleCount is 0 when the flag is true.
            itemCount += group.getVisibleCount() + 1;
            // Hidden files are counted too.
            fileCount += count;
        }
    }

    /** Set by the presenter: true while the single-group (edit) list is shown, false for the two-group list. */
    private boolean dataReady;

    public void setDataReady(boolean ready) {
        this.dataReady = ready;
    }

    /**
     * Local files come first in the merged list given to the base adapter, matching the group
     * order; refreshGroups then rebuilds both groups on top of the refreshed caches.
     */
    public void setFiles(ArrayList<MusicCloudFile> flocal, ArrayList<MusicCloudFile> fcloud) {
        List<MusicCloudFile> files = mergeFiles(flocal, fcloud, false);
        super.setData(files);
        refreshGroups();
    }

    /**
     * Switches to a one-group list for the given key; any other key changes nothing. The other
     * group's cache is emptied, and the new group wraps the passed list itself rather than the
     * cache, with its flag false so the files show. No redraw is requested here.
     */
    public void setGroupFiles(ArrayList<MusicCloudFile> childGroupsItem, String groupKey) {
        List<MusicCloudFile> files;
        if ("group_local_music_un_backup".equals(groupKey)) {
            files = mergeFiles(childGroupsItem, null, true);
        } else if ("group_music_cloud".equals(groupKey)) {
            files = mergeFiles(null, childGroupsItem, true);
        } else {
            return;
        }
        super.setData(files);
        List<GroupInfo> newGroups = buildGroups(groupKey, childGroupsItem);
        if (groups != newGroups) {
            groups.clear();
            groups.addAll(newGroups);
        }
        rebuildIndex();
        // buildGroups always returns exactly one group, so index 0 exists.
        bindGroupInfo(groups.get(0));
    }

    /**
     * Always produces the two default groups, so groups.get(0) and groups.get(1) exist afterwards.
     */
    private void refreshGroups() {
        List<GroupInfo> newGroups = buildDefaultGroups();
        resolveGroupDuplicates(groups, newGroups, new KeyExtractor() {
            @Override
            public Object getKey(GroupInfo d) {
                return d.getKey();
            }
        });

        // The shared list is refilled in place rather than swapped for the new one.
        if (groups != newGroups) {
            groups.clear();
            groups.addAll(newGroups);
        }
        rebuildIndex();
        bindGroupInfo(groups.get(0));

        updateCloudGroupViews();
    }

    /**
     * Subtracts one header row per group up to and including groupIndex, and one placeholder row
     * per earlier group showing one. For example, position 6 in group 1 gives 4.
     */
    private int localIndexOf(int position, int groupIndex) {
        int offset = groupIndex + 1;
        for (int i = 0; i < groupIndex; i++) {
            if (emptyPositionTags.containsKey(groupStartPositions.get(i) + 1)) {
                offset++;
            }
        }
        return position - offset;
    }

    /**
     * The local group takes the remembered flag; the cloud group starts with its flag false, so
     * its files show.
     */
    private List<GroupInfo> buildDefaultGroups() {
        List<GroupInfo> list = new ArrayList<>();
        GroupInfo localGroup = new GroupInfo(localFiles, "group_local_music_un_backup");
        localGroup.expanded = unBackupExpanded;
        list.add(localGroup);
        GroupInfo cloudGroup = new GroupInfo(cloudFiles, "group_music_cloud");
        cloudGroup.expanded = false;
        list.add(cloudGroup);
        return list;
    }

    private List<GroupInfo> buildGroups(String groupKey, ArrayList<MusicCloudFile> files) {
        List<GroupInfo> list = new ArrayList<>();
        GroupInfo group = new GroupInfo(files, groupKey);
        group.expanded = false;
        list.add(group);
        return list;
    }

    /**
     * Builds the combined list, localList then cloudList, and refreshes the localFiles and
     * cloudFiles caches that the default groups hold by reference. A null list leaves its cache
     * untouched unless isSetSingleGroup is set, in which case that cache is cleared.
     */
    private List<MusicCloudFile> mergeFiles(List<MusicCloudFile> localList, List<MusicCloudFile> cloudList, boolean isSetSingleGroup) {
        List<MusicCloudFile> merged = new ArrayList<>();
        if (localList != null) {
            // updateMusicList passes localFiles itself; clearing it before copying would empty the
            // source, so an identical list is left as it is.
            if (localFiles != localList) {
                localFiles.clear();
                if (localFiles != null) {
                    localFiles.addAll(localList);
                }
            }
            merged.addAll(localList);
        } else if (isSetSingleGroup) {
            localFiles.clear();
        }
        if (cloudList != null) {
            if (cloudFiles != cloudList) {
                cloudFiles.clear();
                if (cloudFiles != null) {
                    cloudFiles.addAll(cloudList);
                }
            }
            merged.addAll(cloudList);
        } else if (isSetSingleGroup) {
            cloudFiles.clear();
        }
        return merged;
    }

    /**
     * Null for headers, placeholders (whose ChildItem has no file) and positions past any group's
     * files.
     */
    public MusicCloudFile getFileAt(int position) {
        Object object = getItemAt(position, false);
        if (object == null) {
            return null;
        }
        if (object instanceof GroupInfo) {
            return null;
        }
        if (object instanceof ChildItem) {
            return ((ChildItem) object).file;
        }
        return null;
    }

    /** The files of the rows shown now, in row order; group headers and placeholders are left out. */
    public List<KGMusicForUI> getDisplayMusics() {
        List<KGMusicForUI> musics = new ArrayList<>();
        for (int i = 0; i < getDataCount(); i++) {
            MusicCloudFile file = getFileAt(i);
            if (file != null) {
                musics.add(file);
            }
        }
        return musics;
    }

    /**
     * Like getFileAt but keeps the ChildItem, with positionInGroup filled in from localIndexOf.
     */
    public ChildItem getChildItemAt(int position) {
        Object object = getEntryAt(position, true, false);
        if (object == null) {
            return null;
        }
        if (object instanceof GroupInfo) {
            return null;
        }
        if (object instanceof ChildItem) {
            return (ChildItem) object;
        }
        return null;
    }

    /**
     * Copies, so callers can change the result without touching the groups that share the caches.
     */
    public ArrayList<MusicCloudFile> getCloudFiles() {
        return new ArrayList<>(cloudFiles);
    }

    public ArrayList<MusicCloudFile> getLocalFiles() {
        return new ArrayList<>(localFiles);
    }

    /**
     * One group: its file list (the shared cache for the default groups), a key and a flag. A
     * false flag shows the files and true hides them.
     */
    public static class GroupInfo {
        public List<MusicCloudFile> files;
        public boolean expanded = true;
        String key;   // group_local_music_un_backup / group_music_cloud

        public GroupInfo(List<MusicCloudFile> f, String k) {
            files = f;
            key = k;
        }

        public void toggleExpanded() {
            expanded = !expanded;
        }

        /**
         * Rows shown beneath the header: the file count when the flag is false, 0 when it is true.
         */
        public int getVisibleCount() {
            return expanded ? 0 : getFileCount();
        }

        public int getFileCount() {
            return files == null ? 0 : files.size();
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * A row's place inside one group. The file is read once at construction; an index outside the
     * list, or an empty list, leaves it null, which is how placeholders appear.
     */
    public static class ChildItem {

        public int index;
        public MusicCloudFile file;
        GroupInfo group;
        String groupKey;
        /**
         * Filled only when getEntryAt is asked to resolve it, 0 otherwise.
         */
        int positionInGroup;

        public ChildItem(GroupInfo group, int index) {
            this.group = group;
            this.index = index;
            this.groupKey = group.key;
            loadFile();
        }

        private void loadFile() {
            // getEntryAt builds items only for groups with a non-null file list, which this check
            // relies on.
            if (group == null || group.files.isEmpty()) {
                return;
            }
            if (index <= -1 || index >= group.files.size()) {
                return;
            }
            file = group.files.get(index);
        }

        public GroupInfo getGroup() {
            return group;
        }

        public MusicCloudFile getFile() {
            return file;
        }

        public String getGroupKey() {
            return groupKey;
        }

    }

    /**
     * Key by which resolveGroupDuplicates matches old and new groups.
     */
    interface KeyExtractor {
        Object getKey(GroupInfo d);
    }

    /**
     * Binds one file row. The position and file of the latest bind are kept in fields so the
     * upload button's click can report them.
     */
    private class SongViewHolder extends CloudPlayingViewRecyclerAdapter<MusicCloudFile>.PlayingItemContainerViewHolder implements View.OnClickListener {

        private PlayingItemContainer container;
        private MusicCloudSongItem songItem;
        private int position;
        private MusicCloudFile file;
        private boolean isLocal;

        public SongViewHolder(PlayingItemContainer s) {
            super(s);
            container = s;
            songItem = (MusicCloudSongItem) s.songItem;
            // Full width and natural height, set once per holder.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both icons get the adapter-level listeners, which read the row position from the
            // view's tag.
            songItem.getInsetPlayIcon().setOnClickListener(insetPlayClickListener);
            songItem.getToggleMenuBtn().setOnClickListener(toggleMenuClickListener);
        }

        @Override
        public void bindSong(int position, View container, MusicSource musicSource, MusicCloudFile music) {
            super.bindSong(position, container, musicSource, music);
            PlayingItemContainer mContainer = (PlayingItemContainer) container;
            // Files with source type 1 lose the row menu and show the upload control with their
            // formatted size instead.
            if (music.getSourceType() == 1) {
                mContainer.getToggleMenu().setVisibility(View.GONE);
                mContainer.bindUpload(MusicCloudUtils.formatSize(music.getSize()), music);
            } else {
                mContainer.getToggleMenu().setVisibility(View.VISIBLE);
                mContainer.hideUpload();
            }
        }

        @Override
        public void bindPlaceholder(int adapterPosition, View view, MusicCloudFile cloudFile, int itemType) {
            super.bindPlaceholder(adapterPosition, view, cloudFile, itemType);

            position = adapterPosition;
            if (cloudFile == null) {
                return;
            }
            file = cloudFile;
            isLocal = cloudFile.getSourceType() == 1;
            songItem.setEditMode(isEditMode());
            songItem.setAudioSelectedPos(adapterPosition);
            songItem.setMusicCloudFileCheckLocalIcon(!isLocal);
            // Called with the file's own checked state before the song item reads the file.
            cloudFile.toLocalMusic(cloudFile.isChecked());
            songItem.setData(cloudFile, 6);
            songItem.setCanUseNetService(canUseNetService);
            songItem.setIsCloudMusic(false);

            // The inset-play icon and indicator are hidden on every row.
            songItem.getInsetPlayIcon().setVisibility(View.GONE);
            songItem.getIndicator().setVisibility(View.GONE);


            //----------- 左侧多选按钮和右侧歌曲操作图标按钮和上传云盘按钮 显示或隐藏-------------
            if (isEditMode()) {
                // Edit mode shows the selection column and hides the album cover and upload
                // button.
                songItem.getLeftIconContainer().setVisibility(View.VISIBLE);
                songItem.setAlbumIconVisible(false);
                songItem.setUploadBtnVisible(false, -1);
            } else {
                songItem.getLeftIconContainer().setVisibility(View.GONE);
                songItem.setAlbumIconVisible(true);
                // Outside edit mode, source-type-1 files get the upload button and lose the menu
                // button; other files get the reverse.
                songItem.setUploadBtnVisible(isLocal, R.drawable.music_cloud_list_title_upload);
                if (isLocal){
                    songItem.getToggleMenuBtn().setVisibility(View.GONE);
                }else {
                    songItem.getToggleMenuBtn().setVisibility(View.VISIBLE);
                }
                // The button may be absent; when present it carries the file as its tag and sends
                // clicks to this holder's onClick.
                if (songItem.getMusicCloudUploadBtn()!=null){
                    songItem.getMusicCloudUploadBtn().setTag(cloudFile);
                    songItem.getMusicCloudUploadTv().setText(MusicCloudUtils.formatSize(cloudFile.getSize()));
                    songItem.getMusicCloudUploadBtn().setOnClickListener(this);
                }
                if (songItem.getMusicCloudUploadBtn()!=null){
                    songItem.getMusicCloudUploadBtn().setTag(cloudFile);
                    songItem.getMusicCloudUploadBtn().setOnClickListener(this);
                }
            }


            //------------  专辑封面  ------------

            if (songItem.getAlbumIcon() != null) {
                songItem.getAlbumIcon().setTag(adapterPosition);
                // A missing cover URL shows the default playlist icon; a failed load shows the
                // default background.
                String url = TextUtils.isEmpty(file.getAlbumCover()) ? "" : DisplayUtils.getSizedImageUrl(context9, file.getAlbumCover(), 2, false);
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(context9)
                            .load(url)
                            .error(R.drawable.viper_special_default_bg)
                            .dontAnimate()
                            .fitCenter()
                            .into(songItem.getAlbumIcon());
                } else {
                    songItem.getAlbumIcon().setImageDrawable(context9.getResources().getDrawable(R.drawable.viper_playlist_default_icon));
                }
            }

            // File type -1 shows the tag icon; any other type hides it.
            if (file.getFileType() == -1) {
                songItem.getTagIconView().setVisibility(View.VISIBLE);
            } else {
                songItem.getTagIconView().setVisibility(View.GONE);
            }


            //------------  歌曲名颜色   ------------
            if (PlaybackServiceUtil.isCurrentSong(file.getHash(), file.getAlbumName(), file.getCloudId())) {
                // The current song is matched by hash, album name and cloud id, and gets the
                // headline color with full alpha for both names.
                songItem.getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                songItem.getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                songItem.getSongNameView().setAlpha(1.0f);
                songItem.getSingerNameView().setAlpha(1.0f);
            } else {
                // Other rows get the primary color; their alpha is not reset here.
                songItem.getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                songItem.getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            }

            // The quality code becomes an icon index and then a bitmap through the shared helper.
            QualityIconHelper.setIconBitmap(songItem.getQualityIcon(), qualityHelper.getBitmapForCode(qualityHelper.toIconIndex(file.getQuality())));


        }


        /**
         * Only the upload button uses this holder as its listener; the file and position come from
         * the latest bind.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(file, position);
            }
        }
    }

    /**
     * Header row inside the list; clicking it acts only for the cloud group.
     */
    private class GroupViewHolder extends KGRecyclerView.ViewHolder<GroupInfo> implements View.OnClickListener {
        private View rootView;
        private MusicCloudGroupLayout groupLayout;

        public GroupViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(this);
            groupLayout = (MusicCloudGroupLayout) itemView.findViewById(R.id.kg_music_cloud_group_layout);
            groupLayout.setFloatView(false);
        }

        @Override
        public void bindData(GroupInfo dataGroup, int position) {
            if (dataGroup == null) {
                return;
            }
            // The adjust view shows only in edit mode, and only on the header at row 0.
            if (isEditMode()) {
                if (position == 0) {
                    groupLayout.setAdjustViewVisibility(View.VISIBLE);
                } else {
                    groupLayout.setAdjustViewVisibility(View.GONE);
                }
            } else {
                groupLayout.setAdjustViewVisibility(View.GONE);
            }
            int type = groupTypeOf(dataGroup);
            // The local group's remembered flag goes to every header layout, whichever group it
            // shows.
            groupLayout.setUnBackupGroupExpand(unBackupExpanded);
            groupLayout.setGroupType(type);
            groupLayout.bindGroup(dataGroup, isEditMode());
            groupLayout.setOnEditModeBtnClickListener(new MusicCloudGroupLayout.OnEditModeBtnClickListener() {
                @Override
                public void onEditModeClicked(boolean selectedAll, int groupType) {
                    onEditModeBtnClick(selectedAll, groupType);
                }
            });
            // onClick reads the group back from this tag, so a header click works only after its
            // first bind.
            rootView.setTag(dataGroup);
        }

        @Override
        public void onClick(View v) {
            GroupInfo key = (GroupInfo) v.getTag();
            String groupKey = key.getKey();
            if (!"group_music_cloud".equals(groupKey)) {
                return;
            }
            // Toggles group 1, which is the cloud group in the default list.
            expandCloudGroup();
        }
    }

    /**
     * Placeholder row for an empty group: the local text for the local key, the cloud hint block
     * for any other key.
     */
    private class EmptyViewHolder extends KGRecyclerView.ViewHolder<ChildItem> implements View.OnClickListener {

        private TextView localEmptyText;
        private View cloudEmptyView;
        private TextView cloudEmptyHint1;
        private TextView cloudEmptyHint2;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            localEmptyText = (TextView) itemView.findViewById(R.id.kg_music_cloud_group_local_unbackup_empty);
            cloudEmptyView = itemView.findViewById(R.id.kg_music_cloud_group_music_cloud_empty);
            cloudEmptyHint1 = (TextView) itemView.findViewById(R.id.kg_music_cloud_group_music_cloud_empty_hint_1);
            cloudEmptyHint2 = (TextView) itemView.findViewById(R.id.kg_music_cloud_group_music_cloud_empty_hint_2);
        }

        @Override
        public void bindData(ChildItem item, int position) {
            if ("group_local_music_un_backup".equals(item.groupKey)) {
                localEmptyText.setVisibility(View.VISIBLE);
                cloudEmptyView.setVisibility(View.GONE);
                localEmptyText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            } else {
                localEmptyText.setVisibility(View.GONE);
                cloudEmptyView.setVisibility(View.VISIBLE);
                cloudEmptyHint1.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));

                // The span is laid on the text already in the view, so the hint must be at least 7
                // characters long; a shorter text makes setSpan throw.
                String firstText = cloudEmptyHint2.getText().toString();
                SpannableString s = new SpannableString(firstText);
                // Characters 3 to 6 take the headline color.
                s.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 3, 7, 33);
                cloudEmptyHint2.setText(s);
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Holds the adapter through a WeakReference so queued messages don't keep it alive, and drops
     * a message once the adapter is gone.
     */
    private static class MainHandler extends Handler {

        private WeakReference<MusicCloudMainAdapter> adapterRef;

        public MainHandler(MusicCloudMainAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicCloudMainAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            int what = msg.what;
        }
    }

    /**
     * Floating header for the first group. Taps outside edit mode toggle group 0; its edit button
     * and upload-all button go to the adapter's listeners.
     */
    public void bindGroupLayout(MusicCloudGroupLayout groupLayout) {
        this.groupLayout = groupLayout;
        this.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditMode()) {
                    expandLocalGroup();
                }
            }
        });
        this.groupLayout.setOnEditModeBtnClickListener(new MusicCloudGroupLayout.OnEditModeBtnClickListener() {
            @Override
            public void onEditModeClicked(boolean selectedAll, int groupType) {
                onEditModeBtnClick(selectedAll, groupType);
            }
        });
        this.groupLayout.setOnAllUploadBtnClickListener(new MusicCloudGroupLayout.OnAllUploadBtnClickListener() {
            @Override
            public void onUploadAllClicked() {
                if (uploadAllListener != null) {
                    uploadAllListener.onUploadAll();
                }
            }
        });
    }

    /**
     * Two further header views, both bound to group 1 by updateCloudGroupViews. The local layout
     * toggles group 1. The cloud layout toggles group 1 and, if that leaves group 1's flag false,
     * toggles group 0 as well.
     */
    public void bindGroupLayouts(MusicCloudGroupLayout localLayout, MusicCloudGroupLayout cloudLayout) {
        localGroupLayout = localLayout;
        localGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditMode()) {
                    expandCloudGroup();
                }
            }
        });
        localGroupLayout.setOnEditModeBtnClickListener(new MusicCloudGroupLayout.OnEditModeBtnClickListener() {
            @Override
            public void onEditModeClicked(boolean selectedAll, int groupType) {
                onEditModeBtnClick(selectedAll, groupType);
            }
        });
        cloudGroupLayout = cloudLayout;
        cloudGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditMode()) {
                    expandCloudGroup();
                    if (groups != null && groups.size() >= 2) {
                        if (!groups.get(1).expanded) {
                            expandLocalGroup();
                        }
                    }
                }
            }
        });
        cloudGroupLayout.setOnEditModeBtnClickListener(new MusicCloudGroupLayout.OnEditModeBtnClickListener() {
            @Override
            public void onEditModeClicked(boolean selectedAll, int groupType) {
                onEditModeBtnClick(selectedAll, groupType);
            }
        });
    }

    public void setGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    public void setEditDoneListener(EditDoneListener l) {
        this.editDoneListener = l;
    }

    /**
     * Does nothing until bindGroupLayout has supplied the floating header.
     */
    private void bindGroupInfo(GroupInfo g) {
        if (groupLayout == null) {
            return;
        }
        int type = groupTypeOf(g);
        groupLayout.setGroupType(type);
        groupLayout.bindGroup(g, isEditMode());
    }

    /**
     * Needs both layouts and at least two groups, so it has no effect in the one-group list.
     */
    private void updateCloudGroupViews() {
        if (localGroupLayout == null || cloudGroupLayout == null) {
            return;
        }
        if (groups == null || groups.size() < 2) {
            return;
        }
        GroupInfo dataGroup = groups.get(1);
        int type = groupTypeOf(dataGroup);
        localGroupLayout.setGroupType(type);
        localGroupLayout.bindGroup(dataGroup, isEditMode());

        cloudGroupLayout.setGroupType(type);
        cloudGroupLayout.bindGroup(dataGroup, isEditMode());
    }

    private int groupTypeOf(GroupInfo group) {
        // 1 for the cloud key, 2 for any other key; onEditModeBtnClick maps these back to keys.
        return group.key.equals("group_music_cloud") ? 1 : 2;
    }

    private void notifyEditMode(boolean editing) {
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(editing);
        }
    }

    /**
     * A true selectedAll ends editing through editDoneListener. Otherwise the type is mapped back
     * to its group key and reported to groupClickListener. Either way, the edit-mode listener
     * receives the opposite of selectedAll.
     */
    private void onEditModeBtnClick(boolean selectedAll, int groupType) {
        if (selectedAll) {
            if (editDoneListener != null) {
                editDoneListener.onEditDone();
            }
        } else {
            if (groupClickListener != null) {
                String key = groupType == 1 ? "group_music_cloud" : "group_local_music_un_backup";
                groupClickListener.onGroupClick(key);
            }

        }
        notifyEditMode(!selectedAll);
    }

    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }


    public interface ItemClickListener {
        void onItemClick(MusicCloudFile file, int position);
    }

    public interface UploadAllListener {
        void onUploadAll();
    }

    public interface GroupClickListener {
        void onGroupClick(String groupKey);
    }

    public interface EditDoneListener {
        void onEditDone();
    }

    /**
     * Receives the toggled group's new flag and its index.
     */
    public interface GroupSelectListener {
        void onGroupSelected(boolean expanded, int groupIndex);
    }

    public interface EditModeListener {
        void onEditModeChanged(boolean enabled);
    }


    /**
     * Builds a comma-separated list of hashes, starting at the row's file and moving on through
     * its group, wrapping to the first file at the end. It stops after 10 non-null files, so a
     * short group repeats: with 4 files and a start of 2 it visits 2, 3, 0, 1, 2, 3, 0, 1, 2, 3.
     * Empty hashes and hashes LocalMusicFlagCache already holds are visited but not added.
     * Headers, placeholders and empty groups give null.
     */
    @Override
    protected String getSongNamesForComment(int position) {
        int count = 0;
        // Uses the snapshot lookup, so the index structures are copied first.
        Object entry = this.getEntryAt(position, false, true);
        if (entry != null && entry instanceof ChildItem) {
            ChildItem item = (ChildItem) entry;
            int start = item.index;
            GroupInfo group = item.getGroup();
            if (group == null) {
                return null;
            }
            if (group.files != null && !group.files.isEmpty()) {
                int size = group.files.size();
                if (size <= start) {
                    return null;
                }
                StringBuilder fileHashes = new StringBuilder();
                for (; start < size; start++) {
                    MusicCloudFile file = group.files.get(start);
                    if (file != null) {
                        if (count >= 10) {
                            break;
                        }
                        count++;
                        String hash = file.getHash();
                        //过滤掉已经下载的歌曲hash以及没有hash值的
                        if (!LocalMusicFlagCache.getInstance().hasKey(hash) && !TextUtils.isEmpty(hash)) {
                            if (TextUtils.isEmpty(fileHashes)) {
                                fileHashes.append(hash);
                            } else {
                                fileHashes.append(",");
                                fileHashes.append(hash);
                            }
                        }
                        // 到达末尾后从头继续
                        if (start == size - 1) {
                            // Set to -1 because the loop's increment then brings it to 0.
                            start = -1;
                        }
                    }
                }
                return fileHashes.toString();
            }
            return null;
        }
        return null;
    }

    public void onPlayStateChangedFlag(QuickMenuHelper.MenuAnimationListener animationCompleteListener, boolean forceNotifyChanged) {
    }

    /**
     * Default handling declines every click by returning false.
     */
    protected boolean onFileClick(int position, View view, KGRecyclerView.ViewHolder viewHolder, MusicCloudFile file, int itemViewType) {
        return false;
    }
}
