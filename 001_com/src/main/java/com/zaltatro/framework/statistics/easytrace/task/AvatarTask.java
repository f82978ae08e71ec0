/*
 * Builds the trace fields for an avatar event. It adds the ItemTask base fields first, then "fs"
 * as normal when the result code is -1 and as error otherwise. It adds "ft" only for face type 1
 * or 2, and "sap" as automatic or manual. The result code itself goes under "ehc" only when it is
 * not -1.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class AvatarTask extends ItemTask {
	private int resultCode = -1;
	private boolean autoPlay = false;//是否为自动播放
	private int faceType = 0;//1 小头像，2 大头像
	
	public AvatarTask(final Context context, final int resultCode, final int faceType, final boolean autoPlay) {
		super(context, EasyTraceIds.AVATAR);
		this.resultCode = resultCode;
		this.faceType = faceType;
		this.autoPlay = autoPlay;
		
	}
	
	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		
		mKeyValueList.add("fs", resultCode == -1 ? "正常" :  "错误");
		
		if(faceType == 1){
			mKeyValueList.add("ft", "小头像");
		} else if(faceType == 2){
			mKeyValueList.add("ft", "大头像");
		}
		
		if(autoPlay){
			mKeyValueList.add("sap", "自动");
		}else {
			mKeyValueList.add("sap", "手动");
		}

		if(resultCode != -1){
			mKeyValueList.add("ehc", resultCode);
		}
		
	}
}
