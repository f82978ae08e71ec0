package com.zaltatro.ringtone.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.module.ringtone.model.ColorRingtoneSetting;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.ringtone.app.AppConfig;
import com.zaltatro.ringtone.model.ColorRingCategory;
import com.zaltatro.ringtone.model.ColorRingCategoryResult;
import com.zaltatro.ringtone.model.ColorRingtone;
import com.zaltatro.ringtone.model.ColorRingtoneListResult;
import com.zaltatro.ringtone.model.ColorRingtoneResult;
import com.zaltatro.ringtone.model.ImageRingtone;
import com.zaltatro.ringtone.model.RingtonePage;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The ringtone module's requests: the search and its hot words, and the colour ring lists,
 * categories, checks, setting and deletion for the user's number. Each reply is
 * {status, code, msg, data}; status 1 is success. A ringtone in a reply carries id, name, url,
 * hash, memo, duration, playcount, category, diyid, colortype, colortonesource, colorstatus and a
 * topic {name, imgurl, bannerurl, coverurl}. A colour ring call answers null when the request
 * could not be made or read.
 */
public class RingtoneLoader {

    /** One page of search results from url (a search address or a page's next address). */
    public RingtonePage loadPage(Context context, String url, Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject(request(url, new Hashtable<String, Object>(params))).optJSONObject("data");
        RingtonePage page = new RingtonePage();
        List<ImageRingtone> list = new ArrayList<ImageRingtone>();
        if (data != null) {
            JSONArray array = data.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(parseRingtone(item, new ImageRingtone()));
                }
            }
            page.setNextUrl(data.optString("next", ""));
        }
        page.setList(list);
        return page;
    }

    /** One page (from 1) of the rings of the topic with this name, or null when the request failed. */
    public RingtonePage loadTopicPage(Context context, String topic, int page, int pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic", topic == null ? "" : topic);
        params.put("p", String.valueOf(page));
        params.put("pn", String.valueOf(pageSize));
        try {
            return loadPage(context, ConfigManager2.getInstance().getString(AppConfig.TOPIC_RINGTONES_URL), params);
        } catch (Exception e) {
            return null;
        }
    }

    /** The hot search words, or null when they could not be read. */
    public static List<String> loadHotWords(Context context) {
        try {
            JSONArray array = new JSONObject(request(AppConfig.RINGTONE_HOT_WORDS_URL, null)).optJSONArray("data");
            if (array == null) {
                return null;
            }
            List<String> words = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String word = array.optString(i);
                if (!TextUtils.isEmpty(word)) {
                    words.add(word);
                }
            }
            return words;
        } catch (Exception e) {
            return null;
        }
    }

    /** Code of a failed request for the search statistics: 1 timeout, 2 unknown host, 3 other I/O, 8 unreadable reply, 0 else. */
    public static String getErrorCode(Exception e) {
        if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
            return "1";
        }
        if (e instanceof UnknownHostException) {
            return "2";
        }
        if (e instanceof IOException) {
            return "3";
        }
        if (e instanceof JSONException) {
            return "8";
        }
        return "0";
    }

    public static ColorRingtoneListResult getColorRingtones(Context context, String phone, int ctId, int page) {
        return loadColorRingtones(AppConfig.COLOR_LIST_URL, phone, ctId, page);
    }

    /** The colour rings of a selected topic. */
    public static ColorRingtoneListResult getTopicColorRingtones(Context context, String phone, int ctId, int page) {
        return loadColorRingtones(AppConfig.TOPIC_COLOR_LIST_URL, phone, ctId, page);
    }

    private static ColorRingtoneListResult loadColorRingtones(ConfigKey key, String phone, int ctId, int page) {
        Hashtable<String, Object> params = phoneParams(phone);
        params.put("ctid", ctId);
        params.put("p", page);
        params.put("pn", 20);
        JSONObject data = requestData(key, params);
        if (data == null) {
            return null;
        }
        ColorRingtoneListResult result = new ColorRingtoneListResult();
        result.list = new ArrayList<ColorRingtone>();
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ColorRingtone ringtone = parseRingtone(item, new ColorRingtone());
                ringtone.setColorStatus(item.optInt("colorstatus"));
                result.list.add(ringtone);
            }
        }
        result.next = data.optString("next", "");
        return result;
    }

    public ColorRingCategoryResult getCategories(Context context, int page, int pageSize, String phone) {
        Hashtable<String, Object> params = phoneParams(phone);
        params.put("p", page);
        params.put("pn", pageSize);
        JSONObject data = requestData(AppConfig.COLOR_CATEGORIES_URL, params);
        if (data == null) {
            return null;
        }
        List<ColorRingCategory> list = new ArrayList<ColorRingCategory>();
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ColorRingCategory category = new ColorRingCategory();
                category.setId(item.optInt("id"));
                category.setName(item.optString("name"));
                category.setSort(item.optInt("sort"));
                list.add(category);
            }
        }
        ColorRingCategoryResult result = new ColorRingCategoryResult();
        result.setList(list);
        return result;
    }

    /** The colour rings that phone owns. */
    public RingtoneListResult getColorRingtoneList(Context context, String phone) {
        List<Ringtone> list = loadList(AppConfig.USER_COLOR_LIST_URL, phone, 1);
        if (list == null) {
            return null;
        }
        RingtoneListResult result = new RingtoneListResult();
        result.setRingtones(list);
        return result;
    }

    /** The colour rings that phone owns through Unicom's own service (source 2); never null. */
    public List<Ringtone> getUnicomOwnedRingtones(Context context, String phone) {
        List<Ringtone> list = loadList(AppConfig.UNICOM_COLOR_LIST_URL, phone, 1);
        return list == null ? new ArrayList<Ringtone>() : list;
    }

    /** The colour rings of the monthly package (type 2). */
    public List<Ringtone> getMonthlyRingtones(Context context, String phone) {
        return loadList(AppConfig.MONTHLY_LIST_URL, phone, 2);
    }

    /** The colour rings free with the monthly package. */
    public List<Ringtone> getFreeRingtones(Context context, String phone) {
        return loadList(AppConfig.FREE_LIST_URL, phone, 2);
    }

    private static List<Ringtone> loadList(ConfigKey key, String phone, int colorType) {
        JSONObject data = requestData(key, phoneParams(phone));
        if (data == null) {
            return null;
        }
        List<Ringtone> list = new ArrayList<Ringtone>();
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ImageRingtone ringtone = parseRingtone(item, new ImageRingtone());
                ringtone.setColorType(item.optInt("colortype", colorType));
                list.add(ringtone);
            }
        }
        return list;
    }

    /** Whether phone's colour ring service is open (open status 1). */
    public ColorRingtoneResult checkColorRingService(Context context, String phone) {
        return requestResult(AppConfig.COLOR_SERVICE_URL, phoneParams(phone));
    }

    /** Whether phone has the monthly package (open status 1). */
    public ColorRingtoneResult queryMonthlyStatus(Context context, String phone) {
        return requestResult(AppConfig.MONTHLY_STATUS_URL, phoneParams(phone));
    }

    /** The colour ring that phone plays by default, or null. */
    public ColorRingtoneSetting getDefaultColorRingtone(Context context, String phone) {
        JSONObject data = requestData(AppConfig.COLOR_DEFAULT_URL, phoneParams(phone));
        if (data == null) {
            return null;
        }
        ColorRingtoneSetting setting = new ColorRingtoneSetting();
        setting.setId(data.optString("id"));
        setting.setName(data.optString("name"));
        setting.setDefault(data.optInt("isdefault") == 1);
        return setting;
    }

    /** Sets a single colour ring (type 1) by id, with the carrier's order code. */
    public ColorRingtoneResult setColorRingtone(Context context, String phone, String id, String orderCode) {
        Hashtable<String, Object> params = phoneParams(phone);
        params.put("id", id == null ? "" : id);
        params.put("ordercode", orderCode == null ? "" : orderCode);
        params.put("colortype", 1);
        return requestResult(AppConfig.COLOR_SET_URL, params);
    }

    /** Sets a colour ring that Unicom's own service holds (source 2). */
    public ColorRingtoneResult setUnicomColorRingtone(Context context, String phone, Ringtone ringtone) {
        Hashtable<String, Object> params = ringtoneParams(phone, ringtone);
        params.put("colortonesource", ringtone.getColorToneSource());
        return requestResult(AppConfig.COLOR_SET_URL, params);
    }

    /** Sets a colour ring of the monthly package (type 2). */
    public ColorRingtoneResult setMonthlyColorRingtone(Context context, String phone, Ringtone ringtone) {
        Hashtable<String, Object> params = ringtoneParams(phone, ringtone);
        params.put("colortype", 2);
        return requestResult(AppConfig.COLOR_SET_URL, params);
    }

    /** Sets the user's own (DIY, type 3) colour ring. */
    public ColorRingtoneResult setDiyColorRingtone(Context context, String phone, String diyId, String name) {
        Hashtable<String, Object> params = phoneParams(phone);
        params.put("diyid", diyId == null ? "" : diyId);
        params.put("name", name == null ? "" : name);
        params.put("colortype", 3);
        return requestResult(AppConfig.COLOR_SET_URL, params);
    }

    /** Deletes colour ring id from phone's ordered ones. */
    public ColorRingtoneResult deleteColorRingtone(String id, Context context, String phone) {
        Hashtable<String, Object> params = phoneParams(phone);
        params.put("id", id == null ? "" : id);
        return requestResult(AppConfig.COLOR_DELETE_URL, params);
    }

    private static Hashtable<String, Object> ringtoneParams(String phone, Ringtone ringtone) {
        Hashtable<String, Object> params = phoneParams(phone);
        params.put("id", ringtone.getId() == null ? "" : ringtone.getId());
        params.put("name", ringtone.getName() == null ? "" : ringtone.getName());
        params.put("colortype", ringtone.getColorType());
        return params;
    }

    private static Hashtable<String, Object> phoneParams(String phone) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("phone", phone == null ? "" : phone);
        return params;
    }

    /** Reads {status, code, msg, data: {colorurl, openstatus}}. */
    private static ColorRingtoneResult requestResult(ConfigKey key, Hashtable<String, Object> params) {
        try {
            JSONObject json = new JSONObject(request(key, params));
            ColorRingtoneResult result = new ColorRingtoneResult();
            result.setSuccess(json.optInt("status") == 1);
            result.setCode(json.optString("code", ""));
            result.setMessage(json.optString("msg", ""));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setColorUrl(data.isNull("colorurl") ? null : data.optString("colorurl", null));
                result.setOpenStatus(data.optInt("openstatus"));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** The data of a successful reply, or null. */
    private static JSONObject requestData(ConfigKey key, Hashtable<String, Object> params) {
        try {
            JSONObject json = new JSONObject(request(key, params));
            return json.optInt("status") == 1 ? json.optJSONObject("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static <T extends Ringtone> T parseRingtone(JSONObject item, T ringtone) {
        ringtone.setId(item.optString("id", null));
        ringtone.setName(item.optString("name", null));
        ringtone.setUrl(item.optString("url", null));
        ringtone.setHash(item.optString("hash", null));
        ringtone.setCategory(item.optString("category", null));
        ringtone.setDiyId(item.optString("diyid", null));
        ringtone.setColorType(item.optInt("colortype"));
        ringtone.setColorToneSource(item.optInt("colortonesource"));
        if (ringtone instanceof ImageRingtone) {
            ImageRingtone image = (ImageRingtone) ringtone;
            image.setMemo(item.optString("memo", null));
            image.setDuration(item.optInt("duration"));
            image.setPlayCount(item.optLong("playcount"));
            JSONObject topic = item.optJSONObject("topic");
            if (topic != null) {
                ImageRingtone.Topic t = new ImageRingtone.Topic();
                t.setName(topic.optString("name", null));
                t.setImageUrl(topic.optString("imgurl", null));
                t.setBannerUrl(topic.optString("bannerurl", null));
                t.setCoverUrl(topic.optString("coverurl", null));
                image.setTopic(t);
            }
        }
        return ringtone;
    }

    private static String request(ConfigKey key, Hashtable<String, Object> params) throws Exception {
        return request(ConfigManager2.getInstance().getString(key), params);
    }

    /** GETs url with params and answers the reply's text; PlayCountThread and StatsLogger send through it too. */
    public static String request(String url, Hashtable<String, Object> params) throws Exception {
        TextCallback callback = new TextCallback();
        RequestExecutor2.create().request(new RingtoneRequest(url, params), callback);
        return callback.getResponseString();
    }

    private static class RingtoneRequest extends ProtocolRequest {
        private final String url;

        RingtoneRequest(String url, Hashtable<String, Object> params) {
            this.url = url;
            setParams(params);
        }

        @Override
        public ConfigKey getConfigKey() {
            return null;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    private static class TextCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object result) {
        }
    }
}
