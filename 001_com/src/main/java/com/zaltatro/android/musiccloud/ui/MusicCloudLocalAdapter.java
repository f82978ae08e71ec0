/*
 * Backs a list of local songs whose rows can be checked for upload. The adapter keeps its own copy
 * of the songs plus six lists of row positions: uploaded, uploading, missing, unsupported,
 * oversize and vpr. A position in any of these lists cannot be selected, is drawn with a locked
 * checkbox and a hint text, and is reported to the list as disabled. Selection is held in
 * selectedPositions together with the allSelected flag, which toggleSelection and toggleSelectAll
 * keep in step. getView rebuilds each row's state from these lists on every bind, so callers
 * change the lists and then call notifyDataSetChanged.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.widget.songItem.MusicCloudLocalItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicCloudLocalAdapter extends BaseAdapter {

    private Context context;

    // 本地歌曲列表
    private List<LocalMusic> songs = new ArrayList<LocalMusic>();

    // 是否全选
    private boolean allSelected;

    // 当前已选中的项
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    // 已上传的项
    private List<Integer> uploadedPositions = new ArrayList<Integer>();
    // 正在上传的项
    private List<Integer> uploadingPositions = new ArrayList<Integer>();

    // 当前主题的颜色
    private int themeColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);

    // 无效的项
    private List<Integer> missingPositions = new ArrayList<Integer>();
    private List<Integer> unsupportedPositions = new ArrayList<Integer>();
    private List<Integer> oversizePositions = new ArrayList<Integer>();

    /**
     * Rows listed here show the "vpr格式" hint and, like the other status lists, cannot be selected.
     */
    private List<Integer> vprPositions = new ArrayList<Integer>();

    /**
     * These are pixel values converted in the constructor from 16, 18 and 20 dp; alternateLayout
     * picks the small value instead of the medium one for right-side spacing.
     */
    private int smallMargin;
    private int mediumMargin;
    private int largeMargin;
    private boolean alternateLayout;
    private QualityIconHelper qualityHelper;

    public MusicCloudLocalAdapter(Context context) {
        this.context = context;
        smallMargin = DisplayUtils.dip2px(context, 16.0f);
        mediumMargin = DisplayUtils.dip2px(context, 18.0f);
        largeMargin = DisplayUtils.dip2px(context, 20.0f);
        qualityHelper = QualityIconHelper.getInstance(context);
    }

    /**
     * The check runs only while debug logging is on, so in other builds a call from another thread
     * passes silently; setSongs is the only shown caller.
     */
    protected void checkUiThread() {
        if (DebugLog.isDebugEnabled()) {
            if (Thread.currentThread() != KGCommonApplication.getMainThread())
                throw new RuntimeException(
                        "Make sure the content of your adapter is modified from UI thread");
        }
    }

    public void setAlternateLayout(boolean alternateLayout) {
        this.alternateLayout = alternateLayout;
    }

    /**
     * Entries are copied into the adapter's own list, so later edits to the caller's list are not
     * seen until setSongs is called again. Passing the adapter's own list returns at once, because
     * clearing first would also empty the source. A null argument leaves the list empty. Selection
     * and the status lists are not reset, and no redraw is triggered.
     */
    public void setSongs(List<LocalMusic> songs) {
        this.checkUiThread();

        if (this.songs == songs) {
            return;
        }

        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * This returns the live list, so a caller's edits change the adapter's selection directly.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void clearSelection() {
        allSelected = false;
        selectedPositions.clear();
    }

    /**
     * Walks the songs in list order and keeps those whose index is selected, so the result follows
     * list order rather than click order. Selected positions past the end of the list are simply
     * not matched.
     */
    public List<LocalMusic> getSelectedSongs() {
        List<LocalMusic> list = new ArrayList<LocalMusic>();
        for (int i = 0; i < songs.size(); i++) {
            LocalMusic entity = songs.get(i);
            if (selectedPositions.contains(i)) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * The caller's list reference is stored, not copied, so the caller's later edits show up on
     * the next bind or selectability check; the other status setters behave the same way.
     */
    public void setUploadedPositions(List<Integer> positions) {
        this.uploadedPositions = positions;
    }

    public List<Integer> getUploadedPositions() {
        return uploadedPositions;
    }

    public List<Integer> getUploadingPositions() {
        return uploadingPositions;
    }

    public void setUploadingPositions(List<Integer> uploadingPositions) {
        this.uploadingPositions = uploadingPositions;
    }

    public List<Integer> getMissingPositions() {
        return missingPositions;
    }

    public void setMissingPositions(List<Integer> missingPositions) {
        this.missingPositions = missingPositions;
    }

    public List<Integer> getUnsupportedPositions() {
        return unsupportedPositions;
    }

    public void setUnsupportedPositions(List<Integer> unsupportedPositions) {
        this.unsupportedPositions = unsupportedPositions;
    }

    public List<Integer> getOversizePositions() {
        return oversizePositions;
    }

    public void setOversizePositions(List<Integer> oversizePositions) {
        this.oversizePositions = oversizePositions;
    }

    public List<Integer> getVprPositions() {
        return vprPositions;
    }

    public void setVprPositions(List<Integer> vprPositions) {
        this.vprPositions = vprPositions;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields null instead of throwing.
        if (songs == null || position < 0 || position >= songs.size()) {
            return null;
        }

        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            // The Integer cast selects remove(Object); without it the call would remove by index
            // instead of by value.
            selectedPositions.remove((Integer) position);
        } else {
            selectedPositions.add(position);
        }

        // allSelected is true only when the selected count plus the number of rows in any of the
        // unavailable lists adds up to the song count. Example: 10 songs with 3 uploaded and 7
        // selected gives true.
        int unavailableCount = 0;
        // Each row is counted once, even when it appears in several status lists.
        for (int i = 0; i < songs.size(); i++) {
            if (!isSelectable(i)) {
                unavailableCount++;
            }
        }
        if (selectedPositions.size() + unavailableCount == songs.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
    }

    /**
     * The selection is always cleared first. Turning select-all on adds every selectable index, so
     * 5 songs with index 2 uploading gives [0, 1, 3, 4]. Turning it off leaves the selection
     * empty.
     */
    public void toggleSelectAll() {
        selectedPositions.clear();
        if (allSelected) {
            allSelected = false;
        } else {
            allSelected = true;
            for (int i = 0; i < songs.size(); i++) {
                if (isSelectable(i)) {
                    selectedPositions.add(i);
                }
            }
        }
    }

    /**
     * The same six-list test appears again in getView and in isEnabledPosition, so a new status
     * list has to be added in all three places.
     */
    public boolean isSelectable(int position) {
        return (!uploadedPositions.contains(position))
                && !uploadingPositions.contains(position)
                && !missingPositions.contains(position)
                && !unsupportedPositions.contains(position)
                && !oversizePositions.contains(position)
                && !vprPositions.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to MusicCloudLocalItem, since this adapter only creates
        // that row type.
        MusicCloudLocalItem item = null;
        if (convertView == null) {
            item = new MusicCloudLocalItem(context);
        } else {
            item = (MusicCloudLocalItem) convertView;
        }

        LocalMusic entity = (LocalMusic) getItem(position);

        // These settings are reapplied on every bind because a recycled row may still carry state
        // from a different row.
        item.setEditMode(true);
        item.setShowDivider(true);
        item.setCurIsPlaying(false);
        item.getDragView().setVisibility(View.GONE);

        item.bindItem(entity, 1);
        boolean selectable = true;

        // 已上传 或 上传中 或 不存在 或 不支持 则设为禁用
        boolean disable = uploadedPositions.contains(position)
                || uploadingPositions.contains(position)
                || missingPositions.contains(position)
                || unsupportedPositions.contains(position)
                || oversizePositions.contains(position)
                || vprPositions.contains(position);
        // The checkbox is locked with setIsNotCheck. The else-if chain takes the first matching
        // list, in the order uploaded, uploading, missing, unsupported, oversize, vpr. A position
        // in both the uploaded and missing lists therefore shows "已上传" with a checked box.
        // Uploaded and uploading rows stay checked, while the other four cases are unchecked.
        if (disable) {
            item.getCheckBox().setChecked(true);
            item.getCheckBox().setIsNotCheck(true);
            String hintText = "";
            if (uploadedPositions.contains(position)) {
                hintText = "已上传";
                setItemTextColor(item, false);
            } else if (uploadingPositions.contains(position)) {
                hintText = "上传中";
                setItemTextColor(item, false);
            } else if (missingPositions.contains(position)) {
                hintText = "文件不存在";
                setItemTextColor(item, false);
                item.getCheckBox().setChecked(false);
            } else if (unsupportedPositions.contains(position)) {
                hintText = "不支持格式";
                setItemTextColor(item, false);
                item.getCheckBox().setChecked(false);
            } else if (oversizePositions.contains(position)) {
                hintText = "文件超过300M";
                setItemTextColor(item, false);
                item.getCheckBox().setChecked(false);
            } else {
                hintText = "vpr格式";
                setItemTextColor(item, false);
                item.getCheckBox().setChecked(false);
            }
            item.setUploadedHint(true, hintText);
            selectable = false;
        } else {
            setItemTextColor(item, true);
            item.getCheckBox().setIsNotCheck(false);
            item.setUploadedHint(false, "");

            // While allSelected is set, every enabled row is drawn checked, whatever
            // selectedPositions holds.
            if (!allSelected) {
                if (selectedPositions.contains(position)) {
                    item.getCheckBox().setChecked(true);
                } else {
                    item.getCheckBox().setChecked(false);
                }
            } else {
                item.getCheckBox().setChecked(true);
            }
            selectable = true;
        }

        // Disabled rows drop the content's right margin and pad the hint text on the right
        // instead. Enabled rows keep a right margin of smallMargin in the alternate layout, or
        // mediumMargin otherwise. The cast assumes the content sits inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getSongItemContent().getLayoutParams();
        if (!selectable) {
            params.setMargins(0, 0, 0, 0);
            if (alternateLayout) {
                item.getUploadedHintTv().setPadding(largeMargin, 0, smallMargin, 0);
            } else {
                item.getUploadedHintTv().setPadding(largeMargin, 0, mediumMargin, 0);
            }
        } else {
            if (alternateLayout) {
                params.setMargins(0, 0, smallMargin, 0);
            } else {
                params.setMargins(0, 0, mediumMargin, 0);
            }
        }
        item.getSongItemContent().setLayoutParams(params);
        item.getMusicfeesChargeView().setVisibility(View.GONE);
        KGFile file = entity.getKgFile();
        item.getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The file's quality code is first turned into an icon index, and that index picks the
        // bitmap.
        item.getQualityIcon().setImageBitmap(qualityHelper.getBitmapForCode(qualityHelper.toIconIndex(file.getQuality())));
        return item;
    }

    @Override
    public void notifyDataSetChanged() {
        // The theme color is reread from the skin engine before the list redraws, so a skin change
        // is picked up.
        updateThemeColor();
        super.notifyDataSetChanged();
    }

    public void updateThemeColor() {
        themeColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false here stops the list from treating rows in any status list as clickable
        // items.
        return isEnabledPosition(position);
    }

    private boolean isEnabledPosition(int position) {
        // 已上传 或 上传中 或 不存在 或 不支持 则设为禁用
        boolean disable = uploadedPositions.contains(position)
                || uploadingPositions.contains(position)
                || missingPositions.contains(position)
                || unsupportedPositions.contains(position)
                || oversizePositions.contains(position)
                || vprPositions.contains(position);
        return !disable;
    }

    /**
     * 设置item字体的颜色
     */
    private void setItemTextColor(MusicCloudLocalItem item, boolean enableText) {
        // Disabled rows use the disabled text color for both the song name and the singer name.
        // Enabled rows use the primary color for the song name and the secondary color for the
        // singer. Colors are read from the skin engine on each call, so they follow the current
        // skin.
        if (!enableText) {
            item.getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            item.getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            item.getSongNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            item.getSingerNameView().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }
    }
}
