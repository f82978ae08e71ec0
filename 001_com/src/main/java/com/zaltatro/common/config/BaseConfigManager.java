package com.zaltatro.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.util.FileDeleter;
import com.zaltatro.common.utils.CursorUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A config store: a JSON object of key/value pairs, held in memory as ConfigKey to RotatingUrls
 * (a value may list several "|"-separated URLs that are used in turn). It is read from the local
 * file that saveConfig writes, or from the config bundled as a raw resource when that file is
 * missing, outdated or stored for another channel.
 */
public abstract class BaseConfigManager {
	protected File cacheFile;
	protected File tempFile;

	private volatile HashMap<ConfigKey, RotatingUrls> configs = new HashMap<>();
	/** The keys of the loaded config in file order, followed by the registered keys it lacks. */
	private volatile ArrayList<ConfigKey> keys = new ArrayList<>();
	private final ArrayList<ConfigKey> registeredKeys = new ArrayList<>();
	private boolean loaded = false;

	protected BaseConfigManager() {
		initCacheFiles();
	}

	/** True when the local file is outdated (such as after an upgrade) and the bundled config is read instead. */
	protected abstract boolean isAvailable();

	protected abstract Context getContext();

	/** The channel the local file must be stored for (its ConfigKeys.CHANNEL_ID value, when it has one). */
	protected abstract String getStorageKey();

	/** The raw resource of the bundled config. */
	protected abstract int getConfigType();

	protected abstract String getFileName();

	protected abstract String getTempFileName();

	/** With the cache enabled, load reads the config only once; reloadCache always reads it again. */
	public boolean isCacheEnabled() {
		return true;
	}

	/**
	 * Places the local and the temp file in the app's files directory and loads the config.
	 */
	protected void initCacheFiles() {
		File dir = getContext().getFilesDir();
		cacheFile = new File(dir, getFileName());
		tempFile = new File(dir, getTempFileName());
		load();
	}

	public synchronized void load() {
		if (isCacheEnabled() && loaded) {
			return;
		}
		JSONObject json = isAvailable() ? null : readFile(cacheFile);
		if (json != null) {
			String channel = json.optString(ConfigKeys.CHANNEL_ID.value);
			if (!TextUtils.isEmpty(channel) && !channel.equals(getStorageKey())) {
				json = null;
			}
		}
		if (json == null) {
			json = readResource();
		}
		HashMap<ConfigKey, RotatingUrls> newConfigs = new HashMap<>();
		ArrayList<ConfigKey> newKeys = new ArrayList<>();
		if (json != null) {
			Iterator<String> names = json.keys();
			while (names.hasNext()) {
				String name = names.next();
				Object value = json.opt(name);
				if (value == null || value == JSONObject.NULL) {
					continue;
				}
				ConfigKey key = new ConfigKey(name);
				newConfigs.put(key, new RotatingUrls(String.valueOf(value)));
				newKeys.add(key);
			}
		}
		for (ConfigKey key : registeredKeys) {
			if (!newKeys.contains(key)) {
				newKeys.add(key);
			}
		}
		configs = newConfigs;
		keys = newKeys;
		loaded = true;
	}

	/** Reads the config into memory again. */
	public synchronized void refreshMemoryCache() {
		loaded = false;
		load();
	}

	public void reloadCache() {
		refreshMemoryCache();
	}

	/**
	 * Writes the config to the temp file, then puts it in place of the local file. The values in
	 * memory stay as they are until reloadCache.
	 */
	public boolean saveConfig(JSONObject datas) throws Exception {
		synchronized (this) {
			if (tempFile.exists()) {
				FileDeleter.delete(tempFile);
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(tempFile));
				writer.write(datas.toString());
				writer.close();
			} finally {
				CursorUtils.closeQuietly(writer);
			}
			if (cacheFile.exists()) {
				FileDeleter.delete(cacheFile);
			}
			return tempFile.renameTo(cacheFile);
		}
	}

	public void deleteLocalConfigFile() {
		FileDeleter.delete(cacheFile);
		FileDeleter.delete(tempFile);
	}

	public File getConfigFile() {
		return cacheFile;
	}

	/** The config in use as JSON: the local file, or the bundled one while no file is stored. */
	public JSONObject readCurrentConfig() {
		JSONObject json = readFile(cacheFile);
		return json != null ? json : readResource();
	}

	public File getTempFile() {
		return tempFile;
	}

	public HashMap<ConfigKey, RotatingUrls> getConfigs() {
		return configs;
	}

	/** The key's position in the loaded config, or -1 when the config does not have it. */
	public int getKeyIndex(ConfigKey key) {
		return keys.indexOf(key);
	}

	/** Makes a key that the app reads known to the store, also when the config does not have it. */
	public synchronized void registerKey(ConfigKey key) {
		if (!registeredKeys.contains(key)) {
			registeredKeys.add(key);
		}
		if (!keys.contains(key)) {
			ArrayList<ConfigKey> newKeys = new ArrayList<>(keys);
			newKeys.add(key);
			keys = newKeys;
		}
	}

	/** Counts a failed use of the key's URL, so that the next read gives the key's next URL. */
	public void markUrlFailed(ConfigKey key, String url) {
		RotatingUrls urls = configs.get(key);
		if (urls != null) {
			urls.recordUse(url);
		}
	}

	/** The key's current value, or "" when the config does not have the key (as RotatingUrls answers with no entries). */
	public String getString(ConfigKey key) {
		RotatingUrls urls = configs.get(key);
		return urls == null ? "" : urls.getCurrentUrl();
	}

	/** All "|"-separated values of the key, or null when the config does not have it. */
	public String[] getStringArray(ConfigKey key) {
		RotatingUrls urls = configs.get(key);
		return urls == null ? null : urls.getAllUrls();
	}

	public int getInt(ConfigKey key) {
		return getInt(key, 0);
	}

	public int getInt(ConfigKey key, int defValue) {
		try {
			String val = getString(key);
			return TextUtils.isEmpty(val) ? defValue : Integer.parseInt(val.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public long getLong(ConfigKey key) {
		return getLong(key, 0L);
	}

	public long getLong(ConfigKey key, long defValue) {
		try {
			String val = getString(key);
			return TextUtils.isEmpty(val) ? defValue : Long.parseLong(val.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public float getFloat(ConfigKey key) {
		return getFloat(key, 0.0F);
	}

	public float getFloat(ConfigKey key, float defValue) {
		try {
			String val = getString(key);
			return TextUtils.isEmpty(val) ? defValue : Float.parseFloat(val.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	private static JSONObject readFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return parse(new FileReader(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private JSONObject readResource() {
		try {
			InputStream in = getContext().getResources().openRawResource(getConfigType());
			return parse(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static JSONObject parse(Reader in) throws Exception {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(in);
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			CursorUtils.closeQuietly(reader);
		}
		String json = sb.toString();
		return TextUtils.isEmpty(json) ? null : new JSONObject(json);
	}
}
