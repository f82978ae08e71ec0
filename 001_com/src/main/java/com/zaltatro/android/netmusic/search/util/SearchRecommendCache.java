/*
 * Builds the search page's recommendation rows from a cached JSON response and keeps that cache
 * file current. cacheRecommend stores a fetched response and stamps the cache time in settings.
 * getRecommendLists later reads the file and drops it when the stamp is missing or older than
 * three days. Otherwise it builds a keyword list and, unless
 * AudioPlaybackUtils.isAppRecommendChannel is true, a games list. Games pass through getGameList,
 * which uses getInstalledIndexes to put games not installed on the device first. The cache file
 * path and the settings timestamp are the state both entry points share.
 */
package com.zaltatro.android.netmusic.search.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.netmusic.channel.ChannelItem;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendCache {

    /**
     * Returns either an empty outer list (no usable cache, expired cache, or status "0") or
     * exactly two lists: keywords first, games second. Keyword items have type 1. The games list
     * starts with one type 4 header item, followed by type 2 rows holding up to two games each.
     */
    public static ArrayList<ArrayList<ChannelItem>> getRecommendLists(Context mContext) {
        ArrayList<ArrayList<ChannelItem>> lists = new ArrayList<ArrayList<ChannelItem>>();
        ArrayList<ChannelItem> keywords = new ArrayList<ChannelItem>();
        ArrayList<ChannelItem> games = new ArrayList<ChannelItem>();
        byte[] _data= FileUtils.readFile(CommonConstants.SEARCH_RECOMMEND_CACHE_PATH);
        long time = SettingPreferences.getInstance().getSearchRecommendDataCacheTime();
        // The cache lives 1000*60*60*24*3 = 259,200,000 ms. A missing stamp (0) counts as expired,
        // and either case deletes the file before returning.
        if(time ==0 || System.currentTimeMillis()-time>1000L*60*60*24*3){
            FileUtils.deleteFile(CommonConstants.SEARCH_RECOMMEND_CACHE_PATH);
            return lists;
        }
        if(_data==null||_data.length==0){
            return lists;
        }
        String data=null;
        try {
            // If decoding fails, data stays null and the check below returns the empty result.
            data=new String(_data,"utf-8").trim();
        } catch (UnsupportedEncodingException e1) {
        }
        if(data == null || data.length() == 0) return lists;

        try {
            JSONObject allData = new JSONObject(data);

            if("0".equals(allData.getString("status"))) return lists;

            // The payload comes in two shapes: data as an object wrapping an info array, or data
            // as the array itself.
            JSONArray localArrayData = null;
            if(allData.optJSONObject("data")!=null){
                localArrayData = allData.getJSONObject("data").getJSONArray("info");
            }else{
                localArrayData = allData.getJSONArray("data");
            }

            int count = localArrayData.length();
            if(count > 0){
                // Only the first 20 keyword entries are used.
                if(count > 20){
                    count = 20;
                }
                for(int i = 0; i < count; ++i){
                    JSONObject keyword = localArrayData.getJSONObject(i);
                    final ChannelItem keywordItem = new ChannelItem();
                    keywordItem.setType(1);
                    keywordItem.setKeyword(keyword.getString("keyword"));
                    keywordItem.setUrl(keyword.optString("jumpurl", ""));
                    keywords.add(keywordItem);
                    // The pairing step still adds each entry as its own item, so keywords holds
                    // the entries in their original order. With count 5 the loop visits 0+1, then
                    // 2+3, then 4 alone.
                    if(i+1 < count){
                        ++i;
                        final ChannelItem itemRight = new ChannelItem();
                        itemRight.setType(1);
                        JSONObject keywordRight = localArrayData.getJSONObject(i);
                        itemRight.setKeyword(keywordRight.getString("keyword"));
                        itemRight.setUrl(keywordRight.optString("jumpurl", ""));
                        keywords.add(itemRight);
                    }
                }
            }

            // Failures while building games are swallowed here. The games list keeps whatever was
            // added before the error, and the keyword list is unaffected.
            try {
                if (!AudioPlaybackUtils.isAppRecommendChannel(mContext)) {
                    // If gamedata is absent, getJSONArray throws before the header is added, so
                    // games stays empty.
                    JSONArray gameData = getGameList(mContext,allData.getJSONArray("gamedata"));//过滤本地已安装的游戏
                    ChannelItem tag = new ChannelItem();
                    tag.setType(4);
                    games.add(tag);

                    count = gameData.length();
                    if(count > 0){
                        // Up to four games fill two rows of two. With three games, the second row
                        // has a left game and no right keyword or url.
                        if(count > 4){
                            count = 4;
                        }
                        for(int i = 0; i < count; ++i){
                            JSONObject game = gameData.getJSONObject(i);
                            final ChannelItem gameLeft = new ChannelItem();
                            gameLeft.setType(2);
                            gameLeft.setKeyword(game.getString("keyword"));
                            gameLeft.setUrl(game.getString("url"));
                            if(i+1 < count){
                                ++i;
                                JSONObject gameRight = gameData.getJSONObject(i);
                                gameLeft.setRightKeyword(gameRight.getString("keyword"));
                                gameLeft.setRightUrl(gameRight.getString("url"));
                            }
                            games.add(gameLeft);
                        }
                    }
                }
            } catch (Exception e) {
            }
            String filepath = CommonConstants.SEARCH_RECOMMEND_CACHE_PATH;

            try {
                // The raw bytes are written back only when the trimmed text differs from what the
                // file holds; any read or write error deletes the file.
                FileUtils.prepareFile(filepath, 0);
                byte[] content = FileUtils.readFile(filepath);
                final String firstload = new String(content,"UTF-8");
                if(!data.equals(firstload)){//和首次加载相比没有区别就不保存了。
                    FileUtils.writeFile(CommonConstants.SEARCH_RECOMMEND_CACHE_PATH, _data);
                }
            } catch (Exception e) {
                FileUtils.deleteFile(filepath);
            }

        } catch (JSONException e) {
            // Even after a JSON error the result gets both lists, holding whatever keywords and
            // games were parsed before the error.
            lists.clear();
            if(DebugLog.DEBUG) {
                DebugLog.log(e.getMessage());
            }
        }

        lists.add(keywords);
        lists.add(games);
        return lists;
    }

    /**
     * Picks at most four games. It first takes, in order, games whose index is not installed; if
     * fewer than four, it fills up from the whole array in order, skipping any whose packagename
     * is already chosen (case-insensitive). Example: five games with indexes 0 and 2 installed
     * gives 1, 3, 4 from the first pass and 0 from the second. A JSON error returns what was
     * gathered so far.
     */
    private static JSONArray getGameList(Context mContext,JSONArray gameData) {
        JSONArray toShowData = new JSONArray();

        try {
            ArrayList<Integer> installedIndex = getInstalledIndexes(mContext,gameData);
            //先取4个没有安装的，不够的话，已安装的补全
            for (int i = 0; i < gameData.length(); i++) {
                // The loop keeps scanning but stops adding once four are chosen.
                if (!installedIndex.contains(new Integer(i)) && toShowData.length() < 4) {
                    toShowData.put(gameData.getJSONObject(i));
                }
            }

            if (toShowData.length() < 4) {
                mainfoor: for (int i = 0; i < gameData.length(); i++) {
                    JSONObject singleGame = gameData.getJSONObject(i);
                    String packageName = singleGame.getString("packagename");
                    boolean exist = false;
                    mainexist: for (int j = 0; j < toShowData.length(); j++) {
                        String targetPackageName = toShowData.getJSONObject(j).getString("packagename");
                        if (packageName.equalsIgnoreCase(targetPackageName)) {
                            exist = true;
                            break mainexist;
                        }
                    }
                    if (!exist) {
                        toShowData.put(singleGame);
                    }

                    if (toShowData.length() == 4) {
                        break mainfoor;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toShowData;
    }

    /**
     * Returns the array indexes whose packagename resolves to installed package info; a
     * NameNotFoundException means not installed. A malformed entry ends the scan and returns the
     * indexes found before it.
     */
    public static ArrayList<Integer> getInstalledIndexes(Context mContext,JSONArray gameData) {
        ArrayList<Integer> installedGameList = new ArrayList<Integer>();
        try {
            PackageManager packageManager = mContext.getPackageManager();
            for (int i = 0; i < gameData.length(); i++) {
                JSONObject singleGame = gameData.getJSONObject(i);
                String packageName = singleGame.getString("packagename");
                if (packageName != null) {
                    try {
                        PackageInfo info = InstalledAppListMonitor.getPackageInfo(packageManager, packageName, 0);
                        if (info != null) {
                            installedGameList.add(i);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // not installed
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return installedGameList;
    }

    /**
     * Stores a freshly fetched response and renews the cache time. Blank input, or input that
     * fails to decode, is ignored without touching the stamp.
     */
    public static void cacheRecommend(byte[] recommends){
        String data = null;
        try {
            data = new String(recommends, "utf-8").trim();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        else{

        String filepath = CommonConstants.SEARCH_RECOMMEND_CACHE_PATH;
        try {
            FileUtils.prepareFile(filepath, 0);
            byte[] content = FileUtils.readFile(filepath);
            // A missing file reads as the empty string, so the comparison still runs.
            final String firstload = content == null ? "" : new String(content,"UTF-8");
            if(!data.equals(firstload)){//和首次加载相比没有区别就不保存了。
                FileUtils.writeFile(CommonConstants.SEARCH_RECOMMEND_CACHE_PATH, recommends);
            }
            // The stamp is renewed even when the content was unchanged, which restarts the
            // three-day window that getRecommendLists checks.
            SettingPreferences.getInstance().setSearchRecommendDataCacheTime(System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure deletes the file, and the stamp is then left as it was.
            FileUtils.deleteFile(filepath);
        }
        }
    }
}
