/*
 * Decides whether a ShareList can be shared before any share UI runs. startShare stores the list
 * and sets shareType to 4 for albums or 2 otherwise, then calls checkShareable. checkShareable
 * builds a request URL from the list's kind and fetches share info through ShareFetcher. When no
 * URL comes back, it shows a toast and returns false. Every toast shown here also finishes the
 * activity on the UI thread.
 */
package com.zaltatro.framework.share.dispatch;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.utils.TimeoutUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.protocol.ShareRequest;

public class ShareDispatcher {
	
	public int shareType;//2 歌单，4 音乐专辑
	
	private ShareList shareList;
	private Activity activity;
	
	public ShareDispatcher(Activity mActivity){
		this.activity = mActivity;
	}

	public boolean startShare(ShareList shareSong){
		shareList=shareSong;
		shareType = 2;
		
		// Only the exact type "album" switches to 4. Calling equals on the literal means a null
		// type simply keeps 2.
		if("album".equals(shareList.getType())){
			shareType=4;
		}
		
		return checkShareable();
	}
	
	private boolean checkShareable(){
		boolean flag = true;
		
		ShareFetcher fetcher = new ShareFetcher();
		int timeout = TimeoutUtils.getTimeout();
		
		ShareFetcher.FetchResult info = null;
		
		if (ShareHelper.isSpecial(shareList.getType())){
			String requestParamMobileOper = ShareRequest.buildListUrl("qq_client",
					shareList.getType(), shareList.getKeyword(), shareList.getUserId(),
					shareList.getListId(),shareList.getSource());
			info = fetcher.fetch(requestParamMobileOper);
			
		} else if (ShareHelper.isNotAlbumOrSpecial(shareList.getType())){
			
			// A personal playlist goes on to the short-URL fetch only when checkPlaylist returns
			// 1. Any other value shows the network-error toast, ends the activity and returns
			// false.
			if(shareList.getType().equals("myplaylist")){//属于个人的歌单，要判断私密性
				int ispub = fetcher.checkPlaylist(shareList.getListId(), shareList.getUserId(), shareList.getSourceType());
				if (ispub == 1){
					String requestParamMobilePlayList = ShareRequest.buildListUrl("qq_client",
							shareList.getType(), shareList.getKeyword(), shareList.getUserId(),
							shareList.getListId(),shareList.getSourceType());
					info = fetcher.fetchListShortUrl(requestParamMobilePlayList);
				} else {
					showToast("网络错误，请重试");
					return false;
				}
			}else {//非个人的歌单
				String requestParamMobileNoPlayList = ShareRequest.buildListUrl("qq_client",
						shareList.getType(), shareList.getKeyword(), shareList.getUserId(),
						shareList.getListId());
				info = fetcher.fetch(requestParamMobileNoPlayList);
			}
		} else {
			String shareRequest = ShareRequest.buildAlbumUrl("qq_client",
					shareList.getSource(), shareList.getType(), shareList.getKeyword(), shareList.getSourceType());
			info = fetcher.fetch(shareRequest);
		}
		
		// An empty or null url means the item cannot be shared. Code 2 gets the not-supported
		// toast, worded for an album when shareType is 4 and for a playlist otherwise. Every other
		// code is reported as a network problem.
		if (TextUtils.isEmpty(info.url)) { // 获取不到分享信息，直接提示无法分享
			if (info.code == 2) {
				if (shareType == 4) {
					showToast("该专辑暂不支持分享操作");
				} else {
					showToast("该歌单暂不支持分享操作");
				}
			}else {
				showToast("网络问题请稍后再试");
			}
			return false;
		}
		
		
		return flag;
	}

	
	/**
	 * The toast is posted to the UI thread so this can be called from any thread. Because the
	 * runnable also finishes the activity, every false result from checkShareable closes the
	 * screen.
	 */
	private void showToast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(activity,msg);
				activity.finish();
			}
		});
	}
}
