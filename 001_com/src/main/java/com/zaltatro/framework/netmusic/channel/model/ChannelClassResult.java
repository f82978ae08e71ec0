/*
 * Carries the result of one radio category request: the status, parsed categories and channels,
 * per-category paging info keyed by class id, and whether cached data was used.
 */
package com.zaltatro.framework.netmusic.channel.model;

import com.zaltatro.android.common.entity.Channel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 类别列表的返回信息
 */
public class ChannelClassResult {
	
	/**
	 * Set from the response's nonzero status; a status of 0 leaves it untouched.
	 */
	public int status;
	
	/** 所有频道的分类列表 */
	public ArrayList<RadioChannel> classes;
	/** 所有频道列表 */
	public ArrayList<Channel> channels;
	/** 分类信息映射 */
	public Hashtable<Integer, ChannelClassInfo> classMap = new Hashtable<Integer, ChannelClassInfo>();
	
	/** 总分类数 */
	public int classTotal;
	
	/** 更新时间*/
	public long updateTime;
	
	/** 该结果是否缓存数据 */
	public boolean cached = false;
}
