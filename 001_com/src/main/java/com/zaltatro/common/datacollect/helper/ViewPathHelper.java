/*
 * Builds text identifiers for views and for the device. A view path walks up from a view through
 * its parents, stopping before the topmost View ancestor, and describes each step by class name
 * plus an id when that id is above a fixed threshold. The steps are joined outermost first. The
 * class also finds the nearest enclosing list container and returns a device id whose source
 * depends on a configuration switch.
 */
package com.zaltatro.common.datacollect.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.SecretAccess;

import java.util.ArrayList;
import java.util.List;

public class ViewPathHelper {
	static  int ruleVersion = 2;
	private static String cachedAndroidId;

	public static String getDeviceId( Context context) {
		String deviceId ;
		// With the switch at 1 the id is fetched fresh on every call. Otherwise the stored value
		// is read once and kept in cachedAndroidId, but an empty or null result is read again on
		// the next call. Null is returned as the empty string.
		if (ConfigManager2.getInstance().getInt(AppConfigKeys.listenSwitchparamGetAndroidid) ==1 ) {
			deviceId = SecretAccess.getAndroidId();
		} else {
			if(TextUtils.isEmpty(cachedAndroidId)) {
				deviceId = CommonSettingPrefs.getInstance().getOriginAndroidId();
				cachedAndroidId = deviceId;
			}else {
				deviceId = cachedAndroidId;
			}
		}
		return deviceId == null ? "" : deviceId;
	}

	public static ViewGroup findListParent(View v) {
		// Starts with v itself when v is a ViewGroup, so a list view passed in is returned
		// directly. The root view is never tested. Returns null when no ListView or RecyclerView
		// lies below the root.
		ViewParent parent = (v instanceof ViewGroup) ? (ViewGroup) v : v.getParent();
		View rootView = getRootView(v);
		for (; parent != null && parent != rootView; parent = parent.getParent()) {
			if (parent instanceof ListView || parent instanceof RecyclerView)
				return (ViewGroup) parent;
		}
		return null;
	}


	public static String getViewPath(View view) {
		return joinReversed(getPathList(view));
	}

	public static String joinReversed(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// Paths are built with the clicked view first, so reading backwards puts the outermost
		// segment first: ["Button-", "LinearLayout-"] becomes "LinearLayout-Button-".
		for (int i = list.size() - 1; i >= 0; i--) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	public static String buildViewPath(View clickView, List<View> matches) {
		List<String> uploadStrings = collectPath(clickView, matches);
		StringBuilder sb = new StringBuilder();
		for (int i = uploadStrings.size() - 1; i >= 0; i--) {
			sb.append(uploadStrings.get(i));
		}
		return sb.toString();
	}

	public static List<String> getPathList(View clickView) {
		return collectPath(clickView, null);
	}

	private static List<String> collectPath(View clickView, List<View> matchList) {
		ViewParent parent = clickView.getParent();
		View rootView = getRootView(clickView);
		List<String> uploadStrings = new ArrayList<>();
		if (rootView == null) {
			return uploadStrings;
		}
		// The clicked view's segment is always added first, and the loop stops on reaching the
		// root, so the root's own segment appears only when the clicked view is the root. A
		// non-View parent, reached only in that same case, is recorded by class name. An exception
		// ends the walk and keeps the segments gathered so far.
		uploadStrings.add(describeView(clickView, matchList, rootView));

		while (parent != rootView && parent != null) {
			try {
				if (parent instanceof View){
					uploadStrings.add(describeView((View)parent, matchList, rootView));
				} else{
					uploadStrings.add(parent.getClass().getName());
				}
				parent = parent.getParent();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return uploadStrings;
	}

	public static View getRootView(View clickView) {
		View rootView = clickView;
		// Climbs only while the parent is a View, so a detached view, or one whose parent is not a
		// View, is its own root.
		while (rootView.getParent() != null && rootView.getParent() instanceof View) {
			rootView = (View) rootView.getParent();
		}
		return rootView;
	}


	public static String describeView(View clickView, List<View> matchList, View rootView) {
		StringBuilder sb = new StringBuilder();

		// Uses the full class name when it contains a fixed substring and the simple name
		// otherwise.
		if (clickView.getClass().getName().contains("kugou")) {
			sb.append(clickView.getClass().getName());
		} else {
			sb.append(clickView.getClass().getSimpleName());
		}
		// The id is appended only when it is set and above the fixed threshold, and every segment
		// ends in "-", for example "TextView&id=2131230901-".
		if (clickView.getId() !=-1 && clickView.getId()> 0x7f040000 ){
			sb.append("&id=").append(clickView.getId());
		}

		return sb.append("-").toString();
	}


}
