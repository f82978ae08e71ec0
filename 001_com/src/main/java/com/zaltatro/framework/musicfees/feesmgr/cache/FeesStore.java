package com.zaltatro.framework.musicfees.feesmgr.cache;

import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;

import java.util.List;

/**
 * Where FeesQueryManager keeps the fee statuses it has learnt.
 */
public interface FeesStore {

    void save(List<FeeGoodItem> items);

    void clear();

    /** hitCache: answer from memory alone, without reading the database. */
    FeeGoodItem query(FeeHashItem item, boolean hitCache);

    List<FeeGoodItem> query(List<FeeHashItem> items, boolean hitCache);
}
