/*
 * Lets the user browse external storage from its root and pick folders or audio files to scan.
 * Each level lists only entries accepted by isScannableFile, sorted case-insensitively. Tapping a
 * folder descends into it and pushes its list index on dirStack; goBack and the back key pop that
 * index to return to the parent and restore the scroll position. The selection lives in
 * ScanFolderPathAdapter and is kept in step with the select-all checkbox by three listeners.
 * Unless a scan is running or nothing is selected, the OK button starts ScanFragment with the
 * selected paths, returns RESULT_OK and closes.
 */
package com.zaltatro.android.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.scan.adapter.ScanFolderPathAdapter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * 更改扫描目录
 */
public class ScanSelectFoldersFragment extends KGSwipeBackActivity {

    /**
     * Scan paths already configured when the screen opened; they are reselected only when goBack
     * reaches the root level.
     */
    private ArrayList<String> initialFolders;
    private ScanFolderPathAdapter adapter;

    /**
     * Directory whose entries the list currently shows. It starts at external storage and changes
     * on each descent into a folder or return to a parent.
     */
    private File currentDir;
    private TextView titleText;
    /**
     * Holds one entry per folder level entered: the adapter index the user tapped to enter it. Its
     * size is the current depth below the root, and an empty stack means the root list.
     */
    private Stack<Integer> dirStack = new Stack<Integer>();
    private int fromType = 0;
    private CheckBox selectAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_select_folders_activity);
        enableDelegates();
        initDelegates();
        getTitleDelegate().setTitleRes(R.string.title_add_scan_folder);
        getTitleDelegate().setSearchVisible(false);
        initialFolders = AudioPlaybackUtils.getScanPaths(false);
        fromType = getIntent().getIntExtra("from_type", 0);

        selectAllBox = (CheckBox) findViewById(R.id.scan_folder_checkbox_all);
        // Only a change to checked selects everything here; unchecking does not clear the
        // selection. Code also calls setChecked(false), after a single item is deselected or when
        // the list is reloaded, and that call must not wipe the remaining selection.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adapter.selectAllPaths();
                }
         
                getListDelegate().notifyDataChanged(adapter);
            }

        });
        // Clearing happens only in onClick, which runs only for a real tap on the box.
        // CompoundButton toggles before dispatching the click, so isChecked is already false here
        // when the user has just unticked it.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectAllBox.isChecked()) {
                	adapter.clearSelection();
                	getListDelegate().notifyDataChanged(adapter);
                }    
            }
        });
        // Tapping the surrounding layout toggles the box from code. setChecked(true) already fires
        // the change listener that selects all, but setChecked(false) clears nothing there, so
        // clearSelection must be called explicitly.
        findViewById(R.id.select_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {            

				if (selectAllBox.isChecked()) {					
					selectAllBox.setChecked(false);
					adapter.clearSelection();
				} else {					
					selectAllBox.setChecked(true);
					adapter.selectAllPaths();
				}
				
				getListDelegate().notifyDataChanged(adapter);
			}			 	
        });

        Button okBt = (Button) this.findViewById(R.id.btn_add_scanfolder_ok);
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 扫库中，停止扫库提示后不启动扫描
                if (ScanUtil.getInstance(getApplicationContext()).isScanActive()) {
                    showToast(getString(R.string.scaning_local_music_cancel_tips));
                    return;
                }
                ArrayList<String> paths = adapter.getSelectedPaths();
                // An empty selection is rejected with a toast instead of starting a scan with no
                // paths.
                if (paths.size() <= 0) {
                    showToast(R.string.scan_empty_folder_toast);
                    return;
                }
                // 点击开始扫描按钮上报
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SCAN_SELECT_FOLDER_START));
                
				CommonServiceUtil2.clearSpecialFiles();
				
                Intent intent = new Intent(ScanSelectFoldersFragment.this, ScanFragment.class);
                // ScanFragment receives three extras: whether the time filter setting is on, scan
                // type 1, and the selected paths as an ArrayList extra.
                intent.putExtra("use_filter",SettingPreferences.getInstance()
                        .isFilterTime());
                intent.putExtra("key_scan_type", 1);
                intent.putExtra("scan_paths", paths);
                startActivity(intent);
                // RESULT_OK lets a caller that started this screen for a result close as well;
                // ScanSettingFragment does that for request code 1.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Only the immediate children of external storage are read. A null result from listFiles
        // leaves the list empty.
        currentDir = Environment.getExternalStorageDirectory();
        ArrayList<String> paths = new ArrayList<String>(0);
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (isScannableFile(file)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
  Collections.sort(paths, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        return compareIgnoreCase((String)o1, (String)o2);
      }

      public int compareIgnoreCase(String path1, String path2)
      {
        return path1.toLowerCase().compareTo(path2.toLowerCase());
      }
    });
        adapter = new ScanFolderPathAdapter(this, paths, itemCheckListener, true);
        adapter.setCheckboxDrawable(R.drawable.kg_scan_checkbox_selector);

        final View backUpView = findViewById(R.id.back_up_id);
        backUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Title view inside the back-up bar; it always shows the absolute path of the level being
        // displayed.
        titleText = (TextView) backUpView.findViewById(R.id.scan_title);
        titleText.setText(currentDir.getAbsolutePath());

        getListDelegate().setAdapter(adapter);
    }

    public void enableDelegates() {
        enableTitleDelegate(null);
        enableListDelegate(listDelegateCallback);
    }

    private void goBack() {
        int lastPosition = 0;
        if (!dirStack.isEmpty()) {
            // The popped value is the index the user tapped in the parent list, used below to
            // scroll back to that entry.
            lastPosition = dirStack.pop();
            // 如果为空，说明第一层就是要显示的路径，不做处理
            // 只是先前第一次没有判断到，压栈了而已
            if (!dirStack.isEmpty()) {
                // A non-empty stack after the pop means the parent is still below the root. For
                // example, root, then A, then B gives stack [i, j]. Popping j leaves [i], so A is
                // reloaded and the list scrolls to j, B's index in A.
                File parentFile = currentDir.getParentFile();
                if (parentFile != null) {
                    currentDir = parentFile;
                    titleText.setText(currentDir.getAbsolutePath());
                    File[] files = currentDir.listFiles();
                    // The list is rebuilt with the selection and select-all cleared, so checks
                    // made in the child folder are not carried up.
                    adapter.clearAll();
                    adapter.clearSelection();
                    adapter.setShowFileName(true);
                    selectAllBox.setChecked(false);
                    setEmptyViewVisible(false);
                    if (files != null) {
                        for (File file : files) {
                            if (isScannableFile(file)) {
                                adapter.addNewItem(file.getAbsolutePath());
                            }
                        }
                    }
                     Collections.sort(adapter.getAllItems(), new Comparator()
                    {
                      public int compare(Object o1, Object o2)
                      {
                        return compareIgnoreCase((String)o1, (String)o2);
                      }

                      public int compareIgnoreCase(String path1, String path2)
                      {
                        return path1.toLowerCase().compareTo(path2.toLowerCase());
                      }
                    });
                    adapter.notifyDataSetChanged();
                    final int pos = lastPosition;
                    // setSelection is posted so it runs after the list has handled the data
                    // change. Header views come before adapter rows, so their count is added to
                    // the stored adapter index.
                    getListDelegate().getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            getListDelegate().getListView().setSelection(pos + getListDelegate().getListView().getHeaderViewsCount());
                        }
                    });

                }
            }
        }

        // 根目录
        if (dirStack.isEmpty()) {
            // Reached when this call popped the last level, or when the back-up bar is tapped at
            // the root with an empty stack. The title is reset to the storage root and the
            // initially configured scan paths are reselected.
            adapter.clearAll();
            adapter.clearSelection();
            adapter.setShowFileName(false);
            selectAllBox.setChecked(false);
            setEmptyViewVisible(false);
            titleText.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
            adapter.selectPaths(initialFolders);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * The empty message and the bottom bar are never visible together; showing one hides the
     * other.
     */
    private void setEmptyViewVisible(boolean isshow) {
    	if(isshow){
    		findViewById(R.id.no_music_text).setVisibility(View.VISIBLE);
    		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    	}else{
    		findViewById(R.id.no_music_text).setVisibility(View.GONE);
    		findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
    	}
    }

    private boolean isScannableFile(File file) {
        String filename = file.getName().toLowerCase();
        // The hidden-name check applies only to directories, so a file named ".x.mp3" still passes
        // the extension test below.
        if (file.isDirectory() && file.getName().startsWith(".")) {
            // 不显示.开头的文件夹
            return false;
        }
        // Directories always pass. A file passes when its lowercased name ends with one of the
        // listed audio extensions, or with the app's song or music extension with or without the
        // extra suffix; "Track.MP3" is accepted.
        return file.isDirectory() || filename.endsWith(".mp3") || filename.endsWith(".m4a")
                || filename.endsWith(".wma") || filename.endsWith(".ogg") || filename.endsWith(".aac")
                || filename.endsWith(".wav") || filename.endsWith(".ape") || filename.endsWith(".flac")
                || filename.endsWith(CommonConstants.KG_SONG_EXTENSION) || filename.endsWith(CommonConstants.KG_MUSIC_EXTENSION)
                || filename.endsWith(CommonConstants.KG_SONG_EXTENSION + CommonConstants.EXTENSION_SUFFIX)
                || filename.endsWith(CommonConstants.KG_MUSIC_EXTENSION + CommonConstants.EXTENSION_SUFFIX);
    }

    private View.OnClickListener itemCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                // The tag must hold the item's path as a String.
                String path = (String) cb.getTag();
                if (cb.isChecked()) {
                    adapter.selectPath(path);
                    // When this tick brings the selected count up to the item count, select-all is
                    // checked. That setChecked(true) fires the change listener, which selects all
                    // and refreshes the list.
                    if (adapter.getSelectedPaths() != null && adapter.getSelectedPaths().size() >= adapter.getCount()) {
                        selectAllBox.setChecked(true);
                    }
                } else {
                    adapter.deselectPath(path);
                    // Unticking any item unchecks select-all. The change listener then only
                    // refreshes, so the other selections stay.
                    if (selectAllBox != null && selectAllBox.isChecked()) {
                        selectAllBox.setChecked(false);
                    }
                }
            }
        }
    };

    ListDelegate.ListDelegateCallback listDelegateCallback = new ListDelegate.ListDelegateCallback() {

        @Override
        public void onPositionChanged(int itemPosition) {
        }

        @Override
        public void onMenuItemClick(MenuItem menu, int position, View view) {
        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

        @Override
        public void onItemClick(ListView parent, View view, int pos, long id) {
            // The list reports positions that include header views. Subtracting them gives the
            // adapter index, which is also what gets pushed on dirStack.
            int lastPosition = pos - getListDelegate().getListView().getHeaderViewsCount();
            String itemPath = (String) adapter.getItem(lastPosition);
            if (!TextUtils.isEmpty(itemPath)) {
                FileHelper2 clickFile = new FileHelper2(itemPath);
                // FileHelper2 is assigned to the File field currentDir, so it is a File subtype.
                // Directories are entered; anything else has its checkbox toggled.
                if (clickFile.isDirectory()) {
                    currentDir = clickFile;
                    File[] files = currentDir.listFiles();
                    adapter.clearAll();
                    adapter.clearSelection();
                    adapter.setShowFileName(true);
                    selectAllBox.setChecked(false);
                    titleText.setText(currentDir.getAbsolutePath());
                    // Pushed on entering so that goBack can later scroll the parent list back to
                    // this entry.
                    dirStack.push(lastPosition);
                    // The empty message shows when listFiles returns null, an empty array, or only
                    // entries that isScannableFile rejects, such as a folder holding just text
                    // files.
                    if (files != null && files.length > 0) {
                        boolean hasFile = false;

                        for (File file : files) {
                            // 显示扫描弹窗过滤的文件类型
                            if (isScannableFile(file)) {
                                adapter.addNewItem(file.getAbsolutePath());
                                hasFile = true;
                            }
                        }
                        if (!hasFile) {
                            setEmptyViewVisible(true);
                        }
                    } else {

                        setEmptyViewVisible(true);
                    }
                     Collections.sort(adapter.getAllItems(), new Comparator()
                    {
                      public int compare(Object o1, Object o2)
                      {
                        return compareIgnoreCase((String)o1, (String)o2);
                      }

                      public int compareIgnoreCase(String path1, String path2)
                      {
                        return path1.toLowerCase().compareTo(path2.toLowerCase());
                      }
                    });
                    adapter.notifyDataSetChanged();
                } else {

                    // For a file row, clicking its checkbox from code toggles it and dispatches
                    // its click listener, as a tap on the box would.
                    View checkBox = view.findViewById(R.id.scan_folder_checkbox);
                    checkBox.performClick();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Inside a subfolder, back goes up one level and is consumed. At the root the
                // stack is empty, so the default handling runs.
                if (!dirStack.isEmpty()) {
                    goBack();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean hasPlayingBar() {
        return false;
    }
}
