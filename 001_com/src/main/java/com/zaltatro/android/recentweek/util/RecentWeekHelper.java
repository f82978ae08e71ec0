package com.zaltatro.android.recentweek.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recentweek.RecentWeekCallback;
import com.zaltatro.android.recentweek.RecentWeekListener;
import com.zaltatro.android.recentweek.RecentWeekSwitchCallback;
import com.zaltatro.android.recentweek.VisitorLoadCallback;
import com.zaltatro.android.recentweek.entity.RecentSongInfo;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.android.recentweek.entity.RecentWeekData;
import com.zaltatro.android.recentweek.protocol.RecentSongRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.protocol.UserListApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.hw.app.fragment.repo.playlist.util.SongListUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Loads a user's recent week for the pages that show it: the summary (song count, cover, rank),
 * the week's songs, the visitors, and the listen-ranking switch. Requests run on TaskExecutor and
 * results come back on the main thread; after release nothing more is reported.
 */
public class RecentWeekHelper {
    private final Context context;
    private final RecentWeekCallback callback;
    private final RecentWeekSwitchCallback switchCallback;
    private final VisitorLoadCallback visitorCallback;
    private RecentWeekListener weekListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public RecentWeekHelper(Context context, RecentWeekCallback callback) {
        this(context, callback, null, null);
    }

    public RecentWeekHelper(Context context, RecentWeekSwitchCallback switchCallback) {
        this(context, null, switchCallback, null);
    }

    public RecentWeekHelper(Context context, RecentWeekListener weekListener) {
        this(context, null, null, null);
        this.weekListener = weekListener;
    }

    public RecentWeekHelper(Context context, RecentWeekCallback callback,
                            RecentWeekSwitchCallback switchCallback, VisitorLoadCallback visitorCallback) {
        this.context = context;
        this.callback = callback;
        this.switchCallback = switchCallback;
        this.visitorCallback = visitorCallback;
    }

    /** The week's summary of userId, to RecentWeekCallback.onLoaded; nothing on failure. */
    public void load(final long userId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RecentSongResult result = new RecentSongRequest(UserVipHelper.getLoginUserId(), userId, false)
                        .execute(new RecentSongResult());
                if (result.getStatus() != 1) {
                    return;
                }
                List<RecentSongInfo> infos = result.getSongInfos();
                int count = infos == null ? 0 : infos.size();
                String image = count > 0 ? infos.get(0).getImage() : null;
                final RecentWeekData data = new RecentWeekData(count, image, result.getRank());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(data);
                        }
                    }
                });
            }
        });
    }

    /** The rank comes with the week's summary. */
    public void loadRank(long userId) {
        load(userId);
    }

    /** userId's view of targetUserId's week, from the server; the day's list is cached. */
    public void loadRange(final long userId, final long targetUserId) {
        if (callback != null) {
            callback.onLoadStart();
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RecentSongResult result = new RecentSongRequest(userId, targetUserId, true)
                        .execute(new RecentSongResult());
                deliverSongs(result, callback == null ? null : callback.getPendingSongs());
            }
        });
    }

    /** The week of userId as cached today (offline); failure when there is none. */
    public void loadWeek(final long userId) {
        if (callback != null) {
            callback.onLoadStart();
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String json = RecentWeekPrefs.getValue(RecentWeekHelper2.buildKey(userId));
                RecentSongResult result = TextUtils.isEmpty(json) ? null : RecentSongParser.parseRecentSongs(json, false);
                deliverSongs(result, callback == null ? null : callback.getCachedSongs());
            }
        });
    }

    private void deliverSongs(RecentSongResult result, final ArrayList<KGSong> keep) {
        final ArrayList<KGSong> songs = result != null && result.getStatus() == 1 && result.getSongInfos() != null
                ? new ArrayList<KGSong>(SongListUtils.toKGSongs(result.getSongInfos())) : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null || callback.isInterrupted()) {
                    return;
                }
                if (songs == null) {
                    callback.onLoadFailed();
                    callback.onResult(false, null);
                    return;
                }
                if (keep != null) {
                    keep.clear();
                    keep.addAll(songs);
                }
                callback.onSongsLoaded(songs);
                callback.onCountChanged(songs.size());
                callback.onResult(true, songs);
            }
        });
    }

    /** One page (from 0) of the users who visited userId, to VisitorLoadCallback. */
    public void requestVisitors(final long userId, final int page) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserListResult result = UserListApi.fetchUserList(page, userId);
                final ArrayList<UserListEntry> users = result.isSuccess() && result.getUsers() != null
                        ? new ArrayList<UserListEntry>(result.getUsers()) : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (visitorCallback != null) {
                            visitorCallback.onVisitorsLoaded(users == null ? 0 : users.size(), users);
                        }
                    }
                });
            }
        });
    }

    /** Reads whether userId's listen ranking is open to others. */
    public void querySwitch(final long userId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final SwitchResponse response = sendSwitch(new SwitchRequest(userId, -1));
                post(new Runnable() {
                    @Override
                    public void run() {
                        reportSwitch(response.ok, response.open, 0);
                    }
                });
            }
        });
    }

    /** Opens or closes userId's listen ranking to others. */
    public void updateSwitch(final boolean open, final long userId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final SwitchResponse response = sendSwitch(new SwitchRequest(userId, open ? 1 : 0));
                post(new Runnable() {
                    @Override
                    public void run() {
                        reportSwitch(response.ok, open, 1);
                    }
                });
            }
        });
    }

    /** failType 0 for a read, 1 for a set that did not go through. */
    private void reportSwitch(boolean ok, boolean open, int failType) {
        if (switchCallback != null) {
            if (ok) {
                switchCallback.onSwitchResult(open);
            } else {
                switchCallback.onFail(failType);
            }
        }
        if (weekListener != null) {
            if (ok) {
                weekListener.onWeekChanged(open);
            } else {
                weekListener.onActionClicked(failType);
            }
        }
    }

    private SwitchResponse sendSwitch(SwitchRequest request) {
        SwitchResponse response = new SwitchResponse();
        try {
            RequestExecutor2.create().execute(request, response);
            response.getResponseData(null);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /** No result is reported after this. */
    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void post(Runnable r) {
        if (!released) {
            mainHandler.post(r);
        }
    }

    /**
     * The listen-ranking privacy setting: with open -1 it is only read, else set to open (0 or 1).
     * The reply is {status, data:{open}}.
     */
    private static class SwitchRequest extends ProtocolRequest {
        private final long userId;
        private final int open;

        SwitchRequest(long userId, int open) {
            this.userId = userId;
            this.open = open;
            Hashtable<String, Object> query = new Hashtable<String, Object>();
            query.put("userid", userId);
            setParams(query);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICHUB_URL_SETPRIVACY;
        }

        @Override
        public String getRequestType() {
            return open < 0 ? "GET" : "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            if (open < 0) {
                return null;
            }
            try {
                JSONObject body = new JSONObject();
                body.put("userid", userId);
                body.put("token", UserVipHelper.getToken());
                body.put("type", "listen_rank");
                body.put("open", open);
                return new StringEntity(body.toString(), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static class SwitchResponse extends AbsResponseCallback<Object> {
        boolean ok;
        boolean open;

        @Override
        public void getResponseData(Object result) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                ok = json.optInt("status") == 1;
                JSONObject data = json.optJSONObject("data");
                open = data != null && data.optInt("open") == 1;
            } catch (Exception e) {
                ok = false;
            }
        }
    }
}
