/*
 * Runs the listen-and-download fee check for a single KGSong, loaded as the only item. When the
 * check completes, it shows either a listen dialog with the resolved fee type or a forbidden
 * message through the listener. The song must be non-null at construction, because its source type
 * sets the scene. loadItems still returns an empty list for a null song.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleSongFeeTask2 extends FeeTask<KGSong>{
	KGSong song;
	
	public SingleSongFeeTask2(KGSong song) {
		this.song = song;
		FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("play");
        info.setCount(1);
        info.setName("download_listen_tag");
        info.setScene(MusicFeesHelper.toScene(this.song.getSourceType()));
        this.setInfo(info);
	}
	
	@Override
	public boolean isEnabled() {
		return IpCheckHelper.isIpForbidden();
	}

	@Override
	public void onSkip() {
		IpCheckHelper.showForbiddenTip(1002);
	}
	
	/**
	 * Delegates to FeeChecker on the item's song; checkComplete uses it to choose the message, and
	 * canDownloadFree uses it to decide the branch.
	 */
	public boolean isDownloadForbidden(FeeTaskItem<KGSong> item) {
		return FeeChecker.isDownloadForbidden(item.getSong());
	}

	@Override
	public void onStart() {}

    /**
     * Keeps only the first loaded item as pending; items must be non-empty here, or get(0) throws.
     */
    @Override
    public void onStop() {
        pendingItems = new ArrayList<FeeTaskItem<KGSong>>();
        pendingItems.add(items.get(0));
    }

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void execute() {
		
	}

	@Override
	public List<FeeTaskItem<KGSong>> loadItems() {
		ArrayList<FeeTaskItem<KGSong>> items = new ArrayList<FeeTaskItem<KGSong>>();
		if (song == null) {
			return items;
		}
		items.add(new FeeTaskItem<KGSong>(song));
		return items;
	}

	@Override
	public int convertStatus(int status) {
		return 1;
	}

	@Override
	public boolean isItemValid(FeeTaskItem<KGSong> item) {
		return true;
	}

	@Override
	public MediaItemEntity createRecord(KGSong value) {
		return FeeChecker.mediaItemFromMusic(value.getMusic());
	}
	
	@Override
    public boolean checkComplete() {
        if (listener == null) {
            return false;
        }
        
        if (items == null || items.size() == 0) {
            return false;
        }

		// With free download possible, a listen dialog shows the resolved fee type. Otherwise the
		// title is music for a VIP message and forbidden for any other. The content is the
		// dedicated download-forbidden string when the song's download is forbidden, else the
		// generic message.
		if (canDownloadFree()) {
			int fee = MusicFeesDelegate.getInstance().resolveFeeType(items.get(0).getSong(), true);
			listener.showListenDialog2(fee, items.get(0).getSong());
		} else {
			FeesDialogMessages.DialogMessage msg = FeesDialogMessages.getDownloadForbiddenMessage();
			String title = msg.isVip ? "music" : "forbidden";
			String content = isDownloadForbidden(items.get(0)) ?
						KGCommonApplication
						.getContext()
						.getResources()
						.getString(
								R.string.fees_dialog_message_listenfree_download_forbidden
						) : msg.message;
			listener.onRecordsLoaded(content, title, null);
		}

		
		return true;
	}

	/**
	 * Returns false only when the first item's song is privilege-restricted or its download is
	 * forbidden; with no usable first item it returns true.
	 */
	private boolean canDownloadFree() 
	{
		if (items != null && items.size() > 0 && items.get(0) != null 
				&& items.get(0).getSong() != null) {
			FeeTaskItem<KGSong> item = items.get(0);
			return !(FeeChecker.isRestricted(item.getSong().getPrivilege()) || isDownloadForbidden(items.get(0)));
		} 
		return true;
	}
}
