/*
 * Skin-screen helper bound to one activity. It builds ThemeItems for a local file and for the
 * built-in default, scans the skin root directory for installed themes, and decides whether a
 * theme may be used, optionally sending the user to a login, purchase or album page when it may
 * not. previewTheme turns the tapped thumbnail into a bitmap or null, and prepareBlurThenOpen
 * blurs it on an io thread before startPreview opens the preview activity on the main thread. The
 * single subscription field means a new preview cancels a pending one, and cancelRequests cancels
 * it outright.
 */
package com.zaltatro.android.skin.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.skin.SkinPreviewActivity;
import com.zaltatro.android.skin.entity.AlbumExtra;
import com.zaltatro.android.skin.download.InfoFileFilter;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.utils.SkinFileFilter;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SkinThemeHelper {
    /**
     * Orders themes newest first by update time using Long.signum of rhs minus lhs: for lhs 100
     * and rhs 200 it returns 1, so lhs sorts after rhs.
     */
    private static Comparator<ThemeItem> newestFirst = new Comparator<ThemeItem>() {

        @Override
        public int compare(ThemeItem lhs, ThemeItem rhs) {
            return compareByUpdateTime(lhs, rhs);
        }

        public int compareByUpdateTime(ThemeItem lhs, ThemeItem rhs) {
            return Long.signum(rhs.getUpdateTime() - lhs.getUpdateTime());
        }
    };
    /**
     * Target of login prompts, purchase pages, toasts and started activities.
     */
    private AbsBaseActivity activity;
    /**
     * The blur pipeline in flight, kept so a later call can unsubscribe it.
     */
    private Subscription subscription;


    public SkinThemeHelper(AbsBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Privilege 0 makes checkThemeAccess return true for this item; the path is kept only as the
     * title.
     */
    public ThemeItem createThemeItem(String path) {
        ThemeItem item = new ThemeItem();
        item.setThemeType(1);
        item.setThemeId(SkinPrefs.getDefaultThemeId());
        item.setThemeTitle(path);
        item.setPrivilege(0);
        item.setState(ThemeState.USE);
        return item;
    }

    /**
     * The previews are drawable resource ids converted to strings, not URLs or file paths.
     */
    public ThemeItem createDefaultItem() {
        Context context = KGCommonApplication.getContext();
        ThemeItem defaultTheme = new ThemeItem();
        defaultTheme.setThemeType(0);
        defaultTheme.setThemeId(SkinPrefs.getDefaultThemeId());
        defaultTheme.setThemeTitle(context.getString(R.string.skin_name_default));
        defaultTheme.setOriginalName("默认皮肤");
        defaultTheme.setThemeFilePath("defalut_skin");
        defaultTheme.addPreview(String.valueOf(R.drawable.kg_skin_store_preveiew_navigation));
        defaultTheme.addPreview(String.valueOf(R.drawable.kg_skin_store_preveiew_playlist));
        return defaultTheme;
    }

    /**
     * A subdirectory of the skin root counts as a theme only if its .package folder holds a file
     * accepted by SkinFileFilter and the directory itself holds a file accepted by InfoFileFilter.
     * Plain files at the root are skipped, and a missing or empty root gives an empty list.
     */
    public ArrayList<ThemeItem> listLocalThemes(boolean listAll) {
        ArrayList<ThemeItem> arrayList = new ArrayList<>();
        File[] themes = FileUtils.listFiles(SkinPaths.ROOT_DIR);
        if (themes != null && themes.length > 0) {
            for (File theme : themes) {
                if (!theme.isFile()) { //此处为文件夹
                    File[] packages = FileUtils.listFilesByFilter(SkinPaths.ROOT_DIR + theme.getName() + "/.package/", new SkinFileFilter());
                    File[] themeInfos = FileUtils.listFilesByFilter(SkinPaths.ROOT_DIR + theme.getName() + "/", new InfoFileFilter());
                    if (packages == null || packages.length == 0 || themeInfos == null || themeInfos.length == 0) {
                        continue;
                    }

                    // Parsed by directory name; a null result is dropped and the scan goes on.
                    ThemeItem themeItem = ThemeJsonParser.loadThemeItem(theme.getName());
                    if (themeItem != null) {
                        // The directory's modification time becomes the update time that
                        // newestFirst sorts on.
                        themeItem.setUpdateTime(theme.lastModified());
                        // Moves any package left at the old save path to the current theme path
                        // before the item is handed out.
                        FileUtils.moveFile(themeItem.getOldSavePath(), themeItem.getThemeFilePath());
                        arrayList.add(themeItem);
                        // With listAll false, the first loadable theme in listing order is
                        // returned alone.
                        if (!listAll) {
                            return arrayList;
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns whether the item can be used now. With enforceCheck true, a refusal also opens the
     * login page, a purchase page or the album page; with false, the check is silent.
     */
    public boolean checkThemeAccess(ThemeItem item, boolean enforceCheck) {
        if (item == null) {
            return false;
        }
        // Runs before the privilege checks, so even a free theme whose file is gone is set to
        // DOWNLOAD, and the extra-privilege branch below sees that new state.
        if (!FileUtils.isFileExist(item.getThemeFilePath()) && item.getState() == ThemeState.USE) {
            item.setState(ThemeState.DOWNLOAD);
        }

        if (item.getPrivilege() == 0) {
            return true;
        }
        // Logged-out users are refused in every privileged branch; logged-in users need
        // canUseVipSkin here and canUseSuperVipSkin in the branch below.
        if ((item.isPrivilegeFree())) {//为普通VIP皮肤
            if (!UserVipHelper.hasLoginUser()) {
                if (enforceCheck) {
                    KGSystemUtil.startLoginFragment(activity, false, true);
                }
            } else {
                if (UserVipHelper.canUseVipSkin()) {//可以使用vip皮肤
                    return true;
                } else {
                    if (enforceCheck) {
                        showVipDialog();
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.SKIN_VIP_REQUIRED));
                    }
                }

            }
        } else if (item.isPrivilegeVip()) {
            if (!UserVipHelper.hasLoginUser()) { //登录
                if (enforceCheck) {
                    KGSystemUtil.startLoginFragment(activity, false, true);
                }
            } else {
                if (UserVipHelper.canUseSuperVipSkin()) {//可以使用svip皮肤
                    return true;
                } else {
                    if (enforceCheck) {
                        showSuperVipDialog();
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.SKIN_SUPER_VIP_REQUIRED));
                    }
                }
            }
        } else if (item.isPrivilegeExtra()) {
            AlbumExtra albumExtra = item.getAlbumExtra();
            // Album themes are checked only while a download or update is pending; any other state
            // is allowed at once.
            if (item.getState() == ThemeState.DOWNLOAD || item.getState() == ThemeState.UPDATE || item.getState() == ThemeState.UPDATE_USING) {
                if (!UserVipHelper.hasLoginUser()) { //登录
                    if (enforceCheck) {
                        KGSystemUtil.startLoginFragment(activity, false, true);
                    }
                } else {
                    // An extra type of 1 grants access; any other type opens the album URL
                    // instead.
                    if (albumExtra.getExtraType() == 1) {
                        return true;
                    } else {
                        if (enforceCheck) {
                            openWebPage(albumExtra.getUrl());
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.SKIN_ALBUM_REQUIRED));
                        }
                    }
                }
            } else {
                return true;
            }
        }
        // Reached by every refusal, and by a privilege value that matches none of the three flags.
        return false;
    }

    private void showVipDialog() {
        // The funnel id 2019 here is the same one reportVipStat records.
        ActivityNavigator.openVipInfoWithFunnel(activity, 2, null, 2019);
        reportVipStat(false);
    }

    private void showSuperVipDialog() {
        ActivityNavigator.openSuperVipPurchase(activity);
    }

    public void openWebPage(String url) {
        // Without a network, only a toast is shown and no page opens.
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            activity.showToast(com.zaltatro.viper.R.string.no_network);
            return;
        }
        Intent i = new Intent(this.activity, KGFlexoWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        i.putExtras(bundle);
        // Started for a result with request code 101, so the activity's onActivityResult receives
        // the page's return.
        this.activity.startActivityForResult(i, 101);
    }

    /**
     * Called only with false in this class, so each report is an unconverted step carrying result
     * code 4001.
     */
    private void reportVipStat(boolean regular) {
        KpiEntity e = new KpiEntity();
        e.setFunnelId(2019);
        e.setStepId(3014);
        e.setConverted(regular);
        if (!regular) {
            e.setResultCode(4001);
        }
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(e));
    }

    /**
     * Opens the preview activity for the item, with a blurred background taken from the thumbnail
     * the view shows. A view that is not an ImageView, or a null item, does nothing.
     */
    public void previewTheme(View ivOfAdapter, ThemeItem item, SkinPreviewController.PreviewSource type, boolean autoUpdate, int previewSource) {
        if (!(ivOfAdapter instanceof ImageView) || item == null) {
            return;
        }
        ImageView previewIv = (ImageView) ivOfAdapter;
        final Intent intent = new Intent(activity, SkinPreviewActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("type", type);
        intent.putExtra("autoUpdate", autoUpdate);
        intent.putExtra("preview_source", previewSource);
        if (type == SkinPreviewController.PreviewSource.LOCAL) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.SKIN_PREVIEW_LOCAL));
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.SKIN_PREVIEW_ONLINE));
        }
        Drawable drawable = previewIv.getDrawable();
        Drawable defaultDrawable = activity.getResources().getDrawable(R.drawable.kg_skin_thumb_default);
        Drawable.ConstantState currentConstant = null;
        Drawable.ConstantState defaultConstant = defaultDrawable.getConstantState();
        // If the view still shows the default placeholder, matched by an equal ConstantState,
        // there is nothing to blur, so the preview opens with no bitmap.
        if (drawable.getConstantState() != null) {
            currentConstant = drawable.getConstantState();
            if (currentConstant.equals(defaultConstant)) {
                prepareBlurThenOpen(null, intent);
                return;
            }
        }
        Bitmap result;
        // Layer and Glide drawables have no single bitmap, so they are drawn into a new ARGB_8888
        // bitmap at their intrinsic size; without a positive size, the preview is not opened at
        // all.
        if (drawable instanceof LayerDrawable || com.bumptech.glide.load.resource.drawable.GlideDrawable.class.isInstance(drawable)) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            result = ((BitmapDrawable) drawable).getBitmap();
        }
        // A null or live bitmap goes straight to blurring, where null simply yields no background.
        if (result == null || !result.isRecycled()) {
            prepareBlurThenOpen(result, intent);
        } else {
            // the thumbnail bitmap was recycled, so load the preview image again
            com.bumptech.glide.Glide.with(activity).load(item.getThumb()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                    Bitmap bitmap = (Bitmap) resource;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        prepareBlurThenOpen(bitmap, intent);
                    } else {
                        prepareBlurThenOpen(null, intent);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    prepareBlurThenOpen(null, intent);
                }
            });
        }
    }


    private void prepareBlurThenOpen(Bitmap resultBitmap, Intent intent) {
        // Unsubscribing first means only the latest request reaches startPreview.
        if (subscription != null) {
            SubscriptionUtils.unsubscribe(subscription);
        }
        subscription = rx.Observable.just(resultBitmap).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                Bitmap newBitmap = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Dividing each side by 32 shrinks the blur work and the bitmap carried in the
                    // intent: a 320 by 480 thumbnail becomes 10 by 15 before blurring.
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 32, bitmap.getHeight() / 32, true);
                    newBitmap = BitmapBlur.blur(KGApplication.getContext(), smallBitmap, 3);
                    Canvas canvas = new Canvas(newBitmap);
                    // Paints a translucent black layer over the blurred image to darken it.
                    canvas.drawColor(Color.parseColor("#4D000000"));
                    BitmapUtils3.recycle(smallBitmap);
                }
                return newBitmap;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap resultBitmap) {
                // Runs on the main thread, switched there by observeOn, because it starts an
                // activity; a null result still opens the preview.
                startPreview(resultBitmap, intent);
            }
        });
    }

    private void startPreview(Bitmap resultBitmap, Intent intent) {
        // resultBitmap may be null, in which case the preview receives a null bitmap extra.
        intent.putExtra("bitmap", resultBitmap);
        activity.startActivity(intent);
    }

    public void cancelRequests() {
        // Stops a pending blur so its startPreview never runs.
        SubscriptionUtils.unsubscribe(subscription);
    }
}
