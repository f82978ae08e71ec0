/*
 * Sends a new order of the user's playlists to the cloud. addPlaylists accumulates playlists,
 * writes their weights locally at once and, for sort type 2, records pending operation 3 for them.
 * run sends those with a position above zero. On code 144 it clears operation 3, rewrites the
 * weights, broadcasts success, and either stores the new version or calls resync().
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Intent;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistStatusDao;
import com.zaltatro.framework.mymusic.cloud.PlaylistSortSync;
import com.zaltatro.framework.mymusic.cloud.TrackSyncResult;

import java.util.ArrayList;
import java.util.List;

public class CloudPlaylistSortTask extends BaseCloudTask {
	private List<Playlist> playlists = new ArrayList<Playlist>();
	private int sortType;
	private int favPlaylistId;

	public CloudPlaylistSortTask(int sortType){
		this.sortType = sortType;
		this.userId = UserVipHelper.getLoginUserId();
	}
    
    /**
     * Debug output needs both DebugLog.isDebug and this flag, which starts false.
     */
    boolean logEnabled = false;
    void logDebug(final String string) {
        if (DebugLog.isDebug && logEnabled)
            DebugLog.debug("yabinCloudSync", "CloudPlayListSortThread-->" + "log," + string);
    }
	@Override
	public void run() {
	    logDebug("realRun");
		if(playlists != null && playlists.size() > 0){
			TrackSyncResult r;
			int listCount = CommonSettingPrefs.getInstance().getLovePlaylistVer();
            PlaylistSortSync ps = new PlaylistSortSync(listCount);
            for (Playlist pl : playlists) {
                // Playlists with position 0 or below are left out of the request, but their
                // operation is still cleared on success.
                if (pl.getPosition() > 0) {
                    ps.addPlaylist(pl);
                }
            }
            
			// If no playlist qualifies, nothing is sent and the recorded operations remain.
			if(ps.getSize() == 0){
				return;
			}

			r = ps.execute();
			if(r != null && r.getCode() == 144){
				PlaylistStatusDao.removeOperations(playlists,3);
				KGPlayListDao.batchUpdateWeights(playlists);
	        	Intent intent = new Intent("com.zaltatro.viper.myplaylist_sort_success");
	        	BroadcastUtils.send(intent);		         
				// listCount holds the stored playlist version and is compared with the list count
				// the server returns: equal values store totalVer, and any other value calls
				// resync().
				if(listCount == r.getListCount()){
					CommonSettingPrefs.getInstance().setLovePlaylistVer(r.getTotalVer());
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

	public void addPlaylists(List<Playlist> playlists){
		if(playlists != null){
			this.playlists.addAll(playlists);
			// Weights are rewritten for every playlist accumulated so far, not only the ones just
			// added.
			KGPlayListDao.batchUpdateWeights(this.playlists);
			
			for(Playlist pl: this.playlists){
				// If several playlists have status 2, the id of the last one is kept.
				if(pl.getStatus() == 2){
					this.favPlaylistId = pl.getPlaylistId();
				}
			}
			
			if (sortType == 2) {
                PlaylistStatusDao.addOperations(3, this.playlists);
            }
		}
	}
}
