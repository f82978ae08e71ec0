/*
 * Base for adapters that present different song entities as fee items: subclasses supply the raw
 * getters and applyFeeResult, while this class derives the cache key and the validity and free
 * checks from those getters.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater.FlagOption;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

public abstract class FeeProxy<T> implements FeeGoodItem {
	
	/**
	 * 原始数据源
	 */
	protected T source;

	/**
	 * Built on the first getCacheKey call from hash and album id, then reused, so later changes to
	 * either on the source do not change the key.
	 */
	protected String cacheKey;

	public FeeProxy(T source) {
		this.source = source;
		
	}
	
	/**
	 * 各种不同类型的数据可以根据需要在本方法中注入相应的处理
	 */
	public void applyFeeResultWithCallback(FeeGoodItem item,FlagOption option) {
		applyFeeResult(item);
	}

	/**
	 * 默认的缓存key
	 */
	@Override
	public String getCacheKey() {
		if (cacheKey == null) {
			cacheKey = FeeUtil.buildCacheKey(getHash(), getAlbumId());
		}
		return cacheKey;
	}

	@Override
	public boolean hasValidFee() {
		// Both parts are needed: a valid fee code with an empty or null hash still counts as
		// invalid.
		return FeeUtil.isValidFeeCode(getFeeCode()) && !TextUtils.isEmpty(getHash());
	}

	public boolean hasHash() {
		return !TextUtils.isEmpty(getHash());
	}

	@Override
	public boolean hasValidTime() {
		return FeeUtil.isValidFileSize(getFileSize());
	}

	@Override
	public boolean isFreeFee() {
		// Fee type 0 or the store's unset marker both count as free.
		return getFeeType() == 0 || getFeeType() == FeeStatusStore.unsetIndex;
	}

	@Override
	public boolean isTransParamReady() {
		return getTransParam() != null && getTransParam().isValid();
	}


}
