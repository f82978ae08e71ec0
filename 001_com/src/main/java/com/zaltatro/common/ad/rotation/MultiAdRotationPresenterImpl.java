/*
 * Keeps a fixed row of display slots filled with items of several kinds (ads, followed live hosts,
 * recommended messages, contact updates and games), each taken from a per-key cache in the order
 * of AdConfigUtils.rotationKeys. addData wraps raw items through createItem and either replaces or
 * merges the key's cache; addItems then places wrappers into slots and triggers the first display.
 * showNextItem runs handleShownItem and pickNextItem on an io thread while holding the presenter
 * lock, then hands the chosen slot to the view on the main thread. Each key's rotation array from
 * AdConfigUtils holds a slots-in-use count at index 0 and a limit at index 1; filling a slot
 * raises the count and freeing one lowers it. dataByType (the cached list per key) and
 * lastIndexByType (the position of the last item taken from that list) advance together, and the
 * synchronized methods serialize on the presenter instance.
 */
package com.zaltatro.common.ad.rotation;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.common.entity.AdInfo;
import com.zaltatro.common.ad.AdCallback;
import com.zaltatro.common.ad.AdConfigUtils;
import com.zaltatro.common.ad.MultiAdRotationContract;
import com.zaltatro.common.ad.entity.AdItemData;
import com.zaltatro.common.ad.entity.AdItemWrapper;
import com.zaltatro.common.ad.model.GameAdItem;
import com.zaltatro.common.ad.source.ContactDataSource;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.fxdialog.FxDialogManager;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.fxdialog.data.FollowDataSource;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the playback callback for a MultiAdRotationContract.View and pushes the items it selects
 * to that view through showItem.
 */
public class MultiAdRotationPresenterImpl implements MultiAdRotationContract.AdPlaybackCallback {
    private final static String TAG = "MultiAdConfigConstant";
    /**
     * The default of 5 is replaced in the constructor by AdConfigUtils.getSlotCount(), and every
     * slot loop is bounded by this value.
     */
    private int capacity = 5;//一次性轮播多少条消息
    /**
     * Starts at -1 so that the first pre-increment in pickNextItem or addItems lands on slot 0.
     */
    private int currentIndex = -1;//当前显示的数据下标索引
    /**
     * Always holds exactly capacity entries, and a null entry marks an empty slot; entries are set
     * by index and the list is never resized.
     */
    private List<AdItemWrapper> slots;
    private MultiAdRotationContract.View view;//view层接口，相关的操作会回调到view 接口中
    /**
     * While true, the next addItems call shows a slot at once and clears this flag; while false, a
     * merge in processData updates the cache but leaves the slots untouched.
     */
    private boolean needRefresh = true;//是否需要更新轮播
    private long lastUpdateTime = 0L;//最近一次自动更新UI的时间
    /**
     * A value of -1 means the next pick starts at list index 0, because findNextItem increments
     * the position before reading the list.
     */
    private ConcurrentHashMap<String, Integer> lastIndexByType;//每种数据类型的上一次轮播的下标索引
    /**
     * Holds the merged or replaced wrapper list for each key; fillSlot only ever draws slot
     * contents from here.
     */
    private ConcurrentHashMap<String, ArrayList<AdItemWrapper>> dataByType;//每种数据类型的最新轮播列表
    private AdCallback callback;
    /**
     * The shared error handler for the Rx chains; it only logs the message, and only when debug
     * logging is on.
     */
    private Action1 errorAction;
    /**
     * Serves as the success callback for the background processData chain in addData, which has
     * nothing to deliver.
     */
    private Action1 noopAction;

    public MultiAdRotationPresenterImpl(MultiAdRotationContract.View view) {
        this.view = view;
        capacity = AdConfigUtils.getSlotCount();
        // The list is pre-filled with nulls so that get and set work for every index below
        // capacity; the synchronized wrapper makes each single get or set atomic, but not a whole
        // sequence of them.
        slots = Collections.synchronizedList(new ArrayList<AdItemWrapper>(capacity));
        for (int i = 0; i < capacity; i++)
            slots.add(null);
        lastIndexByType = new ConcurrentHashMap<>();
        dataByType = new ConcurrentHashMap<>();
        errorAction = new Action1() {
            @Override
            public void call(Object obj) {
                Throwable throwable = (Throwable) obj;
                if (DebugLog.enabled) DebugLog.log("MultiAdRotationPresenterImpl", "throwable: " + throwable.getMessage());
            }
        };
        noopAction = new Action1(){

            @Override
            public void call(Object o) {

            }
        };
    }

    /**
     * 根据data创建出相应的item
     *
     * @param data
     * @return
     */
    private AdItemWrapper createItem(AdItemData data) {
        if (data == null) {
            return null;
        }
        // A key that matches none of the branches below leaves this wrapper empty, and it is still
        // passed on to verifyItem.
        AdItemWrapper expand = new AdItemWrapper();
        String key = data.getKey();
        // Each branch requires the data object to have the concrete type that goes with its key;
        // on a mismatch the method returns null, and processData drops that entry.
        if ("ad".equals(key)) {
            //广告
            if (!(data instanceof AdEntity)) {
                return null;
            }
            AdEntity ad = (AdEntity) data;
            AdInfo adInfo = ad.getAdInfo();
            if (adInfo == null) {
                return null;
            }
            // For ads, the title comes from the AdInfo extra data, the content from the entity's
            // own title and the icon from the resource path.
            expand.setTitle(adInfo.getExtraData());
            expand.setContent(ad.getTitle());
            expand.setIconUrl(adInfo.getResourcePath());
            expand.setData(data);
        } else if ("fxfollow".equals(key)) {
            //繁星关注
            if (!(data instanceof FollowItem)) {
                return null;
            }
            FollowItem star = (FollowItem) data;
            expand.setTitle(star.getNickName());
            // A host who is singing gets the song name after a fixed prefix; any other host gets a
            // fixed invitation text.
            if(!TextUtils.isEmpty(star.getSongName())){
                expand.setContent("在唱："+star.getSongName());
            }else{
                expand.setContent("快来围观吧");
            }
            expand.setIconUrl(star.getLogo());
            expand.setData(star);
        } else if ("recommend".equals(key)) {
            //推荐消息
            if (!(data instanceof MsgSystemEntity)) {
                return null;
            }
            MsgSystemEntity msgSystemEntity = (MsgSystemEntity) data;
            expand.setTitle(msgSystemEntity.title);
            expand.setContent(msgSystemEntity.content);
            expand.setIconUrl(msgSystemEntity.imgUrl);
            expand.setData(msgSystemEntity);
        } else if ("contact".equals(key)) {
            //好友动态
            if (!(data instanceof ContactDataSource.ContactItem)) {
                return null;
            }
            ContactDataSource.ContactItem contact = (ContactDataSource.ContactItem) data;
            expand.setTitle(contact.getTitle());
            expand.setContent(contact.getContent());
            expand.setIconUrl(contact.getIconUrl());
            expand.setData(contact);
        } else if ("game".equals(key)) {
            //游戏
            if (!(data instanceof GameAdItem)) {
                return null;
            }
            GameAdItem game = (GameAdItem) data;
            expand.setTitle(game.getTitle());
            expand.setContent(game.getContent());
            // The default icon is set only when there is no icon URL, so a wrapper carries one or
            // the other.
            if (!TextUtils.isEmpty(game.getIconUrl())) {
                expand.setIconUrl(game.getIconUrl());
            } else {
                expand.setDefaultIcon(game.getDefaultIcon());
            }
            expand.setData(game);
        }
        // verifyItem has the final say; a null result means the item never reaches the cache.
        AdItemWrapper verified = AdConfigUtils.verifyItem(expand);
        return verified == null ? null : verified;
    }

    @Override
    public void setCallback(AdCallback callback){
        this.callback = callback;
    }

    @Override
    public void dispatchItem(AdItemWrapper wrapper) {
        // When no callback has been set, the dispatched item is dropped without notice.
        if(callback != null) callback.onItemDispatched(wrapper);
    }

    /**
     * 是否刷新当前热数据
     *
     * @param show
     */
    @Override
    public void updateFxDialog(boolean show) {
        //未登录时不处理
        if(!UserVipHelper.hasLoginUser()) return;
        // Only reached when a user is logged in; the show flag is passed straight to
        // FollowDataSource.refresh.
        FollowDataSource.refresh(show);
    }

    @Override
    public void dismissDialog() {
        FxDialogManager.getInstance().dismiss();
    }

    /**
     * 处理轮询的中止事件
     *
     */
    @Override
    public synchronized void showNextItem(String lastKey, AdItemWrapper lastAdShown) {
        if (DebugLog.enabled) DebugLog.log(TAG, "获取下一条展示数据");
        // The map body runs later on an io thread under the presenter lock, and view.showItem is
        // called on the main thread.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1(){
                    @Override
                    public Object call(Object o) {
                        // The lock is held here, inside the io-thread body, because
                        // handleShownItem and pickNextItem both change slots, the caches and the
                        // rotation counters, which addData, clearOnJump and clearLogoutData also
                        // change.
                        synchronized (MultiAdRotationPresenterImpl.this) {
                            //处理上一条展示的数据，如果有必要移除或标注
                            if (!TextUtils.isEmpty(lastKey)) handleShownItem(lastKey, lastAdShown);
                            // The result may be null when every slot is empty, and the view then
                            // receives null.
                            return pickNextItem();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // This cast holds because the map step above only ever returns the result
                        // of pickNextItem.
                        view.showItem((AdItemWrapper) o);
                    }
                }, errorAction);
    }

    /**
     * 获取下一条数据
     *
     * @return 下一条数据
     */
    private AdItemWrapper pickNextItem() {
        AdItemWrapper item;
        // Counts the attempts, which caps the scan and also decides below whether a lone remaining
        // item gets the repeated flag.
        int pickTime = 0;
        // Each pass advances one slot and checks it, either refilling an empty slot or purging a
        // key that no longer qualifies, then reads the slot again. The loop ends on a non-null
        // slot, when all slots are empty, or after capacity + 1 passes: with capacity 5, pickTime
        // runs from 1 up to 6.
        do {
            pickTime++;
            if (DebugLog.enabled) DebugLog.log(TAG, "第" + pickTime + "次开始获取下一条展示数据");
            currentIndex++;
            // The cursor wraps around; with capacity 5, an index of 4 becomes 5 and then 0.
            if (capacity > 0) currentIndex = currentIndex % capacity;
            item = slots.get(currentIndex);
            // fillSlot takes the first key in rotationKeys that still has room and a cached item
            // not already in a slot; if none qualifies, the slot stays null and the loop moves on.
            if (item == null || item.getData() == null) {
                //筛选出合格的item，如果这个槽位的item为空 或者不合格，都需要填充或者移除相同key数据
                fillSlot(currentIndex);
            } else {
                String key = item.getData().getKey();
                // A key that is no longer enabled loses its cache and cursor and every slot it
                // holds, and removeByKey refills those slots from other keys.
                if (!AdConfigUtils.isKeyEnabled(key)) {
                    //筛选下来，不合格，需要移除相同key数据
                    removeByKey(key);
                } else {
                    //合格数据，特殊处理繁星关注
                    if ("fxfollow".equals(key)) {
                        if (DebugLog.enabled) DebugLog.log(TAG, "下一条展示数据是关注的繁星主播正在开唱");
                        // This cast relies on createItem having stored a FollowItem for every
                        // fxfollow wrapper.
                        long roomId = ((FollowItem) item.getData()).getRoomId();
                        // Merging removes hosts that have gone offline from the fxfollow cache, so
                        // a room missing from that cache is treated as offline.
                        if (isOnlineHost(roomId)) {
                            if (DebugLog.enabled) DebugLog.log(TAG, "繁星主播在线");
                            //繁星关注的主播在线
                            if (!AdConfigUtils.canRotate(key)) {
                                if (DebugLog.enabled) DebugLog.log(TAG, "轮播次数达到最大，移除数据");
                                //达到最大轮播数量，移除数据
                                removeByKey(key);
                            }
                        } else {
                            if (DebugLog.enabled) DebugLog.log(TAG, "繁星主播下线");
                            //繁星关注的轮播主播不在线的时候
                            //1.清除槽位
                            slots.set(currentIndex, null);
                            //2.减少轮播次数
                            Integer[] rotationArray = AdConfigUtils.getRotationArray(key);
                            // The slot was just emptied, so the key's in-use count drops by one,
                            // but only when the count is not already negative; canRotate then
                            // decides whether to refill the slot or drop the whole key.
                            if (rotationArray != null && rotationArray.length > 0) {
                                if (rotationArray[0] >= 0) rotationArray[0]--;
                            }
                            //3.看是否大于最大轮播次数
                            if (AdConfigUtils.canRotate(key)) {
                                //没到达最大轮播次数,重新填充槽位
                                fillSlot(currentIndex);
                            } else {
                                //达到最大轮播次数，移除数据
                                removeByKey(key);
                            }
                        }
                    } else {
                        //非繁星关注走下面的逻辑
                        if (!AdConfigUtils.canRotate(key)) {
                            //达到最大轮播次数，移除数据
                            removeByKey(key);
                        }
                    }
                }
            }
            item = slots.get(currentIndex);
        } while (item == null && !isSlotsEmpty() && pickTime <= capacity);
        // The repeated flag is set only when exactly one slot is occupied, it was reached on pass
        // number capacity, and the key's show config has 0 in its second element; with capacity 5,
        // that means the lone item was found on the fifth pass.
        if (isSlotsEmpty()) {
            //轮播槽里面是空的
            item = null;
        } else if(hasSingleItem() && pickTime == capacity) {
            //当前一共只有一条轮播数据
            AdItemWrapper singleItem = item;
            if (singleItem == null) return item;
            AdItemData singleData = singleItem.getData();
            if (singleData == null) return item;
            String key = singleData.getKey();
            if (!TextUtils.isEmpty(key)) {
                Integer[] times = AdConfigUtils.getShowConfig(key);
                if (times == null || times.length <= 0) return item;
                if (times[1] == 0 && item != null) {
                    //无限轮播时标记为重复展示
                    item.setRepeated(true);
                    return item;
                }
            }
        }
        // Every other result has the flag cleared, so a wrapper that was flagged during an earlier
        // single-item phase does not keep the flag.
        if (item != null) item.setRepeated(false);
        return item;
    }

    /**
     * 是否与当前展示的是同一条繁星关注数据
     *
     * @return
     */
    @Override
    public boolean isSameItem(AdItemWrapper adItem) {
        // Compares against the item the view is showing now, not against the slot at currentIndex.
        AdItemWrapper currentItem = view.getCurrentItem();
        if (currentItem == null || currentItem.getData() == null ||
                adItem == null || adItem.getData() == null) {
            return false;
        }
        AdItemData current = currentItem.getData();
        AdItemData coming = adItem.getData();
        String currentKey = current.getKey();
        String comingKey = coming.getKey();
        if (TextUtils.isEmpty(currentKey) || TextUtils.isEmpty(comingKey)) return false;
        if (!currentKey.equals(comingKey)) return false;
        // Only fxfollow items can match; two items of any other key always count as different,
        // even when they are the same object.
        switch (currentKey) {
            //此处只对繁星关注做了判断
            case "fxfollow": {
                FollowItem live = (FollowItem) current;
                FollowItem newlive = (FollowItem) coming;
                // A match on either field is enough; for example, a host who moved to a new room
                // but kept the same userId still counts as the same.
                if (live.roomId == newlive.roomId ||
                        live.userId == newlive.userId) {
                    //房间ID或者用户ID一样即认为是同一个
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * 根据key值，清除轮播槽中的条目
     *
     * @param key
     */
    private void removeByKey(@NonNull String key) {
        // The cursor and cache are dropped first so that the fillSlot calls below cannot draw this
        // key again, because findNextItem returns null for a key with no cache.
        lastIndexByType.remove(key);
        dataByType.remove(key);
        // Each slot that holds this key is cleared and at once refilled from other keys; the key's
        // own in-use count is not changed here.
        for (int i = 0; i < capacity; i++) {
            if (slots == null || slots.size() <= 0) break;
            if (slots.get(i) != null && slots.get(i).getData() != null && key.equals(slots.get(i).getData().getKey())) {
                //如果数据类型相同
                slots.set(i, null);
                fillSlot(i);
            }
        }
    }

    /**
     * 判断轮播槽中是否没数据
     *
     * @return
     */
    @Override
    public boolean isSlotsEmpty() {
        // A null or zero-length slot list also counts as empty.
        if (slots != null && slots.size() > 0) {
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) != null) return false;
            }
            return true;
        }
        return true;
    }

    //判断槽位内是否只有一条轮播数据
    public boolean hasSingleItem() {
        // Counts non-null slots and is true only for exactly one; a null or zero-length list gives
        // false.
        if (slots != null && slots.size() > 0) {
            int count = 0;
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i) != null) {
                    count++;
                }
            }
            return count == 1;
        }
        return false;
    }

    @Override
    public void setAutoUpdate(boolean update) {
        // Setting this to true makes the next addItems call show a slot at once; it also lets a
        // non-replacing addData call reset and refill all the slots.
        this.needRefresh = update;
    }

    @Override
    public ArrayList<AdItemWrapper> getItemsByKey(String key) {
        // Returns the cached list object itself, so changes made through it change what fillSlot
        // will draw; an unknown key gives null.
        return dataByType.containsKey(key) ? dataByType.get(key) : null;
    }

    @Override
    public void clearUserData() {
        //退出登录，清空所有跟登录有关的轮播数据。
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1(){
                    @Override
                    public Object call(Object o) {
                        // Runs under the presenter lock on an io thread; the view hears
                        // onUserDataCleared on the main thread only if this step does not throw.
                        clearLogoutData();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        view.onUserDataCleared();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        // Unlike errorAction, this handler logs even when debug logging is off.
                        DebugLog.log(TAG, "removeDataForLogoutInThread error: " + throwable.getMessage());
                    }
                });
    }

    private synchronized void clearLogoutData() {
        if (DebugLog.enabled) DebugLog.log(TAG, "退出登录，清空所有跟登录有关的轮播数据");
        // Only the keys that isInteractiveType accepts are touched; every other key keeps its
        // cache, cursor, counters and slots.
        for (int j = 0; j < AdConfigUtils.rotationKeys.size(); j++) {
            String key = AdConfigUtils.rotationKeys.get(j);
            if (!isInteractiveType(key)) continue;//如果没有交互性的操作，不清除此类型数据
            // The cache is removed before the slots are refilled, so the refill below draws only
            // from keys that do not need a login.
            if (lastIndexByType.containsKey(key)) {
                lastIndexByType.remove(key);
            }
            if (dataByType.containsKey(key)) {
                dataByType.remove(key);
            }
            //重置轮播次数
            AdConfigUtils.resetRoundState(key);
            // Both the reset and the clear calls on the round state are made, in this order, for
            // each interactive key.
            AdConfigUtils.clearRoundState(key);

            // Each slot that held the key is emptied and refilled in the same pass; the view is
            // not told here, because clearUserData notifies it after this method returns.
            for (int i = 0; i < capacity; i++) {
                if (slots == null || slots.size() <= 0) break;
                if (slots.get(i) != null && slots.get(i).getData() != null &&
                        key.equals(slots.get(i).getData().getKey())) {
                    slots.set(i, null);
                    fillSlot(i);
                }
            }
        }
    }

    /**
     * 清除跳转页面带登录的Key
     *
     * @param key
     */
    @Override
    public synchronized void clearOnJump(String key) {
        if (DebugLog.enabled) DebugLog.log(TAG, "点击跳转页面，从队列清空数据");
        // An empty key returns before anything is cleared.
        if (TextUtils.isEmpty(key)) return;
        if (lastIndexByType.containsKey(key)) {
            lastIndexByType.remove(key);
        }
        if (dataByType.containsKey(key)) {
            dataByType.remove(key);
        }
        //重置轮播次数
        AdConfigUtils.resetRoundState(key);
        AdConfigUtils.clearRoundState(key);

        // Clears and refills every slot that held the key; the cache was removed above, so other
        // keys fill the gaps.
        for (int i = 0; i < capacity; i++) {
            if (slots == null || slots.size() <= 0) break;
            if (slots.get(i) != null && slots.get(i).getData() != null && key.equals(slots.get(i).getData().getKey())) {
                slots.set(i, null);
                fillSlot(i);
                // Runs on the caller's thread, and tells the view to show nothing once no key can
                // fill any slot.
                if (isSlotsEmpty()) {
                    view.showItem(null);
                }
            }
        }
    }

    /**
     * 填充单个轮播槽
     *
     * @param index 轮播槽索引
     */
    private void fillSlot(int index) {
        // The order of rotationKeys sets the refill priority: the first key that qualifies and has
        // a free cached item takes the slot, and the method returns at once.
        for (int j = 0; j < AdConfigUtils.rotationKeys.size(); j++) {
            //根据key对每一种数据进行筛选
            String key = AdConfigUtils.rotationKeys.get(j);
            if (!AdConfigUtils.canRotate(key)) continue;//根据轮播次数是否达到最大，筛选
            Integer[] rotationArray = AdConfigUtils.getRotationArray(key);
            if ((rotationArray != null || rotationArray.length > 0) && rotationArray[0] < rotationArray[1]) {//如果未达到最大轮播次数
                //A1、轮询最新列表，获取这条数据的最后一次轮播的位置
                int pos = -1;
                // A key with no stored cursor starts from -1, so the search begins at list index
                // 0.
                Integer tempIndex = lastIndexByType.get(key);
                if(tempIndex != null)pos = tempIndex.intValue();
                //A2、找到其上一次轮播的位置，从这个位置来确定新填充的数据
                AdItemWrapper newItem = findNextItem(pos, key);
                // The in-use count rises only when an item is actually placed; a key whose cache
                // is empty or fully in slots leaves its count as it was.
                if (newItem != null) {
                    rotationArray[0]++;
                    slots.set(index, newItem);
                    return;
                }
            }
        }
    }

    /**
     * Searches the key's cached list in a circle, starting just after position from. With a length
     * of 3 and from = 1, it checks 2, then 0, then 1. It returns the first item that is not
     * already in a slot and moves the key's cursor to that item; it returns null when every item
     * is in use or there is no cache.
     */
    private AdItemWrapper findNextItem(int from, String key) {
        if (TextUtils.isEmpty(key)) return null;
        if (slots == null) return null;
        ArrayList<AdItemWrapper> itemArray = dataByType.get(key);
        if (itemArray != null && itemArray.size() > 0) {
            int len = itemArray.size();
            for (int j = 0; j < len; j++) {
                // The increment is made on the parameter itself, so each pass moves the search one
                // step further and the modulo keeps it inside the list.
                int current = ++from;
                current %= len;
                AdItemWrapper candidate = itemArray.get(current);

                // The contains check stops one cached item from sitting in two slots at the same
                // time.
                if (candidate != null && !slots.contains(candidate)) {
                    lastIndexByType.put(key, current);
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * 查看繁星关注的room是否在线
     *
     * @param roomId
     * @return
     */
    private boolean isOnlineHost(long roomId) {
        //遍历当前需要轮播的房间Id，且在DataByType中
        ArrayList<AdItemWrapper> itemArray = dataByType.get("fxfollow");
        // Scans the cached fxfollow list in order, comparing room IDs, and returns on the first
        // match.
        if (itemArray != null && itemArray.size() > 0) {
            for (int i = 0; i < itemArray.size(); i++) {
                // Assumes every cached fxfollow entry is non-null and holds a FollowItem, as
                // createItem produces for that key.
                long id = ((FollowItem) itemArray.get(i).getData()).roomId;
                if (roomId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加轮播数据，非主线程调用时切换到io线程处理，进行填充轮询槽
     *
     * @param items
     * @param replace 是否强制替换原数据
     */
    @Override
    public void addData(final List<? extends AdItemData> items, final boolean replace) {
        // Off the main thread, the work is moved to an io thread and the caller returns at once;
        // on the main thread it runs synchronously. Either way, any view.showItem call made by
        // addItems happens on the thread that ran processData.
        if(Looper.myLooper() != Looper.getMainLooper()){
            Observable.just(null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            processData(items, replace);
                            return null;
                        }
                    })
                    .subscribe(noopAction, errorAction);
        }else{
            // Runs here synchronously, so the slots are updated before addData returns.
            processData(items, replace);
        }
    }

    /**
     * 集中处理调用 addData 传递过来的数据
     *
     * @param items   原始 AdItemData 列表
     * @param replace 是否强制替换
     */
    private synchronized void processData(List<? extends AdItemData> items,
                                          boolean replace) {
        if (DebugLog.enabled) DebugLog.log(TAG, "推数据------->");

        // A null list is ignored, while an empty list passes this check and then stops at the
        // wrapped-list size check below.
        if (items != null && items.size() >= 0) {
            if (DebugLog.enabled) DebugLog.log(TAG, "是否强制替换旧数据：" + (replace ? "是" : "否"));

            //1. 拷贝原始列表
            ArrayList<AdItemData> copy = new ArrayList<>();
            copy.clear();
            copy.addAll(items);

            //2. 转 AdItemWrapper
            ArrayList<AdItemWrapper> list = new ArrayList<>();
            // Entries that createItem rejects are skipped, so the wrapped list can be shorter than
            // the input list.
            for (AdItemData item : copy) {
                AdItemWrapper transform = createItem(item);
                if (transform != null) list.add(transform);
            }

            if (list.size() > 0) {

                // The key for the whole batch is read from the first wrapper that survived, and
                // the whole list is stored under that key.
                String key = list.get(0).getData().getKey();
                if (DebugLog.enabled) DebugLog.log(TAG, "当前数据类型：" + key);

                // Replacing stores the new list, moves the cursor back to -1, clears this key's
                // slots and resets its round state, then refills through addItems; the other keys'
                // slots keep their content.
                if (replace) {
                    //3. 直接覆盖缓存
                    dataByType.put(key, list);
                    //4. 填槽
                    resetKey(key);
                } else {
                    //3. 合并缓存
                    if (DebugLog.enabled) DebugLog.log(TAG, "开始跟历史数据配对");
                    // Merging may replace the cache entry or remove it altogether, which is why
                    // the list is read again from the cache below.
                    mergeIntoCache(list, key);
                    // With automatic updates off, the merged cache is kept only for later fillSlot
                    // calls, and the slots are left as they are.
                    if (!needRefresh) return;
                    //4. 清空槽
                    resetSlots();
                    // Every slot was just emptied, so the merged list for this key is placed
                    // afresh and the other keys refill later through fillSlot.
                    list = dataByType.get(key);
                }
                // A null here means the merge left no items for this key, so nothing is placed.
                if (list == null) return;
                //5. 填坑、发射
                if (isInteractiveType(key)) {
                    // The cache is still updated for a logged-out user; only the placing of items
                    // into slots is skipped.
                    if (DebugLog.enabled) DebugLog.log(TAG, "需要登录才能轮播消息");
                    if (UserVipHelper.hasLoginUser()) {
                        addItems(list);
                    }
                } else {
                    addItems(list);
                }
            }
        }
    }

    /**
     * 清空轮播槽，不包括相同数据的缓存
     */
    private void resetSlots() {
        // Only the slots are emptied; the caches, cursors and rotation counters stay as they were.
        if (slots != null && slots.size() > 0) {
            for (int j = 0; j < slots.size(); j++) {
                if (slots.get(j) != null) {
                    slots.set(j, null);
                }
            }
        }
        // Moving the cursor back to -1 makes the next display start from slot 0.
        setCurrentIndex(-1);
    }

    @Override
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * 根据重置某一种key
     *
     * @param key
     */
    private void resetKey(String key) {
        // An empty key, or a slot list that is null or empty, returns before the cursor is reset.
        if (TextUtils.isEmpty(key)) return;
        if (slots == null || slots.size() <= 0) return;
        //重置这种类型回到初始状态
        if (lastIndexByType != null) {
            // -1 makes findNextItem start again from index 0 of the new list.
            lastIndexByType.put(key, -1);
        }
        //清空槽里面相同的key
        for (int i = 0; i < slots.size(); i++) {
            AdItemWrapper item = slots.get(i);
            if (item == null) continue;
            AdItemData data = item.getData();
            if (data == null) continue;
            if (TextUtils.isEmpty(data.getKey())) continue;
            String daKey = data.getKey();
            if (daKey.equals(key)) {
                slots.set(i, null);
            }
        }
        //重置轮播次数
        AdConfigUtils.resetRoundState(key);
    }

    /**
     * 合并到历史缓存中
     *
     * @param list    即将要轮播的实体
     * @param cacheRotations 数据类型key
     */
    private void mergeIntoCache(@NonNull ArrayList<AdItemWrapper> list,
                                String cacheRotations) {
        ArrayList<AdItemWrapper> available = new ArrayList<>();
        // This branch runs only when the key already has a non-empty cached list; otherwise the
        // new list becomes the cache, with fxfollow hosts filtered first.
        if (dataByType.get(cacheRotations) != null && dataByType.get(cacheRotations).size() > 0) {
            //如果历史列表中已经存在这种类型的数据
            available.addAll(dataByType.get(cacheRotations));

            // A missing or negative cursor points at entry 0. The modulo below covers a cursor
            // left past the end of the list: for a cache of 4 and a cursor of 6, the entry at 2 is
            // used.
            Integer lastIndex = lastIndexByType.get(cacheRotations);
            int start = 0;
            if (lastIndex != null && lastIndex >= 0) {
                start = lastIndex;
            }

            // 旧历史条目
            AdItemWrapper history = available.get(start % available.size());
            //合并 compareTo
            ArrayList<AdItemWrapper> compareTo = mergeFxFollowList(history, available, list);
            // An empty merge result drops both the cache and the cursor for the key, so fillSlot
            // skips it until new data arrives.
            if (compareTo != null && compareTo.size() > 0) {
                //防止更新接口新获取下来的list为空，导致之前保留下来的列表也被移除
                if (DebugLog.enabled)
                    DebugLog.log(TAG, "最新列表大小：" + compareTo.size());
                dataByType.put(cacheRotations, compareTo);
            } else {
                //没有数据、移除所有缓存
                dataByType.remove(cacheRotations);
                lastIndexByType.remove(cacheRotations);
            }
        } else {
            // Only hosts who are live enter a new fxfollow cache; if none is live, nothing is
            // stored and no cursor is set.
            if ("fxfollow".equals(cacheRotations)) {
                //繁星关注、需要判断主播的在线状态，不在线过滤，在线放入队列
                ArrayList<AdItemWrapper> compareTo = removeOfflineHosts(list);
                // An empty result after filtering leaves the key with no cache entry at all.
                if (compareTo != null && compareTo.size() > 0) {
                    dataByType.put(cacheRotations, compareTo);
                    lastIndexByType.put(cacheRotations, -1);
                }
            } else {
                //新数据，放入缓存
                dataByType.put(cacheRotations, list);
                lastIndexByType.put(cacheRotations, -1);
            }
        }
    }

    /**
     * 将最新的房间列表与已经存过的房间列表做合并、差异化更新
     *
     * @param history       轮询指针指向的历史条目
     * @param compareTo     历史列表
     * @param list          即将要轮播的实体
     * @return
     */
    private ArrayList<AdItemWrapper> mergeFxFollowList(AdItemWrapper history, ArrayList<AdItemWrapper> compareTo, ArrayList<AdItemWrapper> list) {
        // An empty incoming list keeps the old list unchanged, and a history entry that is missing
        // or has no data makes the incoming list win outright.
        if (list == null || list.size() <= 0)
            return compareTo;
        if (history == null || history.getData() == null)
            return list;

        String historyKey = history.getData().getKey();
        // With no old list, fxfollow results are still filtered down to live hosts.
        if (compareTo == null || compareTo.size() <= 0) {
            if ("fxfollow".equals(historyKey))
                return removeOfflineHosts(list);
            return list;
        }

        // tempRest collects the incoming hosts that are live; resultList puts them first and then
        // adds the old entries that the incoming list did not mention.
        ArrayList<AdItemWrapper> tempRest = null;
        ArrayList<AdItemWrapper> resultList = new ArrayList<>();
        if ("fxfollow".equals(historyKey)) {
            // A fxfollow history entry that is not a FollowItem yields an empty list, which
            // the caller treats as dropping the cache.
            if (!(history.getData() instanceof FollowItem)) return resultList;
            // The room of the entry the cursor pointed to is saved so that the cursor can be moved
            // onto that same room in the merged list.
            long lastRoomId = ((FollowItem) history.getData()).getRoomId();
            tempRest = new ArrayList<>();
            // Each incoming host is matched by room ID against the old list, and a matched old
            // entry is removed from compareTo. Example: old [A, B, C] with the cursor on B, and
            // incoming [B live, D live, A offline]. This gives tempRest [B, D] and leaves [C] in
            // the old list, so the result is [B, D, C] and the cursor moves to 0.
            for (int i = 0; i < list.size(); i++) { //遍历这次返回的主播数据
                if(list.get(i) == null) continue;
                FollowItem recentLive = (FollowItem) list.get(i).getData();
                if(recentLive == null) continue;
                boolean findIt = false;
                Iterator<AdItemWrapper> iterator = compareTo.iterator();
                while (iterator.hasNext()) {
                    AdItemWrapper livingItem = iterator.next();
                    if(livingItem == null) continue;
                    FollowItem livingHost = (FollowItem) livingItem.getData();
                    if(livingHost == null) continue;
                    // The casts in this loop rely on both lists holding only FollowItem data for
                    // the fxfollow key.
                    if (recentLive.getRoomId() == livingHost.getRoomId()) {
                        //如果房间Id一致
                        if (DebugLog.enabled)
                            DebugLog.log(TAG, "找到相同的房间ID: " + recentLive.getRoomId());
                        if (!recentLive.isLiving()) {
                            //如果主播直播状态变为下播
                            if (DebugLog.enabled) DebugLog.log(TAG, "主播下线");
                            //轮播槽里面移除主播
                            releaseSlot(livingItem, historyKey);
                            // The incoming wrapper is compared with the item on screen by room or
                            // user ID, so the view can mark the host it is showing as offline.
                            if (isSameItem(list.get(i))) {
                                //正在展示的就是这个下线的主播
                                view.setCurrentOffline(true);
                            }
                            findIt = true;
                            iterator.remove();
                        } else if (recentLive.isLiving()) {
                            //主播状态为直播中
                            if (DebugLog.enabled) DebugLog.log(TAG, "主播上线");
                            if (DebugLog.enabled) DebugLog.log(TAG);

                            // The incoming wrapper replaces the old one both in the merged list
                            // and, through restoreSlot, in any slot, so the slot and the cache
                            // hold the same object.
                            tempRest.add(list.get(i));
                            //占位状态重置
                            restoreSlot(list.get(i));
                            iterator.remove();
                            findIt = true;
                        }
                        // Each incoming host matches at most one old entry, so the scan of the old
                        // list stops at the first room that matches.
                        break;
                    }
                }
                // A room that is not in the old list is added only when it is live; a new room
                // that is offline is simply ignored.
                if (!findIt && recentLive.isLiving()) {
                    //compareTo里面没找到并且count属性为直播中的为新直播间
                    if (DebugLog.enabled) DebugLog.log(TAG, "没有相同的房间ID,是新房间");
                    tempRest.add(list.get(i));
                }
            }

            // The live incoming hosts come first, so after a merge the rotation order follows the
            // server's latest list.
            if (tempRest.size() > 0) {
                resultList.addAll(tempRest);
            }

            if (compareTo != null && compareTo.size() > 0)
                resultList.addAll(compareTo);

            //尝试找到上一次的轮播项对应的下标
            boolean setIt = false;
            // If the saved room is still present, the cursor points at it, and the next fill
            // continues with the entry after it.
            for (int i = 0; i < resultList.size(); i++) {
                FollowItem existLive = (FollowItem) resultList.get(i).getData();
                if (existLive == null) continue;
                if (existLive.getRoomId() == lastRoomId) {
                    lastIndexByType.put(historyKey, i);
                    if (DebugLog.enabled)
                        DebugLog.log(TAG, "匹配到繁星主播数据上次轮播下标：" + i);

                    setIt = true;
                    break;
                }
            }
            //如果没找到，默认从第一个开始，减1的原因是取下一条时会先自增
            if (!setIt) {
                if (DebugLog.enabled)
                    DebugLog.log(TAG, "没匹配到上次轮播的下标，从-1开始");
                // -1 makes the next fill start at the head of the merged list.
                lastIndexByType.put(historyKey, -1);
            }
        } else {
            //其他类型数据，不需要判断在线状态、比较
            resultList.addAll(compareTo);
            // For every other key, the old entries keep their place and the new ones are appended;
            // recommended messages are also deduplicated by extra.id.
            if ("recommend".equals(historyKey)) {
                if (resultList.size() > 0) {
                    //推荐消息轮播数据去重
                    resultList = mergeMsgList(resultList, list);
                } else {
                    resultList.addAll(list);
                }
            } else {
                //简单合并
                resultList.addAll(list);
            }
        }
        return resultList;
    }

    /**
     * 过滤下线的主播
     *
     * @param list
     * @return
     */
    private ArrayList<AdItemWrapper> removeOfflineHosts(ArrayList<AdItemWrapper> list) {
        if (list == null || list.size() < 0) return null;
        // Removes offline hosts from the given list in place and returns that same list; entries
        // whose data is not a FollowItem are kept.
        Iterator iterator = list.iterator();
        FollowItem live;
        while (iterator.hasNext()) {
            AdItemWrapper item = (AdItemWrapper) iterator.next();
            if (item == null || item.getData() == null) continue;
            AdItemData data = item.getData();
            if (!(data instanceof FollowItem)) continue;
            live = (FollowItem) data;
            if (live == null) continue;
            // A host who is not living is dropped, even when that host is already sitting in a
            // slot.
            if (!live.isLiving()) {
                //只上架在线的主播，下线的移除
                iterator.remove();
                if (DebugLog.enabled) DebugLog.log(TAG, "存在下线的主播");
            }
        }
        return list;
    }

    /**
     * 推荐消息去重合并
     *
     * @param resultList
     * @param compareTo
     * @return
     */
    private ArrayList<AdItemWrapper> mergeMsgList(ArrayList<AdItemWrapper> resultList, ArrayList<AdItemWrapper> compareTo) {
        if (resultList == null || resultList.size() < 0) return null;
        if (compareTo == null || compareTo.size() < 0) return resultList;
        // Removes from the incoming list, in place, every message whose extra.id already appears
        // in resultList, then appends what is left. Example: existing ids [1, 2] and incoming [2,
        // 3] give [1, 2, 3].
        Iterator iterator = compareTo.iterator();
        MsgSystemEntity entity;
        while (iterator.hasNext()) {
            AdItemWrapper item = (AdItemWrapper) iterator.next();
            if (item == null || item.getData() == null) continue;
            AdItemData data = item.getData();
            if (!(data instanceof MsgSystemEntity)) continue;
            entity = (MsgSystemEntity) data;
            if (entity == null) continue;
            if (entity.extra == null) continue;
            // Messages without extra cannot be compared, so they are always appended.
            int id = entity.extra.id;
            for (int j = 0; j < resultList.size(); j++) {
                AdItemWrapper exist = resultList.get(j);
                if (exist == null) continue;
                AdItemData existData = exist.getData();
                if (!(existData instanceof MsgSystemEntity)) continue;
                MsgSystemEntity existEntity = (MsgSystemEntity) existData;
                if (existEntity == null) continue;
                if (existEntity.extra == null) continue;
                int existId = existEntity.extra.id;
                // Stops at the first duplicate, so each incoming message is checked only until it
                // is found to be a repeat.
                if (id == existId) {
                    //如果推荐消息返回列表数据与历史重复、则移除这条数据
                    iterator.remove();
                    break;
                }
            }
        }
        //更新最新数据
        if (compareTo != null && compareTo.size() > 0) resultList.addAll(compareTo);
        // resultList is the same list object that was passed in, now extended.
        return resultList;
    }

    /**
     * 释放轮播槽
     *
     * @param wrapper 对应需要轮播的实体
     * @param key     需要轮播的类型key
     */
    private void releaseSlot(AdItemWrapper wrapper, String key) {
        if (wrapper == null) return;
        if (slots == null || slots.size() < 0) return;
        // The search matches by reference (==) and frees only the first slot holding this exact
        // wrapper; a different object with equal content is left in place.
        for (int j = 0; j < slots.size(); j++) {
            // The key's in-use count is lowered only when a slot is actually freed, keeping it in
            // step with the increment made in fillSlot or addItems.
            if (wrapper == slots.get(j)) {
                //槽位直接置空
                slots.set(j, null);
                //已用槽位-1
                Integer[] rotationArray = AdConfigUtils.getRotationArray(key);
                if (rotationArray != null && rotationArray.length > 0) {
                    rotationArray[0]--;
                }
                break;
            }
        }
    }

    /**
     * 移除某条指定的轮播数据
     *
     * @param wrapper
     */
    @Override
    public void removeItem(AdItemWrapper wrapper) {
        if (wrapper == null || wrapper.getData() == null) return;
        String key = wrapper.getData().getKey();

        if (dataByType == null || dataByType.size() < 0) return;
        // A key with no cache returns at once, and no slot is freed.
        ArrayList<AdItemWrapper> dataList = dataByType.get(key);
        if (dataList == null || dataList.size() < 0) return;
        Integer tempIndex = lastIndexByType.get(key);
        int lastIndex = 0;
        if (tempIndex != null && tempIndex >= 0) lastIndex = tempIndex;
        // Records which entry the cursor points to now (a missing or negative cursor means 0), so
        // removing that very entry can move the cursor back to -1 instead of leaving it pointing
        // at a shifted neighbour.
        AdItemWrapper lastWrapper = dataList.isEmpty() ? null : dataList.get(lastIndex % dataList.size());
        for (Iterator<AdItemWrapper> iterator = dataList.iterator(); iterator.hasNext(); ) {
            AdItemWrapper item = iterator.next();
            // Removal is by reference and stops at the first hit; the slot is released below even
            // if the wrapper was not in the cache.
            if (wrapper == item) {
                iterator.remove();
                if (lastWrapper == wrapper) lastIndexByType.put(key, -1);
                break;
            }
        }
        // The slot is freed but not refilled here; pickNextItem fills empty slots when it reaches
        // them.
        releaseSlot(wrapper, key);
    }

    /**
     * 恢复轮播
     *
     * @param wrapper
     */
    private void restoreSlot(AdItemWrapper wrapper) {
        if (wrapper == null) return;
        if (slots == null || slots.size() < 0) return;
        for (int j = 0; j < slots.size(); j++) {
            AdItemWrapper slotItem = slots.get(j);
            // Every slot whose FollowItem has the same room ID gets the new wrapper; the in-use
            // count is unchanged because the slot stays occupied.
            if (slotItem != null && slotItem.getData() instanceof FollowItem && wrapper.getData() instanceof FollowItem
                    && ((FollowItem) slotItem.getData()).getRoomId() == ((FollowItem) wrapper.getData()).getRoomId()) {
                slots.set(j, wrapper);
            }
        }
    }

    /**
     * 判断是否互动类型(需要登录的)
     *
     * @param key
     * @return
     */
    @Override
    public boolean isInteractiveType(@NonNull String key) {
        // These are the keys that need a logged-in user: processData places them only while
        // someone is logged in, and clearLogoutData wipes them on logout.
        return "fxfollow".equals(key) || "contact".equals(key);
    }

    /**
     * 处理上一条展示过的数据，达到最大展示次数时移除此类型数据
     *
     * @param key   上一条展示数据的类型key
     * @param shown 上一条展示的数据
     */
    public void handleShownItem(String key, AdItemWrapper shown) {
        if (TextUtils.isEmpty(key)) return;
        if (slots == null || slots.size() <= 0) return;
        // Acts only on the slot at currentIndex, which pickNextItem last showed; an index outside
        // the slot range returns before the show count is touched.
        int index = currentIndex;
        if (index < 0 || index >= slots.size()) return;
        AdItemWrapper current = slots.get(currentIndex);
        if (current == null) return;
        AdItemData currentData = current.getData();
        if (currentData == null) return;
        String currentKey = currentData.getKey();
        // The show count of the key is raised before the check below, so it grows even when the
        // slot no longer holds the shown wrapper.
        AdConfigUtils.increaseShowCount(key);
        // The slot is freed only if it still holds the very wrapper that was shown; if a merge or
        // refill replaced it in the meantime, the slot is left alone.
        if (key.equals(currentKey) && shown == current) {
            slots.set(currentIndex, null);
            Integer[] rotationArray = AdConfigUtils.getRotationArray(key);
            if (rotationArray != null && rotationArray.length > 0 && rotationArray[0] >= 0) {
                rotationArray[0]--;
            }
            // With rotations left, the freed slot is refilled at once; otherwise the whole key is
            // purged, including its cache and every slot that holds it.
            if (AdConfigUtils.canRotate(key)) {
                fillSlot(currentIndex);
            } else {
                if (DebugLog.enabled) DebugLog.log(TAG, "展示次数超过最大次数，本次启动内都不展示");
                removeByKey(key);
            }
        }
    }

    /**
     * 批量存入数据，直接放至缓存即可
     *
     * @param list
     */
    public void addItems(@NonNull ArrayList<AdItemWrapper> list) {
        if (DebugLog.enabled) DebugLog.log(TAG, "添加消息------>");
        //PS:此处是统一放置一个key相同的数据，在调用前一般需要判是否为同一条数据
        if (AdConfigUtils.getSlotCount() <= 0) return;
        // With no slots configured, or an empty list, nothing is placed and no display is
        // triggered.
        if (list == null || list.size() <= 0) return;
        //这批数据的key
        String group;
        // i is the wrapper's position in the batch, and it becomes the key's cursor when the
        // wrapper is placed, so later fills continue after it.
        for (int i = 0; i < list.size(); i++) {
            AdItemWrapper wrapper = list.get(i);
            if (wrapper == null || wrapper.getData() == null || TextUtils.isEmpty(wrapper.getData().getKey()))
                continue;
            group = wrapper.getData().getKey();
            if (TextUtils.isEmpty(group)) continue;

            //判断是否存在此种类型的数据获取轮播槽
            if (!AdConfigUtils.isKeyEnabled(group)) continue;
            // The array is read before canRotate and is modified below; its index 0 counts the
            // key's slots in use and index 1 is the limit.
            Integer[] rotationArray = AdConfigUtils.getRotationArray(group);
            //根据轮播次数是否达到最大筛选
            if (!AdConfigUtils.canRotate(group)) continue;
            // A missing array or a limit of 0 or less stops the whole batch, not just this item,
            // and the closing display below still runs.
            if (rotationArray == null || rotationArray.length < 0 || rotationArray[1] <= 0) break;

            if (DebugLog.enabled)
                DebugLog.log(TAG, "最大轮数：" + rotationArray[1] + ";已用轮数：" + rotationArray[0]);
            // Once the key has used its limit, the first display is triggered if it is still
            // pending, and the rest of the batch is skipped.
            if (rotationArray[0] >= rotationArray[1]) {
                //单条消息对应的轮播槽 已达最大轮播次数、添加完成
                //批量处理完毕，可以进行数据展示
                if (needRefresh && capacity > 0) {
                    if (DebugLog.enabled) DebugLog.log(TAG, "加入数据后，自动更新UI1");
                    needRefresh = false;
                    // Advances the cursor and shows that slot; after resetSlots, the cursor goes
                    // from -1 to 0, and the slot may be null.
                    currentIndex++;
                    currentIndex %= capacity;
                    lastUpdateTime = SystemClock.elapsedRealtime();
                    view.showItem(slots.get(currentIndex));
                }
                break;
            }

            //找出轮播槽里面是否有空位置
            int priority = wrapper.getPriority(), index = -1;
            // An empty slot is used first. Failing that, the occupied slot with the largest
            // priority value above the new item's is replaced. For a new item of priority 2 and
            // slot priorities [1, 3, 5, 4, 2], slot 2 is replaced; if no slot's value is higher,
            // the item is not placed.
            for (int j = 0; j < capacity; j++) {
                if (slots.get(j) == null) {
                    //有空位置，则放置至此空位置
                    slots.set(j, wrapper);
                    if (DebugLog.enabled)
                        DebugLog.log(TAG, "有空位置，第" + j + "个位置放：" + group);

                    // Setting the cursor to the batch position means findNextItem later resumes
                    // with the entry after this one.
                    lastIndexByType.put(wrapper.getData().getKey(), i);
                    rotationArray[0]++;
                    break;
                }
                // The comparison starts from the new item's own priority, so only slots with a
                // higher value can become the replacement target.
                if (slots.get(j).getPriority() > priority) {
                    //记录下当前的轮播槽的item权重
                    priority = slots.get(j).getPriority();
                    index = j;
                }
                // This block runs only on the last pass without an empty slot, because finding an
                // empty slot breaks out of the loop earlier.
                if (capacity > 0 && j == capacity - 1) {
                    //如果轮播槽中最后一个都没有空槽，就找出比当前优先权重大的位置进行替换
                    if (DebugLog.enabled) DebugLog.log(TAG, "无空位置");
                    // When no slot qualified, the continue simply ends the loop, leaving the slots
                    // and counters unchanged.
                    if (index < 0 || index >= capacity) continue;
                    AdItemWrapper oldWrapper = slots.get(index);
                    if (oldWrapper != null) {
                        // The displaced key's in-use count is lowered and the new key's count is
                        // raised, so the counts still match the slots they hold.
                        String oldKey = oldWrapper.getData().getKey();
                        if (DebugLog.enabled)
                            DebugLog.log(TAG, "被移除的是：" + oldKey);
                        Integer[] oldRotationArray = AdConfigUtils.getRotationArray(oldKey);
                        if (oldRotationArray != null && oldRotationArray.length > 0) oldRotationArray[0]--;
                    }
                    slots.set(index, wrapper);
                    lastIndexByType.put(wrapper.getData().getKey(), i);
                    rotationArray[0]++;
                }
            }
        }
        // Runs only if the display was not already triggered inside the loop, which cleared the
        // flag.
        if (needRefresh && capacity > 0) {
            if (DebugLog.enabled) DebugLog.log(TAG, "加入数据后，自动更新UI2");
            needRefresh = false;
            currentIndex++;
            currentIndex %= capacity;
            lastUpdateTime = SystemClock.elapsedRealtime();
            // The slot shown may be null when nothing was placed at the new cursor position.
            view.showItem(slots.get(currentIndex));
        }
    }

}
