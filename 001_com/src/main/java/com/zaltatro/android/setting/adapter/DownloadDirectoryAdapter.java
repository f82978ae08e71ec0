/*
 * Lists directory names as rows with a folder icon. When showBackEntry is set, row 0 gets a return
 * icon instead, and the last row is marked by switching which of two dividers is visible. Row
 * views are recycled through a ViewHolder2 kept in the view tag.
 */
package com.zaltatro.android.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DownloadDirectoryAdapter extends AbstractKGAdapter<String> {

    private Context context;
    private HashSet<String> selectedPaths;
    private String rootDir;
    private boolean showBackEntry;
    private List<String> folderPaths;

    /**
     * paths are the displayed items. The other arguments are stored as given, and rootDir is read
     * from the SD card path at construction.
     */
    public DownloadDirectoryAdapter(Context context, ArrayList<String> paths, ArrayList<String> folderPaths, boolean showBackEntry) {
        super(paths);
        this.context = context;
        this.showBackEntry = showBackEntry;
        this.rootDir = DisplayUtils.getSdcardPath();
        this.folderPaths = folderPaths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.custom_download_directory_item, null);
            holder = new ViewHolder2();
            holder.icon = (SkinBasicTransIconBtn) convertView.findViewById(R.id.scan_folder_icon);
            holder.title = (TextView) convertView.findViewById(R.id.scan_folder_text);
            holder.tip = (TextView) convertView.findViewById(R.id.scan_tip_text);
            holder.dividerOne = convertView.findViewById(R.id.scan_divider_one);
            holder.dividerTwo = convertView.findViewById(R.id.scan_divider_two);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        holder.title.setText(getItem(position));

        // The icon is set on every bind because a recycled view may still carry the return icon
        // from row 0.
        if (showBackEntry) {
            if (position == 0) {
                holder.icon.setImageResource(R.drawable.setting_download_catalogue_return_ic);
            } else {
                holder.icon.setImageResource(R.drawable.setting_download_catalogue_folder_ic);
            }
        } else {
            holder.icon.setImageResource(R.drawable.setting_download_catalogue_folder_ic);
        }
        holder.icon.setSkinColorType(SkinColorType.BASIC_WIDGET);

        // The last row shows dividerTwo instead of dividerOne. For example, with 4 items, row 3
        // gets dividerTwo.
        if (position == getCount() - 1) {
            holder.dividerTwo.setVisibility(View.VISIBLE);
            holder.dividerOne.setVisibility(View.GONE);
        } else {
            holder.dividerTwo.setVisibility(View.GONE);
            holder.dividerOne.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setSelectedPaths(HashSet<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    /**
     * Holds a row's child views, found once when the row is inflated.
     */
    class ViewHolder2 {
        SkinBasicTransIconBtn icon;
        TextView title;
        TextView tip;
        View dividerOne;
        View dividerTwo;
    }

}
