/*
 * Parses a user-list response into a FollowListResult and is shared by the paged and relation list
 * providers. The executor passes raw bytes to setContent, which keeps them as a UTF-8 string;
 * getResponseData later reads status, total and the lists array from that string.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserListParser implements ResponseCallback<FollowListResult> {

	private String responseBody;

    @Override
    public void setContent(byte[] bytes) {
        // Null or empty bytes leave responseBody null, and getResponseData then does nothing.
        if (bytes != null && bytes.length > 0) {
            try {
                responseBody = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponseBody(int code, String message, int extra, byte[] data) {
    }

    @Override
    public void onResponseHeaders(int code, String message, int extra, Header[] headers) {
    }


    @Override
    public  ResponseTypeChecker.ResponseChecker getResponseType() {
        return  ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    /**
     * 结果解析
     */
    @Override
    public void getResponseData(FollowListResult result) {

        //获取关注列表的相关方法

        if (responseBody != null) {
            try {
                JSONObject object = new JSONObject(responseBody);
                int status = object.getInt("status");
                if (status == 1) {

                    JSONObject generalDataObject = object.getJSONObject("data");
                    // total is required and is set before the array is read, so it holds the
                    // server's count even when lists is absent or empty.
                    int total = generalDataObject.getInt("total");
                    result.setTotal(total);
                    JSONArray array = generalDataObject.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            FollowUser user = new FollowUser();
                            JSONObject itemObj = array.getJSONObject(i);
                            // userId, nickname and pic are required for each item. If one is
                            // missing the loop stops, users already added stay in the result, and
                            // setStatus(1) is skipped. gender defaults to 2 when absent.
                            user.setUserId(itemObj.getLong("userId"));
                            user.setNickname(itemObj.getString("nickname"));
                            user.setPic(itemObj.getString("pic"));
                            user.setGender(itemObj.optInt("gender", 2));
                            user.setStar(itemObj.optInt("is_star"));
                            user.setGrade(itemObj.optInt("grade"));
                            user.setKStar(itemObj.optInt("k_star"));
                            user.setRemark(itemObj.optString("remark"));
                            result.addUser(user);
                        }
                    }
                    result.setStatus(1);
                }
            } catch (Exception e) {
                if (DebugLog.isDebug()) { // 只有调试模式才打印错误
                    e.printStackTrace();
                }
            }
        }
    }
}
