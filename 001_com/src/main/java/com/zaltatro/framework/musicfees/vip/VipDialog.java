/*
 * Shows a VIP purchase dialog with an ad image and a bottom background, and reports shows and
 * clicks to funnel statistics. The constructor builds the layout and wires one click listener to
 * every button. show sends a shown event, while buy, ad and VIP-page clicks open the VIP screen
 * and send a click of type 4000. dismiss releases both bitmap drawables. A callback from
 * setDismissListener gets the buy or ad click instead when no user is logged in.
 */
package com.zaltatro.framework.musicfees.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.framework.musicfees.ui.MusicFeeBaseDialog;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

public class VipDialog extends MusicFeeBaseDialog {

    /**
     * Called on a buy or ad click with no logged-in user; the VIP page is then not opened and no
     * click is reported.
     */
    public interface DialogCallback {
        public void onLoginRequired();
    }

    private static final int themeResId = ResourceIds.Style.PopDialogTheme;
    private static final int layoutResId = ResourceIds.Layout2.comm_chang_vip_dialog_layout;

    /**
     * Both wrap resource bitmaps and are released in dismiss; either stays null if initLayout
     * failed before creating it.
     */
    private ReleasableBitmapDrawable adBackground = null;
    private ReleasableBitmapDrawable adDrawable = null;
    /**
     * 0 until a click, then 2 for buy or ad and 1 for the VIP-page button, readable through
     * getClickSource.
     */
    private int clickSource = 0;
    private DialogCallback listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.Id.kg_music_dialog_close || v.getId() == ResourceIds.Id.kg_music_dialog_bg) {
                dismiss();
            } else if (v.getId() == ResourceIds.Id.kg_music_dialog_pkg_buy || v.getId() == ResourceIds.Id.kg_music_dialog_ad) {
                clickSource = 2;
                // Without a listener, the login check is skipped and the VIP page opens even for a
                // user who is not logged in.
                if (listener != null) {
                    if (!UserVipHelper.hasLoginUser()) {
                        listener.onLoginRequired();
                        return;
                    }
                }
                openVipPage(clickSource);
                reportStatistics(4000);
            } else if (v.getId() == ResourceIds.Id.kg_music_dialog_vip_page) {
                clickSource = 1;
                openVipPage(clickSource);
                reportStatistics(4000);
            }
        }
    };

    public void openVipPage(int vipSource) {
        // Source 1 opens the "vip" tab and any other value the plain screen; both pass 2057, the
        // same source id as the stat entity.
        if (1 == vipSource) {
            VipActivityLauncher.startVipInfoWithTab(getContext(), true, 2057);
        } else {
            VipActivityLauncher.startVipInfo(getContext(), 2057);
        }
    }

    public VipDialog(Context context) {
        super(context, themeResId);

        setCanceledOnTouchOutside(true);

        // initLayout looks up views at once, so it relies on the content view already being set
        // when the base constructor returns.
        initLayout();
    }

    public int getClickSource() {
        return clickSource;
    }

    private void initLayout() {
        KGScaleImageView ad = (KGScaleImageView) this.findViewById(ResourceIds.Id.kg_music_dialog_ad);
        View bottomLayout = this.findViewById(ResourceIds.Id.kg_music_dialog_bottom_bg);
        View bgLayout = this.findViewById(ResourceIds.Id.kg_music_dialog_bg);
        ad.setOnClickListener(clickListener);

        this.findViewById(ResourceIds.Id.kg_music_dialog_pkg_buy).setOnClickListener(clickListener);
        bgLayout.setOnClickListener(clickListener);
        this.findViewById(ResourceIds.Id.kg_music_dialog_close).setOnClickListener(clickListener);
        this.findViewById(ResourceIds.Id.kg_music_dialog_vip_page).setOnClickListener(clickListener);
        // Horizontal padding is the dialog8_margin_horizontal dimension minus 7 dp, applied to
        // left and right only.
        int padding = getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7.0F);
        this.findViewById(ResourceIds.Id.kg_music_dialog_content).setPadding(padding, 0,
                padding, 0);

        Bitmap bitmapBottomBg = null;
        // Errors, including OutOfMemoryError, are only printed; the dialog can still show with one
        // or both drawables left null, which dismiss tolerates.
        try {
            BitmapDrawable bd = (BitmapDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes2.skin_main_bg);
            // An unusable background bitmap leaves bitmapBottomBg null, and the wrapper is still
            // created around it.
            if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
                bitmapBottomBg = bd.getBitmap();
            }

            adBackground = new ReleasableBitmapDrawable(bitmapBottomBg);
            bottomLayout.setBackgroundDrawable(adBackground);

            Bitmap bitmapAd = null;
            BitmapDrawable bd1 = (BitmapDrawable) getContext().getResources().getDrawable(getDefaultIconResId());
            // When the default icon is unusable, the ad falls back to the background bitmap, so
            // both wrappers can hold the same bitmap.
            if (bd1 != null && bd1.getBitmap() != null && !bd1.getBitmap().isRecycled()) {
                bitmapAd = bd1.getBitmap();
            } else {
                bitmapAd = bitmapBottomBg;
            }

            adDrawable = new ReleasableBitmapDrawable(bitmapAd);
            ad.setImageDrawable(adDrawable);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    protected boolean onDialogPreDraw(int width, int height) {
        return super.onDialogPreDraw(width, height);
    }

    private int getDefaultIconResId() {
        return ResourceIds.DrawableRes2.common_viper_default_icon;
    }

    @Override
    public void show() {
        super.show();
        // Every call to show sends another shown event.
        reportStatistics(-1);
    }

    // -1 reports the dialog being shown, any other value a click of that type
    private void reportStatistics(int clickType) {
        // The entity is reused, so a later shown event still carries the click type set by an
        // earlier click, and a click resets the shown flag to false.
        if (clickType == -1) {
            getStatEntity().setShown(true);
        } else {
            getStatEntity().setShown(false);
            getStatEntity().setClickType(clickType);
        }
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(getStatEntity()));
    }

    private KpiEntity statEntity;

    private KpiEntity getStatEntity() {
        // Created once per dialog on first use, with type 3000 and source 2057.
        if (statEntity == null) {
            statEntity = new KpiEntity();
            statEntity.setType(3000);
            statEntity.setSourceId(2057);
        }
        return statEntity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The fields are not cleared after release, so they keep pointing at the released
        // drawables.
        if (adDrawable != null) {
            adDrawable.release();
        }
        if (adBackground != null) {
            adBackground.release();
        }
    }

    /**
     * Stores the callback used for buy and ad clicks; nothing in this class calls it when the
     * dialog is dismissed.
     */
    public void setDismissListener(DialogCallback listener) {
        this.listener = listener;
    }
}
