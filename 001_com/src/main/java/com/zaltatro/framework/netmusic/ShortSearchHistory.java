/*
 * Keeps up to ten recent search keywords, lowercase and most recent first, and writes them on a
 * TaskExecutor thread as one '|'-separated line per save.
 */
package com.zaltatro.framework.netmusic;

import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ShortSearchHistory {
    public static ArrayList<String> history = new ArrayList<String>();
    public static String[] historyArray = new String[] {};

    public static void addKeyword(final String filePath, String title) {
        if (!TextUtils.isEmpty(title)) {
            String keywordLowerCase = title.toLowerCase();
            synchronized (history) {
                if (history.contains(keywordLowerCase)) {
                    history.remove(keywordLowerCase);
                }
                history.add(0, keywordLowerCase);
                // Re-adding an existing keyword only moves it to the front; a new one on a full
                // list of 10 pushes out the oldest.
                if (history.size() > 10) {
                    history.remove(history.size() - 1);
                }
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    saveHistory(filePath);
                }
            });
        }
    }

    // Writes all keywords as one '|'-separated line
    private static void saveHistory(String filePath) {
        // Nothing is written for an empty list, and the lock is released between this check and
        // the copy below.
        synchronized (history) {
            if (history.size() == 0)
                return;
        }

        if (FileUtils.createFile(filePath, 1)) {
            String savePath = "";

            synchronized (history) {
                // The copy is made under the lock so a concurrent addKeyword cannot change the
                // list mid-iteration.
                for (String keyword : history) {
                    savePath += keyword + "|";
                }
            }

            savePath += "\n";
            try {
                FileUtils.writeBytes(filePath, savePath.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
