package com.zaltatro.android.netmusic.bills;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.network.NetworkModeUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditDelegate;
import com.zaltatro.android.common.delegate.ListViewDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.drawable.RoundDrawableFactory;
import com.zaltatro.android.mymusic.playlist.PlaylistMusicAdapter;
import com.zaltatro.android.netmusic.bills.comment.presenter.CommentPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.widget.HeadImgView;
import com.zaltatro.android.netmusic.bills.widget.SpecialDetailView;
import com.zaltatro.android.netmusic.discovery.SpecialRecommendResult;
import com.zaltatro.android.netmusic.discovery.ad.AdExposure;
import com.zaltatro.android.netmusic.discovery.ad.AdExposureReporter;
import com.zaltatro.android.netmusic.discovery.protocol.SpecialAdProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtil;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.OnDialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.environment.EnvironmentManager;
import com.zaltatro.common.exceptions.PlayException;
import com.zaltatro.common.network.event.NetworkChangeEvent;
import com.zaltatro.common.setting.CommonSettingPrefs;
import com.zaltatro.common.skinpro.utils.SkinProfileUtil;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistTool;
import com.zaltatro.framework.netmusic.download.DownloadHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.SettingPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.BizRepository;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OldSpecialDetailFragment extends DelegateFragment implements View.OnClickListener,
        ListViewDelegate.Callback, EditDelegate.Callback, CollectView, SkinTabView.OnTabSelectedListener {

    private static final int MSG_REMOVE_LOCAL_UPDATE_HINT = 15;

    private static final int TAB_DETAIL = 0;

    /**
     * Static, so it is shared across every instance and outlives the fragment. Entries are keyed
     * by specialId and overwritten on each ad load.
     */
    private static final HashMap<Integer, String> defaultImageUrls = new HashMap<>();

    private ListView listView;
    private ListView albumListView;
    private View contentView;
    private TextView createTimeText;
    private ImageView coverImage;
    private View loadingView;
    private String titleText;
    private String coverUrl;
    private Playlist playlist;
    protected BizRepository repository;
    private DownloadHelper downloadHelper;
    private int specialId;
    private boolean hasFooterLoaded;
    private SpecialAdProtocol.AdInfo adInfo;
    private boolean adFinished;
    private boolean adTimerDone;
    private CountDownTimer adCountDownTimer;
    private boolean adPending;
    private boolean adTimerStarted;
    private boolean autoPlay2;
    private TextView collectCountText;
    private TextView emptyActionView;
    private View divider;
    private CommentPresenter commentPresenter;
    private SpecialDetailView commentDetailView;
    private SpecialDetailView secondDetailView;
    private View locationViewLayout;
    private Bitmap cachedBitmap;
    private Subscription dataSubscription;
    private Subscription loadSubscription;
    View contentView3;
    private KGScrollRelateLayout scrollRelateLayout;
    private HeadImgView headImgView;
    private SkinMainFramLyout mainFrameLayout;
    View songListFooter;
    PopupDialog popDialog;
    Subscription loadSubscription2;
    Subscription blurSubscription;
    private StatisticsHelper statisticsHelper;
    private PlaylistMusicAdapter songAdapter;
    private View emptyView;
    private DataLoadHandler secondaryHandler;
    private PlaybackHandler playHandler;
    private String fromPage;
    private final List<KGMusicForUI> musicList;
    private int collectTotal;
    private boolean fromDiscovery;
    private int currentTab;
    private boolean hasSongs;
    private boolean isMenuOpen;
    private boolean headBgReady;
    private volatile boolean headBgBlurring;
    private boolean isAllSongsLoaded;
    private int headerOffset;
    private RoundDrawableFactory headDrawableFactory;
    Long playlistId;
    private final BroadcastReceiver changeReceiver;
    private final Handler uiHandler;
    private boolean headHandled;

    // 将待播放列表中的歌曲逐个插入播放
    private static class PlaybackHandler extends Handler {
        private WeakReference<OldSpecialDetailFragment> fragmentRef;

        public PlaybackHandler(OldSpecialDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                WeakReference<OldSpecialDetailFragment> ref = fragmentRef;
                if (ref != null && ref.get() != null) {
                    for (Integer position : fragmentRef.get().pendingPlayPositions) {
                        KGMusicForUI item = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(position);
                        try {
                            PlaybackServiceUtil.insertPlay(fragmentRef.get().getContext().getApplicationContext(),
                                    item, false, fragmentRef.get().getPagePath(),
                                    fragmentRef.get().getContext().getMusicFeesDelegate());
                        } catch (PlayException e) {
                            e.printStackTrace();
                        }
                    }
                    fragmentRef.get().pendingPlayPositions.clear();
                }
            }
        }
    }

    /**
     * Does nothing when adInfo is null. An exposure is reported only for adId > 0. The image URL
     * is remembered per specialId, and showType 1 gets a countdown instead of the fixed tag.
     */
    private void loadHeadAd() {
        if (adInfo != null) {
            if (adInfo.adId > 0) {
                // 收集Ad展现
                AdExposure data = new AdExposure();
                data.adId = (adInfo.adId);
                data.title = (adInfo.title);
                new AdExposureReporter().report(data);
            }

            // 加载
            adPending = true;
            if (!TextUtils.isEmpty(adInfo.imageUrl)) {
                defaultImageUrls.put(specialId, adInfo.imageUrl);
                Glide.with(this).load(adInfo.imageUrl).asBitmap().into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showBitmap((Bitmap) resource, glideAnimation);

                    }

                    public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A recycled bitmap is treated like a failed load: the ad stays hidden and
                        // message 4 is posted.
                        if (resource != null && !resource.isRecycled()) {
                            crossFadeCover(resource, headImgView.getmImgView());
                            hasFooterLoaded = true;
                            setAdVisible(hasFooterLoaded);
                        } else {
                            hasFooterLoaded = false;
                            postMessage(4);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        hasFooterLoaded = false;
                        postMessage(4);
                    }
                });
            } else {
                hasFooterLoaded = false;
            }

            if (adInfo.showType == 1) {
                // Counts down 10 s with 1 s ticks. Each tick sends message 21 with whole seconds
                // left; integer division truncates, so 9400 ms remaining sends 9.
                adCountDownTimer = new CountDownTimer(10000L, 1000L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (uiHandler != null && isAlive()) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 21;
                            msg.arg1 = (int) (millisUntilFinished / 1000L);
                            uiHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The adFinished guard runs the end-of-ad work once. It hides the ad with
                        // the delay flag, marks the timer done and clears adPending before posting
                        // message 4.
                        if (!adFinished) {
                            hasFooterLoaded = false;
                            applyAdState(hasFooterLoaded, true);
                            adTimerDone = true;
                            adFinished = true;
                            adPending = false;
                            postMessage(4);
                        }
                    }
                };
                // The timer starts at most once per fragment and only while autoPlay2 is set.
                // Otherwise it is built but left idle.
                if (!adTimerStarted && autoPlay2) {
                    adCountDownTimer.start();
                    adTimerStarted = true;
                }
            } else {
                // 显示"广告"标签
                headImgView.showAdTag("广告", getApplicationContext().getResources().getDrawable(R.drawable.special_ad_delay_bg));
            }
        }
    }

    /**
     * Shows the tag as "广告 " plus seconds, for example "广告 7s" for 7.
     */
    private void showAdCountdown(int sec) {
        if (headImgView != null) {
            String value = Integer.toString(sec) + "s";
            SpannableStringBuilder tspan = new SpannableStringBuilder(value);
            tspan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), 0, value.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tspan.insert(0, "广告 ");
            headImgView.setAdTagText(tspan.toString());

        }
    }

    private void setAdVisible(boolean visible) {
        applyAdState(visible, false);
    }

    private void applyAdState(boolean visible, boolean isDelay) {
        headImgView.setAdMode(visible, isDelay);
    }

    private void openAdPage() {
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
        } else {
            if (NetworkModeUtil.isOnlineMode()) {
                if (adInfo != null) {
                    // 统计：歌单广告，EasyTrace上报
                    BackgroundServiceUtil.trace(new ClickTraceTask(getApplicationContext(),
                            EasyTraceEvents.SPECIAL_AD_CLICK).setSource(getSourcePath()));
                    // 正常的开启页
                    Bundle args = new Bundle();
                    args.putString("web_url", adInfo.linkUrl);
                    args.putString("web_title", adInfo.title);

                    // The identifier is written into this fragment's own arguments, not into the
                    // web page's args, before the web page is opened.
                    getArguments().putString("key_custom_identifier",
                            getSourcePath() + "/点击歌单-点击歌单广告图片");
                    startFragment(KGFelxoWebFragment.class, args);
                }
            } else {
                SystemUtils.showOfflineDialog(getContext());
            }
        }
    }


    /**
     * Posts to the UI thread so this can be called from a background thread.
     */
    private void refreshListOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getListDelegate().setAdapter(songAdapter);

            }
        });
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the adapter can be refreshed
     * directly here.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.d("qxl", "监听到网络变化");
        }
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Pending uiHandler messages, such as the delayed hint removal and countdown ticks, are
     * dropped so they cannot touch destroyed views. The secondary handler's messages are removed
     * before its looper is quit, which ends that thread.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cachedBitmap != null) {
            cachedBitmap = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (secondaryHandler != null) {
            secondaryHandler.removeCallbacksAndMessages(null);
            if (secondaryHandler.getLooper() != null) {
                secondaryHandler.getLooper().quit();
            }
        }
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }

        if (downloadHelper != null) {
            downloadHelper.release();
        }
        BroadcastUtil.unregisterReceiver(changeReceiver);
        EventBus.getDefault().unregister(this);

        if (loadSubscription2 != null) {
            loadSubscription2.unsubscribe();
        }
        if (blurSubscription != null) {
            blurSubscription.unsubscribe();
        }
        if (mainFrameLayout != null) {
            mainFrameLayout.release();
        }
        if (commentPresenter != null) {
            commentPresenter.destroy();
        }

        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        // Clears the state and source path this page set, so later pages do not inherit them.
        EnvironmentManager.removeState(2006);
        ViperUtils.setSourcePath((String) null);
    }

    /**
     * Adds a blank footer so the list is tall enough to scroll the header away even with few rows.
     * Recommended specials are laid out three per row at 55 dp each, so 7 specials take (7 / 3 +
     * 1) * 55 = 165 dp. Tags add 42 dp.
     */
    private void updateDiscoveryFooter(SpecialRecommendResult pList) {
        if (pList.specials.size() <= 0) {
            return;
        }
        int selfHeight = pList.tags != null && pList.tags.size() > 0
                ? SystemUtils.dpToPx(KGApplication.getContext(), 42.0F) : 0;
        int height = pList.specials != null && pList.specials.size() > 0
                ? (pList.specials.size() / 3 + 1) * DisplayUtil.dip2px(KGApplication.getContext(), 55.0F) : 0;
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        int tabHeight = getContext().getResources().getDimensionPixelSize(R.dimen.album_detail_tab_height);

        int maxHeight = DisplayUtil.getScreenHeight(KGCommonApplication.getContext());
        int playingBarHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow);
        int listViewHeight = maxHeight
                - (SystemUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT ? SystemUtils.getStatusBarHeight(getContext()) : 0)
                - titleHeight - tabHeight - playingBarHeight - height - playingBarHeight - selfHeight;

        if (contentView3 == null) {
            contentView3 = new View(getContext());
        }
        // The footer is removed before any re-add so it is never attached twice. When the
        // remaining height is not positive, no footer is added.
        albumListView.removeFooterView(contentView3);
        if (listViewHeight > 0) {
            AbsListView.LayoutParams capsule = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    listViewHeight);
            contentView3.setLayoutParams(capsule);
            albumListView.addFooterView(contentView3);
        }
    }

    /**
     * Same spacer idea for the song list, at 55 dp per song: 5 songs take 275 dp. A null or empty
     * list returns early and leaves any earlier footer in place.
     */
    private void updateSongListFooter(List<KGMusicForUI> pList) {
        if (pList == null || pList.size() <= 0) {
            return;
        }
        int height = pList.size() * DisplayUtil.dip2px(KGApplication.getContext(), 55.0F);

        int layoutHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_bar_header_bg_height);
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        int tabHeight = getContext().getResources().getDimensionPixelSize(R.dimen.album_detail_tab_height);
        int maxHeight = DisplayUtil.getScreenHeight(KGCommonApplication.getContext());
        int playingBarHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow);
        int listViewHeight = maxHeight
                - (SystemUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT ? SystemUtils.getStatusBarHeight(getContext()) : 0)
                - titleHeight - tabHeight
                - layoutHeight - playingBarHeight
                - height;

        if (songListFooter == null) {
            songListFooter = new View(getContext());
        }
        listView.removeFooterView(songListFooter);
        if (listViewHeight > 0) {
            AbsListView.LayoutParams capsule = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    listViewHeight);
            songListFooter.setLayoutParams(capsule);
            listView.addFooterView(songListFooter);
        }
    }


    /**
     * Only a BitmapDrawable is accepted; any other non-null Drawable throws ClassCastException. A
     * null drawable is ignored.
     */
    private void setHeadDrawable(Drawable drawable, boolean putCache) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        if (bd != null) {
            setHeadBitmap(bd.getBitmap(), putCache);
        }
    }

    /**
     * A null or recycled bitmap is ignored, so neither the round head image nor the blurred
     * background changes.
     */
    private void setHeadBitmap(Bitmap bmp, boolean putCache) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }

        Drawable roundDrawable = headDrawableFactory.create(bmp);
        headImgView.setImg(roundDrawable);

        blurHeadBackground(bmp);
        if (headHandled) {
            return;
        }
    }

    /**
     * The header background is blurred at most once per fragment. headBgReady is set after the
     * first result, even a null one, and is not reset in this class. headBgBlurring blocks a
     * second start while one is in flight. With a skin background and the menu open, nothing is
     * done and nothing is marked, so a later call can still run.
     */
    private void blurHeadBackground(Bitmap bmp) {

        if (bmp != null) {
            cachedBitmap = bmp;
        }
        if (headBgReady) {
            return;
        }
        if (headBgBlurring) {
            return;
        }
        if (SkinProfileUtil.hasSkinBackground() && isMenuOpen) {
            return;
        }
        // This is set before the work is subscribed, so a call arriving while the blur is queued
        // returns at the check above.
        headBgBlurring = true;
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }
        blurSubscription = Observable.just(bmp).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {
                    @Override
                    public Bitmap call(Object o) {
                        int alpha = 0;
                        // 使用皮肤主背景图
                        if (SkinProfileUtil.hasSkinBackground()) {
                            if (!CommonSettingPrefs.getInstance().isSkinBgEnabled()) {
                                return null;
                            }
                            try {
                                alpha = Integer.parseInt(SkinProfileUtil.getMaskAlpha());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Bitmap mainBackground = BitmapUtil.decodeFile(
                                    KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg", 2);
                            // Crops the top of the skin background to the same share of the screen
                            // the header takes. For example, header 600 px on a 1920 px display
                            // gives 0.3125, so a 1920 px high image keeps its top 600 px. The
                            // height is floored at 4 so the quarter-size step below never goes
                            // under 1.
                            float scale = getResources().getDimensionPixelSize(R.dimen.detail_head_main_content_height) * 1.0f
                                    / SystemUtils.getDisplayHeight(KGCommonApplication.getContext());
                            int mainHeight = (int) (mainBackground.getHeight() * scale);
                            mainBackground = Bitmap.createBitmap(mainBackground, 0, 0, mainBackground.getWidth(),
                                    Math.max(Math.min(mainHeight, mainBackground.getHeight()), 4));
                            //在图片上添加黑色遮罩层
                            if (alpha > 0) {
                                mainBackground = BitmapUtil.addMask(mainBackground, Color.argb(alpha, 0, 0, 0));
                            }
                            // The blur runs at quarter size and is scaled back up by 4, which is
                            // much cheaper than blurring full size. Rounding can shrink the result
                            // slightly: a width of 1081 becomes 270, then 1080.
                            Bitmap blurred = Bitmap.createScaledBitmap(mainBackground,
                                    Math.max(mainBackground.getWidth() / 4, 1),
                                    Math.max(mainBackground.getHeight() / 4, 1), true);
                            //进行模糊
                            blurred = BitmapUtil.addMask(BlurUtil.blur(KGCommonApplication.getContext(), blurred, 20),
                                    Color.parseColor("#26000000"));
                            BitmapUtil.recycle(mainBackground);
                            blurred = BitmapUtil.addMask(blurred, Color.parseColor("#0Dffffff"));
                            return Bitmap.createScaledBitmap(blurred,
                                    Math.max(blurred.getWidth() * 4, 1),
                                    Math.max(blurred.getHeight() * 4, 1), true);
                        }

                        // Without a skin background the passed cover is used. It may be null, in
                        // which case no blur is produced.
                        Bitmap bmp = (Bitmap) o;
                        if (bmp == null) {
                            return null;

                        }
                        // Each side is clamped to at most 100 px without keeping the aspect ratio:
                        // 300x200 becomes 100x100 and 80x200 becomes 80x100. The strong blur hides
                        // the stretching.
                        bmp = Bitmap.createScaledBitmap(bmp,
                                Math.max(Math.min(bmp.getWidth(), 100), 1),
                                Math.max(Math.min(bmp.getHeight(), 100), 1), true);
                        bmp = BitmapUtil.addMask(bmp, Color.parseColor("#30000000"));
                        return BlurUtil.blur(getContext(), bmp, 65);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Bitmap bmp = (Bitmap) o;
                        if (DebugLog.isDebug) {
                            DebugLog.e("rtb-playlist", "setHeadbg");
                        }
                        // A null result clears the cover only when a skin background exists but is
                        // disabled. Otherwise the image already shown stays.
                        if (bmp == null) {
                            if (SkinProfileUtil.hasSkinBackground()) {
                                if (!CommonSettingPrefs.getInstance().isSkinBgEnabled()) {
                                    coverImage.setImageBitmap(null);
                                }
                            }
                        } else {

                            coverImage.setImageBitmap(bmp);
                        }
                        headBgReady = true;
                        headBgBlurring = false;
                    }
                });
    }

    /**
     * Any dialog still showing is dismissed before it is replaced, so at most one is on screen.
     * Only the positive button acts, and the like icon is cleared only when cancelFollow reports
     * success.
     */
    private void showDeletePlaylistDialog(final int listId) {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
        popDialog = new PopupDialog(getContext());
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setTitleVisible(false);
        String text = getContext().getString(R.string.kg_tip_delete_playlist);
        popDialog.setMessage(text);
        popDialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                if (CloudPlaylistTool.getInstance().cancelFollow(getContext(), listId,
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.kg_tip_unfoucusplaylist_fail))) {
                    setLikeIcon(false);
                }
            }

        });
        popDialog.show();
    }

    /**
     * The contents are copied into the final musicList rather than replacing it, because the
     * adapter is given that same list. If the adapter or the passed list is null, nothing changes.
     * headerOffset from setData is used later for the footer tip.
     */
    private void updateSongList(List<KGMusicForUI> pList) {
        if (songAdapter != null && musicList != null && pList != null) {
            musicList.clear();
            musicList.addAll(pList);
            headerOffset = songAdapter.setData(musicList, isAllSongsLoaded);
            getListDelegate().setAdapter(songAdapter);
            refreshAll();
            dismissProgressDialog();
            initViews();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showLocalUpdateHint() {
        // Each local song (localId > 0) is counted once: it is marked hinted while being counted,
        // so later calls skip it. The loop locks musicList because it is iterated while other code
        // may change it.
        if ((playlist != null && SettingPrefs.getInstance().needShowLocalMusicHint(playlist.getName(), playlist.getListId()))) {
            int count = 0;
            synchronized (musicList) {
                for (KGMusicForUI ui : musicList) {
                    if (ui.getLocalId() > 0 && !SettingPrefs.getInstance()
                            .isLocalMusicHinted(ui.getHashValue())) {
                        count++;
                        SettingPrefs.getInstance().setLocalMusicHinted(ui
                                .getHashValue());
                    }
                }
            }
            if (count > 0) {
                collectCountText.setVisibility(View.VISIBLE);
                collectCountText.setText(
                        getString(R.string.my_playlist_local_music_cant_update, count));
                emptyActionView.setVisibility(View.VISIBLE);
                emptyActionView.setText(
                        getString(R.string.my_playlist_local_music_cant_update2, count));

                divider.setVisibility(View.VISIBLE);
                SettingPrefs.getInstance().clearLocalMusicHint(playlist.getName(),
                        playlist.getListId());
                // The hint is removed by message 15 after 5 s here and after 3 s in the other
                // branch. The local-update flag is reset here only when that removal could be
                // scheduled.
                if (uiHandler != null && isAlive()) {
                    uiHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOCAL_UPDATE_HINT,
                            5000L);

                    SettingPrefs.getInstance().setLocalMusicUpdated(false);
                }
            }
        } else if (SettingPrefs.getInstance().isLocalMusicUpdated()
                && SettingPrefs.getInstance().isLocalMusicUpdateHintEnabled() && playlist != null
                && SettingPrefs.getInstance().getLocalMusicUpdatePlaylist().equals(playlist.getName())
                && !fromDiscovery) {
            collectCountText.setVisibility(View.VISIBLE);
            collectCountText.setText(R.string.my_playlist_local_music_has_update);
            SettingPrefs.getInstance().setLocalMusicUpdated(false);
            if (uiHandler != null && isAlive()) {
                uiHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOCAL_UPDATE_HINT,
                        3000L);
            }
        }
        initViews();
    }

    /**
     * Shows the loading state only on the view of the current tab. The song list frame is hidden
     * while the detail tab loads.
     */
    private void updateTabVisibility() {
        reportStatistics(false);
        if (getTab() == TAB_DETAIL) {
            mainFrameLayout.setVisibility(View.GONE);
            commentDetailView.showLoading();
        } else {
            secondDetailView.showLoading();
        }
        emptyView.setVisibility(View.GONE);
    }

    private void refreshAll() {
        refreshSongList(false);
    }

    /**
     * Only the detail tab is refreshed; any other tab returns at once. An empty list leaves edit
     * mode first, since there is nothing left to edit, and shows the empty state in place of the
     * list.
     */
    private void refreshSongList(boolean pReset) {
        if (currentTab != TAB_DETAIL) {
            return;
        }
        reportStatistics(true);
        mainFrameLayout.setVisibility(View.VISIBLE);
        commentDetailView.showContent();
        emptyView.setVisibility(View.GONE);
        refreshLikeState();
        updateFavoriteButton();
        if (musicList == null || musicList.size() == 0) {
            if (getEditModeDelegate().isEditMode()) {
                getEditModeDelegate().exitEditMode();
            }

            commentDetailView.showEmpty();
            mainFrameLayout.setVisibility(View.GONE);
            hasSongs = false;
        } else {
            listView.removeFooterView(loadingView);
            hasSongs = true;
            refreshFootViewTip(!isAllSongsLoaded, headerOffset);
        }
        if (DebugLog.isDebug) {
            DebugLog.d("qxl", "getSelectedItemPosition:" + getListDelegate().getSelectedItemPosition());
        }

        // Only a reset realigns the scroll layout with the list. A plain refresh keeps the current
        // scroll position.
        if (pReset) {
            scrollRelateLayout.setListViewPositon(listView);
        }
        getSwipeViewDelegate().getTabView().setVisibility(View.VISIBLE);
    }

}
