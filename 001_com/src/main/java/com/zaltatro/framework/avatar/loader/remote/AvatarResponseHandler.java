/*
 * Parses the avatar service's JSON reply into author avatar entries and album cover entries, and
 * keeps an error code that the executor reads after the request. The network client drives it:
 * checkStatusCode stores the sequence number, setContent parses the body, onResponseBody flags an
 * empty error body, and setNetTaskInfo keeps the monitor. Each author's images come from the type
 * 4 group (hash mode) or the type 5 group. They are turned into URL and hash pairs and resolved
 * against the author's avatar directory. Every newly added author triggers a broadcast to other
 * modules.
 */
package com.zaltatro.framework.avatar.loader.remote;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.util.AvatarPairUtils;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;
import com.zaltatro.framework.avatar.util.AvatarUrlUtils;
import com.zaltatro.framework.database.AvatarRecordDao;
import com.zaltatro.framework.statistics.report.ExceptionReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AvatarResponseHandler extends ApmListener<Object> implements BaseRequestClient.ResponseHandler,
        BaseRequestClient.MonitorAware {

    /**
     * Stays 0 until a failure path sets an ExceptionReporter code, and the last failure wins. One
     * author without images sets avatarDecodeEid even when other authors parse.
     */
    private int status = 0;
    private NetTaskInfo netMonitor;
    private String responseText;
    /**
     * The sequence comes from checkStatusCode. It is returned by getStatusCode and attached to
     * every reported exception.
     */
    private int sequence;
    private boolean allowCache;
    /**
     * Sets how many images per author are resolved: 2 when true, 5 otherwise.
     */
    private boolean useFileHash;
    private ExceptionReporter statistics;
    /**
     * Holds at most one entry per author id, because addEntity ignores later entries that share an
     * id.
     */
    private List<AvatarPathEntity> entities = new ArrayList<>(1);
    private List<AvatarInfo> albums = new ArrayList<>(1);

    AvatarResponseHandler(ExceptionReporter statistics, boolean allowCache, boolean useFileHash) {
        this.statistics = statistics;
        this.allowCache = allowCache;
        this.useFileHash = useFileHash;
    }

    List<AvatarPathEntity> getEntities() {
        return entities;
    }

    List<AvatarInfo> getAlbums() {
        return albums;
    }

    NetTaskInfo getNetMonitor() {
        return netMonitor;
    }

    /**
     * Headers and content are accepted unconditionally, and the body is judged in setContent.
     */
    @Override
    public boolean checkHeaders(Header[] headers) {
        return true;
    }

    @Override
    public boolean checkResponse(String content) {
        return true;
    }

    /**
     * Returns the stored sequence, not an HTTP status.
     */
    @Override
    public int getStatusCode() {
        return sequence;
    }

    @Override
    public void onResponseHeaders(int statusCode, String statusLine, int sequence, Header[] headers) {
    }

    @Override
    public void getResponseData(Object r) {
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    @Override
    public void setContent(byte[] responseBody) {
        try {
            // The body is decoded with the platform default charset.
            responseText = new String(responseBody);
            JSONObject root = new JSONObject(responseText);
            // Any exception during parsing is printed and sets avatarDecodeEid. Entities and
            // albums added before it remain.
            int statusCode = root.getInt("status");
            // A status field of 0 marks a failed reply, which is reported with the raw text and
            // not parsed further. A missing status field throws and ends up as avatarDecodeEid.
            if (statusCode == 0) {
                status = ExceptionReporter.avatarUploadEid;
                statistics.reportExceptionWithStatus(ExceptionReporter.avatarUploadEid, responseText, sequence);
                return;
            }
            JSONArray jsonArray = root.optJSONArray("data");
            // A missing or empty data array sets the decode status but, unlike the status-0 case,
            // is not reported.
            if (jsonArray == null || jsonArray.length() == 0) {
                status = ExceptionReporter.avatarDecodeEid;
                return;
            }
            parseAuthors(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            status = ExceptionReporter.avatarDecodeEid;
        }
    }

    private void parseAuthors(JSONArray authorArray) throws JSONException {
        for (int i = 0; i < authorArray.length(); i++) {
            Object object = authorArray.get(i);
            // Non-object entries are skipped. Each entry's albums are parsed before its authors.
            if (object == null || !(object instanceof JSONObject)) {
                continue;
            }
            JSONObject author = authorArray.getJSONObject(i);
            parseAlbums(author);
            parseAuthor(author);
        }
    }

    private void parseAuthor(JSONObject author) throws JSONException {
        // get throws when the author key is missing, which ends parsing of this and all later
        // entries through setContent's catch. A non-array value skips the authors silently.
        Object object = author.get("author");
        if (object == null || object instanceof JSONArray) {
            JSONArray authorArray = author.getJSONArray("author");
            for (int i = 0, size = authorArray.length(); i < size; i++) {
                JSONObject object1 = authorArray.getJSONObject(i);
                String authorName = object1.optString("author_name", "");
                String defaultUrl = object1.optString("sizable_avatar", "");
                int authorId = object1.optInt("author_id", 0);
                AvatarPathEntity entity = new AvatarPathEntity();
                entity.setAuthorId(authorId);
                entity.setAuthorName(authorName);
                entity.setDefaultUrl(AvatarUrlUtils.formatAuthorAvatarUrl(defaultUrl));
                // A {size} placeholder in the raw URL marks the avatar as resizable, so
                // AUTHOR_AVATAR_SIZE is recorded.
                if (defaultUrl.contains("{size}")) {
                    entity.setSize(AvatarUrlUtils.AUTHOR_AVATAR_SIZE);
                }
                entity.setPriority(object1.optInt("priority", 0));

                JSONObject imageObj = object1.optJSONObject("imgs");
                if (imageObj == null) {
                    // 该歌手没有个人头像可以下载
                    AvatarRecordDao.markNoAvatar(authorId, authorName);
                    // The author is still added, carrying only its id, name, default URL and
                    // priority, and the whole reply is flagged avatarDecodeEid.
                    addEntity(entity);
                    this.status = ExceptionReporter.avatarDecodeEid;
                    statistics.reportExceptionWithStatus(ExceptionReporter.avatarDecodeEid, responseText, sequence);
                    continue;
                }
                JSONArray imageArray = null;
                int imageCount = 0;
                // 使用 "4" 类型图片时按文件哈希处理
                boolean hashMode = AvatarRecordDao.is720Record(authorId, authorName);
                // A stored record forces the type 4 group. Otherwise type 4 is tried first and
                // turns hashMode on only if it has entries; else type 5 is used. Example: imgs
                // {"4":[], "5":[a,b]} gives hashMode false and two type 5 images.
                if (hashMode) {
                    imageArray = imageObj.optJSONArray("4");
                    imageCount = imageArray != null ? imageArray.length() : 0;
                } else {
                    if (imageObj.has("4")) {
                        imageArray = imageObj.optJSONArray("4");
                        imageCount = imageArray != null ? imageArray.length() : 0;
                    }
                    if (imageCount > 0) {
                        hashMode = true;
                    } else {
                        imageArray = imageObj.optJSONArray("5");
                        imageCount = imageArray != null ? imageArray.length() : 0;
                    }
                }

                // The array is null only when the chosen group is absent or not an array. An empty
                // array passes this check and leaves the author with no image paths.
                if (imageArray == null) {
                    // 该歌手没有个人头像可以下载
                    AvatarRecordDao.markNoAvatar(authorId, authorName);
                    addEntity(entity);
                    this.status = ExceptionReporter.avatarDecodeEid;
                    statistics.reportExceptionWithStatus(ExceptionReporter.avatarDecodeEid, responseText, sequence);
                    continue;
                }
                List<Pair<String, String>> original = new ArrayList<>(4);
                Pair<String, String> pair;
                for (int j = 0; j < imageCount; j++) {
                    JSONObject object2 = imageArray.getJSONObject(j);
                    String url = object2.optString("sizable_portrait", "");
                    // The last path segment is taken as the image name, and entries with no
                    // sizable_portrait or a trailing slash are dropped. Hash mode keeps the full
                    // URL with file_hash, while name mode keeps just the name.
                    String imgHash = url.substring(url.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(imgHash)) {
                        if (hashMode) {
                            String fileHash = object2.optString("file_hash");
                            pair = new Pair<>(url, fileHash);
                        } else {
                            pair = new Pair<>(imgHash, "");
                        }
                        original.add(pair);
                    }
                }
                // 根据文件名重新组装url
                List<Pair<String, String>> imageUrls = new ArrayList<>(original.size());
                for (Pair<String, String> image : original) {
                    if (hashMode) {
                        imageUrls.add(new Pair<>(image.first, image.second));
                    } else {
                        // Names of 8 characters or fewer are dropped. For longer names, the first
                        // 8 characters and the full name are passed to buildPortraitUrl with
                        // hashMode false.
                        if (image.first.length() <= 8)
                            continue;
                        String url = image.first.substring(0, 8);
                        String imageUrl = AvatarUrlUtils.buildPortraitUrl(url, image.first, hashMode);
                        imageUrls.add(new Pair<>(imageUrl, image.second));
                    }
                }
                String filePath = AvatarPathUtils.getAvatarDir(CommonConstants.AUTHOR_AVATAR_DIR, authorId);
                List<Pair<String, String>> realPairs;
                if (hashMode) {
                    // Hash-mode pairs are reversed from server order, while name-mode pairs are
                    // sorted by URL in descending string order. Either resolver receives
                    // getImageCount() with the author's directory.
                    Collections.reverse(imageUrls);
                    realPairs = AvatarPairUtils.resolveByHash(imageUrls, filePath, getImageCount());
                } else {
                    Collections.sort(imageUrls, new Comparator<Pair<String, String>>() {
                        @Override
                        public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                            try {
                                // A null URL makes compareTo throw, and the pair then counts as
                                // equal.
                                return rhs.first.compareTo(lhs.first);
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                    realPairs = AvatarPairUtils.resolveByName(imageUrls, filePath, getImageCount());
                }

                // 将对象与属性组合到一起
                List<String> imagePaths = new ArrayList<>(realPairs.size());
                List<String> imageHashes = new ArrayList<>(realPairs.size());
                // The resolved pairs are split into two parallel lists, so index i of the paths
                // matches index i of the hashes.
                for (Pair<String, String> realPair : realPairs) {
                    imagePaths.add(realPair.first);
                    imageHashes.add(realPair.second);
                }
                entity.setHashMode(hashMode);
                entity.setImagePaths(imagePaths);
                entity.setImageHashes(imageHashes);

                // 添加数据
                addEntity(entity);
            }
        }
    }

    private void parseAlbums(JSONObject author) throws JSONException {
        Object object = author.get("album");
        if (object == null || object instanceof JSONArray) {
            // album is required in each entry: a missing key throws before the entry's authors are
            // read, while a non-array value skips the albums only.
            JSONArray albumArray = author.getJSONArray("album");
            for (int i = 0, size = albumArray.length(); i < size; i++) {
                AvatarInfo entity = new AvatarInfo();
                JSONObject object1 = albumArray.getJSONObject(i);
                String albumName = object1.optString("album_name", "");
                String defaultUrl = object1.optString("sizable_cover", "");
                int albumId = object1.optInt("album_id", 0);
                entity.setAlbumName(albumName);
                entity.setAlbumId(albumId);
                entity.setCoverUrl(AvatarUrlUtils.formatAlbumCoverUrl(defaultUrl));
                albums.add(entity);
            }
        }
    }

    /**
     * The executor always builds this handler with useFileHash false, so it gets 5.
     */
    private int getImageCount() {
        return useFileHash ? 2 : 5;
    }

    /**
     * Null entries and repeated author ids are ignored, and a broadcast is sent only when an entry
     * is actually added.
     */
    private void addEntity(AvatarPathEntity entity) {
        if (entity == null) {
            return;
        }
        for (AvatarPathEntity oldEntity : entities) {
            if (oldEntity.getAuthorId() == entity.getAuthorId()) {
                return;
            }
        }
        entities.add(entity);
        broadcastUpdate();
    }

    /**
     * 歌手头像有更新时通知其他模块
     */
    private void broadcastUpdate() {
        // The list is copied so receivers get a snapshot of every author parsed so far. Three
        // added authors therefore send three broadcasts, of 1, 2 and 3 entries.
        ArrayList<AvatarPathEntity> entities = new ArrayList<>();
        for (AvatarPathEntity entity : this.entities) {
            entities.add(entity);
        }
        Intent intent = new Intent("com.zaltatro.viper.action.author_base_detail");
        intent.putParcelableArrayListExtra("com.zaltatro.viper.action.author_base_detail", entities);
        BroadcastUtils.send(intent);
    }

    @Override
    public boolean checkStatusCode(int sequence) {
        // The sequence is stored, and no status code is ever rejected.
        this.sequence = sequence;
        return true;
    }

    @Override
    public void setNetTaskInfo(NetTaskInfo netMonitor) {
        this.netMonitor = netMonitor;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onResponseBody(int statusCode, String statusLine, int sequence, byte[] errorBody) {
        // Only a missing or empty error body is treated as a save failure; a non-empty body leaves
        // the status unchanged.
        if (errorBody == null || errorBody.length == 0) {
            statistics.reportExceptionWithStatus(ExceptionReporter.avatarSaveEid, "", sequence);
            status = ExceptionReporter.avatarSaveEid;
        }
    }
}
