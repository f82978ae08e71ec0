/*
 * Opens the target of a rotation item from a host fragment, choosing by item type. Type 1 opens a
 * web page, types 2 and 3 start MV playback of a one-item queue, type 4 opens an MV detail page,
 * and any other type does nothing. The item's generic getters carry different meanings in each
 * branch, so each mapping below must match how that type is filled.
 */
package com.zaltatro.android.app.fanxing.navigation;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.entity.FanxingRotationQueue;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;

import java.util.ArrayList;

public class FanxingJumpHelper {

    public static void open(DelegateFragment mainFragment, FanxingRotationQueue.RotationItem item) {
        if (mainFragment == null || item == null)
            return;

        switch (item.getType()) {
            case 1: {
                openWeb(mainFragment, item);
                break;
            }
            case 2:
            case 3: {
                openMv(mainFragment, item);
                break;
            }
            case 4: {
                openMvDetail(mainFragment, item);
                break;
            }
        }
    }

    private static void openWeb(DelegateFragment mainFragment, FanxingRotationQueue.RotationItem item) {
        Bundle b = new Bundle();
        // The page URL comes from the subtitle and the title from getImageUrl.
        b.putString("web_url", item.getSubtitle());
        b.putString("web_title", item.getImageUrl());
        mainFragment.startFragment(KGFelxoWebFragment.class, b);
    }

    private static void openMv(DelegateFragment mainFragment, FanxingRotationQueue.RotationItem item) {
        //构建mv信息
        MV mv = toMv(item);
        ArrayList<MV> mvList = new ArrayList<MV>(0);
        mvList.add(mv);

        //来源
        String source = mainFragment.getIdentifier();
        //未知来源时不传来源
        if (!TextUtils.isEmpty(source) && source.equals("未知来源")) {
            // The placeholder identifier is replaced by an empty source, so playback starts
            // without one.
            source = "";
        }

        MvPlaybackHelper helper = new MvPlaybackHelper(mainFragment);

        // Type 2 passes event 4 to playback and type 3 passes 11.
        int event = item.getType() == 2 ? 4 : 11;
        helper.playMvListWithQueue(mvList, mainFragment.getSourcePath(), 0, source, event);
    }

    private static void openMvDetail(DelegateFragment mainFragment, FanxingRotationQueue.RotationItem item) {

        Bundle b = new Bundle();
        // The detail page's video id is taken from getCount and its title from getExtra.
        b.putInt("vid", item.getCount());
        b.putString("title", item.getExtra());
        mainFragment.startFragment(MVDetailFragment.class, b, true);
    }

    private static MV toMv(FanxingRotationQueue.RotationItem item) {
        // Values pass through a VideoItem before reaching the MV, and only title, hash, image,
        // user name and remark are copied on, so videoName and description set here do not reach
        // the MV.
        VideoItem videoItem = new VideoItem();
        videoItem.setTitle(item.getTitle());
        videoItem.setMvHash(item.getTag());
        videoItem.setImg(item.getStatName());
        // Type 2 uses the author as the singer name and type 3 uses the sub-tag.
        String singerName = item.getType() == 2 ? item.getAuthor() : item.getSubTag();
        videoItem.setUserName(singerName);
        videoItem.setVideoName(item.getLinkUrl());
        videoItem.setDescription(item.getUrl());
        videoItem.setRemark(item.getRoomName());

        // Type 2 is labelled "MV" and type 3 "短片"; the item's image is used as both image and
        // cover URL.
        MV mv = new MV(item.getType() == 2 ? "MV" : "短片");
        mv.setMvName(videoItem.getTitle());
        mv.setMvHash(videoItem.getMvHash());
        mv.setImgUrl(videoItem.getImg());
        mv.setSingerName(videoItem.getUserName());
        mv.setRemark(videoItem.getRemark());
        mv.setCoverUrl(videoItem.getImg());
        return mv;
    }

}
