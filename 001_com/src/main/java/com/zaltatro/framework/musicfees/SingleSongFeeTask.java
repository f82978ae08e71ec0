/*
 * Fee gate for downloading the single song held in a KGMusicWrapper. loadItems turns the wrapper
 * into one item, and onStop makes that item the only pending one. checkComplete reads the item's
 * fee song, asks MusicFeesDelegate for a fee type and shows the matching prompt through the
 * listener, with checkBalance handling the download-quota case. Music-pack prompt texts are kept
 * in dialogText for getDialogText, and IpCheckHelper decides isEnabled and supplies the skip tip.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;

import java.util.ArrayList;
import java.util.List;

public class SingleSongFeeTask extends FeeTask<KGMusicWrapper> {
    /**
     * 点播单个音频
     */
    KGMusicWrapper wrapper;

    public SingleSongFeeTask(KGMusicWrapper wrapper) {
        super();
        this.wrapper = wrapper;

        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(1);
        info.setName("listen_download_tag");
        info.setSubtitle(MusicFeesHelper.getQualityLabel(this.wrapper.getQualityType()));
        setInfo(info);

    }

    @Override
    public boolean isEnabled() {
        // Returns the IP-forbidden check itself; onSkip shows tip 1002 from the same helper.
        return IpCheckHelper.isIpForbidden();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSkip() {
        IpCheckHelper.showForbiddenTip(1002);

    }

    @Override
    public void onStop() {
        // Requires a non-empty items list, which loadItems provides only when wrapper is non-null.
        pendingItems = new ArrayList<FeeTaskItem<KGMusicWrapper>>();

        pendingItems.add(items.get(0));
    }

    @Override
    public void execute() {

    }

    @Override
    public List<FeeTaskItem<KGMusicWrapper>> loadItems() {

        List<FeeTaskItem<KGMusicWrapper>> items = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
        if (wrapper == null)
            return items;
        items.add(new FeeTaskItem<KGMusicWrapper>(wrapper));
        return items;
    }

    /** Loads the task's item anew from its wrapper (the download delegate does so when the fee flow ends). */
    public void init() {
        setItems(loadItems());
    }

    @Override
    public int convertStatus(int resId) {
        // Returns 1 for every status and starts nothing.
        return 1;
    }



    @Override
    public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
        return true;
    }

    @Override
    public boolean isReady() {

        return true;
    }

    @Override
    public MediaItemEntity createRecord(KGMusicWrapper item) {

        // A wrapper with a local file yields a record built from the file; otherwise the record is
        // built from its music entry.
        if (item.hasFile()) {
            return FeeChecker.mediaItemFromFile(item.getFile());
        } else {
            return FeeChecker.mediaItemFromMusic(item.getMusic());
        }
    }

    private KGMusic song;

    public void setSong(KGMusic ktsong) {
        song = ktsong;
    }

    public KGMusic getSong() {
        return song;
    }

    String dialogText;

    @Override
    public boolean checkComplete() {
        // Returns false only when there is no listener or no pending items; once a fee type is
        // computed, every path ends with true.
        if (listener == null) {
            return false;
        }
        if (this.pendingItems == null) {
            return false;
        }

        // Only the first pending item is read, so this relies on onStop having filled
        // pendingItems.
        FeeSong feeInfo = ((FeeTaskItem<KGMusicWrapper>) this.pendingItems.get(0)).getSong();

        // Passes the running state, false and true as flags; the resulting code selects the prompt
        // below.
        int statueCode = MusicFeesDelegate.getInstance().getFeeTypeByFlags(feeInfo, isRunning(), false, true);

        switch (statueCode) {
            case 1:
                showDownloadPrompt();
                break;
            case 4:
            case 3:
            case 2:
            case 5:
            case 7: {
                // Codes 2, 3, 4, 5 and 7 mark the download as pending and offer the music-pack
                // tip, which is also saved as the dialog text.
                DownloadFeeStatus.setPending(true);
                String string2 = formatDownloadTip("开通音乐包");
                setDialogText(string2);
                listener.onRecordsLoaded(string2, "download_music_dialog", null);
                ListenDownloadApm.setParamValue(1);
            }
            break;
            case 6:
            case 8: {
                // Codes 6 and 8 offer the VIP tip with tag "vip" and leave the saved dialog text
                // unchanged.
                String string = formatDownloadTip("开通VIP");
                listener.onRecordsLoaded(string, "vip", null);
            }
            break;
            case 11:
                listener.showRoamingDialog();
                break;
            case 9: {
                String msg = KGCommonApplication.getContext().getString(R.string.listen_fobiddon_songs_can_free_download_tips);
                listener.onRecordsLoaded(msg, "download_music_dialog_now", null);
            }
            break;
            case 10: {
                // Code 10 tries the quota first. Only when checkBalance shows nothing does the
                // forbidden message follow, tagged "music" for VIP messages and "forbidden"
                // otherwise.
                if (!checkBalance(1)) {
                    FeesDialogMessages.DialogMessage dmsg = FeesDialogMessages.getDownloadForbiddenMessage();
                    String tag = "forbidden";
                    if (dmsg.isVip) {
                        tag = "music";
                    }
                    String msg = dmsg.message;
                    listener.onRecordsLoaded(msg, tag, null);
                }
            }
            break;
            default: {
                FeesDialogMessages.DialogMessage dmsg = FeesDialogMessages.getDownloadForbiddenMessage();
                String tag = "forbidden";
                if (dmsg.isVip) {
                    tag = "music";
                }
                String msg = dmsg.message;
                listener.onRecordsLoaded(msg, tag, null);
            }
            break;
        }
        if (DebugLog.DEBUG) {
            DebugLog.log("statueCode", statueCode + "");
        }
        return true;
    }

    private boolean checkBalance(int count) {
        FeeSong feeItem = null;
        boolean flag = false;
        if (this.pendingItems != null && this.pendingItems.size() > 0) {
            feeItem = ((FeeTaskItem<KGMusicWrapper>) this.pendingItems.get(0)).getSong();
        }
        //余额充足，免费下载
        if (UserVipHelper.getDownloadRemainCount() >= count) {
            String msg = KGCommonApplication.getContext().getString(R.string.listen_fobiddon_songs_can_free_download_tips);
            listener.onRecordsLoaded(msg, "download_music_dialog_now", null);
            flag = true;

            //余额不足,存在单曲
        } else if (UserVipHelper.getDownloadRemainCount() < count && UserVipHelper.isDeluxeMusicPackUser()) {

            if (feeItem != null && FeeChecker.isMusicPackAlbum(feeItem)) {
                String string2 = formatDownloadTip("音乐包份额不足,单曲购买");
                setDialogText(string2);

                // The message passed is null; the text is stored through setDialogText instead.
                listener.onRecordsLoaded(null, "download_music_dialog", null);
                flag = true;
            }

            //余额不足,升级音乐包
        } else if (UserVipHelper.getDownloadRemainCount() < count && UserVipHelper.isMusicPackUser()) {
            DownloadFeeStatus.setPending(true);
            String string2 = formatDownloadTip("升级为豪华音乐包");
            setDialogText(string2);
            listener.onRecordsLoaded(null, "download_music_dialog", null);
            flag = true;
        }


        return flag;

    }

    private void setDialogText(String string) {
        dialogText = string;
    }

    public String getDialogText() {
        // Falls back to the music-pack tip when no text was stored, and keeps that fallback for
        // later calls.
        if (TextUtils.isEmpty(dialogText)) {
            dialogText = formatDownloadTip("开通音乐包");
        }

        return dialogText;
    }

    private void showDownloadPrompt() {

        // Code 1 skips any fee prompt and asks the listener to go on with the download.
        listener.proceedDownload(true, null);
    }

    private String formatDownloadTip(String str) {
        // Inserts the given phrase into the shared download-tip string resource.
        return KGCommonApplication.getContext().getString(R.string.listen_fobiddon_songs_can_download_tips, str);
    }


}
