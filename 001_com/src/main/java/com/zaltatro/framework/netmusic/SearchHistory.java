/*
 * Keeps recent search keywords in a shared in-memory list, mirrored to a text file, plus a lazily
 * loaded list of recommended channels. addKeyword and removeKeyword edit the list under its lock
 * and save on a TaskExecutor thread. historyArray is a snapshot rebuilt only by loadHistory and
 * when removeKeyword empties the list. loadHistory reads the file only while the list is empty.
 */
package com.zaltatro.framework.netmusic;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.search.util.SearchRecommendCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.netmusic.channel.ChannelItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SearchHistory {
    /**
     * addKeyword keeps it lowercase, most recent first, without duplicates and at most 50 long;
     * entries read from the file are added as they are.
     */
    public static ArrayList<String> history = new ArrayList<String>();
    /**
     * Can lag behind history, since addKeyword does not rebuild it.
     */
    public static String[] historyArray = new String[]{};

    public static ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();

    public static void loadHistory(final String filePath) {
        historyArray = new String[0];
        // Already loaded: only refresh the array copy
        synchronized (history) {
            int size = history.size();
            if (size > 0) {
                historyArray = new String[size];
                for (int i = 0; i < size; i++)
                    historyArray[i] = history.get(i);
                return;
            }
        }

        if (FileUtils.isFileExist(filePath)) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(new FileHelper2(filePath)),"UTF-8"));

                String line;
                while ((line = in.readLine()) != null) {
                    // split takes a regex, hence the escaped bar; trailing empty pieces are
                    // dropped, so a saved line "rock|jazz|" yields just "rock" and "jazz".
                    for (int i = 0; i < line.split("\\|").length; i++) {
                        synchronized (history) {
                            history.add(line.split("\\|")[i]);
                        }
                    }
                }
                in.close();
            } catch (UnsupportedEncodingException e1) {
                // On a read error historyArray stays empty, even if some keywords were already
                // added to the list.
                return;
            } catch (IOException e) {
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        synchronized (history) {
            int size = history.size();
            if (size > 0) {
                historyArray = new String[size];
                for (int i = 0; i < size; i++)
                    historyArray[i] = history.get(i);
                return;
            }
        }
    }
    public static void addKeyword(final String filePath, String title) {
        if (!TextUtils.isEmpty(title)) {
            final String keywordLowerCase = title.toLowerCase();
            synchronized (history) {
                if (history.contains(keywordLowerCase)) {
                    history.remove(keywordLowerCase);
                }
                history.add(0, keywordLowerCase);
                // Only one entry can be over the cap here: a full list of 50 plus a new keyword
                // becomes 51, and dropping the oldest restores 50.
                if (history.size() > 50) {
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

    public static void removeKeyword(String title) {
        if (!TextUtils.isEmpty(title)) {
            String keywordLowerCase = title.toLowerCase();
            
            synchronized (history) {
                if (history.contains(keywordLowerCase)) {
                    history.remove(keywordLowerCase);
                }
                // Emptying the list deletes the file; the save queued below then returns at once
                // if the list is still empty, so no file is recreated.
                if (history.size() <= 0) {
                    FileUtils.deleteFile(CommonConstants.SEARCH_HISTORY_PATH);
                    historyArray = new String[]{};
                }
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    saveHistory(CommonConstants.SEARCH_HISTORY_PATH);
                }
            });
        }
    }

    // Writes all keywords as one '|'-separated line
    private static void saveHistory(String filePath) {
        // An empty list is never written, so only removeKeyword's delete clears the history on
        // disk.
        synchronized (history) {
            if (history.size() == 0)
                return;
        }

        if (FileUtils.createFile(filePath, 1) ) {
            String savePath = "";

            // Each keyword is followed by '|', producing the single line that loadHistory splits
            // apart.
            synchronized (history) {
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

    public static void loadChannels() {
        Context context = KGCommonApplication.getContext();
        ArrayList<ArrayList<ChannelItem>> result = SearchRecommendCache.getRecommendLists(context);
        if (result.size() > 0){
            channels = result.get(0);
        }
    }

    public static ArrayList<ChannelItem> getChannels() {
        // Loads only while the list is empty, so an empty recommend cache is retried on each call.
        if (channels.size() > 0) {
            return channels;
        } else {
            loadChannels();
        }
        return channels;
    }
}
