/*
 * Binds one backup-folder row in a RecyclerView: folder name, song count, path, a tinted icon
 * background and a selection checkbox. When the folder's dirName is a key in pathNames, the mapped
 * value replaces the shown path. A checkbox click flips the item's selection and asks
 * MusicCloudManager whether the new state is allowed. If it is, the checkbox shows the new state;
 * if not, the old state is restored and a toast is shown.
 */
package com.zaltatro.android.musiccloud.ui;

import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.BackupMusicItem;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.Map;

public class PathViewHolder extends KGRecyclerView.ViewHolder<BackupMusicItem> {

    private DelegateFragment fragment;
    private TextView nameText;
    private TextView countText;
    private TextView pathText;
    private ImageView iconView;
    private KGSlideMenuSkinLayout checkBox;
    private ColorFilter colorFilter;
    private Map<String, String> pathNames;

    public PathViewHolder(DelegateFragment fragment, View itemView, Map<String, String> pathNames) {
        super(itemView);
        this.fragment = fragment;
        this.pathNames = pathNames;
        nameText = itemView.findViewById(R.id.folder_name);
        countText = itemView.findViewById(R.id.folder_count);
        pathText = itemView.findViewById(R.id.folder_path);
        iconView = itemView.findViewById(androidx.media.R.id.icon);
        checkBox = itemView.findViewById(R.id.sub_checkbox);
        // The listener reads the bound item from the checkbox tag, so bindData must set the tag
        // before any click can be handled.
        checkBox.setOnClickListener(clickListener);
        colorFilter = SkinEngine.createTintFilter(SkinEngine.getInstance().getAlphaColor(SkinColorType.BASIC_WIDGET, 0.6f));
    }

    @Override
    public void bindData(BackupMusicItem data, int adapterPosition) {
        super.bindData(data, adapterPosition);
        SongEntity music = data.getMusic();
        nameText.setText(music.getName());
        // The count is followed by "首" and two spaces.
        countText.setText(music.getSongCount() + "首  ");
        pathText.setText(music.getPath());

        String path = music.getPath();
        String name = music.getName();
        String dirName = music.getDirName();
        // The mapped value is shown in pathText only; the shared SongEntity keeps its own path.
        if (hasMappedName(dirName)){
            pathText.setText(pathNames.get(dirName));
        }

        // The background is primary text at 4% alpha. It is set on every bind so that recycled
        // rows do not keep an older color.
        int defaultColor = SkinEngine.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT,0.04f);
        iconView.setBackgroundColor(defaultColor);
        iconView.setVisibility(View.VISIBLE);

        checkBox.setChecked(data.isSelected());
        checkBox.setSpecialPagePaletteEnable(true);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.updateSkin();
        // The tag ties the checkbox to the current item, and rebinding a recycled holder replaces
        // it.
        checkBox.setTag(data);
    }

    private boolean hasMappedName(String dirName) {
        // With a null map, the folder's own path is always shown.
        return pathNames != null && pathNames.keySet() != null && pathNames.keySet().contains(dirName);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is flipped first so that settingAllows judges the proposed state. If
            // it refuses, the old value is restored and the checkbox is left untouched, so it
            // still shows the old state alongside the toast.
            BackupMusicItem data = (BackupMusicItem) checkBox.getTag();
            boolean selected = data.isSelected();
            data.setSelected(!selected);
            boolean enable = MusicCloudManager.getInstance().settingAllows(data);
            if (enable) {
                checkBox.setChecked(data.isSelected());
                checkBox.updateSkin();
            } else {
                data.setSelected(selected);
                fragment.showToast("至少要选择一个本地文件夹");
            }
        }
    };
}
