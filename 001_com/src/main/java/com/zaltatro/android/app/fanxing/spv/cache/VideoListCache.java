/*
 * Per-type store for the short-video screens; the constructor takes type 1 (MV) or 2 (short video)
 * and picks suffixed cache names and keys from it. Channel lists and video pages are fetched
 * through SpecialVideoApi and kept in in-memory lists by channel type (3 follow, 4 feed, 1 MV).
 * The default channel's feed is also persisted through CacheManager, and feed pages pushed out by
 * refreshes collect in a history list. lookupChannel resolves a category against local and then
 * fetched channels off the calling thread and reports the result as an EntityResultEvent.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import android.content.Context;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.ChannelInfo;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.app.fanxing.protocol.SpecialVideoApi;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoListCache {

    /**
     * These are base names; the constructor appends _mv or _sv, so the two types never share
     * persisted entries.
     */
    private String cacheName = "spv_cache";
    private String recommendCacheKey = "recmnd_short_video_cache";
    private String channelsCacheKey = "channels_short_video_cache";
    private int type = 0;

    private Context context = null;

    /**
     * The getters hand out these same list objects, so callers see every later clear and add.
     */
    private ArrayList<VideoItem> feedVideos = new ArrayList<>();
    private ArrayList<VideoItem> followVideos = new ArrayList<>();
    private ArrayList<VideoItem> mvVideos = new ArrayList<>();
    /**
     * Holds feed entries displaced by refresh-loading past page 1, with the most recently
     * displaced batch at the front.
     */
    private ArrayList<VideoItem> historyVideos = new ArrayList<>();

    private ArrayList<CategoryItem> channels = new ArrayList<>();


    public VideoListCache(Context context, int type) {

        this.type = type;

        switch (type) {
            case 1:
                recommendCacheKey += "_mv";
                channelsCacheKey += "_mv";
                cacheName += "_mv";
                break;
            case 2:
                recommendCacheKey += "_sv";
                channelsCacheKey += "_sv";
                cacheName += "_sv";
                break;
            default:
                throw new IllegalStateException("Type Must Be TYPE_MV(1) Or TYPE_SV(2)");
        }

        this.context = context;
    }

    /**
     * Blocking network call whose failures propagate to the caller. A non-empty response gets a
     * synthetic 全部 entry with id 0 put first and replaces the in-memory channels. An empty or null
     * response returns the previous channels if there are any, otherwise what the server gave.
     */
    public ArrayList<CategoryItem> fetchChannels() throws SpecialVideoApi.RequestFailedException, JSONException, SpecialVideoApi.ServerErrorException {

        ArrayList<CategoryItem> models = null;

        try {
            models = new SpecialVideoApi().fetchList(DisplayUtils.getPlatform(context), DisplayUtils.getVersionCode(context), type).getItems();
        } catch (SpecialVideoApi.RequestFailedException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }


        // The lock keeps this replacement from interleaving with getCachedChannels, which lookups
        // run on an io thread.
        synchronized (channels) {

            if (models != null && models.size() >= 1) {

                CategoryItem all = new CategoryItem();
                all.setId(0L);
                all.setName("全部");
                all.setImg("");
                all.setSelected(true);
                models.add(0, all);

                channels.clear();
                channels.addAll(models);

            } else if (channels != null && channels.size() > 0) {
                return channels;
            }

            return models;
        }
    }

    public ArrayList<CategoryItem> getChannels() {
        return channels;
    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    public ArrayList<CategoryItem> getCachedChannels() {

        // Memory comes first, and only an empty list triggers a read of the persisted channel
        // list; a read or cast failure leaves the list empty.
        synchronized (channels) {

            if (channels != null && channels.size() > 0) {
                return channels;
            }

            try {
                ArrayList<CategoryItem> models = (ArrayList<CategoryItem>) CacheManager
                        .get(context, cacheName).getAsObject(channelsCacheKey);

                if (models != null && models.size() > 0) {

                    channels.clear();
                    channels.addAll(models);
                }
            } catch (Exception ignored) {

            }
        }

        return channels;
    }

    /**
     * 获取缓存的对应type的feed流
     *
     * @return 推荐视频缓存
     */
    public ArrayList<VideoItem> getCachedRecommendVideos() {

        return readCachedVideos(recommendCacheKey);
    }

    /**
     * 获取已缓存的FeedVideos
     *
     * @return feed流
     */
    public ArrayList<VideoItem> getFeedVideos() {
        return feedVideos;
    }

    /**
     * 加载缓存的feed流
     *
     * @param channel 具体channel
     * @return 缓存
     */
    public ArrayList<VideoItem> loadFeedVideos(ChannelInfo channel) {

        // Only the default recommend feed (type 4, id 0) has a persisted copy; other channels get
        // a new empty list, and a null channel gives null.
        if (channel == null)
            return null;

        if (channel.getType() == 4 && channel.getTypeId() == 0) {

            ArrayList<VideoItem> cache = getCachedRecommendVideos();


            // A missing or empty cache leaves the current in-memory feed untouched.
            if (cache != null && cache.size() > 0) {

                if (feedVideos == null) {
                    feedVideos = new ArrayList<>();
                } else {
                    feedVideos.clear();
                }

                feedVideos.addAll(cache);

            }

            return cache;

        } else
            return new ArrayList<>();
    }


    /**
     * Maps a channel type to its in-memory list; other types, including 2, give null, and history
     * is reached only through getHistoryVideos.
     */
    public ArrayList<VideoItem> getVideosByType(int videoType) {

        switch (videoType) {
            case 3:
                return followVideos;
            case 4:
                return feedVideos;
            case 1:
                return mvVideos;
            default:
                return null;
        }
    }

    /**
     * Reads a persisted list and recomputes each item's formatted title from its title and topic
     * on every load; any exception yields null.
     */
    private ArrayList<VideoItem> readCachedVideos(String key) {

        try {
            ArrayList<VideoItem> models = (ArrayList<VideoItem>) CacheManager.get(context, cacheName).getAsObject(key);

            if (models != null && models.size() > 0) {

                for (VideoItem item : models)
                    item.setFormattedTitle(CommentFormatter.format(item.getTitle(), item.getTopic()));
            }

            return models;

        } catch (Exception ignored) {

        }

        return null;
    }

    public ArrayList<VideoItem> fetchVideos(ChannelInfo channelInfo) throws SpecialVideoApi.RequestFailedException, JSONException, SpecialVideoApi.ServerErrorException {

        if (channelInfo == null)
            return null;

        // A channel that has reported no more data gets an empty list without a request.
        if (channelInfo.hasNoMoreData())
            return new ArrayList<>();


        final int channelType = channelInfo.getType();
        final long cateId = channelInfo.getTypeId();

        // Only MV (1), follow (3) and feed (4) channels are requested; any other type returns an
        // empty list.
        switch (channelType) {

            case 1:
            case 3:
            case 4:
                break;
            default:
                return new ArrayList<>();
        }


        // Pages hold 20 items, and the result is merged into the matching in-memory list before it
        // is returned.
        ArrayList<VideoItem> videos = requestVideos(cateId, channelType, 20, channelInfo.getPage());

        dispatchCachedVideos(channelInfo, videos);

        return videos;
    }

    private void dispatchCachedVideos(ChannelInfo channelInfo, ArrayList<VideoItem> videos) {

        // Null or empty pages change nothing, so an exhausted page keeps the current lists.
        if (videos != null && videos.size() > 0) {

            final int channelType = channelInfo.getType();

            switch (channelType) {

                case 4:
                    updateFeedVideos(channelInfo, videos);
                    break;
                case 1:
                    updateMvVideos(channelInfo, videos);
                    break;
                case 3:
                    updateFollowVideos(channelInfo, videos);
                    break;
                default:
                    break;
            }
        }
    }

    protected void updateFeedVideos(ChannelInfo channelInfo, ArrayList<VideoItem> videos) {

        final int currentPage = channelInfo.getPage();

        // Refresh-loading past page 1 moves the current feed to the front of history before
        // clearing it; at page 1 the feed is only cleared.
        if (channelInfo.isRefreshLoading()) {

            if (currentPage > 1) {
                historyVideos.addAll(0, feedVideos);
            }

            feedVideos.clear();
        }

        // A pull refresh on page 1 starts over and drops history as well.
        if (channelInfo.isRefreshing() && currentPage == 1) {

            feedVideos.clear();
            historyVideos.clear();
        }

        feedVideos.addAll(videos);

        // Only the default channel (id 0) is persisted. The MV type stores just the new page;
        // short video stores the first 20 of a longer page (30 items saves 20), and otherwise
        // saves the whole accumulated feedVideos.
        if (channelInfo.getTypeId() == 0) {

            if (this.type == 1) {

                saveVideosToCache(recommendCacheKey, videos);

            } else if (this.type == 2) {

                if (videos.size() > 20)
                    saveVideosToCache(recommendCacheKey, new ArrayList<>(videos.subList(0, 20)));
                else
                    saveVideosToCache(recommendCacheKey, feedVideos);
            }
        }
    }

    protected void updateFollowVideos(ChannelInfo channelInfo, ArrayList<VideoItem> videos) {

        // Follows the same reset rules as the feed, without history or persistence; updateMvVideos
        // does the same for MV pages.
        if (channelInfo.isRefreshLoading()) {
            followVideos.clear();
        }

        if (channelInfo.isRefreshing() && channelInfo.getPage() == 1) {
            followVideos.clear();
        }

        followVideos.addAll(videos);
    }

    protected void updateMvVideos(ChannelInfo channelInfo, ArrayList<VideoItem> videos) {

        if (channelInfo.isRefreshLoading()) {
            mvVideos.clear();
        }

        if (channelInfo.isRefreshing() && channelInfo.getPage() == 1) {
            mvVideos.clear();
        }

        mvVideos.addAll(videos);
    }

    public ArrayList<VideoItem> getHistoryVideos() {
        return historyVideos;
    }

    /**
     * 清除缓存
     */
    public void clearVideos() {

        // Clears only the in-memory video lists; persisted caches and channels stay.
        if (historyVideos != null)
            historyVideos.clear();

        if (feedVideos != null)
            feedVideos.clear();

        if (followVideos != null)
            followVideos.clear();

        if (mvVideos != null)
            mvVideos.clear();
    }

    /**
     * The type parameter is the channel type and hides the field, so this.type (MV or short video)
     * is passed separately. Results for channels other than MV are also handed to
     * FanxingStatsReporter.
     */
    public ArrayList<VideoItem> requestVideos(long cate, int type, int size, int page) throws SpecialVideoApi.RequestFailedException, JSONException, SpecialVideoApi.ServerErrorException {

        ArrayList<VideoItem> videos = new SpecialVideoApi()
                .fetchRecommend(
                        DisplayUtils.getPlatform(context),
                        DisplayUtils.getVersionCode(context),
                        cate, type, page, size, this.type)
                .getItems();

        if (type != 1)
            FanxingStatsReporter.report(videos);

        return videos;
    }

    public void saveVideosToCache(String key, ArrayList<VideoItem> videos) {

        // Empty lists are never written, so an empty page cannot overwrite a persisted feed.
        if (videos == null || videos.size() < 1)
            return;

        // 存储视频列表缓存
        CacheManager.get(context, cacheName)
                .put(key, videos);
    }

    /**
     * Builds a play queue of mainVideo followed by up to 19 non-null items after it, 20 in all;
     * main at index 5 of 50 adds indexes 6 to 24. If mainVideo is not in videos, the queue holds
     * only it.
     */
    public ArrayList<MV> buildMvPlaylist(ArrayList<VideoItem> videos, VideoItem mainVideo) {

        final ArrayList<MV> mvs = new ArrayList<>();

        mvs.add(convertToMv(mainVideo));

        if (videos != null && mainVideo != null) {

            final int count = videos.size();
            final int position = videos.indexOf(mainVideo);

            if (position < 0)
                return mvs;

            VideoItem item = null;

            for (int i = position + 1, count1 = 0; i < count; i++) {

                item = videos.get(i);

                if (item == null)
                    continue;

                mvs.add(convertToMv(item));

                count1++;

                if (count1 == 19)
                    break;
            }
        }

        return mvs;
    }

    /**
     * Returns at once; the answer arrives later as an EntityResultEvent.
     */
    public void lookupChannel(CategoryItem entity) {

        lookupChannelInBackground(entity);
    }

    // Looks the channel up in the local list first, then in the fetched list; the result is posted on the EventBus.
    private void lookupChannelInBackground(final CategoryItem entity) {

        if (entity == null)
            return;

        Observable.just(entity)
                .subscribeOn(Schedulers.io())
                .map(new Func1<CategoryItem, CategoryItem>() {
                    @Override
                    public CategoryItem call(CategoryItem item) {

                        // Runs on an io thread, where getCachedChannels may read persisted data.
                        ArrayList<CategoryItem> config = getCachedChannels();

                        if (config != null && config.size() > 0) {

                            long id = item.getId();

                            for (CategoryItem local : config) {

                                if (local == null)
                                    continue;

                                if (local.getId() == id) {

                                    if (DebugLog.isDebug)
                                        DebugLog.log("log.test", "Got Native Entity With Name " + local.getName());

                                    EventBus.getDefault().post(new EntityResultEvent(item, local));

                                    // Null tells the subscriber that the event has already been
                                    // posted, so no network fetch follows.
                                    return null;
                                }
                            }
                        }

                        return item;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<CategoryItem>() {
                    @Override
                    public void call(CategoryItem item) {
                        postNetworkResult(item);
                    }

                    // Reached only without a local match. It fetches channels, which also replaces
                    // the in-memory list, and posts the remote match, or a null channel if nothing
                    // matched or the fetch threw.
                    public void postNetworkResult(CategoryItem item) {

                        if (item == null)
                            return;

                        try {

                            ArrayList<CategoryItem> configs = fetchChannels();

                            if (configs != null && configs.size() > 0) {

                                for (CategoryItem remote : configs) {

                                    if (remote == null)
                                        continue;

                                    if (remote.getId() == item.getId()) {

                                        if (DebugLog.isDebug)
                                            DebugLog.log("log.test", "Got Network Entity With Name " + remote.getName());

                                        EventBus.getDefault().post(new EntityResultEvent(item, remote));

                                        return;
                                    }
                                }
                            }

                        } catch (Exception ignored) {

                        }

                        EventBus.getDefault().post(new EntityResultEvent(item, null));
                    }
                });
    }

    private MV convertToMv(VideoItem item) {

        // The MV label follows this cache's type, not the item, and the display name is set to the
        // title.
        MV mv = new MV(type == 1 ? "MV" : "短片");

        mv.setHash(item.getMvHash());
        mv.setName(item.getTitle());
        mv.setCoverUrl(item.getImg());
        mv.setSingerName(item.getSingerName());
        mv.setDuration(item.getDuration());

        mv.setDisplayName(mv.getName());

        return mv;
    }

}
