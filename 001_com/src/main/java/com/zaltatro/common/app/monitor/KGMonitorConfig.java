package com.zaltatro.common.app.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.BaseConfigManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.config.RotatingUrls;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.DatabaseHelperV7;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class KGMonitorConfig implements MonitorConfig {

    /** The quality id and value, and the denoising path, that the last remote commands set. */
    private volatile Pair<String, String> qualId;
    private volatile String denoisingPath;

    @Override
    public void setQualId(String qualId, String value) {
        this.qualId = new Pair<String, String>(qualId, value);
    }

    @Override
    public void setDenoisingPath(String path) {
        this.denoisingPath = path;
    }

    @Override
    public boolean isMonitorEnabled() {
        return DebugLog.isDebugMode() || DebugLog.enabled;
    }

    @Override
    public boolean isReleaseBuild() {
        return false;
    }

    @Override
    public Context getContext() {
        return KGCommonApplication.getContext();
    }

    @Override
    public String getViperPackage() {
        return "com.zaltatro.viper";
    }

    @Override
    public String getServicePackage() {
        return "com.zaltatro.monitor.service.pool";
    }

    @Override
    public String getModulePackage() {
        return "com.zaltatro.modulemonitor";
    }

    @Override
    public String getMonitorDir() {
        return StoragePaths.externalPath("/kugou/monitor/");
    }

    @Override
    public String getStoragePath() {
        return CommonSettingPrefs.getInstance().getUuid(false);
    }

    @Override
    public String getConfigJson() {
        final Set<Map.Entry<ConfigKey, RotatingUrls>> entries = ConfigManager2.getInstance().getConfigs().entrySet();
        final List<Pair<String, String>> pairList = new ArrayList<>(entries.size());
        for (Map.Entry<ConfigKey, RotatingUrls> entry : entries) {
            final ConfigKey key = entry.getKey();
            final RotatingUrls value = entry.getValue();
            pairList.add(new Pair<>(key.value, value.getCurrentUrl()));
        }
        final Gson gson = new Gson();
        return gson.toJson(pairList);
    }

    @Override
    public String[] getTargetPackages() {
        return new String[]{
                "com.zaltatro.viper",
                "com.zaltatro.viper.support"
        };
    }

    @Override
    public String getDatabaseName() {
        return "kugou_music_phone_v7.db";
    }

    @Override
    public void updateConfig(String key, String value) {
        final HashMap<ConfigKey, RotatingUrls> configMap1 = ConfigManager2.getInstance().getConfigs();
        final HashMap<ConfigKey, RotatingUrls> configMap2 = MiniConfigManager.getInstance().getConfigs();
        putConfigValue(key, value, configMap1);
        putConfigValue(key, value, configMap2);

        final File configFile1 = ConfigManager2.getInstance().getConfigFile();
        final File tmpFile1 = ConfigManager2.getInstance().getTempFile();
        initConfigFile(ConfigManager2.getInstance());

        final File configFile2 = MiniConfigManager.getInstance().getConfigFile();
        final File tmpFile2 = MiniConfigManager.getInstance().getTempFile();
        initConfigFile(MiniConfigManager.getInstance());

        final Boolean result1 = writeConfigFile(configFile1, tmpFile1, key, value);
        final Boolean result2 = writeConfigFile(configFile2, tmpFile2, key, value);
        final boolean succeed = result1 != null && result2 != null && result1 && result2;
        if (DebugLog.enabled) {
            DebugLog.print("KGMonitorConfig", "onUpdateConfig: updateSuccess=" + succeed);
        }
    }

    /**
     * Puts the key/value into the JSON config file via a temp file;
     * returns false if there is no config content, null on error.
     */
    public Boolean writeConfigFile(File configFile, File tempFile, String key, String value) {
        JSONObject result = null;
        try {
            if (tempFile.exists()) {
                FileUtils.delete(tempFile);
            }
            String json = null;
            if (configFile != null && configFile.exists()) {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    reader = new BufferedReader(new FileReader(configFile));
                    String item;
                    do {
                        item = reader.readLine();
                        if (item != null) {
                            sb.append(item);
                        }
                    } while (item != null);
                } finally {
                    CursorUtils.closeQuietly(reader);
                }
                json = sb.toString();
            }
            if (!TextUtils.isEmpty(json)) {
                result = new JSONObject(json);
                result.put(key, value);
            }
            if (result == null) {
                return false;
            }

            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(tempFile));
                writer.write(result.toString());
            } finally {
                CursorUtils.closeQuietly(writer);
            }
            if (configFile.exists()) {
                FileUtils.delete(configFile);
            }
            return tempFile.renameTo(configFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the value of an existing key with the same name, or adds a new key.
     */
    public void putConfigValue(String key, String value, HashMap<ConfigKey, RotatingUrls> configMap) {
        boolean put = false;
        final Set<ConfigKey> keys = configMap.keySet();
        for (ConfigKey cKey : keys) {
            if (cKey.value.equals(key)) {
                configMap.put(cKey, new RotatingUrls(value));
                put = true;
                break;
            }
        }
        if (!put) {
            configMap.put(new ConfigKey(key), new RotatingUrls(value));
        }
    }

    /**
     * Creates the config file with its basic keys when it does not exist yet.
     */
    private void initConfigFile(BaseConfigManager configManager) {
        final File configFile = configManager.getConfigFile();
        if (configFile == null || configFile.exists()) {
            return;
        }

        try {
            final JSONObject object = new JSONObject();
            object.put(ConfigKeys.CURSOR_ID.value, configManager.getString(ConfigKeys.CURSOR_ID));
            object.put(ConfigKeys.CHANNEL_ID.value, configManager.getString(ConfigKeys.CHANNEL_ID));
            configManager.saveConfig(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execSql(String sql) {
        DatabaseHelperV7.getHelper(getContext()).getWritableDatabase().execSQL(sql);
    }
}
