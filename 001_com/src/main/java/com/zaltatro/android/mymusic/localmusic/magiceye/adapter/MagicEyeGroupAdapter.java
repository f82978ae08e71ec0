/*
 * Flattens a list of song groups into one list adapter, where each group takes a header row
 * followed by its song rows. setGroups copies the groups, then updateGroupPositions records each
 * header's row index and the total row count. getCount, getItem, getItemViewType and the
 * SectionIndexer methods all read those cached values. getView sends header rows to getGroupView,
 * which subclasses override, and song rows to a SongItem bound here. Play state is stored by
 * onItemStateChanged and read when song rows are bound, and clicks are forwarded to one of two
 * listeners.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MagicEyeGroupAdapter extends BaseAdapter implements View.OnClickListener, SectionIndexer,
        SelectionActions, ClickHandler, ItemStateListener {
    protected Context context;
    /**
     * The adapter's own list; setGroups copies into it rather than holding the caller's list.
     */
    protected List<GroupItem> groups = new ArrayList<>();
    // 记录所有group要加载的diaplay position
    private List<Integer> groupPositions = new ArrayList<>();
    private int totalSongs;
    private boolean changeGroupVisible;
    private View.OnClickListener changeGroupClickListener;
    protected MagicEyeBaseFragment fragment;
    protected LayoutInflater inflater;
    /**
     * Total rows across headers and visible song rows; only updateGroupPositions changes it.
     */
    private int count;
    private View.OnClickListener itemClickListener;
    /**
     * Play state pushed by onItemStateChanged and read in getChildView to mark the playing song.
     */
    private long playingMusicId;
    private boolean playState;
    private boolean useCustomPlayState;

    public MagicEyeGroupAdapter(MagicEyeBaseFragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setClickHandler(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onItemStateChanged(long playingMusicId, boolean playState, boolean useCustomPlayState) {
        this.playingMusicId = playingMusicId;
        this.playState = playState;
        this.useCustomPlayState = useCustomPlayState;
    }

    protected void checkMainThread() {
        // The thread check runs only in debug mode; otherwise modifications from any thread pass
        // through.
        if (DebugLog.isDebugMode() && Thread.currentThread() != KGCommonApplication.getMainThread()) {
            throw new RuntimeException("Make sure the content of your adapter is modified from UI thread");
        }
    }

    @Override
    public void setSelectable(boolean selectable) {
        changeGroupVisible = selectable;
    }

    @Override
    public void setActionListener(View.OnClickListener listener) {
        this.changeGroupClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a group header and type 1 a song row, matching getItemViewType.
        return 2;
    }

    public void setGroups(List<? extends GroupItem> groups) {
        checkMainThread();
        // Passing the adapter's own list returns early, because clearing it first would also empty
        // the list addAll copies from.
        if (this.groups == groups) {
            return;
        }
        this.groups.clear();
        // A null list leaves the adapter with no groups and a count of 0.
        if (groups != null) {
            this.groups.addAll(groups);
        }
        // Positions are rebuilt before the fragment re-reads its sections, so it already sees the
        // new getCount().
        updateGroupPositions();
        fragment.resetSection();
    }

    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            return getGroupView(position, convertView, parent);
        } else if (type == 1) {
            return getChildView(position, convertView, parent);
        }
        return null;
    }

    /**
     * Sets the tri-state box from how many of the group's songs are selected: 2 of 5 shows
     * partial, 5 of 5 is checked, 0 is unchecked. The listener is set on every bind, replacing the
     * one from the row's earlier group, so a recycled row acts on its current group.
     */
    protected void bindCheckBox(View clickLayout, final SkinCustomPartialCheckbox checkBox, final GroupItem item,
                                int checkedCount) {
        if (checkBox == null || item == null)
            return;
        if (checkedCount == 0) {
            checkBox.setChecked(false);
        } else if (checkedCount == item.getSongCount()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setPartial();
        }

        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box deselects every song in the group; any state where isChecked is
                // false selects them all.
                if (checkBox.isChecked()) {
                    LocalMusicEditModeManager.getInstance().deselectMusics(item.songs);
                    checkBox.setChecked(false);
                } else {
                    LocalMusicEditModeManager.getInstance().selectMusics(item.songs);
                    checkBox.setChecked(true);
                }
            }
        });
    }

    protected void bindArrow(ImageView arrow, boolean expanded) {
        if (expanded) {
            arrow.setImageResource(R.drawable.kg_localmusic_group_item_arrow_down);
        } else {
            arrow.setImageResource(R.drawable.kg_localmusic_group_item_arrow_up);
        }

        // The tint is applied to the drawable fetched after setImageResource, so it colours the
        // arrow just set with the skin's widget colour.
        Drawable drawable = arrow.getDrawable();
        SkinEngine.getInstance();
        drawable.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET)));
    }

    /**
     * Carries the non-expanded state across a reload. Keys of old groups whose expanded flag is
     * false are collected, and any new group with one of those keys gets expanded set to false.
     * New groups with unseen keys keep their own flag. Nothing changes if either list is null or
     * empty, or no extractor is given.
     */
    protected void keepExpandStatus(List<GroupItem> oldGroups, List<GroupItem> newGroups, KeyExtractor keyExtractor) {
        // 记住旧列表中expanded为false的group，新列表中key相同的group也置为false
        long t = System.currentTimeMillis();
        if (oldGroups != null && newGroups != null && !oldGroups.isEmpty() && !newGroups.isEmpty() && keyExtractor != null) {
            Set<Object> expandedIds = new HashSet<>();
            for (GroupItem old : oldGroups) {
                if (!old.expanded) {
                    expandedIds.add(keyExtractor.extractKey(old));
                }
            }
            for (GroupItem newGroup : newGroups) {
                if (expandedIds.contains(keyExtractor.extractKey(newGroup))) {
                    newGroup.expanded = false;
                }
            }
            DebugLog.log("lzm", getClass().getSimpleName() + "-keepExpandStatus time: " + (System.currentTimeMillis() - t));
        } else {
            DebugLog.log("lzm", getClass().getSimpleName() + "-keepExpandStatus, pass");
        }
    }

    /**
     * Builds or reuses a SongItem and binds the song at the ChildItem's index within its group's
     * list.
     */
    private View getChildView(int position, View convertView, ViewGroup parent) {
        SongItem child;
        if (convertView == null) {
            child = new SongItem(context);
        } else {
            child = (SongItem) convertView;
        }

        // getItem returns null for a row that maps to no song; that row still gets the
        // change-group setup below.
        ChildItem item = (ChildItem) getItem(position);
        if (item != null) {
            if (DebugLog.isDebug)
                DebugLog.logE("MagicEyeExpandableListViewAdapter", "child != null");
            int index = item.getPosition();
            LocalMusic music = (LocalMusic) item.getGroup().getSongs().get(index);
            child.setEditMode(true);
            child.setShowDivider(true);
            child.bindData(music, 7);

            child.setCurIsPlaying(false);
            child.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE));
            if (MusicCloudManager.getInstance().isCloudMusicEntity((KGMusic) music)) {
                child.setIsCloudMusic(true);
            } else {
                child.setIsCloudMusic(false);
            }

            // Only the song whose id equals the stored playingMusicId is marked. Its playing flag
            // comes from the pushed state when useCustomPlayState is set, otherwise from the
            // playback service.
            if (music.getMusicId() == playingMusicId) {
                boolean playState = useCustomPlayState ? this.playState : PlaybackServiceUtil.isPlaying();
                child.updatePlayingState(true, playState);
            } else {
                child.updatePlayingState(false, false);
            }
            // The left icon area carries its LocalMusic as the tag and reaches the click handler
            // through onClick.
            child.getLeftIconContainer().setOnClickListener(this);
            child.getLeftIconContainer().setTag(music);
        }

        // The change-group button is tagged with the ChildItem, possibly null, which the action
        // listener receives through the clicked view.
        child.getChangeGroupBtn().setTag(item);
        if (changeGroupVisible) {
            child.setChangeGroupVisible(true);
            child.getChangeGroupBtn().setOnClickListener(this);
        } else {
            child.setChangeGroupVisible(false);
        }
        return child;
    }

    /**
     * 获取指定位置的group或者child
     */
    @Override
    public Object getItem(int position) {
        // Scans for the last group whose header row is at or before the position. With headers at
        // 0 and 4, row 2 stops at index 1, steps back to group 0 and becomes song index 2-0-1=1;
        // row 4 is the second header itself. Callers pass a row from 0 to getCount()-1, and at
        // least one group must exist.
        int groupIndex = 0;
        while (groupIndex < groupPositions.size() && groupPositions.get(groupIndex) <= position) {
            groupIndex++;
        }
        groupIndex--;
        int groupStartPosition = groupPositions.get(groupIndex);
        GroupItem group = groups.get(groupIndex);
        if (groupStartPosition == position) {
            return group;
        } else {
            List<LocalMusic> songs = group.songs;
            // songIndex counts from the row after the header; the bounds check returns null
            // instead of an item past the group's songs.
            int songIndex = position - groupStartPosition - 1;
            if (songs != null && songIndex >= 0 && songIndex < songs.size()) {
                return new ChildItem(group, songIndex);
            } else {
                return null;
            }
        }
    }

    @Override
    public Object[] getSections() {
        // Returns no section labels; the two mapping methods below still translate between group
        // indexes and rows.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Clamps the section to a valid group index and returns that group's header row; for
        // example, section 7 with 3 groups returns the third header's row.
        int groupCount = getGroupCount();
        if (sectionIndex < 0) {
            sectionIndex = 0;
        } else if (sectionIndex >= groupCount) {
            sectionIndex = groupCount - 1;
        }
        return groupPositions.get(sectionIndex);
    }

    /**
     * sectionIndex --> group position 上面有分为几个group，sectionIndex也随着分为几个group
     */
    @Override
    public int getSectionForPosition(int position) {
        // Uses the same scan as getItem and returns the index of the group whose header is at or
        // before the row; row 2 with headers at 0 and 4 gives 0.
        int groupIndex = 0;
        while (groupIndex < groupPositions.size() && groupPositions.get(groupIndex) <= position) {
            groupIndex++;
        }
        groupIndex--;
        return groupIndex;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header only if its index is in groupPositions; every other row is a song.
        if (!groupPositions.contains(position))
            // child
            return 1;
        else
            // group
            return 0;
    }

    /**
     * 获取group数目
     */
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * when groups is modified, call updateGroupPositions()
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * Rebuilds header positions, the row count and the song total from groups, in order. Each
     * group adds one header plus getDisplayCount rows: a group of 3 with expanded false and a
     * group of 2 with expanded true give headers at 0 and 4 and a count of 5. getCount and getItem
     * read only these cached values, so they change only when this runs.
     */
    public void updateGroupPositions() {
        count = 0;
        totalSongs = 0;
        if (groups == null)
            return;
        groupPositions = new ArrayList<>(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            GroupItem item = groups.get(i);
            groupPositions.add(count);
            count += item.getDisplayCount();
            count++;
            totalSongs += item.getSongCount();
        }
    }

    @Override
    public void onClick(View view) {
        // A view with id change_group_item goes to the action listener, and every other clicked
        // view goes to the click handler. If the matching listener is not set, the click is
        // ignored.
        if (view.getId() == R.id.change_group_item) {
            if (changeGroupClickListener != null) {
                changeGroupClickListener.onClick(view);
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    }

    /**
     * One group of songs with its expanded flag, which starts true, and an optional key.
     */
    public static class GroupItem {
        protected List<LocalMusic> songs;
        protected boolean expanded = true;
        protected String key;

        public GroupItem(List<LocalMusic> songs) {
            this.songs = songs;
        }

        /**
         * With expanded true the group contributes no song rows; with expanded false it
         * contributes one row per song.
         */
        public int getDisplayCount() {
            if (expanded)
                return 0;
            return getSongCount();
        }

        public int getSongCount() {
            return songs == null ? 0 : songs.size();
        }

        public void toggleExpanded() {
            expanded = !expanded;
        }

        public List<LocalMusic> getSongs() {
            return songs;
        }

        public String getKey() {
            return key;
        }

        /**
         * Two groups are equal only if they are the same object or both have non-empty, equal
         * keys; groups without keys never equal each other.
         */
        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            if (this == other) {
                return true;
            }
            if (other instanceof GroupItem) {
                GroupItem otherGroup = (GroupItem) other;
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(otherGroup.getKey()))
                    return false;
                return key.equals(otherGroup.getKey());
            }
            return false;
        }
    }

    /**
     * Identifies a song row as a group plus the song's index in that group's list; getItem builds
     * a new one on each call.
     */
    public static class ChildItem {
        protected GroupItem group;
        protected int position;

        public ChildItem(GroupItem group, int position) {
            this.group = group;
            this.position = position;
        }

        public GroupItem getGroup() {
            return group;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Supplies the key keepExpandStatus uses to match groups across lists; the subclasses return
     * either the group key or the folder path.
     */
    interface KeyExtractor {
        Object extractKey(GroupItem item);
    }

}
