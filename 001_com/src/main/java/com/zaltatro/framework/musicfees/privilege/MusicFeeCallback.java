package com.zaltatro.framework.musicfees.privilege;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

/**
 * 获取音乐信息的回调
 */
public interface MusicFeeCallback {

	/**
	 * 结果列表加载成功
	 * 
	 * @param musicWrapperList 加载得到的歌曲列表
	 */
	void onListLoaded(List<KGMusicWrapper> musicWrapperList);

	/**
	 * 加载过程出错
	 */
	void onError(int errorCode, String msg);

}
