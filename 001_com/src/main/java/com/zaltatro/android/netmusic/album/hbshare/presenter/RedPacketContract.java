/*
 * Pairs the presenter and view interfaces of the red-packet screen, so each side depends only on
 * the other's interface. The presenter starts loads, claims and status polls. The view receives
 * each outcome through its own show call for success, error or empty results, plus a loading flag.
 */
package com.zaltatro.android.netmusic.album.hbshare.presenter;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageEntity;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageResult;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketSinger;
import com.zaltatro.android.netmusic.album.hbshare.entity.SingerRedPackagesEntity;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;

import java.util.List;

public class RedPacketContract {
    public interface Presenter extends BasePresenter<View2> {
        void fetchRedPacket(RedPackageEntity entity, RedPacketSinger info);

        /**
         * In the implementation, this is true only while no claimed packet is held.
         */
        boolean canRetry();

        /**
         * The delay is in seconds. The implementation runs one status query after it and replaces
         * any query still pending.
         */
        void scheduleQuery(RedPackageEntity entity, long delaySecond);

        void loadSingerRedPackages(long singerId);

        void loadAuthors(String tagIds);

        /**
         * Called when the screen goes away; the implementation also asks the server to delete a
         * packet that is still held.
         */
        void release();
    }

    public interface View2 extends BaseView<Presenter> {
        void showAuthors(List<AuthorDetail> details);

        void showRedPacketResult(RedPackageResult result);

        /**
         * Can receive null when the request failed without any result.
         */
        void showRedPacketError(RedPackageResult result);

        void showSingerRedPackages(SingerRedPackagesEntity enity);

        void showSingerError(SingerRedPackagesEntity entity);

        void showCollection(ResponseBean main);

        void showEmpty();

        void showRedPacketSuccess();

        void showStatusSuccess();

        void setLoading(boolean loading);
    }

}
