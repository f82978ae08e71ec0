/*
 * Runs an album keyword search against a configured server endpoint and turns the JSON reply into
 * an AlbumSearchResponse. searchAlbums builds an AlbumSearchRequest holding signed query
 * parameters and hands it to a RequestExecutor2, with one SearchResponseHandler serving as both
 * network listener and response callback. Once execute returns, it asks the handler to parse what
 * it captured. The handler records timing in onRequestStart and onResponseCode, stores the raw
 * body in setContent, and fills the result in getResponseData. The keyword field is shared state:
 * searchAlbums writes it and the parser reads it for correction info.
 */
package com.zaltatro.hw.biz.album2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.search.BaseSearchResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RequestSpec;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.search.entity.AlbumSearchResponse;
import com.zaltatro.framework.statistics.kpi.FlagTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumSearch {
    private Context context;
    /**
     * Overwritten by each searchAlbums call and read later during parsing, so it always reflects
     * the most recent search on this instance.
     */
    private String keyword;

    public AlbumSearch(Context context) {
        this.context = context;
    }

    /**
     * A fresh handler and result are created per call. If execute throws, the result is returned
     * early with error type "net" and success false. Even then the finally block runs first, so
     * cost time is still filled in.
     */
    public AlbumSearchResponse searchAlbums(String keyword, int page, String MID, boolean isCorrection) {
        this.keyword = keyword;
        AlbumSearchRequest albumSearchRequest = new AlbumSearchRequest(keyword, page, isCorrection);
        SearchResponseHandler responseHandler = new SearchResponseHandler(page);
        AlbumSearchResponse result = new AlbumSearchResponse();
        RequestExecutor2 executor2 = RequestExecutor2.create();
        try {
            executor2.setNetworkListener(responseHandler);
            // The same handler object is registered twice, so timing callbacks and the body
            // callback write into one shared set of fields that getResponseData then reads.
            executor2.execute(albumSearchRequest, (ResponseCallback<AlbumSearchResponse>) responseHandler);
        } catch (Exception e) {
            result.setErrorType("net");
            result.setSuccess(false);
            return result;
        } finally {
            // responseTime stays 0 unless a 200 or 206 code was seen. In that case the current
            // time stands in, so a start of 1000 and a finish at 1450 still give a cost of 450.
            if (responseHandler.responseTime == 0) {
                responseHandler.responseTime = System.currentTimeMillis();
            }
            result.setCostTime(responseHandler.responseTime - responseHandler.startTime);
        }
        responseHandler.getResponseData(result);
        return result;
    }

    public class AlbumSearchRequest extends ProtocolRequest implements RequestSpec {

        public AlbumSearchRequest(String keyword, int page, boolean isCorrection) {
            // Page size is fixed at 20 and client version at "8000". iscorrection is sent as 1 for
            // true and 0 for false, and userid comes from the logged-in user.
            Map<String, String> params = RequestParamsBuilder.create().with("appid").put("clientver", "8000").with("clienttime", "mid", "uuid", "dfid")
                    .put("keyword", keyword).put("page", String.valueOf(page)).put("pagesize", 20).put("userid", String.valueOf(UserVipHelper.getLoginUserId()))
                    .put("platform", "AndroidFilter").put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext())).put("tag", "em")
                    .put("iscorrection", String.valueOf((isCorrection ? 1 : 0))).put("PrivilegeFilter", "1").build();
            // The signature is computed over the query string while keyword is still raw text.
            // Only afterwards is keyword swapped for its URL-encoded form, so the signed value is
            // the unencoded keyword.
            params.put("signature", RequestParamsBuilder.sign(RequestParamsBuilder.toQueryString(params)));
            //有中文在这，让自己来编码
            params.remove("keyword");
            params.put("keyword", UrlEncodeUtils.urlEncode(keyword));
            // Hashtable rejects null keys and values, so a null entry in the built map would throw
            // at this copy.
            this.params = new Hashtable<>();
            this.params.putAll(params);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SEARCHMODULE_URL_SEARCH_ALBUM;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public boolean isSignRequired() {
            return true;
        }

        @Override
        public String getRequestType() {
            // Because the request is a GET, getPostRequestEntity returns null and all data travels
            // in params.
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SearchAlbum";
        }
    }

    /**
     * Holds the state of exactly one request: body, timing and page.
     */
    public class SearchResponseHandler implements NetworkListener, ResponseCallback<AlbumSearchResponse> {
        private String responseBody;
        public long startTime;
        /**
         * Set only when the status code is 200 or 206; otherwise it stays 0 and searchAlbums
         * substitutes the current time.
         */
        public long responseTime;
        private int page;

        public SearchResponseHandler(int page) {
            this.page = page;
        }

        @Override
        public void getResponseData(AlbumSearchResponse result) {
            // An empty body, for example when setContent was never called or UTF-8 decoding
            // failed, marks the result as failed.
            if (result == null || TextUtils.isEmpty(responseBody)) {
                result.setSuccess(false);
                return;
            }
            JSONObject albumDataJSON, data;
            try {
                albumDataJSON = new JSONObject(responseBody);
                // Only a top-level status of exactly 1 counts as success. Any other status, or a
                // body that is not JSON, returns with success false and no other fields set.
                if (1 == albumDataJSON.getInt("status")) {
                    result.setSuccess(true);
                } else {
                    result.setSuccess(false);
                    return;
                }
            } catch (Exception e) {
                result.setSuccess(false);
                return;
            }
            // If the data block fails to parse, success is set back to false. In that case
            // albums are never set, while total and correction may already be.
            try {
                long started = System.currentTimeMillis();
                ArrayList<SingerAlbum> albums = new ArrayList<>(0);
                data = albumDataJSON.getJSONObject("data");
                result.setTotalCount(data.getInt("total"));
                result.setCorrection(BaseSearchResult.parseSearchAlbumCorrectionInfo(data, keyword));
                JSONArray albumsJSON;
                // The headline text color is read once per parse and reused for highlighting and
                // storing on every album.
                int skinColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
                // A missing or null "lists" yields an empty album list while success stays true.
                if (!data.isNull("lists")) {
                    albumsJSON = data.getJSONArray("lists");
                    int length = albumsJSON.length();
                    for (int i = 0; i < length; i++) {
                        SingerAlbum album = new SingerAlbum();
                        JSONObject albumJSON;
                        try {
                            // Entries that are not JSON objects are skipped. Entries lacking
                            // albumid or albumname are dropped without error on the next check.
                            albumJSON = albumsJSON.getJSONObject(i);
                        } catch (Exception e) {
                            continue;
                        }
                        if (albumJSON != null && !albumJSON.isNull("albumid") && !albumJSON.isNull("albumname")) {
                            // getInt and getString throw when a key is absent, so a missing
                            // singer, img, intro, publish_time or quality aborts the whole data
                            // block through the outer catch.
                            album.setAlbumId((long) albumJSON.getInt("albumid"));
                            String albumName = albumJSON.getString("albumname");
                            String artistName = albumJSON.getString("singer");
                            album.setAlbumName(StringUtils.sanitize(albumName));
                            album.setSingerName(StringUtils.sanitize(artistName));
                            album.setImageUrl(albumJSON.getString("img"));
                            album.setIntro(albumJSON.getString("intro"));
                            album.setPublishTime(formatPublishDate(albumJSON.getString("publish_time")));
                            JSONArray singerIds = albumJSON.optJSONArray("singerids");
                            // Only the first singer id is kept; an absent or empty array leaves
                            // the album's singer id unset.
                            if (singerIds != null && singerIds.length() > 0) {
                                album.setSingerId(singerIds.optInt(0));
                            }
                            // optInt returns 0 for missing keys, so absent counts and flags read
                            // as 0 rather than failing.
                            album.setBuyerCount(albumJSON.optInt("buyercount"));
                            album.setSongCount(albumJSON.optInt("songcount"));
                            album.setIsFirst(albumJSON.optInt("isfirst"));
                            album.setQuality(albumJSON.getInt("quality"));
                            // Highlighting works on the raw names, not the sanitized ones stored
                            // above.
                            album.setHighlightedAlbumName(StringUtils.highlight(albumName, skinColor));
                            album.setHighlightedSingerName(StringUtils.highlight(artistName, skinColor));
                            album.setHighlightColor(skinColor);
                            try {
                                album.setPrivilege(albumJSON.optInt("privilege"));
                            } catch (Exception e) {

                            }
                            albums.add(album);
                        }
                    }
                }
                result.setList(albums);
                // Logs how many milliseconds the data block took to parse.
                DebugLog.print("search", "数据解析：" + (System.currentTimeMillis() - started));
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(false);
            }
        }

        @Override
        public void setContent(byte[] response) {
            try {
                // If decoding fails, responseBody stays null and getResponseData later reports
                // failure.
                responseBody = new String(response, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Statistics flag 1 is dispatched when content arrives; onResponseBody dispatches flag
            // 2.
            StatisticsDispatcher.dispatch(new FlagTask(KGCommonApplication.getContext(), 1));

        }

        @Override
        public void onResponseBody(int statusCode, String message, int errorCode, byte[] response) {
            StatisticsDispatcher.dispatch(new FlagTask(KGCommonApplication.getContext(), 2));
        }

        @Override
        public void onResponseHeaders(int statusCode, String responseMsg, int errorCode, Header[] headers) {
        }

        @Override
        public void onReadStart() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onRequestEnd() {
        }

        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onRequestStart() {
            // This is the start point that cost time is measured from.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onResponseCode(int statusCode) {
            // A 206 partial response is treated as a success just like 200.
            if (statusCode == 200 || statusCode == 206) {
                responseTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reduces a publish time to its date part. It tries "yyyy-MM-dd hh:mm:ss" first, then plain
     * "yyyy-MM-dd", and returns the input unchanged if neither parses. Null or empty input gives
     * "".
     */
    private String formatPublishDate(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // The formatters are created per call because SimpleDateFormat instances are not
        // thread-safe and must not be shared.
        SimpleDateFormat source_format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat target_format = new SimpleDateFormat("yyyy-MM-dd");
        String result = "";
        try {
            result = target_format.format(source_format.parse(source));
        } catch (Exception e) {
            source_format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                result = target_format.format(source_format.parse(source));
            } catch (Exception ex) {
                // When both patterns fail, the raw string is shown as is rather than dropped.
                result = source;
            }
        }
        return result;
    }
}
