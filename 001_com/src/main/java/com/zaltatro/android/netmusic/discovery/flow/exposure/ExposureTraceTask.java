/*
 * Adds three optional values, set through the setters before the task runs, to the key-value pairs
 * that the base item task builds for a trace event.
 */
package com.zaltatro.android.netmusic.discovery.flow.exposure;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class ExposureTraceTask extends ItemTask{
	
	private String svar3;
	private String cs;
	private String ds;
	
	public void setSvar3(String svar3) {
		this.svar3 = svar3;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	public ExposureTraceTask(Context context, TraceEvent traceEvent) {
		super(context, traceEvent);
	}
	
	@Override
	protected void assembleKeyValueList(){
		super.assembleKeyValueList();
		
		// TextUtils.isEmpty is true for both null and "", so a value that was never set, or is
		// empty, leaves its key out of the list.
		if(!TextUtils.isEmpty(svar3)){
			mKeyValueList.add("svar3", svar3);
		}
		if(!TextUtils.isEmpty(cs)){
			mKeyValueList.add("cs", cs);
		}
		if(!TextUtils.isEmpty(ds)){
			mKeyValueList.add("ds", ds);
		}
	}
}
