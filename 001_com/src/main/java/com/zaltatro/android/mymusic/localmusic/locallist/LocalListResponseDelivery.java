/*
 * Turns the outcome of one finished upload into the user's saved upload state. It reads the main
 * list state first, so the saved version is the main version current at delivery time. A null task
 * saves nothing.
 */
package com.zaltatro.android.mymusic.localmusic.locallist;

import com.zaltatro.android.mymusic.localmusic.upload.protocol.UploadResult;
import com.zaltatro.common.utils.DebugLog;

/**
 * 在上传结束之后根据结果保存用户的上传状态。
 */
public class LocalListResponseDelivery {

	
	private final String tag = "LocalListResponseDelivery";
	
	/**
	 * 上传结束之后调用deliver()
	 */
	public void deliver(UploadTask task,UploadResult result){
		
		AudioListState mainState = LocalListUtil.loadMainState();
		// Success needs both a server status of 1 and a task code of 305. Anything else with a
		// task present, including a null result after every retry failed, is saved as 306.
		if (result != null&& result.status ==1&&task !=null&&task.getResultCode()== 305){
			if (DebugLog.isDebug)
			{
				DebugLog.e(tag, "上传成功");
			}
			UserUploadState userState = task.getUserState();
			userState.uploadStatus=305;
			// If no main state is loaded, the version falls back to 0.
			userState.version=mainState!=null?mainState.version:0;
			LocalListUtil.saveUserState(userState);
		}
		else if (task !=null){
			if (DebugLog.isDebug)
			{
				DebugLog.e(tag, "上传失败");
			}
			UserUploadState userState = task.getUserState();
			userState.uploadStatus=306;
			userState.version=mainState!=null?mainState.version:0;
			LocalListUtil.saveUserState(userState);
		}
	}
}
