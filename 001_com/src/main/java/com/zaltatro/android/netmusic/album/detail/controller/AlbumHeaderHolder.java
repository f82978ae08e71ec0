/*
 * Builds and switches the header bar above an album's song list. The constructor reads two bar
 * heights, finds the info root and the switch layout among the fragment's views, and adds a VIP
 * head and a buy head to that layout, both hidden. When setHeaderShown(true) is called, the
 * favourite status is requested through an AlbumInfoLoader, which is skipped if a request was
 * already sent. The buy head is then shown for a fee album, or the VIP head is shown for a user
 * without a valid VIP. The loader reports back through onItemClick, which passes the total count
 * to the fragment; onLogin forces a new request, and onDestroy unregisters from the event bus and
 * stops any pending request.
 */
package com.zaltatro.android.netmusic.album.detail.controller;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.album.detail.presenter2.AlbumInfoLoader;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumBuyHeadView;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumDetailView;
import com.zaltatro.android.netmusic.album.detail.ui.view.AlbumHeaderView;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialPlaceholderEvent;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialVipHeadView;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester.FavStatusResult;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * @Note: 专辑头部视图
 */
public class AlbumHeaderHolder implements AlbumDetailView, SkinAware
{
    /**
     * Every view lookup, id, count and fee check here goes through this fragment, and the
     * constructor sets it before setupViews runs.
     */
    private AlbumDetailFragment fragment;
    private AlbumHeaderView headerController;
    private SpecialVipHeadView vipHeadView;
    private AlbumBuyHeadView buyHeadView;
    private View userInfoRoot;
    private SpecialSwitchLayout switchLayout;
    private String sourcePath;
    /**
     * vipHeadHeight is used only when the VIP head is added, while buyHeadHeight also resizes the
     * switch layout whenever the buy head is shown.
     */
    private int vipHeadHeight;
    private int buyHeadHeight;
    /**
     * Set to true before the request is sent, so an offline or failed request is not retried by
     * later loadAlbumInfo calls until onLogin clears it.
     */
    private boolean infoLoaded = false;
    /**
     * Created on the first load and reused afterwards; onDestroy stops its subscription.
     */
    private AlbumInfoLoader infoLoader;

    /**
     * AlbumInfoLoader calls this for its network check, so the context is the fragment's.
     */
    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    /**
     * @Note: 构造
     **/
    public AlbumHeaderHolder(AlbumDetailFragment fragment) {
        this.fragment = fragment;
        headerController = fragment.getHeaderDelegate();
        // Views are set up inside the constructor, so the fragment's layout must already contain
        // the user-info root and the switch view when this holder is created.
        setupViews();
    }

    @Override
    public void applySkin() {
    }

    /**
     * @param id id
     * @Note: 查找View
     **/
    private View findView(int id) {
        return fragment.findViewById(id);
    }

    /**
     * @Note: 设置View
     **/
    private void setupViews() {
        // Both heights must be read before the heads are added, because addVipHead and addBuyHead
        // size their layout params from them.
        vipHeadHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.kg_special_user_info_bar_height);
        buyHeadHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.kg_special_user_info_bar_height_2);

        userInfoRoot = findView(R.id.kg_special_user_info_root);
        switchLayout = (SpecialSwitchLayout) findView(R.id.kg_special_user_info_switch);
        // The switch layout starts hidden; only refreshHeadViews makes it visible again.
        switchLayout.setVisibility(View.GONE);

        // Both heads live in the same switch layout, and their visibility decides which one shows;
        // neither is visible until refreshHeadViews runs.
        addVipHead();
        addBuyHead();
        //注册事件
        EventBusKeys.register(getContext().getClassLoader(), getClass().getName(), this);
    }

    /**
     * @Note: 添加 VipHead
     **/
    private void addVipHead() {
        vipHeadView = new SpecialVipHeadView(getContext());
        vipHeadView.setFragment(fragment);
        vipHeadView.setVisibility(View.GONE);
        View view = vipHeadView.findViewById(R.id.kg_special_vip_info);
        // The head's inner info view has its own background removed, so the head draws over
        // whatever is behind the switch layout.
        view.setBackground(null);
        // Fills the switch layout's width at the fixed VIP bar height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, vipHeadHeight);
        switchLayout.addView(vipHeadView, params);
    }

    /**
     * @Note: 添加 BuyHead
     **/
    private void addBuyHead() {
        buyHeadView = new AlbumBuyHeadView(getContext());
        buyHeadView.setFragment(fragment);
        buyHeadView.setVisibility(View.GONE);
        View view = buyHeadView.findViewById(R.id.viper_album_detail_buy_head);
        // Same treatment as the VIP head: the inner view's background is dropped, and the head is
        // added at the buy bar height.
        view.setBackground(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buyHeadHeight);
        switchLayout.addView(buyHeadView, params);
    }

    /**
     * @param flag 标记
     * @Note: 设置头部显示
     **/
    public void setHeaderShown(boolean flag) {
        // Read again on every call, before either branch runs.
        sourcePath = fragment.getSourcePath();
        if (flag) {
            // The status request runs asynchronously, so the heads are refreshed from the
            // fragment's own fee and VIP state right away, not from the loaded result.
            loadHeaderData();
            refreshHeadViews();
        } else {
            // Hides only the containers; the heads keep their own visibility until the next
            // refresh resets it.
            switchLayout.setVisibility(View.GONE);
            userInfoRoot.setVisibility(View.GONE);
        }
    }

    /**
     * @Note: 刷新头部视图
     **/
    private void refreshHeadViews() {
        // The fee-album branch takes precedence: a fee album still shows the buy head even for a
        // user with a valid VIP, because the method returns before the VIP check.
        if (fragment.isFeeAlbum()) {
            if (buyHeadView != null) {
                if (vipHeadView != null) {
                    vipHeadView.setVisibility(View.GONE);
                }
                buyHeadView.setVisibility(View.VISIBLE);
                buyHeadView.setAlbumBuyContent(fragment.getFeeSong());
                // Replaces the switch layout's params so its height matches the buy bar rather
                // than the VIP bar.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, buyHeadHeight);
                switchLayout.setLayoutParams(params);
                switchLayout.setVisibility(View.VISIBLE);
                userInfoRoot.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached for albums without a fee, or when no buy head exists.
        if (vipHeadView != null) {
            boolean isVipValid = UserVipHelper.isVipValid();
            // A valid VIP hides the whole header, including the root.
            if (isVipValid) {
                vipHeadView.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                userInfoRoot.setVisibility(View.GONE);
            } else {
                // The paid-song count is passed only when it is positive; for example, 3 paid
                // songs gives updateVipInfo(true, false, 0L, 3), and otherwise 0L is passed.
                if (fragment.countPaidSongs() > 0) {
                    vipHeadView.updateVipInfo(true, isVipValid, 0L, fragment.countPaidSongs());
                } else {
                    vipHeadView.updateVipInfo(true, isVipValid, 0L, 0L);
                }
                if (buyHeadView != null) {
                    buyHeadView.setVisibility(View.GONE);
                }
                vipHeadView.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                userInfoRoot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @Note: 加载头部数据
     **/
    private void loadHeaderData() {
        loadAlbumInfo();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Unregisters from the default EventBus and stops an in-flight status request, so no
        // result reaches this holder afterwards.
        EventBus.getDefault().unregister(this);
        if (infoLoader != null) {
            infoLoader.unsubscribe();
        }
    }

    /**
     * @param userInfo userInfo
     * @param index index
     * @Note: 收藏状态结果回调
     **/
    @Override
    public void onItemClick(FavStatusResult userInfo, int index) {
        // The loader sends null on error, which leaves the favourite count unchanged.
        if (userInfo == null) {
            return;
        }
        // The fragment's own canFavorite flag is sent together with the loaded total count.
        fragment.updateFavoriteCount(fragment.canFavorite(), userInfo.totalCount);
    }

    /**
     * @Note: 加载专辑信息
     **/
    public void loadAlbumInfo() {
        if (infoLoader == null) {
            infoLoader = new AlbumInfoLoader(this);
        }
        // The flag is set before the request, so repeated calls while a request is running do not
        // send a second one.
        if (!infoLoaded) {
            infoLoaded = true;
            infoLoader.requestUserInfo(fragment.getSingerId(), fragment.getAlbumId());
        }
    }

    /** A user logged in: the album's favourite state is loaded again for that user. */
    public void onLogin() {
        // Clearing the flag first makes loadAlbumInfo send a new request even though one was
        // already made.
        infoLoaded = false;
        loadAlbumInfo();
    }

    /** The user logged out: the album shows as not favourited, with its count kept. */
    public void onLogout() {
        fragment.updateFavoriteCount(false, fragment.getFavoriteCount());
    }

    /**
     * @param event event
     * @Note: 专辑收藏事件回调
     **/
    public void onEventMainThread(SpecialCollectEvent event) {
    }

    /**
     * @param event event
     * @Note: 专辑显示事件回调
     **/
    public void onEventMainThread(SpecialPlaceholderEvent event) {
    }

    @Override
    public void release() {
    }

}
