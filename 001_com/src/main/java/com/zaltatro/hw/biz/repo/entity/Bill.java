/*
 * Mutable playlist model filled through setters, with getters only for some fields.
 * fromRecommPlayList builds a Bill from a recommended playlist entry by copying its special id,
 * title, global collection id, image and creator name. Every other field stays at its default. The
 * cover keeps a {size} placeholder until getSizableCover resolves it.
 */
package com.zaltatro.hw.biz.repo.entity;

import android.text.TextUtils;

/**
 * 歌单
 */
public class Bill {

	private String tag_id;

	private String tag_name;

	private String intro;

	private String publish_date;

	private String sizable_cover;

	private int heat;

	private int collect_count;

	private float grade;

	private int cloudlist_id;

	/** 用户id */
	private long user_id;

	private int soaring;

	/** 用户名称 */
	private String user_name;
	/**
	 * Stays 0 until setCollectionId is called; fromRecommPlayList sets it from the entry's
	 * specialId.
	 */
	private int collection_id = 0; // 收藏
	private String collection_name;
	private String globalCollectionId;
	private boolean hasMore;

	/**
	 * 收藏列表id
	 * 
	 * @param collectionId
	 */
	public void setCollectionId(int collectionId) {
		this.collection_id = collectionId;
	}

	public int getCollectionId() {
		return collection_id;

	}

	public void setCollectionName(String collectionName) {
		this.collection_name = collectionName;
	}

	public String getCollectionName() {
		return collection_name;
	}

	/**
	 * 设置简介
	 * 
	 * @param intro
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * 设置封面
	 * 
	 * @param cover
	 */
	public void setSizableCover(String cover) {
		this.sizable_cover = cover;
	}

	/**
	 * Returns null for a null or empty cover. Otherwise it replaces every {size} placeholder with
	 * 480 and writes the result back into the field, so later calls return the already-sized
	 * string; for example img_{size}.jpg becomes img_480.jpg.
	 */
	public String getSizableCover() {
		if (TextUtils.isEmpty(sizable_cover)) {
			return null;
		}
		sizable_cover = sizable_cover.replace("{size}", "480");
		return sizable_cover;
	}

	/**
	 * 设置发行时间
	 * 
	 * @param publishDate
	 */
	public void setPublishDate(String publishDate) {
		this.publish_date = publishDate;
	}

	/**
	 * 设置评分
	 * 
	 * @param grade
	 */
	public void setGrade(float grade) {
		this.grade = grade;
	}

	/**
	 * 设置热度
	 * 
	 * @param heat
	 */
	public void setHeat(int heat) {
		this.heat = heat;
	}

	public int getHeat() {
		return heat;
	}

	public void setCollectCount(int collectCount) {
		this.collect_count = collectCount;
	}

	public int getCollectCount() {
		return collect_count;
	}

	public void setSoaring(int soaring) {
		this.soaring = soaring;
	}

	/**
	 * 设置 用户id
	 * 
	 * @param userId
	 */
	public void setUserId(long userId) {
		this.user_id = userId;
	}

	public long getUserId() {
		return user_id;
	}

	public void setUserName(String userName) {
		this.user_name = userName;
	}

	public String getUserName() {
		return user_name;
	}

	public void setCloudlistId(int cloudlistId) {
		this.cloudlist_id = cloudlistId;
	}

	public void setTagName(String tagName) {
		this.tag_name = tagName;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setTagId(String tagId) {
		this.tag_id = tagId;
	}

	public String getGlobalCollectionId() {
		return globalCollectionId;
	}

	public void setGlobalCollectionId(String globalCollectionId) {
		this.globalCollectionId = globalCollectionId;
	}

	/**
	 * 音乐馆推荐Item转换成歌单item
	 * 
	 */
	public static Bill fromRecommPlayList(HiFiRepoRecommPlayList item) {
		// item must be non-null, since its fields are read directly. The image is stored raw
		// through setSizableCover, so the size substitution happens only when getSizableCover is
		// called.
		Bill bill = new Bill();
		bill.setCollectionId(item.specialId);
		bill.setCollectionName(item.title);
		bill.setGlobalCollectionId(item.globalCollectionId);
		bill.setSizableCover(item.img);
		bill.setUserName(item.specialUser);
		return bill;
	}
}
