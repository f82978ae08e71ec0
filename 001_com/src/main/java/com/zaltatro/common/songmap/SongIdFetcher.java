/*
 * Maps a list of song ids to other song ids by querying a remote endpoint in batches and returning
 * one merged result. fetchSongIds splits the input and runs each batch through an RxJava pipeline
 * whose queryBatch builds a signed GET request through the Retrofit SongIdApi and parses the
 * reply; it then blocks until the batches report in. Batches share three objects guarded by the
 * result monitor: the SongIdResult, a BatchState with per-batch done flags and a failure flag, and
 * a SparseArray of per-batch id lists keyed by batch index. Any failed batch makes the result
 * status 0; otherwise the lists are joined in batch order with status 1.
 */
package com.zaltatro.common.songmap;

import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.ListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class SongIdFetcher {
    private final Retrofit retrofit;
    private static volatile SongIdFetcher instance; // volatile 防止DCL问题
    private final static String logTag = "com.zaltatro.common.u.b";

    /**
     * Lazily creates the single shared instance with double-checked locking. The second null check
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static SongIdFetcher getInstance() {
        if (instance == null) {
            synchronized (SongIdFetcher.class) {
                if (instance == null)
                    instance = new SongIdFetcher();
            }
        }
        return instance;
    }

    /**
     * The Gson converter turns each response body into a JsonObject, and the RxJava call adapter
     * is registered on the builder. Every request path resolves against this base URL.
     */
    private SongIdFetcher() {
        retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl("https://music-api.example/")
            .build();
    }

    /**
     * Shared progress of one fetchSongIds call. batchDone[i] becomes true when batch i has
     * finished, whether it succeeded or not, and finished becomes true as soon as any batch fails.
     */
    private class BatchState {
        public int batchCount;
        public Boolean[] batchDone;

        public boolean finished;
        
        public BatchState(int count) {
            this.batchCount = count;
            this.batchDone = new Boolean[count];
            // A new Boolean[] starts as nulls, so every slot is set to false here. A null left in
            // place would throw NullPointerException when allBatchesDone unboxes it.
            for (int i = 0; i < count; ++i) {
                this.batchDone[i] = false;
            }
        }
    }

    /** 设置per-batch元素数目的上限 */
    private static int MAX_BATCH_SIZE = 50;

    /**
     * 分批查询映射后的歌曲id，任一批次失败则整体失败
     */
    public SongIdResult fetchSongIds(List<Long> mixSongIds) {
        // Null or empty input returns null rather than a SongIdResult, so callers must check for
        // null.
        if (mixSongIds == null || mixSongIds.size() == 0) {
            return null;
        }

        final SongIdResult result = new SongIdResult();
        final List<List<Long>> batches = new ArrayList<>();
        // A list of at most MAX_BATCH_SIZE ids goes as a single batch. For example, 50 ids stay
        // one batch, while 51 are handed to the partition call.
        if (mixSongIds.size() > MAX_BATCH_SIZE) {
            batches.addAll(ListUtils.partition(mixSongIds, MAX_BATCH_SIZE));
        } else {
            batches.add(mixSongIds);
        }

        // 各批次的完成状态
        final BatchState batchState = new BatchState(batches.size());
        // 映射后的歌曲id，按照批次，放在这里
        final SparseArray<List<Long>> retSongIds = new SparseArray<List<Long>>();

        for (int i = 0; i < batches.size(); ++i) {
            final int batchIndex = i;
            final List<Long> batchIds = batches.get(batchIndex);

            // Schedulers.immediate() runs the map on the calling thread. As a result, subscribe()
            // returns only after queryBatch has finished, and the batches are queried one after
            // another.
            Observable.just(batchIds).subscribeOn(Schedulers.immediate())
                .map(new Func1() {
                    public Object call(Object o) {
                        return queryBatch((List<Long>) o);
                    }

                    /**
                     * 发出query请求
                     */
                    public Boolean queryBatch(List<Long> batchIds) {
                        SongIdApi api = retrofit.create(SongIdApi.class);

                        // Joins the batch's ids with commas for the ids parameter, so [3, 7, 9]
                        // becomes "3,7,9".
                        StringBuilder sb = new StringBuilder();
                        for (Long mixSongId : batchIds) {
                            if (sb.length() > 0)
                                sb.append(',');
                            sb.append(mixSongId);
                        }

                        // Stays null if the request throws IOException, which the block below then
                        // reports as an empty response with error code -2.
                        Response<JsonObject> obs = null;
                        try {
                            int appId = Integer.parseInt(ConfigManager2.getInstance()
                                    .getString(ListenConfigKeys.listenUsersdkparamAppid));
                            String appKey = ConfigManager2.getInstance()
                                    .getString(ListenConfigKeys.listenUsersdkparamAppkey);
                            int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                            // clienttime is in whole seconds. The same string is sent as a
                            // parameter and fed into the key hash, so both must come from this one
                            // value.
                            String time = String.valueOf(System.currentTimeMillis() / 1000);

                            obs = api.queryMap(RequestParamsBuilder.create()
                                    .put("appid", appId)
                                    .put("userid", UserVipHelper.getLoginUserId())
                                    .put("token", UserVipHelper.getTokenOrCloud())
                                    .put("clientver", version)
                                    .put("clienttime", time)
                                    .put("key", CodeUtils.buildHash(appId, appKey, version, time))
                                    .put("ids", sb.toString())
                                    .put("business", DisplayUtils.getBusiness(KGCommonApplication.getContext()))
                                    .put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()))
                                    .build()).execute();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        // 防止result内容被不同的线程同时读写
                        synchronized (result) {
                            try {
                                // A non-null body with status 1 stores its parsed ids under
                                // batchIndex. Any other status keeps the server's error_code and
                                // error_msg, a parse failure sets error code -1, and a missing
                                // response sets -2. Every failure also sets finished.
                                if (obs != null && obs.body() != null) {
                                    // The Gson JsonObject is serialised back to text and then
                                    // parsed again with org.json.
                                    String json = obs.body().toString();
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        if (jsonObject.optInt("status") == 1) {
                                            List<Long> batchResult = new ArrayList<>();
                                            JSONObject data = jsonObject.optJSONObject("data");
                                            if (data != null) {
                                                JSONArray results = data.optJSONArray("results");
                                                for (int j = 0; results != null && j < results.length(); ++j) {
                                                    JSONObject songItem = results.optJSONObject(j);
                                                    if (songItem != null) {
                                                        Object obj = songItem.optString("kg_song_id");
                                                        // A non-numeric kg_song_id throws
                                                        // NumberFormatException. This fails the whole batch
                                                        // through the catch below rather than skipping the
                                                        // one item.
                                                        Long longObj = Long.parseLong((String) obj);
                                                        batchResult.add(longObj);
                                                    }
                                                }
                                            }

                                            // Stored under its batch index so the merge can
                                            // rebuild input order. A status-1 reply with no data
                                            // or no results stores an empty list.
                                            retSongIds.put(batchIndex, batchResult);
                                        } else {
                                            // batch结果中有一个失败了，整个都算是失败
                                            result.setStatus(0);
                                            batchState.finished = true;

                                            result.setErrorCode(jsonObject.optInt("error_code"));
                                            result.setErrorMessage(jsonObject.optString("error_msg"));
                                        }
                                    } catch (JSONException | NumberFormatException exp) {
                                        exp.printStackTrace();
                                        batchState.finished = true;
                                        result.setStatus(0);
                                        result.setErrorCode(-1);
                                        result.setErrorMessage("JSON解析出错");
                                    }
                                } else {
                                    batchState.finished = true;
                                    result.setStatus(0);
                                    result.setErrorCode(-2);
                                    result.setErrorMessage("返回为空");
                                }
                            } finally {

                                /// 不管整体fetch成功与否，都把当前的批次记录下来
                                batchState.batchDone[batchIndex] = true;
                                // Wakes the waiting caller. This runs inside synchronized
                                // (result), because notify requires the monitor to be held.
                                result.notify();// 通知已完成
                            }

                            DebugLog.log(logTag, "getMappedSongId io : " + Thread.currentThread().getId());
                        }
                        return true;
                    }

                }).subscribe();
        }

        synchronized (result) {
            // 一直阻塞 直到每个批次都结束了或者有批次失败
            while (!allBatchesDone(batchState.batchDone) && !batchState.finished) {
                try {
                    // wait() releases the monitor until a batch calls notify. The enclosing loop
                    // re-checks both conditions after each wake-up, and an interrupt is only
                    // printed before waiting again.
                    result.wait();
                } catch (InterruptedException exp) {
                    exp.printStackTrace();
                }
            }
        }

        // At this point either some batch failed or every batch is done. On success every batch
        // stored a list, so each retSongIds.get(i) in the merge finds one.
        if (batchState.finished) {
            result.setStatus(0);
        } else {
            /// 合并结果
            List<Long> songIds = new ArrayList<Long>();
            // Walks batch indices in order, so the merged ids follow the input order: batch 0's
            // ids, then batch 1's, and so on.
            for (int i = 0; i < batches.size(); ++i) {
                List<Long> success = retSongIds.get(i);
                songIds.addAll(success);
            }
            result.setSongIds(songIds);
            result.setStatus(1);
        }
        return result;
    }

    /**
     * 所有批次是否都执行完毕了
     */
    private boolean allBatchesDone(Boolean[] batchDone) {
        // Returns false on the first unfinished batch. fetchSongIds always passes at least one
        // slot.
        for (boolean done : batchDone) {
            if (!done) {
                return false;
            }
        }

        return true;
    }

    /**
     * Retrofit builds this interface. queryMap sends a GET to v1/hifi/map_query with each map
     * entry as a query parameter, and fetchSongIds runs it synchronously with execute().
     */
    interface SongIdApi {
        @GET("v1/hifi/map_query")
        Call<JsonObject> queryMap(@QueryMap Map<String, String> params);
    }

}
