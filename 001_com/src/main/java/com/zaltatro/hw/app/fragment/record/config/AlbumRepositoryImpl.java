/*
 * Turns remote tab configuration into album and singer lists through zone and album-by-tag
 * requests, with random picking so repeated calls can return different albums. Two config objects
 * are loaded lazily and kept in fields: the collection config drives getCollectionZones, which
 * passes its zone ids to getZones, and the tab config drives getSecondTags. getSecondTags fills
 * albumCache for each tag it queries, and getThirdTagAlbums answers from that cache before making
 * its own request. Because the fields persist across calls on one instance, call order decides
 * which results come from the network.
 */
package com.zaltatro.hw.app.fragment.record.config;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.hw.app.fragment.record.dao.TabRecordCollectionEntity;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.biz.album.HifiAlbumList;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.model.AlbumZone;
import com.zaltatro.hw.biz.protocol.ViperZoneResourceProtocol;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

public class AlbumRepositoryImpl implements AlbumRepository {
    /**
     * Once non-null it is reused for the life of the instance, so the remote config stops being
     * fetched after either the fetch or the bundled fallback has produced a value.
     */
    private TabRecordCollectionEntity collectionEntity;
    /**
     * Same lazy pattern for the tab config; if both the fetch and the saved copy give null, the
     * next getSecondTags call tries the network again.
     */
    private ViperRecordTabConfigEntity tabConfigEntity;
    // albums already loaded per third tag id
    private Map<Integer, List<HifiAlbum>> albumCache = new HashMap<>();

    @Override
    public List<HifiSingerInfo> getCollectionZones(int tabId) throws ConnectTimeoutException {
        ArrayList<HifiSingerInfo> zones = new ArrayList<>();
        TabRecordCollectionUtils utils = new TabRecordCollectionUtils();
        if (collectionEntity == null) {
            // The remote config is tried first; the bundled default is read only when the fetch
            // yields null.
            collectionEntity = new TabRecordCollectionFetcher().fetch();
        }
        if (collectionEntity == null) {
            collectionEntity = utils.loadDefaultEntity();
        }
        TabRecordCollectionEntity entity = collectionEntity;
        if (entity != null) {
            // The entity is written to the file cache on every call, including calls that reuse
            // the field.
            utils.saveEntity(entity);
            List<TabRecordCollectionEntity.RecordCollection> recordCollectionList = collectionEntity
                    .getRecordCollectionList();
            if (recordCollectionList != null && recordCollectionList.size() > 0) {
                List<TabRecordCollectionEntity.CollectionItem> items = null;
                for (TabRecordCollectionEntity.RecordCollection collection : recordCollectionList) {
                    if (collection != null && collection.getCollectionTabId() == tabId) {
                        items = collection.getCollectionItem();
                        break;
                    }
                }
                if (items != null && items.size() != 0) {
                    StringBuilder builder = new StringBuilder();
                    // zone id -> album tag id, for zones whose albums come from a tag
                    Map<Integer, Integer> albumTagIds = new HashMap<>();
                    for (int index = 0; index < items.size(); index++) {
                        TabRecordCollectionEntity.CollectionItem item = items.get(index);
                        if (index == items.size() - 1) {
                            builder.append(item.getZoneId());
                        } else {
                            builder.append(item.getZoneId() + "");
                        }
                        // Only flagged items enter the map, and getZones later replaces those
                        // zones' albums with a random pick from their album tag.
                        if (item.isUserAlbumTag()) {
                            albumTagIds.put(item.getZoneId(), item.getAlbumTagId());
                        }
                    }
                    if (builder.length() == 0) {
                        return zones;
                    }
                    return getZones(builder.toString(), albumTagIds);
                }
                return zones;
            }
        }
        return zones;
    }

    @Override
    public List<HifiSingerInfo> getZones(String zoneIds, Map<Integer, Integer> albumTagIds)
            throws ConnectTimeoutException {
        List<HifiSingerInfo> zones = new ArrayList<>();
        HifiAlbumList result = ViperZoneResourceProtocol.fetchZoneResources(zoneIds);
        if (result != null && result.isSuccess()) {
            List<HifiSingerInfo> fetchedZones = result.getAlbums();
            if (fetchedZones != null && fetchedZones.size() != 0) {
                if (albumTagIds != null && albumTagIds.size() > 0) {
                    for (Integer zoneKey : albumTagIds.keySet()) {
                        int zoneId = zoneKey;
                        int albumTagId = albumTagIds.get(zoneId).intValue();
                        // Requests page 1 with 50 albums of the tag, sort value 3, and keeps 4 at
                        // random; if the tag yields 4 or fewer, all of them are kept as returned.
                        List<HifiAlbum> albums = pickRandomAlbums(
                                HifiProtocol.getHifiAlbumsByTagId(albumTagId, "", 3, 1, 50, null, 0L), 4);
                        // The picked albums go to the first zone with the same id; if no fetched
                        // zone has that id, the request result is dropped.
                        for (AlbumZone zone : fetchedZones) {
                            if (zone.getZoneId() == zoneId) {
                                zone.setAlbums(albums);
                                zone.setAlbumTagId(albumTagId);
                                break;
                            }
                        }
                    }
                }
                // only zones with at least four albums are shown
                for (HifiSingerInfo zone : fetchedZones) {
                    // Example: a tag that returns only 3 albums leaves its zone with 3, so the
                    // zone is left out here.
                    if (zone.getAlbums() != null && zone.getAlbums().size() >= 4) {
                        zones.add(zone);
                    }
                }
                return zones;
            }
            return zones;
        }
        return zones;
    }

    @Override
    public List<HifiAlbum> getFirstPageAlbums(int tagId) throws ConnectTimeoutException {
        // Page 1, 18 albums, sort value 2, returned in server order with no random picking;
        // getNewAlbums sends the identical request.
        return HifiProtocol.getHifiAlbumsByTagId(tagId, "", 2, 1, 18, null, 0L);
    }

    // sort 2 lists the newest albums first, sort 3 the most popular.
    @Override
    public List<HifiAlbum> getNewAlbums(int tagId) throws ConnectTimeoutException {
        return HifiProtocol.getHifiAlbumsByTagId(tagId, "", 2, 1, 18, null, 0L);
    }

    @Override
    public List<HifiAlbum> getHotAlbums(int tagId) throws ConnectTimeoutException {
        return HifiProtocol.getHifiAlbumsByTagId(tagId, "", 3, 1, 18, null, 0L);
    }

    @Override
    public List<HifiAlbum> getRandomAlbums(int tagId) throws ConnectTimeoutException {
        // Requests 100 albums of page 1 and keeps 18 at random; a result of 18 or fewer comes back
        // whole.
        return pickRandomAlbums(HifiProtocol.getHifiAlbumsByTagId(tagId, "", 3, 1, 100, null, 0L), 18);
    }

    @Override
    public List<HifiAlbum> getPagedAlbums(int tagId, int page, int pageSize) throws ConnectTimeoutException {
        // At most 9 albums come back whatever pageSize is: with pageSize 20 and 20 returned, 9 are
        // picked at random; with pageSize 6, up to 6 come back in order.
        return pickRandomAlbums(HifiProtocol.getHifiAlbumsByTagId(tagId, "", 3, page, pageSize, null, 0L), 9);
    }

    @Override
    public List<ViperRecordTabConfigEntity.RecordSecondTag> getSecondTags(int tabId)
            throws ConnectTimeoutException {
        List<ViperRecordTabConfigEntity.RecordSecondTag> secondTags = new ArrayList<>();
        if (tabConfigEntity == null) {
            // A fetched config is saved; the saved copy is read back only when the fetch gives
            // null.
            tabConfigEntity = new ViperRecordTabProtocol().fetchConfig();
            ViperRecordTabConfigUtils configUtils = new ViperRecordTabConfigUtils();
            ViperRecordTabConfigEntity fetched = tabConfigEntity;
            if (fetched != null) {
                configUtils.saveConfig(fetched);
            } else {
                tabConfigEntity = configUtils.loadConfig();
            }
        }
        ViperRecordTabConfigEntity config = tabConfigEntity;
        if (config != null) {
            List<ViperRecordTabConfigEntity.RecordTabItem> recordTabItems = config.getRecordTabItems();
            if (recordTabItems != null && recordTabItems.size() > 0) {
                for (ViperRecordTabConfigEntity.RecordTabItem item : recordTabItems) {
                    if (item.getTabId() == tabId) {
                        secondTags = item.getSecondTags();
                        break;
                    }
                }
                if (secondTags != null) {
                    for (ViperRecordTabConfigEntity.RecordSecondTag tag : secondTags) {
                        List<ViperRecordTabConfigEntity.RecordThirdTag> recordThirdTags = tag.getRecordThirdTags();
                        int thirdTagId;
                        if (recordThirdTags != null && recordThirdTags.size() > 0) {
                            // The stored index selects which third tag feeds this second tag; an
                            // index past the end falls back to 0, e.g. 3 third tags and a stored 5
                            // give index 0.
                            int index = ViperRecordTabConfigUtils.getTabCacheValue(tag.getSecondTagId());
                            if (index >= recordThirdTags.size()) {
                                index = 0;
                            }
                            thirdTagId = recordThirdTags.get(index).getThirdTagId();
                            recordThirdTags.get(index).getThirdTagName();
                        } else {
                            // Without third tags the second tag's own id is used both for the
                            // album request and as the cache key.
                            thirdTagId = tag.getSecondTagId();
                            tag.getSecondTagName();
                        }
                        // Fetches 50 albums with sort value 2 from a random page below the stored
                        // page count for this tag, capped at 25.
                        List<HifiAlbum> albums = HifiProtocol.getHifiAlbumsByTagId(thirdTagId, "", 2,
                                randomPage(ViperRecordTabConfigUtils.getSettingsTabValue(thirdTagId), 25), 50, null, 0L);
                        // The page count for the next call comes from HifiProtocol.albumTotal as
                        // read after this request; e.g. a total of 1234 gives 24, so the next page
                        // is drawn from 1 to 23.
                        ViperRecordTabConfigUtils.setSettingsTabValue(thirdTagId, HifiProtocol.albumTotal / 50);
                        List<HifiAlbum> picked = pickRandomAlbums(albums, 18);
                        // Cached under the same id getThirdTagAlbums looks up, so a later call for
                        // this tag returns this exact list without a request.
                        albumCache.put(thirdTagId, picked);
                        tag.setAlbumData(picked);
                    }
                }
                return secondTags;
            }
        }
        return secondTags;
    }

    // random page in [1, min(pageCount, maxPage) - 1], or 1
    private int randomPage(int pageCount, int maxPage) {
        // Also keeps nextInt from getting a bound below 1, which it rejects with an exception; a
        // stored count of 0, from a total under 50 albums, lands here.
        if (pageCount <= 1) {
            return 1;
        }
        int page = new Random().nextInt(pageCount >= maxPage ? maxPage : pageCount);
        // Pages start at 1, so a draw of 0 becomes 1; e.g. pageCount 40 and maxPage 25 draw from 0
        // to 24, giving pages 1 to 24.
        if (page <= 0) {
            return 1;
        }
        return page;
    }

    @Override
    public List<HifiAlbum> getThirdTagAlbums(int tagId) throws ConnectTimeoutException {
        // containsKey is checked rather than the value, so a cached null is also returned without
        // a new request.
        if (albumCache.containsKey(tagId)) {
            return albumCache.get(tagId);
        }
        List<HifiAlbum> albums = HifiProtocol.getHifiAlbumsByTagId(tagId, "", 2,
                randomPage(ViperRecordTabConfigUtils.getSettingsTabValue(tagId), 25), 50, null, 0L);
        ViperRecordTabConfigUtils.setSettingsTabValue(tagId, HifiProtocol.albumTotal / 50);
        List<HifiAlbum> picked = pickRandomAlbums(albums, 18);
        albumCache.put(tagId, picked);
        return picked;
    }

    // picks count random albums, removing them from the given list
    private List<HifiAlbum> pickRandomAlbums(List<HifiAlbum> albums, int count) {
        // Only a list longer than count is reduced; a null list or one of count or fewer comes
        // back as the same object, untouched. Removing each pick from the source stops a later
        // draw from repeating it, e.g. 50 albums and count 4 leave 46 in the source.
        if (albums != null && albums.size() > count) {
            List<HifiAlbum> picked = new ArrayList<>();
            Random random = new Random();
            while (picked.size() < count) {
                int index = random.nextInt(albums.size());
                picked.add(albums.get(index));
                albums.remove(index);
            }
            return picked;
        }
        return albums;
    }

    @Override
    public List<HiFiSinger> loadSingerAlbums(List<HiFiSinger> singers) {
        // Builds a fresh singer for each input, keeping id and intro and taking name and image
        // from the detail request; qualifying singers keep their input order.
        List<HiFiSinger> loadedSingers = new ArrayList<>();
        if (singers != null && singers.size() != 0) {
            new ArrayList<>();
            // One exception ends the whole loop, and singers finished before it are still
            // returned.
            try {
                for (HiFiSinger singer : singers) {
                    HiFiSinger loadedSinger = new HiFiSinger();
                    List<SingerAlbum> validAlbums = new ArrayList<>();
                    loadedSinger.setSingerId(singer.getSingerId());
                    loadedSinger.setIntro(singer.getIntro());
                    SingerApi.SingerResponse info = SingerApi.getSingerDetail(singer.getSingerId());
                    HifiProtocol.SingerAlbumResult albumResult = HifiProtocol.getSingerAlbums(singer.getSingerId(),
                            1, 2, "");
                    if (info != null && info.singer != null) {
                        loadedSinger.setImageUrl(info.singer.imgUrl);
                        loadedSinger.setSingerName(info.singer.name);
                    }
                    // A singer is kept only if at least 3 albums come back and at least 3 of them
                    // have level 2 or more and status 0; e.g. 5 albums with 2 passing drop the
                    // singer.
                    if (albumResult != null && albumResult.albums != null && albumResult.albums.size() >= 3) {
                        for (SingerAlbum album : albumResult.albums) {
                            if (album.getLevel() >= 2 && album.getStatus() == 0) {
                                validAlbums.add(album);
                            }
                        }
                        if (validAlbums.size() >= 3) {
                            loadedSinger.setAlbums(pickThreeAlbums(validAlbums));
                            loadedSingers.add(loadedSinger);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadedSingers;
        }
        return loadedSingers;
    }

    // picks three distinct random albums
    private List<SingerAlbum> pickThreeAlbums(List<SingerAlbum> albums) {
        // Needs at least 3 albums or the loop never ends; loadSingerAlbums calls it only after
        // checking for 3. Indexes already drawn are drawn again, so the result holds 3 different
        // positions.
        List<SingerAlbum> picked = new ArrayList<>();
        Random random = new Random();
        int size = albums.size();
        Set<Integer> usedIndexes = new HashSet<>();
        while (usedIndexes.size() < 3) {
            int index = random.nextInt(size);
            if (!usedIndexes.contains(index) && index < size) {
                usedIndexes.add(index);
                picked.add(albums.get(index));
            }
        }
        return picked;
    }
}
