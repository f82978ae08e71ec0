/*
 * Fetches one page of models for a given brand from the endpoint under
 * LISTEN_HIFI_EARPHONE_GET_MODEL and returns them with the server's total count. fetch sends a GET
 * with the common params, the brand id and the page. It then has the handler, which holds the
 * brand, parse the saved body into a BreakInModelResult. Each model is built from its list item
 * together with that brand. The result is created up front, so failures yield status 0, total 0
 * and null models rather than an exception.
 */
package com.zaltatro.hw.biz.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.hw.app.breakin.upload.params.CommonParams;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakInModelProtocol {

    private class BreakInModelRequestPackage extends ProtocolRequest {
        public BreakInModelRequestPackage(int brandId, int page) {
            this.params = new Hashtable();
            CommonParams.fillCommonParams(this.params);
            // brand_id and page are added after the common params, so they replace any same-named
            // entries.
            this.params.put("brand_id", Integer.valueOf(brandId));
            this.params.put("page", Integer.valueOf(page));
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_HIFI_EARPHONE_GET_MODEL;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "ViperCommunity";
        }
    }

    public static class BreakInModelResult {
        /**
         * Null unless the reply had a non-empty list; it can be empty if Model.fromJson rejects
         * every item.
         */
        private ArrayList<BreakInDeviceEntity.Model> models;
        /**
         * 0 for failure or not yet filled; any nonzero server status is stored as 1.
         */
        private int status;
        /**
         * Set only when status is nonzero and "data" is present; optInt gives 0 if "total" is
         * missing.
         */
        private int total;

        public int getTotal() {
            return this.total;
        }

        public int getStatus() {
            return this.status;
        }

        public ArrayList<BreakInDeviceEntity.Model> getModels() {
            return this.models;
        }
    }

    private class BreakInModelResponseHandler implements ResponseCallback<BreakInModelResult> {
        /**
         * Kept so that every parsed model is linked to the brand it was requested for.
         */
        private BreakInDeviceEntity.Brand brand;
        private String body;

        public BreakInModelResponseHandler(BreakInDeviceEntity.Brand brand) {
            this.brand = brand;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.emptyChecker;
        }

        @Override
        public void setContent(byte[] body) {
            if (body != null && body.length > 0) {
                // Decodes with the platform default charset; a null or empty body leaves body
                // unset.
                this.body = new String(body);
            }
        }

        @Override
        public void onResponseBody(int statusCode, String statusMsg, int allReadSize, byte[] body) {
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMsg, int allReadSize, Header[] headers) {
        }

        @Override
        public void getResponseData(BreakInModelResult breakInModelResult) {
            try {
                JSONObject object = new JSONObject(this.body);
                breakInModelResult.status = object.optInt("status", 0);
                // Nonzero status is collapsed to 1; with status 0 or a missing status, total and
                // models keep their defaults.
                if (breakInModelResult.status != 0) {
                    breakInModelResult.status = 1;
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        // total is read before the list, so
                        // {"status":1,"data":{"total":42,"list":[]}} gives status 1, total 42 and
                        // null models.
                        breakInModelResult.total = data.optInt("total");
                        JSONArray list = data.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            breakInModelResult.models = new ArrayList();
                            for (int i = 0; i < list.length(); i++) {
                                // getJSONObject throws on a non-object item, which ends parsing;
                                // models already added stay in the list.
                                BreakInDeviceEntity.Model model = BreakInDeviceEntity.Model.fromJson(this.brand, list.getJSONObject(i));
                                if (model != null) {
                                    breakInModelResult.models.add(model);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public BreakInModelResult fetch(BreakInDeviceEntity.Brand brand, int page) {
        BreakInModelResult result = new BreakInModelResult();
        // brand.getBrandId() runs before the try block, so a null brand throws out of fetch
        // instead of being caught.
        BreakInModelRequestPackage requestPackage = new BreakInModelRequestPackage(brand.getBrandId(), page);
        BreakInModelResponseHandler responseHandler = new BreakInModelResponseHandler(brand);
        try {
            RequestExecutor2.create().request(requestPackage, responseHandler);
            // Parsing runs only after the request returns, because setContent has to store the
            // body first.
            responseHandler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
