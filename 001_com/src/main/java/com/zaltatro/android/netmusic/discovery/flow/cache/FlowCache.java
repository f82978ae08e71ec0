/*
 * Stores and reads named strings through CacheManager in a per-user directory, flow/<userId> under
 * the app's files directory. The two-argument forms use the logged-in user's id, and passing an
 * explicit id such as 0 gives a slot shared across accounts.
 */
package com.zaltatro.android.netmusic.discovery.flow.cache;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.FileHelper2;

public class FlowCache {

    public static void save(String name,String value){
        save(name, value, UserVipHelper.getLoginUserId());
    }

    public static String load(String name){
        return load(name, UserVipHelper.getLoginUserId());
    }

    public static String load(String name,long userId){
        // A fresh FileHelper2 is built on every call, so a load and a save with the same name and
        // userId reach the same directory.
        CacheManager cacheManager = CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "flow/" + userId));
        return cacheManager.read(name);
    }

    public static void save(String name,String value,long userId){
        CacheManager cacheManager = CacheManager.get(new FileHelper2(KGCommonApplication.getContext().getFilesDir(), "flow/" + userId));
        cacheManager.write(name,value);
    }
}
