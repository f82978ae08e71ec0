/*
 * Lets the user browse storage directories, create folders and pick one as the download location,
 * which is saved through DownloadPathUtil together with a status string. onCreate reads the
 * storage roots and opens the saved folder. Each tap on a row calls loadDirectory, which rebuilds
 * the row labels and the index-aligned full paths, moves currentPath and starts a background probe
 * that drops writable secondary roots from pendingPaths. The OK button saves currentPath either
 * directly or after a confirmation dialog. The dialog is used for unwritable folders and, from API
 * 19, for folders outside the first root other than the app's data folder on another root.
 */
package com.zaltatro.android.setting.activity;

import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.FileUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.setting.adapter.DownloadDirectoryAdapter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DownloadPathUtil;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.UUID;

public class CustomDownloadedPathFragment extends KGSwipeBackActivity {
	/**
	 * Folder shown in the header and saved on OK; listing the "KG_DIR_ROOT" root list leaves it
	 * unchanged.
	 */
	private String currentPath;
	/**
	 * Storage roots; index 0 is treated as primary storage by the OK check and is never put into
	 * pendingPaths.
	 */
	private ArrayList<String> rootPaths;
	/**
	 * Full path for each list row, index-aligned with the row labels, with the parent entry (a
	 * path or "KG_DIR_ROOT") at index 0 when there is one.
	 */
	private ArrayList<String> childPaths = null;
	private TextView currentPathView;
	private ListView pathListView;
	/**
	 * API level from which the start-folder check, the secondary-storage confirmation and the
	 * probe of secondary roots apply.
	 */
	private int minSdkVersion = 19;
	private EditText folderNameEdit;
	/**
	 * Secondary roots not yet shown writable by checkWritablePaths; every loadDirectory adds them
	 * again and the probe removes the writable ones.
	 */
	private HashSet<String> pendingPaths = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_downloaded_path_activity);
		enableTitleDelegate(null);
		pathListView = (ListView) findViewById(android.R.id.list);
		initDelegates();
		getTitleDelegate().setTitle(R.string.title_custom_download_path);
		getTitleDelegate().setMenuVisible(false);
		// storageRoot must be set before the first loadDirectory, which returns early with a toast
		// while it is null.
		storageRoot = DisplayUtils.getSdcardPath();
		rootPaths = new ArrayList<String>(AudioScanPaths.getStorageRoots());
		currentPathView = (TextView) findViewById(R.id.current_selected_path);

		String initName = AudioSettingsPreferences.getInstance().getDownloadedFolder();
		// From API 19 a saved folder outside storageRoot is replaced by the default directory;
		// below that the saved folder is opened as it is.
		if (Build.VERSION.SDK_INT >= minSdkVersion) {
			if (storageRoot == null || !initName.startsWith(storageRoot))
				loadDirectory(CommonConstants.DEFAULT_DOWNLOAD_DIR);
			else
				loadDirectory(initName);
		} else {
			loadDirectory(initName);
		}

		okButton = (Button) findViewById(R.id.custom_download_path_ok);
		addFolderButton = (Button) findViewById(R.id.add_new_folder);
		addFolderButton.setOnClickListener(addFolderClickListener);

		pathListView.setOnItemClickListener(itemClickListener);
		okButton.setOnClickListener(okClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows and childPaths are built together, so a row position indexes childPaths
			// directly; the guard covers a tap before any list exists.
			if (childPaths == null || position >= childPaths.size())
				return;
			if (!DisplayUtils.hasSDCard()) {
				showToast(R.string.no_sdcard);
				return;
			}
			loadDirectory(childPaths.get(position));
		}
	};

	/**
	 * Confirming saves the folder with "STATUS_ERROR" instead of "STATUS_CHECKED" and closes the
	 * screen; cancelling keeps it open so another folder can be chosen.
	 */
	private void showConfirmDialog() {
		final MessageDialog dialog = new MessageDialog(this);
			dialog.setPositiveText("确定");
			dialog.setNegativeText("取消");
			dialog.setTitle(R.string.st_setting_downloaded_folder_title);
			dialog.setMessageRes(R.string.st_setting_downloaded_folder_content);
			dialog.setClickListener(new DialogClickListener() {

				@Override
				public void onPositiveClick() {
					markPathStatus(currentPath, "STATUS_ERROR");
					showToast(R.string.st_make_custom_path_success);
					finish();
				}

				@Override
				public void onNegativeClick() {
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}
			});
			dialog.show();
	}

	private void markPathStatus(String name, String status) {
		DownloadPathUtil.saveDownloadPath(name, status);
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unwritable folders go straight to the confirmation dialog; writable ones must also
			// pass isValidDownloadDir, otherwise a toast refuses them and nothing is saved.
			FileHelper2 dir = new FileHelper2(currentPath);
			if (dir.canWrite()) {
				boolean isValidDir = DownloadPathUtil.isValidDownloadDir(currentPath);
				if (isValidDir) {
					boolean match = false;
					int sdkVersion = Build.VERSION.SDK_INT;
					// Example with roots "/storage/emulated/0" and "/storage/sdcard1":
					// "/storage/sdcard1/Music" sets match and asks for confirmation, while
					// "/storage/sdcard1/Android/data/com.zaltatro.viper/files" clears it and is
					// saved directly. Below API 19 match stays false.
					if (sdkVersion >= minSdkVersion) {
						// outside the primary storage only the app's own data folder needs no confirmation
						if (!currentPath.startsWith(rootPaths.get(0)))
							match = true;
						// Starts at 1 because the first root was already tested, and stops as soon
						// as match is cleared.
						for (int i = 1; i < rootPaths.size() && match; i++) {
							if (currentPath.startsWith(rootPaths.get(i)
									+ "/Android/data/com.zaltatro.viper")) {
								match = false;
								break;
							}
						}
					}

					if (match) {
						showConfirmDialog();
					} else {
						markPathStatus(currentPath, "STATUS_CHECKED");
						showToast(R.string.st_make_custom_path_success);
						finish();
					}
				} else {
					ToastUtils.show(CustomDownloadedPathFragment.this,
							"该目录为特定目录无法设置为下载目录");
				}
			} else {
				showConfirmDialog();
			}
		}
	};

	/**
	 * With no storage root the path is only remembered and the list keeps its old contents.
	 */
	private void loadDirectory(String dirName) {
		if (storageRoot == null || rootPaths == null || rootPaths.size() == 0) {
			currentPath = dirName;
			showToast(R.string.sdcard_missing_title);
			return;
		}
		ArrayList<String> values = new ArrayList<String>(0);
		childPaths = new ArrayList<String>();
		boolean setParent = false;
		// "KG_DIR_ROOT" is the sentinel that the parent row of a root points to; it lists the
		// roots by full path and keeps currentPath and the header as they were.
		if ("KG_DIR_ROOT".equals(dirName)) {
			values.addAll(rootPaths);
			childPaths.addAll(rootPaths);
		} else {
			currentPath = dirName;
			currentPathView.setText(dirName);

			FileHelper2 path = new FileHelper2(dirName);
			File[] allfiles = path.listFiles();
			ArrayList<File> files = new ArrayList<File>();
			if (allfiles != null) {
				for (File file : allfiles) {
					files.add(file);
				}
			}

			// Names are compared in lower case, so "music" and "Music" sort together;
			// non-directories are dropped after sorting, which keeps the folders in this order.
			Collections.sort(files, new Comparator<File>() {
				public int compareFiles(File lHs, File rHs) {
					return lHs.getName().toLowerCase().compareTo(rHs.getName().toLowerCase());
				}
				@Override
				public int compare(File lhs, File rhs) {
					return compareFiles(lhs,rhs);
				}
			});

			if (files.size() > 0) {
				for (File file : files) {
					if (file.isDirectory()) {
						values.add(file.getName());
						childPaths.add(file.getPath());
					}
				}
			}

			// A root's parent row leads back to the root list rather than to its file-system
			// parent; setParent tells the adapter that row 0 is this parent entry.
			if (rootPaths.contains(dirName)) {
				values.add(0, getString(R.string.st_parent_directory));
				childPaths.add(0, "KG_DIR_ROOT");
				setParent = true;
			} else if (path.getParent() != null) {
				values.add(0, getString(R.string.st_parent_directory));
				childPaths.add(0, path.getParent());
				setParent = true;
			}
		}
		DownloadDirectoryAdapter adapter = new DownloadDirectoryAdapter(this, values,
				childPaths, setParent);
		// Roots are added again before each probe, so a root that has become unwritable is pending
		// again until a probe proves otherwise.
		if (Build.VERSION.SDK_INT >= minSdkVersion) {
			pendingPaths.addAll(rootPaths);
			pendingPaths.remove(rootPaths.get(0));
			adapter.setSelectedPaths(pendingPaths);
		}
		pathListView.setAdapter(adapter);
		checkWritablePaths();
	}

	private void checkWritablePaths() {
		// The probe iterates a copy so the UI-thread set can change while the background task
		// runs.
		final HashSet<String> probePaths = new HashSet<String>(pendingPaths);
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					final HashSet<String> resultPaths = new HashSet<String>();
					for (String path : probePaths) {
						// Each probe file gets a random name so it cannot clash with a real file,
						// and it is deleted once read back.
						FileHelper2 testFile = new FileHelper2(path, ".probe" + UUID.randomUUID().toString());
						if (testFile.exists()) {
							FileUtils.deleteFile(testFile);
						}
						FileUtils.writeText(testFile.getAbsolutePath(), "probe_test_data");
						// A root counts as writable only when the written text is read back, not
						// merely when the write returns.
						boolean readBack = FileUtils.readString(testFile.getAbsolutePath()).contains("probe_test_data");
						FileUtils.deleteFile(testFile);
						if (readBack) {
							resultPaths.add(path);
						}
					}
					// pendingPaths and the list are changed only on the UI thread, where the
					// writable roots are removed and the adapter is refreshed.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pendingPaths.removeAll(resultPaths);
							((BaseAdapter)pathListView.getAdapter()).notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// a failed check leaves the path marked as not writable
				}
			}
		});
	}

	private View.OnClickListener addFolderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showNewFolderDialog();
		}
	};

	/**
	 * Joins the folder name the same way as the positive click in showNewFolderDialog: a
	 * successful mkdir opens the new folder, otherwise an existing folder and a failed create give
	 * different toasts.
	 */
	ButtonDialog.ButtonCallback folderDialogListener = new ButtonDialog.ButtonCallback() {

		@Override
		public void onOKButtonClick(Bundle data) {
			String path;
			if (needsSeparator(currentPath)) {
				path = currentPath + "/"
						+ folderNameEdit.getText().toString();
			} else {
				path = currentPath
						+ folderNameEdit.getText().toString();
			}

			FileHelper2 file = new FileHelper2(path);
			if (file.mkdir()) {
				loadDirectory(path);
			} else {
				if (file.exists()) {
					showToast(R.string.st_custom_folder_already_exists);
				} else {
					showToast(R.string.st_make_custom_folder_error);
				}
			}
		}

		@Override
		public void onCancelButtonClick(Bundle data) {

		}
	};

	public class NewFolderDialog extends PopDialog {
		private View contentView;

		public NewFolderDialog(Activity ownerActivity) {
			super(ownerActivity);
			// contentView has no initializer, so a value set by createBodyView while the super
			// constructor runs survives. It is inflated here only if that did not happen.
			if (contentView == null) {
				contentView = LayoutInflater.from(getContext()).inflate(
								R.layout.setting_add_music_folder_content_layout,
								null);
			}
			// Each new dialog rebinds the activity-wide folderNameEdit, which the OK handlers read
			// the folder name from.
			folderNameEdit = (EditText) contentView
					.findViewById(R.id.content_edit_text);
		}

		@Override
		protected View createBodyView() {
			contentView = LayoutInflater.from(getContext()).inflate(
					R.layout.setting_add_music_folder_content_layout, null);
			return contentView;
		}
 
	}

	private void showNewFolderDialog() {
		NewFolderDialog dialog = new NewFolderDialog(this);
		dialog.setTitle("新建文件夹");
		DialogClickListener listener = new DialogClickListener() {

			@Override
			public void onPositiveClick() {
				String path;
				if (needsSeparator(currentPath)) {
					path = currentPath + "/"
							+ folderNameEdit.getText().toString();
				} else {
					path = currentPath
							+ folderNameEdit.getText().toString();
				}

				FileHelper2 file = new FileHelper2(path);
				if (file.mkdir()) {
					loadDirectory(path);
				} else {
					if (file.exists()) {
						showToast(R.string.st_custom_folder_already_exists);
					} else {
						showToast(R.string.st_make_custom_folder_error);
					}
				}
			}

			@Override
			public void onNegativeClick() {
				 
			}

			@Override
			public void onOptionClick(DialogOption menuItem) {
				 
			}
		};
		dialog.setClickListener(listener);
		// The edit is prefilled with an app-name string and fully selected, so typing replaces it.
		String folderName = getString(com.qq.e.R.string.app_name);
		folderNameEdit.setText(folderName);
		folderNameEdit.setSelection(0, folderName.length());
		dialog.show();
	}

	/**
	 * Example: "/sdcard" and "/sdcard/" both become "/sdcard/Name"; an empty or null path yields
	 * just the name.
	 */
	private boolean needsSeparator(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		} else {
			return !path.endsWith("/");
		}
	}

	private static final PlaceholderDialog confirmDialog = null;

	DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			confirmDialog.dismiss();
		}
	};

	private String storageRoot;
	private Button okButton;
	private Button addFolderButton;

	public class PlaceholderDialog extends ButtonDialog {
		protected PlaceholderDialog() {
			super((Activity) null);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// While desktop lyrics are enabled they are hidden while this screen is in front, shown
		// again in onPause and hidden once more in onDestroy.
		if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
			PlaybackServiceUtil.hideDeskLyric();
			if (DebugLog.isDebug) {
				DebugLog.d("dev-desklyric",
						"CustomDownloadedPathFragment onResume hideDeskLyric");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
			PlaybackServiceUtil.showDeskLyric();
			if (DebugLog.isDebug) {
				DebugLog.d("dev-desklyric",
						"CustomDownloadedPathFragment onPause showDeskLyric");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
			PlaybackServiceUtil.hideDeskLyric();
			if (DebugLog.isDebug) {
				DebugLog.d("dev-desklyric",
						"CustomDownloadedPathFragment onDestroy hideDeskLyric");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key keeps any options menu from opening here; all other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
