/*
 * Lets the user browse folders and pick one .vpf or .irs file to attach, or clear the choice.
 * FileNaviBar reports each folder it reaches to naviListener, which filters and sorts the entries
 * into files and a fresh FileListAdapter. Tapping a row either enters a folder or toggles
 * selectedPath. Confirm stores the chosen file's folder as the next starting folder, posts a
 * ViperPathEvent with selectedPath on the default EventBus and closes. savedPath holds the path
 * passed in under key_selected, and both back routes compare it with selectedPath to decide
 * whether to ask before leaving.
 */
package com.zaltatro.android.app.eq.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.eq.event.ViperPathEvent;
import com.zaltatro.android.app.eq.widget.FileNaviBar;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class UploadSelectFileFragment extends DelegateFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced on every folder change and built from the same array as files, so a list position
     * indexes both.
     */
    private FileListAdapter adapter;
    private View confirmButton;
    /**
     * Receives a folder path and replaces the listing even when listing fails. A path that exists
     * but cannot be listed therefore leaves an empty list and shows the empty view.
     */
    private FileNaviBar.FileNaviBarListener naviListener = new FileNaviBar.FileNaviBarListener() {
        @Override
        public void onPathSelected(String path) {
            File file = new File(path);
            // A missing path shows a toast and keeps the previous listing.
            if (!file.exists()) {
                UploadSelectFileFragment.this.showToast("SD卡不存在");
                return;
            }
            // Visible folders, plus non-empty .vpf/.irs files of at most 512000 bytes
            File[] listFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File entry) {
                    // Folders pass whatever their size, unless their name starts with a dot.
                    if (entry.isDirectory()) {
                        return !entry.getName().startsWith(".");
                    }
                    String name = entry.getName();
                    if (name.startsWith(".")) {
                        return false;
                    }
                    // The extension is whatever follows the last dot, compared case-sensitively:
                    // for "bass.vpf" lastIndexOf gives 4 and the substring from 5 is "vpf", while
                    // "BASS.VPF" is rejected.
                    String substring = name.substring(name.lastIndexOf(".") + 1, name.length());
                    long length = entry.length();
                    // Only files of 1 to 512000 bytes pass, so empty files are left out too.
                    return ("vpf".equals(substring) || "irs".equals(substring)) && length <= 512000 && length > 0;
                }
            });
            // listFiles returns null when the folder cannot be read; that null is stored, and the
            // adapter then reports zero rows.
            if (listFiles != null) {
                // Files first, then folders, each sorted by name
                Arrays.sort(listFiles, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareFiles((File) first, (File) second);
                    }

                    // Two entries of the same kind compare with String.compareTo, so uppercase
                    // names sort before lowercase ones.
                    public int compareFiles(File first, File second) {
                        if (first.isFile()) {
                            return second.isFile() ? first.getName().compareTo(second.getName()) : -1;
                        } else if (!second.isFile()) {
                            return first.getName().compareTo(second.getName());
                        } else {
                            return 1;
                        }
                    }
                });
            }
            UploadSelectFileFragment.this.files = listFiles;
            UploadSelectFileFragment uploadSelectFileFragment = UploadSelectFileFragment.this;
            uploadSelectFileFragment.adapter = uploadSelectFileFragment.new FileListAdapter(uploadSelectFileFragment.getContext(), listFiles);
            // The new adapter gets the current selection, so a selected file is still marked when
            // its folder is shown again.
            UploadSelectFileFragment.this.adapter.setSelectedPath(UploadSelectFileFragment.this.selectedPath);
            UploadSelectFileFragment.this.listView.setAdapter(UploadSelectFileFragment.this.adapter);
        }
    };
    private FileNaviBar naviBar;
    private ListView listView;
    private MessageDialog tipDialog;
    private File[] files;
    private String selectedPath;
    private String savedPath;
    private MessageDialog discardDialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.viper_upload_select, viewGroup, false);
        this.listView = (ListView) inflate.findViewById(R.id.listview);
        this.listView.setEmptyView(inflate.findViewById(R.id.emptyview));
        this.listView.setOnItemClickListener(this);
        this.confirmButton = inflate.findViewById(R.id.confirm);
        // Confirm starts inactive and turns active at the first file tap; onClick handles it in
        // either state.
        this.confirmButton.setActivated(false);
        this.confirmButton.setOnClickListener(this);
        inflate.findViewById(R.id.make_viper).setOnClickListener(this);
        ((ImageView) inflate.findViewById(R.id.common_title_bar_btn_back)).setImageResource(R.drawable.comm_titlebar_close_selector);
        this.naviBar = (FileNaviBar) inflate.findViewById(R.id.navi_bar);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleBackgroundColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(getContext().getResources().getString(R.string.viper_community_attachment));
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View view) {
                // Leaves at once when nothing was passed in and nothing is selected, or when the
                // selection equals the passed-in path. Any other case asks first, for example null
                // passed in with "/x/a.vpf" selected.
                if ((UploadSelectFileFragment.this.selectedPath == null && UploadSelectFileFragment.this.savedPath == null) || (UploadSelectFileFragment.this.savedPath != null && UploadSelectFileFragment.this.savedPath.equals(UploadSelectFileFragment.this.selectedPath))) {
                    UploadSelectFileFragment.this.finish();
                } else {
                    UploadSelectFileFragment.this.showDiscardDialog();
                }
            }
        });
        // getArguments must be non-null here; the attachment button in EqCommentBar opens this
        // fragment with key_selected set, possibly to null.
        this.selectedPath = getArguments().getString("key_selected");
        // savedPath is the baseline for both back checks and is never reassigned.
        this.savedPath = this.selectedPath;
        if (!TextUtils.isEmpty(this.savedPath)) {
            FileNaviBar fileNaviBar = this.naviBar;
            String path = this.selectedPath;
            // Opens the folder that holds the passed-in file: "/x/eq/a.vpf" becomes "/x/eq".
            fileNaviBar.navigateTo(path.substring(0, path.lastIndexOf(File.separator)));
        } else {
            // Without a passed-in file, the folder saved by the last confirm is used; if none is
            // saved, no navigation happens here.
            String viperCommunityUploadDir = AudioSettingsPreferences.getInstance().getViperCommunityUploadDir();
            if (!TextUtils.isEmpty(viperCommunityUploadDir)) {
                this.naviBar.navigateTo(viperCommunityUploadDir);
            }
        }
        this.naviBar.setNaviListener(this.naviListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the Back key; all other keys go to the base class.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        // Back key: ask before dropping a changed selection
        String selected = this.selectedPath;
        // Uses the same rule as the title bar's back button. Returning true consumes the key, so
        // the fragment stays open while the dialog is shown.
        if (selected != null || this.savedPath != null) {
            String saved = this.savedPath;
            if (saved == null || !saved.equals(selected)) {
                showDiscardDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        File file = this.files[position];
        // Tapping a folder only navigates and leaves the selection as it is.
        if (file.isDirectory()) {
            // Navigation is given the entry's bare name, not its absolute path.
            this.naviBar.navigateTo(file.getName());
            return;
        }
        // Once active, confirm stays active even after the selection is toggled off.
        if (!this.confirmButton.isActivated()) {
            this.confirmButton.setActivated(true);
        }
        String absolutePath = file.getAbsolutePath();
        // Tapping the selected file again clears the selection and tapping another replaces it, so
        // at most one file is selected.
        this.selectedPath = absolutePath.equals(this.selectedPath) ? null : absolutePath;
        this.adapter.setSelectedPath(this.selectedPath);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm) {
            AudioSettingsPreferences audioSettingsPreferences = AudioSettingsPreferences.getInstance();
            String uploadDir = null;
            // With no selection, the saved folder is set to null and the event carries null, which
            // EqCommentBar.onViperPathEvent treats as no attachment.
            if (!TextUtils.isEmpty(this.selectedPath)) {
                String path = this.selectedPath;
                uploadDir = path.substring(0, path.lastIndexOf(File.separator));
            }
            audioSettingsPreferences.setViperCommunityUploadDir(uploadDir);
            EventBus.getDefault().post(new ViperPathEvent(this.selectedPath));
            finish();
        } else if (id == R.id.make_viper) {
            // The make-effect button only traces the tap and shows an information dialog.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.AU));
            showTipDialog();
        }
    }

    private void showTipDialog() {
        if (this.tipDialog == null) {
            this.tipDialog = new MessageDialog(getContext());
            this.tipDialog.setButtonMode(1);
            this.tipDialog.setTitle("提示");
            this.tipDialog.setPositiveText("我知道了");
            this.tipDialog.setMessage("请使用电脑浏览器访问tools.example下载工具制作音效");
        }
        this.tipDialog.show();
    }

    private void showDiscardDialog() {
        // Created once and reused. Positive closes without posting an event or saving a folder, so
        // the earlier attachment stays; negative adds nothing.
        if (this.discardDialog == null) {
            this.discardDialog = new MessageDialog(getContext());
            this.discardDialog.setButtonMode(2);
            this.discardDialog.setTitleVisible(false);
            this.discardDialog.setPositiveText("放弃");
            this.discardDialog.setNegativeText("取消");
            this.discardDialog.setMessage("放弃音效附件操作？");
            this.discardDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }

                @Override
                public void onPositiveClick() {
                    UploadSelectFileFragment.this.finish();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }
        this.discardDialog.show();
    }

    /**
     * Shows the filtered listing and marks a row as selected when its file's absolute path equals
     * selectedPath.
     */
    public class FileListAdapter extends BaseAdapter {
        private Context context;
        private File[] files;
        private String selectedPath;

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class FileItemHolder {
            public TextView dirName;
            public View fileContainer;
            public TextView fileName;
            public TextView fileSize;
            public ImageView icon;
            public ImageView markView;
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        public FileListAdapter(Context context, File[] files) {
            this.context = context;
            this.files = files;
        }

        /**
         * Does not refresh rows itself; callers call notifyDataSetChanged or set the adapter
         * afterwards.
         */
        public void setSelectedPath(String path) {
            this.selectedPath = path;
        }

        @Override
        public int getCount() {
            File[] fileArr = this.files;
            // A null listing gives zero rows, so the list never asks getView or getFile for a
            // position.
            if (fileArr == null) {
                return 0;
            }
            return fileArr.length;
        }

        public File getFile(int position) {
            File[] fileArr = this.files;
            if (fileArr == null) {
                return null;
            }
            return fileArr[position];
        }

        /**
         * Visibility 0 and 8 are VISIBLE and GONE, so the mark shows only on the selected file.
         */
        private void updateSelection(FileItemHolder fileItemHolder, boolean selected) {
            fileItemHolder.icon.setSelected(selected);
            fileItemHolder.fileName.setSelected(selected);
            fileItemHolder.fileSize.setSelected(selected);
            fileItemHolder.markView.setVisibility(selected ? 0 : 8);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemHolder fileItemHolder;
            View itemView;
            boolean selected = false;
            // Reuses recycled rows through the holder stored as the tag. Because a recycled row
            // may come from the other kind, each branch below sets the visibility of dirName,
            // fileContainer and markView.
            if (convertView == null) {
                fileItemHolder = new FileItemHolder();
                itemView = LayoutInflater.from(this.context).inflate(R.layout.viper_upload_select_item, parent, false);
                fileItemHolder.dirName = (TextView) itemView.findViewById(R.id.dirname);
                fileItemHolder.fileContainer = itemView.findViewById(R.id.file_container);
                fileItemHolder.fileName = (TextView) itemView.findViewById(R.id.filename);
                fileItemHolder.fileSize = (TextView) itemView.findViewById(R.id.filesize);
                fileItemHolder.icon = (ImageView) itemView.findViewById(R.id.img);
                fileItemHolder.markView = (ImageView) itemView.findViewById(R.id.mark);
                itemView.setTag(fileItemHolder);
            } else {
                fileItemHolder = (FileItemHolder) convertView.getTag();
                itemView = convertView;
            }
            File file = getFile(position);
            // Folder rows show the name with an arrow in the mark slot; file rows show the name
            // and formatted size and use the mark to show selection.
            if (file.isDirectory()) {
                fileItemHolder.fileContainer.setVisibility(8);
                fileItemHolder.markView.setVisibility(0);
                fileItemHolder.markView.setImageResource(R.drawable.viper_right_arrow);
                fileItemHolder.dirName.setVisibility(0);
                fileItemHolder.dirName.setText(file.getName());
                fileItemHolder.icon.setImageResource(R.drawable.viper_upload_folder_ic);
            } else {
                fileItemHolder.dirName.setVisibility(8);
                fileItemHolder.markView.setImageResource(R.drawable.eq_viper_round_selected);
                fileItemHolder.fileContainer.setVisibility(0);
                fileItemHolder.fileName.setText(file.getName());
                fileItemHolder.icon.setImageResource(R.drawable.viper_upload_select);
                fileItemHolder.fileSize.setText(DisplayUtils.formatSize(file.length()));
                // Compares absolute paths, the same form onItemClick stores.
                if (!TextUtils.isEmpty(this.selectedPath) && this.selectedPath.equals(file.getAbsolutePath())) {
                    selected = true;
                }
                updateSelection(fileItemHolder, selected);
            }
            return itemView;
        }
    }
}
