/*
 * Maps slide menu entry type numbers to drawable resources, with a transparent colour as the
 * fallback for types not in the map. The map is a static field that each constructor call
 * rebuilds, and getIconRes looks types up in it.
 */
package com.zaltatro.hw.app.util;

import com.zaltatro.viper.R;

import java.util.HashMap;

public class ViperSlideIconMap {

	/**
	 * Shared by all instances; each new instance replaces it with a freshly built map of the same
	 * content.
	 */
	public static HashMap<Integer, Integer> iconMap;

	public ViperSlideIconMap() {
		initIconMap();
	}

	private void initIconMap() {
        iconMap = new HashMap<Integer, Integer>();
        iconMap.put(1, R.drawable.viper_eq_icon);
        iconMap.put(2, R.drawable.viper_transfor_icon);
        iconMap.put(3, R.drawable.viper_nas_icon);
        iconMap.put(4, R.drawable.viper_sacn_icon);
        iconMap.put(5, R.drawable.viper_break_in_icon);
        iconMap.put(6, R.drawable.viper_usb_out_icon);
		iconMap.put(7, R.drawable.viper_online_quality_icon);
		iconMap.put(8, R.drawable.viper_slide_welfare_icon);
		iconMap.put(9, R.drawable.new_entry_slide_icon);
		iconMap.put(10, R.drawable.viper_slide_invitation_icon);
		iconMap.put(11, R.drawable.viper_slide_open_vip_icon);
		iconMap.put(12, R.drawable.viper_slide_hifi_shop_icon);
		iconMap.put(13, R.drawable.viper_timming_icon);
		iconMap.put(14, R.drawable.viper_slide_user_info_icon);
		iconMap.put(15, R.drawable.viper_feedback_icon);
		// Types 9 and 17 use the same drawable, and type 16 has no entry.
		iconMap.put(17, R.drawable.new_entry_slide_icon);
		iconMap.put(18, R.drawable.viper_slide_young_mode_icon);
		iconMap.put(19, R.drawable.viper_slide_music_cloud_icon);
		iconMap.put(20, R.drawable.viper_slide_about_icon);
		iconMap.put(21, R.drawable.viper_slide_personal_info);
		iconMap.put(22, R.drawable.viper_slide_third_info);
		iconMap.put(23, R.drawable.viper_slide_personal_info_export);
	}

	public int getIconRes(int type) {
        // Types without an entry, such as 16 or 0, get R.color.transparent instead of a drawable.
        if (iconMap != null && iconMap.size() > 0 && iconMap.containsKey(type)) {
            return iconMap.get(type);
        }

		return R.color.transparent;
	}
	
}
