/*
 * Runs a fee check over a batch of singer albums. loadItems wraps each album in a FeeTaskItem, and
 * createRecord turns an album into the first media record FeeChecker derives from it. onStop keeps
 * as pending only paid albums that have a record the user cannot access. checkComplete then judges
 * the first pending item, or the first item when none is pending, and either shows a toast with
 * the reason or asks the listener for the album purchase dialog; execute broadcasts the album ids
 * with the current download fee status.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumFeeTask extends FeeTask<SingerAlbum> {

    private Context context;
    /**
     * The albums given at construction; loadItems checks them for null, but isReady and execute
     * iterate them directly.
     */
    private SingerAlbum[] albums;

    public AlbumFeeTask(Context context, SingerAlbum[] albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public boolean isItemValid(FeeTaskItem<SingerAlbum> item) {
        // An item counts only when its album has a nonzero pay type, so onStop never marks a free
        // album as pending.
        return item.getValue().getPayType() != 0;
    }

    @Override
    public List<FeeTaskItem<SingerAlbum>> loadItems() {
        List<FeeTaskItem<SingerAlbum>> list = new ArrayList<FeeTaskItem<SingerAlbum>>();
        // Null or empty input gives an empty, mutable list rather than null.
        if (albums == null || albums.length == 0) {
            return list;
        }
        for (SingerAlbum album : albums) {
            list.add(new FeeTaskItem<SingerAlbum>(album));
        }
        return list;
    }

    /**
     * isReady adds to these on every call, splitting by pay type: nonzero goes to payAlbums, zero
     * to freeAlbums.
     */
    private List<SingerAlbum> freeAlbums = new ArrayList<SingerAlbum>();
    private List<SingerAlbum> payAlbums = new ArrayList<SingerAlbum>();

    // 结果取决于最后一张专辑
    @Override
    public boolean isReady() {
        // For example, pay types [2, 0] end as false and [0, 2] end as true.
        boolean isPayResult = false;
        for (SingerAlbum album : albums) {
            if (album.getPayType() != 0) {
                payAlbums.add(album);
                isPayResult = true;
            } else {
                freeAlbums.add(album);
                isPayResult = false;
            }
        }
        return isPayResult;
    }

    @Override
    public MediaItemEntity createRecord(SingerAlbum entity) {
        // The first media item derived from the album stands for the whole album; this returns
        // null when FeeChecker gives null or an empty list, and onStop then skips that item.
        List<MediaItemEntity> list = FeeChecker.mediaItemsFromAlbum(entity);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public int convertStatus(int status) {
        // Every status maps to 1, whatever is passed in.
        return 1;
    }

    /**
     * 发送数据
     */
    @Override
    public void execute() {
        Intent intent = new Intent("action_music_fees_buy_success");
        intent.putExtra("type", DownloadFeeStatus.getType());
        intent.putExtra("behavior", DownloadFeeStatus.getBehavior());
        intent.putExtra("module", DownloadFeeStatus.getModule());
        // Carries isReady's result, so the flag follows the pay type of the last album.
        intent.putExtra("isDataFree", isReady());
        // One id per album, in array order, each narrowed to int by the cast.
        int[] ids = new int[albums.length];
        for (int i = 0; i < albums.length; i++) {
            if (ids.length > i)
                ids[i] = (int) albums[i].getAlbumId();
        }
        intent.putExtra("albums", ids);

        // Receivers of action_music_fees_buy_success read the extras type, behavior, module,
        // isDataFree and albums.
        BroadcastUtils.send(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // pendingItems is rebuilt on each stop, so entries from an earlier run are dropped; it
        // stays empty when items is null or empty.
        pendingItems = new ArrayList<FeeTaskItem<SingerAlbum>>();
        if (items == null || items.size() == 0) {
            return;
        }
        for (FeeTaskItem<SingerAlbum> item : items) {
            if (isItemValid(item) && item.getRecord() != null && !FeeChecker.hasAccess(item.getRecord())) {
                pendingItems.add(item);
            }
        }
    }

    @Override
    public boolean checkComplete() {
        // 不弹对话框
        if (pendingItems != null && pendingItems.size() > 0) {
            // The first pending item alone decides the result. It shows a toast and returns false
            // when the album is free, already bought, or not for sale; otherwise it
            // asks the listener for the album purchase and returns true.
            if (FeeChecker.isFree(pendingItems.get(0).getRecord())) {
                ToastUtils.show(context, "该专辑无需购买");
                return false;
            } else if (FeeChecker.isPurchased(pendingItems.get(0).getRecord())) {
                ToastUtils.show(context, "该专辑已购买");
                return false;
            } else if (!FeeChecker.isPurchasable(pendingItems.get(0).getRecord())) {
                ToastUtils.show(context, "该专辑不允许购买");
                return false;
            } else {
                if (null != listener) {
                    listener.showAlbumBuyDialog();
                }
                return true;
            }
        }
        // With nothing pending, the first loaded item goes through the same three checks so the
        // toast can still give a reason; items must be non-empty here.
        if (FeeChecker.isFree(items.get(0).getRecord())) {
            ToastUtils.show(context, "该专辑无需购买");
            return false;
        } else if (FeeChecker.isPurchased(items.get(0).getRecord())) {
            ToastUtils.show(context, "该专辑已购买");
            return false;
        } else if (!FeeChecker.isPurchasable(items.get(0).getRecord())) {
            ToastUtils.show(context, "该专辑不允许购买");
            return false;
        }
        // Reached when the first item passes all three checks but nothing is pending; the user is
        // told there is no album to buy, and false is returned.
        ToastUtils.show(context, "无需要购买的专辑");
        return false;
    }

}
