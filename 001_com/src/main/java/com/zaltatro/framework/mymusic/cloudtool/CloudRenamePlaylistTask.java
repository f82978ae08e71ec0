/*
 * Renames a playlist locally and on the cloud. deletePlaylistLocally writes the new name to both
 * playlist tables and, for list type 2, records pending operation 3. run sends a
 * PlaylistModifyTask and, on code 144, clears that operation. It then stores the new version if
 * the server's preTotalVer matches the local one, and otherwise calls resync().
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.database.PlaylistStatusDao;
import com.zaltatro.framework.mymusic.cloud.PlaylistModifyTask;
import com.zaltatro.framework.mymusic.cloud.PlaylistSyncResult;

public class CloudRenamePlaylistTask extends BaseCloudTask {
	private Playlist playlist;
	public CloudRenamePlaylistTask(Playlist playlist) {
		this.playlist = playlist;
		this.userId = UserVipHelper.getLoginUserId();
	}

	@Override
	public void run() {
		if(playlist != null){
			int oldPlaylistVer = CommonSettingPrefs.getInstance().getLovePlaylistVer();
			PlaylistSyncResult r;
			PlaylistModifyTask ltt = new PlaylistModifyTask(oldPlaylistVer,playlist);
			r = ltt.execute();
			if(r != null && r.getCode() == 144 ){
				PlaylistStatusDao.removeOperation((long) playlist.getPlaylistId(), 3);
				if(oldPlaylistVer == r.getPreTotalVer()){
					// The local row is rewritten only when the versions match; on a mismatch
					// resync() runs instead.
					KGPlayListDao.updatePlaylistParams(playlist);
					int newPlaylistVer = r.getTotalVer();
					CommonSettingPrefs.getInstance().setLovePlaylistVer(newPlaylistVer);
				}
				else{
					resync();
				}
			}
			else{
				if(DebugLog.isDebug){
					DebugLog.info("BLUE","CloudPlaylistRename failed");
				}
			}
		}
	}

    /**
     * 在本地更新歌单名称
     */
    public void deletePlaylistLocally(){
        KGPlayListDao.updatePlaylistParams(playlist);
        PlaylistDao.updateListNameByListId(playlist.getPlaylistId(), playlist.getName());
        // Operation code 3 is the same code that CloudPlaylistSortTask records and clears.
        if(playlist.getListType() == 2)
            PlaylistStatusDao.addOperation(3, playlist);
    }
}
