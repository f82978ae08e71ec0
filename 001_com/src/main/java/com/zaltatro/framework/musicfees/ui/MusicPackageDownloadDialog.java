/*
 * A purchase dialog for a fee-restricted track. It shows the first list item's track name, a tip
 * and two buy buttons, whose labels, visibility and click targets depend on the track's fee type
 * and the user's VIP state. The constructor inflates the layout and wires the views. setDataList
 * must be given a non-empty list before show, because onCreate and updateButtons read item 0. View
 * taps go through a weakly held handler into onClick, which either closes and tells the
 * FeeTaskCallback, hands a stat entity to it, or opens a VIP page through handleResult;
 * resultState records which path ran.
 */
package com.zaltatro.framework.musicfees.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.android.support.dexfail.PopDialogHelper;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.callback.FeeTaskCallback;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicPackageDownloadDialog extends Dialog {

    private KGScaleImageView adImage;
    private View bottomBgView;
    private TextView songNameView;
    private TextView tipView;
    private TextView pkgBuyButton;
    private TextView coinBuyButton;
    private WeakClickHandler clickHandler;
    /**
     * 1 after dismissAndNotify, 2 after handleResult, 3 after notifyStatEntity; read by callers
     * through getResultState.
     */
    private int resultState = 1;
    private OnPayRequestListener callback;
    private FeeTaskCallback taskCallback;
    private MusicPackageAdInfo adInfo;// 广告信息
    /**
     * Stored as the ad image's tag when the package button is turned into a coin purchase; onClick
     * compares the tag against it.
     */
    private int coinAdTag = 1;
    private Context context;
    /**
     * When non-null, updateButtons uses this track instead of the first list item.
     */
    private FeeSong pendingTrack;
    private FeeSong currentTrack;// 当前弹起dialog的歌曲
    private List<FeeTaskItem<?>> dataList;

    /**
     * Created in updateButtons, resized by sizeListener and released in dismiss; iconDrawable also
     * receives the bitmap loaded by loadAdImage.
     */
    ReleasableBitmapDrawable bgDrawable, iconDrawable;
    /**
     * Set before show; switches the tip to renewal wording and picks the ringtone variant of the
     * expired-VIP message.
     */
    private boolean expired;// 是否过期
    /**
     * When non-empty, overrides the tips chosen in setDefaultTip and setTipTextUnlessCustom.
     */
    private String customTip;// 自定义tips
    /**
     * Created in show and unregistered and cleared in dismiss, so each showing has its own
     * pre-draw registration.
     */
    private ViewTreeObserverRegister preDrawRegister;

    /**
     * Last code passed to handleResult.
     */
    public int clickCode;// 点击的按钮代码
    /**
     * Built lazily by getStatEntity, shared by every stat report, cleared in dismiss.
     */
    KpiEntity statEntity;// 统计对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: currentTrack must be loaded before the tip, because isBuyableTrack
        // reads it, and updateButtons must run before updateCoinText, which only writes the coin
        // label when updateButtons left that button visible.
        super.onCreate(savedInstanceState);

        loadCurrentTrack();
        updateTipText();
        updateButtons();
        updateCoinText();
    }

    /**
     * 当前track
     */
    private void loadCurrentTrack() {
        // With fees disabled currentTrack stays null; the item-0 access expects the list to be set
        // and non-empty.
        if (MusicFeeHelper.isFeeEnabled()) {
            if (dataList.get(0) != null && dataList.get(0).getSong() != null) {
                currentTrack = dataList.get(0).getSong();
            }
        }
    }

    /**
     * tips，不连按钮
     */
    private void updateTipText() {
        if (!expired) {
            setDefaultTip();
        } else {
            updateExpiredTip();
        }
    }

    /**
     * 未过期的默认tip
     */
    private void setDefaultTip() {
        // Priority is custom tip, then login-dependent wording for tracks isBuyableTrack accepts,
        // then the generic message.
        if (!TextUtils.isEmpty(customTip)) {
            setTipText(customTip);
        } else if (isBuyableTrack()) {
            if (UserVipHelper.hasLoginUser()) {
                setTipText(getContext().getString(R.string.kg_music_pkg_download_msg_logined_v2));
            } else {
                setTipText(getContext().getString(R.string.kg_music_pkg_download_msg_no_login_v2));
            }
        } else {
            setTipText(getContext().getString(R.string.kg_music_pkg_download_msg_v1));
        }
    }

    /**
     * True only when fees are enabled and MusicFeeUtils.isNotFeeGoods accepts currentTrack; also
     * selects music source 3030 in getStatEntity.
     */
    private boolean isBuyableTrack() {
        return MusicFeeHelper.isFeeEnabled() && MusicFeeUtils.isNotFeeGoods(currentTrack);
    }

    /**
     * Only a KGSong value on item 0 whose VIP has expired gets the hard-coded renewal text; any
     * other value, or a null list, gets the ringtone buy tip resource.
     */
    public void updateExpiredTip() {
        KGSong song = null;
        if (dataList != null && dataList.get(0) != null && dataList.get(0).getValue() != null
                && dataList.get(0).getValue() instanceof KGSong) {
            song = (KGSong) dataList.get(0).getValue();
        }
        if (song != null && song.isVipExpired()) {
            tipView.setText("您的音乐包已过期，可续费后设为铃声");
        } else {
            tipView.setText(R.string.kg_music_pkg_ringtone_buy_tip_v1);
        }
    }

    private void updateCoinText() {
        if (MusicFeeHelper.isFeeEnabled()) {
            // Writes the label only when updateButtons has shown the coin button; a hidden button
            // keeps its layout text.
            if (taskCallback != null && coinBuyButton.getVisibility() == View.VISIBLE) {
                // 单位格式化
                float giftNum = taskCallback.getCoinPrice() / 100f;
                // The price is divided by 100 and truncated, so a coin price of 250 gives 2.5 and
                // the label shows 2.
                coinBuyButton.setText(getContext()
                        .getString(R.string.kg_music_pkg_download_coin_buy_text_v2, (int) (giftNum)));
            }
        } else {
            coinBuyButton.setText(R.string.kg_music_pkg_download_coin_buy_text_v1);
        }
    }

    /**
     * 注册dex加载失败的处理
     */
    protected void checkDexFail(Context context) {
        // Called from the constructor before the content view is set; the context argument is not
        // passed on.
        PopDialogHelper.register(this);
    }

    /**
     * The content view must be set before initViews looks up views, and clickHandler must exist
     * before initViews attaches it.
     */
    public MusicPackageDownloadDialog(Context context, FeeTaskCallback callback) {
        super(context, R.style.PopDialogTheme);
        checkDexFail(context);

        this.taskCallback = callback;
        this.context = context;
        setContentView(R.layout.kg_show_music_pkg_download_dailog);
        clickHandler = new WeakClickHandler(this);
        initViews();
    }

    private void initViews() {
        bottomBgView = findViewById(R.id.kg_music_dialog_bottom_bg);
        adImage = (KGScaleImageView) findViewById(R.id.kg_music_dialog_ad);
        songNameView = (TextView) findViewById(R.id.kg_music_dialog_songname);
        tipView = (TextView) findViewById(R.id.kg_music_dialog_tip);
        pkgBuyButton = (TextView) findViewById(R.id.kg_music_dialog_pkg_buy);
        coinBuyButton = (TextView) findViewById(R.id.kg_music_dialog_coin_buy);

        // onClick has no case for the bottom background id, so taps there are consumed without
        // effect; the outer background closes the dialog.
        bottomBgView.setOnClickListener(clickHandler);
        findViewById(R.id.kg_music_dialog_bg).setOnClickListener(clickHandler);
        // Horizontal padding is the dialog margin dimension minus 7dp; for example a 30px margin
        // at density 3 (7dp = 21px) leaves 9px on each side.
        int dialog8_margin_horizontal2 = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7f);
        findViewById(R.id.kg_music_dialog_content).setPadding(dialog8_margin_horizontal2, 0,
                dialog8_margin_horizontal2, 0);
    }

    public int getResultState() {
        return resultState;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    /**
     * A custom tip always wins over the supplied text.
     */
    public void setTipTextUnlessCustom(String text) {
        if (!TextUtils.isEmpty(customTip)) {
            setTipText(customTip);
        } else {
            tipView.setText(text);
        }
    }

    @SuppressWarnings("deprecation")
    public void updateButtons() {

        FeeSong track = null;
        // The pending track wins over item 0; with neither there is nothing to show, so the method
        // returns before touching any view.
        if (pendingTrack != null) {
            track = pendingTrack;
        } else if (dataList != null && dataList.size() > 0 && dataList.get(0).getSong() != null) {
            track = dataList.get(0).getSong();
        }
        if (track == null)
            return;

        KGSong song = null;
        if (dataList.get(0) != null && dataList.get(0).getValue() != null && dataList.get(0).getValue() instanceof KGSong) {
            song = (KGSong) dataList.get(0).getValue();
        }
        // An expired-VIP song replaces the tip with hard-coded text, choosing the ringtone or the
        // download wording from expired.
        if (song != null && song.isVipExpired()) {
            setTipText(expired ? "您的会员已过期，可续费后设为铃声" : "您的会员已过期，可续费后下载");
        }


        songNameView.setText(track.getDisplayName());
        if (taskCallback != null) {
            // Hands the track's fee key to the callback before its coin price is read below and in
            // updateCoinText.
            taskCallback.setFeeKey(track.getFeeKey());
        }
        // Defaults for every fee type: all buttons route to clickHandler and the ad tag is -1,
        // which onClick never treats as coin mode; fee type 10 may replace them.
        adImage.setOnClickListener(clickHandler);
        adImage.setTag(R.id.kg_music_dialog_ad, -1);
        pkgBuyButton.setOnClickListener(clickHandler);
        coinBuyButton.setOnClickListener(clickHandler);

        // update pkg text
        String openMusicPkgTxt = getContext().getString(R.string.kg_music_pkg_download_open_musicpkg_v2);
        pkgBuyButton.setText(openMusicPkgTxt);
        boolean showCoinBuy;
        // Each case sets the package label and whether the separate coin button shows; any fee
        // type not listed keeps the default label and shows the coin button.
        int feeType = MusicFeesDelegate.getInstance().getFeeType(track);
        switch (feeType) {
            case 7:
                pkgBuyButton.setText(R.string.kg_music_pkg_download_open_musicpkg_v2);
                showCoinBuy = true;
                break;
            case 10:
                // With zero remaining downloads, a VIP level above 2 and coin purchase allowed,
                // the package button itself becomes the coin purchase: coin label, coin tip,
                // coinBuyListener and coinAdTag, and the separate coin button is hidden.
                if (UserVipHelper.getDownloadRemainCount() < 1 && UserVipHelper.isVipLevelAbove2()
                        && FeeChecker.isCoinBuyAllowed(track)) {
                    // 包按钮改为coin购买
                    String targetCoinText = getContext().getString(R.string.kg_music_pkg_download_coin_buy_text_v1);
                    if (MusicFeeHelper.isFeeEnabled() && taskCallback != null) {
                        // Same price formatting as updateCoinText: a coin price of 300 shows 3.
                        targetCoinText = getContext().getString(R.string.kg_music_pkg_download_coin_buy_text_v2,
                                (int) (taskCallback.getCoinPrice() / 100f));
                    }
                    pkgBuyButton.setText(targetCoinText);
                    setTipTextUnlessCustom(getContext().getString(R.string.kg_music_pkg_download_only_coin_buy_text, targetCoinText));
                    pkgBuyButton.setOnClickListener(coinBuyListener);
                    adImage.setTag(R.id.kg_music_dialog_ad, coinAdTag);
                    showCoinBuy = false;
                } else {
                    // Otherwise the package button offers an upgrade through openPkgListener, and
                    // the coin button shows only if coin purchase is allowed for the track.
                    showCoinBuy = FeeChecker.isCoinBuyAllowed(track);
                    setTipTextUnlessCustom("音乐包份额已用完，升级为豪华音乐包即可下载付费歌曲");
                    pkgBuyButton.setText(R.string.kg_music_pkg_download_upgrade_musicpkg);
                    pkgBuyButton.setOnClickListener(openPkgListener);
                }
                break;
            case 2:
                if (expired) {
                    pkgBuyButton.setText(R.string.kg_music_pkg_download_open_musicpkg_v2);
                } else {
                    pkgBuyButton.setText(openMusicPkgTxt);
                }
                showCoinBuy = false;
                break;
            case 3:
                if (expired) {
                    pkgBuyButton.setText(R.string.kg_music_pkg_download_open_musicpkg_v2);
                } else {
                    pkgBuyButton.setText(openMusicPkgTxt);
                }
                showCoinBuy = true;
                break;
            case 4:
                pkgBuyButton.setText(R.string.kg_music_pkg_download_open_musicpkg_v2);
                showCoinBuy = false;
                break;
            case 5:
                pkgBuyButton.setText(R.string.kg_music_pkg_download_open_musicpkg_v2);
                showCoinBuy = false;
                break;
            default:
                showCoinBuy = true;
                break;
        }

        // The bottom pad shows exactly when the coin button is gone, so the spacing below the
        // buttons stays consistent.
        coinBuyButton.setVisibility(showCoinBuy ? View.VISIBLE : View.GONE);
        findViewById(R.id.kg_music_dialog_bottom_pad).setVisibility(showCoinBuy ? View.GONE : View.VISIBLE);

        findViewById(R.id.kg_music_dialog_close).setOnClickListener(clickHandler);

        try {
            Bitmap bitmap = null;
            // If the skin background is missing or recycled the bitmap stays null; the icon then
            // falls back to that same background bitmap.
            BitmapDrawable d = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.skin_main_bg);
            if (d != null && d.getBitmap() != null && !d.getBitmap().isRecycled()) {
                bitmap = d.getBitmap();
            }
            bgDrawable = new ReleasableBitmapDrawable(bitmap);
            bottomBgView.setBackgroundDrawable(bgDrawable);

            Bitmap icon_bitmap = bitmap;
            BitmapDrawable d2 = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.common_viper_default_icon);
            if (d2 != null && d2.getBitmap() != null && !d2.getBitmap().isRecycled()) {
                icon_bitmap = d2.getBitmap();
            }
            iconDrawable = new ReleasableBitmapDrawable(icon_bitmap);
            adImage.setImageDrawable(iconDrawable);// 两个状态，默认和已加载
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the dialog weakly so the listener set on its views does not keep it reachable, and
     * forwards taps only while it is showing, so late taps after dismiss are dropped.
     */
    private static class WeakClickHandler implements View.OnClickListener {
        private WeakReference<MusicPackageDownloadDialog> ref = null;

        public WeakClickHandler(MusicPackageDownloadDialog obj) {
            ref = new WeakReference<MusicPackageDownloadDialog>(obj);
        }

        @Override
        public void onClick(View v) {
            if (ref != null && ref.get() != null && ref.get().isShowing()) {
                ref.get().onClick(v);
            }
        }
    }

    @Override
    public void show() {
        // The pre-draw listener is registered before super.show so it sees the first layout pass
        // and sizes the drawables.
        preDrawRegister = new ViewTreeObserverRegister();
        preDrawRegister.register(bottomBgView, sizeListener);
        super.show();
        getStatEntity();

        // 10秒后上报展示统计
        bottomBgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportStat(true, -1);
            }
        }, 10000);

        // Global flag, cleared again in dismiss.
        UserVipHelper.setFeeDialogShowing(true);

    }

    /**
     * 缓存统计对象
     */
    private KpiEntity getStatEntity() {
        // Built once per showing: stat code from item 0's song, music source 3030 or 3000 from
        // isBuyableTrack, and entry type from UserVipHelper, with -1 replaced by 2006.
        if (statEntity == null) {
            statEntity = new KpiEntity();
            int musicSource = 3000;
            if (dataList.size() >= 1 && dataList.get(0) != null && dataList.get(0).getSong() != null) {
                statEntity.setStatCode(dataList.get(0).getSong().getStatCode());
            }
            if (isBuyableTrack()) {
                statEntity.setMusicSource(3030);
            } else {
                statEntity.setMusicSource(musicSource);
            }
            statEntity.setEntryType(UserVipHelper.getInt10082());
            if (statEntity.getEntryType() == -1) {
                statEntity.setEntryType(2006);
            }
        }
        return statEntity;
    }

    /**
     * Mutates the shared entity (ad id as a string, event flag, and stat code only for non-events)
     * and returns that same instance.
     */
    public KpiEntity prepareStat(boolean isEvent, int code) {
        // id 需要转成 string 统计
        if (adInfo != null) {
            getStatEntity().setAdId(String.valueOf(adInfo.getId()));
        }
        getStatEntity().setEvent(isEvent);
        if (!isEvent) {
            getStatEntity().setStatCode(code);
        }
        return getStatEntity();
    }

    /**
     * Applies the same updates as prepareStat, then sends the entity as a FunnelStatTask.
     */
    private void reportStat(boolean isEvent, int code) {
        // id 需要转成 string 统计
        if (adInfo != null) {
            getStatEntity().setAdId(String.valueOf(adInfo.getId()));
        }
        getStatEntity().setEvent(isEvent);
        if (!isEvent) {
            getStatEntity().setStatCode(code);
        }
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(getStatEntity()));
    }

    @Override
    public void dismiss() {
        // The showing flag and the pre-draw listener are cleared first; when the host activity is
        // finishing, the method returns before releasing the drawables or calling super.dismiss.
        UserVipHelper.setFeeDialogShowing(false);
        if (preDrawRegister != null) {
            preDrawRegister.unregister();
            preDrawRegister = null;
        }

        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }

        if (bgDrawable != null) {
            bgDrawable.release();
        }

        if (iconDrawable != null) {
            iconDrawable.release();
        }

        // Dropping the entity makes the next show build a fresh one.
        statEntity = null;

        statEntity = null;
        super.dismiss();
    }

    /**
     * Reapplies drawable bounds only when the bottom view's measured size changes; the icon takes
     * the ad image's size at that moment. Returning true lets every frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener sizeListener = new ViewTreeObserver.OnPreDrawListener() {

        private int lastWidth, lastHeight;

        @Override
        public boolean onPreDraw() {
            if (bottomBgView == null || adImage == null) {
                return true;
            }

            final int width = bottomBgView.getMeasuredWidth();
            final int height = bottomBgView.getMeasuredHeight();

            if (lastWidth != width || lastHeight != height) {
                lastWidth = width;
                lastHeight = height;

                if (bgDrawable != null) {
                    bgDrawable.setBounds(0, 0, width, height);
                }

                if (iconDrawable != null) {
                    iconDrawable.setBounds(0, 0, adImage.getMeasuredWidth(), adImage.getMeasuredHeight());
                }
            }

            return true;
        }
    };

    /**
     * Ignores taps once the dialog is not showing, then starts the pay flow with click code 4000.
     */
    private View.OnClickListener openPkgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isDialogShowing()) {
                return;
            }
            handleResultCode(4000);
        }
    };

    /**
     * coin购买
     */
    private View.OnClickListener coinBuyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isDialogShowing()) {
                return;
            }
            notifyStatEntity(prepareStat(false, 4002));
            dismissAndNotify();
        }
    };

    /**
     * 关闭弹窗并通知
     */
    private void dismissAndNotify() {
        resultState = 1;
        dismiss();
        if (taskCallback != null) {
            taskCallback.onDialogClosed();
        }
    }

    /**
     * Dispatches by view id; reached only through WeakClickHandler, which already checked that the
     * dialog is showing.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.kg_music_dialog_ad:
                Object tag = v.getTag(R.id.kg_music_dialog_ad);
                // Coin mode only when the tag is an Integer equal to coinAdTag; the default -1 or
                // a missing tag gives false.
                handleAdClick(tag != null && tag instanceof Integer && (int) tag == coinAdTag);
                break;
            case R.id.kg_music_dialog_bg:
            case R.id.kg_music_dialog_close:
                dismissAndNotify();
                break;
            case R.id.kg_music_dialog_coin_buy:
                notifyStatEntity(prepareStat(false, 4002));
                dismissAndNotify();
                break;
            case R.id.kg_music_dialog_pkg_buy:
                handleResultCode(4000);
                break;
            default:
                break;
        }
    }

    /**
     * With ad info loaded, jump types other than 4 and 5 broadcast the ad, report 4004 and close;
     * types 4 and 5 start the pay flow with the ad's url and title. Without ad info, coin mode
     * only hands a 4002 stat entity to the callback and leaves the dialog open, while other taps
     * start the pay flow with 4004.
     */
    private void handleAdClick(boolean ifCoinBuy) {
        if (adInfo != null) {
            if (adInfo.getJumpType() != 5 && adInfo.getJumpType() != 4) {
                Intent intent = new Intent("music.download.dialog.jump.ad");
                intent.putExtra("ad_info", adInfo);
                BroadcastUtils.send(intent);
                reportStat(false, 4004);
                dismiss();
                if (taskCallback != null) {
                    taskCallback.onDialogClosed();
                }
            } else {
                handleResult(4004, adInfo);
            }
        } else {
            if (ifCoinBuy) {
                notifyStatEntity(prepareStat(false, 4002));
            } else {
                handleResultCode(4004);
            }
        }
    }

    private boolean isDialogShowing() {
        return isShowing();
    }

    /**
     * 设置展示数据
     *
     * @param dataList
     */
    public void setDataList(List<FeeTaskItem<?>> dataList) {
        // Must be set before show, since onCreate, updateButtons and getStatEntity read item 0.
        this.dataList = dataList;
    }

    /**
     * Sets resultState to 3 even when no task callback is attached.
     */
    public void notifyStatEntity(KpiEntity statEntity) {
        resultState = 3;
        if (taskCallback != null) {
            taskCallback.onStatEntityReady(statEntity);
        }
    }

    /**
     * 唤起付费
     *
     * @param clickCode
     */
    public void handleResultCode(int clickCode) {
        handleResult(clickCode, null);
    }

    /**
     * 唤起套餐购买
     *
     * @param clickCode
     */
    public void handleResult(int clickCode, MusicPackageAdInfo adInfo) {
        resultState = 2;
        this.clickCode = clickCode;
        String url = null;
        String title = null;
        if (adInfo != null) {
            url = adInfo.getUrl();
            title = adInfo.getTitle();
        }
        if (UserVipHelper.hasLoginUser() && UserVipHelper.isVipLevelLow()) {
            VipInfoLauncher.openVipUpgrade(getContext(), 3, 1, 5, getStatEntity().getSource(),
                    getStatEntity().getEntryType());
            reportStat(false, clickCode);
            return;
        }
        if (callback != null) {
            if (!UserVipHelper.hasLoginUser()) {
                callback.onPayRequested();
            } else {
                VipInfoLauncher.startVipInfoWithCopyrightAndLinks(getContext(), 3, getStatEntity().getHash(),
                        getStatEntity().getEntryType(),
                        MusicFeeUtils.isNotFeeGoods(currentTrack), url, title);
                reportStat(false, clickCode);
            }
        } else {
            VipInfoLauncher.startVipInfoWithCopyrightAndLinks(getContext(), 3, getStatEntity().getHash(),
                    getStatEntity().getEntryType(),
                    MusicFeeUtils.isNotFeeGoods(currentTrack), url, title);
            reportStat(false, clickCode);
        }
    }

    /**
     * Uses the image url and falls back to the banner url, doing nothing if both are empty. adInfo
     * is set only after a usable bitmap arrives, so until then ad taps take the no-ad path. It
     * relies on updateButtons having created iconDrawable.
     */
    public void loadAdImage(final MusicPackageAdInfo info) {
        if (info != null) {
            String realUrl = info.getImage();
            if (TextUtils.isEmpty(realUrl)) {
                realUrl = info.getBannerUrl();
            }
            if (!TextUtils.isEmpty(realUrl)) {
                com.bumptech.glide.Glide.with(getContext())
                        .load(realUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget() {
                    public void applyBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> paramAnonymousGlideAnimation) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            iconDrawable.updateBitmap(bitmap);
                            adInfo = info;// update
                        }
                    }

                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        applyBitmap((Bitmap) resource, animation);
                    }
                });
            }
        }
    }

    /**
     * When set, handleResult sends logged-out users to onPayRequested instead of the VIP info
     * page.
     */
    public void setCallback(OnPayRequestListener callback) {
        this.callback = callback;
    }

}
