/*
 * Full-screen promotion dialog whose int type sets its wording and detail-button visibility. The
 * type also decides what the main button or picture does: type 3 asks the PromoListener to claim,
 * while the others open a purchase page or a pay request. Construction sizes the window, wires the
 * clickable views through a weak click forwarder and loads the pictures. show() starts a pre-draw
 * watcher that keeps the picture drawables sized to their views and records an exposure; dismiss()
 * stops the watcher and releases the drawables.
 */
package com.zaltatro.android.app.eq.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.utils.HifiFeeUtil;
import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.ui.OnPayRequestListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class VipPromoDialog extends Dialog {
    int type;
    /**
     * Used only for a trace label through getSourceText; 1, 2 and 3 have labels, and any other
     * value gives an empty one.
     */
    int source;
    private TextView actionButton;
    private SkinCommonIconText detailButton;
    private KGScaleImageView adImage;
    private TextView contentText;
    private int days;
    private View bottomBg;
    /**
     * Both drawables are created in loadBackground, resized by the pre-draw listener and released
     * in dismiss().
     */
    ReleasableBitmapDrawable iconDrawable;
    ReleasableBitmapDrawable backgroundDrawable;
    /**
     * Last measured size of the bottom background. Because it starts at 0, the first non-zero
     * measurement always differs and sets the drawable bounds.
     */
    private int uiWidth;
    private int uiHeight;
    private WeakClickListener clickHandler;
    private OnPayRequestListener feeCallback;
    private PromoListener promoListener;
    private ViewTreeObserverRegister layoutObserver;
    /**
     * Runs before every frame while registered but only touches the drawables when the measured
     * size changed. For example, 0x0 then 1080x600 sets the bounds once, and later frames at
     * 1080x600 skip the work.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (bottomBg != null && adImage != null) {
                int w = bottomBg.getMeasuredWidth();
                int h = bottomBg.getMeasuredHeight();
                if (uiWidth != w || uiHeight != h) {
                    uiWidth = w;
                    uiHeight = h;
                    // The icon is bounded by the picture view's own measured size, not the
                    // background's.
                    if(backgroundDrawable != null)
                        backgroundDrawable.setBounds(0, 0, w, h);
                    if(iconDrawable != null)
                        iconDrawable.setBounds(0, 0, adImage.getMeasuredWidth(), adImage.getMeasuredHeight());

                    if (DebugLog.DEBUG) {
                        DebugLog.e("hifi-log","mUiWidth--"+uiWidth+"--mUiHeight:"+uiHeight);
                    }
                }
            }
            return true;
        }
    };

    public VipPromoDialog(Context context, int type, int source) {
        super(context, R.style.PopDialogTheme);
        this.type = type;
        this.source = source;
        // Window attributes are set before setContentView; width and height of -1 are
        // MATCH_PARENT, so the dialog fills the screen with no decor padding.
        setupWindow();
        setContentView(R.layout.kg_fee_eq_dailog);
        initViews();
        if (DebugLog.DEBUG) {
            DebugLog.e("hifi-log","onCreate--");
        }
    }

    /**
     * Only stores the value: call updateContent afterwards to refresh the texts. The detail button
     * keeps the visibility chosen for the constructor's type.
     */
    public void setType(int type) {
        this.type = type;
    }

    protected void setupWindow() {
        Window w = getWindow();
        View decorView = w.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = w.getAttributes();
        p.width=-1;
        p.height=-1;
        w.setAttributes(p);
    }

    /**
     * Writes the offer text at once, but updateContent rewrites that text for every type except 3,
     * so for other types call this after updateContent.
     */
    public void setDays(int days) {
        this.days = days;
        contentText.setText(
                String.format("赠送你%1$d天功能免费体验时间，感受亲临现场般的听歌体验", days)
        );
    }

    /**
     * Sets the button label by type and the content text for every type but 3. Type 1 and the
     * fallback branch word the text differently for logged-out users.
     */
    public void updateContent()
    {
        if (type == 4) {
            int status = HifiFeeUtil.checkHifiPrivilege(HifiFeeUtil.getHifiFeeStatus());
            if (status == 12) {
                contentText.setText("HIFI现场音效体验时间已到期，开通会员即享亲临现场般听歌体验");
            }
            else {
                contentText.setText("HIFI现场音效体验时间已到期，开通会员即享亲临现场般听歌体验");
            }
            actionButton.setText("立即开通");

        }else if(type == 3){
            actionButton.setText("我要领取");
        }else if (type == 1) {
            if (UserVipHelper.hasLoginUser()) {
                contentText.setText("HIFI现场为会员尊享音效，开通即享亲临现场般听歌体验");
            }
            else {
                contentText.setText("HIFI现场为会员尊享音效，登录并开通即享亲临现场般听歌体验");
            }
            actionButton.setText("开通音乐包");
        } else {
            if (UserVipHelper.hasLoginUser()) {
                contentText.setText("HIFI现场为会员尊享音效，开通即享亲临现场般听歌体验");
            }
            else {
                contentText.setText("HIFI现场为会员尊享音效，登录并开通即享亲临现场般听歌体验");
            }
            actionButton.setText("开通会员");
        }
        if (DebugLog.DEBUG) {
            DebugLog.e("hifi-log","updateContent--");
        }
    }

    private void initViews() {

        clickHandler = new WeakClickListener(this);

        bottomBg = findViewById(R.id.kg_fee_eq_bottom_bg);

        adImage = (KGScaleImageView) this.findViewById(R.id.kg_fee_eq_dialog_ad);
        contentText = (TextView) this.findViewById(R.id.kg_fee_eq_content);
        actionButton = (TextView) this.findViewById(R.id.kg_fee_eq_btn);
        detailButton = (SkinCommonIconText) this.findViewById(R.id.kg_fee_eq__detail_btn);
        this.bottomBg.setOnClickListener(clickHandler);
        findViewById(R.id.kg_fee_eq_dialog_bg).setOnClickListener(clickHandler);
        findViewById(R.id.kg_fee_eq_dialog_close).setOnClickListener(clickHandler);
        // Horizontal padding is the shared dialog margin minus 7 dp. For example, a 48 px margin
        // with 7 dp converting to 21 px gives 27 px on each side.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7.0F);
        findViewById(R.id.kg_fee_eq_dialog_content).setPadding(padding, 0, padding, 0);
        adImage.setOnClickListener(clickHandler);
        actionButton.setOnClickListener(clickHandler);
        detailButton.setOnClickListener(clickHandler);
        setupDetailButton();
        // updateContent needs the views found above, and setDefaultIcon needs bottomBg and
        // adImage, so both run last.
        updateContent();
        setDefaultIcon();
    }

    private void setDefaultIcon(){
        loadBackground(R.drawable.common_viper_default_icon);
    }

    private void setupDetailButton()
    {
        Drawable arrow = getContext().getResources().getDrawable(R.drawable.comm_main_btn_forward_normal);
        // Bounds are fixed at 13 by 26 pixels with no density scaling, and setCompoundDrawables
        // uses them as given.
        arrow.setBounds(0, 0, 13, 26);
        detailButton.setCompoundDrawables(null, null, arrow, null);
        detailButton.setmNormalColor(getContext().getResources().getColor(R.color.hifi_detail));
        // Types 3 and 4 hide the detail entry; this check runs only during construction.
        if (type == 4 || type == 3) {
            detailButton.setVisibility(View.GONE);
        }
        else {
            detailButton.setVisibility(View.VISIBLE);
        }
    }

    public void loadBackground(int resID) {
        try {
            // If neither bitmap is usable, bp stays null and both drawables wrap null.
            Bitmap bp = null;
            BitmapDrawable localBp = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.skin_main_bg);
            if(localBp != null && localBp.getBitmap() != null && !localBp.getBitmap().isRecycled()){
                bp = localBp.getBitmap();
            }
            backgroundDrawable = new ReleasableBitmapDrawable(bp);
            bottomBg.setBackgroundDrawable(backgroundDrawable);
            // falls back to the background bitmap when the icon bitmap is unusable
            BitmapDrawable localIcon = (BitmapDrawable) getContext().getResources().getDrawable(resID);
            if(localIcon != null && localIcon.getBitmap() != null && !localIcon.getBitmap().isRecycled()){
                bp = localIcon.getBitmap();
            }
            iconDrawable = new ReleasableBitmapDrawable(bp);
            adImage.setImageDrawable(iconDrawable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        // A fresh register is made on each show, and the listener is added before super.show() so
        // the first frame already sizes the drawables.
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.register(bottomBg, preDrawListener);
        super.show();
        reportKpi(-1);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HIFI_FEE_DIALOG_SHOW)
                .setSvar1(getSourceText(source)));
        if (DebugLog.DEBUG) {
            DebugLog.e("hifi-log","show--");
        }
    }

    @Override
    public void dismiss() {
        // The watcher is dropped first, even when the early return below skips the rest.
        if(layoutObserver != null) {
            layoutObserver.unregister();
            layoutObserver = null;
        }
        // If the hosting Activity is finishing, the method returns without releasing the
        // drawables, dismissing or reporting to MonitorManager.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        if(backgroundDrawable != null) {
            backgroundDrawable.release();
        }
        if(iconDrawable != null) {
            iconDrawable.release();
        }
        super.dismiss();

        MonitorManager.getInstance().reportFlag(true, this);

    }

    /**
     * Within this class it is reached only through WeakClickListener, which calls it while the
     * dialog is showing.
     */
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.kg_fee_eq_dialog_bg:
            case R.id.kg_fee_eq_dialog_close:
                dismiss();
                break;
            case R.id.kg_fee_eq_btn:
            case R.id.kg_fee_eq_dialog_ad:
                // Type 3 only notifies the PromoListener and records no click statistic; other
                // types go on to purchase and then call reportClick.
                if (type == 3) {
                    if (promoListener != null) {
                        promoListener.onClaim();
                    }
                }
                else {
                    // With a pay callback set, a logged-out user triggers onPayRequested instead
                    // of the purchase page. Without a callback, openPurchase runs regardless of
                    // login.
                    if (this.feeCallback != null) {
                        if (!UserVipHelper.hasLoginUser()) {
                            feeCallback.onPayRequested();
                        } else {
                            openPurchase();
                        }
                    }
                    else {
                        openPurchase();
                    }
                    reportClick();
                }
                break;

            case R.id.kg_fee_eq__detail_btn:
                openVipInfo();
                break;
        }
    }

    /**
     * Sends one open-click trace event tagged with the label from getSourceText(source).
     */
    private void reportClick() {
        if (type == 1){
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HIFI_FEE_DIALOG_OPEN_CLICK)
                .setSvar1(getSourceText(source))
            );
        }
        else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.HIFI_FEE_DIALOG_OPEN_CLICK)
                .setSvar1(getSourceText(source))
            );
        }
    }
    /**
     * Notifies the PromoListener first, then opens the detail page and records KPI step 4001 for
     * type 2 or 4000 for any other type.
     */
    public void openVipInfo(){

        if (promoListener != null) {
            promoListener.onOpenVip();
        }

        Intent intent = new Intent(getContext(), HiFiVipInfoActivity.class);
        // The config value is used as the page address when non-empty; otherwise the built-in
        // address is used.
        String url = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_STATIC_SOUND_HIFI);
        intent.putExtra("jump_url", TextUtils.isEmpty(url) ? "http://m.musicapp.example/vip/v2/liberty.html?type=11&liberty=liberty8" : url);
        intent.putExtra("h5_title", getContext().getString(R.string.kg_hifi_detail));
        intent.putExtra("funnel_source_id", 2024);
        getContext().startActivity(intent);

        if (type == 2) {
            reportKpi(
                    4001
            );
        }
        else {
            reportKpi(
                    4000
            );
        }
    }
    /**
     * For type 4, checks the privilege status: status 11 opens the VipInfoLauncher page (step
     * 4000), any other status the ActivityNavigator page (step 4001), and the dialog is then
     * dismissed. Type 1 opens the VipInfoLauncher page (4000), and other types the
     * ActivityNavigator page (4001). Type 4 passes 2045 and the rest 2024, matching the source id
     * reportKpi sets.
     */
    public void openPurchase(){
        if (type == 4) {
            int status = HifiFeeUtil.checkHifiPrivilege(HifiFeeUtil.getHifiFeeStatus());
            if (status == 11) {
                VipInfoLauncher.startVipInfoWithHashAndSource(
                    getContext(),
                    3,
                    null,
                    2045
                );
                reportKpi(
                    4000
                );
            }
            else {
                ActivityNavigator.openVipInfoWithFunnel(getContext(), -1, null, 2045);
                reportKpi(
                        4001
                );
            }
            // Only type 4 closes the dialog after starting the purchase; other types leave it
            // open.
            dismiss();
        }else if (type == 1) {
            VipInfoLauncher.startVipInfoWithHashAndSource(
                getContext(),
                3,
                null,
                2024
            );
            reportKpi(
                4000
            );
        }
        else {
            ActivityNavigator.openVipInfoWithFunnel(getContext(), -1, null, 2024);
            reportKpi(
                4001
            );

        }
    }

    /**
     * Consulted in onClick only when no user is logged in.
     */
    public void setFeeCallback(OnPayRequestListener callback) {
        feeCallback = callback;
    }

    // what == -1 reports the dialog being shown, any other value reports that click step
    private void reportKpi(int what){
        // Source id follows the same type split as openPurchase, 2045 for type 4 and 2024
        // otherwise, with type id 3027; the steps passed in are 4000 or 4001.
        KpiEntity entity = new KpiEntity();
        if (type == 4) {
            entity.setSourceId(2045);
        }
        else {
            entity.setSourceId(2024);
        }
        entity.setTypeId(3027);
        if(what != -1) {
            entity.setExposure(false);
            entity.setStep(what);
        }else {
            entity.setExposure(true);
        }
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(entity));
    }

    /**
     * Holds the dialog through a WeakReference and forwards a click only while the dialog still
     * exists and is showing, so clicks arriving after dismissal are dropped.
     */
    private static class WeakClickListener implements View.OnClickListener
    {
        private WeakReference<VipPromoDialog> dialogRef = null;

        public WeakClickListener(VipPromoDialog dialog) {
            dialogRef = new WeakReference<VipPromoDialog>(dialog);
        }

        @Override
        public void onClick(View v)
        {
            if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
                dialogRef.get().onClick(v);
            }
        }
    }

    public void setPromoListener(PromoListener listener) {
        promoListener = listener;
    }

    /**
     * Maps source 1, 2 and 3 to trace labels; any other value yields an empty string, which show()
     * and reportClick still send.
     */
    private String getSourceText(int source)
    {
        if (source == 1) {
            return "播放页/音效/HIFI音效/付费弹窗";
        }
        else if (source == 2) {
            return "侧边栏/蝰蛇音效/HIFI音效/付费弹窗";
        }
        else if (source == 3) {
            return "播放页/HIFI领取过期弹窗";
        }
        return "";
    }

    /**
     * onOpenVip fires at the start of openVipInfo, before the page opens; onClaim fires when the
     * main button or picture is clicked with type 3.
     */
    public interface PromoListener {
        public void onOpenVip();
        public void onClaim();
    }
}
