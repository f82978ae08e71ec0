/*
 * Declares the view contract for a music-fees screen: load start and end, error reports with a
 * NetTaskInfo and code, a MusicFeesResponse, ad info, and showing or hiding the purchase UI. It
 * also declares operations on FeeTaskItem lists: apply or filter by type, update, extract songs,
 * convert to MediaItemEntity, and merge local items with remote FeeSong records. Price, status,
 * count, VIP and login queries complete it.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.contract;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;

import java.util.List;

public interface MusicFeesView {
    void onLoadStart();

    void onLoadEnd();

    void reportError(NetTaskInfo task, int errorCode);

    void onResponse(MusicFeesResponse response);

    void setAdInfo(MusicPackageAdInfo info);

    void applyItems(List<FeeTaskItem<?>> items, int type);

    List<FeeTaskItem<?>> mergeRecords(List<FeeTaskItem<?>> local, List<FeeSong> remote);

    void setPrice(float price);

    void updateItems(List<FeeTaskItem<?>> items);

    boolean isVip();

    void setStatus(int i);

    void showPurchase();

    void hidePurchase();

    int getCount();

    List<FeeTaskItem<?>> extractSongs(List<FeeTaskItem<?>> items);

    List<MediaItemEntity> toMediaItems(List<FeeTaskItem<?>> items);

    boolean isLoggedIn();

    FeeSong resolveSong(FeeSong song);

    List<FeeTaskItem<?>> filterItems(List<FeeTaskItem<?>> items, int type);
}
