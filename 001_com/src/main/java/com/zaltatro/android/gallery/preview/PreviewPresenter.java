/*
 * Holds the preview's item list, current page and shared selection, and turns page and select
 * events into updates through PreviewView. start() must run first: it consumes the data handed
 * over in PreviewDataHolder, and onPageSelected and toggleSelection then work on that state.
 */
package com.zaltatro.android.gallery.preview;

import android.app.Activity;

import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaSelection;
import com.zaltatro.android.gallery.util.MediaItemChecker;

import java.util.List;

public class PreviewPresenter {

    private int currentIndex = 0;
    //多选管理
    private MediaSelection selection;
    //数据源
    private List<MediaItem> items;
    //可选择的资源数量
    private int maxCount;

    private final PreviewView view;

    public PreviewPresenter(PreviewView view) {
        this.view = view;
    }

    public void start() {
        view.showLoadingView();
        // Items are still null here, so the title shows the placeholder "1/1" until loading
        // finishes.
        view.refreshPageInfo(formatPageInfo(0));
        loadItems();
    }


    /**
     * 加载数据
     */
    public void loadItems() {
        items = PreviewDataHolder.getInstance().getItems();
        currentIndex = PreviewDataHolder.getInstance().getCurrentIndex();
        selection = PreviewDataHolder.getInstance().getSelection();
        // All three values are read before clear(), so the hand-over is used once; the selection
        // object itself stays shared with the code that stored it.
        PreviewDataHolder.getInstance().clear();
        view.showContentView(items, currentIndex);
        view.refreshSelectedCount(selection.getSelectedCount());
    }

    /**
     * 切换到某一页
     * 
     * @param position
     */
    public void onPageSelected(int position) {
        currentIndex = position;
        MediaItem item = getItem(position);
        if (item == null) {
            return;
        }
        view.refreshSelected(selection.isSelected(item));
        view.refreshPageInfo(formatPageInfo(position));
    }

    /**
     * 选中或取消选择
     * 
     * @param isSelect
     */
    public void toggleSelection(Activity activity, boolean isSelect) {
        MediaItem mediaItem = getItem(currentIndex);
        if (mediaItem == null) {
            return;
        }
        if (isSelect) {
            // Selecting checks the item first, then the limit: e.g. with maxCount 9 and 9 already
            // selected, the notice is shown and nothing changes. Deselecting has no checks.
            if (!MediaItemChecker.checkSelectable(activity, mediaItem)) {
                return;
            }
            // 判断是否达到最多可以选择的数量
            if (selection.getSelectedCount() >= maxCount) {
                view.showCannotSelectedMore();
                return;
            }

            selection.add(mediaItem);
        } else {
            selection.remove(mediaItem);
        }
        view.refreshSelected(isSelect);
        view.refreshSelectedCount(selection.getSelectedCount());
    }

    public MediaItem getItem(int position) {
        // Returns null only when the list is missing or empty; an index past the end still throws.
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    private String formatPageInfo(int page) {
        if (items == null) {
            return "1/1";
        }
        // Page 0 of 5 items gives "1/5".
        return (page + 1) + "/" + items.size();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
