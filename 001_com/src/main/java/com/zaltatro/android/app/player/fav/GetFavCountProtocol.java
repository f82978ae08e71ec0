/*
 * Requests favourite counts for a list of mix song ids as an RxJava Observable. fetchFavCount
 * joins the ids into one comma-separated string, builds signed query parameters and default
 * headers, and calls a one-method Retrofit interface. Gson turns the response into FavCountEntity,
 * with the per-song items under data.list. Retrofit's RxJava adapter sends nothing until the
 * returned Observable is subscribed.
 */
package com.zaltatro.android.app.player.fav;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.common.utils.EmptyUtils;

import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.Retrofit;

import rx.Observable;

public class GetFavCountProtocol {
    public static Observable<FavCountEntity> fetchFavCount(List<Long> ids) {
        // When EmptyUtils reports the list as empty, the method returns null rather than an
        // Observable, so callers must check before subscribing; otherwise a new Retrofit instance
        // is built on every call.
        if (!EmptyUtils.isNotEmpty(ids))
            return null;

        // Looks up the endpoint address for the config key, with a built-in fallback, and takes
        // the first entry of the returned array.
        String domain = NetworkUrls.getUrl(
                AppConfigKeys.LISTEN_PLAYERFRAGMENT_GET_SONG_FAV_COUNT,
                "https://gateway.music.example/count/v1/audio/mget_collect")[0];
        // The Retrofit base URL is the fixed EndpointCallFactory.BASE, while the looked-up address
        // goes to the EndpointCallFactory used as call factory; Gson converts the body.
        return new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(domain))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(FavCountApi.class)
                .requestFavCount(buildHeaders(), buildQueryParams(joinIds(ids)));
    }

    /**
     * Joins ids with commas and no spaces, e.g. [12, 34, 56] gives 12,34,56, and a null or empty
     * list gives the empty string. Each element is unboxed to long, so a null element throws
     * NullPointerException.
     */
    public static String joinIds(List<Long> ids) {
        StringBuilder idStr = new StringBuilder();
        if (ids != null && ids.size() != 0) {
            for (long id : ids) {
                // The builder is empty only before the first id, so a comma goes before every id
                // except the first.
                if (!TextUtils.isEmpty(idStr)) {
                    idStr.append(",");
                }
                idStr.append(id);
            }
        }
        return idStr.toString();
    }


    /**
     * Starts from the builder's defaults, adds the appid entry and the joined ids as mixsongids,
     * then signs; mixsongids is put before sign(), so it is present when signing runs.
     */
    public static Map<String, String> buildQueryParams(String mixIds) {
        return RequestParamsBuilder.create()
                .withDefaults()
                .with("appid")
                .put("mixsongids", mixIds)
                .sign()
                .build();
    }

    /**
     * Headers carry only the builder's default entries, with no signing step.
     */
    public static Map<String, String> buildHeaders() {
        return RequestParamsBuilder.create()
                .withDefaults()
                .build();
    }

    interface FavCountApi {
        /**
         * The relative path "." resolves to the base URL itself, so the GET goes there with the
         * given headers and query map.
         */
        @GET(".")
        Observable<FavCountEntity> requestFavCount(
                @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> queryMap);
    }


    public static class FavCountEntity implements PtcBaseEntity {

        @SerializedName("errcode")
        private Integer errcode;
        @SerializedName("errmsg")
        private String errmsg;
        @SerializedName("data")
        private DataBean data;
        @SerializedName("status")
        private Integer status;


        private byte[] rawData;

        public Integer getErrcode() {
            return errcode;
        }

        public void setErrcode(Integer errcode) {
            this.errcode = errcode;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public byte[] getRawData() {
            return rawData;
        }

        public void setRawData(byte[] raw) {
            this.rawData = raw;
        }

        public static class DataBean implements PtcBaseEntity {
            @SerializedName("list")
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public static class ListBean implements PtcBaseEntity {

                @SerializedName("mixsongid")
                private Long mixsongid;
                @SerializedName("count_text")
                private String countStr;
                @SerializedName("count")
                private Long count;
                @SerializedName("extid")
                private String extid;

                private long reqTime;

                public long getReqTime() {
                    return reqTime;
                }

                public void setReqTime(long reqTime) {
                    this.reqTime = reqTime;
                }

                public Long getMixsongid() {
                    return mixsongid;
                }

                public void setMixsongid(Long mixsongid) {
                    this.mixsongid = mixsongid;
                }

                public Long getCount() {
                    return count;
                }

                public String getCountStr() {
                    return countStr;
                }

                public void setCount(Long count) {
                    this.count = count;
                }

                public String getExtid() {
                    return extid;
                }

                public void setExtid(String extid) {
                    this.extid = extid;
                }
            }
        }
    }
}
