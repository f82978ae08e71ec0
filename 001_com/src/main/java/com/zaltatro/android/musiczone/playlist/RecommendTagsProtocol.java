/*
 * Fetches recommended tags with a blocking GET and returns them grouped as type name to tag names.
 * TagRequest describes the request, and TagResponseHandler keeps the response text from setContent
 * and parses it in getResponseData. getRecommendTags runs RequestExecutor2 with both and then
 * parses into a new LinkedHashMap. Tags are sorted by their sort value before grouping, so both
 * the groups and the names within them follow that order.
 */
package com.zaltatro.android.musiczone.playlist;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RecommendTagsProtocol {
    private final String protocolName = "GetRecommendTagsProtocol";

    /**
     * A single parsed tag; only sort, typeName and tagName affect the grouped result.
     */
    public static class TagInfo {
        /**
         * 排序
         */
        public int sort;
        public String addTime;
        public String typeName;
        public String tagName;
        public String addUser;
    }

    public static class TagRequest extends ProtocolRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            // No body because the request is a GET.
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getGetRequestParams() {
            // Builds a fixed query with a single id parameter.
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("?");
            queryBuilder.append("id").append("=").append("186");
            return queryBuilder.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenRecommendmoduleUrlUserTag;
        }
    }

    public static class TagResponseHandler implements ResponseCallback<LinkedHashMap<String, ArrayList<String>>> {

        /**
         * Decoded response text; it stays null when bytes is null or empty or when decoding fails,
         * and getResponseData then leaves res empty.
         */
        private String responseText;

        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                try {
                    responseText = new String(bytes, "UTF-8");
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onResponseHeaders(int requestId, String method, int errorCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int requestId, String method, int errorCode, byte[] bytes) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(LinkedHashMap<String, ArrayList<String>> res) {
            if (responseText == null || TextUtils.isEmpty(responseText)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(responseText);
                // getString throws if status is missing, and any status other than "1" leaves res
                // untouched.
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    JSONObject info = jsonObject.optJSONObject("data");
                    ArrayList<TagInfo> tagInfos = new ArrayList<>();
                    if (info != null) {
                        // Each value under data is one tag object and the keys themselves are
                        // ignored; a non-object value throws, and because res is filled only after
                        // sorting, res then stays empty.
                        Iterator<String> keys = info.keys();
                        if (keys != null) {
                            while (keys.hasNext()) {
                                TagInfo tagInfo = parseTagInfo(info.getJSONObject(keys.next()));
                                if (tagInfo != null) {
                                    tagInfos.add(tagInfo);
                                }
                            }
                        }
                    }
                    // Orders tags by ascending sort; Collections.sort is stable, so tags with
                    // equal sort keep the order in which they were read.
                    Collections.sort(tagInfos, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTags((TagInfo) o1, (TagInfo) o2);
                        }

                        private int compareTags(TagInfo first, TagInfo second) {
                            return first.sort < second.sort ? -1 : (first.sort == second.sort ? 0 : 1);
                        }
                    });
                    // The LinkedHashMap keeps type names in order of first appearance: X(sort 2,
                    // a), Y(sort 1, b), X(sort 3, c) give {Y:[b], X:[a, c]}.
                    for (TagInfo tagInfo : tagInfos) {
                        if (!res.containsKey(tagInfo.typeName)) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add(tagInfo.tagName);
                            res.put(tagInfo.typeName, arrayList);
                        } else {
                            ArrayList<String> arrayList = res.get(tagInfo.typeName);
                            arrayList.add(tagInfo.tagName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null for a null object or when the trimmed type name or the tag name is empty;
         * only the type name is trimmed, so a typename of "  " drops the tag.
         */
        private TagInfo parseTagInfo(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            TagInfo tagInfo = new TagInfo();
            // A missing sort defaults to 0, but a non-numeric or empty value throws
            // NumberFormatException, which ends the whole parse in getResponseData.
            tagInfo.sort = Integer.parseInt(jo.optString("sort", "0"));
            tagInfo.addTime = jo.optString("addtime", "");
            tagInfo.typeName = jo.optString("typename", "");
            tagInfo.tagName = jo.optString("tagname", "");
            tagInfo.addUser = jo.optString("adduser", "");
            if (tagInfo.typeName != null) {
                tagInfo.typeName = tagInfo.typeName.trim();
            }
            if (!TextUtils.isEmpty(tagInfo.typeName) && !TextUtils.isEmpty(tagInfo.tagName)) {
                return tagInfo;
            }
            return null;
        }
    }

    public RecommendTagsProtocol() {
    }

    /**
     * Blocks for the request; returns null if the executor throws, otherwise a map that is empty
     * when the response could not be parsed.
     */
    public LinkedHashMap<String, ArrayList<String>> getRecommendTags() {
        TagRequest tagRequest = new TagRequest();
        ResponseCallback tagResponseHandler = new TagResponseHandler();
        LinkedHashMap<String, ArrayList<String>> res = new LinkedHashMap<String, ArrayList<String>>();
        RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
        try {
            requestExecutor2.request(tagRequest, tagResponseHandler);
        } catch (Exception ignore) {
            return null;
        }
        // Parsing happens only after request returns, using the text the handler received.
        tagResponseHandler.getResponseData(res);
        return res;
    }
}
