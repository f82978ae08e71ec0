/*
 * Keeps the record-tab config entity in a file-backed cache under one fixed key and, when the
 * cache is empty, has no items or throws, falls back to parsing a bundled raw JSON resource with
 * Gson. It also keeps per-tag integer values as a comma-separated "tag:value" string, held either
 * in the static in-memory field or in CommonSettingPrefs. The getters scan that string for the
 * first entry whose tag matches. The setters replace a matching entry or append a new one. A
 * missing tag reads as 0 from the in-memory string and as 1 from the settings.
 */
package com.zaltatro.hw.app.fragment.record.config;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.viper.R;

public class ViperRecordTabConfigUtils {

    /**
     * Directory of the file cache; getCacheStorage creates it before each cache access.
     */
    private final static String cacheName = CommonConstants.VIPER_RECORD_TAB_CACHE_DIR;
    /**
     * In-memory "tag:value,tag:value" string shared by all callers in the process; it is not
     * written to disk, and only getTabCacheValue and setTabCacheValue use it.
     */
    private static String tabCacheValue = null;

    /**
     * Can still return null, because loadDefaultConfig returns null when Gson fails on the bundled
     * resource.
     */
    public ViperRecordTabConfigEntity loadConfig() {
        try {
            CacheManager cacheManager = getCacheStorage();
            // An object of another type under this key throws ClassCastException, which the catch
            // below turns into the default config.
            ViperRecordTabConfigEntity viperRecordTabConfigEntity =
                    (ViperRecordTabConfigEntity) cacheManager.get("viper_record_tab_config_data");
            if (DebugLog.DEBUG) {
                DebugLog.log("ViperRecordTabConfigUtils", "读取数据");
            }

            // A stored entity without a tab item list counts as missing, so callers never get a
            // cached entity whose items are null.
            if (viperRecordTabConfigEntity == null || viperRecordTabConfigEntity.getRecordTabItems() == null)
                return loadDefaultConfig();
            return viperRecordTabConfigEntity;
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.DEBUG) {
                DebugLog.log("ViperRecordTabConfigUtils", "出错了");
            }
        }

        // Reached only after an exception while reading the cache.
        return loadDefaultConfig();
    }

    /**
     * Reads the bundled raw resource as UTF-8 on every call; nothing is cached here, and the
     * default is never saved by loadConfig.
     */
    private ViperRecordTabConfigEntity loadDefaultConfig() {
        String viperConfigString = DisplayUtils.readRawResource(KGCommonApplication.getContext(),
                R.raw.viper_record_tab_config, "UTF-8");
        if (DebugLog.DEBUG) {
            DebugLog.log("ViperRecordTabConfigUtils", "loadDefaultEntity viperConfigString:" + viperConfigString);
        }
        try {
            Gson gson = new Gson();
            ViperRecordTabConfigEntity viperRecordTabConfigEntity =
                    gson.fromJson(viperConfigString, ViperRecordTabConfigEntity.class);
            return viperRecordTabConfigEntity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveConfig(ViperRecordTabConfigEntity viperRecordTabConfigEntity) {
        // Null is ignored, so a null can never overwrite an existing cached entity.
        if (viperRecordTabConfigEntity == null)
            return;
        CacheManager cacheManager = getCacheStorage();
        // Overwrites the single entry that loadConfig reads back.
        cacheManager.put("viper_record_tab_config_data", viperRecordTabConfigEntity);
    }

    private CacheManager getCacheStorage() {
        // The directory must exist before FileHelper2 and CacheManager use it.
        FileUtils.ensureDirectory(cacheName);
        CacheManager cacheManager = CacheManager.get(new FileHelper2(cacheName));
        return cacheManager;
    }

    /**
     * 获取标签缓存值，格式为 "标签:值"，多个以逗号分隔
     */
    public static int getTabCacheValue(int firstTag) {
        // Example: with "3:2,5:4" and firstTag 5, the split gives ["3:2","5:4"], the second entry
        // matches and 4 is returned; with firstTag 6 nothing matches and 0 is returned. Values go
        // through Integer.parseInt, which throws on non-numeric text.
        int temp = 0;
        if (!StringUtils.isEmpty(tabCacheValue)) {
            String tab = tabCacheValue;
            // A string without a comma is treated as one "tag:value" entry in the else branch.
            if (tab.contains(",")) {
                String tabs[] = tab.split(",");
                for (int i = 0; i < tabs.length; i++) {
                    String jo = tabs[i];
                    if (!StringUtils.isEmpty(jo) && jo.contains(":")) {
                        String tempT = jo.split(":")[0];
                        String tempTabValue = jo.split(":")[1];
                        // Tags are compared as text, so an entry "05:4" does not match firstTag 5.
                        if (("" + firstTag).equals(tempT)) {
                            if (!StringUtils.isEmpty(tempTabValue)) {
                                temp = Integer.parseInt(tempTabValue);
                            }

                            // Stops at the first match, so an earlier duplicate tag wins over a
                            // later one.
                            break;
                        }
                    }

                }
            } else if (tab.contains(":")) {
                String tempT = tab.split(":")[0];
                String tempTabValue = tab.split(":")[1];
                if (("" + firstTag).equals(tempT)) {
                    if (!StringUtils.isEmpty(tempTabValue)) {
                        temp = Integer.parseInt(tempTabValue);
                    }
                }
            }
        }

        DebugLog.log("标签缓存===" + firstTag + ":" + temp);
        return temp;
    }

    /**
     * 设置标签缓存值
     */
    public static void setTabCacheValue(int firstTag, int value) {
        // Example: "3:2,5:4" with (5,7) becomes "3:2,5:7"; with (6,1) it becomes "3:2,5:4,6:1"; an
        // empty string with (6,1) becomes "6:1"; a lone "3:2" with (3,9) becomes "3:9".
        boolean isChange = false;
        String tabTemp = "";
        if (StringUtils.isEmpty(tabCacheValue)) {
            isChange = true;
            tabTemp = firstTag + ":" + value;
        } else {
            String tab = tabCacheValue;
            // A non-empty string with neither a comma nor a colon matches no branch, so isChange
            // stays false and the stored string is kept.
            if (tab.contains(",")) {
                boolean isContains = false;
                String tabs[] = tab.split(",");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < tabs.length; i++) {
                    String jo = tabs[i];
                    if (!StringUtils.isEmpty(jo) && jo.contains(":")) {
                        String tempT = jo.split(":")[0];
                        if (("" + firstTag).equals(tempT)) {
                            // Every entry with the matching tag is rewritten, not only the first.
                            jo = (firstTag + ":" + value);
                            isContains = true;
                        }

                    }

                    // Entries without a colon are copied back unchanged. The entries are rejoined
                    // with commas, with no comma after the last one.
                    tabs[i] = jo;
                    if (i == tabs.length - 1) {
                        sb.append(tabs[i]);
                    } else {
                        sb.append(tabs[i] + ",");
                    }
                }
                if (isContains) {
                    tab = sb.toString();
                } else {
                    // No entry matched, so the new pair goes at the end.
                    tab = sb.append("," + firstTag + ":" + value).toString();
                }
                isChange = true;
                tabTemp = tab;
            } else if (tab.contains(":")) {
                String tempT = tab.split(":")[0];
                if (("" + firstTag).equals(tempT)) {
                    tabTemp = tempT + ":" + value;
                } else {
                    tabTemp = tab + "," + firstTag + ":" + value;
                }
                isChange = true;
            }
        }
        // Assigns only when a branch built a new string.
        if (isChange)
            tabCacheValue = tabTemp;
    }


    /**
     * 设置配置的标签数值
     */
    public static void setSettingsTabValue(int firstTag, int value) {
        // Uses the same replace-or-append algorithm as setTabCacheValue, but on the persisted
        // settings string.
        boolean isChange = false;
        String tabTemp = "";
        // This local variable hides the static field, so the in-memory string is not read or
        // changed here.
        String tabCacheValue = CommonSettingPrefs.getInstance().getRecordThirdTagPage();
        if (StringUtils.isEmpty(tabCacheValue)) {
            isChange = true;
            tabTemp = firstTag + ":" + value;
        } else {
            String tab = tabCacheValue;
            if (tab.contains(",")) {
                boolean isContains = false;
                String tabs[] = tab.split(",");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < tabs.length; i++) {
                    String jo = tabs[i];
                    if (!StringUtils.isEmpty(jo) && jo.contains(":")) {
                        String tempT = jo.split(":")[0];
                        if (("" + firstTag).equals(tempT)) {
                            jo = (firstTag + ":" + value);
                            isContains = true;
                        }

                    }

                    tabs[i] = jo;
                    if (i == tabs.length - 1) {
                        sb.append(tabs[i]);
                    } else {
                        sb.append(tabs[i] + ",");
                    }
                }
                if (isContains) {
                    tab = sb.toString();
                } else {
                    tab = sb.append("," + firstTag + ":" + value).toString();
                }
                isChange = true;
                tabTemp = tab;
            } else if (tab.contains(":")) {
                String tempT = tab.split(":")[0];
                if (("" + firstTag).equals(tempT)) {
                    tabTemp = tempT + ":" + value;
                } else {
                    tabTemp = tab + "," + firstTag + ":" + value;
                }
                isChange = true;
            }
        }
        // Writes the string back to settings only when one of the branches built it.
        if (isChange)
            CommonSettingPrefs.getInstance().setRecordThirdTagPage(tabTemp);

    }


    /**
     * 获取当前配置的标签数据，未配置时为 1
     */
    public static int getSettingsTabValue(int firstTag) {
        // Example: with settings "2:3" and firstTag 4 the tag is absent, so 1 is returned; with
        // firstTag 2 the result is 3. The parse rules are the same as getTabCacheValue, only the
        // default differs.
        int temp = 1;
        String tabCacheValue = CommonSettingPrefs.getInstance().getRecordThirdTagPage();
        if (!StringUtils.isEmpty(tabCacheValue)) {
            String tab = tabCacheValue;
            if (tab.contains(",")) {
                String tabs[] = tab.split(",");
                for (int i = 0; i < tabs.length; i++) {
                    String jo = tabs[i];
                    if (!StringUtils.isEmpty(jo) && jo.contains(":")) {
                        String tempT = jo.split(":")[0];
                        String tempTabValue = jo.split(":")[1];
                        if (("" + firstTag).equals(tempT)) {
                            if (!StringUtils.isEmpty(tempTabValue)) {
                                temp = Integer.parseInt(tempTabValue);
                            }

                            break;
                        }
                    }

                }
            } else if (tab.contains(":")) {
                String tempT = tab.split(":")[0];
                String tempTabValue = tab.split(":")[1];
                if (("" + firstTag).equals(tempT)) {
                    if (!StringUtils.isEmpty(tempTabValue)) {
                        temp = Integer.parseInt(tempTabValue);
                    }
                }
            }

        }

        return temp;

    }


}
