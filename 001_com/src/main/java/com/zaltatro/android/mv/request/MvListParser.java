/*
 * Turns the raw bytes of an MV list response into an MvListResponse. It returns null whenever the
 * payload is missing, cannot be decoded, reports status 0, or lacks the data, info or total
 * fields.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MV列表数据解析
 */
public class MvListParser {

    private boolean isCacheEnabled = false;
    private Context context;
    private String cacheKey;

    public MvListParser(boolean isCacheEnabled, Context context, String cacheKey) {
        this.isCacheEnabled = isCacheEnabled;
        this.context = context;
        this.cacheKey = cacheKey;
    }

    /**
     * Entries with no singer name are skipped. Any other entry missing filename, hash, imgurl or
     * intro makes getString throw, so the whole call returns null rather than a partial list.
     */
    public MvListResponse parseMvList(int type, byte[] data, int page) {
        MvListResponse list = new MvListResponse();
        if (data == null || data.length == 0) {
            return null;
        }
        String mvJson = null;
        try {
            mvJson = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            ArrayList<MV> mvs = new ArrayList<MV>();
            JSONObject object = new JSONObject(mvJson);
            // A missing status defaults to 0 and so counts as failure.
            int status = object.optInt("status", 0);
            int errcode = object.optInt("errcode", 0);
            String error = object.optString("error", "");
            // These are set on list before the status check. A status of 0 returns null, though,
            // so callers only see them on success.
            list.errorCode = errcode;
            list.message = error;
            list.status = status;
            if (status == 0) {
                return null;
            }

            object = object.optJSONObject("data");
            if(object == null) {
                return null;
            }
            JSONArray information = object.optJSONArray("info");
            if (information == null) {
                return null;
            }

            int len = information.length();
            // getInt throws when total is absent; the catch below turns that into null.
            int total = object.getInt("total");
            list.setTotal(total);
            // With an empty info array, the result carries total but setMvList is never called.
            if (len > 0) {
                JSONObject temp;
                MV mv;
                for (int i = 0; i < len; i++) {
                    temp = information.optJSONObject(i);
                    if (temp != null) {
                        String singerName = temp.optString("singername", "");
                        if (TextUtils.isEmpty(singerName)) {
                            continue;
                        }
                        mv = new MV(cacheKey);
                        mv.setFileName(temp.getString("filename"));
                        mv.setSingerName(temp.getString("singername"));
                        mv.setHash(temp.getString("hash"));
                        mv.setImgUrl(temp.getString("imgurl"));
                        mv.setIntro(temp.getString("intro"));
                        mvs.add(mv);
                    }
                }
                list.setMvList(mvs);
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }
}
