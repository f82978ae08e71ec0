package com.zaltatro.hw.biz.repo.data;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneRecommendRepository;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.RecommRepository;
import com.zaltatro.hw.biz.repo.api.MagazineApi;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecomm;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.hw.biz.repo.entity.RecommReqParam;
import com.zaltatro.hw.biz.repo.impl.HifiAlbumRepository;
import com.zaltatro.hw.biz.repo.response.JsonFlagResponse;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Network-backed recommend page: the music library's recommend answer gives the banners and best
 * albums; the Hi-Res section takes the first page of the Hi-Res album list, the magazine section
 * the first three magazines of the recommend category; the playlists are the first five of the
 * recommended lists (the playlist page shows the ones after them).
 */
public class RecommRepositoryImpl implements RecommRepository {

    /** As many as each album section of the recommend page shows. */
    private static final int HIRES_PAGE_SIZE = 6;
    /** The page shows exactly three magazines. */
    private static final int MAGAZINE_COUNT = 3;
    /** MagazineFragment's recommend category. */
    private static final int MAGAZINE_CATEGORY_RECOMMEND = 1;

    @Override
    public HiFiRepoRecomm getRecommend(RecommReqParam param) throws ConnectTimeoutException {
        JsonFlagResponse response = new JsonFlagResponse();
        try {
            RequestExecutor2.create().execute(new YuekuRecommendRequest(), response);
            response.getResponseData(null);
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
        if (response.data == null) {
            return null;
        }
        HiFiRepoRecomm recomm;
        try {
            recomm = new HiFiRepoRecomm(new JSONObject(response.data));
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
        try {
            List<HifiAlbum> hires = new HifiAlbumRepository().queryHifiAlbums(1, HIRES_PAGE_SIZE, 0);
            if (hires != null) {
                recomm.hiresAlbums.addAll(hires);
            }
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        }
        List<MagazineEntity> magazines = new MagazineApi().fetchMagazines(1, MAGAZINE_COUNT,
                MAGAZINE_CATEGORY_RECOMMEND, null, 0L);
        if (magazines != null) {
            recomm.magazines.addAll(magazines);
        }
        return recomm;
    }

    @Override
    public List<HiFiRepoRecommPlayList> getPlaylists(HifiDataSource dataSource) {
        return new SceneRecommendRepository().getHiFiRecommendLists(dataSource, 0, 4);
    }

    /** GET of the music library's recommend answer ({"info": {"best_album": [...], "banner": [...]}}). */
    private static class YuekuRecommendRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "yueku_recommend";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_VIPERHIFI_YUEKU_RECOMMEND;
        }
    }
}
