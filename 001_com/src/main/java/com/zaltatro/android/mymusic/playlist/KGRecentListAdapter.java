/*
 * Turns a list of recently played song entries into RecyclerView rows and opens a per-song action
 * menu from each row's menu button. Each bind sets a lock flag from fee and cloud checks and a
 * limit flag from the allowSelect switch. It then restores checked state from the maps filled by
 * updateCheckedStates, picks a quality icon and may start an asynchronous album-cover lookup. Each
 * holder keeps its cover subscription so that a rebind or a recycle can cancel it. The menu adds
 * an upload entry that passes the chosen file to the callback given to the constructor.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.songItem.SongItemHolderFactory;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SourceMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class KGRecentListAdapter extends AbstractRecyclerEditModeAdapter<KGFileForUI> {

    private DelegateFragment fragment;
    public LayoutInflater layoutInflater;
    private Context context;
    private boolean allowSelect = true;
    private QualityIconHelper coverLoader;
    /**
     * Index of the first entry that is the current song; it stays at the int default 0 when no
     * entry matches.
     */
    private int playingPosition;
    /**
     * Checked state keyed by song name, used only for entries whose music id is not positive.
     */
    private HashMap<String, Boolean> checkedByName = new HashMap<>();
    /**
     * Checked state keyed by music id, used for entries whose music id is greater than zero.
     */
    private HashMap<Long, Boolean> checkedById = new HashMap<>();
    /**
     * Called with the file whose upload menu entry was chosen.
     */
    private Action1<KGFileForUI> itemCallback;

    public KGRecentListAdapter(DelegateFragment fragment, List<KGFileForUI> data, Action1<KGFileForUI>
            itemCallback) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        setData(data);
        // The scan runs only when the playback queue has songs and stops at the first match. If
        // the current song sits at indices 2 and 5, playingPosition becomes 2.
        if (data != null && data.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                if (PlaybackServiceUtil.isCurrentSong(data.get(i))) {
                    this.playingPosition = i;
                    break;
                }
            }
        } else {
            this.playingPosition = 0;
        }
        coverLoader = QualityIconHelper.getInstance(context);
        layoutInflater = this.fragment.getLayoutInflater(null) ;
        this.itemCallback = itemCallback;
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull KGRecyclerView.ViewHolder holder) {
        // Delegates to recycleHolder, which runs the base recycling first and then cancels any
        // pending cover lookup.
        recycleHolder(holder);
    }

    public void onKeyChanged(String oldKey, String newKey){
        //...do nothing
    }

    public void clearEditState() {
        //...do nothing
    }

    @Override
    public KGFileForUI getItem(int position) {
        // Goes through getFile, so the returned entry's source is also set, and an out-of-range
        // position yields null.
        return getFile(position);
    }
    
    /**
     * 更新item的选中状态
     * 以musicId或者name为key记录
     * */
    public void updateCheckedStates(List<KGFileForUI> list){
        // Each entry goes to exactly one map. A positive music id goes to checkedById; otherwise a
        // non-empty name goes to checkedByName. Later entries with the same key overwrite earlier
        // ones, and keys from earlier calls are kept because the maps are never cleared.
        if(list == null || list.isEmpty()){
            return;
        }

        String name;
        for(KGFileForUI item : list){
            boolean checked = item.isChecked();
            if(item.getMusicId() > 0){
                checkedById.put(item.getMusicId(), checked);
            }else {
                name = item.getName();
                if (!TextUtils.isEmpty(name)) {
                    checkedByName.put(name, checked);
                }
            }
        }


    }

    public RecentSongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        SongItemHolderFactory factory = new SongItemHolderFactory(parent.getContext());
        SongItemHolderFactory.SongContentHolder holder = (SongItemHolderFactory.SongContentHolder) factory.createHolder();
        return new RecentSongViewHolder(holder);
    }

    public void recycleHolder(@NonNull KGRecyclerView.ViewHolder holder){
        super.onViewRecycled(holder);
        if(holder instanceof RecentSongViewHolder){
            ((RecentSongViewHolder) holder).cancelLoad();
        }
    }


    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        System.currentTimeMillis();
        RecentSongViewHolder holder = (RecentSongViewHolder) viewHolder;
        SongItemHolderFactory.SongContentHolder songItem = holder.getSongItemView();
        // Reads datas without a bounds check, so the position must be a valid index.
        KGFileForUI data = datas.get(position);
        if(data == null){
            return;
        }

        songItem.songItem.setEditMode(isEditMode());
        songItem.songItem.setAudioSelectedPos(position);

        //包月
        boolean needLock = false;
        // All five conditions must hold for a lock, so a checked or local entry is never locked.
        // These flags use the checked state from before the restore step below.
        if(FeeChecker.isFeeRequired(data.getMusic().getHash())
                //非云歌曲
                && !MusicCloudManager.getInstance().isCloudMusicEntity(data.getMusic())
                //vip歌曲
                &&FeeChecker.isVipOnly(data.getMusic().getHash())
                //且未选中、未已下载
                && !data.isChecked()
                && !data.isLocal()){
            needLock = true;
        }
        boolean needLimit = false;
        //如果不可选，且未选中,未下载
        if(!allowSelect
                && !data.isChecked()
                && !data.isLocal()){
            needLimit = true;
        }

        // The cloud result is both shown on the row and stored on the entry.
        boolean isMyCloudMusic = MusicCloudManager.getInstance().isCloudMusicByIdOrPath(data.getMusicId(), data.getName());
        songItem.songItem.setActionFlags(needLimit, needLock, isMyCloudMusic);
        data.setInCloud(isMyCloudMusic);
        // The stored flag is false whenever the item is locked or limited.
        data.setSelectable(!(needLimit || needLock));

        // The id map is used only when the id is positive and the map is non-empty. Otherwise the
        // name map is tried, so an entry with a positive id falls back to its name while
        // checkedById is empty. A missing key leaves the entry's checked state unchanged.
        if(data.getMusicId() > 0 && checkedById.size() > 0){
            //恢复选中状态，以musicId为key
            Boolean checked = checkedById.get(data.getMusicId());
            if(checked != null){
                data.setChecked(checked);
            }
        }else {
            String name = data.getName();
            if(!TextUtils.isEmpty(name) && !checkedByName.isEmpty() && checkedByName.containsKey(name)){
                //恢复选中状态，以歌名为key
                Boolean checked = checkedByName.get(name);
                if(checked != null){
                    data.setChecked(checked);
                }
            }
        }

        Bitmap qualityIconBitmap;
        // Checked items get their quality code recomputed from bitrate, sample rate, bit depth and
        // extension before the file bitmap is fetched. Unchecked items use the bitmap for their music
        // entry.
        if (data.isChecked()) {
            data.setQualityCode(QualityIconHelper.detectQuality(data.getBitrate(), data.getSampleRate(), data.getBitDepth(), data.getFileExtension()));
            qualityIconBitmap = coverLoader.getFileBitmap(data);
        } else {
            qualityIconBitmap = coverLoader.getMusicBitmap(data.getMusic());
        }
        //云音乐模块不需要显示音质icon
        if(fragment instanceof MyCloudMusicListFragment){
            songItem.songItem.getQualityIcon().setVisibility(View.GONE);
        }else {
            QualityIconHelper.setIconBitmap(songItem.songItem.getQualityIcon(), qualityIconBitmap);
        }
        // Starts the cover lookup before the row is bound. A URL that arrives later triggers a
        // second bindData with the updated entry.
        loadCover(holder, data);
        songItem.songItem.bindData(data, 4);
        songItem.divider.setVisibility(View.GONE);
        songItem.songItem.applySkin();
    }

    private void loadCover(final RecentSongViewHolder holder, final KGFileForUI data){
        // Cancels any lookup left from an earlier binding of this holder, so a late result cannot
        // rebind the row with another entry.
        if(holder.loadSubscription != null){
            holder.loadSubscription.unsubscribe();
        }
        //获取封面
        if(TextUtils.isEmpty(data.getMusic().getCoverUrl()) && StringUtils.parseLong(data.getMusic().getAlbumId(), 0) > 0){
            // The cover URL is fetched on the IO scheduler and delivered on the Android main
            // thread, where the view is touched.
            holder.loadSubscription = rx.Observable.unsafeCreate(new rx.Observable.OnSubscribe<String>() {

                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onNext(AlbumCoverLoader.getCoverUrl(StringUtils.parseLong(data.getMusic().getAlbumId(), 0)));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>(){

                @Override
                public void onNext(String url) {
                    super.onNext(url);
                    // Clears the reference once the result arrives, so cancelLoad has nothing left
                    // to unsubscribe.
                    holder.loadSubscription = null;
                    // An empty result leaves the entry's cover URL and the row as they are.
                    if(TextUtils.isEmpty(url)){
                        return;
                    }
                    data.getMusic().setCoverUrl(url);
                    holder.getSongItemView().songItem.bindData(data, 4);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    holder.loadSubscription = null;
                }
            });
        }
    }

    /**
     * Returns 0 when no list has been set, which makes getFile and getItemId treat every position
     * as out of range.
     */
    public int getCount() {
        if (datas != null) {
            return datas.size();
        }
        return 0;
    }

    public void setSelectMode(QuickMenuHelper.MenuAnimationListener listener, boolean show) {
    }

    /**
     * Sets the music source to 10014 on each in-range access, not just once. An out-of-range
     * position returns null.
     */
    public KGFileForUI getFile(int position) {
        if (position >= 0 && position < getCount()) {
            if (datas.get(position).getMusic() != null) {
                datas.get(position).getMusic().setSource(10014);
            }
            return datas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the file id as the stable item id and returns -1 for positions outside the list.
        if (position >= 0 && position < getCount()) {
            return datas.get(position).getFileId();
        }
        return -1;
    }

    /**
     * Only read in onBindItemViewHolder, so rows already on screen keep their limit flag until
     * they are bound again.
     */
    public void setSelectable(boolean selectable) {
        allowSelect = selectable;
    }

    @Override
    public long[] getSongIds() {
        // File ids are returned in list order, so index i matches position i.
        long[] arr = new long[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            arr[i] = datas.get(i).getFileId();
        }
        return arr;
    }

    @Override
    public int getDataCount() {
        return datas.size();
    }

    public void showItemMenu(int position) {
        showMenu(position);
    }

    public void showMenu(int position) {
        // Positions outside the list are ignored, so a stale tag opens no menu.
        if (position < 0 || position >= datas.size()) {
            return;
        }
        final KGFileForUI file = datas.get(position);

        KGMusic kgMusic = file.getMusic();
        // Starts a fee-data refresh for the file before the menu items are built.
        FeesDataUpdater.newTaskFactory().refreshTask(file).execute();
        BasicMenuFactory factory = new BasicMenuFactory();
        List<IconEntry> entities = factory.createMenuItems(context, fragment, kgMusic);
        //移除数据来源-我的指定对应的窗口
        MusicMenuDialog.removeMenuItems(entities, SourceMenuItem.class);
        //移除查看歌手
        MusicMenuDialog.removeMenuItems(entities, SingerMenuItem.class);
        // The callback receives the file captured for this position when the upload entry is
        // triggered.
        UploadMenuItem uploadMenuItem = new UploadMenuItem(context, fragment, new Action0() {
            @Override
            public void call() {
                itemCallback.call(file);
            }
        });
        entities.add(uploadMenuItem);
        MusicMenuDialog.MusicMenuBuilder builder = new MusicMenuDialog.MusicMenuBuilder(fragment, kgMusic, entities);
        // The dialog hides sharing, sets its page-expose and page-click trace codes, and shows the
        // VIP mark only when MusicMenuDialog.needsVip says the song needs it.
        builder.setShowShare(false)
                .setNeedsLoad(true)
                .setTraceInfo(ViperTraceCodes.songListPageExpose)
                .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
                .setShowVip(MusicMenuDialog.needsVip(kgMusic))
                .loadAndShow();
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {
        // Passes the listener on with show set to false; setSelectMode has an empty body.
        setSelectMode(listener, false);
    }

    @Override
    public int[] getAllPositions() {
        // Returns the identity positions 0 to size-1; for three entries the result is {0, 1, 2}.
        int[] arr = new int[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            arr[i] = i;
        }
        return arr;
    }

    /**
     * A null list yields an empty array. Otherwise the array holds the same entry references in
     * list order.
     */
    public KGFileForUI[] getFiles() {
        if (datas == null)
            return new KGFileForUI[0];
        KGFileForUI[] files = new KGFileForUI[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            files[i] = datas.get(i);
        }
        return files;
    }

    /**
     * Wraps a factory-built song row and holds the Rx subscription of its pending cover lookup.
     */
    class RecentSongViewHolder extends KGRecyclerView.ViewHolder{
        private SongItemHolderFactory.SongContentHolder songItemView;
        public Subscription loadSubscription;

        public RecentSongViewHolder(SongItemHolderFactory.SongContentHolder holder) {
            super(holder.getValue());
            this.songItemView = holder;
            // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values, so each row fills the width
            // and wraps its height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // Every holder shares the one menuClickListener, which finds the row through the
            // clicked view's tag.
            songItemView.songItem.getToggleMenuBtn().setOnClickListener(menuClickListener);
            itemView.findViewById(R.id.audio_item_mv_icon).setVisibility(View.GONE);
        }

        public SongItemHolderFactory.SongContentHolder getSongItemView() {
            return songItemView;
        }


        public void cancelLoad() {
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
            }
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag must hold an Integer position, which is unboxed here.
            int position = (int) v.getTag();
            showMenu(position);
            // The click is tracked after the menu has been requested.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.songMenuClick)
                    .setFromType(9));
        }
    };
}
