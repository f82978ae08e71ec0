/*
 * Maintains a set of activity room ids merged from three sources: a built-in list, the ids saved
 * from the last request in shared preferences, and a comma-separated config value. The singleton
 * fills the set once when it is first created. requestRoomIds later swaps the previously saved ids
 * for a newly fetched list and persists that list for the next start.
 */
package com.zaltatro.fanxing;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.util2.SpUtils;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;
import com.zaltatro.fanxing.pro.imp.ActivityRoomIdsProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveRoomIdManager {
    private static final ConfigKey[] configKeys = {FanxingConfigKeys.liveRoomConfigKey1, FanxingConfigKeys.liveRoomConfigKey2, FanxingConfigKeys.liveRoomConfigKey3, FanxingConfigKeys.liveRoomConfigKey4, FanxingConfigKeys.liveRoomConfigKey5, FanxingConfigKeys.liveRoomConfigKey6, FanxingConfigKeys.liveRoomConfigKey7};
    private static volatile LiveRoomIdManager instance;
    private static final int[] presetRoomIds = {1506492, 1506493, 1506494, 1506495, 1506496, 1506497, 1506498, 1506510, 1506512, 1506513, 1506514, 1506516, 1506517, 1506518, 1506519, 1083824, 1084198, 1084201, 1084202, 1084203};
    private Gson gson = new Gson();
    private volatile boolean loaded;
    /**
     * Remembers which entries of roomIds came from the request, so a later response can remove
     * those before adding its own.
     */
    private List<Integer> savedRoomIds = new ArrayList<>();
    /**
     * A set, so an id that appears in several sources is held once.
     */
    private Set<Integer> roomIds = new HashSet<>();

    public static LiveRoomIdManager getInstance() {
        if (instance == null) {
            synchronized (LiveRoomIdManager.class) {
                if (instance == null) {
                    instance = new LiveRoomIdManager();
                    // Loading runs once, by the thread that creates the instance.
                    instance.loadRoomIds();
                }
            }
        }
        return instance;
    }

    // Collects the preset ids, the ids saved from the last request and the ids from the config.
    private void loadRoomIds() {
        for (int i : presetRoomIds) {
            this.roomIds.add(i);
        }
        try {
            String savedJson = (String) SpUtils.getValue(KGCommonApplication.getContext(), "key_kglive_activity_room_id_data", "");
            if (!TextUtils.isEmpty(savedJson)) {
                // Parsed with Gson into a list of integers; a malformed value throws, the outer
                // catch drops it, and only the preset ids remain from the steps so far.
                List<Integer> list = (List) this.gson.fromJson(savedJson, new TypeToken<List<Integer>>() {
                }.getType());
                if (list != null) {
                    this.savedRoomIds = list;
                    for (Integer num : this.savedRoomIds) {
                        this.roomIds.add(num.intValue());
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // An empty config value splits into one empty string. Its parse throws, and so does
            // any non-numeric entry; each such entry is skipped and the remaining ones still load.
            String[] split = ConfigManager2.getInstance().getString(FanxingConfigKeys.activityRoomIds).split(",");
            if (split.length <= 0) {
                return;
            }
            for (String roomId : split) {
                try {
                    this.roomIds.add(Integer.parseInt(roomId));
                } catch (NumberFormatException e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public void requestRoomIds() {
        new ActivityRoomIdsProtocol(KGCommonApplication.getContext()).load(new ResultListener(String.class) {
            @Override
            public void deliver(Object data, long time) {
                handleRoomIds((String) data, time);
            }

            public void handleRoomIds(String json, long time) {
                try {
                    List<Integer> list = (List) LiveRoomIdManager.this.gson.fromJson(json, new TypeToken<List<Integer>>() {
                    }.getType());
                    if (list != null) {
                        // Example: with saved ids [1, 2] and a response [2, 3], ids 1 and 2 are
                        // removed, then 2 and 3 are added, and [2, 3] becomes the saved list.
                        LiveRoomIdManager.this.roomIds.removeAll(LiveRoomIdManager.this.savedRoomIds);
                        LiveRoomIdManager.this.roomIds.addAll(list);
                        LiveRoomIdManager.this.savedRoomIds = list;
                        // The raw response text is stored, in the same form loadRoomIds reads back
                        // on the next start.
                        SpUtils.putValue(KGCommonApplication.getContext(), "key_kglive_activity_room_id_data", json);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int code, String message, ErrorResponse errorResponse) {
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
