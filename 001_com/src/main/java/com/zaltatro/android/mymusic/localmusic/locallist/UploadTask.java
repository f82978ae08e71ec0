/*
 * Describes one upload job: a user's state, the songs to send, and the retry count and result code
 * that LocalListUploadController sets while running it. The priority is copied from the user's
 * version once, in the constructor, so a later change to userState.version does not change the
 * queue order.
 */
package com.zaltatro.android.mymusic.localmusic.locallist;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.upload.protocol.LocalListUploader;
import com.zaltatro.android.mymusic.localmusic.upload.protocol.UploadResult;

import java.util.List;

/**
 * 上传任务信息，目前包含用户信息和歌曲列表。
 * 
 *
 */
public class UploadTask {

	private UserUploadState userState;
	private List<LocalMusic> songs;
	private int retryCount = 0;
	private int resultCode;
	/**
	 * addTask compares this value to decide whether one task replaces another for the same user.
	 */
	private int priority;
	
	public UploadTask( List<LocalMusic> songs,UserUploadState userState){
		this.songs=songs;
		this.userState=userState;
		this.priority =userState.version;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setResultCode(int code){
		resultCode=code;
	}

	public int getResultCode(){
		return resultCode;
	}
	
	public void setRetryCount(int count){
		retryCount = count;
	}
	
	public UserUploadState getUserState(){
		return userState;
	}
	
	public int getRetryCount(){
		return retryCount;
	}
	
	/**
	 * Builds a new uploader on each call, so every retry sends the whole song list again. Any
	 * failure is thrown to the caller.
	 */
	public UploadResult execute() throws Exception{
		return new LocalListUploader(songs).upload();
	}
	
	@Override 
	public String toString(){
		return "用户名:"+userState.userName+"版本号:"+userState.version;
	}
}
