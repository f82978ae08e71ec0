/*
 * Keeps the state of a local-music edit screen as one process-wide instance. It loads the songs
 * for the current list type on an IO thread and builds an id map plus category indexes keyed by
 * singer, album id, parent folder, publish year, quality label and language label. It also tracks
 * selected song ids with a selected count per category key, and mirrors the playback service's
 * play and pause state. updateInfo swaps all index maps in one synchronized block, then sets
 * dataValid and wakes waitForDataValid callers. Changes post EditModeEvent codes on the default
 * EventBus: 0 selection, 1 reload, 3 and 4 play state, 5 language bucket count.
 */
package com.zaltatro.android.mymusic;

import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.mymusic.model2.EditModeEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocalMusicEditModeManager {
    private static final String logTag = "";

    // region Class Definition
    private RequestManager subscriptions;

    /**
     * Display labels for each AudioQuality code; getQualityLabel returns one of these as the
     * quality index key, with qualityNone as the fallback for any code not matched.
     */
    public static final String qualityNone = StringUtils.getQualityLabel(AudioQuality.QUALITY_NONE.getCode());
    public static final String qualityLow = StringUtils.getQualityLabel(AudioQuality.QUALITY_LOW.getCode());
    public static final String qualityHigh = StringUtils.getQualityLabel(AudioQuality.QUALITY_HIGH.getCode());
    public static final String qualityHighest = StringUtils.getQualityLabel(AudioQuality.QUALITY_HIGHEST.getCode());
    public static final String qualitySuper = StringUtils.getQualityLabel(AudioQuality.QUALITY_SUPER.getCode());
    public static final String qualityHiRes = StringUtils.getQualityLabel(AudioQuality.QUALITY_HI_RES.getCode());
    public static final String qualityDsd = StringUtils.getQualityLabel(AudioQuality.QUALITY_DSD.getCode());

    /**
     * Shared key that getAlbumName gives every song without a publish year, read from resources
     * once when the instance is built.
     */
    private final String unknownYearText = KGCommonApplication.getContext()
            .getString(R.string.local_music_edit_mode_publish_year_unknown);

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private LocalMusicEditModeManager() {
    }

    private boolean isPlaying; // 正在播放的歌曲是否在播放，即态暂停还是播放，true表示正在播放，false表示暂停。
    private long currentPlayAudioId; // 正在播放的歌曲ID

    public boolean isPlaying() {
        return isPlaying;
    }

    public long getCurrentPlayAudioId() {
        return currentPlayAudioId;
    }

    /**
     * These three flags make updatePlayStatus ignore the service's state until the requested
     * change is seen, so the state set ahead of time by togglePlayback or playMusic is not
     * overwritten by an older reading.
     */
    private boolean waitingForPlayStart; // 等待开始播放（实际可能尚未开始播放）
    private boolean waitingForPlayPause; // 等待暂停播放（实际可能尚未暂停播放）
    private boolean waitingForPlayResume; // 等待继续播放（实际可能尚未开始继续播放）

    /**
     * Keys are LocalMusic.getId() widened to long, not getAudioId(); the count caches below change
     * only when this set really changes, which addSelection and removeSelection enforce by
     * returning early on null or duplicate input.
     */
    private Set<Long> selectedIds = new HashSet<>(); // 选中歌曲id的集合。用于快速查询id是否被选中。

    /**
     * updateInfo only adds to this map and never clears it, so ids from earlier loads still
     * resolve through getMusicById.
     */
    private Map<Long, LocalMusic> idToMusic = new HashMap<>(); // 歌曲表。用于快速通过id来查找歌曲。

    // region Count Cache
    private Map<String, Integer> countsByGroup = new HashMap<>(); // 缓存：分组下面歌曲被选中的计数。
    /**
     * Each count map pairs with one index map below and uses the same key helper; addCount removes
     * a key when its count reaches zero, so a missing key means nothing is selected there.
     */
    private Map<Long, Integer> countsByAlbumId = new HashMap<>(); // 缓存：专辑下面歌曲被选中的计数。
    private Map<String, Integer> countsByArtist = new HashMap<>(); // 缓存：文件夹下面歌曲被选中的计数。
    private Map<String, Integer> countsByAlbum = new HashMap<>(); // 缓存：发行年份下面歌曲被选中的计数。
    private Map<String, Integer> countsByQuality = new HashMap<>(); // 缓存：音质下面歌曲被选中的计数。
    private Map<String, Integer> countsByLanguage = new HashMap<>(); // 缓存：语种下面歌曲被选中的计数。
    // endregion Count Cache

    private static volatile LocalMusicEditModeManager instance;

    /**
     * Double-checked locking on the volatile field: the outer read skips the lock once the
     * instance exists, and the inner check stops two racing threads from both constructing one.
     */
    public static LocalMusicEditModeManager getInstance() {
        if (instance == null) {
            synchronized (LocalMusicEditModeManager.class) {
                if (instance == null) {
                    instance = new LocalMusicEditModeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lets callers test for a live instance without creating one the way getInstance would.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Clears the static reference so the next getInstance builds a fresh, empty manager, and
     * cancels pending load and play work tracked in subscriptions; this object's own maps are left
     * as they are.
     */
    public void release() {
        instance = null;

        if (subscriptions != null) {
            subscriptions.release();
        }
    }

    // endregion Class Definition


    // region Music List

    private int listType = -1;
    /**
     * Written by updateInfo on the loading thread and read by waitForDataValid without holding
     * dataLock on its fast path.
     */
    private boolean dataValid; // 是否已经读取歌曲到缓存；false表示未读取，true表示已读取。
    /**
     * Monitor used only for the wait and notifyAll handshake between updateInfo and
     * waitForDataValid.
     */
    private final Object dataLock = new Object();

    /**
     * Stores the type without reloading, unlike switchListType.
     */
    public void setListType(int type) {
        listType = type;
    }

    /**
     * Reloads only when the type really changes and is not the special type; for example,
     * switching 0 to 7 reloads, while 0 to 6 only stores the value.
     */
    public void switchListType(int listType) {
        if (this.listType == listType) {
            return;
        }

        this.listType = listType;

        if (!isSpecialListType()) {
            refresh();
        }
    }

    /**
     * switchListType skips the reload for type 6, and loadMusicsForListType loads it as type 0.
     */
    public boolean isSpecialListType() {
        return listType == 6;
    }

    public void refresh() {
        refreshMusic(true);
    }

    /**
     * just(null) followed by observeOn(Schedulers.io()) runs the map step on an IO thread, so
     * database reads and index building stay off the caller's thread. A failure only prints the
     * stack trace, which leaves the previous indexes in place and posts no event.
     */
    public void refreshMusic(boolean isNeedNotify) {
        rx.Subscription subscription = rx.Observable.just(null).observeOn(Schedulers.io())
                .map(new Func1<Object, Void>() {
                    @Override
                    public Void call(Object o) {
                        List<LocalMusic> musics = loadMusicsForListType();
                        updateInfo(musics);
                        if (isNeedNotify) {
                            EventBus.getDefault().post(new EditModeEvent(1));
                        }
                        return null;
                    }
                }).subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Tracked so release() can cancel a load that is still running.
        getSubscriptions().add(subscription);
    }

    /**
     * 根据当前列表类型，加载对应的歌曲
     */
    private List<LocalMusic> loadMusicsForListType() {
        List<LocalMusic> result = null;
        // 特殊列表类型按类型0加载
        int type = isSpecialListType() ? 0 : listType;
        // Types 1 to 3 pass their number through to getUserAddedMusics, type 7 is the full list
        // reversed in place, and any unlisted type yields null.
        switch (type) {
            case 0:
                result = LocalMusicDao.getAllLocalMusics();
                break;

            case 1:
                result = LocalMusicDao.getUserAddedMusics(1);
                break;

            case 2:
                result = LocalMusicDao.getUserAddedMusics(2);
                break;

            case 3:
                result = LocalMusicDao.getUserAddedMusics(3);
                break;

            case 6:
                result = LocalMusicDao.getUserAddedByWeight();
                break;

            case 7:
                result = LocalMusicDao.getAllLocalMusics();
                Collections.reverse(result);
                break;

            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * 当前的列表类型。
     */
    public int getListType() {
        return listType;
    }

    /**
     * 获取各个类型的计数。
     */
    public HashMap<String, Integer> getCategoryCounts() {
        // List type 1 is counted with category type 1 and every other type with 4, always over the
        // current allMusics.
        int type = listType != 1 ? 4 : 1;
        return MusicListHolder.countCategories(getAllMusics(), type);
    }

    /**
     * Returns at once if the data is loaded; otherwise it blocks the calling thread until
     * updateInfo sets dataValid and notifies. The while loop rechecks the flag after every
     * wake-up, and an interrupt is printed and the wait resumes, so the method returns only once
     * data is valid.
     */
    public void waitForDataValid() {
        if (dataValid) {
            return;
        }

        long start = System.currentTimeMillis();
        synchronized (dataLock) {
            while (!dataValid) {
                try {
                    dataLock.wait();
                } catch (java.lang.InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        long end = System.currentTimeMillis();
        DebugLog.log(logTag, logTag + "-waitForDataValid cost: " + (end - start) + "");
    }

    /**
     * Replaces the whole language index and posts event 5 only when the number of language buckets
     * differs from before; a same-size swap posts nothing. LocalMusicManager.updateLocalInfo runs
     * in every case, and countsByLanguage is not rebuilt here.
     */
    public void setMusicsByLanguage(Map<String, List<LocalMusic>> musics) {
        int oldLanguageSize = musicsByLanguage.size();
        synchronized (this) {
            musicsByLanguage = musics;
        }
        if (oldLanguageSize != musicsByLanguage.size()) {
            EventBus.getDefault().post(new EditModeEvent(5));
        }
        LocalMusicManager.updateLocalInfo();
    }

    /**
     * Persists publish year and language through LocalMusicDao; the in-memory indexes are not
     * touched.
     */
    public void saveToDatabase(List<LocalMusic> musics) {
        LocalMusicDao.updatePublishYearAndLanguage(musics);
    }

    /**
     * Builds every index in local maps first and assigns the fields together in one synchronized
     * block only after the loop, so the fields never hold a half-built index. selectedIds and the
     * count caches are not reset, so selected ids carry over a reload.
     */
    public void updateInfo(List<LocalMusic> musics) {
        long start = System.currentTimeMillis();
        dataValid = false; // 先置为false，然后再更新，这样以免waitForDataValid()误判有效

        // region Variables
        List<LocalMusic> allAudios = new ArrayList<>();

        Map<String, List<LocalMusic>> musicsByGroup = new HashMap<>();
        Map<Long, List<LocalMusic>> musicsByAlbumId = new HashMap<>();
        Map<String, List<LocalMusic>> musicsByArtist = new HashMap<>();
        Map<String, List<LocalMusic>> musicsByAlbum = new HashMap<>();
        Map<String, List<LocalMusic>> musicsByQuality = new HashMap<>();
        Map<String, List<LocalMusic>> musicsByLanguage = new HashMap<>();

        LocalMusic audio;
        // Encrypted-extension files are kept only when MusicFeeHelper reports fees off or a VIP
        // user.
        boolean enableFee = MusicFeeHelper.isFeeOffOrVip();
        // endregion Variables

        for (int i = 0, n = musics.size(); i < n; ++i) {
            audio = musics.get(i);
            if (audio == null) {
                continue;
            }
            // A song is skipped only when all three conditions hold; an encrypted file that no
            // longer exists stays in the list.
            if (!enableFee && FileTypeUtils.hasEncryptedExtension(audio.getFilePath()) && audio.isFileExists()) {
                continue;
            }

            allAudios.add(audio);
            // Keyed by getId() so it matches the ids held in selectedIds.
            idToMusic.put((long) audio.getId(), audio);

            // Each song joins exactly one bucket per index, and the keys come from the same
            // helpers addSelection uses, so a bucket key and its count key always agree.
            addToIndex(musicsByGroup, audio.getKGFile().getSinger(), audio);
            addToIndex(musicsByAlbumId, getAlbumId(audio), audio);
            addToIndex(musicsByArtist, getArtistName(audio), audio);
            addToIndex(musicsByAlbum, getAlbumName(audio), audio);
            addToIndex(musicsByQuality, getQualityLabel(audio), audio);
            addToIndex(musicsByLanguage, getLanguageLabel(audio), audio);
        }

        synchronized (this) {
            this.allMusics = allAudios;
            this.musicsByGroup = musicsByGroup;
            this.musicsByAlbumId = musicsByAlbumId;
            this.musicsByArtist = musicsByArtist;
            this.musicsByAlbum = musicsByAlbum;
            this.musicsByQuality = musicsByQuality;
            this.musicsByLanguage = musicsByLanguage;
        }

        dataValid = true; // 数据已更新，通知等待中的线程
        // notifyAll must be called while holding dataLock; waking every waiter lets each one
        // recheck dataValid.
        synchronized (dataLock) {
            dataLock.notifyAll();
        }

        long end = System.currentTimeMillis();
        // The logged song count is the size of LocalMusicManager.localMusicList, not of the list
        // built here.
        DebugLog.log(logTag, "LocalMusicEditModeManager-updateInfoToAudios-time: " + (end - start) + "" + LocalMusicManager.localMusicList.getList().size() + " songs]");
    }

    /**
     * When set, getSelectedMusics walks this list instead of allMusics, so its result follows the
     * displayed order and leaves out selected songs that are not in it.
     */
    public void setDisplayList(List<LocalMusic> audios) {
        this.displayList = audios;
    }

    private List<LocalMusic> displayList;

    // endregion Music List


    // region Music Map
    private int languageIndex = -1;


    /**
     * Returns null for an id that was never loaded.
     */
    public LocalMusic getMusicById(long id) {
        return idToMusic.get(id);
    }

    /**
     * Replaced as a whole by updateInfo; getAllMusics hands callers this list object itself.
     */
    private List<LocalMusic> allMusics = new ArrayList<>(); // 当前展示歌曲的集合。

    // region Music Group
    private Map<String, List<LocalMusic>> musicsByGroup = new HashMap<>(); // 分组下面有哪些歌曲。使用id作为key，歌曲列表为value，方便通过分组来获取内部有哪些歌曲。
    /**
     * Keyed by getAlbumId, which turns an album id of -1 into 0.
     */
    private Map<Long, List<LocalMusic>> musicsByAlbumId = new HashMap<>(); // 专辑下面有哪些歌曲。
    /**
     * Keys are parent folder paths from getArtistName.
     */
    private Map<String, List<LocalMusic>> musicsByArtist = new HashMap<>(); // 文件夹下面有哪些歌曲
    // endregion Music Group

    // region Music Classify
    private Map<String, List<LocalMusic>> musicsByAlbum = new HashMap<>(); // 发行年份下面有哪些歌曲
    /**
     * Keys are labels from getQualityLabel.
     */
    private Map<String, List<LocalMusic>> musicsByQuality = new HashMap<>(); // 音质下面有哪些歌曲
    /**
     * Keys are labels from getLanguageLabel; setMusicsByLanguage can replace the whole map.
     */
    private Map<String, List<LocalMusic>> musicsByLanguage = new HashMap<>(); // 语种下面有哪些歌曲
    // endregion Music Classify

    public List<LocalMusic> getAllMusics() {
        return allMusics;
    }

    /**
     * Returns null when no loaded song has this album id; containsAlbumId checks for that first.
     */
    public List<LocalMusic> getMusicsByAlbumId(long albumId) {
        return musicsByAlbumId.get(albumId);
    }

    public List<LocalMusic> getMusicsByGroup(String id) {
        return musicsByGroup.get(id);
    }

    // region Music Group Other

    public List<LocalMusic> getMusicsByArtist(String art) {
        return musicsByArtist.get(art);
    }
    // endregion Music Group Other

    // region Music Classify Other

    public Map<String, List<LocalMusic>> getMusicsByAlbum() {
        // Returns the map itself, keyed by publish year or the unknown-year text.
        return musicsByAlbum;
    }

    public Map<String, List<LocalMusic>> getMusicsByQuality() {
        return musicsByQuality;
    }

    public Map<String, List<LocalMusic>> getMusicsByLanguage() {
        return musicsByLanguage;
    }
    // endregion Music Classify Other

    // endregion Music Map


    // region Helper Method
    public boolean containsAlbumId(long albumId) {
        return musicsByAlbumId.containsKey(albumId);
    }

    public boolean containsGroup(String artistName) {
        return musicsByGroup.containsKey(artistName);
    }

    public boolean containsArtist(String artistName) {
        return musicsByArtist.containsKey(artistName);
    }

    /**
     * Appends the song to the bucket for the key, creating the list the first time that key
     * appears; a null key is allowed by HashMap and forms its own bucket.
     */
    private <T> void addToIndex(Map<T, List<LocalMusic>> parentMap, T key, LocalMusic audio) {
        List<LocalMusic> musics;
        if (parentMap.containsKey(key)) {
            musics = parentMap.get(key);
        } else {
            musics = new ArrayList<>();
            parentMap.put(key, musics);
        }
        musics.add(audio);
    }
    // endregion Helper Method

    // region Counter
    public int getSelectedCount() {
        // Counts selected ids, which after a reload can include ids missing from allMusics.
        return selectedIds.size();
    }

    public int getAllCount() {
        return allMusics.size();
    }

    public int getGroupCount() {
        return musicsByGroup.size();
    }

    public int getAlbumIdCount() {
        return musicsByAlbumId.size();
    }

    public int getArtistCount() {
        return musicsByArtist.size();
    }

    public int getAlbumCount() {
        return musicsByAlbum.size();
    }

    public int getQualityCount() {
        return musicsByQuality.size();
    }

    public int getLanguageCount() {
        return musicsByLanguage.size();
    }
    // endregion Counter

    public boolean isSelectionEmpty() {
        return selectedIds.isEmpty();
    }

    // region Music Operator
    // region Music Selection
    public boolean isSelected(LocalMusic audio) {
        // A null song never counts as selected.
        if (audio == null) {
            return false;
        }
        return selectedIds.contains((long) audio.getId());
    }

    public List<LocalMusic> getSelectedMusics() {
        List<LocalMusic> musics = new ArrayList<>(selectedIds.size());
        // Falls back to allMusics when no display list has been set.
        List<LocalMusic> tmpList = displayList == null ? allMusics : displayList;
        // Follows list order; a selected id absent from the list is left out, and a song listed
        // twice is added twice.
        for (LocalMusic audio : tmpList) {
            if (selectedIds.contains((long) audio.getId())) {
                musics.add(audio);
            }
        }
        return musics;
    }

    public void selectMusic(LocalMusic audio) {
        addSelection(audio, true);
    }

    /**
     * Adds each song without an event, then posts a single event 0 for the batch, even when
     * nothing changed.
     */
    public void selectMusics(List<LocalMusic> musics) {
        if (musics == null) {
            return;
        }

        for (LocalMusic music : musics) {
            addSelection(music, false);
        }
        EventBus.getDefault().post(new EditModeEvent(0));
    }

    /**
     * Null or already-selected input returns before any count is touched, so each selected id is
     * counted once per category.
     */
    private void addSelection(LocalMusic audio, boolean isNeedNotify) {
        if (audio == null || selectedIds.contains((long) audio.getId())) {
            return;
        }

        selectedIds.add((long) audio.getId());

        // The keys must match those removeSelection computes; if a song's fields change while it
        // is selected, its decrement lands under the new key, which updateLanguage corrects for
        // language.
        addCount(countsByGroup, audio.getKGFile().getSinger(), +1);
        addCount(countsByAlbumId, getAlbumId(audio), +1);
        addCount(countsByArtist, getArtistName(audio), +1);
        addCount(countsByAlbum, getAlbumName(audio), +1);
        addCount(countsByQuality, getQualityLabel(audio), +1);
        addCount(countsByLanguage, getLanguageLabel(audio), +1);

        if (isNeedNotify) {
            EventBus.getDefault().post(new EditModeEvent(0));
        }
    }

    public void deselectMusic(LocalMusic audio) {
        removeSelection(audio, true);
    }

    public void deselectMusics(List<LocalMusic> musics) {
        removeSelections(musics, true);
    }

    /**
     * Deselects silently, then posts one event 0 if isNeedNotify is set, whether or not anything
     * was removed.
     */
    public void removeSelections(List<LocalMusic> musics, boolean isNeedNotify) {
        if (musics == null) return;

        for (LocalMusic music : musics) {
            removeSelection(music, false);
        }
        if (isNeedNotify) {
            EventBus.getDefault().post(new EditModeEvent(0));
        }

    }

    /**
     * Mirrors addSelection: songs that are null or not selected return before any count changes.
     */
    private void removeSelection(LocalMusic audio, boolean isNeedNotify) {
        if (audio == null || !selectedIds.contains((long) audio.getId())) {
            return;
        }

        selectedIds.remove((long) audio.getId());

        addCount(countsByGroup, audio.getKGFile().getSinger(), -1);
        addCount(countsByAlbumId, getAlbumId(audio), -1);
        addCount(countsByArtist, getArtistName(audio), -1);
        addCount(countsByAlbum, getAlbumName(audio), -1);
        addCount(countsByQuality, getQualityLabel(audio), -1);
        addCount(countsByLanguage, getLanguageLabel(audio), -1);

        if (isNeedNotify) {
            EventBus.getDefault().post(new EditModeEvent(0));
        }
    }

    /**
     * 重设语种列表中对应的选中歌曲个数
     *
     * @param audio
     * @param newLanguage
     */
    public void updateLanguage(LocalMusic audio, String newLanguage) {
        // Only selected songs contribute to counts, so other songs need no adjustment.
        if (audio == null || !selectedIds.contains((long) audio.getId())) {
            return;
        }

        // The old label is taken from the song's current language, so this must run before that
        // field changes. newLanguage is used as given, not passed through getLanguageLabel. For
        // example, with label A at count 1, A drops to 0 and is removed while the new label gains
        // 1.
        String languageLabel = getLanguageLabel(audio);
        addCount(countsByLanguage, languageLabel, -1);
        addCount(countsByLanguage, newLanguage, +1);
    }

    // endregion Music Selection

    // region Music Selection Count

    /**
     * 获取分组下面被选中歌曲的计数。
     *
     * @param id
     * @return
     */
    public int getSelectedCountByGroup(String id) {
        // A missing key reads as zero, because addCount removes keys that reach zero.
        return !countsByGroup.containsKey(id) ? 0 : countsByGroup.get(id);
    }

    public int getSelectedCountByAlbumId(long id) {
        return !countsByAlbumId.containsKey(id) ? 0 : countsByAlbumId.get(id);
    }

    public int getSelectedCountByArtist(String artist) {
        return !countsByArtist.containsKey(artist) ? 0 : countsByArtist.get(artist);
    }

    public int getSelectedCountByAlbum(String album) {
        return !countsByAlbum.containsKey(album) ? 0 : countsByAlbum.get(album);
    }

    public int getSelectedCountByQuality(String quality) {
        return !countsByQuality.containsKey(quality) ? 0 : countsByQuality.get(quality);
    }

    public int getSelectedCountByLanguage(String language) {
        return !countsByLanguage.containsKey(language) ? 0 : countsByLanguage.get(language);
    }

    private long getAlbumId(LocalMusic audio) {
        long albumId = StringUtils.parseLong(audio.getAlbumId(), 0);
        // An album id of -1 maps to 0, sharing a bucket with ids that parse to 0.
        return albumId == -1 ? 0 : albumId;
    }

    /** The song's folder, as the folder list keys it (LocalMusicDao.getFolderClassifications). */
    private String getArtistName(LocalMusic audio) {
        String artist = audio.getKGFile().getParentPath();
        if (TextUtils.isEmpty(artist)) {
            artist = FileUtils.getParentPath(audio.getKGFile().getFilePath()); // 没有父目录，由文件路径获取
        }
        return artist;
    }

    /**
     * Uses the publish year string as it is; a null or empty year falls into the shared
     * unknown-year bucket.
     */
    private String getAlbumName(LocalMusic audio) {
        String album = audio.getPublishYear();
        if (TextUtils.isEmpty(album)) {
            album = unknownYearText;
        }
        return album;
    }

    /**
     * Maps MusicQualityUtils' numeric quality to its label; any code other than the six compared
     * below yields qualityNone.
     */
    private String getQualityLabel(LocalMusic audio) {
        int quality = MusicQualityUtils.getQuality(audio);
        String filterHintMsg = qualityNone;

        if (AudioQuality.QUALITY_LOW.getCode() == quality) {
            filterHintMsg = qualityLow;

        } else if (AudioQuality.QUALITY_HIGH.getCode() == quality) {
            filterHintMsg = qualityHigh;

        } else if (AudioQuality.QUALITY_HIGHEST.getCode() == quality) {
            filterHintMsg = qualityHighest;

        } else if (AudioQuality.QUALITY_SUPER.getCode() == quality) {
            filterHintMsg = qualitySuper;

        } else if (AudioQuality.QUALITY_HI_RES.getCode() == quality) {
            filterHintMsg = qualityHiRes;

        } else if (AudioQuality.QUALITY_DSD.getCode() == quality) {
            filterHintMsg = qualityDsd;
        }

        return filterHintMsg;
    }

    private String getLanguageLabel(LocalMusic audio) {
        String language = audio.getLanguage();
        // A null or empty language gives the empty label. An exact match of one of the listed
        // names gets a fixed label, and any other value goes to parseLanguage.
        String filterHintMsg = "";

        if (TextUtils.isEmpty(language)) {
            return filterHintMsg;
        }

        switch (language) {
            case "\u7ca4\u8bed":
                //粤语
                filterHintMsg = "";
                break;
            case "\u56fd\u8bed":
                //国语
                filterHintMsg = "";
                break;
            case "\u65e5\u8bed":
                //日语
                filterHintMsg = "";
                break;
            case "\u6cd5\u8bed":
                //法语
                filterHintMsg = "";
                break;
            case "\u6cf0\u8bed":
                //泰语
                filterHintMsg = "";
                break;
            case "\u82f1\u8bed":
                //英语
                filterHintMsg = "";
                break;
            case "\u97e9\u8bed":
                //韩语
                filterHintMsg = "";
                break;
            case "\u95fd\u5357\u8bed":
                //闽南语
                filterHintMsg = "";
                break;
            case "\u7eaf\u97f3\u4e50":
                //纯音乐
                filterHintMsg = "";
                break;
            case "\u4f34\u594f":
                //伴奏
                filterHintMsg = "";
                break;

            default:
                filterHintMsg = parseLanguage(language);
                break;
        }

        return filterHintMsg;
    }

    /**
     * 从语种字符串中按出现位置挑选最靠前的匹配项
     *
     * @param language
     * @return
     */
    private String parseLanguage(String language) {
        // Picks the label whose text appears earliest in a compound language string. It shares the
        // languageIndex field with pickLanguageMatch and resets it to -1 before each scan, so
        // calls must not overlap.
        String filterHintMsg = "";
        if (TextUtils.isEmpty(language)) {
            return filterHintMsg;
        }
        if (language.contains("")) {
            return "";
        }
        if (language.contains("")) {
            return "";
        }

        //根据字符出现的位置去排序
        languageIndex = -1;
        // Holds the current winning candidate; if it is empty at the end, the method returns the
        // empty label.
        String languageSort = "";
        if (language.contains("")) {
            languageIndex = language.indexOf("");
            languageSort = "";
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (language.contains("")) {
            languageSort = pickLanguageMatch(language, "");
        }
        if (TextUtils.isEmpty(languageSort)) {
            return filterHintMsg;
        }
        filterHintMsg = languageSort;
        return filterHintMsg;
    }

    /**
     * 选出需要加到语种显示中的类型
     *
     * @param language
     * @param languageSort
     * @return languageSort
     */
    private String pickLanguageMatch(String language, String languageSort) {
        // Compares the candidate's position with the best position so far in languageIndex. With
        // no earlier winner (index -1), the candidate is kept and its position stored. Otherwise
        // it wins only if found strictly earlier, or it returns an empty string. For example, with
        // a winner at 3, a candidate at 1 sets the index to 1 and is returned; one at 3 or 5
        // returns empty.
        int tempLanguageIndexOf = language.indexOf(languageSort);
        if (DebugLog.isDebug) {
            DebugLog.e(logTag, "tempLanguageIndexOf: " + tempLanguageIndexOf + " languageIndexOf: " + languageIndex);
        }
        if (languageIndex > -1) {
            if (tempLanguageIndexOf > -1 && tempLanguageIndexOf < languageIndex) {
                //挑选开头的字为当前语种显示类型
                languageIndex = tempLanguageIndexOf;
            } else {
                //不选上首选项为""
                languageSort = "";
            }
        } else {
            languageIndex = tempLanguageIndexOf;
        }
        return languageSort;
    }

    /**
     * Adds step to the current count, or to 0 if absent. A result of zero or below removes the key
     * instead of storing it, so the map never holds a non-positive count. For example, 1 plus -1
     * gives 0 and the key is dropped; an absent key plus -1 gives -1, which is dropped and logged.
     */
    private <T> void addCount(Map<T, Integer> countCache, T id, int step) {
        int newCount = step;
        if (countCache.containsKey(id)) {
            newCount += countCache.get(id);
        }

        if (newCount <= 0) {
            countCache.remove(id);

            if (newCount < 0) {
                DebugLog.d(logTag, "LocalMusicEditModeManager-updateCount, newCount < 0 :" + newCount);
            }

        } else {
            countCache.put(id, newCount);
        }
    }

    // endregion

    // region Playback

    private boolean togglePlayback(long audioId) {
        // Acts only when the tapped song is already the current one. While a start is pending, the
        // tap is swallowed but still returns true, so playMusic does nothing. Otherwise isPlaying
        // is flipped and event 4 posted before the service call, and the matching waiting flag
        // stops updatePlayStatus from undoing the change. A different song returns false.
        if (audioId == currentPlayAudioId) {
            if (waitingForPlayStart) {
                return true;
            }
            if (isPlaying) {
                waitingForPlayPause = true;
                isPlaying = false;
                EventBus.getDefault().post(new EditModeEvent(4));
                PlaybackServiceUtil.pause();
            } else {
                waitingForPlayResume = true;
                isPlaying = true;
                EventBus.getDefault().post(new EditModeEvent(4));
                PlaybackServiceUtil.play();
            }

            return true;
        }
        return false;
    }

    private RequestManager getSubscriptions() {
        // Created on first use; after release() it is not recreated unless this instance is used
        // again.
        if (subscriptions == null) {
            subscriptions = RequestManager.create();
        }
        return subscriptions;
    }

    /**
     * Blocks playMusic from starting another song while one is being set up; cleared on the main
     * thread 500 ms after playMusicInternal returns.
     */
    boolean isStartingPlay = false;

    /**
     * The order matters: a tap on the current song only toggles pause and resume, a missing file
     * shows a toast, and only then does the in-flight guard apply. positionInMusics must be a
     * valid index into musics. The song is tracked by getAudioId(), unlike selection, which uses
     * getId().
     */
    public void playMusic(final AbsBaseActivity activity, final List<LocalMusic> musics, final String source, final String additionalUriSegment, final int positionInMusics) {
        LocalMusic music = musics.get(positionInMusics);
        long audioId = music.getAudioId();
        // 切换 播放 / 暂停 状态。
        if (togglePlayback(audioId)) {
            return;
        }

        // 检查歌曲是否存在
        if (!music.isFileExists()) {
            activity.showToast(R.string.local_music_edit_mode_selected_song_not_exist);
            return;
        }

        if (isStartingPlay) {
            return;
        }
        isStartingPlay = true;

        // 播放。
        currentPlayAudioId = audioId;
        // Marks a pending start so updatePlayStatus ignores the service until it reports playing.
        waitingForPlayStart = true;
        isPlaying = true;
        EventBus.getDefault().post(new EditModeEvent(4));
        // subscribeOn(Schedulers.io()) runs playMusicInternal off the caller's thread; the delay
        // and the main-thread observer then clear isStartingPlay.
        rx.Subscription subscription = rx.Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Void>() {
                    @Override
                    public Void call(Object object) {
                        playMusicInternal(activity, musics, source, additionalUriSegment, positionInMusics);
                        return null;
                    }
                }).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        isStartingPlay = false;
                    }
                });
        getSubscriptions().add(subscription);
    }
    // endregion Playback

    public void initPlayStatus() {
        // Copies the service's state directly and leaves the waiting flags as they are.
        currentPlayAudioId = PlaybackServiceUtil.getCurrentSongId();
        isPlaying = PlaybackServiceUtil.isPlaying();
        if (DebugLog.isDebug)
            DebugLog.e("LocalMusicEditModeManager", "initCurrentPlayMusicStatus curPlayAudioId: " + currentPlayAudioId + " isPlaying: " + isPlaying);
    }

    /**
     * While a waiting flag is set, it returns without adopting the service's state, clearing the
     * flag once the service reports the expected state. Only one flag is handled per call, in the
     * order start, pause, resume. Otherwise it adopts the service's id and state when either
     * differs, posting event 3 if isNeedNotify. For example, after a pause tap, a reading still
     * playing returns, and the next reading paused clears the flag.
     */
    public void updatePlayStatus(boolean isNeedNotify) {
        long curPlayAudioId = PlaybackServiceUtil.getCurrentSongId();
        boolean isPlaying = PlaybackServiceUtil.isPlaying();

        if (DebugLog.isDebug) {
            DebugLog.e(logTag, "updateCurrentPlayMusicStatus curPlayAudioId: " + curPlayAudioId + " isPlaying: " + isPlaying);
        }


        if (waitingForPlayStart) {
            if (isPlaying) {
                waitingForPlayStart = false;
            }
            return;
        }
        if (waitingForPlayPause) {
            if (!isPlaying) {
                waitingForPlayPause = false;
            }
            return;
        }
        if (waitingForPlayResume) {
            if (isPlaying) {
                waitingForPlayResume = false;
            }
            return;
        }
        if (curPlayAudioId == currentPlayAudioId && isPlaying == this.isPlaying) {
            return;
        }

        currentPlayAudioId = curPlayAudioId;
        this.isPlaying = isPlaying;

        if (isNeedNotify) {
            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "curPlayAudioId: " + curPlayAudioId + " isPlaying: " + isPlaying + " isNeedNotify");
            }
            EventBus.getDefault().post(new EditModeEvent(3));
        }
    }

    // region Private Method

    private int indexOfMusic(LocalMusic music, List<LocalMusic> musics) {
        // Matches by getAudioId and returns the first hit; when nothing matches it returns 0, so
        // playback starts at the first song.
        int index = 0;
        for (int i = 0; i < musics.size(); ++i) {
            LocalMusic aMusic = musics.get(i);
            if (aMusic.getAudioId() == music.getAudioId()) {
                index = i;
                break;
            }
        }
        return index;

    }

    private void playMusicInternal(AbsBaseActivity activity, List<LocalMusic> musics, String source, String additionalUriSegment, int positionInMusics) {
        // The list is pre-filled with nulls to the source size because Collections.copy needs a
        // destination at least that long; working on a copy keeps the removals below away from the
        // caller's list.
        List<LocalMusic> tempAudios = new ArrayList<>(Arrays.asList(new LocalMusic[musics.size()]));
        Collections.copy(tempAudios, musics);
        // Taken before filtering so its new position can be found after missing songs are removed.
        LocalMusic targetAudio = tempAudios.get(positionInMusics);

        // 转换为能够播放的格式
        KGFile fileItem;
        // files[i] lines up with tempAudios index i until filtering. Entries resolve from the
        // song's own KGFile, then by audio id through DownloadFacade, then by row id from the
        // database; an entry can stay null.
        KGFile[] files = new KGFile[tempAudios.size()];
        for (int i = 0; i < files.length; ++i) {
            LocalMusic music = tempAudios.get(i);
            if (music.getKGFile() != null) {
                files[i] = music.getKGFile();
            } else {
                if (music.getAudioId() > 0) {
                    fileItem = DownloadFacade.getFileByAudioId(music.getAudioId());
                    files[i] = fileItem;
                } else {
                    LocalMusic dbMusic = LocalMusicDao.getLocalMusicById(music.getId());
                    if (dbMusic != null) {
                        files[i] = dbMusic.getKGFile();
                    }
                }

                // Extra info is copied only onto files resolved through a lookup, not onto a
                // song's own KGFile.
                if (files[i] != null) {
                    files[i].setExtraInfo(music.getExtraInfo());
                }
            }
            if (files[i] != null) {
                files[i].setLocal(true);
            }
        }

        // 将不存在的歌曲剔除
        List<KGFile> existFiles = new ArrayList<>();
        int index = 0;
        // index counts every original position, so existFiles keeps files[index] only for songs
        // that stay. For example, with A, B and C where B is missing, tempAudios becomes A and C
        // while existFiles gets files[0] and files[2].
        Iterator<LocalMusic> iterator = tempAudios.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isFileExists()) {
                iterator.remove();
            } else {
                existFiles.add(files[index]);
            }
            ++index;
        }
        if (tempAudios.size() == 0) {
            activity.showToast(R.string.local_music_edit_mode_selected_song_not_exist);
            return;
        }

        // 转换为能够播放的格式
        positionInMusics = indexOfMusic(targetAudio, tempAudios);
        // Rebuilds the array from the kept files and tags each non-null entry with the caller's
        // source and a fixed source type; null entries are passed on as null.
        files = new KGFile[tempAudios.size()];
        for (int i = 0; i < files.length; ++i) {
            files[i] = existFiles.get(i);
            if (files[i] != null) {
                files[i].setSource(source);
                files[i].setSourceType(1001);
            }
        }

        // 播放
        PlaybackServiceUtil.playAll(activity, files, positionInMusics, -1, additionalUriSegment, activity.getMusicFeesDelegate());
    }
    // endregion Private Method

}
