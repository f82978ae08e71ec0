/*
 * Turns the ad-tracking JSON text into an AdTrackConfig: a version string plus one AdTrackCompany
 * per entry of the companies array. Each company gets its domain, cache expiry, the MAC, IMEI and
 * ANDROIDID values of its encrypt object, its ordered argument list, and its separator, equalizer
 * and status code strings. Missing scalar fields become empty strings, 0 or false through the opt
 * getters.
 */
package com.zaltatro.android.advertise.tracking;

import com.zaltatro.android.advertise.config.AdTrackArgument;
import com.zaltatro.android.advertise.config.AdTrackCompany;
import com.zaltatro.android.advertise.config.AdTrackConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdTrackConfigParser {

    public static AdTrackConfig parse(String JSONconfig) {

        AdTrackConfig result = null;

        // Any exception is caught and printed, including malformed JSON or a missing companies,
        // encrypt or arguments value. A failure before result is created returns null.
        try {
            final JSONObject json = new JSONObject(JSONconfig);
            // Once result exists, a failure returns it holding the version and whatever companies
            // were added before the failing one.
            result = new AdTrackConfig();

            // 配置文件版本号
            result.versionNum = json.optString("versionNum");

            // 配置各个广告商
            final JSONArray companies = json.optJSONArray("companies");
            result.companies = new ArrayList<AdTrackCompany>();
            for (int i = 0; i < companies.length(); ++i) {
                final AdTrackCompany company = new AdTrackCompany();
                // name
                company.name = companies.optJSONObject(i).optString("name");
                // domain
                company.domain = companies.optJSONObject(i).optString("domain");
                // cache expiration
                company.offlineCacheExpiration = companies.optJSONObject(i).optLong(
                        "offlineCacheExpiration");

                // encrypt 密码区
                final JSONObject encryptJSON = companies.optJSONObject(i)
                        .optJSONObject("encrypt");
                // The map always holds all three keys, with empty strings when encrypt lacks a
                // field.
                company.encrypt = new HashMap<String, String>();
                company.encrypt.put("MAC",
                        encryptJSON.optString("MAC"));
                company.encrypt.put("IMEI",
                        encryptJSON.optString("IMEI"));
                company.encrypt.put("ANDROIDID",
                        encryptJSON.optString("ANDROIDID"));

                //arguments
                final JSONArray arguments = companies.optJSONObject(i)
                        .optJSONArray("arguments");
                // Arguments keep their JSON order.
                company.arguments = new ArrayList<AdTrackArgument>();
                for (int j = 0; j < arguments.length(); ++j) {
                    final AdTrackArgument argument = new AdTrackArgument();
                    argument.key = arguments.optJSONObject(j).optString(
                            "key");
                    argument.value = arguments.optJSONObject(j).optString(
                            "value");
                    argument.urlEncode = arguments.optJSONObject(j).optBoolean(
                            "urlEncode");
                    argument.isRequired = arguments.optJSONObject(j).optBoolean(
                            "isRequired");
                    company.arguments.add(argument);
                }
                // separator
                company.separator = companies.optJSONObject(i).optString("separator");

                // equalizer
                company.equalizer = companies.optJSONObject(i).optString("equalizer");

                // status code
                company.statusCode = companies.optJSONObject(i)
                        .optString("statusCode");
                result.companies.add(company);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
