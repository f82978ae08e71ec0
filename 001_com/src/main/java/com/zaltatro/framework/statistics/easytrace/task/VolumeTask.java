/*
 * Builds a volume trace: base fields, fs as normal when the result code is -1 and error otherwise,
 * sap as automatic or manual, and the result code under ehc.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class VolumeTask extends ItemTask {
	private int resultCode = -1;
	private boolean autoPlay = false;
	
	public VolumeTask(final Context context, final int ehc, final boolean autoPlay) {
		super(context, EasyTraceIds.VOLUME);
		this.resultCode = ehc;
		this.autoPlay = autoPlay;
	}
	
	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		
		mKeyValueList.add("fs", resultCode == -1 ? "正常" :  "错误");
		
		if(autoPlay){
			mKeyValueList.add("sap", "自动");
		}else {
			mKeyValueList.add("sap", "手动");
		}
		
		// Unlike the avatar trace, ehc is sent even when the code is -1.
		mKeyValueList.add("ehc", resultCode);
	}
}
