/*
 * Prepares playback wrappers for fee checking and hands them to the playback queue, either
 * appended or inserted at a position each subclass chooses. The fee framework's items come from
 * the songWrappers array. After checking, applyFeeEntities copies each song's fee data into its
 * wrapper, stores the song in entityMap under the wrapper's hash key, and records songs eligible
 * for partial listening. removeFromPlayback maps a checked song back to its wrapper and moves
 * playback to it. initEntityMap must run before getEntity or applyFeeEntities, and songIds must be
 * assigned before collectSongIds runs.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.listenpart.ListenPartHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CommonListenFeeTask extends FeeTask<KGMusicWrapper> {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Source for loadItems; a null array yields no items.
     */
    protected KGMusicWrapper[] songWrappers;
    private HashMap<String, FeeSong> entityMap;
    /**
     * Not created here; collectSongIds appends to it.
     */
    protected List<Integer> songIds;

    public void initEntityMap() {
        entityMap = new HashMap<>();
    }

    public void enqueueSongs(KGMusicWrapper[] wrappers, boolean showToast) {
        if (DebugLog.enabled) {
            DebugLog.log("CommonListenFeeTask", "enqueue songs count=" + (wrappers == null ? 0 : wrappers.length));
        }
        // Wrappers are flagged and hashed before the queue receives them.
        prepareSongs(wrappers);
        PlaybackServiceUtil.appendQueue(wrappers, showToast);
    }

    public void insertSongs(KGMusicWrapper[] wrappers, boolean showToast) {
        if (DebugLog.enabled) {
            DebugLog.log("CommonListenFeeTask", "insert songs count=" + (wrappers == null ? 0 : wrappers.length));
        }
        prepareSongs(wrappers);
        PlaybackServiceUtil.insertQueue(getInsertIndex(), wrappers, showToast);
    }

    @Override
    public List<FeeTaskItem<KGMusicWrapper>> loadItems() {
        List<FeeTaskItem<KGMusicWrapper>> items = new ArrayList<>();
        if (songWrappers == null) {
            return items;
        }
        // Null entries are skipped, so the item count can be lower than the array length.
        for (KGMusicWrapper wrapper : songWrappers) {
            if (wrapper == null) {
                continue;
            }
            items.add(new FeeTaskItem<>(wrapper));
        }
        return items;
    }

    protected abstract int getInsertIndex();

    protected void prepareSongs(KGMusicWrapper[] wrappers) {
        if (wrappers == null) {
            return;
        }
        // Elements must be non-null; only the array itself is null-checked.
        for (KGMusicWrapper wrapper : wrappers) {
            wrapper.setFeeChecked(true);
            String rid = (wrapper.getMusic() != null) ? wrapper.getMusic().getResourceId() : "";
            int type = (wrapper.getMusic() != null) ? wrapper.getMusic().getSourceType() : -1;
            if (PlayConfigUtil.INSTANCE.isAuthCheckEnabled()) {
                // With auth checking on, every song needs auth except source type 22 and source
                // type 6 with a non-empty resource id. For example, type 6 with an empty id, or a
                // wrapper with no music (type -1), gets needAuth set.
                if (!(type == 6 && !TextUtils.isEmpty(rid)) && type != 22) {
                    wrapper.setNeedAuth(true);
                }
            }
            // The hash is taken after the flags above are set.
            wrapper.setWrapperHash(wrapper.hashCode());
        }
    }

    /**
     * Returns where list[index] sits in wrappers, compared by reference; e.g. list [a, b],
     * wrappers [c, b], index 1 gives 1. An out-of-range index, empty input or no match also gives
     * 0, so 0 alone does not prove a match.
     */
    protected int indexOfWrapper(KGMusicWrapper[] list, KGMusicWrapper[] wrappers, int index) {
        if (list == null || list.length == 0 || index < 0 || index > list.length - 1) {
            return 0;
        }
        if (wrappers == null || wrappers.length == 0) {
            return 0;
        }
        KGMusicWrapper target = list[index];
        for (int i = 0; i < wrappers.length; ++i) {
            if (wrappers[i] == target) {
                return i;
            }
        }
        return 0;
    }

    protected void collectSongIds() {
        if (pendingItems == null) {
            return;
        }
        for (FeeTaskItem<KGMusicWrapper> item : pendingItems) {
            if (!isItemValid(item)) {
                continue;
            }
            if (FeeChecker.isAlreadyFree(item.getSong())) {
                continue;
            }
            // Only privileged songs whose item index is 1 are recorded; free songs were already
            // skipped above.
            if (FeeChecker.isPrivileged(item.getSong()) && item.getIndex() == 1) {
                songIds.add(item.getSong().getSongId());
            }
        }
    }

    public boolean removeFromPlayback(FeeSong entity) {
        KGMusicWrapper targetWrapper = null;
        // Songs are compared by reference, and the last matching item wins.
        for (FeeTaskItem<KGMusicWrapper> item : items) {
            if (item == null) {
                continue;
            }
            if (item.getSong() == entity) {
                targetWrapper = item.getValue();
            }
        }
        if (targetWrapper != null) {
            KGMusicWrapper[] wrappers = new KGMusicWrapper[]{targetWrapper};
            prepareSongs(wrappers);
            // A known queue index is used directly. Otherwise the queue is searched by identity,
            // and if the song is absent the whole queue is replaced with this one wrapper.
            if (targetWrapper.getQueueIndex() >= 0) {
                PlaybackServiceUtil.setQueuePosition(targetWrapper.getQueueIndex());
            } else {
                KGMusicWrapper[] queue = PlaybackServiceUtil.getQueue();
                if (queue != null) {
                    int index = 0;
                    boolean ok = false;
                    for (KGMusicWrapper wrapper : queue) {
                        if (targetWrapper.getIdentity() == wrapper.getIdentity()) {
                            ok = true;
                            break;
                        }
                        index++;
                    }
                    if (ok) {
                        PlaybackServiceUtil.setQueuePosition(index);
                    } else {
                        PlaybackServiceUtil.replaceQueue(wrappers, true);
                    }
                } else {
                    PlaybackServiceUtil.replaceQueue(wrappers, true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for an unknown hash.
     */
    FeeSong getEntity(String hash) {
        return entityMap.get(hash);
    }

    void applyFeeEntities(List<FeeTaskItem<KGMusicWrapper>> song) {
        List<KGMusicWrapper> parts = new ArrayList<>();
        for (FeeTaskItem<KGMusicWrapper> item : song) {
            if (item == null || item.getValue() == null || item.getSong() == null) {
                continue;
            }
            if (item.getValue().getFeeParams() != null) {
                item.getValue().getFeeParams().setHash(item.getSong().getHash());
                item.getValue().getFeeParams().setMixId(item.getSong().getAlbumAudioId());
                item.getValue().getFeeParams().setName(item.getSong().getSongName());
                item.getValue().getFeeParams().setType(item.getSong().getType());
                item.getValue().getFeeParams().setAlbumId(item.getSong().getAlbumId());
            }
            // A later item with the same hash key replaces the earlier song.
            entityMap.put(item.getValue().getHashKey(), item.getSong());
            if (ListenPartHelper.isPartEligible(item.getValue(), item.getSong())) {
                parts.add(item.getValue());
            }
        }
        // Called even when no song qualified.
        ListenPartHelper.savePartList(parts);
    }
}
