/*
 * Loads the concert list for one city key, asking the server first and falling back to a text file
 * cached under CommonConstants.CONCERT_CACHE_DIR. loadConcerts sets the cache path, runs an
 * OfflineConcertsRequest, and lets OfflineLoadCallback parse the reply into the caller's
 * ConcertsResult. The callback either rewrites the cache with the raw reply or, when the status is
 * still 0 after parsing, reads the cache instead. parseConcerts serves both the network and the
 * cache paths, and afterwards the caller can check cacheLoaded, parseFailed and getError.
 */
package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.concerts.entity.Concert;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.entity.ConcertsCacheEntry;
import com.zaltatro.android.concerts.entity.ConcertsResult;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.config.AppConfigKeys;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineConcertLoader {
    /**
     * The exception from a failed request. It is set only in loadConcerts' catch and is never
     * cleared.
     */
    private Exception error;
    /**
     * The cache file for the current load; for example, packageId "abc" gives CONCERT_CACHE_DIR +
     * "abc.concert". loadConcerts sets it before the callback or loadFromCache read it.
     */
    private String cachePath;
    /**
     * Set when the cache file held text, even if that text later fails to parse. Neither flag is
     * ever reset, so a reused instance keeps its values from earlier loads.
     */
    private boolean cacheLoaded;
    private boolean parseFailed;

    /**
     * 读取离线演唱会运营数据
     * 优先读取远程文件
     * 1.远程文件解析成功，更新本地文件
     * 2.远程文件解析失败，本地缓存不更新
     *
     * @param packageId 城市
     */
    public void loadConcerts(String packageId, ConcertsResult result) {
        cachePath = CommonConstants.CONCERT_CACHE_DIR + packageId +
                ".concert";
        OfflineConcertsRequest request = new OfflineConcertsRequest(packageId);
        ResponseCallback callback = new OfflineLoadCallback();
        try {
            // An exception from execute or from parsing leads to the cache. An empty reply, by
            // contrast, leaves result untouched and reads no cache at all.
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            /**
             * 远程文件获取失败，从本地读取
             */
            if (FileUtils.exists(cachePath)) {
                loadFromCache(result);
            }
        }
    }

    private void loadFromCache(ConcertsResult result) {
        String offlineData;
        try {
            // UnsupportedEncodingException is the only checked failure handled here, and when it
            // occurs the result is left as it was.
            offlineData = FileUtils.readFileText(cachePath);
            if(!StringUtils.isEmpty(offlineData)){
                cacheLoaded = true;
            }
            parseConcerts(result, offlineData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    class OfflineConcertsRequest extends ProtocolRequest {
        private String city;

        public OfflineConcertsRequest(String city) {
            this.city = city;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_PERFORM_URL_GET_BY_CITY;
        }

        @Override
        public String getGetRequestParams() {
            // city is appended as given, so the caller must pass a value already fit for a URL
            // query. The version sent here is the numeric version code.
            StringBuffer buffer = new StringBuffer();
            buffer.append("?plat=").append(DisplayUtils.getPlatform(KGCommonApplication.getContext()))
                    .append("&version=").append(DisplayUtils.getVersionCode(KGCommonApplication.getContext()))
                    .append("&city=").append(city);
            return buffer.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "OfflineConcerts";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    class OfflineLoadCallback extends AbsResponseCallback<ConcertsResult> {

        @Override
        public void getResponseData(ConcertsResult result) {
            if (TextUtils.isEmpty(responseString))
                return;
            if (result == null)
                return;
            parseConcerts(result,responseString);
            // The raw reply replaces the cache only when it parsed with status 1 and a non-empty
            // list and the file was not modified today. This makes rewrites at most daily: a file
            // written yesterday is replaced, but one written this morning is kept.
            long dataUpdateTime = FileUtils.getLastModified(cachePath);
            /**
             * 数据更新
             * 缓存重组
             */
            if (result.getStatus() == 1 && result.getConcerts() != null && !DateUtils.isToday(dataUpdateTime)) {
                ArrayList<Concert> concerts = (ArrayList<Concert>) result.getConcerts();
                if(concerts!=null&&concerts.size()>0) {
                    ConcertsCacheEntry entry = new ConcertsCacheEntry();
                    FileUtils.deleteFiles(CommonConstants.CONCERT_CACHE_DIR, "", entry);
                    // The unparsed reply text is stored, so a later loadFromCache reparses it with
                    // the same parseConcerts.
                    FileUtils.writeText(cachePath, responseString);
                }
            }
            /**
             * 数据没有更新，从本地缓存读取
             */
            if (result.getStatus() == 0) {
                loadFromCache(result);
            }
        }
    }

    private void parseConcerts(ConcertsResult result,String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing status or data field, or an item lacking a required field, throws into the
            // outer catch. Because status 1 is set before the items are read, such a reply still
            // leaves status 1, leaves concerts unreplaced, and sets parseFailed.
            int status = jsonObject.getInt("status");
            if (status == 1) {
                result.setStatus(1);
                ArrayList<Concert> concertArrayList = new ArrayList<Concert>();
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    Concert concert = new Concert();
                    // Each element is reparsed from its string form, so an element that is not an
                    // object throws and aborts the whole parse.
                    JSONObject each = new JSONObject(array.getString(i));
                    concert.setItemId(each.getString("item_id"));
                    concert.setItemName(each.getString("item_name"));
                    concert.setItemDesc(each.getString("item_desc"));
                    concert.setPriceStr(each.getString("price_str"));
                    concert.setMaxPrice(toIntString(each.getString("max_price")));
                    concert.setMinPrice(toIntString(each.getString("min_price")));
                    concert.setSiteStatus(each.getInt("site_status"));
                    concert.setIsBuyNow(each.getInt("is_buy_now"));
                    concert.setIsXuanZuo(each.getInt("is_xuan_zuo"));
                    concert.setImageUrl(each.getString("image_url"));
                    concert.setVenueAddress(each.getString("venue_address"));
                    concert.setVenueName(each.getString("venue_name"));
                    concert.setShowTime(each.getString("show_time"));
                    concert.setEndTime(each.getString("end_time"));
                    /**
                     * 从演出生成其他字段
                     */
                    concert.initDerivedFields();

                    /**
                     * 解析JSON对象中的歌手数据
                     */
                    ArrayList<ConcertSinger> singers = new ArrayList<ConcertSinger>();
                    try {
                        // performer maps each singer name to a numeric id; for example, {"A":7}
                        // gives one singer named A with id 7 and this concert's itemId. A missing
                        // or malformed performer only shortens the singer list.
                        JSONObject obj = each.getJSONObject("performer");
                        Iterator<String> it = obj.keys();
                        while (it.hasNext()) {
                            String s = it.next().toString();
                            if (TextUtils.isEmpty(s))
                                continue;
                            ConcertSinger singer = new ConcertSinger();
                            singer.setItemId(concert.getItemId());
                            singer.setName(s);
                            singer.setSingerId(obj.getInt(s));
                            singers.add(singer);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    concert.setSingers(singers);

                    if(DebugLog.isDebug)
                        DebugLog.e("Concert", concert.toString());

                    concertArrayList.add(concert);

                }
                // The list is replaced only after every item has parsed, so a failed parse never
                // exposes a partial list.
                result.setConcerts(concertArrayList);

            }
        } catch (JSONException e) {
            parseFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * The text is parsed as a float and truncated toward zero, so "88.5" gives "88"; text that is
     * not a number, including an empty string, gives "0".
     */
    private String toIntString(String s) {
        try {
            return String.valueOf(((int) Float.parseFloat(s)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "0";
    }


    public boolean isCacheLoaded() {
        return cacheLoaded;
    }

    public boolean isParseFailed() {
        return parseFailed;
    }

    public Exception getError() {
        return error;
    }
}
