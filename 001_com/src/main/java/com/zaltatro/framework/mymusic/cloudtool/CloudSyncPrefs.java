/*
 * Keeps a set of music-library ids under a single key in the private SharedPreferences file
 * my_fav_user_id: saveSyncId adds to the set, containsSyncId checks it and getSyncIds reads it.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashSet;
import java.util.Set;

public class CloudSyncPrefs {
    
    public static void saveSyncId(String musicLibId) {
        Context context = KGCommonApplication.getContext();
        SharedPreferences mPrefs = context.getSharedPreferences("my_fav_user_id",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Set<String> musicLibIds = getSyncIds();
        if (musicLibIds == null) {
            musicLibIds = new HashSet<String>();
        } else {
            // The stored set is copied before adding, since a set returned by getStringSet must
            // not be modified in place; commit then writes synchronously.
            musicLibIds = new HashSet<String>(musicLibIds);
        }
        musicLibIds.add(musicLibId);
        editor.putStringSet("CLOUD_SYNC_PLAYLIST_MUSICLIBID", musicLibIds);
        editor.commit();
    }

    public static boolean containsSyncId(String musicLibId) {
        Set<String> musicLibIds = getSyncIds();
        // A missing set, an empty id or "0" always gives false.
        if (musicLibIds != null && !TextUtils.isEmpty(musicLibId) && !"0".equals(musicLibId))
            return musicLibIds.contains(musicLibId);

        return false;
    }
    
    public static Set<String> getSyncIds(){
        Context context = KGCommonApplication.getContext();
        SharedPreferences mPrefs = context.getSharedPreferences("my_fav_user_id",
                            Context.MODE_PRIVATE);
        // Returns null, not an empty set, when nothing has been saved.
        return mPrefs.getStringSet("CLOUD_SYNC_PLAYLIST_MUSICLIBID", null);
    }

}
