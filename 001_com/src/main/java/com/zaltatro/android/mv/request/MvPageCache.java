/*
 * Parses MV list responses like MvListParser, but more strictly, and keeps a file cache of the
 * first page for each list type. A successful parse with at least one entry passes the original
 * bytes to writeCache. writeCache stores page 1 when its JSON differs from the file. loadCache
 * reads that file back through the same parser with page -1, so reloading never rewrites it.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MV模块所请求的列表数据缓存
 */
public class MvPageCache {

    private boolean isCacheEnabled = false;
    private Context context;
    private String cacheKey;

    public MvPageCache(boolean isCacheEnabled, Context context, String cacheKey) {
        this.isCacheEnabled = isCacheEnabled;
        this.context = context;
        this.cacheKey = cacheKey;
    }

    /**
     * Every field read with a get method is required. A missing status, data, info or total, or
     * any entry's filename, singername, hash, imgurl or intro, throws and returns null. Only
     * add_time is optional and defaults to "".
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
            int status = object.getInt("status");
            if (status == 0) {
                return null;
            }

            object = object.getJSONObject("data");
            JSONArray information = object.getJSONArray("info");

            int len = information.length();
            int total = object.getInt("total");
            list.setTotal(total);
            if (len > 0) {
                JSONObject temp;
                MV mv;
                for (int i = 0; i < len; i++) {
                    temp = information.getJSONObject(i);
                    mv = new MV(cacheKey);
                    mv.setFileName(temp.getString("filename"));
                    mv.setSingerName(temp.getString("singername"));
                    mv.setHash(temp.getString("hash"));
                    mv.setImgUrl(temp.getString("imgurl"));
                    mv.setAddTime(temp.optString("add_time", ""));
                    mv.setIntro(temp.getString("intro"));
                    mvs.add(mv);
                }
                // Written only after every entry has parsed, so a response that fails partway is
                // never cached.
                writeCache(type, page, data, mvJson, isCacheEnabled);
                list.setMvList(mvs);
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    /**
     * Maps list types 1, 2, 3, 4 and 6 to their cache paths. Any other type, such as 5, gets an
     * empty path and is never cached.
     */
    private String getCachePath(int type) {
        String cachePath = "";
        if (type == 1) {
            cachePath = CommonConstants.MV_CACHE_PATH_1;
        } else if (type == 2) {
            cachePath = CommonConstants.MV_CACHE_PATH_2;
        } else if (type == 3) {
            cachePath = CommonConstants.MV_CACHE_PATH_3;
        } else if (type == 4) {
            cachePath = CommonConstants.MV_CACHE_PATH_4;
        } else if (type == 6) {
            cachePath = CommonConstants.MV_CACHE_PATH_6;
        }
        return cachePath;
    }

    /**
     * 第一页数据有变化时写入缓存
     */
    private void writeCache(int type, final int page, final byte[] data, final String mvJson, final boolean is) {
        // Both the page -1 from loadCache and a disabled cache stop here.
        if (!is || page < 1) {
            return;
        }


        final String cachePath = getCachePath(type);
        if (page == 1 && !TextUtils.isEmpty(cachePath)) {
            try {
                FileUtils.prepareFile(cachePath, 0);
                byte[] tmp = FileUtils.readBytes(cachePath);
                String t = new String(tmp, "UTF-8");
                // Compares decoded text, so an unchanged first page costs a read but no write.
                if (mvJson.equals(t)) {
                    return;
                }

                FileUtils.writeBytes(cachePath, data);
            } catch (Exception e) {
                // On any error while reading, comparing or writing, writeBytes is called with null
                // for this path.
                FileUtils.writeBytes(cachePath, (byte[]) null);
            }
        }
    }

    public MvListResponse loadCache(int type) {
        byte[] data = FileUtils.readBytes(getCachePath(type));
        MvListResponse response = parseMvList(type, data, -1);
        // Returns the cached page only when it parses to a non-empty list, and null otherwise.
        if (response != null && response.getMvList() != null && response.getMvList().size() > 0) {
            return response;
        }
        return null;
    }
}
