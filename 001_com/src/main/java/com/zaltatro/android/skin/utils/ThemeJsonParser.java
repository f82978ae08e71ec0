/*
 * Converts theme data between JSON and ThemeItem and groups themes by store category. Store and
 * .info JSON go through fillThemeItem, which marks items online and builds their paths. The skin
 * in use is saved to and restored from SkinPrefs as a small local-theme JSON. groupThemeItems
 * resets a category map and fills it with clones of the items each category lists. Parse failures
 * mostly end in a null item rather than an exception.
 */
package com.zaltatro.android.skin.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.skin.SkinCategory;
import com.zaltatro.android.skin.entity.AlbumExtra;
import com.zaltatro.android.skin.entity.ThemeCategory;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮肤操作类
 */
public class ThemeJsonParser {
    public static void writeTextFile(String text, String filePath) {
        // Null or empty text writes nothing and leaves any existing file untouched.
        // String.getBytes() uses the default charset, which on Android is UTF-8 and matches
        // readTextFile.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!FileUtils.isFileExist(filePath)) {
            FileUtils.createFile(filePath, 0);
        }
        FileUtils.writeBytes(filePath, text.getBytes());
    }

    public static String readTextFile(String filePath) throws UnsupportedEncodingException {
        byte[] data = FileUtils.readBytes(filePath);
        // If FileUtils.readBytes returns null, the result is "" rather than null.
        if (data != null) {
            return new String(data, "UTF-8");
        } else {
            return "";
        }
    }

    /**
     * 读取主题目录下的 .info 文件
     *
     * @param folderPath ：主题目录名
     * @return ：返回 .info 的JSON对象
     */
    private static JSONObject readThemeInfo(String folderPath) {
        try {
            // An unreadable file yields "" and new JSONObject("") throws, so the catch turns it
            // into null.
            String strinfo = readTextFile(SkinPaths.ROOT_DIR + folderPath + "/.info");
            return new JSONObject(strinfo);
        } catch (Throwable t) {
            if (DebugLog.DEBUG) {
                DebugLog.e(t);
            }
        }
        return null;
    }

    /**
     * 读取文件夹下的.info文件
     *
     * @param folderPath ：主题目录名
     * @return ：返回主题数据结构
     */
    public static ThemeItem loadThemeItem(String folderPath) {
        ThemeItem item = null;
        try {
            // folderPath only locates the .info file; parseThemeItem always builds the item's
            // paths from ROOT_DIR.
            JSONObject json = readThemeInfo(folderPath);
            if (json != null) {
                item = parseThemeItem(json);
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.e(e);
            }
        }
        return item;
    }

    /**
     * 将JSONObject 转换为主题数据结构
     *
     * @param jsonRoot JSONObject 对象
     * @return 返回主题数据结构，解析失败时为null
     */
    private static ThemeItem fillThemeItem(JSONObject jsonRoot, ThemeItem item, String folderPath) {
        // parseThemeItemInto passes an existing item to be refilled; parseThemeItem passes null so
        // a new one is made.
        if (item == null) {
            item = new ThemeItem();
        }
        try {
            // Type and themeid are set before setLocalBasePath and setThemeTitle because both read
            // them; theme 12 with folder ROOT_DIR gets ROOT_DIR + "12/".
            item.setThemeType(ThemeItem.ThemeType.TYPE_ONLINE);
            // A missing id, themeid, tversion, title, privilege, package, filesize, thumb or
            // preview throws and makes the result null. The opt keys fall back to 0 or "".
            item.setId(jsonRoot.getInt("id"));
            item.setThemeId(jsonRoot.getInt("themeid"));
            item.setLocalBasePath(folderPath);
            item.setSkinVersion(jsonRoot.getString("tversion"));
            item.setThemeTitle(jsonRoot.getString("title"));
            item.setPrivilege(jsonRoot.getInt("privilege"));
            item.setThemePackage(jsonRoot.getString("package"));
            item.setFormattedFileSize(jsonRoot.getInt("filesize"));
            item.setDownloadCount(jsonRoot.optInt("use_total", 0));
            item.setNewTime(jsonRoot.optString("new_time"));
            // Only the first backup URL in package_bk is kept.
            if (jsonRoot.has("package_bk")) {
                JSONArray bk = jsonRoot.getJSONArray("package_bk");
                if (bk != null && bk.length() > 0) {
                    item.setBackupDownUrl(bk.getString(0));
                }
            }
            item.setThumb(jsonRoot.getString("thumb"));
            JSONArray jsonArray = jsonRoot.getJSONArray("preview");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Previews are appended, so a refilled item keeps any previews it already had.
                item.addPreview(jsonArray.getString(i));
            }
            item.setThemeJson(jsonRoot.toString());
            // The extra is parsed only for privilege 3; a missing or empty title keeps
            // AlbumExtra's "" default.
            if (item.isPrivilegeExtra() && jsonRoot.has("extra")) {
                AlbumExtra itemExtra = new AlbumExtra();
                JSONObject extraObj = jsonRoot.getJSONObject("extra");
                itemExtra.setAlbumId(extraObj.optInt("albumid"));
                String title = extraObj.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    itemExtra.setTitle(title);
                }
                itemExtra.setUrl(extraObj.optString("url"));
                item.setAlbumExtra(itemExtra);
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.e(e);
            }
            // A caller-supplied item may already be partly changed by the setters that ran before
            // the failure.
            item = null;
        }
        return item;
    }

    public static ThemeItem parseThemeItem(JSONObject jsonRoot) {
        // Uses ROOT_DIR as the base, so an online theme 12 lives under ROOT_DIR + "12/".
        return fillThemeItem(jsonRoot, null, SkinPaths.ROOT_DIR);
    }

    public static ThemeItem parseThemeItemInto(JSONObject jsonRoot, ThemeItem item, String folderPath) {
        // Same parse into the given item and base folder; a null item makes a new one.
        return fillThemeItem(jsonRoot, item, folderPath);
    }

    /**
     * 保存当前主题
     */
    public static void saveCurrentTheme(ThemeItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", item.getThemeTitle());
            // skin_path comes from getThemeFilePath, so an online item stores its derived .ks
            // path, not a stored one.
            json.put("skin_path", item.getThemeFilePath());
            json.put("file_size", item.getFileSize());
            json.put("skin_app_code", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keys match what loadCurrentTheme reads; on a JSONException the keys put so far are still
        // saved.
        SkinPrefs.setCustomSkinInfo(json.toString());
    }

    /**
     * 读取当前正在使用的主题
     */
    public static ThemeItem loadCurrentTheme() {
        ThemeItem item = null;
        try {
            String infoContent = SkinPrefs.getCustomSkinInfo();
            String oldContent = readTextFile(SkinPaths.CUSTOM_INFO_FILE);
            // When prefs are empty but CUSTOM_INFO_FILE has text, that text moves into prefs and
            // the file is emptied, so later calls read prefs only.
            if (TextUtils.isEmpty(infoContent) && !TextUtils.isEmpty(oldContent)) {
                FileUtils.writeBytes(SkinPaths.CUSTOM_INFO_FILE, new byte[0]);
                SkinPrefs.setCustomSkinInfo(oldContent);
                infoContent = oldContent;
            }
            // Empty content makes this throw, and the catch returns null.
            JSONObject json = new JSONObject(infoContent);
            item = new ThemeItem();
            // The local type is set before the title so setThemeTitle makes backupDirPath
            // CUSTOM_DIR + title + "/".
            item.setThemeType(ThemeItem.ThemeType.TYPE_LOCAL);
            item.setThemeTitle(json.getString("title"));
            item.setThemeFilePath(json.getString("skin_path"));
            item.setFileSize(json.getString("file_size"));
            item.setState(ThemeState.USE);
            item.setSkinVersion(SkinPrefs.getCurrentSkinPath());
            // 0 matches none of the free, VIP or extra checks.
            item.setPrivilege(0);
            item.setSkinAppCode(json.optInt("skin_app_code"));
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 按分类重置主题映射
     */
    private static void resetThemeMap(HashMap<SkinCategory, ArrayList<ThemeItem>> map, ArrayList<ThemeCategory> categories) {
        if (map == null) {
            return;
        }
        // Each category gets a fresh empty list, and a category listed twice ends with one shared
        // list.
        map.clear();
        for (int i = 0; i < categories.size(); i++) {
            final ThemeCategory category = categories.get(i);
            map.put(category.category, new ArrayList<ThemeItem>());
        }
    }

    /**
     * 将主题填充进不同的组名中
     */
    public static void groupThemeItems(ArrayList<ThemeCategory> themeCategories,
                                       SparseArray<ThemeItem> themeItems,
                                       HashMap<SkinCategory, ArrayList<ThemeItem>> themeMap) {
        int themeCategoriesSize = CollectionUtils.size(themeCategories);
        resetThemeMap(themeMap, themeCategories);
        for (int i = 0; i < themeCategoriesSize; i++) {
            int[] ids = themeCategories.get(i).themeIds;
            ArrayList<ThemeItem> list = themeMap.get(themeCategories.get(i).category);
            for (int id : ids) {
                // Ids with no item are skipped. Lists follow each category's id order, and a theme
                // in two categories gets a separate clone in each list.
                ThemeItem item = themeItems.get(id, null);
                if (item != null) {
                    try {
                        list.add((ThemeItem) item.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
