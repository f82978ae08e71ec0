/*
 * Runs a full-screen skin preview: a pager of preview images over a blurred background, a
 * download/use button, price and size texts, and a row of color choices for color themes.
 * showTheme picks the item. refreshTheme sizes the layout for a color theme or a plain skin.
 * refreshState rebuilds the pages from the item's preview URLs and sets the button state.
 * applyBitmap, usually reached via onColorSelected and blurBackground, shows the background and
 * texts, makes the root visible and may notify the PreviewListener. checkAlbumFee resolves album
 * purchase status off the main thread and then reapplies the button state; release drops all Rx
 * subscriptions.
 */
package com.zaltatro.android.skin.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.common.entity.SongRequest;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.skin.OnlineColorsAdapter;
import com.zaltatro.android.skin.SkinBgPreviewActivity;
import com.zaltatro.android.skin.SkinThemeManager;
import com.zaltatro.android.skin.download.ProgressStore;
import com.zaltatro.android.skin.entity.AlbumExtra;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.rx.ViewClickObservable;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.glide.RoundedCropTransformation;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Serves three roles: click handler for the close control, receiver of color picks from
 * OnlineColorsAdapter, and SwipeChecker that stops the pager from paging past either end.
 */
public class SkinPreviewController implements View.OnClickListener, OnlineColorsAdapter.OnColorSelectedListener, SkinPreViewPager.SwipeChecker {
    private final Activity activity;
    /**
     * Read once in the constructor and used only by invalidateOnR9s.
     */
    private final String deviceModel;
    private final View rootView;
    private ImageView bgImageView;
    /**
     * Last bitmap given to applyBitmap; it is replaced even when that bitmap is null.
     */
    private Bitmap previewBitmap;

    /**
     * Only the value 1 changes behavior, in showTheme.
     */
    private int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }
    public enum PreviewSource {
        ONLINE, LOCAL, MAIN, UNKNOWN
    }

    /**
     * Handed back unchanged with every onPreviewReady call.
     */
    private PreviewSource previewSource = PreviewSource.MAIN;
    private SkinStoreDownloadButton downloadButton;
    private View bottomBar;
    private View onlineLine;
    private SkinPreViewPager viewPager;
    private RecyclerView colorsRecyclerView;
    private OnlineColorsAdapter colorsAdapter;
    private SkinPreviewTransformer pageTransformer;
    private TextView sizeText;
    private TextView nameText;
    private PrivilegeTipsView priceView;
    private SkinPreviewAdapter previewAdapter;
    private PreviewListener listener;
    private ThemeItem themeItem;
    /**
     * Refilled in place, never reassigned, so the same list object is the one handed to
     * previewAdapter.setData and put into the preview intent.
     */
    private final ArrayList<String> bgUrls = new ArrayList<String>();
    /**
     * Only grows: slot i holds the page for bgUrls index i. When a theme has fewer previews, the
     * extra views stay in the list but are not reloaded. The adapter is built on this same list.
     */
    private final ArrayList<SkinWithShadowImageView> imageViews = new ArrayList<SkinWithShadowImageView>();
    /**
     * Gates only the onPreviewReady call in applyBitmap; the throttled download-button path
     * ignores it.
     */
    private boolean callbackEnabled;
    private Subscription clickSubscription;
    private Subscription feeSubscription;
    private View guideLayout;
    private TextView titleText;
    private int statusBarHeight;
    /**
     * Index 1 is used as the screen height and index 0 as the width.
     */
    private int[] screenSize;
    /**
     * Fraction of screen height left for the centered page once the bottom bar is taken off;
     * capped at 0.72 when given to the transformer.
     */
    private float transformRatio;
    private View titleBar;
    private CirclePageIndicator pageIndicator;
    private View guideContent;
    private Subscription bitmapSubscription;

    /**
     * initViews runs before deviceModel is assigned, which works because deviceModel is first read
     * in applyBitmap.
     */
    public SkinPreviewController(Activity activity, View rootView) {
        this.rootView = rootView;
        this.activity = activity;
        initViews();
        deviceModel = DisplayUtils.getPhoneModel();
    }

    /**
     * Order matters here: statusBarHeight, screenSize and titleBar must be set before
     * updateTransformRatio, and initPager needs transformRatio. bgUrls is still empty here, so
     * buildPages does no work and never touches the null themeItem; updateGuide then hides the
     * guide because no pages exist yet.
     */
    private void initViews() {
        bgImageView = (ImageView) rootView.findViewById(R.id.skin_preview_bg);
        viewPager = (SkinPreViewPager) rootView.findViewById(R.id.skin_preview_viewpager);
        viewPager.setSwipeChecker(this);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        onlineLine = rootView.findViewById(R.id.online_skin_line);
        guideLayout = rootView.findViewById(R.id.skin_preview_guide_layout);
        guideContent = rootView.findViewById(R.id.skin_preview_guide_content_view);
        colorsAdapter = new OnlineColorsAdapter();
        colorsAdapter.setColorListener(this);
        colorsRecyclerView = (RecyclerView) rootView.findViewById(R.id.online_skin_colors_recyclerview);
        colorsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorsRecyclerView.setAdapter(colorsAdapter);
        downloadButton = (SkinStoreDownloadButton) rootView.findViewById(R.id.skin_preview_download_button);
        nameText = (TextView) rootView.findViewById(R.id.textview_name);
        sizeText = (TextView) rootView.findViewById(R.id.textview_size);
        priceView = (PrivilegeTipsView) rootView.findViewById(R.id.textview_price);
        // 0x40 alpha gives white at about a quarter opacity.
        priceView.setTextColor(Color.parseColor("#40ffffff"));
        priceView.setTextSize(DeviceUtils.dpToPx(KGApplication.getContext(), 14.0f));
        rootView.findViewById(R.id.skin_store_preview_close).setOnClickListener(this);
        bgImageView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        screenSize = DisplayUtils.getScreenSize(KGApplication.getContext());
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.skin_preview_download_indicator);
        titleBar = rootView.findViewById(R.id.common_title_bar);
        titleText = (TextView) rootView.findViewById(R.id.skin_store_preview_title);
        updateTransformRatio(false);
        initPager();
        updateGuide();
        // throttleFirst passes only the first tap in each 500 ms window, so a double tap starts
        // one download or use action rather than two.
        clickSubscription = ViewClickObservable.clicks(downloadButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (listener != null) {
                    listener.onPreviewReady(getThemeItem(), previewSource);
                }
            }
        });
    }

    /**
     * Example at 1920 px screen height, 72 px status bar and 3 px per dp: 230 dp is 690 px, so on
     * API 19+ the ratio is 1 - (72 + 690) / 1920 = 0.603; with 270 dp (810 px) it is 1 - 882 /
     * 1920 = 0.541. Below API 19 the status bar is dropped from the screen height instead of added
     * to the bar.
     */
    private void updateTransformRatio(boolean has20dp) {
        float bottomBarHeight = has20dp ? 270 : 230;
        transformRatio = 1.0f - DisplayUtils.dip2px(KGApplication.getContext(), bottomBarHeight) * 1.0f / (screenSize[1] - statusBarHeight);
        if (DisplayUtils.getSdkVersion() >= 19) {
            transformRatio = 1.0f - (statusBarHeight + DisplayUtils.dip2px(KGApplication.getContext(), bottomBarHeight)) * 1.0f / (screenSize[1]);
            // Repeated calls set the same top padding, so calling this again on each theme change
            // does no harm.
            titleBar.setPadding(titleBar.getPaddingLeft(), statusBarHeight, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
        // Screens 854 px tall or shorter lose another 0.04 of page scale.
        if (screenSize[1] <= 854) {
            transformRatio = transformRatio - 0.04f;
        }
    }

    /**
     * The transformer takes the capped center scale and the screen's height-to-width ratio. Two
     * offscreen pages on each side keep neighbouring previews loaded while swiping. The indicator
     * count is taken from bgUrls at this moment.
     */
    private void initPager() {
        pageTransformer = new SkinPreviewTransformer();
        previewAdapter = new SkinPreviewAdapter(imageViews);
        previewAdapter.setData(bgUrls);
        buildPages();
        pageTransformer.setCenterScale(Math.min(0.72f, transformRatio));
        pageTransformer.setAspectRatio(screenSize[1] * 1.0f / screenSize[0]);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, pageTransformer);
        viewPager.setAdapter(previewAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DebugLog.log("devLog", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.log("devLog", "onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle hides the guide but does not store the seen flag, so a later
                // updateGuide can show it again.
                hideGuide();
                DebugLog.log("devLog", "onPageScrollStateChanged");
            }
        });
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSnap(true);
        pageIndicator.setCount(bgUrls.size());
    }

    private void hideGuide() {
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
        if (imageViews != null && !imageViews.isEmpty()) {
            // Page 0 carries a shadow only while the guide is showing (see updateGuide).
            imageViews.get(0).setContainsShasow(false);
        }
    }

    /**
     * The label is written into the state before the state is handed to the button.
     */
    private void applyState(ThemeState state) {
        updateButtonText(state);
        downloadButton.setState(state);
    }

    /**
     * Only the DOWNLOAD, USE, UPDATE and UPDATE_USING states get a label here; any other state,
     * such as DOWNLOADING, keeps its text. The checks run in priority order: VIP-only item without
     * a valid VIP, then music-package item without a package (both show the activate label), then
     * an unpurchased album item. Otherwise the label comes from the state itself. Example: a
     * paid-album item in USE state skips the album branch and is labelled "使用". themeItem must be
     * non-null; every caller checks it first.
     */
    private void updateButtonText(ThemeState state) {
        if (state == ThemeState.DOWNLOAD || state == ThemeState.USE || state == ThemeState.UPDATE || state == ThemeState.UPDATE_USING) {
            if (themeItem.isPrivilegeFree() && !UserVipHelper.isVipValid()) {
                state.setButtonText("立即开通");
                // Sends a KPI event every time this label is applied, including on each
                // refreshState.
                reportKpi(true);
            } else if (themeItem.isPrivilegeVip() && !UserVipHelper.isMusicPackageUser()) {
                state.setButtonText("立即开通");
            } else if (themeItem.isPrivilegeExtra() && !isAlbumPurchased(themeItem.getAlbumExtra()) && (state == ThemeState.DOWNLOAD || state == ThemeState.UPDATE || state == ThemeState.UPDATE_USING)) {
                state.setButtonText("购买专辑");
            } else {
                if (state == ThemeState.DOWNLOAD) {
                    state.setButtonText("下载并使用");
                } else if (state == ThemeState.UPDATE || state == ThemeState.UPDATE_USING) {
                    state.setButtonText("更新");
                } else {
                    state.setButtonText("使用");
                }
            }
        }
    }

    /**
     * Extra type 1 is treated as purchased; a null album is treated as not purchased.
     * checkAlbumFee caches only this value.
     */
    private boolean isAlbumPurchased(AlbumExtra albumExtra) {
        return albumExtra != null && albumExtra.getExtraType() == 1;
    }

    public void setCallbackEnabled(boolean enabled) {
        callbackEnabled = enabled;
    }

    /**
     * Returns without change when there is no item, no file path or no store. A path found in the
     * store forces DOWNLOADING and pushes the progress to the button. The label is not recomputed,
     * because applyState is not called.
     */
    public void updateProgress(ProgressStore progressStore) {
        if (getThemeItem() == null || TextUtils.isEmpty(getThemeItem().getThemeFilePath())) {
            return;
        }
        String filePath = getThemeItem().getThemeFilePath();
        if (progressStore == null) {
            return;
        }
        if (progressStore.contains(filePath)) {
            getThemeItem().setDownloadState(ThemeState.DOWNLOADING);
            downloadButton.setState(getThemeItem().getState());
            int progress = progressStore.getProgress(filePath);
            downloadButton.setProgress(progress);
        }
    }

    public ThemeItem getThemeItem() {
        return themeItem;
    }

    /**
     * In mode 1, when opened with setBackground for a color theme, the incoming item is swapped
     * for the default item matching the current skin path. The preview then opens on the color in
     * use, and falls back to the given item if none matches. onColorSelected passes false so the
     * user's pick is kept.
     */
    public void showTheme(ThemeItem themeItem, boolean setBackground) {
        if (mode == 1 && setBackground && SkinThemeManager.getInstance().containsSkin(themeItem.getThemeTitle())) {
            String currPickedSkin = SkinPrefs.getCurrentSkinPath();//获取已选中的皮肤
            ThemeItem themeItems = SkinThemeManager.getInstance().findDefaultItemByPath(currPickedSkin);
            if (themeItems != null) {
                this.themeItem = themeItems;
            } else {
                this.themeItem = themeItem;
            }
        } else {
            this.themeItem = themeItem;
        }
        //重新校正状态
        if (this.themeItem != null && !this.themeItem.isDefaultType() && !FileUtils.exists(this.themeItem.getThemeFilePath())) {
            this.themeItem.setDownloadState(ThemeState.DOWNLOAD);
        }
        // Layout and scale are set before refreshState rebuilds the pages and applies the state.
        refreshTheme();
        refreshState(true);
    }

    /**
     * A color theme gets a 158 dp bottom bar, the 270 dp ratio, the color row and a synced
     * selected color. Any other skin gets 118 dp, the 230 dp ratio and no color row. Both pairs
     * differ by the same 40 dp, so the page scale follows the bar height.
     */
    private void refreshTheme() {
        if (themeItem == null) {
            return;
        }
        if (SkinThemeManager.getInstance().containsSkin(themeItem.getThemeTitle())) {
            titleText.setText(activity.getResources().getString(R.string.skin_color_theme));
            updateTransformRatio(true);
            ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).height = DisplayUtils.dip2px(KGCommonApplication.getContext(), 158.0f);

            colorsRecyclerView.setVisibility(View.VISIBLE);
            onlineLine.setVisibility(View.VISIBLE);

            colorsAdapter.setSelectedIndex(SkinThemeManager.getInstance().indexOfSkin(themeItem.getThemeTitle()));
            colorsAdapter.notifyDataSetChanged();
        } else {
            titleText.setText(activity.getResources().getString(R.string.skin_preview_title));
            updateTransformRatio(false);
            ((RelativeLayout.LayoutParams) bottomBar.getLayoutParams()).height = DisplayUtils.dip2px(KGCommonApplication.getContext(), 118.0f);

            colorsRecyclerView.setVisibility(View.GONE);
            onlineLine.setVisibility(View.GONE);
        }
        pageTransformer.setCenterScale(Math.min(0.72f, transformRatio));
    }

    public void setPreviewSource(PreviewSource source) {
        previewSource = source;
    }

    /**
     * Pass false to reapply only the button state without reloading the preview pages, as the fee
     * check does.
     */
    public void refreshState(boolean checkBgUrls) {
        if (getThemeItem() == null) {
            return;
        }
        if (checkBgUrls) {
            setBgUrls(getThemeItem().getPreviews());
        }
        applyState(getThemeItem().getState());
    }

    /**
     * pageCountChanged compares the new URL count with the adapter's count before setData.
     * Example: 3 previews replaced by 3 skips notifyDataSetChanged, and the existing views are
     * reloaded directly by buildPages; 3 replaced by 5 notifies the adapter.
     */
    private void setBgUrls(ArrayList<String> previewUrls) {
        bgUrls.clear();
        bgUrls.addAll(previewUrls);
        buildPages();
        updateGuide();
        boolean pageCountChanged = bgUrls.size() != previewAdapter.getCount();
        previewAdapter.setData(bgUrls);
        if (pageCountChanged) {
            previewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates missing page views lazily and reloads every page that has a URL. Each view stores
     * its index so a click can be matched against the pager's current item.
     */
    private void buildPages() {
        for (int i = 0; i < bgUrls.size(); i++) {
            if (imageViews.size() < i + 1 || imageViews.get(i) == null) {
                SkinWithShadowImageView imageView = new SkinWithShadowImageView(rootView.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setIndex(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the centered page opens the full-screen preview; tapping a side
                        // page does nothing.
                        if ((v instanceof SkinWithShadowImageView) && ((SkinWithShadowImageView) v).getIndex() == viewPager.getCurrentItem()) {
                            openBgPreview();
                        }
                    }
                });
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false so the touch is not consumed and the click listener above
                        // still fires.
                        return false;
                    }
                });
                imageViews.add(imageView);
            }
            KGImageView imageView = imageViews.get(i);
            // For default-type items each entry in bgUrls is a drawable resource id in text form.
            // It is parsed and shown through the placeholder with a null URL. A missing resource
            // or an out-of-memory error falls back to a translucent dark color.
            if (themeItem.isDefaultType()) {
                Drawable defaultDrawable;
                try {
                    defaultDrawable = KGApplication.getContext().getResources().getDrawable(Integer.parseInt(bgUrls.get(i)));
                } catch (Resources.NotFoundException e) {
                    defaultDrawable = new ColorDrawable(Color.parseColor("#77000000"));
                } catch (OutOfMemoryError e) {
                    defaultDrawable = new ColorDrawable(Color.parseColor("#77000000"));
                }
                loadBackground(null, imageView, defaultDrawable);
            } else {
                // Clears this tag on the view before handing it to Glide.
                imageView.setTag(R.id.comm_volley_view_tag, null);
                Drawable defaultDrawable;
                try {
                    defaultDrawable = KGApplication.getContext().getResources().getDrawable(R.drawable.kg_skin_preveiew_default_bg);
                } catch (OutOfMemoryError e) {
                    defaultDrawable = new ColorDrawable(Color.parseColor("#77000000"));
                }
                loadBackground(bgUrls.get(i), imageView, defaultDrawable);
            }
        }
    }

    /**
     * Marks the guide as seen for good, then opens SkinBgPreviewActivity with all URLs, the
     * current page and a type flag (2 for default-type items, otherwise 0). Reached only from a
     * page click, so imageViews has at least one entry.
     */
    private void openBgPreview() {
        imageViews.get(0).setContainsShasow(false);
        guideLayout.setVisibility(View.GONE);
        CommonSettingPrefs.getInstance().setSkinPreviewGuide(true);
        Intent intent = new Intent();
        intent.setClass(activity, SkinBgPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("key_bg_urls", bgUrls);
        bundle.putInt("key_default_index", viewPager.getCurrentItem());
        bundle.putInt("key_theme_type", themeItem.isDefaultType() ? 2 : 0);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Glide.with(activity) ties the load to the activity's lifecycle. The placeholder shows until
     * the URL resolves.
     */
    private void loadBackground(String url, ImageView imageView, Drawable defaultDrawable) {
        Glide.with(activity)
                .load(url)
                .placeholder(defaultDrawable)
                .transform(new BitmapTransformation[]{new RoundedCropTransformation(activity, 0, 0, 0.0f, 0.0f)})
                .into(imageView);
    }

    /** The background last applied to the preview (null before one was applied, or for none). */
    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * Album items already in USE force a network fee check (isUse true); other items take the
     * cached path. That check finishes asynchronously and later calls refreshState(false). The
     * root view becomes visible only here, so the preview stays hidden until a background, or
     * null, has been applied.
     */
    public void applyBitmap(Bitmap bitmap) {
        if (themeItem == null) {
            return;
        }
        previewBitmap = bitmap;
        if (themeItem.isPrivilegeExtra() && themeItem.getState() == ThemeState.USE) {
            checkAlbumFee(true);
        } else {
             checkAlbumFee(false);
        }
        bgImageView.setImageBitmap(bitmap);
        updateTexts();
        rootView.setVisibility(View.VISIBLE);
        invalidateOnR9s();
        if (callbackEnabled && listener != null) {
            listener.onPreviewReady(getThemeItem(), previewSource);
        }
    }

    /**
     * Shows the guide only when it was never dismissed, at least one page exists and the pager is
     * on page 0. Page 0 then gets a shadow and the guide gets 25 dp right padding. Tapping the
     * guide content stores the seen flag, so it never shows again.
     */
    private void updateGuide() {
        if (!CommonSettingPrefs.getInstance().isSkinPreviewGuide() && !imageViews.isEmpty() && viewPager.getCurrentItem() == 0) {
            imageViews.get(0).setContainsShasow(true);
            int rightPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 25.0f);
            guideLayout.setPadding(guideLayout.getPaddingLeft(), guideLayout.getPaddingTop(), rightPadding, guideLayout.getPaddingBottom());
            guideLayout.setVisibility(View.VISIBLE);
            guideContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSettingPrefs.getInstance().setSkinPreviewGuide(true);
                    guideLayout.setVisibility(View.GONE);
                    imageViews.get(0).setContainsShasow(false);
                }
            });
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For an album item with no album data the price text is left as it was.
     */
    private void updateTexts() {
        nameText.setText(themeItem.getThemeTitle());
        sizeText.setText(themeItem.getFileSize());
        if (themeItem.isPrivilegeFree()) {
            priceView.setText("开通VIP即可使用");
        } else if (themeItem.isPrivilegeVip()) {
            priceView.setText("开通音乐包即可使用");
        } else if (themeItem.isPrivilegeExtra()) {
            AlbumExtra albumExtra = themeItem.getAlbumExtra();
            if (albumExtra != null) {
                priceView.setTextWithHighlight("购买专辑《", albumExtra.getTitle(), "》即可获得");
            }
        } else {
            priceView.setText("免费");
        }
    }

    //付费专辑
    public void checkAlbumFee(final boolean isUse) {
        final ThemeItem item = getThemeItem();
        if (!item.isPrivilegeExtra()) {
            return;
        }
        if (!isUse) {
            AlbumExtra albumExtra = item.getAlbumExtra();
            //下载中 或者 下载成功但是未使用 才需要去检测付费状态
            if (item.getState() == ThemeState.DOWNLOAD || item.getState() == ThemeState.UPDATE || item.getState() == ThemeState.UPDATE_USING) {
                if (albumExtra.getExtraType() == 1) {
                    return;
                }
            } else {
                return;
            }
        }
        SubscriptionUtils.unsubscribe(feeSubscription);
        // A null album is filtered out, but the stream still completes, so onCompleted still
        // reapplies the state.
        feeSubscription = Observable.just(item.getAlbumExtra()).subscribeOn((Schedulers.io())).filter(new Func1<AlbumExtra, Boolean>() {
            @Override
            public Boolean call(AlbumExtra albumExtra) {
                return albumExtra != null;
            }
        }).map(new Func1<AlbumExtra, AlbumExtra>() {
            @Override
            public AlbumExtra call(AlbumExtra albumExtra) {//先从本地取付费信息，如果获取不到或者未付费则从网络重新获取
                //第一步先从缓存中取
                final String albumId = String.valueOf(albumExtra.getAlbumId());
                String extraType = SkinPrefs.getAlbumEntry(albumId);

                // Runs on an io thread and may reset the item's state to DOWNLOAD there.
                if (!FileUtils.exists(item.getThemeFilePath())) {
                    item.setDownloadState(ThemeState.DOWNLOAD);
                }
                //只有已付费 并且文件存在 发现更新后不会去接口检测付费情况（使用中的时候也不检测）
                if ("1".equals(extraType) && FileUtils.exists(item.getThemeFilePath())&&item.getState() != ThemeState.UPDATE && item.getState() != ThemeState.UPDATE_USING && !isUse) {
                    albumExtra.setExtraType(1);
                } else {
                    //如果本地缓存中没有取到，则从网络去获取用户购买状态
                    ListUtils listUtils = new ListUtils();
                    SongRequest songRequest = new SongRequest();
                    songRequest.setAlbumId(albumExtra.getAlbumId());
                    songRequest.setTitle(albumExtra.getTitle());
                    MusicFeesResponse musicFeesResponse = listUtils.requestFees(songRequest, "专辑皮肤");
                    if (musicFeesResponse != null) {
                        if (CollectionUtils.isEmpty(musicFeesResponse.getItems())) {
                            return albumExtra;
                        }
                        FeeSong feeSong = (FeeSong) musicFeesResponse.getItems().get(0);
                        // The first fee item counts only if its album id matches, either as a
                        // string or as a number. Its pay type then becomes the extra type, and
                        // only type 1 is cached for next time.
                        if (albumId.equals(feeSong.getAlbumIdStr()) || albumId.equals(String.valueOf(feeSong.getAlbumId()))){
                            albumExtra.setExtraType(feeSong.getPayType());
                            //保存每个专辑的付费信息
                            if (albumExtra.getExtraType() == 1) {
                                SkinPrefs.saveAlbumEntry(albumId, "1");
                            }
                        }
                    }
                }
                return albumExtra;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AlbumExtra>() {
            @Override
            public void onNext(AlbumExtra albumExtra) {
            }

            // Reapplies the button state without rebuilding pages, so the label reflects the new
            // extra type.
            @Override
            public void onCompleted() {
                downloadButton.hideLoading();
                refreshState(false);
            }

            @Override
            public void onError(Throwable e) {
                downloadButton.hideLoading();
            }

            // onStart runs on the caller's thread before the io work begins, showing the loading
            // state immediately.
            @Override
            public void onStart() {
                downloadButton.showLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.skin_store_preview_close) {
            listener.onClose();
        }
    }

    /**
     * Loads the picked color's thumbnail, or the built-in default background for default-type
     * items, as a bitmap. A missing, recycled or failed bitmap still calls applyBitmap(null), so
     * the preview appears without a background.
     */
    @Override
    public void onColorSelected(int position) {
        ThemeItem themeItem = SkinThemeManager.getInstance().getDefaultItem(position);
        if (themeItem != null) {
            showTheme(themeItem, false);
            Glide.with(activity)
                    .load(themeItem.isDefaultType() ? R.drawable.custom_bg_default : themeItem.getThumb())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (bitmap == null || bitmap.isRecycled()) {
                                applyBitmap(null);
                            } else {
                                blurBackground(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            applyBitmap(null);
                        }
                    });
        }
    }

    /**
     * Cancels any pending blur so that, after rapid color taps, only the last bitmap is applied.
     * Example: a 720x1280 thumbnail is scaled to 22x40, blurred with radius 3, then darkened with
     * about 30% black. A bitmap narrower or shorter than 32 px scales to zero, which throws, so
     * the error branch applies null instead.
     */
    private void blurBackground(Bitmap bitmap) {
        if (bitmapSubscription != null && !bitmapSubscription.isUnsubscribed()) {
            bitmapSubscription.unsubscribe();
        }
        bitmapSubscription = Observable.just(bitmap).observeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                Bitmap bitmapBlur = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap resizeImageView = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 32, bitmap.getHeight() / 32, true);
                    bitmapBlur = BitmapBlur.blur(KGApplication.getContext(), resizeImageView, 3);
                    if (bitmapBlur != null) {
                        Canvas localCanvas = new Canvas(bitmapBlur);
                        localCanvas.drawColor(Color.parseColor("#4D000000"));
                        BitmapUtils3.recycle(resizeImageView);
                    }
                }
                return bitmapBlur;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap b) {
                applyBitmap(b);//显示blur的预览背景
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                applyBitmap(null);
            }
        });
    }

    /**
     * Unsubscribes only the three Rx streams; the listener and in-flight Glide loads are left as
     * they are.
     */
    public void release() {
        SubscriptionUtils.unsubscribe(clickSubscription, feeSubscription, bitmapSubscription);
    }

    public void setPreviewListener(PreviewListener previewListener) {
        listener = previewListener;
    }

    /**
     * onPreviewReady fires on throttled download-button taps and, when callbacks are enabled,
     * after each applyBitmap.
     */
    public interface PreviewListener {
        void onClose();

        void onPreviewReady(ThemeItem themeItem, PreviewSource previewSource);
    }

    /**
     * The controller only ever makes the root visible (in applyBitmap), never hides it.
     */
    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * A failure code is attached only when isSuccess is false; the only caller here passes true.
     */
    private void reportKpi(boolean isSuccess) {
        KpiEntity funnel = new KpiEntity();
        funnel.setBusinessId(2019);
        funnel.setEventId(3014);
        funnel.setSuccess(isSuccess);
        if (!isSuccess) {
            funnel.setErrorCode(4001);
        }
        CsccStatisticsSender.sendOrderStat(new FunnelStatTask(funnel));
    }

    /**
     * Only for a device model containing "R9s" running API level 23: redraws the root 200 ms after
     * the background is set. Posting through the view runs the redraw on the main thread.
     */
    private void invalidateOnR9s() {
        if (!TextUtils.isEmpty(deviceModel) && deviceModel.contains("R9s") && Build.VERSION.SDK_INT == 23) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.invalidate();
                }
            }, 200L);
        }
    }

    @Override
    public boolean canLeftSwipe() {//在第一页不能往左切
        return viewPager.getCurrentItem() > 0;
    }

    @Override
    public boolean canRightSwipe() {
        // With no previews, size - 1 is -1, so page 0 still reports that a right swipe is allowed.
        return activity != null && viewPager.getCurrentItem() != bgUrls.size() - 1;
    }
}
