/*
 * Downloads a song list one page at a time over encrypted POST requests and parses every page into
 * the same TrackBatch. fetchList pairs one ListRequest with a ListResponseHandler that shares the
 * request's key and iv, and it runs a fresh executor for each page. The handler's setContent
 * decrypts a reply into responseBody. getResponseData then consumes that body, appends tracks and
 * sets the finished, parsed and failed flags, which fetchList reads directly to decide whether to
 * request the next page, stop, or discard the result. Both handler callbacks report a flag and the
 * time since startTime to statistics.
 */
package com.zaltatro.android.share.countersign.protocol;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.kpi.SongTimeTask;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SongListFetcher {
    private int listId;
    private int listType;
    private int listVersion;
    private String moduleName;
    private int pageSize;
    private long userId;
    /**
     * Taken from the last page's executor once the loop ends. An early null return or an exception
     * leaves the value from the previous fetch.
     */
    private NetworkResponse lastResponse = null;
    /**
     * Stamped at the start of each fetchList call. Both handler callbacks subtract it to report
     * elapsed time.
     */
    private long startTime = 0;

    public SongListFetcher(long userId, int listId, int listVersion, int pageSize, int listType) {
        this.moduleName = "kgclientshare";
        this.userId = userId;
        this.listId = listId;
        this.listVersion = listVersion;
        this.pageSize = pageSize;
        this.listType = listType;
    }

    /**
     * The userId argument, not the field set by the constructor, goes into the request. Returns
     * null if the first page throws while parsing, if a later page parses nothing without reaching
     * the finished case, or if execution throws.
     */
    public TrackBatch fetchList(long userId) {
        long currentTimeMillis = System.currentTimeMillis();
        this.startTime = currentTimeMillis;
        ListRequest listRequest = new ListRequest(userId);
        // The handler receives the same key and iv that the request encrypts with, so it can
        // decrypt the reply.
        ListResponseHandler listResponseHandler = new ListResponseHandler(listRequest.key, listRequest.iv);
        TrackBatch trackBatch = new TrackBatch();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            executor.execute(listRequest, listResponseHandler);
            // On the first page only the failed flag aborts. An empty body or a status other than
            // 1 leaves the batch unfilled and falls through to the loop check.
            listResponseHandler.getResponseData(trackBatch);
            if (listResponseHandler.failed) {
                return null;
            }
            // Keep requesting further pages until all announced tracks are loaded
            while (trackBatch.getStatus() > trackBatch.getTracks().size()) {
                // Example: with 500 tracks per reply and a reported count of 1200, pages 2 and 3
                // raise the size to 1000 and then 1200, and the condition ends the loop. The size
                // saved here feeds the no-progress check below.
                int loadedTracks = trackBatch.getTracks().size();
                // The same request object is reused for every page; only its page index advances.
                listRequest.nextPage();
                executor = RequestExecutor2.create();
                executor.execute(listRequest, listResponseHandler);
                listResponseHandler.getResponseData(trackBatch);
                // A reply without an info array sets finished, and nothing resets it, so the batch
                // loaded so far is returned. This check must come before isEncrypted because such
                // a reply also leaves parsed false.
                if (listResponseHandler.finished) {
                    break;
                }
                // A false parsed flag means the body was missing, its status was not 1, or parsing
                // threw. In that case the whole batch is discarded and null is returned.
                if (!listResponseHandler.isEncrypted()) {
                    trackBatch = null;
                    break;
                }
                // A page that adds no tracks ends the loop, so a reported count larger than what
                // the server delivers cannot cause endless requests.
                if (trackBatch.getTracks().size() == loadedTracks) {
                    break;
                }
            }
            this.lastResponse = executor.getResponse();
            return trackBatch;
        } catch (Exception e) {
            // Any exception ends the fetch: the request is reset for a retry, failure flag 2 is
            // reported and null is returned.
            listRequest.prepareRetry();
            e.printStackTrace();
            StatisticsDispatcher.dispatch(new FlagTask(KGCommonApplication.getContext(), 2));
            return null;
        }
    }

    public NetworkResponse getLastResponse() {
        return this.lastResponse;
    }

    /**
     * Holds the 1-based page index and the user id. The key and iv are inherited from the
     * superclass and reused for every page.
     */
    private class ListRequest extends CloudRequest {
        private int pageIndex;
        private long userId;

        public ListRequest(long userId) {
            super();
            this.pageIndex = 1;
            this.userId = userId;
        }

        public void nextPage() {
            this.pageIndex++;
        }

        @Override
        protected long getUserId() {
            return this.userId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject params = new JSONObject();
                params.put("listid", SongListFetcher.this.listId);
                params.put("type", SongListFetcher.this.listType);
                params.put("page", this.pageIndex);
                params.put("pagesize", 500);
                params.put("userid", this.userId);
                params.put("module", SongListFetcher.this.moduleName);
                byte[] encrypted = RequestEncryptor.encrypt(params.toString(), "UTF-8", this.key, this.iv);
                // 16 is only an initial capacity; append grows the buffer to hold every encrypted
                // byte.
                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(16);
                byteArrayBuffer.append(encrypted, 0, encrypted.length);
                return new ByteArrayEntity(byteArrayBuffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlGetOtherListFile);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CloudMusic";
        }
    }

    /**
     * Decrypts replies and parses them into a TrackBatch. fetchList reads this class's private
     * flags directly after each page.
     */
    private class ListResponseHandler extends DecryptingRequest<TrackBatch> {
        /**
         * Set when a status-1 reply has no info array; nothing clears it afterwards.
         */
        private boolean finished = false;
        /**
         * Holds the decrypted text from setContent. getResponseData consumes it and sets it to
         * null, so each body is parsed at most once.
         */
        private String responseBody = null;
        /**
         * True only after a status-1 reply's info array was parsed to the end; exposed through
         * isEncrypted.
         */
        private boolean parsed = false;
        /**
         * True when parsing threw. fetchList checks it only after the first page.
         */
        private boolean failed = false;

        @Override
        public void onResponseHeaders(int code, String message, int type, Header[] headers) {
        }

        public ListResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public boolean isEncrypted() {
            return this.parsed;
        }

        @Override
        public void getResponseData(TrackBatch trackBatch) {
            // Both flags are reset on each call so the previous page's outcome cannot carry over.
            this.parsed = false;
            this.failed = false;
            try {
                String body = this.responseBody;
                this.responseBody = null;
                if (body == null) {
                    return;
                }
                JSONObject root = new JSONObject(body);
                if (root.optInt("status") == 1) {
                    JSONObject data = root.getJSONObject("data");
                    // Header values are rewritten from every page. setStatus receives the server's
                    // total count, which fetchList compares with the number of loaded tracks.
                    trackBatch.setType((short) 144);
                    trackBatch.setTimestamp(data.optLong("userid"));
                    trackBatch.setCount(data.getInt("listid"));
                    trackBatch.setStatus(data.getInt("count"));
                    trackBatch.setVersion(data.getInt("list_ver"));
                    JSONArray info = data.optJSONArray("info");
                    if (info == null) {
                        this.finished = true;
                        return;
                    }
                    int length = info.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = info.getJSONObject(i);
                        // Keys read with get* throw when missing and fail the whole page; opt*
                        // keys fall back to defaults.
                        int fileId = item.getInt("fileid");
                        String name = item.getString("name");
                        int size = item.getInt("size");
                        int timeLength = item.getInt("timelen");
                        short bitrate = (short) item.getInt("bitrate");
                        int sort = item.getInt("sort");
                        String mvHash = item.optString("mvhash");
                        int mvTrack = item.optInt("mvtrack");
                        int mvType = item.optInt("mvtype");
                        String hash = item.getString("hash");
                        String albumId = item.optString("album_id");
                        long mixSongId = item.optLong("mixsongid", 0L);
                        String collectTime = item.optString("collecttime");
                        String collectTimeMillis = "0";
                        // Pad the collect time with zeros to 13 digits (milliseconds)
                        if (TextUtils.isDigitsOnly(collectTime) && collectTime.length() < 13) {
                            // Example: "1234567890" gets "%1$03d" of 0 appended, giving
                            // 1234567890000. An empty string also counts as digits-only and
                            // becomes thirteen zeros. Longer or non-numeric values stay "0".
                            StringBuilder sb = new StringBuilder();
                            collectTimeMillis = collectTime;
                            sb.append(collectTimeMillis);
                            sb.append(String.format(Locale.CHINA, "%1$0" + (13 - collectTime.length()) + "d", 0));
                            collectTimeMillis = sb.toString();
                        } else if (TextUtils.isDigitsOnly(collectTime) && collectTime.length() == 13) {
                            collectTimeMillis = collectTime;
                        }
                        long collectTimestamp = Long.parseLong(collectTimeMillis);
                        String mediaType = item.optString("medistype");
                        int mediaOldCpy = item.optInt("media_old_cpy", -1);
                        JSONArray downloads = item.optJSONArray("download");
                        int payType = 0;
                        int failProcess = 0;
                        // Only the first download entry supplies pay_type and fail_process;
                        // without one, both stay 0.
                        if (downloads != null && downloads.length() > 0) {
                            JSONObject download = downloads.getJSONObject(0);
                            if (download != null) {
                                payType = download.optInt("pay_type", 0);
                                failProcess = download.optInt("fail_process", 0);
                            }
                        }
                        int privilege = item.optInt("privilege");
                        int level = item.optInt("level");
                        // Quality bits from the item and from each related goods entry are merged
                        // with OR.
                        int privilegeFlags = applyQualityFlags(privilege, level);
                        JSONArray relateGoods = item.optJSONArray("relate_goods");
                        if (relateGoods != null && relateGoods.length() > 0) {
                            for (int j = 0; j < relateGoods.length(); j++) {
                                JSONObject goods = relateGoods.getJSONObject(j);
                                privilegeFlags |= applyQualityFlags(goods.optInt("privilege"), goods.optInt("level"));
                            }
                        }
                        MusicTransParamEnenty transParam = MusicTransParamUtils.parseTransParam(item);
                        JSONObject transParamJson = item.optJSONObject("trans_param");
                        trackBatch.addTrack(0, fileId, hash, timeLength, size, sort, bitrate, name, 0, mvHash, mvTrack, mvType, albumId, mixSongId, payType, failProcess, mediaType, privilegeFlags, mediaOldCpy, collectTimestamp, false, transParam, transParamJson != null ? transParamJson.optString("union_cover") : null);
                    }
                    // If an item throws midway, tracks from earlier items on this page stay in the
                    // batch while parsed remains false.
                    this.parsed = true;
                }
            } catch (Exception e) {
                this.failed = true;
                e.printStackTrace();
            }
        }

        @Override
        public void setContent(byte[] bytes) {
            try {
                this.responseBody = decrypt(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatisticsDispatcher.dispatch(new FlagTask(KGCommonApplication.getContext(), 1));
            StatisticsDispatcher.dispatch(new SongTimeTask(KGCommonApplication.getContext(), System.currentTimeMillis() - SongListFetcher.this.startTime));
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void onResponseBody(int code, String message, int type, byte[] bytes) {
            StatisticsDispatcher.dispatch(new FlagTask(KGCommonApplication.getContext(), 2));
            StatisticsDispatcher.dispatch(new SongTimeTask(KGCommonApplication.getContext(), System.currentTimeMillis() - SongListFetcher.this.startTime));
        }

        /**
         * Copies the low four privilege bits upward by level: level 4 into bits 4–7 and level 5
         * into bits 8–11. Level 2 ORs them into themselves, which leaves privilege as it was, and
         * other levels return privilege unchanged. Example: privilege 5 gives 0x55 at level 4 and
         * 0x505 at level 5.
         */
        private int applyQualityFlags(int privilege, int level) {
            if (level == 2) {
                return privilege | (privilege & 15);
            }
            if (level != 4) {
                return level != 5 ? privilege : privilege | ((privilege & 15) << 8);
            }
            return privilege | ((privilege & 15) << 4);
        }
    }
}
