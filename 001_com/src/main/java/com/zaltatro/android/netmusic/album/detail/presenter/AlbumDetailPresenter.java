/*
 * Drives an album detail screen. loadDetail fetches the album and its songs on an IO thread
 * through the union protocol. On the main thread, applyEntity turns the response into an
 * AlbumDetailInfo2 and a KGMusicForUI list and pushes both to the AlbumSongsView. When the album's
 * privilege has bit 2 or 8 set and fees are enabled, loadBuyInfo then asks for the album price and
 * sends the album to the view again. onShareClick does nothing until albumInfo is set, so it
 * depends on an earlier successful load; each load clears albumInfo at its start.
 */
package com.zaltatro.android.netmusic.album.detail.presenter;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.netmusic.album.detail.entity.AlbumDetailInfo2;
import com.zaltatro.android.netmusic.album.detail.ui.AlbumBaseDetailFragment;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumSongsView;
import com.zaltatro.android.netmusic.album.protocol.AlbumDetailUnionProtocol;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumDetailPresenter implements AlbumDetailListener
{
    /**
     * Supplies the Context, string resources, source path and progress dialog; onShareClick checks
     * it for null, but the load paths use it without a check.
     */
    private AlbumBaseDetailFragment fragment;
    /**
     * Receives every result: showAlbum for album data, and showSongs with a success flag plus the
     * song list.
     */
    private AlbumSongsView viewCallback;

    /**
     * onShareClick cancels the previous share subscription before it starts another; the detail
     * and buy subscriptions are kept here but are not cancelled in this class.
     */
    private Subscription detailSubscription;
    private Subscription buySubscription;
    private Subscription shareSubscription;

    private boolean loading = false;

    private int albumId;
    private String userId;
    private String userToken;

    private List<KGMusicForUI> musicList;
    /**
     * Null before the first load and again from the start of each load until applyEntity succeeds;
     * while it is null, share clicks return early.
     */
    private AlbumDetailInfo2 albumInfo = null;
    private int lastState = -1;
    boolean fromNet = false;

    public AlbumDetailPresenter(AlbumBaseDetailFragment fragment, AlbumSongsView callback, int albumId, String userId, String userToken)
    {
        this.fragment = fragment;
        this.viewCallback = callback;
        this.albumId = albumId;
        this.userId = userId;
        this.userToken = userToken;
    }

    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public void loadDetail(final boolean isPlayWhenFinished)
    {
        loading = isPlayWhenFinished;

        // With a non-positive id no request is made, and after 500 ms the view gets
        // showSongs(true, null, false), which is a success flag with no list. The no-argument
        // Handler binds to the calling thread's Looper, so this must be called on a thread that
        // has one.
        if (albumId <= 0)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewCallback.showSongs(true,null,false);
                }
            },500);
            return;
        }

        // Cleared before the fetch so that a share click during loading stops early instead of
        // sharing the previous album.
        albumInfo = null;

        detailSubscription = Observable.fromCallable(new Callable<AlbumDetailUnionProtocol.BaseEntity>() {
            @Override
            public AlbumDetailUnionProtocol.BaseEntity call() throws Exception {
                AlbumDetailUnionProtocol protocol = new AlbumDetailUnionProtocol(userId, userToken);
                return protocol.fetchDetail(albumId, isPlayWhenFinished, true, 1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumDetailUnionProtocol.BaseEntity>() {
                    @Override
                    public void call(AlbumDetailUnionProtocol.BaseEntity entity) {
                        // A response missing data or album_info and a thrown error both end in the
                        // same empty failure page.
                        if (!applyEntity(entity)) viewCallback.showSongs(false,null,false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        viewCallback.showSongs(false,null,false);
                    }
                });
    }

    private void loadBuyInfo()
    {
        // The empty string only triggers the chain; because of subscribeOn, the map that does the
        // request runs on an IO thread.
        buySubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, MusicFeesResponse>() {
                    @Override
                    public MusicFeesResponse call(Object o) {
                        MediaItemEntity item = new MediaItemEntity();
                        // The single request item names the album by albumId in both the album-id
                        // and song-id fields, with type "album" and an empty hash.
                        item.setAlbumId(String.valueOf(albumId));
                        item.setType("album");
                        item.setSongId(albumId);
                        item.setHash("");
                        List<MediaItemEntity> itemList = new ArrayList<>(1);
                        itemList.add(item);
                        ModuleInfo moduleInfo = new ModuleInfo();
                        moduleInfo.module = fragment.getResources().getString(com.zaltatro.viper.R.string.kg_album_buy);
                        moduleInfo.type = "album";
                        BuyRequester requester = new BuyRequester();
                        return requester.request(moduleInfo, "buy", 0, itemList, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicFeesResponse>() {
                    @Override
                    public void call(MusicFeesResponse musicFeesResponse) {
                        // The price is attached only when the status is 1 and the first fee song
                        // is non-null, but showAlbum is called again in every case, so the view
                        // refreshes even without a price.
                        if (musicFeesResponse != null && musicFeesResponse.getStatus() == 1)
                        {
                            List<FeeSong> list = musicFeesResponse.getFeeSongs();
                            if (list != null && !list.isEmpty() && list.get(0) != null)
                                albumInfo.setPrice(list.get(0));
                        }

                        viewCallback.showAlbum(albumInfo,false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged in debug builds; the view keeps the album as
                        // first shown, without a price.
                        if (DebugLog.isDebug) DebugLog.log("AlbumDetail",
                                "get playlist net fail,reason:" + (throwable != null ? throwable.getMessage() : "throwable is null"));
                    }
                });
    }



    /**
     * Copies the record field by field; singer id and singer name go through the helpers below so
     * that author data takes priority over the record's single-singer fields.
     */
    private AlbumDetailInfo2 toAlbumInfo(HifiAlbum albumDetail) {
        AlbumDetailInfo2 albumInfo = new AlbumDetailInfo2();
        albumInfo.setAlbumId(albumDetail.getAlbum_id());
        albumInfo.setAlbumName(albumDetail.getAlbum_name());
        albumInfo.setCover(albumDetail.getSizableCover());
        albumInfo.setSingerId(getSingerId(albumDetail));
        albumInfo.setSingerName(getSingerNames(albumDetail));
        albumInfo.setIntro(albumDetail.getIntro());
        albumInfo.setPublishStatus(albumDetail.getIs_publish());
        albumInfo.setPublishDate(albumDetail.getPublish_date());
        albumInfo.setAuthors(albumDetail.getAuthors());
        albumInfo.setPrivilege(albumDetail.getPrivilege());
        albumInfo.setType(albumDetail.getType());
        albumInfo.setLanguage(albumDetail.getLanguage());
        albumInfo.setPublishCompany(albumDetail.getPublish_company());
        albumInfo.setQuality(albumDetail.getQuality());
        albumInfo.setAudioTotal(albumDetail.getAudioTotal());
        albumInfo.setTags(albumDetail.getAlbumDisplayTags());
        albumInfo.setShortIntro(albumDetail.getShortIntroV2());
        return albumInfo;
    }

    /**
     * Example: authors with ids 7 and 9 give 7; no authors give getSingerid(); a null record gives
     * 0.
     */
    private int getSingerId(HifiAlbum albumDetail) {
        if (albumDetail != null && albumDetail.getAuthors() != null && !albumDetail.getAuthors().isEmpty()) {
            return albumDetail.getAuthors().get(0).authorId;
        }
        return albumDetail != null ? albumDetail.getSingerid() :0;
    }

    /**
     * Example: authors A, B, C give "A、B、C" and a single author gives its own name; with no
     * authors, singername is used when non-empty and author_name otherwise.
     */
    private String getSingerNames(HifiAlbum albumDetail) {
        if (albumDetail == null) {
            return null;
        }
        List<AuthorInfo> authors = albumDetail.getAuthors();
        if (authors != null && authors.size() > 0) {
            if (authors.size() == 1) {
                return authors.get(0).authorName;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(authors.get(0).authorName);
            for (int i = 1; i < authors.size(); i++) {
                sb.append("、");
                sb.append(authors.get(i).authorName);
            }
            return sb.toString();
        }
        return !TextUtils.isEmpty(albumDetail.getSingername()) ? albumDetail.getSingername() : albumDetail.getAuthor_name();
    }

    /**
     * 保存专辑相关所有数据
     * @return 是否赋值完成，false需要在调用处加载空页面
     */
    private boolean applyEntity(AlbumDetailUnionProtocol.BaseEntity entity)
    {
        // entity, data and album_info must all be non-null; song_data may be null and then gives
        // an empty list.
        if (entity != null && entity.data != null && entity.data.album_info != null)
        {
            HifiAlbum data = entity.data.album_info;
            musicList = toMusicList(entity.data.song_data);
            albumInfo = toAlbumInfo(data);

            // The album is shown before the songs, and the buy lookup starts only after albumInfo
            // is assigned, because its callback writes the price into that object.
            viewCallback.showAlbum(albumInfo,false);
            viewCallback.showSongs(true,musicList,false);

            if (hasSharePrivilege(data.getPrivilege()) && MusicFeeHelper.isFeeEnabled())
                loadBuyInfo();

            return true;
        }
        return false;
    }

    /**
     * Never returns null: a missing BillsInfo or a missing song list gives an empty list, and null
     * entries are skipped.
     */
    private List<KGMusicForUI> toMusicList(BillsInfo result){
        List<KGMusicForUI> musicList = new ArrayList<>();
        if(result == null){
            return musicList;
        }

        ArrayList<KGSong> songList = result.getSongs();
        if(songList == null){
            return  musicList;
        }
        for (int i = 0; i < songList.size(); i++)
        {
            KGSong kgSong = songList.get(i);
            if (kgSong != null) {
                // Changes each KGSong in the response, setting the current play path and fixed
                // source type and page values before converting it.
                kgSong.setSourcePath(ViperUtils.getPlayPath());
                kgSong.setSourceType(1);
                kgSong.fromPage = 1017;
                KGMusicForUI kGMusicForUI = new KGMusicForUI(kgSong.toKGMusic());
                kGMusicForUI.setSingerInfos(kgSong.getSingerInfos());
                musicList.add(kGMusicForUI);
            }
        }
        return musicList;
    }

    @Override
    public void onShareClick(View view)
    {
        // Cancellation happens before the guards, so even a click that returns early drops any
        // share still in progress.
        SubscriptionUtils.unsubscribe(shareSubscription);

        //无网络，直接返回
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            return;
        }

        if (fragment == null) {
            return;
        }

        //若未加载完成则不准进行分享，不弹出提示信息
        if (albumInfo == null) {
            return;
        }

        if (albumId == Integer.MIN_VALUE) {
            return;
        }
        // The dialog is shown before the async step; both the success path and the error path
        // dismiss it.
        fragment.showProgressDialog();
        shareSubscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        // 始终视为未在审核中
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean blocked) {
                        fragment.dismissProgressDialog();
                        if(blocked){
                            ToastUtils.show(fragment.getContext(), "专辑正在审核中，无法分享");
                        }else{
                            // The cover URL is resized first and then passed into the share list
                            // together with the album name, singer name and the fragment's source
                            // path.
                            String imageUrl = DisplayUtils.getSizedImageUrl(getContext(),albumInfo.getCover(), 2, false);
                            CounterSignSharer.shareAlbumWithId(getContext(), albumId, null,
                                    ShareHelper.buildAlbumShareList(fragment.getContext(), albumId, albumInfo.getAlbumName(), imageUrl, "", albumInfo.getSingerName(), fragment.getSourcePath()),
                                    null, ViperUtils.getPlayPath());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fragment.dismissProgressDialog();
                    }
                });
    }


    /**
     * 权限位包含 2 或 8 时返回 true
     * @param privilege 权限
     */
    private boolean hasSharePrivilege(int privilege) {
        // Example: privilege 10 (binary 1010) has bit 2 set and gives true; privilege 5 (binary
        // 0101) has neither bit and gives false.
        boolean can = (privilege & 2) == 2 || (privilege & 8) == 8;
        return can;
    }



}
