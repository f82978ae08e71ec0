/*
 * Enumerates four album category filters, each pairing a view id from the category_mode R.id
 * entries with the label text shown for it; getResId and getLabel return these unchanged.
 */
package com.zaltatro.android.netmusic.ablumstore.entity;

import com.zaltatro.viper.R;

/**
 * 专辑的类别
 */
public enum AlbumCategory {
	CATEGORY_ALL(R.id.category_mode_all,"全部"),
	CATEGORY_ChINESE(R.id.category_mode_chinese,"华语"),
	CATEGORY_WEST(R.id.category_mode_west,"欧美"),
	CATEGORY_JAPAN_KOREA(R.id.category_mode_japan_korea,"日韩");
	
	private int resId;
	private String label;
	
	private AlbumCategory(int resId, String label) {
		this.resId = resId;
		this.label = label;
	}

	public String getLabel(){
		return this.label;
	}
	
	public int getResId(){
		return resId;
	}
}
