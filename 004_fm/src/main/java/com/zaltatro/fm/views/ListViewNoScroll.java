/*
 * List view measured tall enough for all its rows, so it can sit inside another scrolling list. On
 * a touch down over a row it sets the list selector.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.modulefm.R;

/**
 * 按全部内容高度测量，可嵌套在ListView中
 */
public class ListViewNoScroll extends KgListView {
	public ListViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is a size that still
        // fits. With AT_MOST the list sums its rows' heights up to that limit and takes the total
        // as its height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }	
	
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case  MotionEvent.ACTION_DOWN: 
			int index = pointToPosition((int) ev.getX(), (int) ev.getY());
			
			
			    // Every branch sets the same fm_listview_selector; super still decides whether to
			    // intercept.
			    if(index!=INVALID_POSITION){
					if(index==0){
						if(index==getAdapter().getCount()-1){
                            setSelector(R.drawable.fm_listview_selector);
                        }else{
                            setSelector(R.drawable.fm_listview_selector);                          
                        }
					}else{
						if(index==getAdapter().getCount()-1){
                            setSelector(R.drawable.fm_listview_selector);
                        }else{
                            setSelector(R.drawable.fm_listview_selector);
                        }
					}
				}
				break;
			
		default:break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
}
