package com.zaltatro.common.utils;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: one file per key in its folder. Text is stored as UTF-8, objects in Java
 * serialization. When the folder holds more than maxCount entries or maxSize bytes, the
 * least recently written entries go first.
 */
public class CacheManager {

	private static final String DEFAULT_NAME = "ACache";
	private static final long DEFAULT_MAX_SIZE = 50L * 1024 * 1024;
	private static final int DEFAULT_MAX_COUNT = Integer.MAX_VALUE;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final Map<String, CacheManager> instances = new HashMap<>();

	private final File dir;
	private final long maxSize;
	private final int maxCount;

	private CacheManager(File dir, long maxSize, int maxCount) {
		this.dir = dir;
		this.maxSize = maxSize;
		this.maxCount = maxCount;
		dir.mkdirs();
	}

	public static CacheManager get(Context context) {
		return get(context, DEFAULT_NAME);
	}

	public static CacheManager get(Context context, String name) {
		return get(new File(context.getCacheDir(), name));
	}

	public static CacheManager get(File dir) {
		return get(dir, DEFAULT_MAX_SIZE, DEFAULT_MAX_COUNT);
	}

	public static CacheManager get(File dir, long maxSize, int maxCount) {
		synchronized (instances) {
			String key = dir.getAbsolutePath();
			CacheManager manager = instances.get(key);
			if (manager == null) {
				manager = new CacheManager(dir, maxSize, maxCount);
				instances.put(key, manager);
			}
			return manager;
		}
	}

	/** The app's default cache, as get(context) opens it. */
	public static CacheManager getInstance() {
		return get(KGCommonApplication.getContext());
	}

	public static CacheManager getInstance(Context context) {
		return get(context);
	}

	public static CacheManager getInstance(Context context, String name) {
		return get(context, name);
	}

	public static CacheManager getCache(Context context, String name) {
		return get(context, name);
	}

	public static CacheManager open(Context context, String name) {
		return get(context, name);
	}

	public static CacheManager open(File dir, long maxSize, int maxCount) {
		return get(dir, maxSize, maxCount);
	}

	public static CacheManager create(Context context, long maxSize, int maxCount) {
		return get(new File(context.getCacheDir(), DEFAULT_NAME), maxSize, maxCount);
	}

	public static CacheManager getDefault(Context context) {
		return get(context);
	}

	public static CacheManager fromContext(Context context) {
		return get(context);
	}

	public static CacheManager fromActivity(Activity activity) {
		return get(activity);
	}

	public static CacheManager fromDir(File dir) {
		return get(dir);
	}

	public void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		putBinary(key, value.getBytes(UTF8));
	}

	public void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(value);
			oos.close();
			putBinary(key, out.toByteArray());
		} catch (IOException e) {
			DebugLog.logException(e);
		}
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void write(String key, String value) {
		put(key, value);
	}

	public void putObject(String key, Serializable value) {
		put(key, value);
	}

	public void put(String key, JSONObject value) {
		put(key, value == null ? null : value.toString());
	}

	public void putJSONArray(String key, JSONArray value) {
		put(key, value == null ? null : value.toString());
	}

	/** The stored text, or null when there is none or the entry holds an object. */
	public String getAsString(String key) {
		byte[] data = getAsBinary(key);
		if (data == null || isSerialized(data)) {
			return null;
		}
		return new String(data, UTF8);
	}

	public String getString(String key) {
		return getAsString(key);
	}

	public String read(String key) {
		return getAsString(key);
	}

	public JSONArray getJSONArray(String key) {
		String text = getAsString(key);
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The stored object, or null when there is none or it cannot be read back. */
	public Object getAsObject(String key) {
		byte[] data = getAsBinary(key);
		if (data == null || !isSerialized(data)) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			DebugLog.logException(e);
			return null;
		}
	}

	public Object getObject(String key) {
		return getAsObject(key);
	}

	/** The entry as stored: text as a String, anything else as the object. */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		byte[] data = getAsBinary(key);
		if (data == null) {
			return null;
		}
		return (T) (isSerialized(data) ? getAsObject(key) : new String(data, UTF8));
	}

	/** The raw bytes of the entry, or null. */
	public byte[] getAsBinary(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			DebugLog.logException(e);
			return null;
		}
	}

	public boolean remove(String key) {
		return fileOf(key).delete();
	}

	/**
	 * Bytes that this cache's entries take on disk. types is a mask of the kinds of entries to
	 * count; this cache keeps one kind (a file per key), so any mask with a bit set counts them
	 * all and 0 counts none. The settings screen asks with 0xFFFF, every kind.
	 */
	public synchronized long getCacheSize(int types) {
		if (types == 0) {
			return 0;
		}
		long total = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				total += f.length();
			}
		}
		return total;
	}

	/** Drops every entry of this cache. */
	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private synchronized void putBinary(String key, byte[] data) {
		dir.mkdirs();
		File file = fileOf(key);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DebugLog.logException(e);
			return;
		}
		trim();
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (files.length <= maxCount && total <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		int count = files.length;
		for (File f : files) {
			if (count <= maxCount && total <= maxSize) {
				break;
			}
			total -= f.length();
			count--;
			f.delete();
		}
	}

	private File fileOf(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private static boolean isSerialized(byte[] data) {
		return data.length >= 2 && (data[0] & 0xFF) == 0xAC && (data[1] & 0xFF) == 0xED;
	}
}
