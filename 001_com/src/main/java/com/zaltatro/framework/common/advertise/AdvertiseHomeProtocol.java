package com.zaltatro.framework.common.advertise;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.common.entity.AdInfo;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告协议
 *
 */
public class AdvertiseHomeProtocol {

    /**
     * The result of the latest fetchAdvertise call; each call starts a fresh object, fills it and
     * returns it.
     */
    private AdvertiseHomeResult result = new AdvertiseHomeResult();

    /**
     * Always returns the result, never null; failures while executing or parsing the request set
     * status to "-1".
     */
    public AdvertiseHomeResult fetchAdvertise() {

        result = new AdvertiseHomeResult();
        CostLogger costLogger = new CostLogger("AdvertiseHomeProtocol");
        costLogger.start();

        AdvertiseHomeRequest request = new AdvertiseHomeRequest();

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // parseInt is outside the try block, so a non-numeric platform string throws
        // NumberFormatException to the caller.
        params.put("plat", Integer.parseInt(DisplayUtils.getPlatform(KGCommonApplication.getContext())));
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        params.put("operator", DisplayUtils.getOperator());
        params.put("networktype", DisplayUtils.getNetworkType(KGCommonApplication.getContext()));
        // Only the brand is URL-encoded; getGetRequestParams appends every value exactly as given.
        params.put("phonebrand", UrlEncodeUtils.urlEncode(DisplayUtils.getPhoneBrand()));
        params.put("ismonthly", UnicomProxyHelper.isUnicomProxyOn() ? 1 : 0);
        params.put("isvip", UserVipManager.isVip() ? 1 : 0);

        PassRecommendArgsUtil.putCommonArgs(params);

        request.setParams(params);

        costLogger.logCost("1");

        AdvertiseHomeResponseParser parser = new AdvertiseHomeResponseParser();
        try {
            RequestExecutor2.create().execute(request, parser);
            parser.getResponseData(result);
        } catch (Exception e) {
            result.status = "-1";
            e.printStackTrace();
        }

        costLogger.logCost("2");
        costLogger.logTotalCost("");
        // apmStat stays null unless the executor called setNetTaskInfo on the parser.
        result.apmStat = parser.netStat;
        result.reportResult();

        return result;
    }

    /**
     * Status is "1" for a server success, "-1" for a local failure, or any other value the server
     * sent. It stays "0" when there was no response text.
     */
    public static class AdvertiseHomeResult {
        public String status = "0";
        public long timestamp;
        public String errorCode;
        public ArrayList<AdEntity> items;
        public NetTaskInfo apmStat;

        /**
         * Reports only when status is "0". An errorCode of "0" maps to "2001", a null or empty one
         * to "2002", and any other code is passed through unchanged.
         */
        public void reportResult() {
            if("0".equals(status)) {
                String detail;
                if("0".equals(errorCode)) {
                    detail = String.valueOf(2001);
                } else {
                    detail = errorCode;
                }
                apmStat.setDetail(TextUtils.isEmpty(detail) ? String.valueOf(2002) : detail);
                apmStat.setCode("E5");
            }
        }

    }

    public abstract class AbstractParamsProtocol implements
            NetworkRequest2 {
        protected Hashtable<String, Object> params;

        /**
         * Hashtable order is unspecified, so parameter order can vary. {a=1, b=2} gives "?a=1&b=2"
         * or "?b=2&a=1". With an empty table, the trailing delete removes the "?" and the result
         * is "".
         */
        public String getGetRequestParams() {
            if (params == null || params.size() < 0) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            builder.append("?");
            for (String key : params.keySet()) {
                builder.append(key);
                builder.append("=");
                builder.append(params.get(key));
                builder.append("&");
            }
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        public void setParams(Hashtable<String, Object> params) {
            this.params = params;
        }
    }

    class AdvertiseHomeResponseParser extends ApmListener<AdvertiseHomeResult> {
        private String responseText;

        @Override
        public void setContent(byte[] bytes) {
            // Null or empty bytes leave responseText unchanged, and a decode failure is ignored.
            // With a null responseText, getResponseData does nothing.
            if (bytes == null || bytes.length <= 0) {
                return;
            }
            try {
                responseText = new String(bytes, "UTF-8");
            } catch (Exception e) {
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(AdvertiseHomeResult resultData) {
            if (!TextUtils.isEmpty(responseText)) {
                try {
                    if (DebugLog.isDebug) {
                        DebugLog.log("respStr====" + responseText);
                    }
                    // getString throws JSONException when "status" is missing, and the catch below
                    // turns that into status "-1".
                    JSONObject baseJson = new JSONObject(responseText);
                    if (baseJson.getString("status") == null)
                        return;
                    result.status = baseJson.getString("status");
                    // Items are parsed only for status "1". Any other status stores error_code, or
                    // "" when it is absent.
                    if ("1".equals(result.status)) {
                        //解析数据
                        JSONObject batchDataJson = baseJson.getJSONObject("data");
                        result.timestamp = batchDataJson.getLong("timestamp");
                        JSONArray dataArray = batchDataJson.getJSONArray("info");
                        // items is replaced only on success. An empty "info" array gives an empty
                        // list.
                        result.items = new ArrayList<AdEntity>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            AdEntity advertiseData = new AdEntity();
                            JSONObject dataJson = dataArray.getJSONObject(i);
                            // The whole item JSON is kept alongside the parsed fields.
                            advertiseData.setExtraJson(dataJson);
                            advertiseData.setAdId(dataJson.getInt("id"));
                            advertiseData.setPosition(dataJson.getInt("type"));
                            advertiseData.setTitle(dataJson.getString("title"));
                            advertiseData.setUrl(dataJson.getString("url"));
                            AdInfo advertiseInfo = new AdInfo();
                            JSONObject infoJson = dataJson.getJSONObject("extra");
                            // opt* reads give "" for absent keys, so these three are optional.
                            advertiseInfo.setResourcePath(infoJson.optString("img"));
                            advertiseInfo.setAdKey(infoJson.optString("bztag"));
                            advertiseInfo.setExtraData(infoJson.optString("first_title"));
                            // The type decides which extra keys are required: 1, 5 and 6 each need
                            // their own set. A missing key throws and sets status to "-1", and
                            // items added before it stay in the list.
                            if (advertiseData.getPosition() == 1) {
                                advertiseInfo.setType(infoJson.getInt("subtype"));
                                advertiseInfo.setId(infoJson.getInt("srcid"));
                                advertiseInfo.setSourceType(infoJson.getInt("srctype"));
                                advertiseInfo.setName(infoJson.getString("name"));
                                advertiseInfo.setSingerName(infoJson.getString("singername"));
                                advertiseInfo.setSingerId(infoJson.getInt("singerid"));
                                advertiseInfo.setDesc(infoJson.getString("desc"));
                                advertiseInfo.setImageUrl(infoJson.getString("bannerurl"));
                                advertiseInfo.setUserId(infoJson.getLong("suid"));
                                advertiseInfo.setListId(infoJson.getInt("slid"));
                                advertiseInfo.setListImageUrl(infoJson.getString("thumbnail"));
                                // Optional; defaults to 0.
                                advertiseInfo.setStatus(infoJson.optInt("kuqun_id"));
                            } else if (advertiseData.getPosition() == 5) {
                                advertiseInfo.setDisplayCount(infoJson.getInt("kanchangid"));
                            } else if (advertiseData.getPosition() == 6) {
                                advertiseInfo.setGameType(infoJson.getInt("game_type"));
                                advertiseInfo.setGamePageId(infoJson.getInt("game_page_id"));
                                advertiseInfo.setGameTitle(infoJson.getString("game_title"));
                            }
                            // Required for every item, whatever its type.
                            advertiseInfo.setDescription(infoJson.getString("admaster"));
                            advertiseData.setAdInfo(advertiseInfo);
                            result.items.add(advertiseData);
                        }
                    } else {
                        resultData.errorCode = baseJson.optString("error_code", "");
                    }
                } catch (JSONException e) {
                    result.status = "-1";
                    e.printStackTrace();
                } catch (Exception e) {
                    result.status = "-1";
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int errorType, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int errorType, byte[] bytes) {

        }

        NetTaskInfo netStat;

        @Override
        public void setNetTaskInfo(NetTaskInfo apmNetTaskInfo) {
            this.netStat = apmNetTaskInfo;
        }

    }

    class AdvertiseHomeRequest extends AbstractParamsProtocol {

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ADMODULE_URL_ADVERTISEHOME);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public String getRequestType() {
            return HttpGet.METHOD_NAME;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

    }

}
