/*
 * Turns songs, MV lists and network MV items into a list of MV entries and opens the MV playback
 * fragment on one of them. Every play path ends in checkAndPlay. It clamps the start index and
 * checks whether the chosen MV has a playable local file; if not, it requires the IP check and a
 * network connection. startPlayMv then packs the list and options into a Bundle. List entry points
 * first stamp the source on each MV and cut a page of at most 20 items that starts at the chosen
 * one, so playback begins at index 0 of that page. setFromMsgCenter must be called before a play
 * call for its flag to reach the Bundle.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.netmusic.mv.entity.MvItem;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MvPlaybackHelper {

    /**
     * Copied into every playback Bundle as mv_is_from_msg_center; stays false unless
     * setFromMsgCenter is called.
     */
    private boolean fromMsgCenter = false;
    /**
     * Host fragment: supplies the Activity for toasts and starts the playback fragment.
     */
    private AbsFrameworkFragment fragment;

    public MvPlaybackHelper(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * position indexes the original song list and must be valid there, or list.get throws.
     * convertSongs drops songs without a hash and songs whose hash repeats, so the chosen song is
     * looked up again by hash in the converted list. A song that was dropped maps to index 0.
     */
    public void playSongs(ArrayList<KGSong> list, String source, int position, int pageEntryKey) {
        if (list == null)
            return;

        // Concatenating with an empty string turns a null source into the text "null" rather than
        // null.
        String playSourceStr = source + "";

        if (DebugLog.enabled)
            DebugLog.log("", "" + playSourceStr);

        ArrayList<MV> mvList = convertSongs(list, playSourceStr);
        int realPosition = indexOfSong(mvList, list.get(position));
        playMvList(mvList, playSourceStr, realPosition, pageEntryKey);
    }

    /**
     * Same path as playSongs, except the queue name is carried through to the playback Bundle.
     */
    public void playSongsWithQueue(
            ArrayList<KGSong> list, String source, int position, String queueName, int pageEntryKey) {
        if (list == null)
            return;

        String playSourceStr = source + "";

        if (DebugLog.enabled)
            DebugLog.log("", "" + playSourceStr);

        ArrayList<MV> mvList = convertSongs(list, playSourceStr);
        int realPosition = indexOfSong(mvList, list.get(position));
        playMvListWithQueue(mvList, playSourceStr, realPosition, queueName, pageEntryKey);
    }

    /**
     * The single MV is wrapped in a new ArrayList because the list is later stored in the Bundle
     * as a parcelable ArrayList.
     */
    public void playMv(MV mv, int pageEntryKey) {
        if (mv == null)
            return;

        playMvAt(new ArrayList<>(Collections.singletonList(mv)), 0, pageEntryKey);
    }

    public void playMvWithQueue(MV mv, String queueName, int pageEntryKey) {
        if (mv == null)
            return;

        playMvAtWithQueue(new ArrayList<>(Collections.singletonList(mv)), 0, queueName, pageEntryKey);
    }

    /**
     * Overwrites the source of every MV in the caller's list, then plays a page starting at
     * position. Example: with 50 items and position 45, the page holds items 45 to 49 and item 45
     * plays first.
     */
    public void playMvList(ArrayList<MV> list, String source, int position, int pageEntryKey) {
        if (list == null)
            return;

        for (MV mv : list) {
            mv.setSource(source);
        }

        if (DebugLog.enabled)
            DebugLog.log("", "" + source);

        ArrayList<MV> subList = slicePage(list, position);

        playMvAt(subList, 0, pageEntryKey);
    }

    public void playMvListWithQueue(
            ArrayList<MV> list, String source, int position, String queueName, int pageEntryKey) {
        if (list == null)
            return;

        for (MV mv : list) {
            mv.setSource(source);
        }

        if (DebugLog.enabled)
            DebugLog.log("", "" + source);

        ArrayList<MV> subList = slicePage(list, position);

        playMvAtWithQueue(subList, 0, queueName, pageEntryKey);
    }

    /**
     * Opens a detail page through the router rather than the playback fragment. mv_play_mode is 0
     * when isAuto is true and 1 otherwise. Navigation happens only when
     * IpCheckHelper.isIpForbidden returns true; otherwise tip 1008 is shown.
     */
    public void openMvDetail(View itemTitle, int v_special_detail_id, String v_special_source,
                             int position, boolean isAuto, boolean isFromVList,
                             String queueName, int pageEntryKey) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1008);
            return;
        }

        Bundle args = new Bundle();
        args.putInt("v_special_detail_id", v_special_detail_id);
        args.putString("v_special_source", v_special_source);
        args.putInt("mv_play_pos", position);
        args.putBoolean("mv_quick_play", true);
        args.putInt("mv_play_mode", isAuto ? 0 : 1);
        args.putBoolean("mv_is_from_v_list", isFromVList);
        args.putString("mv_play_queue_name", queueName);
        args.putInt("mv_page_entry_key", pageEntryKey);

        ServiceRouter.getInstance().navigate("", args, true);
    }

    /**
     * Ignores null or empty lists. convertNetMvs returns the filtered list along with the start
     * index shifted to match it. Both go to checkAndPlay with the caller's list mode and V-list
     * flag, unlike the other entry points, which always use list mode.
     */
    public void playNetMvList(ArrayList<MvItem> list,
                              String source, int position,
                              boolean isListMode, boolean isFromVList,
                              String queueName, int pageEntryKey) {
        if (list == null || list.size() == 0)
            return;

        Pair<ArrayList<MV>, Integer> pair = convertNetMvs(list, source, position);

        checkAndPlay(pair.first, pair.second, isListMode, isFromVList, queueName, pageEntryKey);
    }

    /**
     * Unlike playMvListWithQueue, no page is cut: the whole list is passed and position is used
     * directly, with checkAndPlay clamping it into range.
     */
    public void playMvListFromQueue(
            ArrayList<MV> mvList, String source, int position, String queueName, int pageEntryKey) {
        if (mvList == null)
            return;

        for (MV mv : mvList) {
            mv.setSource(source);
        }

        playMvAtWithQueue(mvList, position, queueName, pageEntryKey);
    }

    /**
     * Copies up to 20 items starting at from. A from at or past the end yields an empty list,
     * which checkAndPlay ignores; a negative from makes get throw.
     */
    private ArrayList<MV> slicePage(ArrayList<MV> src, int from) {
        final int pageSize = 20;
        ArrayList<MV> dst = new ArrayList<>(pageSize);

        int size = src.size();
        for (int i = from; i < from + pageSize && i < size; i++) {
            dst.add(src.get(i));
        }

        return dst;
    }

    /**
     * Skips songs with an empty hash and keeps only the first MV for each hash, so the result can
     * be shorter than the input and its indexes need not match the input's.
     */
    private ArrayList<MV> convertSongs(ArrayList<KGSong> songList, String source) {
        ArrayList<MV> dstList = new ArrayList<>(0);
        if (songList == null || songList.size() < 1)
            return dstList;

        int i, size = songList.size();
        for (i = 0; i < size; i++) {
            if (TextUtils.isEmpty(songList.get(i).getHash()))
                continue;

            MV mv = new MV(source);
            // Only elements 0 and 1 of the returned array are read, as singer name and song name
            // respectively, so the array must hold at least two entries.
            String[] names = BackgroundServiceUtil.getAllHosts(songList.get(i).getUrl());

            mv.setSongName(names[1]);
            mv.setSingerName(names[0]);
            mv.setHash(songList.get(i).getHash());
            mv.setFileId(songList.get(i).getFileId());
            mv.setCoverUrl(buildCoverUrl(mv.getHash()));

            if (!containsMv(dstList, mv))
                dstList.add(mv);
        }

        return dstList;
    }

    /**
     * Builds MVs the same way as convertSongs, but from MvItem fields. It also returns where the
     * chosen item lands in the filtered list.
     */
    public Pair<ArrayList<MV>, Integer> convertNetMvs(
            ArrayList<MvItem> srcList, String source, int position) {
        ArrayList<MV> dstList = new ArrayList<>(0);
        // With no input, the caller's position is returned unchanged alongside an empty list,
        // which checkAndPlay then ignores.
        if (srcList == null || srcList.size() < 1)
            return new Pair<>(dstList, position);

        int i, size = srcList.size(), startPosition = position;
        // Example: position 3, item 1 has no hash and item 2 repeats item 0's hash, so two items
        // at or before index 3 are dropped and startPosition becomes 1. If the chosen item itself
        // is dropped it is counted too, leaving the start on the previous kept item. When position
        // 0 is dropped the start becomes -1, which checkAndPlay clamps to 0.
        for (i = 0; i < size; i++) {
            MvItem srcMv = srcList.get(i);
            boolean tryAddMv = false;

            if (!TextUtils.isEmpty(srcMv.getHash())) {
                MV mv = new MV(source);
                mv.setSongName(srcMv.getName());
                mv.setSingerName(srcMv.getSingerName());
                mv.setHash(srcMv.getHash());
                mv.setSize(srcMv.getSize());
                mv.setCoverUrl(buildCoverUrl(mv.getHash()));

                if (!containsMv(dstList, mv)) {
                    tryAddMv = true;
                    dstList.add(mv);
                }
            }

            // Skipped items before the selected one shift the start position back
            if (!tryAddMv && i <= position)
                startPosition -= 1;
        }

        return new Pair<>(dstList, startPosition);
    }

    /**
     * Exact, case-sensitive hash match. It is only called on lists built from MVs whose hash is
     * non-empty, so getHash never returns null here.
     */
    private boolean containsMv(ArrayList<MV> list, MV mv) {
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getHash().equals(mv.getHash()))
                return true;
        }

        return false;
    }

    /**
     * Case-insensitive match, unlike containsMv. Returns 0 when no MV carries the song's hash, so
     * playback then starts at the first item.
     */
    private int indexOfSong(ArrayList<MV> list, KGSong song) {
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getHash().equalsIgnoreCase(song.getHash()))
                return i;
        }

        return 0;
    }

    /**
     * True if any MV's source equals the empty string; startPlayMv then adds
     * mv_is_from_embeded_page to the Bundle.
     */
    private boolean hasEmptySource(ArrayList<MV> mvList) {
        boolean hit = false;

        for (int i = 0; i < mvList.size(); i++) {
            if (mvList.get(i).getSource().equals("")) {
                hit = true;
                break;
            }
        }

        return hit;
    }

    /**
     * Both helpers fix list mode on and the V-list flag off; playMvAt also passes an empty queue
     * name.
     */
    private void playMvAt(ArrayList<MV> mvList, int position, int pageEntryKey) {
        checkAndPlay(mvList, position, true, false, "", pageEntryKey);
    }

    private void playMvAtWithQueue(ArrayList<MV> mvList, int position, String queueName, int pageEntryKey) {
        checkAndPlay(mvList, position, true, false, queueName, pageEntryKey);
    }

    private void checkAndPlay(ArrayList<MV> mvList,
                              int position, boolean isListMode,
                              boolean isFromVList,
                              String queueName, int pageEntryKey) {
        if (mvList == null || mvList.size() == 0)
            return;

        // Clamps instead of failing. Example: position 7 in a 5-item list becomes 4, and -1
        // becomes 0.
        if (position < 0)
            position = 0;
        else if (position >= mvList.size())
            position = mvList.size() - 1;

        MV clickMv = mvList.get(position);

        // A playable local file skips the network checks and marks the play as
        // cache-or-downloaded. Otherwise, streaming needs isIpForbidden to return true and an
        // available network. If either check fails, a tip or toast is shown and playback stops.
        if (!isMvAvailable(clickMv) && !isMvDownloaded(clickMv)) {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1008);
                return;
            }

            if (!DisplayUtils.isNetworkAvailable()) {
                ToastUtils.show(fragment.getActivity(), ResourceIds.StringRes2.play_mv_with_unavailable_net);
                return;
            }

            startPlayMv(mvList, position, isListMode, isFromVList, queueName, pageEntryKey, false);
        } else {
            startPlayMv(mvList, position, isListMode, isFromVList, queueName, pageEntryKey, true);
        }
    }

    private void startPlayMv(ArrayList<MV> mvList,
                             int position, boolean isListMode,
                             boolean isFromVList,
                             String queueName, int pageEntryKey, boolean isCacheOrDownloaded) {
        // 0 means list mode and 1 otherwise, the same encoding openMvDetail uses for isAuto.
        int mode = isListMode ? 0 : 1;

        Bundle args = new Bundle();
        args.putBoolean("mv_is_list_data", false);
        args.putBoolean("mv_is_update_data", true);
        // The hash, file name, singer, bitrate, source and user id keys are always taken from the
        // first MV, not the one at position; the chosen index travels separately as mv_play_pos.
        args.putString("mv_hash_key", mvList.get(0).getHash());
        args.putString("mv_filename_key", mvList.get(0).getFileName());
        args.putString("mv_singer_key", mvList.get(0).getSinger());
        args.putInt("mv_bitrate_key", mvList.get(0).getBitrate());
        args.putString("mv_source_key", mvList.get(0).getSource());
        args.putInt("mv_play_pos", position);
        // The whole list is parcelled into the arguments, so its length drives the Bundle's size;
        // the list entry points keep it to one 20-item page.
        args.putParcelableArrayList("mv_quick_play_array", mvList);
        args.putBoolean("mv_quick_play", true);
        args.putInt("mv_play_mode", mode);
        args.putBoolean("mv_is_from_v_list", isFromVList);
        args.putString("mv_play_queue_name", queueName);
        args.putBoolean("mv_is_from_msg_center", fromMsgCenter);

        if (hasEmptySource(mvList))
            args.putBoolean("mv_is_from_embeded_page", true);

        args.putInt("mv_page_entry_key", pageEntryKey);
        args.putLong("short_video_user_id", mvList.get(0).getUserId());
        args.putBoolean("is_cache_or_downloaded", isCacheOrDownloaded);

        fragment.startFragment(MVPlaybackFragment.class, args);
    }

    public void setFromMsgCenter(boolean fromMsgCenter) {
        this.fromMsgCenter = fromMsgCenter;
    }

    /**
     * With a positive file id, the check looks at the download record for that id. Otherwise it
     * runs the same playable-file search as isMvDownloaded, so both methods then give the same
     * answer.
     */
    private boolean isMvAvailable(MV clickMv) {
        long fileId = clickMv.getFileId();
        boolean result = true;

        if (fileId > 0) {
            result = MvCacheUtils.isFileAvailable(DownloadFacade.getFileById(clickMv.getFileId()), true);
        } else {
            result = MvCacheUtils.findPlayableFile(MvCacheUtils.getMvFiles(clickMv), false, null, false) != null;
        }

        return result;
    }

    private boolean isMvDownloaded(MV clickMv) {
        return MvCacheUtils.findPlayableFile(MvCacheUtils.getMvFiles(clickMv), false, null, false) != null;
    }

    /**
     * hash needs at least four characters or substring throws. Example: hash "abcd1234" gives a
     * path ending in /{size}/ab/cd/abcd1234.jpg; the {size} placeholder stays literal in the
     * returned string.
     */
    public static String buildCoverUrl(String hash) {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append("/{size}/");
        sb.append(hash.substring(0, 2)).append("/");
        sb.append(hash.substring(2, 4)).append("/");
        sb.append(hash).append(".jpg");

        return sb.toString();
    }
}
