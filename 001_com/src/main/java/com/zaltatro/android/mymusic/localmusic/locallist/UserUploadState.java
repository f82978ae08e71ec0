/*
 * Mutable per-user upload record that LocalListUtil saves as JSON under a key made from userId.
 */
package com.zaltatro.android.mymusic.localmusic.locallist;

public class UserUploadState{
	
	//上次上传的版本号或者当前版本号
	public int version;
	//297默认，304执行中，305成功，306失败
	public int uploadStatus;
	public String userName;
	public long userId;
	
	@Override
	public String toString(){
		return "version:"+version+";"+"uploadStatus:"+uploadStatus+";"+"userName:"+userName+";"+"userId:"+userId;
	}
}
