/*
 * Builds a scrolling recommendation page of banners, playlists, album grids, a best-album gallery
 * and magazine covers. loadRecommendData runs seven fetches on the RxJava io scheduler, storing
 * each result in a field, and after all of them complete it posts message 1 so UiHandler shows or
 * hides each section and builds its adapters. Play taps and "more" links set shared fields
 * (playType, playBill, playAlbum, categoryId, categoryPage) and then post numbered messages to
 * WorkHandler, whose fetches post back to UiHandler as message 6 or 9. Lifecycle callbacks and a
 * local broadcast receiver start and stop the banner's auto-scroll.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.app.login.LoginManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.flexowebview.WebUrlUtil;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.hw.app.fragment.repo.adapter.AlbumGridAdapter;
import com.zaltatro.hw.app.fragment.repo.adapter.BannerViewPageAdapter;
import com.zaltatro.hw.app.fragment.repo.adapter.BestAlbumGalleryAdapter;
import com.zaltatro.hw.app.fragment.repo.adapter.PlaylistGridAdapter;
import com.zaltatro.hw.app.ui.view.GalleyFlowViewPager;
import com.zaltatro.hw.app.ui.view.HiResAlbumAdapter;
import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.hw.app.ui.view.SwipeViewPager;
import com.zaltatro.hw.app.ui.view.ViperScrollView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.RecommRepository;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.data.RecommRepositoryImpl;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecomm;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommBestAlbum;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommHiResAlbum;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommPlayList;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.entity.RecommReqParam;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The banner, best-album gallery and swipe pager call back into this fragment through these
 * interfaces, so their taps and page changes arrive in onBannerClick, onBannerPageChanged,
 * openBestAlbumDetail and onBestAlbumSelected rather than in listeners of their own.
 */
public class RecommendFragment extends DiscoverySubFragmentBase implements View.OnClickListener,
        BannerViewPageAdapter.BannerClickListener, BestAlbumGalleryAdapter.AlbumClickListener,
        BestAlbumGalleryAdapter.PageSelectedListener, SwipeViewPager.PageSelectedListener {
    private MyReceiver pageReceiver;
    private final static String TAG = "RecommendFragment";
    private RecommRepository recommRepo;
    /**
     * Holds the merged section request. loadRecommendData unsubscribes one that is still running
     * before it starts another, and onDestroy unsubscribes it so that a late completion no longer
     * posts message 1.
     */
    Subscription netReqSubcription;

    private SwipeRefreshLayout refreshLayout;
    private ImageView backToTopButton;
    private ViperScrollView scrollView;

    /**
     * Status views. Each of the show* methods makes exactly one of the loading, empty, timeout or
     * no-network views visible, except showContent, which hides all four.
     */
    private View emptyView;
    private TextView emptyText;

    private View loadingView;
    private View timeoutView;
    private Button btnNetworkConnect;
    private Button btnRetryConnect;
    private View noNetworkView;
    /**
     * Both handlers are created in onActivityCreated before the first load, so nothing may post to
     * them earlier; uiHandler updates views, and workHandler runs song lookups, recent-play saves
     * and category paging.
     */
    private UiHandler uiHandler;
    private WorkHandler workHandler;

    /**
     * Applies results to the views, chosen by message code: 1 fills every section from a
     * HiFiRepoRecomm, 3 shows the no-network view, 4 turns the refresh spinner on, 5 shows the
     * timeout view, 6 plays fetched songs and 9 swaps one category grid's albums. It holds the
     * fragment weakly, so a queued message does not keep the fragment reachable, and a message
     * that arrives after the fragment is collected is ignored.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<RecommendFragment> fragmentRef;

        public UiHandler(RecommendFragment fragment) {
            this.fragmentRef = new WeakReference<RecommendFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    fragment.refreshLayout.setRefreshing(false);
                    // recommData is null when the timeout branch in loadRecommendData cleared it.
                    // In that case the empty view is shown and the per-category lists are not
                    // consulted at all.
                    if (msg.obj == null) {
                        fragment.showEmptyState();
                        return;
                    }
                    fragment.showContent();

                    HiFiRepoRecomm item = (HiFiRepoRecomm) msg.obj;

                    // 推荐（轮播图）内容
                    if (item.banners.size() > 0) {
                        fragment.bannerPager.setVisibility(View.VISIBLE);
                        // The banner adapter is built once and then reused. Pull-to-refresh and
                        // onReload call clearAdapters first, which nulls it, so every full load
                        // builds a new adapter and sets the page count for the new banner list.
                        if (fragment.bannerAdapter == null) {
                            fragment.bannerAdapter = new BannerViewPageAdapter(fragment.getContext());
                            fragment.bannerAdapter.setBannerListener(fragment);
                            fragment.bannerPager.setAdapter(fragment.bannerAdapter);
                            fragment.bannerPager.setCurrentItem(0);
                            fragment.bannerPager.setPageCount(item.banners.size());
                        }
                        fragment.bannerAdapter.setBanners(item.banners);
                        fragment.bannerPager.startAutoScroll();
                    } else {
                        fragment.bannerPager.setVisibility(View.GONE);
                    }

                    // 精选歌单
                    if (fragment.allPlaylists == null || fragment.allPlaylists.size() < 3) {
                        fragment.playlistSection.setVisibility(View.GONE);
                    } else {
                        fragment.playlistSection.setVisibility(View.VISIBLE);
                        if (fragment.allPlaylists.size() >= 6) {
                            fragment.nextPlaylistLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.nextPlaylistLayout.setVisibility(View.GONE);
                        }
                        // The first three playlists are always the ones shown here, which matches
                        // playlistPageIndex, since onCompleted resets it to 0 just before posting
                        // this message.
                        fragment.playlistPage.clear();
                        for (int i = 0; i < fragment.allPlaylists.size() && i < 3; i++)
                            fragment.playlistPage.add(fragment.allPlaylists.get(i));
                        // The playlist, new-song, HiRes and category grids get a fresh adapter on
                        // every message 1, so each load replaces the previous data outright
                        // instead of merging with it.
                        fragment.playlistAdapter = new PlaylistGridAdapter(fragment.getContext(), fragment);
                        fragment.playlistAdapter.setData(fragment.playlistPage);
                        fragment.playlistGrid.setAdapter(fragment.playlistAdapter);
                    }

                    // 新歌推荐
                    if (fragment.newSongPlaylists.size() > 0) {
                        fragment.newSongModule.setVisibility(View.VISIBLE);
                        fragment.newSongAdapter = new PlaylistGridAdapter(fragment.getContext(), fragment);
                        fragment.newSongAdapter.setData(fragment.newSongPlaylists);
                        fragment.newSongGrid.setAdapter(fragment.newSongAdapter);
                    } else {
                        fragment.newSongModule.setVisibility(View.GONE);
                    }

                    // Hires专区分类
                    if (item.hiresAlbums.size() > 0) {
                        fragment.hiresAreaModule.setVisibility(View.VISIBLE);
                        fragment.hiresAdapter = new AlbumGridAdapter(fragment.getContext(), fragment);
                        fragment.hiresAdapter.setCategoryMode(false);
                        fragment.hiresAdapter.setData(item.hiresAlbums);
                        fragment.hiresGrid.setAdapter(fragment.hiresAdapter);
                    } else {
                        fragment.hiresAreaModule.setVisibility(View.GONE);
                    }

                    // 华语热播
                    if (fragment.chineseFeverAlbums != null && fragment.chineseFeverAlbums.size() > 0) {
                        fragment.chineseFeverModule.setVisibility(View.VISIBLE);
                        fragment.chineseFeverAdapter = new AlbumGridAdapter(fragment.getContext(), fragment);
                        fragment.chineseFeverAdapter.setCategoryMode(true);
                        fragment.chineseFeverAdapter.setData(fragment.chineseFeverAlbums);
                        fragment.chineseFeverGrid.setAdapter(fragment.chineseFeverAdapter);
                    } else {
                        fragment.chineseFeverModule.setVisibility(View.GONE);
                    }

                    // 流行音乐
                    if (fragment.popularAlbums != null && fragment.popularAlbums.size() > 0) {
                        fragment.popularModule.setVisibility(View.VISIBLE);
                        fragment.popularAdapter = new AlbumGridAdapter(fragment.getContext(), fragment);
                        fragment.popularAdapter.setCategoryMode(true);
                        fragment.popularAdapter.setData(fragment.popularAlbums);
                        fragment.popularGrid.setAdapter(fragment.popularAdapter);
                    } else {
                        fragment.popularModule.setVisibility(View.GONE);
                    }

                    // 古典留声
                    if (fragment.classicalAlbums != null && fragment.classicalAlbums.size() > 0) {
                        fragment.classicalModule.setVisibility(View.VISIBLE);
                        fragment.classicalAdapter = new AlbumGridAdapter(fragment.getContext(), fragment);
                        fragment.classicalAdapter.setCategoryMode(true);
                        fragment.classicalAdapter.setData(fragment.classicalAlbums);
                        fragment.classicalGrid.setAdapter(fragment.classicalAdapter);
                    } else {
                        fragment.classicalModule.setVisibility(View.GONE);
                    }

                    // 轻音乐
                    if (fragment.lightMusicAlbums != null && fragment.lightMusicAlbums.size() > 0) {
                        fragment.lightMusicModule.setVisibility(View.VISIBLE);
                        fragment.lightMusicAdapter = new AlbumGridAdapter(fragment.getContext(), fragment);
                        fragment.lightMusicAdapter.setCategoryMode(true);
                        fragment.lightMusicAdapter.setData(fragment.lightMusicAlbums);
                        fragment.lightMusicGrid.setAdapter(fragment.lightMusicAdapter);
                    } else {
                        fragment.lightMusicModule.setVisibility(View.GONE);
                    }

                    // 每日推荐SECTION
                    if (item.bestAlbums.size() > 0) {
                        fragment.bestAlbumModule.setVisibility(View.VISIBLE);
                        // The gallery adapter is built only once per fragment, because
                        // clearAdapters never nulls it. Later loads reuse it and pass only the new
                        // albums through setAlbums.
                        if (fragment.bestAlbumAdapter == null) {
                            fragment.bestAlbumAdapter = new BestAlbumGalleryAdapter(fragment.getContext());
                            fragment.bestAlbumGallery.setAdapter(fragment.bestAlbumAdapter);
                            fragment.bestAlbumAdapter.setPageListener(
                                    (BestAlbumGalleryAdapter.PageSelectedListener) fragment);
                            fragment.bestAlbumAdapter.setClickListener(
                                    (BestAlbumGalleryAdapter.AlbumClickListener) fragment);
                            fragment.bestAlbumGallery.setCurrentItem(5000);
                        }
                        fragment.bestAlbumAdapter.setAlbums(item.bestAlbums);

                        // The adapter's current position is bounds-checked against its album list
                        // before indexing. The title falls back to the album name when the title
                        // is empty, the same rule onBestAlbumSelected applies.
                        int currentPosition = fragment.bestAlbumAdapter.getCurrentPosition();
                        DebugLog.debug(TAG, "currentPosition:" + currentPosition + " size:"
                                + fragment.bestAlbumAdapter.getAlbums().size());
                        if (currentPosition < fragment.bestAlbumAdapter.getAlbums().size()) {
                            HiFiRepoRecommBestAlbum album = (HiFiRepoRecommBestAlbum) fragment.bestAlbumAdapter
                                    .getAlbums().get(currentPosition);
                            if (album != null) {
                                if (!TextUtils.isEmpty(album.title)) {
                                    fragment.bestAlbumTitle.setText(album.title);
                                } else {
                                    fragment.bestAlbumTitle.setText(album.albumName);
                                }
                            }
                        }
                    } else {
                        fragment.bestAlbumModule.setVisibility(View.GONE);
                    }

                    // 音乐杂志
                    if (item.magazines.size() == 3) {
                        fragment.magazineModule.setVisibility(View.VISIBLE);
                        fragment.loadMagazineCovers();
                    } else {
                        fragment.magazineModule.setVisibility(View.GONE);
                    }
                }
                break;

                // Turns the pull-to-refresh spinner on.
                case 4:
                    fragment.refreshLayout.setRefreshing(true);
                    break;
                case 5:
                    fragment.showTimeout();
                    break;
                case 3:
                    fragment.showNoNetwork();
                    break;
                // Posted by WorkHandler once playSongs has been filled. The songs are copied into
                // an array before the animation starts, and msg.obj is the tapped view the
                // animation flies from. When the animation finishes, playback of the whole array
                // starts at index 0, and saveRecentPlay then posts message 7 so the list is
                // recorded.
                case 6: {
                    if (fragment.playSongs != null && fragment.playSongs.size() > 0) {
                        // Playback is skipped when the fragment is no longer attached, since the
                        // callback reads its page path and fees delegate from getContext().
                        if (fragment.getContext() == null || fragment.getActivity() == null) {
                            return;
                        }

                        KGSong[] tmpSongs = new KGSong[fragment.playSongs.size()];
                        fragment.playSongs.toArray(tmpSongs);

                        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), (View) msg.obj,
                                new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.playAll(fragment.getContext(), tmpSongs, 0, -3L,
                                        fragment.getContext().getPagePath(),
                                        fragment.getContext().getMusicFeesDelegate(), true);
                                fragment.saveRecentPlay();
                            }
                        });
                    }
                }
                break;

                // Applies a fetched category page to the grid picked by categoryId. The ids 37,
                // 80, 79 and 81 are the tag ids that loadRecommendData uses for the chinese fever,
                // popular, classical and light music lists. A page is dropped when that grid's
                // adapter is null, which is the case after clearAdapters until message 1 rebuilds
                // it.
                case 9: {
                    switch (fragment.categoryId) {
                        case 37:
                            if (fragment.chineseFeverAdapter != null) {
                                fragment.chineseFeverAlbums = (List<HifiAlbum>) msg.obj;
                                fragment.chineseFeverAdapter.clear();
                                fragment.chineseFeverAdapter.setData(fragment.chineseFeverAlbums);
                                fragment.chineseFeverAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 80:
                            if (fragment.popularAdapter != null) {
                                fragment.popularAlbums = (List<HifiAlbum>) msg.obj;
                                fragment.popularAdapter.clear();
                                fragment.popularAdapter.setData(fragment.popularAlbums);
                                fragment.popularAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 79:
                            if (fragment.classicalAdapter != null) {
                                fragment.classicalAlbums = (List<HifiAlbum>) msg.obj;
                                fragment.classicalAdapter.clear();
                                fragment.classicalAdapter.setData(fragment.classicalAlbums);
                                fragment.classicalAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 81:
                            if (fragment.lightMusicAdapter != null) {
                                fragment.lightMusicAlbums = (List<HifiAlbum>) msg.obj;
                                fragment.lightMusicAdapter.clear();
                                fragment.lightMusicAdapter.setData(fragment.lightMusicAlbums);
                                fragment.lightMusicAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs the blocking lookups on the looper from getWorkLooper: 2 loads a playlist's songs, 3
     * loads an album's songs, 7 saves the recent-play record and 8 fetches a category page. Cases
     * 2, 3 and 8 hand their results to UiHandler as message 6 or 9 instead of touching views. Its
     * inputs are fragment fields set just before the post. It stops once the fragment is collected
     * or isAlive returns false.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<RecommendFragment> fragmentRef;

        public WorkHandler(Looper looper, RecommendFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<RecommendFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 2: {
                    int billId = msg.arg1;
                    DebugLog.debug("devlog", "MSG_PLAY_BILLS id:" + billId);
                    // msg.arg1 carries the bill id set in playBillSongs. convertSongs also titles
                    // each song with the bill's name. Any pending message 6 is removed before
                    // sending, so only the latest tap's playback is queued.
                    if (fragment.playlistSongQuery != null) {
                        fragment.playSongs = fragment.convertSongs(
                                fragment.playlistSongQuery.queryHifiSongs(0, 0, -1, billId));

                        Message newMsg = new Message();
                        newMsg.what = 6;
                        newMsg.obj = msg.obj;
                        fragment.uiHandler.removeMessages(6);
                        fragment.uiHandler.sendMessage(newMsg);
                    }
                }
                break;

                case 3:
                    DebugLog.debug("devlog", "MSG_PLAY_ALBUM id:" + msg.arg1);
                    // The songs come from page 1 of the album detail request for playAlbum. Any
                    // exception is printed and no message 6 is sent, so the tap plays nothing.
                    if (fragment.playlistSongQuery != null && fragment.playAlbum != null) {
                        try {
                            fragment.playSongs = HifiProtocol.getAlbumDetailSongs(
                                    fragment.playAlbum.getAlbum_id(), fragment.playAlbum.getAlbum_name(), 1,
                                    fragment.getSourcePath(), "").getSongs();

                            Message newMsg = new Message();
                            newMsg.what = 6;
                            newMsg.obj = msg.obj;
                            fragment.uiHandler.removeMessages(6);
                            fragment.uiHandler.sendMessage(newMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Writes the list just played into the playlist store, with the current time and
                // playSongs' size as its count. playType decides whether playBill or playAlbum is
                // read, so that field must still describe the list message 6 started.
                case 7: {
                    if (fragment.playType == AlbumItem.TYPE_BILL) {

                        if (fragment.playBill != null) {
                            AlbumItem pr = new AlbumItem();

                            pr.setListId(fragment.playBill.getCollectionId());
                            pr.setListName(fragment.playBill.getCollectionName());
                            pr.setSubType(2);
                            pr.setSourceType(3);
                            pr.setListImg(fragment.playBill.getSizableCover());
                            pr.setSpecialId(fragment.playBill.getCollectionId());
                            pr.setListUserId(fragment.playBill.getUserId());
                            pr.setSingerName(fragment.playBill.getUserName());

                            pr.setUserId(UserVipHelper.getUserId());
                            pr.setListCount(fragment.playSongs.size());
                            pr.setLastPlayTime(System.currentTimeMillis());
                            pr.setIsAlbum(AlbumItem.TYPE_BILL);
                            pr.setCollectionId(fragment.playBill.getCollectionId());

                            PlaylistDao.insertOrUpdatePlaylist(pr, true);

                        }

                    } else if (fragment.playType == AlbumItem.TYPE_ALBUM) {
                        if (fragment.playAlbum != null) {
                            AlbumItem pr = new AlbumItem();

                            pr.setListId(fragment.playAlbum.getAlbum_id());
                            pr.setListName(fragment.playAlbum.getAlbum_name());
                            pr.setListImg(fragment.playAlbum.getCover());
                            pr.setSingerName(fragment.playAlbum.getSingername());

                            pr.setUserId(UserVipHelper.getUserId());
                            pr.setListCount(fragment.playSongs.size());
                            pr.setLastPlayTime(System.currentTimeMillis());
                            pr.setIsAlbum(AlbumItem.TYPE_ALBUM);
                            // Sub type 1 is set only for albums whose privilege is non-zero.
                            // Otherwise the record keeps AlbumItem's default sub type.
                            if (fragment.playAlbum.getPrivilege() != 0) {
                                pr.setSubType(1);
                            }
                            PlaylistDao.insertOrUpdatePlaylist(pr, true);
                        }
                    }
                }
                break;

                // Example: the first "more" tap on chinese fever sets categoryId to 37 and
                // categoryPage to 2, so this requests page 2 of tag 37 with 6 albums per page.
                // When that page is null or short, page 1 is fetched instead. Only categoryPage is
                // reset to 1; the section's own counter, such as chineseFeverPage, keeps its
                // value.
                case 8: {
                    DebugLog.print("" + fragment.categoryId + ",page:" + fragment.categoryPage);
                    try {
                        List<HifiAlbum> pageList = HifiProtocol.getHifiAlbumsByTagId(
                                fragment.categoryId,
                                "", 3, fragment.categoryPage, 6, null, 0L);
                        // past the last full page: start over from the first one
                        if (pageList == null || pageList.size() < 6) {
                            fragment.categoryPage = 1;
                            pageList = HifiProtocol.getHifiAlbumsByTagId(
                                    fragment.categoryId,
                                    "", 3, fragment.categoryPage, 6, null, 0L);
                        }

                        fragment.uiHandler.removeMessages(9);
                        Message newMsg = new Message();
                        newMsg.what = 9;
                        newMsg.obj = pageList;
                        fragment.uiHandler.sendMessage(newMsg);

                    } catch (Exception e) {
                        // A failed request, including a timeout, is only printed; no message 9 is
                        // sent and the grid keeps its current albums.
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    // 精选歌单
    private LinearLayout playlistContainer;
    private View playlistSection;
    private GridView playlistGrid;
    // 新歌推荐
    private GridView newSongGrid;

    // HIRES CD
    private RecyclerView recyclerView;
    private HiResAlbumAdapter hiResAdapter;

    // 轮播图
    private SwipeViewPager bannerPager;
    private BannerViewPageAdapter bannerAdapter;
    // 宫格型专辑推荐
    private GridView hiresGrid;
    private MenuGridView chineseFeverGrid;
    private MenuGridView popularGrid;
    private MenuGridView classicalGrid;
    private MenuGridView lightMusicGrid;

    // 精选歌单-换一组
    private View nextPlaylistButton;
    private LinearLayout nextPlaylistLayout;

    // view adapters
    private PlaylistGridAdapter playlistAdapter;
    private PlaylistGridAdapter newSongAdapter;
    private AlbumGridAdapter hiresAdapter;
    private AlbumGridAdapter chineseFeverAdapter;
    private AlbumGridAdapter popularAdapter;
    private AlbumGridAdapter classicalAdapter;
    private AlbumGridAdapter lightMusicAdapter;

    // 新歌推荐数据
    private List<HiFiRepoRecommPlayList> newSongPlaylists = new ArrayList<>();
    // 首页推荐数据
    private HiFiRepoRecomm recommData = null;
    /**
     * allPlaylists holds every recommended playlist from the repository. playlistPage is the slice
     * of up to 3 items on screen, chosen by playlistPageIndex.
     */
    private List<HiFiRepoRecommPlayList> allPlaylists = new ArrayList<>();
    private List<HiFiRepoRecommPlayList> playlistPage = new ArrayList<>();
    private List<HifiAlbum> featuredAlbums = new ArrayList<>();
    /**
     * Per-tag album lists, written by the io-thread steps of loadRecommendData and replaced by
     * message 9. Each one is null after its request timed out.
     */
    private List<HifiAlbum> chineseFeverAlbums = new ArrayList<>();
    private List<HifiAlbum> popularAlbums = new ArrayList<>();
    private List<HifiAlbum> classicalAlbums = new ArrayList<>();
    private List<HifiAlbum> lightMusicAlbums = new ArrayList<>();

    /**
     * True until the first onFragmentResume. It is saved in onSaveInstanceState and restored in
     * onActivityCreated, so a recreated fragment already runs refreshOnResume on its first resume.
     */
    private boolean firstTimeIn = true;
    private List<View> moduleViews = new ArrayList<>();
    // analytics
    private long resumeTime;

    private View hiresAreaModule;

    private TextView bestAlbumTitle;
    private GalleyFlowViewPager bestAlbumGallery;
    private BestAlbumGalleryAdapter bestAlbumAdapter;

    /**
     * Last page requested for each tag grid. Every full load resets them to 1, and the matching
     * "more" click pre-increments its counter, so the first click asks for page 2.
     */
    int chineseFeverPage = 1;
    int classicalPage = 1;
    int popularPage = 1;
    int lightMusicPage = 1;
    /**
     * Section and page for the next message 8. handleViewClick sets them right before
     * loadCategoryPage, WorkHandler case 8 reads them to fetch, and UiHandler case 9 reads
     * categoryId again to pick the grid.
     */
    private int categoryId = 0;
    private int categoryPage;
    private TextView chineseFeverMore;
    private TextView popularMore;
    private TextView classicalMore;
    private TextView lightMusicMore;
    /**
     * Zero-based page of allPlaylists currently shown, with 3 playlists per page.
     */
    private int playlistPageIndex = 0;

    private KGImageView magazineCover1;
    private KGImageView magazineCover2;
    private KGImageView magazineCover3;
    private MagazineEntity currentMagazine;

    private View hiresMoreView;
    private View bestAlbumMoreView;
    private View magazineMoreView;
    private View playlistMoreView;

    /**
     * Play state shared with WorkHandler. playType picks between playBill and playAlbum, and
     * playSongs holds the songs that message 6 plays and message 7 counts.
     */
    private List<KGSong> playSongs = new ArrayList<>();
    private Bill playBill = null;
    private HifiAlbum playAlbum = null;
    private View magazineModule;
    private HifiDataSource playlistSongQuery;

    /**
     * Cleared by each method that opens another screen, so the next resume does not move focus to
     * the banner. onFragmentResume sets it back to true after checking it.
     */
    private boolean focusOnResume = true;

    private int playType;

    private View newSongModule;
    private View radioModule;
    private View bestAlbumModule;
    private View chineseFeverModule;
    private View popularModule;
    private View classicalModule;
    private View lightMusicModule;

    /**
     * Registers the receiver for the "current_page" local broadcast and creates both repositories
     * before any view exists, so they are ready when onActivityCreated starts the first load.
     * onDestroy unregisters the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter i = new IntentFilter();
        i.addAction("current_page");
        playlistSongQuery = new HifiBillRepository(getContext());
        pageReceiver = new MyReceiver(this);
        BroadcastUtils.registerLocal(pageReceiver, i);
        recommRepo = new RecommRepositoryImpl();
    }

    @Override
    public int getTabIndex() {
        // first tab of ViperRepoFragment
        return 0;
    }

    /**
     * Removes all queued WorkHandler messages, so no song lookup or recent-play save runs
     * afterwards. It also unsubscribes a pending load, so its completion posts nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageReceiver != null) {
            BroadcastUtils.unregisterReceiver(pageReceiver);
        }

        if (hiResAdapter != null) {
            hiResAdapter.release();
        }

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }

        if (netReqSubcription != null && !netReqSubcription.isUnsubscribed()) {
            netReqSubcription.unsubscribe();
        }
    }

    /**
     * Handles the "current_page" broadcast. An extra of 0, which is also the value used when the
     * extra is missing, calls onPageHidden; that reports the page and restarts banner scrolling.
     * Any other value stops the scrolling. Like the handlers, it holds the fragment weakly.
     */
    public static class MyReceiver extends BroadcastReceiver {
        private final WeakReference<RecommendFragment> fragmentRef;

        public MyReceiver(RecommendFragment fragment) {
            this.fragmentRef = new WeakReference<RecommendFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RecommendFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if ("current_page".equals(intent.getAction())) {
                int pageId = intent.getIntExtra("current_page", 0);
                if (pageId == 0) {
                    fragment.onPageHidden();
                } else {
                    fragment.stopBannerScroll();
                }
            }
        }
    }

    public void startBannerScroll() {
        bannerPager.startAutoScroll();
    }

    public void stopBannerScroll() {
        bannerPager.stopAutoScroll();
    }

    /**
     * Reports a banner impression for the page the pager moved to. The position is reduced modulo
     * the banner count, so 7 with 3 banners gives 1. Java's remainder keeps the sign, so a
     * negative position stays negative and the range check then skips it. The trace tag carries
     * the album name for type 2, the playlist name for type 3 and an empty string for any other
     * type.
     */
    @Override
    public void onBannerPageChanged(int i) {
        if (recommData == null || recommData.banners == null || recommData.banners.size() <= 0)
            return;

        i = i % recommData.banners.size();
        DebugLog.debug("test", "key value line newPosition=" + i);

        if (i < 0 || i >= recommData.banners.size()) {
            return;
        }
        String fo;
        RepoItem recommItem = recommData.banners.get(i);
        switch (recommItem.type) {
            default:
                fo = "";
                break;
            case 2:
                fo = "" + recommItem.albumName;
                break;
            case 3:
                fo = "" + recommItem.specialName;
                break;
        }

        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.BANNER_SHOW).setFo(fo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hw_recommend_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstTimeIn", firstTimeIn);
    }

    /**
     * Creates both handlers first, because the listeners set here and loadRecommendData at the end
     * post to them. It then binds every view and listener and starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            firstTimeIn = savedInstanceState.getBoolean("isFirstTimeIn");
        }

        workHandler = new WorkHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh drops the cached adapters, so message 1 builds new ones rather than
        // reusing them, and then reloads every section.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearAdapters();
                loadRecommendData();
            }
        });

        scrollView = (ViperScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new ViperScrollView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                // The back-to-top button is visible whenever the content is scrolled down by any
                // amount, and hidden at the very top.
                if (scrollY > 0) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
            }
        });

        backToTopButton = (ImageView) findViewById(R.id.back_to_top);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable t) {
                    // click tracking must never break the click itself
                }
                handleClick(view);
            }
        });


        // 空数据显示
        emptyView = findViewById(R.id.common_empty);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_result_text);
        emptyText.setText(R.string.recommend_empty_tip);

        // modules
        bannerPager = (SwipeViewPager) findViewById(R.id.swip_viewpage);
        newSongModule = findViewById(R.id.new_song_module);
        radioModule = findViewById(R.id.radio_module);
        bestAlbumModule = findViewById(R.id.bestalbum_module);
        hiresAreaModule = findViewById(R.id.hires_area_module);
        chineseFeverModule = findViewById(R.id.chinese_fever_module);
        popularModule = findViewById(R.id.popular_module);
        classicalModule = findViewById(R.id.classical_module);
        lightMusicModule = findViewById(R.id.light_music_module);
        magazineModule = findViewById(R.id.music_maganize_module);
        playlistSection = findViewById(R.id.recommend_playlist);

        chineseFeverMore = (TextView) findViewById(R.id.chinese_fever_more);
        chineseFeverMore.setOnClickListener(this);

        popularMore = (TextView) findViewById(R.id.popular_more);
        popularMore.setOnClickListener(this);

        classicalMore = (TextView) findViewById(R.id.classical_more);
        classicalMore.setOnClickListener(this);

        lightMusicMore = (TextView) findViewById(R.id.light_music_more);
        lightMusicMore.setOnClickListener(this);

        // The banner takes focus when the views are created; onFragmentResume repeats the same
        // three steps when focusOnResume is set.
        bannerPager.setFocusable(true);
        bannerPager.setFocusableInTouchMode(true);
        bannerPager.requestFocus();
        bannerPager.setListener(this);

        bestAlbumGallery = (GalleyFlowViewPager) findViewById(R.id.best_album_gallery);
        playlistContainer = (LinearLayout) findViewById(R.id.recommend_playlist_list);

        // grids
        playlistGrid = (GridView) findViewById(R.id.recommend_playlist_grid);
        newSongGrid = (GridView) findViewById(R.id.new_song_grid);
        hiresGrid = (GridView) findViewById(R.id.hires_grid);
        chineseFeverGrid = (MenuGridView) findViewById(R.id.chinese_fever_grid);
        popularGrid = (MenuGridView) findViewById(R.id.popular_grid);
        classicalGrid = (MenuGridView) findViewById(R.id.classical_grid);
        lightMusicGrid = (MenuGridView) findViewById(R.id.light_music_grid);

        // other buttons
        nextPlaylistLayout = (LinearLayout) findViewById(R.id.next_layout);
        nextPlaylistButton = findViewById(R.id.ll_get_next);
        nextPlaylistButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                showNextPlaylistPage();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_NEXT_CLICK));
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getForeCollector().onClick(view);
                } catch (Throwable t) {
                    // click tracking must never break the click itself
                }
                handleClick(view);
            }
        });

        bestAlbumTitle = (TextView) findViewById(R.id.best_album_title);

        magazineCover1 = (KGImageView) findViewById(R.id.maganize_1);
        magazineCover2 = (KGImageView) findViewById(R.id.maganize_2);
        magazineCover3 = (KGImageView) findViewById(R.id.maganize_3);


        // 加载中
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        // 无网络链接
        noNetworkView = findViewById(R.id.no_network_layout);
        // 网络超时显示
        timeoutView = findViewById(R.id.network_timeout_layout);
        // 无网络链接：进入网络设置
        btnNetworkConnect = (Button) findViewById(R.id.btn_network_connect);
        // 点击加载
        btnRetryConnect = (Button) findViewById(R.id.btn_retry_connect);

        btnRetryConnect.setOnClickListener(this);
        btnNetworkConnect.setOnClickListener(this);

        magazineCover1.setOnClickListener(this);
        magazineCover2.setOnClickListener(this);
        magazineCover3.setOnClickListener(this);

        hiresMoreView = findViewById(R.id.hires_area_more);
        bestAlbumMoreView = findViewById(R.id.best_album_more);
        magazineMoreView = findViewById(R.id.maganize_more);
        playlistMoreView = findViewById(R.id.recommend_playlist_more);
        hiresMoreView.setOnClickListener(this);
        bestAlbumMoreView.setOnClickListener(this);
        magazineMoreView.setOnClickListener(this);
        playlistMoreView.setOnClickListener(this);

        // Clicks in the HiRes recycler reach openHiResAlbum with the adapter position, which is
        // then used to look the album up.
        hiResAdapter = new HiResAlbumAdapter(getContext());
        hiResAdapter.setOnItemClickListener(new HiResAlbumAdapter.HiResItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openHiResAlbum(position);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Half of the spacing dimension is passed because each of the two neighbours adds it once.
        // The integer division truncates, so 16 px gives 8 per side and a 16 px gap, while 15 px
        // gives 7 per side and a 14 px gap.
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int) (getContext().getResources()
                .getDimensionPixelSize(R.dimen.hw_hires_area_item_spacing)) / 2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(hiResAdapter);

        // The first load runs here, after every view is bound, because message 1 writes to these
        // views directly.
        loadRecommendData();
    }

    /**
     * Called at the start of every full load, so each tag grid starts again from page 1.
     */
    private void resetPageIndexes() {
        chineseFeverPage = 1;
        classicalPage = 1;
        popularPage = 1;
        lightMusicPage = 1;
    }

    /**
     * Nulling bannerAdapter makes the next message 1 build a new one with the new page count.
     * Nulling the tag adapters makes message 9 drop pages until message 1 recreates them.
     * bestAlbumAdapter and hiResAdapter are not touched and live as long as the fragment.
     */
    private void clearAdapters() {
        bannerAdapter = null;
        playlistAdapter = null;
        newSongAdapter = null;
        hiresAdapter = null;
        chineseFeverAdapter = null;
        popularAdapter = null;
        classicalAdapter = null;
        lightMusicAdapter = null;
    }

    /**
     * Pads items of the two-column HiRes grid so that the gap between the columns is twice
     * spacing. Even adapter positions, the left column, get spacing on their right; odd positions,
     * the right column, get it on their left; the outer edges get none. Example: positions 0 and 1
     * form the first row, with spacing added from both sides of the gap between them.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // two columns: the left one is padded on its right, the right one on its left
            int pos = parent.getChildAdapterPosition(view);
            if (pos % 2 == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Called by MyReceiver when the broadcast page id is 0. It reports this page to the frame-page
     * collector, swallowing any failure, and resumes banner auto-scroll.
     */
    public void onPageHidden() {
        try {
            DataCollector.getForeCollector().reportFramePage(this);
        } catch (Throwable t) {
            // page tracking must never break the page switch
        }
        startBannerScroll();
    }


    /**
     * Starts a full reload. It stops early with the offline dialog when LoginManager reports
     * itself unavailable, and with a toast plus message 3 when there is no network. Otherwise it
     * builds seven one-shot observables, each of which runs its fetch on the io scheduler and
     * writes the result into a field. Merging them and observing on the main thread means
     * onCompleted runs once, after all seven finish, and then posts recommData as message 1 so
     * UiHandler can read the fields.
     */
    private void loadRecommendData() {
        if (!LoginManager.isAvailable()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
            return;
        }

        resetPageIndexes();

        // Observable.just("") only supplies a trigger value. Each map ignores its input and does
        // the real fetch.
        Observable<HiFiRepoRecomm> recommendObservable = Observable.just("")
                .map(new Func1<String, HiFiRepoRecomm>() {
                    @Override
                    public HiFiRepoRecomm call(String s) {
                        // On a connection timeout, recommData is set to null and message 5 is
                        // posted. The map still returns normally, so the merged stream completes
                        // and message 1 is posted with a null object.
                        try {
                            recommData = recommRepo.getRecommend(new RecommReqParam());
                        } catch (ConnectTimeoutException e) {
                            DebugLog.error(TAG, "" + e.getMessage());
                            recommData = null;
                            uiHandler.removeMessages(5);
                            uiHandler.sendEmptyMessage(5);
                        }
                        return recommData;
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<List<HiFiRepoRecommPlayList>> newSongOb = Observable.just("")
                .map(new Func1<String, List<HiFiRepoRecommPlayList>>() {
                    @Override
                    public List<HiFiRepoRecommPlayList> call(String s) {
                        return newSongPlaylists;
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<List<HiFiRepoRecommPlayList>> playlistOb = Observable.just("")
                .map(new Func1<String, List<HiFiRepoRecommPlayList>>() {
                    @Override
                    public List<HiFiRepoRecommPlayList> call(String s) {
                        // The playlists come from the repository, which queries through
                        // playlistSongQuery, created in onCreate.
                        allPlaylists = recommRepo.getPlaylists(playlistSongQuery);
                        return allPlaylists;
                    }
                })
                .subscribeOn(Schedulers.io());

        // Requests tag 37 at chineseFeverPage, which resetPageIndexes has just set to 1, with 6
        // albums per page. The steps for tags 79, 81 and 80 below follow the same pattern, each
        // storing into the field that message 1 reads for its grid.
        Observable<List<HifiAlbum>> chineseFeverOb = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            chineseFeverAlbums = HifiProtocol.getHifiAlbumsByTagId(
                                    37, "", 3, chineseFeverPage, 6, null, 0L);

                        } catch (ConnectTimeoutException e) {
                            DebugLog.error(TAG, "" + e.getMessage());
                            chineseFeverAlbums = null;
                            uiHandler.removeMessages(5);
                            uiHandler.sendEmptyMessage(5);
                        }
                        return chineseFeverAlbums;
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<List<HifiAlbum>> classicalOb = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            classicalAlbums = HifiProtocol.getHifiAlbumsByTagId(
                                    79, "", 3, classicalPage, 6, null, 0L);
                        } catch (ConnectTimeoutException e) {
                            DebugLog.error(TAG, "" + e.getMessage());
                            classicalAlbums = null;
                            uiHandler.removeMessages(5);
                            uiHandler.sendEmptyMessage(5);
                        }
                        return classicalAlbums;
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<List<HifiAlbum>> lightMusicOb = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            lightMusicAlbums = HifiProtocol.getHifiAlbumsByTagId(
                                    81, "", 3, lightMusicPage, 6, null, 0L);
                        } catch (ConnectTimeoutException e) {
                            DebugLog.error(TAG, "" + e.getMessage());
                            lightMusicAlbums = null;
                            uiHandler.removeMessages(5);
                            uiHandler.sendEmptyMessage(5);
                        }
                        return lightMusicAlbums;
                    }
                })
                .subscribeOn(Schedulers.io());

        Observable<List<HifiAlbum>> popularOb = Observable.just("")
                .map(new Func1<String, List<HifiAlbum>>() {
                    @Override
                    public List<HifiAlbum> call(String s) {
                        try {
                            popularAlbums = HifiProtocol.getHifiAlbumsByTagId(
                                    80, "", 3, popularPage, 6, null, 0L);
                        } catch (ConnectTimeoutException e) {
                            DebugLog.error(TAG, "" + e.getMessage());
                            popularAlbums = null;
                            uiHandler.removeMessages(5);
                            uiHandler.sendEmptyMessage(5);
                        }
                        return popularAlbums;
                    }
                })
                .subscribeOn(Schedulers.io());

        // Cancelling a load that is still running keeps two merged streams from both posting
        // message 1.
        if (netReqSubcription != null && !netReqSubcription.isUnsubscribed()) {
            netReqSubcription.unsubscribe();
        }
        // the page is filled once every section request has completed
        netReqSubcription = Observable.merge(
                recommendObservable, newSongOb, playlistOb,
                chineseFeverOb, classicalOb, lightMusicOb, popularOb)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        DebugLog.print("");
                        // The playlist page is reset here to match message 1, which always shows
                        // the first three playlists. Any pending message 1 is removed, so only
                        // this load's result is applied.
                        playlistPageIndex = 0;
                        uiHandler.removeMessages(1);
                        Message newMsg = Message.obtain(uiHandler, 1, recommData);
                        newMsg.sendToTarget();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    public int getItemCount() {
        return 0;
    }

    /**
     * Called when the gallery settles on an album. It shows that album's title, or its album name
     * when the title is empty.
     */
    @Override
    public void onBestAlbumSelected(int pos) {
        HiFiRepoRecommBestAlbum album = bestAlbumAdapter.getCurrentAlbum();
        if (!TextUtils.isEmpty(album.title)) {
            bestAlbumTitle.setText(album.title);
        } else {
            bestAlbumTitle.setText(album.albumName);
        }
    }

    /**
     * Dispatches every click registered with this fragment, by view id. The navigation branches
     * clear focusOnResume, and the magazine branches read recommData.magazines at a fixed index.
     * Each of the four "more" links pre-increments its section's page, copies it and the tag id
     * into categoryPage and categoryId, and posts message 8. Example: a second tap on classical
     * more moves classicalPage from 2 to 3 and requests page 3 of tag 79.
     */
    public void handleViewClick(View v) {
        int id = v.getId();
        if (id == R.id.best_album_more) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.BEST_ALBUM_MORE_CLICK));
            focusOnResume = false;
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.daily_recommend));
            startFragment(ViperBestAlbumFragment.class, args);

        } else if (id == R.id.hires_area_more) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HIRES_MORE_CLICK));
            focusOnResume = false;
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.hires_area));
            startFragment(HifiRCAlbumListFragment.class, args);

        } else if (id == R.id.maganize_1) {
            // Only the null check on recommData guards this branch. The fixed index relies on
            // message 1 having shown these covers only when there were exactly three magazines.
            if (recommData != null) {
                currentMagazine = recommData.magazines.get(0);
                ViperUtils.setPlayPath("");
                openMagazine(currentMagazine.getUrl());

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_CLICK).setFo(""));
            }

        } else if (id == R.id.maganize_2) {
            if (recommData != null) {
                currentMagazine = recommData.magazines.get(1);
                ViperUtils.setPlayPath("");
                openMagazine(currentMagazine.getUrl());

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_CLICK).setFo(""));
            }

        } else if (id == R.id.maganize_3) {
            if (recommData != null) {
                currentMagazine = recommData.magazines.get(2);
                ViperUtils.setPlayPath("");
                openMagazine(currentMagazine.getUrl());

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_CLICK).setFo(""));
            }

        } else if (id == R.id.maganize_more) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.MAGAZINE_MORE_CLICK));
            Intent intent = new Intent("goto_maganize");
            BroadcastUtils.dispatch(intent, true);

        } else if (id == R.id.btn_network_connect) {
            // With a connection, the load is retried at once; without one, the system network
            // settings are opened instead.
            if (DisplayUtils.isConnected(getContext())) {
                showLoading();
                loadRecommendData();
            } else {
                DisplayUtils.openNetworkSettings(getContext());
            }

        } else if (id == R.id.btn_retry_connect) {
            showLoading();
            loadRecommendData();

        } else if (id == R.id.play_btn) {

        } else if (id == R.id.recommend_playlist_more) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_MORE_CLICK));
            Intent intent = new Intent("goto_playlist");
            BroadcastUtils.dispatch(intent, true);

        } else if (id == R.id.play_list_item) {

        } else if (id == R.id.chinese_fever_more) {
            categoryId = 37;
            categoryPage = ++chineseFeverPage;
            loadCategoryPage();

        } else if (id == R.id.classical_more) {
            categoryId = 79;
            categoryPage = ++classicalPage;
            loadCategoryPage();

        } else if (id == R.id.popular_more) {
            categoryId = 80;
            categoryPage = ++popularPage;
            loadCategoryPage();

        } else if (id == R.id.light_music_more) {
            categoryId = 81;
            categoryPage = ++lightMusicPage;
            loadCategoryPage();
        }
    }

    /**
     * Removing a pending message 8 first collapses rapid taps. The queued fetch reads categoryId
     * and categoryPage only when it runs, so it fetches the latest values.
     */
    private void loadCategoryPage() {
        workHandler.removeMessages(8);
        workHandler.sendEmptyMessage(8);
    }

    /**
     * Advances one page and wraps back to 0 after the last full page. Example: 7 playlists give
     * maxPageIndex 7 / 3 = 2, so the index goes 0, 1, then back to 0; with 9 playlists it goes 0,
     * 1, 2, then 0.
     */
    private void showNextPlaylistPage() {
        playlistPageIndex++;
        int maxPageIndex = allPlaylists.size() / 3;
        if (playlistPageIndex > (maxPageIndex - 1)) {
            playlistPageIndex = 0;
        }
        refreshPlaylistPage();
    }

    /**
     * Builds a new list of up to three items, starting at offset playlistPageIndex * 3 and
     * stopping at the end of the list, and hands it to the existing adapter. It relies on message
     * 1 having built playlistAdapter, which happens only with at least 3 playlists.
     */
    private void refreshPlaylistPage() {
        int offset = playlistPageIndex * 3;
        int playlistCount = allPlaylists.size();
        playlistPage = new ArrayList<>();
        for (int i = 0; i < 3 && (offset + i) < playlistCount; i++) {
            playlistPage.add(allPlaylists.get(offset + i));
        }
        playlistAdapter.clear();
        playlistAdapter.setData(playlistPage);
    }

    /**
     * Opens a web page fragment for url. A default title is added only when WebUrlUtil asks for
     * one. The share arguments come from currentMagazine: the magazine covers set it and banner
     * links clear it to null, so banner pages carry no share image or text. The share image URL is
     * sized with 400 through applySizeToUrl.
     */
    public void openMagazine(String url) {
        focusOnResume = false;
        Bundle arg = new Bundle();
        arg.putString("web_url", url);

        if (WebUrlUtil.needsDefaultTitle(url)) {
            arg.putString("web_title", getString(R.string.music_maganize));
        }

        arg.putBoolean("felxo_fragment_has_title_menu", false);
        arg.putBoolean("", false);

        if (currentMagazine != null) {
            if (!TextUtils.isEmpty(currentMagazine.getShareImage())) {
                String imageUrl = ViperUtils.applySizeToUrl(currentMagazine.getShareImage(), 400);
                arg.putString("share_image", imageUrl);
            }
            arg.putString("share_content", currentMagazine.getShareContent());
        }
        startFragment(MagazineDetailFragment.class, arg);
    }

    /**
     * Opens album detail for a type 2 banner, passing the banner's album fields and a sized image
     * URL. The album name serves as both title keys and as the play path.
     */
    public void openRecommAlbum(RepoItem item) {
        Bundle arg = new Bundle();
        arg.putInt("albumid", item.albumId);
        arg.putString("time", item.publishTime);
        arg.putString("singer", item.singerName);
        arg.putString("description", item.intro);
        arg.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), item.imageUrl, 1, true));
        arg.putString("mTitle", item.albumName);
        arg.putString("mTitleClass", item.albumName);
        arg.putInt("singerid", item.singerId);
        arg.putInt("album_count", item.songCount);
        ViperUtils.setPlayPath("" + item.albumName);
        startFragment(AlbumDetailFragment.class, arg);
    }

    /**
     * Opens playlist detail for a type 3 banner, with source "recommend", list type 2 and the
     * banner's play and collect counts. It also writes an empty custom identifier into this
     * fragment's own arguments, so getArguments() must be non-null.
     */
    public void openRecommPlaylist(RepoItem recommItem) {
        Bundle arg = new Bundle();
        arg.putInt("title_key", 19);
        arg.putInt("activity_index_key", 39);
        arg.putInt("list_id", recommItem.specialListId);
        arg.putString("playlist_name", recommItem.specialName);
        arg.putInt("source_type", 3);
        arg.putString("source_net_detail", "recommend");
        arg.putInt("list_user_id", (int) recommItem.userId);
        arg.putInt("list_type", 2);
        arg.putInt("specialid", recommItem.specialId);
        arg.putBoolean("from_discovery", true);
        arg.putInt("play_count", recommItem.playCount);
        arg.putInt("collect_count", recommItem.collectCount);
        getArguments().putString("key_custom_identifier", "");
        ViperUtils.setPlayPath("" + recommItem.specialName);
        startFragment(SpecialDetailFragment.class, arg);
    }

    /**
     * Opens detail for the tapped gallery album with the same argument set openHiResAlbum sends,
     * then records a click trace tagged with the album name.
     */
    @Override
    public void openBestAlbumDetail(HiFiRepoRecommBestAlbum album) {
        focusOnResume = false;
        Bundle arg = new Bundle();
        arg.putInt("albumid", album.albumId);
        arg.putString("time", album.publishTime);
        arg.putString("singer", album.singerName);
        arg.putString("description", album.intro);
        arg.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), album.imgUrl, 1, true));
        arg.putString("mTitle", album.albumName);
        arg.putString("mTitleClass", album.albumName);
        arg.putInt("singerid", album.singerId);
        arg.putInt("album_count", album.songCount);
        ViperUtils.setPlayPath("" + album.albumName);
        startFragment(AlbumDetailFragment.class, arg);

        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.BEST_ALBUM_CLICK)
                .setFo("" + album.albumName));
    }

    /**
     * Routes by banner type: 1 opens a web page, 2 an album and 3 a playlist, while any other type
     * only clears focusOnResume. For type 1, one specific link opens the first-login screen
     * instead when no user is logged in. currentMagazine is cleared before the page opens, so
     * openMagazine adds no magazine share data.
     */
    @Override
    public void onBannerClick(RepoItem item) {
        focusOnResume = false;
        switch (item.type) {
            case 1: {

                String url = item.url;
                if ("http://m.music.example/hifiVip/activity.html".equals(url)
                        && !LoginManager.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), KgUserFirstLoginActivity.class);
                    startActivity(intent);
                    break;
                }
                currentMagazine = null;
                ViperUtils.setPlayPath("");
                openMagazine(url);

                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.BANNER_LINK_CLICK).setFo(""));

            }
            break;
            case 2: {
                openRecommAlbum(item);
            }
            break;
            case 3: {
                openRecommPlaylist(item);
            }
            break;
        }
    }

    /**
     * Converts repository songs into playable ones with HifiProtocol.hifiSongToKGSong and, while a
     * bill is set, titles each song with the bill's name. Null or empty input gives an empty list
     * rather than null. It runs on WorkHandler's looper, from case 2.
     */
    private List<KGSong> convertSongs(List<HifiSong> hiFiSongs) {
        UserVipHelper.setPlaySource("");
        List<KGSong> playSongs = new ArrayList<>();
        if (hiFiSongs != null && hiFiSongs.size() != 0) {
            for (HifiSong song : hiFiSongs) {
                KGSong kgSong = HifiProtocol.hifiSongToKGSong(song);
                if (playBill != null) {
                    kgSong.setListTitle("" + playBill.getCollectionName());
                }
                playSongs.add(kgSong);
            }
        }
        return playSongs;
    }

    /**
     * Stores playType and playBill before posting message 2, because WorkHandler, message 6 and
     * message 7 read them from the fields rather than from the message. The tapped view travels in
     * msg.obj for the fly animation, and a pending message 2 is replaced, so only the last tap is
     * served. A null item does nothing.
     */
    public void playBillSongs(HiFiRepoRecommPlayList billItem, View view) {
        if (billItem != null) {
            playType = AlbumItem.TYPE_BILL;
            playBill = Bill.fromRecommPlayList(billItem);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = view;
            msg.arg1 = playBill.getCollectionId();
            workHandler.removeMessages(2);
            workHandler.sendMessage(msg);
            if (getContext() != null) {
                showToast(R.string.more);
            }
        }
    }

    /**
     * Follows the same flow as playBillSongs for an album, through message 3 and playAlbum.
     * WorkHandler fetches the songs by playAlbum, not by arg1.
     */
    public void playAlbumSongs(HifiAlbum item, View view) {
        if (item != null) {
            playType = AlbumItem.TYPE_ALBUM;
            playAlbum = item;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = view;
            msg.arg1 = playAlbum.getAlbum_id();
            workHandler.removeMessages(3);
            workHandler.sendMessage(msg);
            if (getContext() != null) {
                showToast(R.string.more);
            }
        }
    }

    /**
     * Opens album detail for an album from one of the grids. Unlike the other album openers it
     * passes no song count, and it records a click trace tagged with the album name.
     */
    public void openAlbumDetail(HifiAlbum item, View view) {
        focusOnResume = false;
        Bundle arg = new Bundle();
        arg.putInt("albumid", item.getAlbum_id());
        arg.putString("time", item.getPublish_date());
        arg.putString("singer", item.getSingername());
        arg.putString("description", item.getIntro());
        arg.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), item.getCover(), 1, true));
        arg.putString("mTitle", item.getAlbum_name());
        arg.putString("mTitleClass", item.getAlbum_name());
        arg.putInt("singerid", item.getSingerid());
        ViperUtils.setPlayPath("" + item.getAlbum_name());
        startFragment(AlbumDetailFragment.class, arg);

        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_CLICK)
                .setFo("" + item.getAlbum_name()));
    }

    /**
     * Checks the network before login, then converts the item with Bill.fromRecommPlayList and
     * returns without a message if that gives null. The user id is passed as a long here, and the
     * bill's heat fills both the play and the collect counts.
     */
    public void openBillDetail(HiFiRepoRecommPlayList item, View view) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isAvailable()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }

        Bill playListInfo = Bill.fromRecommPlayList(item);
        if (playListInfo == null) {
            return;
        }

        focusOnResume = false;
        Bundle arg = new Bundle();
        arg.putInt("title_key", 19);
        arg.putInt("activity_index_key", 39);
        arg.putInt("list_id", playListInfo.getCollectionId());
        arg.putString("playlist_name", playListInfo.getCollectionName());
        arg.putInt("source_type", 3);
        arg.putString("source_net_detail", "search");
        arg.putLong("list_user_id", playListInfo.getUserId());
        arg.putString("list_user_name", playListInfo.getUserName());
        arg.putInt("list_type", 2);
        arg.putInt("specialid", playListInfo.getCollectionId());
        arg.putBoolean("from_discovery", true);
        arg.putInt("play_count", playListInfo.getHeat());
        arg.putInt("collect_count", playListInfo.getHeat());
        getArguments().putString("key_custom_identifier", "");
        ViperUtils.setPlayPath("" + playListInfo.getCollectionName());
        startFragment(SpecialDetailFragment.class, arg);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYLIST_CLICK)
                .setFo("" + playListInfo.getCollectionName()));
    }

    /**
     * Drops any pending message 7 before posting a new one, so a single save runs, for the latest
     * play.
     */
    public void saveRecentPlay() {
        workHandler.removeMessages(7);
        workHandler.sendEmptyMessage(7);
    }

    /**
     * Starts the timer that onFragmentPause reads, refreshes the adapters on every resume except
     * the first, and restarts banner auto-scroll. The banner also takes focus unless a navigation
     * method cleared focusOnResume. The flag is reset afterwards, so only the resume right after a
     * navigation skips the focus.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeTime = System.currentTimeMillis();
        if (!firstTimeIn) {
            refreshOnResume();
        }
        firstTimeIn = false;

        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }

        if (focusOnResume) {
            bannerPager.setFocusable(true);
            bannerPager.setFocusableInTouchMode(true);
            bannerPager.requestFocus();
        }
        focusOnResume = true;
    }

    /**
     * Reports the time since the last resume in whole seconds. The integer division truncates, so
     * 2500 ms is reported as 2.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        int duration = (int) ((System.currentTimeMillis() - resumeTime) / 1000);
        UmengUtils.onEventWithDuration(getContext(), getClass().getSimpleName().toString(), duration);

        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }


    /**
     * Asks the adapters that persist across loads to refresh, and reloads the magazine covers when
     * data exists. No section request is sent from here.
     */
    private void refreshOnResume() {
        if (bannerAdapter != null) {
            bannerAdapter.refresh();
        }

        if (bestAlbumAdapter != null) {
            bestAlbumAdapter.refresh();
        }

        if (hiResAdapter != null) {
            hiResAdapter.refresh();
        }

        if (recommData != null) {
            loadMagazineCovers();
        }
    }

    /**
     * Hides every section but leaves the status views to the caller. All the state methods except
     * showContent call it; after showContent, message 1 sets each section's visibility.
     */
    private void hideModules() {
        bannerPager.setVisibility(View.GONE);
        newSongModule.setVisibility(View.GONE);
        radioModule.setVisibility(View.GONE);
        bestAlbumModule.setVisibility(View.GONE);
        hiresAreaModule.setVisibility(View.GONE);
        chineseFeverModule.setVisibility(View.GONE);
        popularModule.setVisibility(View.GONE);
        classicalModule.setVisibility(View.GONE);
        lightMusicModule.setVisibility(View.GONE);
        magazineModule.setVisibility(View.GONE);
        playlistSection.setVisibility(View.GONE);
    }

    /**
     * The refresh layout stays visible, so the user can still pull to refresh from the empty view.
     */
    public void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        timeoutView.setVisibility(View.GONE);
        hideModules();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Hides every status view but leaves section visibility alone; message 1 sets that right after
     * calling this.
     */
    public void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        timeoutView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Hides the refresh layout along with the sections, so only the loading view shows until
     * message 1 or an error state replaces it.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        timeoutView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        hideModules();
        refreshLayout.setRefreshing(false);
    }

    private void showNoNetwork() {
        loadingView.setVisibility(View.GONE);
        timeoutView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        hideModules();
        refreshLayout.setRefreshing(false);
    }

    private void showTimeout() {
        loadingView.setVisibility(View.GONE);
        timeoutView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        hideModules();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Loads each magazine image, sized to the screen, into the cover for its index: 0 and 1 go to
     * the first two covers, and index 2 and any later one go to the third. A failed load shows the
     * default background. recommData is read without a null check, and both callers check it
     * first.
     */
    public void loadMagazineCovers() {
        for (int i = 0; i < recommData.magazines.size(); i++) {
            String imgUrl = ViperUtils.applyScreenSizeToUrl(getContext(), recommData.magazines.get(i).getImgurl());
            DebugLog.debug("test", "" + imgUrl);
            Glide.with(getContext())
                    .load(imgUrl)
                    .error(R.drawable.hw_magazine_default_bg)
                    .into(i == 0 ? magazineCover1 : (i == 1 ? magazineCover2 : magazineCover3));
        }
    }

    /**
     * Looks up the album at the clicked adapter position, opens its detail and records a click
     * trace tagged with its name.
     */
    public void openHiResAlbum(int pos) {
        focusOnResume = false;
        HiFiRepoRecommHiResAlbum album = hiResAdapter.getAlbum(pos);
        Bundle arg = new Bundle();
        arg.putInt("albumid", album.albumId);
        arg.putString("time", album.publishTime);
        arg.putString("singer", album.singerName);
        arg.putString("description", album.intro);
        arg.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), album.imgUrl, 1, true));
        arg.putString("mTitle", album.albumName);
        arg.putString("mTitleClass", album.albumName);
        arg.putInt("singerid", album.singerId);
        arg.putInt("album_count", album.songCount);
        ViperUtils.setPlayPath("" + album.albumName);
        startFragment(AlbumDetailFragment.class, arg);

        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_CLICK)
                .setFo("" + album.albumName));
    }

    /**
     * Page start and end analytics use the class's simple name; they are separate from the
     * duration event sent from onFragmentPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Same as pull-to-refresh: drops the adapters, then reloads every section.
     */
    @Override
    public void onReload() {
        clearAdapters();
        loadRecommendData();
    }

    /**
     * Entry point for every view registered with setOnClickListener(this). Tracking is tried
     * first, then handleViewClick dispatches the click by id.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getForeCollector().onClick(view);
        } catch (Throwable t) {
            // click tracking must never break the click itself
        }
        handleViewClick(view);
    }
}
