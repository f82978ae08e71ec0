package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportResult;

import java.util.HashMap;

public class ImportContract {
    /**
     * waitForFirstStart runs as each fetch starts. onMatched follows the fee check. onError fires when no
     * queued URL is left to try.
     */
    public interface ImportResultCallback {
        void onMatched(ImportResult result, HashMap<String, Integer> matchedSongs, HashMap<String,
                Integer> failedSongs, boolean allowed);

        void waitForFirstStart();

        void onError(int errorCode, String errMsg);
    }

    /**
     * Import steps driven by a playlist URL.
     */
    public interface  ViewCallback{
        void onStart();
        void onImportSuccess(String url);
        void onImportFailed(String url);
    }

}
