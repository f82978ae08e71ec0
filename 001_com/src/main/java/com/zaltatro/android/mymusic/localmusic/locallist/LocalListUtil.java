/*
 * Reads and writes JSON records for the local list through the "LocalList" CacheManager store. One
 * main record holds the version and song count, and one record per user id holds that user's
 * upload state. Every load method repairs a missing or unreadable record by building a default and
 * saving it right away, so callers always get a non-null object. The main record's version goes up
 * whenever the local song count changes. The delete helpers empty a directory tree on disk. All
 * state methods are static synchronized on the class, so nested calls such as updateMainVersion
 * calling loadMainState re-enter the same lock.
 */
package com.zaltatro.android.mymusic.localmusic.locallist;

import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalListUtil {

	
	/**
	 * The record is keyed only by userId. The userName argument is used only when a default record
	 * is built; otherwise the stored name is returned.
	 */
	public static synchronized UserUploadState loadUserState(String userName,long userId){
		try{
			String str = CacheManager.getInstance(
					KGCommonApplication.getContext(), "LocalList").get(
							"local_list_user" + "_" + userId);
			UserUploadState returnStete = null;
			// A JSON record with a missing field also throws JSONException here and ends up on the
			// default path.
			if (str !=null&& str.length()>0){
				try{
					returnStete = new UserUploadState();
					JSONObject jsonObject = new JSONObject(str);
					returnStete.version = jsonObject.getInt("version");
					returnStete.uploadStatus = jsonObject.getInt("uploadStatus");
					returnStete.userId = jsonObject.getLong("userId");
					returnStete.userName = jsonObject.getString("userName");
				}catch(JSONException e){
					e.printStackTrace();
					returnStete = null;
				}
			}
			//如果未找到文件或者文件损坏，直接创建一个新的
			if (returnStete==null){
				returnStete = new UserUploadState();
				returnStete.version=0;
				returnStete.uploadStatus = 297;
				returnStete.userName=userName;
				returnStete.userId=userId;
				saveUserState(returnStete);
			}
			return returnStete;
		}catch(Exception e){
			UserUploadState returnStete = null;
			e.printStackTrace();
			returnStete = new UserUploadState();
			returnStete.version=0;
			returnStete.uploadStatus = 297;
			returnStete.userName=userName;
			returnStete.userId=userId;
			saveUserState(returnStete);
			return returnStete;
		}
	}
	
	public static synchronized void saveUserState(
			UserUploadState userState) {
		CacheManager cacheMgr = CacheManager.getInstance(

				KGCommonApplication.getContext(), "LocalList");
		try {
			JSONObject listObject = new JSONObject();
			listObject.put("version", userState.version);
			listObject.put("userName", userState.userName);
			listObject.put("uploadStatus", userState.uploadStatus);
			listObject.put("userId", userState.userId);
			// Key example: userId 42 is stored under "local_list_user_42".
			cacheMgr.put("local_list_user"
					+ "_" + userState.userId, listObject.toString());
			if (DebugLog.isDebug)
				DebugLog.e("LocalListUtil", "设置用户文件" + userState.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public static synchronized AudioListState loadMainState(){
		try{
			String str = CacheManager.getInstance(
					KGCommonApplication.getContext(), "LocalList").get(
							"local_list_main");
			AudioListState returnMainStete = null;
			if (str !=null&& str.length()>0){
				try{
					JSONObject jsonObject = new JSONObject(str);
					returnMainStete = new AudioListState();
					returnMainStete.audioCount = jsonObject.getInt("audioCount");
					returnMainStete.version = jsonObject.getInt("version");
				}catch(JSONException e){
					e.printStackTrace();
					returnMainStete = null;
				}
			}
			//如果未找到文件、文件损坏或版本号过大，清空缓存目录并创建一个新的
			if (returnMainStete==null ||returnMainStete.version>=200000){				
				// Only the directory's contents are removed, not the "LocalList" directory itself.
				deleteRecursively(KGCommonApplication.getContext().getCacheDir()+"/LocalList");
				returnMainStete = new AudioListState();
				// A new main record starts at version 1 when songs exist and at 0 when there are
				// none, with the count taken from the current total.
				returnMainStete.version = LocalMusicManager.localMusicCount >0?1:0;
				returnMainStete.audioCount = LocalMusicManager.localMusicCount;
				saveMainState(returnMainStete);
			}
			return returnMainStete;
		}catch (Exception e){
			e.printStackTrace();
			deleteRecursively(KGCommonApplication.getContext().getCacheDir()+"/LocalList");
			AudioListState returnMainStete = null;
			returnMainStete = new AudioListState();
			returnMainStete.version = LocalMusicManager.localMusicCount >0?1:0;
			returnMainStete.audioCount = LocalMusicManager.localMusicCount;
			saveMainState(returnMainStete);
			return returnMainStete;
		}
	}
	
	public static synchronized void saveMainState(
			AudioListState userState) {
		CacheManager cacheMgr = CacheManager.getInstance(

				KGCommonApplication.getContext(), "LocalList");
		try {
			JSONObject listObject = new JSONObject();
			listObject.put("version", userState.version);
			listObject.put("audioCount", userState.audioCount);
			cacheMgr.put("local_list_main", listObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 更新 Local List的版本号
	 */
	public static synchronized void updateMainVersion(){
		AudioListState mainState = loadMainState();
		if (mainState!=null){
			if (mainState.audioCount!=LocalMusicManager.localMusicCount){
				mainState.version ++;
				mainState.audioCount = LocalMusicManager.localMusicCount;
				saveMainState(mainState);
				if (DebugLog.isDebug){
					DebugLog.e("LocalListUtil","现在的最新主版本号:"+mainState.version+",歌曲数量："+mainState.audioCount);
				}
			}
		}
	}
	
	/**
	 * 删除目录以及目录下的文件
	 * @param   sPath  被删除目录的文件路径
	 */
	public static void deletePath(String sPath) {
		try {
			String filePath=null;
			LocalListUtil.deleteRecursively(sPath);
			filePath=sPath.toString();  
			java.io.File myFilePath = new java.io.File(filePath);   
			// File.delete removes a directory only when it is empty, so the contents are cleared
			// first.
			myFilePath.delete(); //删除空文件夹
	    } catch (Exception e) {   
	    	e.printStackTrace();  
	    }
	}

	/**
	 * 递归的删除字符串文件名对应的文件夹下的内容
	 * 
	 * @param filePath
	 *            文件夹的路径
	 * @return 是否删除了子文件夹
	 */
	public static boolean deleteRecursively(String filePath){
		{
			File dir=new File(filePath);
			if(!dir.exists())
				return false;
			if(!dir.isDirectory())
				return false;
			String[] tempList=dir.list();
			if(tempList==null||tempList.length==0)
				return false;
			File temp=null;
			boolean deleted=false;
			for(int i=0;i<tempList.length;i++){
				if(filePath.endsWith(File.separator))
					temp=new File(filePath+tempList[i]);
				else 
					temp=new File(filePath+File.separator+tempList[i]);
				if(temp.isFile())
					temp.delete();				
				if(temp.isDirectory()){
					// deletePath calls deleteRecursively again, so this subdirectory is walked a
					// second time, and that second walk finds it already empty.
					LocalListUtil.deleteRecursively(filePath+"/"+tempList[i]);//先删除文件夹里面的文件  
				    LocalListUtil.deletePath(filePath+"/"+tempList[i]);//再删除空文件夹		
				    deleted=true;
				}
			}
			return deleted;
		}		
	}
}
