/*
 * Fetches one page of brands from the endpoint under LISTEN_HIFI_EARPHONE_GET_BRAND and returns
 * them in a BreakInBrandResult. fetch builds a GET request from the common params plus the page
 * number and runs it through RequestExecutor2. It then calls the handler's getResponseData itself,
 * which parses the text that setContent saved. The result is created before the request, so a
 * failed request or unparsable body still returns an object, with status 0 and null brands.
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

public class BreakInBrandProtocol {

    private class BreakInBrandRequestPackage extends ProtocolRequest {
        public BreakInBrandRequestPackage(int page) {
            // The page is put after the common params, so it replaces any "page" entry they
            // already hold.
            this.params = new Hashtable();
            CommonParams.fillCommonParams(this.params);
            this.params.put("page", page);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_HIFI_EARPHONE_GET_BRAND;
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
            return "BreakInBrand";
        }
    }

    public static class BreakInBrandResult {
        /**
         * Stays null unless the reply carried a non-empty list; it can end up empty if every list
         * item fails Brand.fromJson.
         */
        private ArrayList<BreakInDeviceEntity.Brand> brands;
        /**
         * 0 means failure or not yet filled; any nonzero server status is stored as 1.
         */
        private int status;

        public ArrayList<BreakInDeviceEntity.Brand> getBrands() {
            return this.brands;
        }

        public int getStatus() {
            return status;
        }

    }

    private class BreakInBrandResponseHandler implements ResponseCallback<BreakInBrandResult> {
        private String body;

        private BreakInBrandResponseHandler() {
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
        public void getResponseData(BreakInBrandResult breakInBrandResult) {
            try {
                // Any JSONException is caught below, leaving the result with whatever had been
                // filled in before it.
                JSONObject object = new JSONObject(this.body);
                breakInBrandResult.status = object.optInt("status", 0);
                // A nonzero status is collapsed to 1, so a server status of 200 reads back as 1; a
                // status of 0 or a missing one stays 0 and the list is skipped.
                if (breakInBrandResult.status != 0) {
                    breakInBrandResult.status = 1;
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        JSONArray list = data.optJSONArray("list");
                        if (list != null && list.length() > 0) {
                            breakInBrandResult.brands = new ArrayList();
                            for (int i = 0; i < list.length(); i++) {
                                // getJSONObject throws on an item that isn't an object, which ends
                                // the loop; brands already added stay in the list.
                                BreakInDeviceEntity.Brand brand = BreakInDeviceEntity.Brand.fromJson(list.getJSONObject(i));
                                // Items that Brand.fromJson rejects with null are dropped without
                                // counting as an error.
                                if (brand != null) {
                                    breakInBrandResult.brands.add(brand);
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

    public BreakInBrandResult fetch(int page) {
        BreakInBrandResult result = new BreakInBrandResult();
        BreakInBrandRequestPackage requestPackage = new BreakInBrandRequestPackage(page);
        BreakInBrandResponseHandler responseHandler = new BreakInBrandResponseHandler();
        try {
            // The request must finish first so that setContent has stored the body before
            // getResponseData parses it; if the request throws, parsing is skipped and the default
            // result is returned.
            RequestExecutor2.create().request(requestPackage, responseHandler);
            responseHandler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
