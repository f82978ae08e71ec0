/*
 * Feeds a list view with local songs and binds each row. setMusicList copies the full list into
 * originalList, filters it into displayList, and passes displayList to BaseSongAdapter, whose
 * getDatas backs getVisibleMusic and so every position lookup. When music fees are on and the
 * user's VIP level is not low, songs with an encrypted audio extension and a local file are held
 * out of displayList; refresh reruns that filter. getView recycles SongItem rows and bindSongItem
 * fills them, with highlight spans and cover art loaded through Glide or an album lookup on an IO
 * thread. Each row's menu button opens a MusicMenuDialog.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.widget.LocalMusicDragSortListView;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.RemovableMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.viper.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocalMusicAdapter2 extends BaseSongAdapter<LocalMusic> implements LocalMusicAdapterApi {
    public LayoutInflater inflater;
    /**
     * Song the last opened row menu belongs to; the upload item's callback reads it when tapped,
     * so it sees whichever menu was opened most recently.
     */
    LocalMusic currentMusic;
    private Context context;
    private ListView listView;
    private DelegateFragment fragment;
    private Action1<LocalMusic> clickCallback;
    private QualityIconHelper qualityHelper;
    /**
     * Highlight text per local id from setHighlights: element 0 replaces the song name, element 1
     * the singer name, and a null element keeps the plain name.
     */
    private HashMap<Long, List<SpannableString>> spanCache;
    /**
     * Cached result of getPlayingPosition: a row index or -1 once a scan has run; -2 only before
     * the first scan or setStoredPosition call.
     */
    private int playingPosition = -2;
    /**
     * getView marks the song whose local id equals this with highlightTag and highlight state 1.
     */
    private long highlightId = -1L;
    private String highlightTag = "";
    /**
     * Passed to every row as the second list parameter; set by setScrollPosition.
     */
    private int displayMode = 1;

    /**
     * When true, the row menu gains an upload entry that hands currentMusic to clickCallback.
     */
    private boolean showExtraMenu = true;
    private boolean showLeftIcon = true;
    /**
     * Holds the value given to setSortType.
     */
    public int pendingIndex = 0;
    /**
     * Holds the value given to setViewMode.
     */
    private int selectedPosition;
    /**
     * Passed to each row's setListParams; changed by setShowIndicator and the two-argument
     * setEditMode.
     */
    private boolean showIndicator = true;
    /** Whether the rows show their menu button; off while the list is edited. */
    private boolean expandEnabled = true;
    /**
     * Unfiltered songs from the last setMusicList call; refresh and getSimilarList work from it.
     */
    private List<LocalMusic> originalList = new ArrayList();
    /**
     * Filtered songs handed to the base adapter. The synchronized wrapper guards single calls;
     * iteration must hold its lock, as getSelectedMusic does.
     */
    private final List<LocalMusic> displayList = Collections.synchronizedList(new ArrayList());

    /**
     * Cache for getSimilarList, rebuilt from originalList only while similarListDirty is true.
     */
    private ArrayList<LocalMusic> similarList = new ArrayList<>();
    /**
     * True when originalList has songs but the fee filter left none visible.
     */
    private boolean emptyFiltered = false;
    private boolean similarListDirty = true;

    /**
     * Leaves context, fragment, list view and inflater null; bindListView must run before rows are
     * built or menus opened.
     */
    public LocalMusicAdapter2() {

    }


    public LocalMusicAdapter2(DelegateFragment paramDelegateFragment, ListView paramListView, Action1<LocalMusic> paramAction1, int paramInt) {
        bindListView(paramDelegateFragment, paramListView, paramAction1, paramInt);
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    /**
     * The super call reaches BaseSongAdapter's edit mode, not this class's empty one-argument
     * override, and the second flag sets the row indicator.
     */
    public void setEditMode(boolean editMode, boolean paramBoolean) {
        super.setEditMode(editMode);
        this.showIndicator = paramBoolean;
    }

    @Override
    public void bindListView(DelegateFragment paramDelegateFragment, ListView paramListView, Action1<LocalMusic> paramAction1, int paramInt) {
        this.context = paramDelegateFragment.getActivity();
        this.qualityHelper = QualityIconHelper.getInstance(this.context);
        this.fragment = paramDelegateFragment;
        this.listView = paramListView;
        this.clickCallback = paramAction1;
        this.inflater = this.fragment.getLayoutInflater(null);
    }

    @Override
    public long getItemId(int paramInt) {
        if ((paramInt >= 0) && (paramInt < getVisibleMusic().size()) && (getVisibleMusic().get(paramInt) != null))
            return getVisibleMusic().get(paramInt).getSongId();
        return 0L;
    }

    @Override
    public void setViewMode(int paramInt) {
        this.selectedPosition = paramInt;
    }

    @Override
    public int getDataCount() {
        return getVisibleMusic().size();
    }

    @Override
    public void setPlayingId(long paramLong) {
        int i = getVisibleMusic().size();
        for (int j = 0; ; j++) {
            if (j >= i)
                return;
            if (getVisibleMusic().get(j).getLocalId() != paramLong)
                continue;
            removeAt(j);
            notifyDataSetChanged();
            return;
        }
    }

    @Override
    public void setSelectedIds(long[] paramArrayOfLong) {
        int i = paramArrayOfLong.length;
        List localList = getVisibleMusic();
        for (int j = 0; j < i; j++) {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                LocalMusic localLocalMusic = (LocalMusic) localIterator.next();
                if ((paramArrayOfLong[j] != -1L) && (localLocalMusic.getLocalId() == paramArrayOfLong[j])) {
                    localIterator.remove();
                    this.displayList.remove(localLocalMusic);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * On the main thread returns the cached position without scanning. On other threads it finds
     * the first song with a positive song id that the playback service reports as current, caches
     * and returns its index, else caches and returns -1. It holds the same adapter lock as
     * removeAt and insertMusic.
     */
    public synchronized int getPlayingPosition() {
        if (Looper.myLooper() == Looper.getMainLooper())
            return getStoredPosition();
        ArrayList<LocalMusic> localArrayList = getVisibleMusic();
        if ((localArrayList != null) && (localArrayList.size() > 0)) {
            // Scan a copy so the list can change while the playing song is searched
            ArrayList localObject = new ArrayList(Arrays.asList(new LocalMusic[localArrayList.size()]));
            try {
                // Collections.copy needs a destination at least as long as the source, and the
                // null-filled list is exactly the size read above. If the list grew meanwhile,
                // e.g. from 10 to 11 songs, copy throws IndexOutOfBoundsException and the result
                // is -1.
                Collections.copy(localObject, localArrayList);
                int i = localObject.size();
                for (int j = 0; j < i; j++) {
                    LocalMusic localLocalMusic = ((LocalMusic) localObject.get(j));
                    if ((localLocalMusic == null) || (localLocalMusic.getSongId() <= 0L))
                        continue;
                    if (!PlaybackServiceUtil.isCurrentSong(localLocalMusic.getKgFile()))
                        continue;
                    setStoredPosition(j);
                    return j;
                }
            } catch (ConcurrentModificationException localConcurrentModificationException) {
                localConcurrentModificationException.printStackTrace();
            }
            catch (Exception localException1) {
            }
        }
        setStoredPosition(-1);
        return -1;
    }

    @Override
    public void setSortType(int paramInt) {
        this.pendingIndex = paramInt;
    }

    /**
     * Refreshes so rows on screen show or hide their menu button at once.
     */
    public void setExpandEnabled(boolean enabled) {
        this.expandEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setShowLeftIcon(boolean paramBoolean) {
        this.showLeftIcon = paramBoolean;
    }

    /**
     * 1 only when the row's song is the playback service's current song and has a local file,
     * otherwise 0, also for a null item; bindSongItem and the menu trace both use it.
     */
    private int getPlayState(int paramInt) {
        LocalMusic localLocalMusic = getItem(paramInt);
        if ((localLocalMusic != null) && (PlaybackServiceUtil.isCurrentSong(localLocalMusic.getKgFile())) && (localLocalMusic.hasLocalFile()))
            return 1;
        return 0;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        if (paramView == null)
            paramView = new SongItem(this.context);
        if ((getVisibleMusic() != null) && (paramInt < getVisibleMusic().size())) {
            LocalMusic localLocalMusic = getItem(paramInt);
            if (localLocalMusic == null)
                return paramView;
            SongItem localSongItem = (SongItem) paramView;
            localSongItem.setPadding(0, DisplayUtils.dp2px(5f), 0, DisplayUtils.dp2px(5f));
            bindSongItem(localSongItem, localLocalMusic, paramInt, getPlayState(paramInt));


            // Set both ways because a recycled row may keep the flag of its previous song.
            if (MusicCloudManager.getInstance().isCloudMusicEntity((KGMusic) localLocalMusic)) {
                localSongItem.setIsCloudMusic(true);
            } else {
                localSongItem.setIsCloudMusic(false);
            }

            // The highlight is written onto the song object itself, not onto the row.
            if (localLocalMusic.getLocalId() == highlightId) {
                localLocalMusic.setHighlightTag(highlightTag);
                localLocalMusic.setHighlightState(1);
            }
            // Tags the row with the song's file id.
            paramView.setTag(localLocalMusic.getKgFile().getFileId());
        }
        return paramView;
    }

    private void bindSongItem(SongItem paramSongItem, LocalMusic paramLocalMusic, int paramInt1, int paramInt2) {
        // Each call re-binds the menu listener and all row state, since recycled rows carry the
        // previous song's settings.
        paramSongItem.getToggleMenuBtn().setOnClickListener(this.menuClickListener);
        paramSongItem.getToggleMenuBtn().setVisibility(this.expandEnabled ? View.VISIBLE : View.GONE);
        paramSongItem.setCurIsPlaying(paramInt2 == 1);
        paramSongItem.setEditMode(isEditMode());
        paramSongItem.setAudioSelectedPos(paramInt1);
        paramSongItem.setListParams(4, this.displayMode, this.showIndicator);
        paramSongItem.bindData(paramLocalMusic, 1);
        KGFile localKGFile = paramLocalMusic.getKgFile();
        // Files marked VIPER clear, VIPER mastertape or DSD keep their stored quality type. Every
        // other file has its type worked out again on each bind from bitrate, sample rate, bit
        // depth, extension, size and duration.
        if ((localKGFile.getQualityType() != AudioQuality.QUALITY_VIPER_CLEAR.getCode()) && (localKGFile.getQualityType() != AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) && (localKGFile.getQualityType() != AudioQuality.QUALITY_DSD.getCode()))
            localKGFile.setQualityType(QualityIconHelper.detectQualityWithSize(localKGFile.getBitrate(), localKGFile.getSampleRate(), localKGFile.getBitDepth(), localKGFile.getExtName(), localKGFile.getFileSize(), localKGFile.getDuration()));
        // The icon follows the quality type as just stored, so the recomputation above must come
        // first.
        QualityIconHelper.setIconBitmap(paramSongItem.getQualityIcon(), qualityHelper.getFileBitmap(localKGFile));
        // Span text replaces the names only when the map has an entry for the song's local id;
        // that entry needs at least two elements.
        if (this.spanCache != null) {
            List localList = this.spanCache.get(Long.valueOf(paramLocalMusic.getLocalId()));
            if (localList != null) {
                paramSongItem.getSongNameView().setText(localList.get(0) == null ? paramLocalMusic.getKgFile().getSongName() : (CharSequence) localList.get(0));
                paramSongItem.getSingerNameView().setText(localList.get(1) == null ? paramLocalMusic.getKgFile().getSingerName() : (CharSequence) localList.get(1));
            }
        }
        paramSongItem.enlargeToggleMenuBtn();
        paramSongItem.getIndicator().setVisibility(View.GONE);
        paramSongItem.getInsetPlayIcon().setVisibility(View.GONE);
        // The left icon container shows only in edit mode with showLeftIcon on.
        if ((isEditMode()) && (this.showLeftIcon))
            paramSongItem.getLeftIconContainer().setVisibility(View.VISIBLE);
        else
            paramSongItem.getLeftIconContainer().setVisibility(View.GONE);
        paramSongItem.getImgIcon().setVisibility(View.VISIBLE);
        String str = paramLocalMusic.getCoverUrl();
        // A row that already shows this cover URL is left alone, which avoids reloading on
        // rebinds. This early return is why cover handling comes after every other binding step.
        if ((!TextUtils.isEmpty(str)) && (TextUtils.equals(str, (String) paramSongItem.getTag(R.id.iv_load_img_url))))
            return;

        if (!TextUtils.isEmpty(str)) {
            // With a non-empty URL this call only cancels any pending album lookup for the view,
            // then returns. Glide then loads the URL with {size} set to 240, e.g. .../{size}/c.jpg
            // becomes .../240/c.jpg.
            loadCoverImage(paramSongItem.getImgIcon(), paramLocalMusic);
            Glide.with(getContext()).load(str.replace("{size}", "240")).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2).into(paramSongItem.getImgIcon());
            paramSongItem.setTag(R.id.iv_load_img_url, str);
            return;
        }
        // No URL: the tag is cleared so a later URL is not skipped, the default image shows, and
        // an album lookup may start.
        paramSongItem.setTag(R.id.iv_load_img_url, null);
        paramSongItem.getImgIcon().setImageResource(R.drawable.viper_special_default_bg2);
        loadCoverImage(paramSongItem.getImgIcon(), paramLocalMusic);
    }

    /**
     * Cancels the lookup stored on the view's tag first, so a recycled row doesn't get an older
     * song's cover. It starts no lookup when the song has a cover URL or its album id parses to 0
     * or less, unparseable ids counting as 0. Otherwise the URL is fetched on an IO thread and
     * handled on the main thread.
     */
    private void loadCoverImage(final ImageView iv, final LocalMusic music) {
        Subscription localSubscription = (Subscription) iv.getTag(R.id.iv_load_img_sub);
        if (localSubscription != null)
            localSubscription.unsubscribe();
        if ((!TextUtils.isEmpty(music.getCoverUrl())) || (StringUtils.parseLong(music.getAlbumId(), 0) <= 0L))
            return;

        iv.setTag(R.id.iv_load_img_sub, Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> paramAnonymousSubscriber) {
                paramAnonymousSubscriber.onNext(AlbumCoverLoader.getCoverUrl(StringUtils.parseLong(music.getAlbumId(), 0)));
                paramAnonymousSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
            @Override
            public void onNext(String paramAnonymousString) {
                super.onNext(paramAnonymousString);
                // Clearing the tag marks that no lookup is pending; an empty result leaves the
                // default image.
                iv.setTag(R.id.iv_load_img_sub, null);
                if (TextUtils.isEmpty(paramAnonymousString))
                    return;

                // Stored on the song so the next bind loads it through Glide directly.
                music.setCoverUrl(paramAnonymousString);
                Glide.with(LocalMusicAdapter2.this.getContext()).load(paramAnonymousString.replace("{size}", "240")).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2).into(iv);
            }

            @Override
            public void onError(Throwable paramAnonymousThrowable) {
                super.onError(paramAnonymousThrowable);
                iv.setTag(R.id.iv_load_img_sub, null);
            }
        }));
    }

    @Override
    public void notifyDataSetChanged() {
        if ((this.listView != null) && (this.listView instanceof LocalMusicDragSortListView)) {
            if (!((LocalMusicDragSortListView) this.listView).isDragging())
                super.notifyDataSetChanged();
            else
                this.listView.post(new Runnable() {
                    public void run() {
                        LocalMusicAdapter2.super.notifyDataSetChanged();
                    }
                });
            return;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void setActionButtonClickListener(View.OnClickListener lis) {

    }

    @Override
    public void setSearchKeyword(String paramString) {

    }

    @Override
    public void setHighlights(HashMap<Long, List<SpannableString>> paramHashMap) {
        this.spanCache = paramHashMap;
    }

    @Override
    public void removeItem(long paramLong) {
        if (this.spanCache != null)
            this.spanCache.remove(Long.valueOf(paramLong));
    }

    @Override
    public long[] getItemIds() {
        long[] arrayOfLong = new long[getVisibleMusic().size()];
        for (int i = 0; ; i++) {
            if (i >= getVisibleMusic().size())
                return arrayOfLong;
            arrayOfLong[i] = getVisibleMusic().get(i).getSongId();
        }
    }

    public boolean isEmptyFiltered() {
        return this.emptyFiltered;
    }

    @Override
    public void setMusicList(List<LocalMusic> paramList) {
        this.displayList.clear();
        if (paramList != this.originalList) {
            this.originalList.clear();
            this.originalList.addAll(paramList);
        }
        // Songs with an encrypted audio extension and a local file are left out only when fees are
        // on and the VIP level is not low; in every other case all songs show.
        if (MusicFeeHelper.isFeeEnabled()) {
            if (!UserVipHelper.isVipLevelLow()) {
                Iterator localIterator = paramList.iterator();
                while (localIterator.hasNext()) {
                    LocalMusic localLocalMusic = (LocalMusic) localIterator.next();
                    if ((FileTypeUtils.hasEncryptedAudioExtension(localLocalMusic.getFilePath())) && (localLocalMusic.hasLocalFile()))
                        continue;
                    this.displayList.add(localLocalMusic);
                }
            } else
                this.displayList.addAll(paramList);
        } else
            this.displayList.addAll(paramList);

        // E.g. three songs, all encrypted with local files, under the filter leave displayList
        // empty and set emptyFiltered; an empty input leaves it false.
        if (this.originalList.size() > 0 && this.displayList.size() == 0)
            this.emptyFiltered = true;
        else
            this.emptyFiltered = false;
        this.similarListDirty = true;
        super.setMusicList(this.displayList);
    }

    /**
     * Reruns the fee filter on the stored full list, e.g. after the VIP level changes, then
     * redraws.
     */
    public void refresh() {
        setMusicList(this.originalList);
        notifyDataSetChanged();
    }

    /**
     * Collects originalList songs with an encrypted extension and a local file, rebuilt only after
     * setMusicList marked it dirty. The same list object is returned every time and refilled in
     * place.
     */
    public ArrayList<LocalMusic> getSimilarList() {
        if (this.similarListDirty) {
            this.similarListDirty = false;
            this.similarList.clear();
            for (LocalMusic os : this.originalList) {
                if (FileTypeUtils.hasEncryptedExtension(os.getFilePath()) && os.hasLocalFile()) {
                    this.similarList.add(os);
                }
            }
        }
        return this.similarList;
    }

    @Override
    /** The songs the list shows. */
    public ArrayList<LocalMusic> getVisibleMusic() {
        return getDatas();
    }

    /** A copy of the shown songs, which the caller may keep while the list changes. */
    public ArrayList<LocalMusic> getDataCopy() {
        return new ArrayList<LocalMusic>(getVisibleMusic());
    }

    /**
     * Returns clones of every song in displayList, skipping any whose clone is null.
     */
    public ArrayList<LocalMusic> getSelectedMusic() {
        synchronized (this.displayList) {
            ArrayList localArrayList = new ArrayList();
            for (LocalMusic os : this.displayList) {
                LocalMusic copied = os.cloneMusic();
                if (copied != null) {
                    localArrayList.add(copied);
                }
            }
            return localArrayList;
        }
    }

    @Override
    public LocalMusic[] getAllMusicArray() {
        if ((getVisibleMusic() == null) || (getVisibleMusic().size() <= 0))
            return EmptyConstants.EMPTY_LOCAL_MUSIC_ARRAY;
        LocalMusic[] arrayOfLocalMusic = new LocalMusic[getVisibleMusic().size()];
        for (int i = 0; ; i++) {
            if (i >= getVisibleMusic().size())
                return arrayOfLocalMusic;
            arrayOfLocalMusic[i] = getVisibleMusic().get(i).cloneMusic();
        }
    }

    /** The rows' edit-mode selection is LoginManager's, as the song rows read it. */
    @Override
    public void clearSelection() {
        LoginManager.clearSelection();
        notifyDataSetChanged();
    }

    public void showItemMenu(int paramInt) {
        showMenuDialog(paramInt);
    }

    @Override
    public void closeMenu(QuickMenuHelper.MenuAnimationListener menuAnimationListener) {

    }

    /**
     * Hides the keyboard, keeps the song for the upload callback, then builds the basic menu
     * without singer and removable entries. The dialog loads before it shows, hides sharing, shows
     * VIP by needsVip and logs expose and click trace codes. A position with no song opens
     * nothing.
     */
    public void showMenuDialog(int paramInt) {
        this.fragment.hideSoftInput();
        this.currentMusic = ((LocalMusic) getItem(paramInt));
        if (this.currentMusic == null)
            return;
        List<IconEntry> localList = new BasicMenuFactory().createMenuItems(this.context, this.fragment, this.currentMusic);
        MusicMenuDialog.removeMenuItems(localList, SingerMenuItem.class);
        MusicMenuDialog.removeMenuItems(localList, RemovableMenuItem.class);
        if (this.showExtraMenu)
            localList.add(new UploadMenuItem(this.context, this.fragment, new Action0() {
                @Override
                public void call() {
                    if (LocalMusicAdapter2.this.clickCallback != null)
                        LocalMusicAdapter2.this.clickCallback.call(LocalMusicAdapter2.this.currentMusic);
                }
            }));
        new MusicMenuDialog.MusicMenuBuilder(this.fragment, this.currentMusic, localList).setShowShare(false).setNeedsLoad(true).setShowVip(MusicMenuDialog.needsVip(this.currentMusic)).setTraceInfo(ViperTraceCodes.songListPageExpose).setTraceInfoSecondary(ViperTraceCodes.songListPageClick).loadAndShow();
    }

    /**
     * Expects the clicked view's tag to be the row position as an Integer. It opens the menu, then
     * logs a menu click with play state 1 when that row's song is playing locally.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            Integer localInteger = (Integer) paramView.getTag();
            LocalMusicAdapter2.this.showMenuDialog(localInteger.intValue());
            EasyTraceTask localEasyTraceTask = new EasyTraceTask(LocalMusicAdapter2.this.context, EasyTraceIds.CLICK_SONG_MENU).setType(0);
            if (LocalMusicAdapter2.this.getPlayState(localInteger.intValue()) == 1)
                localEasyTraceTask.setPlayState(1);
            else
                localEasyTraceTask.setPlayState(0);
            BackgroundServiceUtil.trackTask(localEasyTraceTask);
        }
    };


    public int getStoredPosition() {
        return this.playingPosition;
    }

    public void setStoredPosition(int paramInt) {
        this.playingPosition = paramInt;
    }

    public void setHighlight(long paramLong, String paramString) {
        this.highlightId = paramLong;
        this.highlightTag = paramString;
        notifyDataSetChanged();
    }

    @Override
    public void setEditMode(boolean b) {

    }

    @Override
    public int[] getAllPositions() {
        int i = getVisibleMusic().size();
        int[] arrayOfInt = new int[i];
        for (int j = 0; ; j++) {
            if (j >= i)
                return arrayOfInt;
            arrayOfInt[j] = j;
        }
    }

    /**
     * For each song id, the index of its last visible match, since the inner loop keeps going
     * after a match; 0 when absent. E.g. ids [7] over song ids [7, 5, 7] gives [2].
     */
    public int[] getIndicesOf(long[] paramArrayOfLong) {
        int[] arrayOfInt = new int[paramArrayOfLong.length];
        for (int i = 0; ; i++) {
            if (i >= paramArrayOfLong.length)
                return arrayOfInt;
            arrayOfInt[i] = 0;
            for (int j = 0; ; j++) {
                if (j >= getVisibleMusic().size())
                    break;
                if (paramArrayOfLong[i] != getVisibleMusic().get(j).getSongId())
                    continue;
                arrayOfInt[i] = j;
            }
        }
    }

    /**
     * Removes the position from the visible list and then from displayList, under the adapter
     * lock.
     */
    public synchronized void removeAt(int paramInt) {
        getVisibleMusic().remove(paramInt);
        this.displayList.remove(paramInt);
    }

    /**
     * A null song is ignored; a negative index inserts at the front, and an index past the end
     * throws IndexOutOfBoundsException from add.
     */
    public void insertMusic(LocalMusic paramLocalMusic, int paramInt) {
        synchronized (this) {
            if ((paramLocalMusic != null) && (getVisibleMusic() != null)) {
                if (paramInt >= 0) {
                    getVisibleMusic().add(paramInt, paramLocalMusic);
                    this.displayList.add(paramInt, paramLocalMusic);
                } else {
                    getVisibleMusic().add(0, paramLocalMusic);
                    this.displayList.add(0, paramLocalMusic);
                }
            }
        }
    }

    @Override
    public void setScrollPosition(int paramInt) {
        this.displayMode = paramInt;
    }

    public Context getContext() {
        return this.context;
    }
}
