/*
 * Deletes a playlist on the cloud and locally, keeping a pending-operation record between the two
 * steps. deleteFromDatabase removes the row, records operation 5 for list type 2 and cancels
 * downloads for edit mode 1. run then sends the delete request and, on result code 144, clears
 * that record and either advances the stored playlist version or calls resync().
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistStatusDao;
import com.zaltatro.framework.mymusic.cloud.PlaylistSyncRequest;
import com.zaltatro.framework.mymusic.cloud.PlaylistSyncResult;

public class CloudDeletePlaylistTask extends BaseCloudTask {
	private Playlist playlist;
	private Context context;
	public CloudDeletePlaylistTask(Playlist playlist) {
		this.context = KGCommonApplication.getContext();
		this.playlist = playlist;
		this.userId = UserVipHelper.getLoginUserId();
	}

	@Override
	public void run() {
		// The local version is sent with the request, and the server's preTotalVer is compared
		// with it afterwards.
		int oldPlaylistVer = CommonSettingPrefs.getInstance().getLovePlaylistVer();
		PlaylistSyncRequest pReq = new PlaylistSyncRequest(UserVipHelper.getLoginUserId(),oldPlaylistVer,playlist);
		PlaylistSyncResult result = pReq.execute();
		
		DebugLog.e("CloudDeletePlayListThread", "删除歌单 从服务器库删除--id:"+playlist.getPlaylistId()+",listId:"+playlist.getPosition()+",name:"+playlist.getName());
		if(result != null && result.getCode() == 144){
		    PlaylistStatusDao.removeOperation((long) playlist.getPlaylistId(), 5);
            DebugLog.e("CloudDeletePlayListThread", "删除歌单成功--id:"+playlist.getPlaylistId()+",listId:"+playlist.getPosition()+",name:"+playlist.getName());
			// Example: local 10, preTotalVer 10, totalVer 11 stores 11; preTotalVer 12 calls
			// resync() and leaves the stored version at 10.
			if(oldPlaylistVer == result.getPreTotalVer()){
				CommonSettingPrefs.getInstance().setLovePlaylistVer(result.getTotalVer());
			}
			else{
				//版本对不上，重新同步
			    resync();
			}
		}
		else{
		    // On a null result or any other code only a log is written, and the pending operation
		    // 5 stays recorded.
		    DebugLog.e("CloudDeletePlayListThread", "删除歌单失败--从新开始同步--id:"+playlist.getPlaylistId()+",listId:"+playlist.getPosition()+",name:"+playlist.getName());
		}
	}

	/**
	 * Returns true only when the DAO reports at least one deleted row; a null playlist returns
	 * false and touches nothing.
	 */
	public boolean deleteFromDatabase(){
		boolean deleteSucc = false;
		if(playlist != null){
			int count = KGPlayListDao.deletePlaylist((long) playlist.getPlaylistId());
			if (DebugLog.isDebug) {
				DebugLog.debug("zhpu_fav", "count : " + count);
			}
            DebugLog.e("CloudDeletePlayListThread", "删除歌单 从数据库删除--id:"+playlist.getPlaylistId()+",listId:"+playlist.getPosition());
			// Only list type 2 gets pending operation 5, which run removes after a successful
			// server delete.
			if(playlist.getListType() == 2)
			    PlaylistStatusDao.addOperation(5, playlist);
			
			if(playlist != null && (playlist.getEditMode() == 1)){
				 DownloadManager.getInstance().cancelDownloads(playlist.getPlaylistId());
			 }
			
			if(count > 0){
				deleteSucc = true;
			}
		}
		return deleteSucc;
	}

}
