/*
 * Callbacks through which PreviewPresenter drives the preview screen: page text, pager content,
 * selected count, the current item's selected state and the over-limit notice.
 */
package com.zaltatro.android.gallery.preview;

import com.zaltatro.android.gallery.data.MediaItem;

import java.util.List;

public interface PreviewView {
	/**
	 * 显示加载中界面
	 */
	void showLoadingView();

	/**
	 * 更新页面信息视图
	 * 
	 */
	void refreshPageInfo(String info);

	/**
	 * 显示内容界面
	 */
	void showContentView(List<MediaItem> imagesList,int currentIndex);

	/**
	 * 显示选中个数
	 * 
	 * @param selectedCount
	 */
	void refreshSelectedCount(int selectedCount);

	/**
	 * 显示是否被选中
	 * 
	 * @param selected
	 */
	void refreshSelected(boolean selected);

	/**
	 * 显示已经达到选中的最多限制
	 */
	void showCannotSelectedMore();
	
}
