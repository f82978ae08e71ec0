/*
 * Builds and maintains the Personal FM recommend-setting list: locked songs from
 * RecommendSettingDao first, then up to 50 minus the locked count of recent songs, merged from the
 * player's lock cache and newly collected sources, with the recent part written back through
 * PersonalFmUtils.saveLockCache. buildItems loads the locked songs before loadCombinedItems, which
 * needs lockedItems and itemsByHash to skip locked songs and to size the cap, so that order is
 * required. SongSourceCollector gathers favorite, local and recent-play songs, merges duplicates
 * by hash and sorts them newest first. clearAll and onRemoveClick also update the owner view, so
 * unlike the static loadItems they need a non-null owner.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.PersonalFmUtils;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.PersonalFmPrefs;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingContract;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingDao;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSongSources;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendSettingManager {
    // 是否直接使用本地缓存的列表
    private boolean refreshOnLoad = false;
    /**
     * Result of the last buildItems call: locked items followed by recent items.
     */
    private List<ItemContracts.RecommendSettingItem> allItems;
    private List<ItemContracts.RecommendSettingItem> recentItems; //推荐列表
    private List<ItemContracts.RecommendSettingItem> lockedItems;  //锁定中列表
    /**
     * Rebuilt together with lockedItems; loadCombinedItems uses it to leave locked songs out of
     * new candidates and uses its size to lower the 50 cap.
     */
    private HashMap<String, ItemContracts.RecommendSettingItem> itemsByHash;   // 锁定歌曲缓存
    private Context context;
    /**
     * Null when the manager is created by loadItems, so methods that touch the view must not run
     * on such an instance.
     */
    private RecommendSettingContract.SongView owner;


    public RecommendSettingManager(RecommendSettingContract.SongView owner, Context ctx) {
        this.owner = owner;
        itemsByHash = new HashMap<>();
        this.context = ctx;
    }
    /**
     * 创建本地化推荐设置项
     */
    public static List<ItemContracts.RecommendSettingItem> loadItems(Context context) {
        // 这里不需要界面 所以传入的owner 为null
        RecommendSettingManager manager = new RecommendSettingManager(null,context);
        manager.setRefreshOnLoad(PreferenceUtils.getBoolean(context,"KEY_PERSONALFM_RMLOCK",false));
        return manager.buildItems();
    }

    /**
     * 创建列表
     */
    public List<ItemContracts.RecommendSettingItem> buildItems() {
        // Locking on the class object serializes buildItems across all instances, including the
        // one loadItems creates; passing true to both loaders forces a full rebuild.
        synchronized (RecommendSettingManager.class) {
            this.allItems = new ArrayList<>();
            this.allItems.addAll(loadLockedItems(true));
            this.allItems.addAll(loadCombinedItems(true));
            return allItems;
        }
    }
    /**
     * 更新一次当前推荐列表提交给播放器 总数不超过50
     */
    public void syncToPlayer() {
        // Only the recent part goes to the player cache, capped so that recent plus locked stays
        // at 50. Example: 10 locked and 45 recent gives 55 > 50, so the first 40 recent items are
        // saved.
        int recentSize = recentItems == null ? 0 : recentItems.size();
        int lockedSize = lockedItems == null?0:lockedItems.size();
        List<ItemContracts.RecommendSettingItem> itemList2Cache;
        if (recentSize + lockedSize > 50) {
            // subList returns a view backed by recentItems, not a separate list.
            itemList2Cache = recentItems.subList(0, 50 - lockedSize);
        } else {
            itemList2Cache = recentItems;
        }
        PersonalFmUtils.saveLockCache(context,itemList2Cache);
    }
    /**
     * 从「推荐设置」中删除一首指定歌曲
     * @param hash -- 删除指定hash
     */
    public void removeSongByHash(String hash) {
        // Walks backwards so that removing an element does not shift an unvisited one into the
        // current index; every match is removed, not just the first. Both lists must already be
        // built.
        for(int i=recentItems.size()-1;i>=0;i--) {
            ItemContracts.RecommendSettingItem item = recentItems.get(i);
            if(item instanceof ItemContracts.RecommendSettingSongCommonItem) {
                String songHash = ((ItemContracts.RecommendSettingSongCommonItem)item).getSongHash();
                if(songHash.equals(hash)) {
                    recentItems.remove(item);
                }
            }
        }
        for(int i=lockedItems.size()-1;i>=0;i--) {

            ItemContracts.RecommendSettingItem item = lockedItems.get(i);
            if(item instanceof ItemContracts.RecommendSettingSongCommonItem) {
                String songHash = ((ItemContracts.RecommendSettingSongCommonItem)item).getSongHash();
                if(songHash.equals(hash)) {
                    lockedItems.remove(item);
                }
            }
        }
    }
    /**
     * 获得锁定的歌曲列表
     *
     * 将所有的锁定歌曲读出列表
     */
    public List<ItemContracts.RecommendSettingItem> loadLockedItems(boolean reload) {
        // A cached list is reused only when reload is false and the list is non-empty; an empty
        // held list is always reloaded from the DAO.
        if( !reload && lockedItems != null && lockedItems.size() > 0) {
            return lockedItems;
        }
        ArrayList<RecommendSongSources.RecommendSongItem> songs = RecommendSettingDao.getSongs();
        lockedItems = new ArrayList<>();
        // Cleared and refilled in the same loop as lockedItems, so the hash lookup and the list
        // always describe the same songs.
        itemsByHash.clear();
        for (int i=0; i< songs.size(); i++) {
            RecommendSongSources.RecommendSongItem song = songs.get(i);
            ItemContracts.RecommendSettingSongCommonItem settingItem = new ItemContracts.RecommendSettingSongCommonItem();
            String[] strs = splitSongName(song.getDisplayName());
            settingItem.setSingerName(strs[0]);
            settingItem.setSongName(strs[1]);
            settingItem.setRawFromType(song.getFromType());
            settingItem.setSongHash(song.getSongHash());
            settingItem.setDisplayName(song.getDisplayName());
            // Locked items take their weight from the DAO but get no date, unlike the items toItem
            // builds from sources.
            settingItem.setLock(true);
            settingItem.setWeight(song.getWeight());
            lockedItems.add(settingItem);
            itemsByHash.put(song.getSongHash(),settingItem);
        }
        return lockedItems;
    }

    /**
     *  创建列表
     * @param isRefresh 是否重新生成列表
     */
    public List<ItemContracts.RecommendSettingItem> loadCombinedItems(boolean isRefresh) {
        ArrayList<ItemContracts.RecommendSettingItem> saves = new ArrayList<>();
        // saves is a new list, so adding to or removing from it leaves the list returned by
        // getLockCache unchanged; the item objects themselves are shared.
        saves.addAll(PersonalFmUtils.getLockCache(context));
        if (refreshOnLoad) {
            //直接使用本地缓存的列表
            recentItems = saves;
            PersonalFmUtils.getDeletedSongEntity();
            if (recentItems.size() + lockedItems.size() > 50) {
                // 把多余的删除
                int fillSize = recentItems.size() + lockedItems.size() - 50;
                for(int i=fillSize;i>0 && recentItems.size() > 0;i--) {
                    recentItems.remove(recentItems.size() -1);
                }
            }
            return recentItems;
        }

        // With isRefresh false and a list already held, the held list is returned without
        // collecting sources again.
        if (!isRefresh) {
            if (recentItems != null) {
                return recentItems;
            }
        }
        //获取排序好的收藏、下载、播放列表
        SongSourceCollector collector = new SongSourceCollector();
        collector.collectSources();
        ArrayList<RecommendSongSources.RecommendSongItem> modelInOrder = collector.getSortedSongs();
        ArrayList<RecommendSongSources.RecommendSongItem> customAdds = new ArrayList<>();

        //初始化recentItems
        recentItems = new ArrayList<>();

        // 先用当前来源更新已保存歌曲的标志位
        for(ItemContracts.RecommendSettingItem file : saves) {
            // For a saved song still found in the sources, its flags become the AND of both masks;
            // for example, saved 5 (1|4) and source 1 leaves 1.
            if(file instanceof ItemContracts.RecommendSettingSongCommonItem) {
                for(RecommendSongSources.RecommendSongItem model : modelInOrder) {
                    if(model.getSongHash().equals(((ItemContracts.RecommendSettingSongCommonItem)file).getSongHash())) {
                        int rawFromType = ((ItemContracts.RecommendSettingSongCommonItem)file).getRawFromType();
                        ((ItemContracts.RecommendSettingSongCommonItem)file).setRawFromType(model.getFromType() & rawFromType);
                    }
                }
            }
        }
        //找出未锁定 且比上次操作时间更晚加入的歌曲
        long saveSourceTime = PersonalFmPrefs.getLastPlayDate(context);
        for (int  i=0;i<modelInOrder.size();i++) {
            if(itemsByHash.get(modelInOrder.get(i).getSongHash()) == null
                    && modelInOrder.get(i).getAddTime() > saveSourceTime) {
                customAdds.add(modelInOrder.get(i));
            }
        }
        // 把这些新歌的来源标志位与已保存歌曲的合并
        for(ItemContracts.RecommendSettingItem file : saves) {
            // A candidate that is also in saves gives both sides the OR of their masks; for
            // example, saved 2 and candidate 4 both end up as 6.
            if(file instanceof ItemContracts.RecommendSettingSongCommonItem) {
                for(RecommendSongSources.RecommendSongItem model : customAdds) {
                    if(model.getSongHash().equals(((ItemContracts.RecommendSettingSongCommonItem)file).getSongHash())) {
                        ((ItemContracts.RecommendSettingSongCommonItem)file).setRawFromType(((ItemContracts.RecommendSettingSongCommonItem)file).getRawFromType()
                                | model.getFromType());
                        model.addFromType(((ItemContracts.RecommendSettingSongCommonItem)file).getRawFromType() | model.getFromType());
                    }
                }
            }

        }

        // 按时间先后合并 数量不超过 50 减去锁定歌曲数
        int index = 0, fill = 0, added = 0, usedFill = 50 - itemsByHash.size();
        // Deduplicates by hash across both lists, so a song present in saves and candidates
        // appears once, from whichever list reaches it first.
        Map<String, Boolean> used = new HashMap<>();
        while (index < customAdds.size() || fill < saves.size()) {
            // 边界条件判断结束
            if (added >= usedFill)
                break;
            // 两个列表都有剩余 取时间较晚的
            if (fill < saves.size() && index < customAdds.size()) {
                // A candidate wins only when strictly newer, so ties go to the saved item. Example
                // with cap 3, candidates [90, 50] and saves [70, 60]: the result is 90, 70, 60,
                // and 50 is dropped by the cap.
                if ( modelDateAt(customAdds,index) > itemDateAt(saves,fill) ) {
                    if (!used.containsKey(customAdds.get(index).getSongHash())) {
                        recentItems.add(toItem(customAdds.get(index)));
                        used.put(customAdds.get(index).getSongHash(), true);
                        added++;
                    }
                    index++;
                    continue;
                }

                // A saved entry that is not a song item, or is already used, advances fill without
                // counting toward the cap.
                if (saves.get(fill) instanceof ItemContracts.RecommendSettingSongCommonItem && ! used.containsKey(((ItemContracts.RecommendSettingSongCommonItem)saves.get(fill)).getSongHash())) {
                    recentItems.add(saves.get(fill));
                    used.put(((ItemContracts.RecommendSettingSongCommonItem)saves.get(fill)).getSongHash(), true);
                    added++;
                }
                fill++;
                continue;
            }
            // 只剩已保存列表
            if (fill < saves.size()) {
                // Only saved items remain; they are appended in cache order until the cap is
                // reached.
                if (saves.get(fill) instanceof ItemContracts.RecommendSettingSongCommonItem && ! used.containsKey(((ItemContracts.RecommendSettingSongCommonItem)saves.get(fill)).getSongHash())) {
                    recentItems.add(saves.get(fill));
                    used.put(((ItemContracts.RecommendSettingSongCommonItem)saves.get(fill)).getSongHash(), true);
                    added++;
                }
                fill++;
                continue;
            }
            // Both lists are exhausted; this guard stops the loop before customAdds is read past
            // its end.
            if (index >= customAdds.size())
                break;
            if (!used.containsKey(customAdds.get(index).getSongHash())) {
                recentItems.add(toItem(customAdds.get(index)));
                used.put(customAdds.get(index).getSongHash(), true);
                added++;
            }
            index++;
        }
        //保存给音乐播放器
        syncToPlayer();
        PersonalFmPrefs.saveLastPlayDate(getContext());
        return this.recentItems;
    }

    /**
     * 清除数据
     * */
    public void clearAll() {
        // 清除缓存
        RecommendSettingDao.clearSongs();
        // Requires both lists to be built and owner to be non-null. syncToPlayer then writes the
        // emptied recent list to the player cache.
        recentItems.clear();
        lockedItems.clear();
        itemsByHash.clear();
        syncToPlayer();
        owner.getSongAdapter().getDatas().clear();
        owner.getSongAdapter().notifyDataSetChanged();
        owner.showEmptyState();
        // Posts a PersonalFmEvent on the default EventBus after the view has been emptied.
        EventBus.getDefault().post(new PersonalFmEvent(290));
    }

    public void setRefreshOnLoad(boolean refreshUI) {
        this.refreshOnLoad = refreshUI;
    }

    public Context getContext() {
        return context;
    }

    private long modelDateAt(List<RecommendSongSources.RecommendSongItem> list, int index) {
        // Long.MIN_VALUE past the end makes an exhausted list lose every comparison.
        return index < list.size() ? list.get(index).getAddTime() : Long.MIN_VALUE;
    }

    private long itemDateAt(List<ItemContracts.RecommendSettingItem> list, int index) {
        // Non-song entries also get Long.MIN_VALUE, so any real candidate date beats them in the
        // merge.
        return index < list.size() && list.get(index) instanceof ItemContracts.RecommendSettingSongCommonItem ? ((ItemContracts.RecommendSettingSongCommonItem) list.get(index)).getDate() : Long .MIN_VALUE;
    }


    //把model 转换成的item
    private ItemContracts.RecommendSettingSongCommonItem toItem(RecommendSongSources.RecommendSongItem model) {
        ItemContracts.RecommendSettingSongCommonItem item = new ItemContracts.RecommendSettingSongCommonItem();
        String[] strs = splitSongName(model.getDisplayName());
        item.setSingerName(strs[0]);
        item.setSongName(strs[1]);
        item.setRawFromType(model.getFromType());
        item.setSongHash(model.getSongHash());
        item.setDisplayName(model.getDisplayName());
        item.setDate(model.getAddTime());
        return item;
    }

    /**
     * 处理从model中剥离出歌名和歌手名字
     */
    private String[] splitSongName(String displayName) {
        // For an empty display name both elements stay null; otherwise an empty singer becomes
        // "未知歌手" and an empty song name becomes "".
        String[] stringGroup = new String[2];
        if(! TextUtils.isEmpty(displayName)) {
            String[] strs = BackgroundServiceUtil.getAllHosts(displayName);
            String singerName = strs[0];
            String songName = strs[1];

            if (TextUtils.isEmpty(singerName) || "未知歌手".equals(singerName)) {
                stringGroup[0] = "未知歌手";
            } else {
                stringGroup[0] = singerName;
            }
            if (!TextUtils.isEmpty(songName)) {
                stringGroup[1] = songName;
            } else {
                stringGroup[1] = "";
            }
        }

        return stringGroup;
    }


    /**
     * 删除选中歌曲
     */
    public void onRemoveClick(final View view) {
        // Handles clicks only from the btn_remove view; other view ids are ignored.
        if(view.getId() == R.id.btn_remove) {
            if (LoginManager.isSelectionEmpty()) {
                owner.getFragment().showToast(R.string.select_audio_to_remove);
                return;
            }
            // The selected ids are used as positions in the adapter's data list, not as song ids.
            final long[] selectedIds = LoginManager.getSelectedIds();
            final MessageDialog dialog = new MessageDialog(view.getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setButtonMode(2);
            dialog.setMessage(String.format(Locale.CHINA,"确定将%d首歌曲从\"推荐设置\"中移除？",selectedIds.length));
            dialog.setTitle("删除歌曲");
            dialog.setPositiveText("删除");
            dialog.setClickListener(new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    // The removal runs on the io scheduler and its result is delivered on the main
                    // thread, where the adapter is updated.
                    Observable.just(selectedIds)
                            .subscribeOn(Schedulers.io())
                            .map(new Func1<long[], ArrayList<ItemContracts.RecommendSettingItem>>() {
                                @Override
                                public ArrayList<ItemContracts.RecommendSettingItem> call(long[] longs) {

                                    return removeSelectedItems(longs);
                                }

                                public ArrayList<ItemContracts.RecommendSettingItem> removeSelectedItems(long[] longs) {
                                    // Arrays.sort sorts in place, so it also reorders the
                                    // selectedIds array held by the dialog. Example: positions [3,
                                    // 1] become [1, 3], and 3 is removed before 1.
                                    Arrays.sort(longs);
                                    //倒序逐个删除 避免下标错位
                                    ArrayList<ItemContracts.RecommendSettingItem> datas = owner.getSongAdapter().getDatas();
                                    // Works on a copy of the adapter data, so the adapter's own
                                    // list is untouched until setData runs on the main thread.
                                    ArrayList<ItemContracts.RecommendSettingItem> items = datas == null ? null : new ArrayList<ItemContracts.RecommendSettingItem>(datas);
                                    if(items != null && items.size() > 0) {
                                        for(int i = longs.length - 1;i >= 0;i--) {
                                            int index = (int) longs[i];
                                            if(items.get(index) instanceof ItemContracts.RecommendSettingSongCommonItem) {
                                                ItemContracts.RecommendSettingSongCommonItem item = (ItemContracts.RecommendSettingSongCommonItem) items.get(index);
                                                // A locked song is also deleted from the DAO; an
                                                // unlocked one is only dropped from the copy.
                                                // Non-song entries at selected positions are kept.
                                                if(item.isLock()) {
                                                    RecommendSettingDao.deleteSong(item.getSongHash());
                                                }
                                                items.remove(index);
                                            }
                                        }
                                    }
                                    return items;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ArrayList<ItemContracts.RecommendSettingItem>>() {

                                @Override
                                public void call(ArrayList<ItemContracts.RecommendSettingItem> newList) {
                                    onItemsRemoved(newList);
                                }

                                public void onItemsRemoved(ArrayList<ItemContracts.RecommendSettingItem> items) {
                                    owner.getSongAdapter().setData(items);
                                    owner.getSongAdapter().notifyDataSetChanged();
                                    owner.refreshHeader();
                                     // With refreshOnLoad false and the lists already built, the
                                     // false flags return the held lists, so clear() empties
                                     // recentItems and lockedItems in place.
                                     if(items == null || items.size() == 1) {
                                         owner.showEmptyState();
                                         loadCombinedItems(false).clear();
                                         loadLockedItems(false).clear();
                                     }
                                }
                            });

                }

                @Override
                public void onNegativeClick() {
                    // Only the negative button dismisses the dialog here.
                    dialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });
            dialog.show();
        }
    }

    /**
     * 专门采集歌曲来源的
     */
    public static class SongSourceCollector {
        RecommendSongSources songModel;
        /**
         * The keys only decide which source flag addSource ORs into each song.
         */
        private final String collectKey = "collect";
        private final String localKey = "local";
        private final String recentKey = "recent_play";
        /**
         * Holds one entry per hash; a later source's model object replaces the earlier one in the
         * map.
         */
        private HashMap<String, RecommendSongSources.RecommendSongItem> songsByHash;
        private ArrayList<RecommendSongSources.RecommendSongItem> sortedSongs;

        SongSourceCollector() {
            songsByHash = new HashMap<>();
            sortedSongs = new ArrayList<>();
            songModel = new RecommendSongSources();
        }

        public void collectSources() {
            // 依次合并收藏、本地、最近播放的歌曲
            addSource(songModel.getFavoritePlaylistSongs(), collectKey);
            addSource(songModel.getLocalMusicSongs(), localKey);
            addSource(songModel.getRecentPlaySongs(), recentKey);
            // 按加入时间倒序排序
            sortedSongs.addAll(songsByHash.values());
            Collections.sort(sortedSongs, new Comparator<RecommendSongSources.RecommendSongItem>() {
                @Override
                public int compare(RecommendSongSources.RecommendSongItem lhs, RecommendSongSources.RecommendSongItem rhs) {
                    return compareByAddTime(lhs,rhs);
                }

                public int compareByAddTime(RecommendSongSources.RecommendSongItem s1, RecommendSongSources.RecommendSongItem s2) {
                    // Sorts newest first: a larger add time returns -1 and sorts earlier.
                    if(s1.getAddTime() > s2.getAddTime()) {
                        return  -1;
                    }else if(s1.getAddTime() < s2.getAddTime()){
                        return 1;
                    }
                   return 0;
                }
            });
        }

        private <T extends RecommendSongSources.RecommendSongItem> void addSource(ArrayList<T> items, String sourceKey) {
            for(T model : items) {
                // Null entries in a source list are skipped without touching the map.
                if(model == null) continue;
                if(songsByHash.containsKey(model.getSongHash())) {
                    // 相同hash 的歌曲 时间取较晚的 来源标志位合并
                    RecommendSongSources.RecommendSongItem existItem = songsByHash.get(model.getSongHash());
                    // Example: a favorite added at 200 (flag 4), then a local copy added at 150.
                    // The local model takes time 200 and flags 4|2 = 6, and replaces the map
                    // entry.
                    if(model.getAddTime() < existItem.getAddTime()) {
                        model.setAddTime(existItem.getAddTime());
                    }
                    model.addFromType(existItem.getFromType());
                }
                if(sourceKey.equals(localKey)) {
                    model.addFromType(PersonalFmPrefs.SOURCE_ID_RECENTLY_DOWNLOAD);
                }else if(sourceKey.equals(recentKey)) {
                    model.addFromType(PersonalFmPrefs.SOURCE_ID_RECENTLY_PLAY_SONG);
                }else if(sourceKey.equals(collectKey)){
                    model.addFromType(PersonalFmPrefs.SOURCE_ID_COLLECTION_SONG);
                }
                songsByHash.put(model.getSongHash(),model);
            }
        }

        /**
         * Returns the collector's own list, so changes to it affect later calls to this method.
         */
        ArrayList<RecommendSongSources.RecommendSongItem> getSortedSongs() {
            return sortedSongs;
        }
    }
}
