/*
 * Renders the header rows for songs grouped by folder, on top of the shared MagicEyeGroupAdapter
 * row logic. At construction it loads a map from folder to a configured display name. getGroupView
 * uses that map to replace a folder's title and pick its icon. setGroups uses the map to move
 * mapped folders ahead of the others, carries each folder's false expanded flag over by folder
 * path, then hands the list to the base class, which rebuilds row positions.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.viper.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderGroupAdapter extends MagicEyeGroupAdapter {
    /**
     * Maps a folder key or path to its configured display name; the constructor replaces this
     * initial empty map, and isCustomFolder and the sort both check it for null.
     */
    private Map<String, String> customFolderNames = new HashMap<>();

    public FolderGroupAdapter(MagicEyeBaseFragment fragment) {
        super(fragment);
        // The returned instance is discarded; the call runs before getConfigFolders reads the
        // configured folders.
        ScanUtil.getInstance(context);
        customFolderNames = ScanUtil.getConfigFolders();
    }

    @Override
    protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated and its child views cached in a holder stored
        // as the view tag, while a recycled row takes the holder back from its tag.
        FolderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new FolderViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.kg_magic_eye_folder_group_item, parent, false);
            holder.icon = (SkinBasicIconBtn) view.findViewById(androidx.media.R.id.icon);
            holder.checkboxContainer = view.findViewById(R.id.checkbox_container);
            holder.checkBox = (SkinCustomPartialCheckbox) view.findViewById(R.id.checkBox);
            holder.subtitle = (TextView) view.findViewById(R.id.line2);
            holder.folderName = (TextView) view.findViewById(R.id.folder_name);
            holder.folderPath = (TextView) view.findViewById(R.id.folder_path);
            holder.sdcardIcon = view.findViewById(R.id.sdcard_icon);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FolderViewHolder) view.getTag();
        }
        MagicEyeBaseFragment.SongGroupItem group = (MagicEyeBaseFragment.SongGroupItem) getItem(groupPosition);
        SongEntity song = group.song;
        String path = song.getFolderKey();
        // This selection count drives both the checkbox state set in bindCheckBox and the suffix
        // added to the subtitle below.
        int selectedCount = LocalMusicEditModeManager.getInstance().getSelectedCountByArtist(path);
        bindCheckBox(holder.checkboxContainer, holder.checkBox, group, selectedCount);
        bindArrow(holder.arrow, group.expanded);

        String title = song.getFolderName();
        String folderPath = song.getFolderKey();
        // A configured folder's title comes from the map and is also written back into the song
        // entity as its display name, so the entity keeps that name after the row is bound.
        if (isCustomFolder(folderPath)) {
            title = customFolderNames.get(folderPath);
            song.setDisplayName(title);
        }

        holder.icon.setRefreshOnDrawableStateChanged(false);
        // Icons are chosen in order, and the app-name check uses the possibly replaced title, so a
        // configured folder whose mapped name equals the app name gets the first icon, not the
        // configured-folder icon.
        if (context.getString(com.qq.e.R.string.app_name).equals(title)) {
            holder.icon.setImageResource(R.drawable.kg_folder_list_kugou_icon);
        } else if (isCustomFolder(folderPath)) {
            holder.icon.setImageResource(R.drawable.kg_folder_list_competitor_icon);
        } else {
            holder.icon.setImageResource(R.drawable.kg_folder_list_other_icon);
        }
        holder.folderPath.setVisibility(View.VISIBLE);
        holder.folderPath.setText(song.getFolderPath());
        // The SD card marker shows only when the folder path is outside SDCARD_ROOT_PATH; if
        // either value is null it stays hidden. Both branches set visibility because the row may
        // be recycled.
        if (song.getFolderPath() != null && CommonConstants.SDCARD_ROOT_PATH != null
                && !song.getFolderPath().startsWith(CommonConstants.SDCARD_ROOT_PATH)) {
            holder.sdcardIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sdcardIcon.setVisibility(View.GONE);
        }

        holder.folderName.setText(title);
        int songCount = group.getSongCount();
        String songCountString = context.getString(R.string.numofsongs, String.valueOf(songCount));
        // With 12 songs and 3 selected, the count text gets a suffix carrying 3; with none
        // selected only the plain count is shown.
        if (selectedCount > 0) {
            songCountString += "，已选" + selectedCount + "首";
        }
        holder.subtitle.setText(songCountString);

        return view;
    }

    /**
     * True only when the map exists and contains the given key; a null map means no folder is
     * treated as configured.
     */
    private boolean isCustomFolder(String path) {
        return !(customFolderNames == null
                || customFolderNames.keySet() == null
                || !customFolderNames.keySet().contains(path));
    }

    @Override
    public void setGroups(List<? extends GroupItem> groups) {
        // Sorting happens first and in place on the caller's list. keepExpandStatus must run
        // before super.setGroups, because it reads this.groups while it still holds the old
        // groups, which the base class then clears.
        sortCustomFoldersFirst(groups);
        keepExpandStatus(this.groups, (List<GroupItem>) groups, new KeyExtractor() {
            @Override
            public Object extractKey(GroupItem item) {
                // Folders are matched across reloads by folder path, so a rebuilt group for the
                // same path gets expanded false if the old one had it.
                return ((MagicEyeBaseFragment.SongGroupItem) item).song.getFolderPath();
            }
        });
        super.setGroups(groups);
    }

    private void sortCustomFoldersFirst(List<? extends GroupItem> groups) {
        // Lists with fewer than two groups, or with no map, keep their given order.
        if (customFolderNames != null
                && customFolderNames.keySet() != null
                && groups != null && groups.size() >= 2) {
            Collections.sort(groups, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    GroupItem g1 = (GroupItem) o1;
                    GroupItem g2 = (GroupItem) o2;
                    return compareFolders(g1, g2);
                }

                public int compareFolders(GroupItem one, GroupItem another) {
                    SongEntity song1 = ((MagicEyeBaseFragment.SongGroupItem) one).song;
                    SongEntity song2 = ((MagicEyeBaseFragment.SongGroupItem) another).song;
                    // The mapping only matters when neither folder name equals the fixed literal.
                    // Then a mapped path sorts before an unmapped one: comparing plain A with
                    // mapped B returns 1, so B moves ahead. Every other pair compares as 0.
                    if (!song1.getFolderName().equals("酷狗音乐") && !song2.getFolderName().equals("酷狗音乐")) {
                        if (!isInCustomMap(song1) && isInCustomMap(song2)) {
                            return 1;
                        } else if (isInCustomMap(song1) && !isInCustomMap(song2)) {
                            return -1;
                        }
                    }
                    return 0;
                }

                private boolean isInCustomMap(SongEntity song) {
                    // Sorting looks up the folder path here, while rendering in isCustomFolder
                    // looks up the folder key.
                    return customFolderNames.keySet().contains(song.getFolderPath());
                }
            });
        }
    }

    /**
     * Caches the row's child views so that a recycled row skips the findViewById lookups.
     */
    class FolderViewHolder {
        View checkboxContainer;
        SkinCustomPartialCheckbox checkBox;
        SkinBasicIconBtn icon;
        TextView subtitle;
        TextView folderName;
        TextView folderPath;
        View sdcardIcon;
        ImageView arrow;
    }
}
