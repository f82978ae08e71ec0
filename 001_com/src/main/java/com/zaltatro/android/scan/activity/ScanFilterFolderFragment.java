/*
 * Builds a checklist of folders the user can mark as ignored, then saves the marked ones. The
 * candidates come from three sources merged without duplicates: folders recorded in the database
 * as scanned, the currently ignored folders, and the folder paths in
 * LocalMusicManager.folderEntries. The merged list is sorted case-insensitively. Ignored folders
 * start checked in ScanFolderPathAdapter, and both checkbox taps and row taps change its
 * selection. The finish button passes that selection to AudioPlaybackUtils.saveIgnoredFolders and
 * ScanFolderMonitor.refreshMonitors, then closes the screen.
 */
package com.zaltatro.android.scan.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.entity.TagGroup;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.scan.adapter.ScanFolderPathAdapter;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.zaltatro.framework.scan.ScanFolderMonitor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 过滤播放的文件夹
 */
public class ScanFilterFolderFragment extends KGSwipeBackActivity {
    /**
     * Built in onCreate from the merged folder list and tracks which paths are checked;
     * saveFilterFolders reads its selection.
     */
    private ScanFolderPathAdapter adapter;
    private int fromType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_folder_filter_layout);
        enableDelegates();
        initDelegates();
        getTitleDelegate().setBackVisibility(android.view.View.GONE);

        fromType = getIntent().getIntExtra("from_type", 0);
        ArrayList<String> scanDirPaths = loadScannedFolders();
        HashSet<String> filterDirs = AudioPlaybackUtils.getIgnoredFolders(this);
        // 去重后加入忽略的目录
        ArrayList<String> removes = new ArrayList<String>();
        removes.addAll(filterDirs);
        // removeAll then addAll keeps each ignored folder exactly once, even if it was also
        // scanned: scanned [A, B] with ignored {B, C} becomes [A] and then [A, B, C]. The
        // HashSet's iteration order does not matter because the list is sorted below.
        scanDirPaths.removeAll(removes);
        scanDirPaths.addAll(filterDirs);
        //本地音乐文件夹
        HashSet<String> LocalmusicFoldersPaths = getLocalMusicFolders();
        // Repeats the remove-then-add step for folders from the local music list, so a folder
        // found in more than one source still appears once.
        scanDirPaths.removeAll(LocalmusicFoldersPaths);
        scanDirPaths.addAll(LocalmusicFoldersPaths);
        
        
        // Both paths are lowercased before comparing, so "/sdcard/music" sorts next to
        // "/sdcard/Music". Paths that differ only in case compare equal and keep their insertion
        // order, because Collections.sort is stable.
        Collections.sort(scanDirPaths, new Comparator()
        {
          public int compare(Object o1, Object o2)
          {
            return compareIgnoreCase((String)o1, (String)o2);
          }

          public int compareIgnoreCase(String str1, String str2)
          {
            return str1.toLowerCase().compareTo(str2.toLowerCase());
          }
        });
        adapter = new ScanFolderPathAdapter(this, scanDirPaths, folderCheckListener);
        adapter.setCheckboxDrawable(R.drawable.kg_scan_checkbox_selector);
        // 把忽略的目录设置为选中
        for (String dir : filterDirs) {
            // Preselects every currently ignored folder; each one is guaranteed to be in the list
            // because they were all appended above.
            adapter.selectPath(dir);
        }

        getTitleDelegate().setTitleRes(R.string.title_scan_filter);
        getTitleDelegate().setSearchVisible(false);
        getListDelegate().setAdapter(adapter);

        findViewById(R.id.btn_finish_filder_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击过滤完成上报
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.SCAN_FILTER_FOLDER_FINISH));

                saveFilterFolders();
                finish();
            }
        });
    }

    public void enableDelegates() {
        enableTitleDelegate(titleDelegateCallback);
        enableListDelegate(listDelegateCallback);
    }

    private View.OnClickListener folderCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                // The checkbox's tag must hold its folder path as a String. isChecked already
                // reflects the new state when the click listener runs, so a tick selects the path
                // and an untick deselects it.
                String path = (String) cb.getTag();
                if (cb.isChecked()) {
                    adapter.selectPath(path);
                } else {
                    adapter.deselectPath(path);
                }
            }
        }
    };

    /**
     * All three title bar menu callbacks are no-ops; the title delegate is enabled with this
     * listener anyway.
     */
    TitleBarDelegate.MenuListener titleDelegateCallback = new TitleBarDelegate.MenuListener() {

        @Override
        public void onMenuPrepared(Menu menu) {
        }

        @Override
        public void onMenuOpen(View v) {
        }

        @Override
        public void onMenuItemSelected(MenuItem item) {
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
            // Clicking the row's checkbox from code toggles it and dispatches its click listener,
            // so a tap anywhere on the row behaves like a tap on the box.
            View checkBox = view.findViewById(R.id.scan_folder_checkbox);
            checkBox.performClick();
        }

    };

    /**
     * Maps each TagGroup returned for scanned folders to its name, and the merge in onCreate
     * treats these names as folder paths. The result is empty when the query returns no groups.
     */
    private ArrayList<String> loadScannedFolders() {
        ArrayList<TagGroup> selectedTags = DatabaseQuery.getScannedFolders(this);
        ArrayList<String> scannedDirs = new ArrayList<String>(selectedTags.size());
        for (TagGroup tag : selectedTags) {
            scannedDirs.add(tag.getName());
        }
        return scannedDirs;
    }

    private void saveFilterFolders() {
        // Only the checked paths are used, and the stored setting and the folder monitors receive
        // the same list.
        ArrayList<String> filterDirs = adapter.getSelectedPaths();
        // 保存过滤文件目录到配置
        AudioPlaybackUtils.saveIgnoredFolders(filterDirs);
        ScanFolderMonitor mon = ScanFolderMonitor.getInstance();
        mon.refreshMonitors(filterDirs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so nothing opens for it on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    
    /**
     * 获取本地列表的文件夹 name
     */
	public HashSet<String> getLocalMusicFolders() {
		
		// Reads the static LocalMusicManager.folderEntries collection. The HashSet drops repeated
		// paths when several entries share a folder. Any exception while iterating is swallowed,
		// and the paths gathered so far are returned, possibly none.
		HashSet<String> mList = new HashSet<String>();
		try {
			if (LocalMusicManager.folderEntries != null
					&& LocalMusicManager.folderEntries != null) {
				SongEntity folderEntity;
				for (Iterator<SongEntity> it = LocalMusicManager.folderEntries
						.iterator(); it.hasNext();) {
					folderEntity = (SongEntity) it.next();
					mList.add(folderEntity.getFolderPath());
				}
			}
		} catch (Exception ee) {
		}
		return mList;
	}
}
