/*
 * Persists a list of items as one text file in the app's private files directory, and subclasses
 * supply the text format through serialize and deserialize. saveList overwrites the whole file,
 * loadList reads it back, and deleteFile removes it. No list is kept in memory, so each load
 * builds a fresh list from disk and changes reach the file only through saveList.
 */
package com.zaltatro.android.splash.core;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class PersistentListCache<T> {
	private String fileName;

	protected PersistentListCache(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns false instead of throwing when serializing or writing fails, so callers learn of
	 * failure only from the result.
	 */
	protected boolean saveList(List<T> list) {
		try {
			String str = serialize(list);
			writeFile(str);
			return true;
		} catch (Exception e) {
		    if (DebugLog.isDebug) {
		        DebugLog.error("splash", e.getMessage());
		    }
			e.printStackTrace();
			return false;
		}
	}

	protected void deleteFile() {
		File file = KGCommonApplication.getContext().getFileStreamPath(fileName);
		if (file.exists()){
			FileUtils.deleteFile(file);
		}
    }

	/**
	 * Never throws. A missing file yields an empty string that deserialize must turn into a list,
	 * and any read or parse error yields an empty list.
	 */
	protected List<T> loadList() {
		try {
			String json = readFile();
			return deserialize(json);
		} catch (Exception e) {
		    if (DebugLog.isDebug) {
		        DebugLog.error("splash", e.getMessage());
		    }
			e.printStackTrace();
			return new ArrayList<T>(0);
		}
	}

	private void writeFile(String str) throws IOException {
		FileOutputStream os = null;
		try {
			// MODE_PRIVATE replaces any existing content, so each save must write the complete
			// list.
			os = KGCommonApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			os.write(str.getBytes());
			os.flush();
		} finally {
			CursorUtils.closeQuietly(os);
		}
	}

	private String readFile() throws IOException {
		File file = KGCommonApplication.getContext().getFileStreamPath(fileName);
		if (file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = KGCommonApplication.getContext().openFileInput(fileName);
				byte[] buffer = FileUtils.readBytes(inputStream);
				return new String(buffer);
			} finally {
			    CursorUtils.closeQuietly(inputStream);
			}
		}
		return "";
	}

	protected abstract String serialize(List<T> list) throws JSONException;
	protected abstract List<T> deserialize(String text) throws JSONException;
}
