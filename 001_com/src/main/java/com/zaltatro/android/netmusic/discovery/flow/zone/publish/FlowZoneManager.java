package com.zaltatro.android.netmusic.discovery.flow.zone.publish;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.FlowZoneCache;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.DynamicPost;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowZoneState;
import com.zaltatro.android.netmusic.discovery.video.media.VideoPublishRequest;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ThreadUtil2;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Holds the dynamics that the user wrote until the server took them, and sends them in the
 * background. Each step is posted as a {@link FlowZoneState} under the post's local id (its key):
 * 0 created, 1 sending, 2 failed (can be sent again), 5 sent, with the type the server gave.
 */
public class FlowZoneManager {

    private static final FlowZoneManager INSTANCE = new FlowZoneManager();

    private final Map<Long, PublishRequest> pending = new LinkedHashMap<>();

    public static FlowZoneManager getInstance() {
        return INSTANCE;
    }

    public void submit(PublishRequest request) {
        DynamicPost post = request.getPost();
        long localId = System.currentTimeMillis();
        post.setKey(localId);
        post.setStatus(0);
        synchronized (pending) {
            pending.put(localId, request);
        }
        EventBus.getDefault().post(new FlowZoneState(0, localId, post, 0));
        send(request);
    }

    /** Uploads and publishes a picked video in the background. */
    public void publish(final VideoPublishRequest request) {
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                request.publish();
            }
        });
    }

    /** Sends a failed post again. */
    public void markSending(long localId) {
        PublishRequest request;
        synchronized (pending) {
            request = pending.get(localId);
        }
        if (request != null) {
            send(request);
        }
    }

    public void removeZone(long localId) {
        synchronized (pending) {
            pending.remove(localId);
        }
    }

    /** Drops every post not yet sent; with deleteImages also the pictures kept for them. */
    public void clearCache(boolean deleteImages) {
        synchronized (pending) {
            pending.clear();
        }
        if (deleteImages) {
            FileUtils.deleteFiles(FlowZoneCache.getImageDir());
        }
    }

    private void send(final PublishRequest request) {
        final DynamicPost post = request.getPost();
        post.setStatus(1);
        EventBus.getDefault().post(new FlowZoneState(1, post.getKey(), post, 0));
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                PublishCallback callback = new PublishCallback();
                try {
                    RequestExecutor2.create().execute(request, callback);
                } catch (Exception e) {
                    callback.status = 0;
                }
                callback.getResponseData(null);
                boolean removed;
                synchronized (pending) {
                    // A post removed or cleared meanwhile is no longer shown.
                    removed = !pending.containsKey(post.getKey());
                    if (callback.status == 1) {
                        pending.remove(post.getKey());
                    }
                }
                if (removed) {
                    return;
                }
                if (callback.status == 1) {
                    post.setItemId(callback.dynamicId);
                    post.setStatus(5);
                    EventBus.getDefault().post(new FlowZoneState(5, post.getKey(), post, callback.zoneType));
                } else {
                    post.setStatus(2);
                    EventBus.getDefault().post(new FlowZoneState(2, post.getKey(), post, 0));
                }
            }
        });
    }

    /** Reads {status, data:{dynamic_id, type}}. */
    private static class PublishCallback extends AbsResponseCallback<Object> {
        int status;
        long dynamicId;
        int zoneType;

        @Override
        public void getResponseData(Object unused) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    dynamicId = data.optLong("dynamic_id");
                    zoneType = data.optInt("type");
                }
            } catch (Exception e) {
                status = 0;
            }
        }
    }
}
