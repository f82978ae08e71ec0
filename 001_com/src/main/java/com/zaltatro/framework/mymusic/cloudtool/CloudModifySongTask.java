/*
 * Pushes a batch of playlist-song changes to the cloud. run reloads the playlist row for its
 * position (sent as apiVer), flag and media type. It adds each song that isUploadable accepts as a
 * track, marks the others local-only, and sends a single PlaylistTrackSync request. Result version
 * 144 clears pending operation 6 for every song in the batch, and anything else calls resync().
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistStatusDao;
import com.zaltatro.framework.mymusic.cloud.PlaylistDetail;
import com.zaltatro.framework.mymusic.cloud.protocol.PlaylistTrackSync;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

public class CloudModifySongTask extends BaseCloudTask {
	private Playlist playlist;
	private Context context;
	private List<KGPlaylistMusic> musicList = new ArrayList<KGPlaylistMusic>();

	public CloudModifySongTask(Playlist playlist,Context context,List<KGPlaylistMusic> musicList){
		this.playlist = playlist;
		this.context = context;
		this.musicList = musicList;
		this.userId = UserVipHelper.getLoginUserId();
	}

	@Override
	public void run() {
		// When offline the task does nothing, and pending operations stay recorded.
		if(NetworkUtils.isConnected(context)){
			// The playlist is read again by id so the request uses the stored row rather than the
			// passed object; if no row is found the task stops.
			Playlist newPl = KGPlayListDao.getPlaylistById((long) playlist.getPlaylistId());
			if(musicList == null || newPl == null){
				return;
			}

			int apiVer = newPl.getPosition();
			int websiteId = newPl.getFlag();
			int lastMusicId = KGPlayListDao.getListSort((long) newPl.getPlaylistId());
			PlaylistTrackSync pt = new PlaylistTrackSync(UserVipHelper.getLoginUserId(),apiVer,websiteId,newPl.getMediaType());
			pt.setSortValue(lastMusicId);
			KGPlaylistMusic music;
			String hash;
			int musicId;

			for(int i=0;i<musicList.size();i++){
				music = musicList.get(i);
				musicId = PlaylistSongDao.getCloudFid(music.getMusicId(),
						newPl.getPlaylistId());
				hash = music.getMusic().getHashValue();
				// An empty hash is only logged; the song still goes through isUploadable and may
				// be sent with that hash.
				if(TextUtils.isEmpty(hash)){
					if(DebugLog.isDebug){
						DebugLog.info("BLUE", "hashValue empty in CloudModifySongThread.run");
					}
				}
				if(isUploadable(music)){
					pt.addTrack(2, musicId, hash, (int)music.getMusic().getFileSize(), (int)music.getMusic().getDuration(), music.getSortIndex(), (short)music.getMusic().getQualityLevel(),music.getMusic().getDisplayName()+ ".mp3",1,   music.getMusic().getFeeType(),  music.getMusic().getPrivilege(),  music.getMusic().getPayType(), music.getSourceType(), music.getExtraInfo(),false);
					// These settings are written once, on the first uploadable song while the flag
					// is unset, and record that playlist's name.
					if(!SettingPreferences.getInstance().hasCloudUploadedSong()){
						SettingPreferences.getInstance().setCloudUploadedSong(true);
						SettingPreferences.getInstance().setCloudUploadPlaylistName(newPl.getName());
					}

				}
				else{
					// A song that can't be uploaded gets local flag 1 with its sort index, and the
					// playlist's name and introduction are saved as not uploadable.
					PlaylistSongDao.updateLocalFlagAndOrder(newPl.getPlaylistId(),music.getMusic().getLocalId(), 1 , music.getSortIndex());
					SettingPreferences.getInstance().setNotUploadablePlaylist(newPl.getName(),newPl.getIntroduction());
				}
			}

			PlaylistDetail pd = pt.execute();
			if(pd!=null&&pd.getVersion() == 144){
				// Ids are taken from the whole musicList, so songs kept local also lose their
				// pending operation.
				long[] mids = new long[musicList.size()];
				for(int j=0;j<mids.length;j++){
					mids[j] = musicList.get(j).getMusicId();
				}
				PlaylistStatusDao.removeSongOperations(6,mids,newPl.getPlaylistId());
			}
			else{
				resync();
				if(DebugLog.isDebug){
					DebugLog.info("BLUE","CloudModifySong failed");
				}
			}
		}
	}

	/**
	 * Flag 1 is uploadable. Flag 0 with an empty hash is uploadable without a refresh. Flag 0 with
	 * a hash is refreshed through CloudToolHelper and counts only if the new flag is 0 or 1. Any
	 * other flag, or a null song, is not uploadable. Example: flag 0 with a hash, refreshed to 3,
	 * gives false.
	 */
	private boolean isUploadable(KGPlaylistMusic music) {
		KGMusic info = music.getMusic();
		boolean changeFlag = true;
		if(info != null){
			int flag = info.getUploadFlag();
			switch(flag){
			case 0:
				if (!TextUtils.isEmpty(info.getHashValue())){
					CloudToolHelper.refreshUploadFlag(info);
					flag = info.getUploadFlag();
					changeFlag = flag == 0 || flag == 1;
				}
				break;
			case 1:
				break;
			default:
				changeFlag = false;
				break;
			}
		}
		else{
			changeFlag = false;
		}
		// The same, possibly refreshed, song object is set back on the playlist song.
		music.setMusic(info);
		return changeFlag;
	}
}
