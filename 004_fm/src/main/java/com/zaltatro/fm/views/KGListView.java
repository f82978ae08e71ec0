/*
 * Sets the list selector when a touch goes down on an item, then leaves the decision to intercept
 * to the parent list class.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.modulefm.R;

/**
 * Sets the list selector when a touch starts on an item.
 */
public class KGListView extends KgListView {

	public KGListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KGListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case  MotionEvent.ACTION_DOWN: 
			int index = pointToPosition((int) ev.getX(), (int) ev.getY());
			
			
			    // Only a touch over an item changes the selector; every branch, for first, last or
			    // middle row, sets the same fm_listview_selector.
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
		
		// The event is never consumed here; the result comes from super.
		return super.onInterceptTouchEvent(ev);
	}
	
}
