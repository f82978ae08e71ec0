/*
 * Preference screen for scan settings. Two entries open the folder screens and forward the
 * from_type extra: the custom scan folder screen is started for a result with request code 1, and
 * the filter folder screen is started without one. The time filter checkbox's summary is built
 * from a configured value, 15 when unset. Each toggle of that checkbox is reported as a trace
 * event whose id depends on whether fromType equals FROM_MENU.
 */
package com.zaltatro.android.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preference.KGCheckBoxPreference;
import com.zaltatro.framework.setting.preference.Preference;
import com.zaltatro.framework.setting.preference.PreferenceFragment;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

/**
 * 扫描草稿箱setting页
 */
public class ScanSettingFragment extends PreferenceFragment implements
		Preference.OnPreferenceClickListener {
	/**
	 * Value of the "from_type" extra compared when the filter is switched on. Any other value,
	 * including the default 0, selects the alternative trace id.
	 */
	public static final int FROM_MENU = 1;
	private KGCheckBoxPreference filterTimePref;
	private int fromType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_setting_activity);
		setupContentView(findViewById(R.id.contentview));
		addPreferencesFromResource(R.xml.scan_setting);
		enableDelegates();
		initDelegates();

		getTitleDelegate().setTitleRes(R.string.title_scan_setting);
		getTitleDelegate().setSearchVisible(false);

		fromType = getIntent().getIntExtra("from_type", 0);

		Preference filter_folder_pref = findPreference(getString(R.string.st_key_filter_folder));
		filter_folder_pref.setOnPreferenceClickListener(this);
		Preference scan_folder_select = findPreference(getString(R.string.st_key_scan_folder_custom));
		scan_folder_select.setOnPreferenceClickListener(this);

		filterTimePref = (KGCheckBoxPreference) findPreference(getString(R.string.st_key_filter_time));
		// The summary's format argument is read from ConfigManager2 under
		// LISTEN_OTHERPARAM_SCAN_FILTER_TIME, with 15 as the default.
		String info = getResources().getString(R.string.scan_filte_info,
				ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_SCAN_FILTER_TIME, 15));
		filterTimePref.setSummary(info);
		filterTimePref
				.setStateListener(new KGCheckBoxPreference.OnStateChangedListener() {
					@Override
					public void onStateChanged(boolean bChecked) {
						// Switching on reports one of two ids depending on fromType; switching off
						// always reports the same id.
						if (bChecked) {
							if (fromType == FROM_MENU) {
								// 从侧滑菜单上报的扫描弹窗过滤开启时长
								BackgroundServiceUtil
										.trackTask(new EasyTraceTask(
												getActivity(),
												EasyTraceIds.SCAN_FILTER_TIME_ON_FROM_MENU));
							} else {
								// 从扫描草稿箱上报的扫描弹窗过滤开启时长
								BackgroundServiceUtil
										.trackTask(new EasyTraceTask(
												getActivity(),
												EasyTraceIds.SCAN_FILTER_TIME_ON));
							}
						} else {
							// 点击关闭记录
							BackgroundServiceUtil
									.trackTask(new EasyTraceTask(getActivity(),
											EasyTraceIds.SCAN_FILTER_TIME_OFF));
						}
					}
				});
	}

	public void enableDelegates() {
		enableTitleDelegate(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Time of the last accepted preference click in System.currentTimeMillis units; the initial 0
	 * lets the first click through.
	 */
	private long lastClickTime = 0;
	private static final long CLICK_INTERVAL = 1500;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used only for ScanSelectFoldersFragment, which returns RESULT_OK after
		// starting a scan, so this screen closes behind it. Any other result keeps it open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// 防止连续点击
		if (Math.abs(lastClickTime - System.currentTimeMillis()) < CLICK_INTERVAL) {
			// A click within 1500 ms of the last accepted one is ignored and does not move the
			// window: accepted at 10,000, ignored at 11,000, accepted at 11,600. Math.abs also
			// rejects a click when the clock has moved back by less than 1500 ms.
			return false;
		}
		lastClickTime = System.currentTimeMillis();
		// Keys are compared with the same string resources used in onCreate. Only these two
		// preferences open screens; any other key returns false.
		if (getString(R.string.st_key_scan_folder_custom).equals(
				preference.getKey())) {
			Intent intent = new Intent(this,
					ScanSelectFoldersFragment.class);
			intent.putExtra("from_type", fromType);
			// Started for a result so that onActivityResult can close this screen once a scan
			// starts.
			startActivityForResult(intent, 1);
			// 上报进入扫描草稿箱页面记录
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
					EasyTraceIds.SCAN_ENTER_CUSTOM_FOLDER));
			return true;
		}

		if (getString(R.string.st_key_filter_folder).equals(preference.getKey())) {
			Intent intent = new Intent(this, ScanFilterFolderFragment.class);
			intent.putExtra("from_type", fromType);
			startActivity(intent);
			// 上报进入过滤文件箱页面记录
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
					EasyTraceIds.SCAN_ENTER_FILTER_FOLDER));
			return true;
		}
		return false;
	}

	public boolean hasPlayingBar() {
		return false;
	}
}
