/*
 * Lets the user pick the download folder from the storage volumes found on the device, or open a
 * separate screen to set a custom one. onCreate runs initData, which builds the volume list and
 * reads the saved folder, then initViews, which builds one row with a check box per volume.
 * Checking a box saves that row's path to the audio settings, tells the download holder and sends
 * a broadcast. On return from the custom-path screen, onActivityResult re-reads the setting and
 * syncs the boxes. The row arrays stay index-aligned so that skin changes can re-tint each row.
 */
package com.zaltatro.android.setting.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 显示下载目录
 */
public class ShowDownloadedPathFragment extends KGSwipeBackActivity {
    private LinearLayout defaultDirLayout;
    private TextView manualSetText;
    private TextView currentDirText;
    private TextView currentDirDescText;
    /**
     * One check box per row, in the same order as storagePaths, itemViews and itemDrawables;
     * onSkinChanged relies on this shared indexing.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Tag of the box most recently checked; the unchecked branch of the listener uses it to stop
     * that box from being cleared, so the boxes act like a radio group.
     */
    private String selectedDir;
    private String currentDir;
    private ManualSetClickListener clickListener;
    /**
     * True once currentDir equals one of the rows' default paths; when false the current-folder
     * text is shown because no box represents it.
     */
    boolean dirMatched = false;
    private String sdcardPath;
    private ArrayList<String> storagePaths;
    /**
     * Stays null when no sdcard path is found, because initData only allocates it in the else
     * branch; onSkinChanged checks for null.
     */
    private View[] itemViews;
    private Drawable defaultCheckDrawable;
    private Drawable[] itemDrawables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_downloaded_path_fragment);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.title_show_download_path);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightButtonVisible(false);

        // initData must run first: initViews reads storagePaths, itemViews, clickListener and
        // defaultCheckDrawable, which it sets.
        initData();
        initViews();

    }

    private void initData() {
        checkBoxes = new ArrayList<CheckBox>();
        clickListener = new ManualSetClickListener();
        sdcardPath = DisplayUtils.getSdcardPath();
        currentDir = com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getDownloadedFolder();
        // With no sdcard path the list is left empty, so initViews builds no rows and only the
        // current-folder text and manual-set entry remain.
        if (sdcardPath == null) {
            showToast(R.string.sdcard_missing_title);
            storagePaths = new ArrayList<String>();
        } else {
            storagePaths = AudioPlaybackUtils.getScanPaths(false);
            //移除无效路径
            removeInvalidPaths();
            // Sized after invalid paths are removed so that each index matches a row built in
            // initViews.
            itemViews = new View[storagePaths.size()];
        }
        // Acts as a template; initViews gives each row its own mutated copy.
        defaultCheckDrawable = getResources().getDrawable(R.drawable.check_box_download_dir_defaut);
    }

    private void initViews() {
        defaultDirLayout = ((LinearLayout) findViewById(R.id.rg_default_dir_select));

        manualSetText = ((TextView) findViewById(R.id.tv_manually_set));
        manualSetText.setOnClickListener(clickListener);
        currentDirText = (TextView) findViewById(R.id.tv_current_download_dir);
        currentDirText.setText("当前目录：" + currentDir);
        currentDirDescText = (TextView) findViewById(R.id.tv_descripe_current_download_dir);

        itemDrawables = new Drawable[storagePaths.size()];
        for (int i = 0; i < storagePaths.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_downloaded_path_radio_button, null);
            itemViews[i] = layout;
            TextView tv_descripe = (TextView) layout.findViewById(R.id.tv_descripe);
            TextView tv_descripe_sec = (TextView) layout.findViewById(R.id.tv_descripe_sec);
            ProgressBar pb_memory_space = (ProgressBar) layout.findViewById(R.id.pb_memory_space);
            TextView tv_default_path = (TextView) layout.findViewById(R.id.tv_default_path);
            View view_cutting_line = (View) layout.findViewById(R.id.view_cutting_line);
            TextView tv_tip = (TextView) layout.findViewById(R.id.tv_tip);
            CheckBox cb_selector = (CheckBox) layout.findViewById(R.id.cb_selector);
            // A new, mutated copy per row keeps each row's color filter separate, so tinting one
            // box cannot change the shared constant state of another.
            itemDrawables[i] = defaultCheckDrawable.getConstantState().newDrawable().mutate();
            cb_selector.setButtonDrawable(tintDrawable(itemDrawables[i]));
            // On API 19 and above only the first volume uses the root-level folder; every later
            // volume uses the app's own Android/data folder and shows a tip. Below 19 every volume
            // uses the root-level folder.
            if (Build.VERSION.SDK_INT >= 19) {
                if (i == 0) {
                    //内置sd卡
                    cb_selector.setTag(storagePaths.get(i) + "/vipermusic/download");
                    tv_default_path.setText(storagePaths.get(i) + "/vipermusic/download");
                    tv_tip.setVisibility(View.GONE);
                } else {
                    //外置sd卡，新版本
                    cb_selector.setTag(storagePaths.get(i) + "/Android/data/com.zaltatro.viper/vipermusic/download");
                    tv_default_path.setText(storagePaths.get(i) + "/Android/data/com.zaltatro.viper/vipermusic/download");
                    tv_tip.setVisibility(View.VISIBLE);
                }
            } else {
                //老版本
                cb_selector.setTag(storagePaths.get(i) + "/vipermusic/download");
                tv_default_path.setText(storagePaths.get(i) + "/vipermusic/download");
                tv_tip.setVisibility(View.GONE);
            }
            long totalBytes = getTotalBytes(storagePaths.get(i));
            long availableBytes = getAvailableBytes(storagePaths.get(i));
            // Shows the used share as a percent, e.g. total 64 GB with 16 GB free gives (48 / 64)
            // * 100 = 75. A total of 0 means StatFs failed, so the division is skipped.
            if (totalBytes > 0) {
                pb_memory_space.setProgress((int) ((double) (totalBytes - availableBytes) / totalBytes * 100));
            } else {
                pb_memory_space.setProgress(0);
            }
            cb_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        selectedDir = (String) cb_selector.getTag();
                        currentDir = selectedDir;
                        currentDirText.setText(currentDir);
                        com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().setDownloadedFolder(currentDir);
                        DownloadFacade.setHolderTag(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(), currentDir);
                        com.zaltatro.common.broadcast.BroadcastUtils.send(new Intent("com.zaltatro.viper.setting_downloaded_changed").putExtra("downloaded_folder", currentDir));
                        File file = new FileHelper2(selectedDir);
                        if (!file.exists() || !file.isDirectory()) {
                            file.mkdirs();
                        }
                        for (CheckBox checkBox : checkBoxes) {
                            if (!(((String) checkBox.getTag()).equals(selectedDir))) {
                                checkBox.setChecked(false);
                            }
                        }
                        currentDirDescText.setVisibility(View.GONE);
                        currentDirText.setVisibility(View.GONE);
                    } else {
                        // Stops the active box from being unchecked by a second tap: it is simply
                        // checked again.
                        if (((String) cb_selector.getTag()).equals(selectedDir)) {
                            cb_selector.setChecked(true);
                        }
                    }
                }
            });
            if (i == 0) {
                tv_descripe.setText("内置SD卡");
                tv_descripe_sec.setText("(可用" + formatSize(availableBytes) + ",共" + formatSize(totalBytes) + ")");
            } else {
                tv_descripe.setText("外置SD卡");
                tv_descripe_sec.setText("(可用" + formatSize(availableBytes) + ",共" + formatSize(totalBytes) + ")");
            }
            // The last row has no divider below it.
            if (i == storagePaths.size() - 1) {
                view_cutting_line.setVisibility(View.GONE);
            }
            // A tap anywhere on the row has the same effect as checking its box.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cb_selector.setChecked(true);
                }
            });
            checkBoxes.add(cb_selector);
            defaultDirLayout.addView(layout);
            // Either path form counts as a match, whatever the API level. The listener is already
            // attached, so checking the box here also runs it. Example on API 19+: an
            // external-volume setting of "<root>/vipermusic/download" matches, but the tag is the
            // Android/data path, so the listener saves that tag as the new folder.
            if (((String) storagePaths.get(i) + "/Android/data/com.zaltatro.viper/vipermusic/download").equals(currentDir)
                    || ((String) storagePaths.get(i) + "/vipermusic/download").equals(currentDir)) {
                dirMatched = true;
                selectedDir = (String) cb_selector.getTag();
                cb_selector.setChecked(true);
            }
            // Runs on every pass; dirMatched is never reset within the loop, so after the last row
            // the text is visible only if no row matched.
            if (!dirMatched) {
                currentDirText.setVisibility(View.VISIBLE);
                String status = com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getDownloadedDirDetect();
                if (status.equals("STATUS_ERROR")) {
                    currentDirText.setTextColor(getResources().getColor(R.color.red));
                    currentDirDescText.setVisibility(View.VISIBLE);
                } else {
                    currentDirText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                    currentDirDescText.setVisibility(View.GONE);
                }
            } else {
                currentDirText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Total size is block count times block size; the int count is widened to long for the
     * product. Any StatFs error, such as a path that is not mounted, gives 0.
     */
    private long getTotalBytes(String path) {
        long tatolSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            int totalBlocks = statFs.getBlockCount();
            tatolSize = totalBlocks * blockSize;
        } catch (Exception e) {
            tatolSize = 0;
        }
        return tatolSize;
    }

    /**
     * Same as getTotalBytes but counts the blocks free to the app; errors give 0, so a failed
     * volume reads as 0 free.
     */
    private long getAvailableBytes(String path) {
        long availableSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            int availableBlocks = statFs.getAvailableBlocks();
            availableSize = availableBlocks * blockSize;
        } catch (Exception e) {
            availableSize = 0;
        }
        return availableSize;
    }

    /**
     * Drops entries that start with "/dev/block/" and any path that does not exist, so StatFs and
     * the row paths only see existing paths.
     */
    private void removeInvalidPaths() {
        //移除无效路径
        Iterator<String> iterator = storagePaths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            if (path.startsWith("/dev/block/")) {
                iterator.remove();
            } else {
                FileHelper2 fileHepler = new FileHelper2(path);
                if (!fileHepler.exists()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Tries GB, then MB, then KB, taking the first unit whose value formatted to one decimal is at
     * least 0.1. E.g. 52428800 bytes: GB formats to "0", so it falls to MB, giving "50M". Any
     * exception gives "".
     */
    private String formatSize(long size) {
        try {
            DecimalFormat format = new DecimalFormat("#.#");
            double value1 = (double) size / 1024;
            double value2 = value1 / 1024;
            double value3 = value2 / 1024;
            String result1 = format.format(value3);
            // The formatted text is parsed back so the test uses the rounded value that would be
            // displayed.
            if (format.parse(result1).floatValue() < 0.1) {
                String result2 = format.format(value2);
                if (format.parse(result2).floatValue() < 0.1) {
                    String result3 = format.format(value1);
                    return result3 + "KB";
                } else {
                    return result2 + "M";
                }
            }
            return result1 + "G";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!currentDir.equals(com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getDownloadedFolder())) {
            currentDir = com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getDownloadedFolder();
            currentDirText.setText("当前目录：" + currentDir);
            for (int i = 0; i < checkBoxes.size(); i++) {
                // selectedDir is set before any box changes, so the listener does not re-check the
                // boxes that are unchecked here.
                selectedDir = currentDir;
                // The loop stops at the first match and leaves the boxes after it alone; boxes
                // before it are unchecked. Checking the match also runs the listener, which saves
                // the same folder again. With no boxes the loop never runs and dirMatched keeps
                // its earlier value.
                if (((String) checkBoxes.get(i).getTag()).equals(selectedDir)) {
                    checkBoxes.get(i).setChecked(true);
                    dirMatched = true;
                    break;
                } else {
                    checkBoxes.get(i).setChecked(false);
                    dirMatched = false;
                }
            }
            // No row matches, so the folder came from the custom screen; a trace event is logged
            // and the text is shown in red if folder detection reported STATUS_ERROR.
            if (!dirMatched) {
                //上报统计事件
                com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask et = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(getActivity(), com.zaltatro.framework.statistics.easytrace.TraceEvents.SET_CUSTOM_DOWNLOAD_PATH);
                BackgroundServiceUtil.trackTask(et);
                currentDirText.setVisibility(View.VISIBLE);
                String status = com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getDownloadedDirDetect();
                if (status.equals("STATUS_ERROR")) {
                    currentDirText.setTextColor(getResources().getColor(R.color.red));
                    currentDirDescText.setVisibility(View.VISIBLE);
                } else {
                    currentDirText.setTextColor(getResources().getColor(R.color.gray));
                    currentDirDescText.setVisibility(View.GONE);
                }
            } else {
                currentDirText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles taps on the manual-set text: it makes sure the current folder exists, then opens the
     * custom-path screen with that path, using request code 0.
     */
    private class ManualSetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_manually_set:
                    // Stops a second tap from opening the screen twice; onResume makes the text
                    // clickable again when this screen returns.
                    manualSetText.setClickable(false);

                    File file = new FileHelper2(currentDir);
                    if (!file.exists()) {
                        // The return value is unused. Android creates the app's external files
                        // folder when this is called, before mkdirs builds the current path.
                        getExternalFilesDir(null);
                        file.mkdirs();
                    }
                    Intent intent = new Intent(ShowDownloadedPathFragment.this, CustomDownloadedPathFragment.class);
                    intent.putExtra("current_path", currentDir);
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    }

    public boolean hasMenu() {
        return false;
    }

    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Desktop lyrics are hidden while this screen is in front and shown again when it pauses, but
     * only if they are enabled in settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        manualSetText.setClickable(true);
        //如果桌面歌词是开启状态，则主动隐藏桌面歌词
        if (com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            PlaybackServiceUtil.hideDeskLyric();
            if (DebugLog.isDebug) {
                DebugLog.log("xy-desklyric", "ShowDownloadedPathFragment onResume hideDeskLyric");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //如果是打开状态，则主动显示桌面歌词
        if (com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            PlaybackServiceUtil.showDeskLyric();
            if (DebugLog.isDebug) {
                DebugLog.log("xy-desklyric", "ShowDownloadedPathFragment onPause showDeskLyric");
            }
        }
    }

    /**
     * Hidden again on destroy, after onPause has shown them, whenever the setting is on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //如果是开启状态，则主动隐藏桌面歌词
        if (com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            PlaybackServiceUtil.hideDeskLyric();
            if (DebugLog.isDebug) {
                DebugLog.log("xy-desklyric", "ShowDownloadedPathFragment onDestroy hideDeskLyric");
            }
        }
    }

    //给Drawable着色
    private Drawable tintDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        SkinEngine.getInstance();
        String mode = "skin_common_widget";
        int skincolor = SkinEngine.getInstance().getColor(mode, R.color.skin_common_widget);
        android.graphics.ColorFilter filter = SkinEngine.createTintFilter(skincolor);
        drawable.setColorFilter(filter);
        return drawable;
    }

    //更改皮肤后须重新设置相应色值
    @Override
    protected void onSkinChanged() {
        super.onSkinChanged();
        if (itemViews != null && itemViews.length > 0) {
            int newColor = SkinEngine.getInstance().getColor("skin_common_widget", R.color.skin_common_widget);
            for (int i = 0; i < itemViews.length; i++) {
                ProgressBar pb_memory_space = (ProgressBar) itemViews[i].findViewById(R.id.pb_memory_space);
                // The cast assumes the bar's progress drawable is a LayerDrawable; the progress
                // layer is tinted only if that layer is present.
                LayerDrawable layerDrawable = (LayerDrawable) pb_memory_space.getProgressDrawable();
                Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
                }
                checkBoxes.get(i).setButtonDrawable(tintDrawable(itemDrawables[i]));
            }

        }
    }
}
