/*
 * A pull-to-refresh list that only loads more from its end. The constructor sets PULL_FROM_END
 * mode and keeps the inner ListView.
 */
package com.zaltatro.android.netmusic.ablumstore.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase.Mode;

public class AlbumStorePullToRefreshListView extends PullToRefreshListView {
    private ListView listView;

    public AlbumStorePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
    	setMode(Mode.PULL_FROM_END);
        listView=(ListView)getRefreshableView();
    }
	@Override
	public void refreshFooter() {
		// A footer refresh starts only when no refresh is running and the mode allows pulling from
		// the end. A BOTH mode is narrowed to PULL_FROM_END first. The debug log below runs
		// whether or not a refresh started.
		if(!isRefreshing()&&(getMode() == Mode.BOTH||getMode()==Mode.PULL_FROM_END)){
			setMode(Mode.PULL_FROM_END);
			onRefreshing(true);
		}
   		if(DebugLog.enabled){
			DebugLog.error("AlbumStorePullToRefreshListView", "footerRefreshView");
		}
	}

}
