/*
 * List view that sets the item selector when a touch goes down on a row, with a flag that makes it
 * stop intercepting touches entirely.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.modulefm.R;

/**
 * Sets the list selector when a touch starts on an item; touch interception can be turned off.
 */
public class KGMineListView extends KgListView {
	
	/**
	 * When true, onInterceptTouchEvent returns false straight away, so super is skipped, the
	 * selector is not set and touches go on to child views.
	 */
	private boolean interceptTouchEventFlag = false;

	public KGMineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KGMineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if(interceptTouchEventFlag == false){
    		switch (ev.getAction()) {
    		case  MotionEvent.ACTION_DOWN: 
    			int index = pointToPosition((int) ev.getX(), (int) ev.getY());
    			
    			
    			    // Every branch sets the same fm_listview_selector, whatever the row's
    			    // position.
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
		}else{
			return false;
		}
	}

	/**
	 * Can be switched at any time and takes effect at the next event offered for interception.
	 */
	public void setInterceptTouchEventFlag(boolean interceptTouchEventFlag) {
		this.interceptTouchEventFlag = interceptTouchEventFlag;
	}

}
