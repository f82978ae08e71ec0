/*
 * Fee task for one song about to be played, described by info named Listen with source play and
 * count 1. Its only item is the wrapper passed to the constructor, and it needs no execution step.
 * checkComplete decides what to do with that item's song. A blocked song returns false. A song
 * with a path is reported to the listener as loaded and returns false. A song without a path opens
 * a listen dialog and returns true.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

public class ListenFeeTask extends FeeTask<KGMusicWrapper> {
	private KGMusicWrapper musicWrapper;
	
	public ListenFeeTask(KGMusicWrapper music) {
		musicWrapper = music;
		
		FeeTaskInfo info = new FeeTaskInfo();
		info.setName("Listen");
		info.setSource("play");
		info.setCount(1);
		setInfo(info);
		
	}

	@Override
	public List<FeeTaskItem<KGMusicWrapper>> loadItems() {
		List<FeeTaskItem<KGMusicWrapper>> sampleItems = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
		sampleItems.add(new FeeTaskItem<KGMusicWrapper>(musicWrapper));
		return sampleItems;
	}

	@Override
	public void onStop() {
		// A new list is filled rather than aliasing items, so later changes to the items list do
		// not alter pendingItems.
		pendingItems = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
		pendingItems.addAll(items);
		
	}

	@Override
	public void execute() {		
	}

	@Override
	public MediaItemEntity createRecord(KGMusicWrapper music) {
		// A file takes precedence over music metadata, and null is returned when the wrapper has
		// neither.
		if(music.hasFile()){
			return FeeChecker.mediaItemFromFile(music.getFile());
		}else if(music.hasMusic()){
			return FeeChecker.mediaItemFromMusic(music.getMusic());
		}
		return null;
	}

	@Override
	public int convertStatus(int type) {
		return 1;
	}

	@Override
	public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
		return true;
	}

	@Override
	public boolean checkComplete() {
		// Only the first item is checked, and an empty items list makes get(0) throw.
		FeeTaskItem<KGMusicWrapper> item = items.get(0);
		
		if(item == null || item.getSong() == null){
			return false;
		}
					
		FeeSong song = item.getSong();
					
		//屏蔽的歌曲
		if(MusicFeeHelper.isBlockedGoods(song)){
			return false;
		}
					
		//如果有路径
		if(!TextUtils.isEmpty(song.getPath())){
			if(listener != null){
				List<FeeTaskItem<KGMusicWrapper>> itemsList = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
				itemsList.add(item);
				listener.onItemsLoaded(new ArrayList<FeeTaskItem<?>>(itemsList));
			}
			return false;
		}else {
			// The dialog needs exactly one item. This is the only path that returns true, and it
			// passes the fee type resolved for the song with true as the second argument.
			if(listener != null && items != null && items.size() == 1){
				int status = MusicFeesDelegate.getInstance().resolveFeeType(song, true);
				listener.showListenDialog2(status, song);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isReady() {
		return true;
	}

}
