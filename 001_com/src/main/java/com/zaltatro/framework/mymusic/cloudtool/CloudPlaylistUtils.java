/*
 * Picks cover art for playlists from their songs. For each playlist, the first song with an album
 * id is looked up online through AlbumKeyHelper in chunks of 30. The results are reduced to one
 * entry per playlist and passed to a CloudCoverUpdateTask submitted to CloudTaskDispatcher.
 * Playlists whose lookup fails are saved for the logged-in user in CommonSettingPrefs as a
 * comma-separated list of playlist positions. updateCoverPlaylists merges them back in later, and
 * a successful lookup removes them or clears the list. Only media type 0 is handled.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.AlbumCoverInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusicComparator;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.AlbumKeyHelper;
import com.zaltatro.android.mymusic.model.BaseInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudPlaylistUtils {

	/**
	 * 根据某个歌单是否有歌曲自动更新封面
	 * @param playlist 歌单
	 */
	public static void updateCoverFromMusic(Playlist playlist,boolean bypass){
		Context context = KGCommonApplication.getContext();
		if (playlist.getMediaType() != 0) {
            return;
        }
		// Only the page returned for arguments 0 and 20 is searched; if no song there has an album
		// id, the playlist gets the forPlaylist entry.
		List<KGPlaylistMusic> all = PlaylistSongDao.getPagedSongs(playlist.getPlaylistId(), 0, 20);
		
		List<KGPlaylistMusic> hasAlbumIdList = new ArrayList<KGPlaylistMusic>();
		if(all != null && !all.isEmpty()){
			KGPlaylistMusic lm = null;
			for(int i=0;i<all.size();i++){
				lm = all.get(i);
				if(lm.getAlbumId() > 0){
					lm.getMusic().setOwnerListId(playlist.getPosition());
					hasAlbumIdList.add(lm);
					break;
				}
			}
		}
		
		ArrayList<AlbumCoverInfo> results = new ArrayList<AlbumCoverInfo>();
		if(!hasAlbumIdList.isEmpty()){
			ArrayList<AlbumCoverInfo> resultsOri = buildAlbumInfos(context, hasAlbumIdList, false);
			// A null result means the online lookup failed and its ids were already saved for
			// retry. The 我喜欢 playlist is marked as not updated, and nothing is pushed.
			if(resultsOri == null){
            	if(playlist.getMediaType() == 0){
            		if("我喜欢".equals(playlist.getName())){
                		CommonSettingPrefs.getInstance().setFavPlaylistCoverUpdated(false);
                	}
            	}
				return;
			}
			results = dedupeByAlbum(resultsOri);
		}
		// With no song that has an album id, a forPlaylist entry is written to the database here
		// and also pushed below.
		if(results.isEmpty()){
			results.add(AlbumCoverInfo.forPlaylist(playlist.getPlaylistId()));
			KGPlayListDao.updateIcons(results, true);
		}
		pushCoverUpdate(results,true,true,bypass);
	}
	
	
	/**
	 * Returns null if any chunk's lookup fails, which discards the results of chunks already done;
	 * a null input gives an empty list.
	 */
	private static ArrayList<AlbumCoverInfo> buildAlbumInfos(Context context, List<KGPlaylistMusic> hasAlbumIdList, boolean cleanFailed){
		ArrayList<AlbumCoverInfo> results = new ArrayList<AlbumCoverInfo>();
    	int maxSizeForSearch = 30;
    	if(hasAlbumIdList!=null){
    		Collections.sort(hasAlbumIdList, new KGPlaylistMusicComparator());
    	}
    	
		int size = 0;
        int searchCount = 0;
        
        if(hasAlbumIdList != null){
        	size = hasAlbumIdList.size();
        	// Chunk count rounds up. Example: 65 songs give 65 / 30 = 2 plus one for the remainder
        	// of 5, so the chunks are [0,30), [30,60) and [60,65).
        	searchCount = size / maxSizeForSearch;
        	searchCount = (size % maxSizeForSearch == 0 ? searchCount : searchCount+1);
        }
    	
		AlbumKeyHelper keyHelper = new AlbumKeyHelper();
		for(int i=0;i<searchCount;i++){
			int fromIdx = i * maxSizeForSearch;
			int toIdx = (i+1) * maxSizeForSearch;

			toIdx = (toIdx > size) ? size : toIdx;
			List<KGMusic> hasNotAlbumIdList = new ArrayList<KGMusic>();
			Map<String, KGPlaylistMusic> playlistMusicMap = new HashMap<String, KGPlaylistMusic>();

			for (int index = fromIdx; index < toIdx; index++) {
				KGPlaylistMusic temp = hasAlbumIdList.get(index);
				temp.getMusic().setOwnerListId(hasAlbumIdList.get(index).getMusic().getOwnerListId());
				hasNotAlbumIdList.add(temp.getMusic());
				// The key is the album key plus the owner list id, so one song in two playlists
				// stays separate; a later song with an equal key overwrites the earlier one.
				playlistMusicMap.put(keyHelper.buildKey(temp.getMusic())+hasAlbumIdList.get(index).getMusic().getOwnerListId(), hasAlbumIdList.get(index));
			}
            // This sort reorders the music list, which is why the map is needed below to find each
            // playlist song again.
            Collections.sort(hasNotAlbumIdList, new MusicAiComparator());
			List<BaseInfo> results_part = keyHelper.queryAlbumInfos(hasNotAlbumIdList);
			// A lookup succeeds only when it returns exactly one result per song sent; null or any
			// other size fails the whole build.
			if(results_part != null && hasNotAlbumIdList.size() == results_part.size()){
				if (cleanFailed) {
					// The batch path empties the whole stored failure list. The single-playlist
					// path removes only the ids of the full input list, not just this chunk.
					CommonSettingPrefs.getInstance().setLocalPlaylistCover(UserVipHelper.getLoginUserId(), "");
				} else {
				    saveFavoriteIds(hasAlbumIdList,false);
				}
			} else {
			    saveFavoriteIds(hasAlbumIdList,true);
				return null;
			}
			
			DebugLog.info("zzm-playlist", "联网查询专辑图后:-----------"+i+"hasNotAlbumIdList:"+hasNotAlbumIdList.size()+ "resultsize:"+results_part.size());
			
			for(int index = 0; index<hasNotAlbumIdList.size(); index++){
				AlbumCoverInfo temp = new AlbumCoverInfo();
				String keyAI_temp = keyHelper.buildKey(hasNotAlbumIdList.get(index));
				String key = keyHelper.buildKey(hasNotAlbumIdList.get(index)) + hasNotAlbumIdList.get(index).getOwnerListId();
				String localAd = "";
				
				//排序后通过暂存map找回对应的歌单歌曲
				KGPlaylistMusic playlistMusic;
				playlistMusic = playlistMusicMap.get(key);
				localAd = playlistMusic.getMusic().getDisplayName();
				temp.setPlaylistMusic(playlistMusic);
				temp.setDisplayName(localAd);
				// The song's fileId is the fallback album id. It is replaced by the infoId of any
				// result whose key equals the song's key, and with several matches the last one
				// wins.
				temp.setAlbumId(playlistMusic.getFileId());
				temp.setAddTime(playlistMusic.getAddTime());

				for(int meminasearch = 0; meminasearch<results_part.size(); meminasearch++){
					BaseInfo b_info = results_part.get(meminasearch);
					String local = b_info.getKey();
					if(keyAI_temp.equals(local)){
						long bid = b_info.getInfoId();
						temp.setAlbumId(bid);
					}
				}
				results.add(temp);
			}
			
			
		}
		return results;
	}
	

	/**
	 * Treats the stored string as a set of ids: it parses them, adds or removes each song's owner
	 * list id, and writes the set back comma-joined in HashMap order. Example: stored "3,7" with
	 * add false and owner 7 leaves "3"; removing the last id stores an empty string.
	 */
	private static void saveFavoriteIds(List<KGPlaylistMusic> hasAlbumIdList, boolean add) {
        if(hasAlbumIdList==null||hasAlbumIdList.isEmpty()){
            return;
        }
	    HashMap<Integer, Integer> idset = new HashMap<>();
        String favs = CommonSettingPrefs.getInstance().getLocalPlaylistCover(UserVipHelper.getLoginUserId());
        if (!TextUtils.isEmpty(favs)) {
            String[] oldAids = favs.split(",");
            if(oldAids!=null && oldAids.length>0){
                try {
                    // A non-numeric entry stops the parsing; ids read before it are kept, and the
                    // rest are lost when the string is rewritten.
                    for (String aid : oldAids) {
                        idset.put(Integer.parseInt(aid), Integer.parseInt(aid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }
        for(KGPlaylistMusic listMus:hasAlbumIdList){
            if(add){
                idset.put((int) listMus.getMusic().getOwnerListId(), (int) listMus.getMusic().getOwnerListId());
            }
            else{
                idset.remove((int) listMus.getMusic().getOwnerListId());
            }
        }
        Collection<Integer> new_set = idset.values();
        Iterator<Integer> iterator = new_set.iterator();
        StringBuilder newid = new StringBuilder();
        while (iterator.hasNext()) {
            Integer old = iterator.next();
            newid.append(old);
            newid.append(",");
        }
        if(newid.length()>0){
            newid.deleteCharAt(newid.length()-1);
        }
        if (DebugLog.isDebugEnabled())
            DebugLog.info("wwhCover", "更新" + (add ? "失败" : "成功") + "，保存需要更新的歌单id:" + newid.toString());

        CommonSettingPrefs.getInstance().setLocalPlaylistCover(UserVipHelper.getLoginUserId(), newid.toString());
    
	}
	
	
	/**
	 * Groups by playlist id, not by album. The first entry seen is kept unless a later one has a
	 * cover URL and either the kept one has none or the later one has a larger add time. Example:
	 * kept (no URL, time 5) is replaced by next (URL, time 3). Output follows HashMap order.
	 */
	private static ArrayList<AlbumCoverInfo> dedupeByAlbum(ArrayList<AlbumCoverInfo> resultsOri) {
		ArrayList<AlbumCoverInfo> results = new ArrayList<AlbumCoverInfo>();
		HashMap<Integer, AlbumCoverInfo> map = new HashMap<Integer, AlbumCoverInfo>();
		for(int i=0;i<resultsOri.size();i++){
			AlbumCoverInfo current = resultsOri.get(i);
			int cid = current.getPlaylistId();
			if (map.containsKey(cid)) {
				AlbumCoverInfo existing = map.get(cid);
				if (TextUtils.isEmpty(existing.getCoverUrl())
						&& TextUtils.isEmpty(current.getCoverUrl()) == false) {
					map.put(cid, current);
				}
				if (existing.getAddTime() < current.getAddTime()
						&& TextUtils.isEmpty(current.getCoverUrl()) == false) {
					map.put(cid, current);
				}
			} else {
				map.put(cid, current);
			}
		}
		
		for (Map.Entry<Integer, AlbumCoverInfo> e : map.entrySet()) {
			results.add(e.getValue());
		}
		return results;
	}

	public static void addToUpdateCoverList(Context context, ArrayList<Playlist> pushIds, Playlist res) {
		addToUpdateCoverList(context, pushIds, res, false);
	}
	
	/** 推入更新封面队列；judge 为 true 时已有封面的歌单不推入
	 */
	public static void addToUpdateCoverList(Context context, ArrayList<Playlist> pushIds, Playlist res, boolean judge){
        if(res.getMediaType() == 0){
	        if ("我喜欢".equals(res.getName())) {
	        	if (DebugLog.isDebugEnabled())
	        	    DebugLog.info("wwhCover", "我喜欢歌单,修改封面哟addToUpdateCoverPicList");
	        } else{
                if (judge && TextUtils.isEmpty(res.getIconUrl(-1)) == false) {
                    return;
                }
	            pushIds.add(res);
	        }
		}
	}
	
	public static void updateAllCovers(Context context) {
		ArrayList<Playlist> res = KGPlayListDao.getPlaylistsExcluding(0, null);
		updateCoverPlaylists(context,res);
	}
	
	/**
	 * pushIds is changed in place: earlier failed playlists whose position is not already present
	 * are appended to it.
	 */
	public static void updateCoverPlaylists(Context context,ArrayList<Playlist> pushIds){
		ArrayList<Playlist> old = loadCoverPlaylists(context);
		if(old != null && old.isEmpty() == false){
			HashMap<Integer, Playlist> cache = new HashMap<Integer, Playlist>();
			for(Playlist p : pushIds){
				cache.put(p.getPosition(), p);
			}
			for (Playlist playlist : old) {
				boolean add = false;
				if(cache.containsKey(playlist.getPosition()) == false){
					pushIds.add(playlist);
					add = true;
				}
				if(DebugLog.isDebugEnabled())
				{
					DebugLog.info("wwhCover", "本地之前需要更新封面歌单："+playlist.getName()+" ** 旧封面地址："+playlist.getIconUrl(-1) +" ** id :"+playlist.getPlaylistId() +" ** 是否需要添加到更新列表："+add);
				}
			}
		}
		
		if(pushIds.isEmpty()){
			return;
		}
		
		List<KGPlaylistMusic> hasAlbumIdList = new ArrayList<KGPlaylistMusic>();
        ArrayList<AlbumCoverInfo> res_notFindAlbumid = new ArrayList<AlbumCoverInfo>();
		for(int i=0;i<pushIds.size();i++){
			// Playlists with an empty name or the name 我喜欢 are skipped and produce no entry.
			if(TextUtils.isEmpty(pushIds.get(i).getName()) == false &&
					"我喜欢".equals(pushIds.get(i).getName()) == false){
				int playlistId = pushIds.get(i).getPlaylistId();
				List<KGPlaylistMusic> all = PlaylistSongDao.getPagedSongs(playlistId, 0, 20);
				// A playlist with no songs, or with no song whose album id is above 0, gets a
				// forPlaylist entry and skips the online lookup.
				if(all == null || all.size() == 0){
					res_notFindAlbumid.add(AlbumCoverInfo.forPlaylist(playlistId));
					continue;
				}
				KGPlaylistMusic hasAi = null;
				for(KGPlaylistMusic lm : all){
					if(lm.getAlbumId() > 0){
						lm.getMusic().setOwnerListId(pushIds.get(i).getPosition());
						hasAi = lm;
						break;
					}
				}
				if(hasAi == null){
					res_notFindAlbumid.add(AlbumCoverInfo.forPlaylist(playlistId));
					continue;
				}else{
					hasAlbumIdList.add(hasAi);
				}
			}
		}
		
		ArrayList<AlbumCoverInfo> results = new ArrayList<AlbumCoverInfo>();
		if(!hasAlbumIdList.isEmpty()){
			ArrayList<AlbumCoverInfo> resultsOri = buildAlbumInfos(context, hasAlbumIdList, true);
			
			// A failed lookup returns before pushing, so the forPlaylist entries collected above
			// are dropped as well.
			if(resultsOri == null){
				return;
			}
			results = dedupeByAlbum(resultsOri);
		}
		// Entries that skipped the lookup are appended after grouping, so they are never merged
		// with looked-up entries.
		results.addAll(res_notFindAlbumid);

		pushCoverUpdate(results,true);
	
	}
	
	/**
	 * Returns an empty list when nothing is stored or when any stored id is not a number;
	 * otherwise it asks the DAO using the parsed ids.
	 */
	private static ArrayList<Playlist> loadCoverPlaylists(Context context){
		ArrayList<Playlist> results;
		results = new ArrayList<Playlist>();
		String oldAids = CommonSettingPrefs.getInstance().getLocalPlaylistCover(UserVipHelper.getLoginUserId());
		if (TextUtils.isEmpty(oldAids)) {
			return results;
		}
		String[] id_array = oldAids.split(",");
		int[] ids = null;
		if(id_array!=null && id_array.length > 0){
			ids = new int[id_array.length];
			try{
				int i = 0;
				for(String id : id_array){
					ids[i++] = Integer.parseInt(id);
				}
			}catch(Exception e){
				e.printStackTrace();
				return results;
			}
			return KGPlayListDao.getPlaylistsExcluding(0, ids);
		}
		return results;
	}
	
	/**
	 * Shorthand with dirty and bypass set to false.
	 */
	public static void pushCoverUpdate(ArrayList<AlbumCoverInfo> results, boolean force) {
		pushCoverUpdate(results, force, false, false);
	}
	
	/**
	 * Each call builds one CloudCoverUpdateTask from results, force and dirty, and submits it to
	 * CloudTaskDispatcher with 9.
	 */
	public static void pushCoverUpdate(ArrayList<AlbumCoverInfo> results, boolean force, boolean dirty, boolean bypass){
		CloudCoverUpdateTask ctt=new CloudCoverUpdateTask(results,force,dirty);
		CloudTaskDispatcher.getInstance().submit(9,ctt);
	}
}
