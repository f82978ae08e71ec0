package com.zaltatro.android.netmusic.album.hbshare;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.netmusic.album.hbshare.callback.HbShareListener;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareEvent;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareInfo;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPackageResult;
import com.zaltatro.android.netmusic.album.hbshare.entity.SingerRedPackagesEntity;
import com.zaltatro.android.netmusic.album.hbshare.entity.RedPacketSinger;
import com.zaltatro.android.netmusic.album.hbshare.host.FragmentHost;
import com.zaltatro.android.netmusic.album.hbshare.presenter.RedPacketContract;
import com.zaltatro.android.netmusic.album.hbshare.presenter.RedPacketPresenterImpl;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;
import com.zaltatro.framework.database.singer.SongSingerDao;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The red packet entry of a page (the singer page: SOURCE_SINGER). It is the view of
 * RedPacketPresenterImpl: it asks for the singer's red packets once it knows the
 * singer and the page is bound, and tells the page (HbShareEvent) when a red packet was got,
 * which follows the singer. The presenter's requests are released with the page.
 */
public class HbShareHelper implements RedPacketContract.View2 {
    public static final int SOURCE_SINGER = 1;
    /** A page other than the singer's (a song's comments): the singer comes from its host or its song. */
    public static final int MODE_DEFAULT = 0;

    private final Context context;
    private final int source;
    private RedPacketContract.Presenter presenter;
    private View rootView;
    private long singerId;
    private HbShareListener listener;
    private LocationViewDelegate locationDelegate;
    private SingerRedPackagesEntity redPackages;
    private boolean loading;
    private long loadingId;
    private boolean resumed;
    private int currentTab;
    private FragmentHost host;
    private String requestHash;

    public HbShareHelper(Context context, int source) {
        this.context = context;
        this.source = source;
    }

    public void init() {
        setPresenter(new RedPacketPresenterImpl());
    }

    @Override
    public void setPresenter(RedPacketContract.Presenter presenter) {
        this.presenter = presenter;
        presenter.attachView(this);
    }

    /** The page's root view; the red packets are asked for once it is bound. */
    public void bindView(View view) {
        rootView = view;
        loadRedPackages();
    }

    public void setSingerId(long singerId) {
        boolean changed = this.singerId != singerId;
        this.singerId = singerId;
        if (changed) {
            redPackages = null;
            loadRedPackages();
        }
    }

    /** The page that shows the entry; its singer, when it knows one, is the singer asked for. */
    public void setHost(FragmentHost host) {
        this.host = host;
        loadRedPackages();
    }

    /** The hash of the song the page is about; its first singer is asked for when the page names none. */
    public void setRequestHash(String hash) {
        this.requestHash = hash;
        loadRedPackages();
    }

    public void setListener(HbShareListener listener) {
        this.listener = listener;
    }

    /** The page's locate button, which the entry keeps clear of. */
    public void setLocationDelegate(LocationViewDelegate locationDelegate) {
        this.locationDelegate = locationDelegate;
    }

    public void onTabChanged(int tab) {
        currentTab = tab;
    }

    public void onFragmentResume() {
        resumed = true;
    }

    public void onFragmentPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroyView() {
        rootView = null;
        locationDelegate = null;
    }

    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter.detachView();
        }
        listener = null;
    }

    private void loadRedPackages() {
        long id = getSingerId();
        if (presenter != null && rootView != null && id > 0L && redPackages == null && !loading) {
            loading = true;
            loadingId = id;
            presenter.loadSingerRedPackages(id);
        }
    }

    private long getSingerId() {
        if (listener != null) {
            HbShareInfo info = listener.getShareInfo();
            if (info != null && info.singerId > 0L) {
                return info.singerId;
            }
        }
        if (singerId <= 0L && host != null) {
            RedPacketSinger singer = host.getSingerInfo();
            if (singer != null && singer.singerId > 0L) {
                return singer.singerId;
            }
        }
        if (singerId <= 0L && requestHash != null && requestHash.length() > 0) {
            List<Integer> singerIds = SongSingerDao.querySingerIds(requestHash, 0L, 0L);
            if (!singerIds.isEmpty()) {
                return singerIds.get(0);
            }
        }
        return singerId;
    }

    @Override
    public void showSingerRedPackages(SingerRedPackagesEntity entity) {
        loading = false;
        if (loadingId != getSingerId()) {
            redPackages = null;
            loadRedPackages();
            return;
        }
        redPackages = entity;
    }

    @Override
    public void showSingerError(SingerRedPackagesEntity entity) {
        loading = false;
        redPackages = null;
        if (loadingId != getSingerId()) {
            loadRedPackages();
        }
    }

    /** A red packet was got, and the singer followed with it. */
    @Override
    public void showRedPacketSuccess() {
        EventBus.getDefault().post(new HbShareEvent(getSingerId()));
    }

    @Override
    public void showStatusSuccess() {
        EventBus.getDefault().post(new HbShareEvent(getSingerId()));
    }

    @Override
    public void showRedPacketResult(RedPackageResult result) {
    }

    @Override
    public void showRedPacketError(RedPackageResult result) {
    }

    @Override
    public void showAuthors(List<AuthorDetail> details) {
    }

    @Override
    public void showCollection(ResponseBean main) {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void setLoading(boolean loading) {
    }
}
