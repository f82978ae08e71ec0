/*
 * Lets the user build a custom skin from an image and preview it on two pages. The image comes
 * from the launching intent, from a saved skin's file, or from an album pick followed by a crop
 * screen. The user adjusts the color, overlay alpha and blur of the previews. A UI handler on the
 * main thread and a work handler on a worker looper pass messages: blurring, caching a blurred
 * window background, clearing crop output and building the theme files run on the worker, and
 * their results return to the UI handler. The save button's tag holds the edit state, which
 * decides whether saving reapplies the current theme or rebuilds its files. Applying hands the
 * theme to SkinManager, and this activity's skin listener then toasts and finishes.
 */
package com.zaltatro.android.skin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.utils.ThemeJsonParser;
import com.zaltatro.android.skin.widget.SkinColorLayerView;
import com.zaltatro.android.skin.widget.SkinPreViewPager;
import com.zaltatro.android.skin.widget.SkinPreViewSeekBar;
import com.zaltatro.android.skin.widget.SkinPreviewAdapter;
import com.zaltatro.android.skin.widget.SkinPreviewTransformer;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPalette;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinFileHelper;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SkinTraceTask;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @Description 自定义皮肤
 */
public class SkinColorActivity extends AbsBaseActivity implements View.OnClickListener, SkinPreViewPager.SwipeChecker {

	/**
	 * Intent extra naming the saved skin image to edit; initVolumeWindow may swap it for the
	 * unblurred origin file next to it.
	 */
	public static final String KEY_PIC_PATH = "pic_path";
	/**
	 * Intent extra carrying the initial use state; when absent it defaults to 0, which matches
	 * none of the state constants below.
	 */
	public static final String KEY_USING_STATE = "is_using";

	/**
	 * Output folder handed to the crop screen and wiped by clearSkinCache, so cropped files only
	 * live until the next clear.
	 */
	private static final String SKIN_CACHE_DIR = CommonConstants.ROOT_PATH + "/.skin/";

	// 使用按钮的状态
	private static final int KSTATE_USED = 1;// 使用中
	private static final int KSTATE_NOT_USED = 2;// 未使用
	/**
	 * Any edit of color, slider, switch or image moves the button to this state, and saving from
	 * it always runs the full theme build.
	 */
	private static final int KPREPARE = 3;// 编辑中，尚未保存

	/**
	 * The album result starts the crop screen, and the crop result becomes the new base image.
	 */
	private static final int REQUEST_FROM_ALBUM = 1;
	private static final int REQUEST_FROM_CUTTING = 2;

	// views
	private View rootView;
	private View titleBar;
	private SkinPreViewSeekBar alphaSeekBar;
	private SkinPreViewSeekBar blurSeekBar;
	private RecyclerView colorsRecyclerView;
	private ColorsAdapter colorsAdapter;
	private TextView alphaPercentView;
	private TextView blurPercentView;
	private Button saveButton;
	private KGSlideMenuSkinLayout blurSwitch;
	private SkinPreViewPager previewPager;

	private TextView blurSwitchTitle;

	private UiHandler uiHandler;
	private WorkHandler workHandler;

	private int percentMinWidth;// 百分比显示的TextView 的最小宽度

	/**
	 * Filled in setupPreviewPager; index 1 is overwritten with the measured content height by the
	 * layout listener and feeds the preview aspect ratio.
	 */
	private int[] screenSize;
	private int lastContentHeight;// 记录放大屏幕前的 contentView 高度
	private int blurProgress;// 模糊进度

	// data
	private String picPath;
	private SkinThemeHelper themeLoader;
	/**
	 * Loaded by applyBitmap outside editing; applySelectedSkin reapplies it directly only when its
	 * app code equals the running version code.
	 */
	private ThemeItem currentTheme;

	/**
	 * buildCustomTheme recycles it after saving, which is why later work checks isRecycled.
	 */
	private Bitmap baseBitmap;// 可复用的 原图
	/**
	 * Built lazily at one sixth size by blurForLayer and reset to null whenever applyBitmap takes
	 * a new image, so it always matches baseBitmap.
	 */
	private Bitmap scaledBitmap;// 方便模糊处理的缩小版本的图片

	private SkinPreviewTransformer pageTransformer;
	/**
	 * Zero when there is no navigation bar, which also skips installing the layout listener.
	 */
	private int navBarHeight;
	private ViewTreeObserverRegister layoutRegister;

	private final int modeDefault = 0;
	private final int modeCustom = 1;
	/**
	 * Set to KPREPARE after a crop, which makes applyBitmap pick the color from the image rather
	 * than from the saved theme.
	 */
	private int usingState;

	/**
	 * Home background first, special background second; this order fixes the layer indexes 0 and 1
	 * used throughout.
	 */
	private final ArrayList<Drawable> backgroundDrawables = new ArrayList<Drawable>();
	private final ArrayList<SkinColorLayerView> layerViews = new ArrayList<SkinColorLayerView>();
	/**
	 * Source id from the intent, passed on to the apply trace.
	 */
	private int fromId = -1;
	/**
	 * When true, saving also writes the unblurred image as the origin file; onCreate's editing
	 * path sets it false after initVolumeWindow runs, and each OK album or crop result sets it
	 * true.
	 */
	private boolean useOriginBitmap = true;
	private boolean initialBlurChecked = false;// 记录初始的开关状态
	/********************* methods *********************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_skin_color_activity);
		themeLoader = new SkinThemeHelper(this);
		// Reads picPath, blurProgress, usingState and fromId, which the view setup below relies
		// on, so it must run first.
		initVolumeWindow();// 读取启动参数
		// Handlers must exist before applyBitmap and the seek bar listener, which post messages to
		// them.
		initHandlers();
		supportsVolumeWindow();

		//记录当前模糊的状态，应对用户可能不保存皮肤但是修改模糊开关
		initialBlurChecked = CommonSettingPrefs.getInstance().isCustomSkinBlur();

		// 从外部启动此Activity
		if (!TextUtils.isEmpty(getIntent().getAction())) {
			// With an action set, the image is decoded from that action; a null result makes
			// applyBitmap show a failure toast and stop.
			Bitmap bitmap = decodeIntentBitmap(getIntent());
			applyBitmap(bitmap);
			// When the current skin is not custom, a blurred copy is made on the worker and set as
			// the window background.
			if (!SkinPrefs.isCustomSkin()) {
				if (!(bitmap == null || bitmap.isRecycled())) {
					workHandler.obtainMessage(WorkHandler.MSG_CACHE_PREVIEW_BACKGROUND, bitmap).sendToTarget();
				}
			}

		} else {
			// 从自定义皮肤入口启动
			if (TextUtils.isEmpty(picPath)) {
				// With no image path the activity stays open but never registers the skin listener
				// or clears the cache.
				return;
			}
			Bitmap bitmap = BitmapUtils3.decodeFile(picPath);
			applyBitmap(bitmap);
			// Runs after initVolumeWindow and overrides any true it set, so re-saving an edited
			// skin keeps the existing origin file unless a new image is picked.
			useOriginBitmap = false;
			if (!SkinPrefs.isCustomSkin()) {
				if (!(bitmap == null || bitmap.isRecycled())) {
					workHandler.obtainMessage(WorkHandler.MSG_CACHE_PREVIEW_BACKGROUND, bitmap).sendToTarget();
				}
			}
		}
		// Registered last; the listener finishes the activity once a skin load succeeds or fails.
		SkinManager.getInstance().addListener(skinListener);
		// Removes leftover crop output on the worker thread.
		workHandler.obtainMessage(WorkHandler.MSG_CLEAR_CACHE).sendToTarget();
	}

	private void initVolumeWindow() {
		if (getIntent() != null) {
			picPath = getIntent().getStringExtra(KEY_PIC_PATH);
			// Saved blur level, stored as a string; applyBitmap later restores it to the blur
			// slider.
			blurProgress = Integer.parseInt(SkinPrefs.getCustomSkinBlur());
			// 如果是修改已保存的皮肤效果
			if (!TextUtils.isEmpty(picPath)) {
				// 如果系统里面有原图，替换编辑的原图地址。
				String bgOriginPath = picPath.replace("main_bg.jpg", "main_bg_origin.jpg");
				// The origin path is picPath with main_bg.jpg replaced by main_bg_origin.jpg; a
				// path without that name leaves it equal to picPath.
				ThemeItem item = ThemeJsonParser.loadCurrentTheme();// 判断编辑的皮肤是否是自定义皮肤
				// 如果是自定义皮肤
				if (item != null) {
					// For an app code above 8862 an existing origin file is used; otherwise the
					// saved image is first copied over both origin locations, so editing starts
					// from the origin path whenever that file exists.
					if (item.getSkinAppCode() > 8862) {
						if (FileUtils.exists(bgOriginPath)) {
							picPath = bgOriginPath;// 如果有原图，使用原图
						}
					} else {
						// 低版本没找到原图，需要将自定义原图 copy 到原图地址上
						if (FileUtils.exists(bgOriginPath)) {
							// The old origin file is deleted so the copy below replaces it.
							FileUtils.deleteFile(bgOriginPath);
						}
						useOriginBitmap = true;
						DebugLog.logDebug("zqlLog", "app version too low ,recovery origin bitmap");
						FileUtils.copyFile(picPath, bgOriginPath);
						if (!TextUtils.isEmpty(item.getMainBgOriginPath())) {
							if (FileUtils.exists(item.getMainBgOriginPath())) {
								FileUtils.deleteFile(item.getMainBgOriginPath());
							}
							FileUtils.copyFile(picPath, item.getMainBgOriginPath());
						}

						if (FileUtils.exists(bgOriginPath)) {
							// picPath only moves to the origin file when the copy exists.
							picPath = bgOriginPath;
						}
					}
				}
			}
			// 皮肤的使用状态
			usingState = getIntent().getIntExtra(KEY_USING_STATE, modeDefault);
			// -1 when the launcher gave no source id.
			fromId = getIntent().getIntExtra("_arg_from_id", -1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending worker messages are dropped and its looper quit, then the listener is removed so
		// a late skin callback no longer reaches this activity.
		releaseHandlers();
		SkinManager.getInstance().removeListener(skinListener);
		if (layoutRegister != null) {
			layoutRegister.unregister();
		}
	}


	private void supportsVolumeWindow() {
		// The override below only stores the view as rootView; the layout set in onCreate stays on
		// screen, and every findViewById2 call searches this view.
		setContentView(findViewById(R.id.content_view));

		// findViewById2 returns null until rootView is set, so the line above must come first.
		titleBar = findViewById2(R.id.title_bar);
		alphaSeekBar = findViewById2(R.id.alpha_seekbar);
		blurSeekBar = findViewById2(R.id.blur_seekbar);
        alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.skin_config_seekbar_thumb_normal));
        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.skin_config_seekbar_thumb_normal));

		colorsRecyclerView = findViewById2(R.id.colors_recyclerview);
		blurSwitchTitle = findViewById2(R.id.blur_switch_title);
		alphaPercentView = findViewById2(R.id.alpha_precent_view);
		blurPercentView = findViewById2(R.id.blur_precent_view);

		ImageButton closeButton = findViewById2(R.id.skin_color_close);
		Button selectButton = findViewById2(R.id.custom_preview_select_pic);
		saveButton = findViewById2(R.id.color_select_save);
		blurSwitch = findViewById2(R.id.blur_switch_view);
		previewPager = findViewById2(R.id.skin_preview_viewpager);
		previewPager.setSwipeChecker(this);

		closeButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		colorsAdapter = new ColorsAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		colorsRecyclerView.setLayoutManager(layoutManager);
		colorsRecyclerView.setAdapter(colorsAdapter);
		colorsAdapter.setOnColorSelectedListener(colorSelectListener);

		alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
		blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

		blurSwitch.setOnClickListener(this);
		// Starts from the stored blur preference, the same value onCreate records as
		// initialBlurChecked.
		blurSwitch.setChecked(CommonSettingPrefs.getInstance().isCustomSkinBlur());
		blurSwitch.updateSkin();

		// Tag 0 matches no state, so the first updateSaveButton call with a real state always
		// applies its text.
		saveButton.setTag(0);// 默认显示使用
		// This height feeds the preview scale and decides whether the layout listener is
		// installed.
		navBarHeight = DisplayUtils.hasNavigationBar(KGCommonApplication.getContext())
				? DisplayUtils.getNavigationBarHeight(KGCommonApplication.getContext())
				: 0;// 获取 navigationBar 的高度

		setupPreviewPager();

		// With usingState 0 this returns at once because the tag is also 0, leaving the layout's
		// own text.
		updateSaveButton(usingState);

		// 50 dp floor used to center the percent labels before they have a measured width.
		percentMinWidth = DisplayUtils.dpToPx(SkinColorActivity.this, 50);

		// Delayed by 200 ms so the seek bar has been laid out and has a real width and window
		// position.
		alphaSeekBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				alphaSeekBar.getLocationInWindow(location);
				// For example, a width of 900 px at density 3 gives a track of 900 − 60 = 840 px,
				// starting 30 px right of the bar's x.
				int trackWidth = alphaSeekBar.getWidth() - DisplayUtils.dpToPx(KGApplication.getContext(), 20);// 获取去掉左右margin 的长度
				int trackMinXValue = location[0] + DisplayUtils.dpToPx(KGApplication.getContext(), 10);// 获取实际移动区域的起点，加上左margin
				alphaSeekBar.setTrackGeometry(trackWidth, trackMinXValue);
				blurSeekBar.setTrackGeometry(trackWidth, trackMinXValue);

				positionPercentView(alphaPercentView, alphaSeekBar.getCenterPosition());
				positionPercentView(blurPercentView, blurSeekBar.getCenterPosition());
			}
		}, 200);

		// Progress 153 maps to overlay alpha 204 − 153 = 51; it is used while editing, otherwise
		// the saved alpha is converted back.
		int progress = 153;
		//是否处于编辑状态
		if(usingState != KPREPARE) {
			progress = progressFromAlpha(Float.parseFloat(SkinPrefs.getCustomSkinAlpha()));
		}
		// If the value changes, the listener runs with fromUser false, updating the label and
		// layer alpha without marking an edit.
		alphaSeekBar.setProgress(progress);

		adjustTitleBarPadding();
		setupLayoutListener();
		// Needs blurSwitchTitle and blurSwitch, so it runs after they are found.
		updateColorItemWidth();
	}


	/**
	 * 根据剩余宽度动态计算颜色项的宽度
	 */
	private void updateColorItemWidth() {
		// Width left for the color strip is the screen width minus 79.5 dp, the blur title's text
		// width and the switch bitmap's width.
		float availableWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext())
				- DisplayUtils.dpToPx(KGCommonApplication.getContext(), 79.5f)
				- blurSwitchTitle.getPaint().measureText(blurSwitchTitle.getText().toString())
				- ((BitmapDrawable) blurSwitch.getBackground()).getBitmap().getWidth();

		// Another 12.5 dp comes off and the rest is split into 4 items when the second screen-size
		// entry is under 720, else 5; e.g. 1080 px at density 3 with a 150 px title and 120 px
		// switch: 1080 − 238.5 − 150 − 120 = 571.5, minus 37.5 = 534, divided by 5 gives 106 px.
		int itemWidth = DisplayUtils.getScreenSize(KGCommonApplication.getContext())[1] < 720
				? (int) ((availableWidth - DisplayUtils.dpToPx(KGCommonApplication.getContext(), 12.5f)) / 4.0f)
				: (int) ((availableWidth - DisplayUtils.dpToPx(KGCommonApplication.getContext(), 12.5f)) / 5.0f);

		// Never below 35 dp (105 px at density 3), so the example keeps 106.
		colorsAdapter.setItemWidth(Math.max(itemWidth, DeviceUtils.dpToPx(KGCommonApplication.getContext(), 35.0f)));
		colorsAdapter.notifyDataSetChanged();
	}

	private void setupLayoutListener() {

		// The height test below is measured against navBarHeight, so without a bar the listener is
		// not installed.
		if (this.navBarHeight <= 0) {
			return;
		}

		if (layoutRegister == null) {
			layoutRegister = new ViewTreeObserverRegister();
		}

		layoutRegister.register(rootView, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int contentHeight = rootView.getHeight();
				int rootHeight = rootView.getRootView().getHeight();

				if (DebugLog.isDebug()) {
					DebugLog.logDebug("zqlLog", "contentHeight :" + contentHeight + "---- rootHeight :"
							+ rootHeight);
				}

				// Fires when the height changed and either the old or the new height falls short
				// of the root height by more than navBarHeight − 20; since lastContentHeight
				// starts at 0 it fires on the first layout, and e.g. with a 130 px bar and root
				// 2340, content shrinking to 2210 leaves a 130 px gap over 110.
				if (lastContentHeight != contentHeight
						&& (rootHeight - lastContentHeight > navBarHeight - 20
								|| rootHeight - contentHeight > navBarHeight - 20)) {
					if (DebugLog.isDebug()) {
						DebugLog.logDebug("zqlLog", "screen size change");
					}

					lastContentHeight = contentHeight;
					screenSize[1] = contentHeight;

					if (pageTransformer != null) {
						pageTransformer.setAspectRatio(screenSize[1] * 1.0f / screenSize[0]);
						if (previewPager != null) {
							int pos = previewPager.getCurrentItem();
							// The current page is transformed at once with the Float kept in its
							// tag, so the preview resizes without waiting for a scroll.
							if (pos < layerViews.size() && layerViews.get(pos).getTag() != null
									&& layerViews.get(pos).getTag() instanceof Float) {
								pageTransformer.transformPage(layerViews.get(pos), (Float) layerViews.get(pos).getTag());
							}
						}
					}

				}

			}
		});
	}

	/**
	 * 设置预览ViewPager
	 */
	private void setupPreviewPager() {
		int statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
		screenSize = DisplayUtils.getRealScreenSize(KGApplication.getContext());

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById2(R.id.custom_skin_preview_download_indicator);
		// Scale is 1 − (260 dp + status bar) / (height − status bar − nav bar); e.g. status 75 px,
		// 260 dp = 780 px, height 2340 and no nav bar give 1 − 855/2265 ≈ 0.623.
		float centerScale = 1.0f - ((DisplayUtils.dpToPx(KGApplication.getContext(), 260) + statusBarHeight) * 1.0f / (screenSize[1] - statusBarHeight - navBarHeight));
		// 为标题栏留出状态栏的高度，防止溢出屏幕
		if (DisplayUtils.getSdkVersion() >= 19) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
			params.setMargins(0, statusBarHeight, 0, DisplayUtils.dpToPx(KGApplication.getContext(), 20));
			// On API 19+ the status bar is no longer subtracted from the denominator, so the
			// example becomes 1 − 855/2340 ≈ 0.635.
			centerScale = 1.0f - ((statusBarHeight + DisplayUtils.dpToPx(KGApplication.getContext(), 260)) * 1.0f / (screenSize[1] - navBarHeight));// 有statusbar
			titleBar.setLayoutParams(params);
		}

		//480 * 854 此设备不能容纳新的皮肤预览，所以调整预览的比例
		if(screenSize[1] <= 854){
			// For example, 0.635 becomes 0.595.
			centerScale -= 0.04f;
		}

		// Index 0 is the home preview and index 1 the special preview, matching the isSpecial
		// flags used elsewhere.
		backgroundDrawables.add(getActivity().getResources().getDrawable(R.drawable.skin_pre_ting_main_bg));
		backgroundDrawables.add(getActivity().getResources().getDrawable(R.drawable.skin_pre_special_bg));

        // 配置pageTransformer
		pageTransformer = new SkinPreviewTransformer();

		SkinPreviewAdapter previewAdapter = new SkinPreviewAdapter(layerViews);
		previewAdapter.setData(backgroundDrawables);

		// Must run after the drawables are added, since it makes one view per drawable; the get(0)
		// and get(1) calls below rely on there being two.
		createLayerViews();

        //配置 SkinColorLayerView
		layerViews.get(0).setmSpecialBarDrawable(getActivity().getResources().getDrawable(R.drawable.skin_pre_special_playing_bar_progress));
		layerViews.get(1).setmSpecialBarDrawable(getActivity().getResources().getDrawable(R.drawable.skin_pre_special_playing_bar_progress));
		layerViews.get(1).setmSpecialTabDrawable(getActivity().getResources().getDrawable(R.drawable.skin_pre_special_line));
		layerViews.get(1).setmSpecialTextDrawable(getActivity().getResources().getDrawable(R.drawable.skin_pre_special_text));

		// Capped at 0.72, so larger screens never grow the center page past that.
		pageTransformer.setCenterScale(Math.min(0.72f, centerScale));
		pageTransformer.setAspectRatio(screenSize[1] * 1.0f / screenSize[0]);
		// A limit of 2 keeps both pages alive, since only two exist.
		previewPager.setOffscreenPageLimit(2);
		previewPager.setPageTransformer(false, pageTransformer);
		previewPager.setAdapter(previewAdapter);

		indicator.setViewPager(previewPager);
		indicator.setSnap(true);
		indicator.setCount(backgroundDrawables.size());
	}

	/**
	 * 创建单独显示图层的View，对应每一张背景
	 */
	private void createLayerViews() {
		for (int i = 0; i < backgroundDrawables.size(); i++) {
			// Only slots that are missing or null get a new view, so a repeated call adds nothing
			// for filled slots.
			if (layerViews.size() < i + 1 || layerViews.get(i) == null) {
				SkinColorLayerView layerView = new SkinColorLayerView(this);
				layerView.setKgMainDrawable(backgroundDrawables.get(i));
				layerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				layerView.setNeedHandleMeasure(false);
				layerViews.add(layerView);
			}
		}
	}

	//判断是否可以向左，向右滑动
	@Override
	public boolean canLeftSwipe() {
		// Blocks swiping before the first page.
		return previewPager.getCurrentItem() > 0;
	}
	@Override
	public boolean canRightSwipe() {
		// Blocks swiping past the last page.
		return previewPager.getCurrentItem() != layerViews.size() - 1;
	}

	/**
	 * 给指定的背景图层设置 Bitmap 效果
	 */
	private void applyLayerBitmap(SkinColorLayerView view, Bitmap bitmap, boolean isSpecial, boolean restorable) {
		// The blur switch is read at call time, so toggling it only takes effect on the next
		// apply; onClick reapplies both layers for that reason.
		view.applyBitmap(bitmap, blurSwitch.isChecked(), isSpecial, restorable);
	}

	/**
	 * 对指定位置的背景图层进行模糊化效果设置，模糊半径为 0 时使用原图
	 */
	@WorkerThread
	private void blurForLayer(Bitmap scrBitmap, int blurRadius, int pos) {
		// A radius of 0 sends the full image unchanged, so returning to no blur costs no bitmap
		// work.
		Bitmap bmBlurred = scrBitmap;

		if (blurRadius != 0) {
			long start = System.currentTimeMillis();
			// The one-sixth copy is built once per image and reused for every radius; e.g.
			// 1080×1920 becomes 180×320, and max(…, 1) keeps tiny images at least 1 px wide and
			// high.
			if (scaledBitmap == null) {
				// 模糊化的缩小版
				scaledBitmap = Bitmap.createScaledBitmap(scrBitmap, Math.max(scrBitmap.getWidth() / 6, 1),
						Math.max(scrBitmap.getHeight() / 6, 1), true);
				DebugLog.logInfo("robin", "width---" + scaledBitmap.getWidth() + "--height---"
						 + scaledBitmap.getHeight());
			}
			bmBlurred = BitmapUtils3.blurBitmap(scaledBitmap, blurRadius, 1);
			DebugLog.logInfo("robin", "time---" + (System.currentTimeMillis()
					- start));
		}

		// Pending messages for the same page are removed first, so during fast slider moves only
		// the latest result is drawn; arg2 carries the radius so the UI side knows whether it is
		// the unblurred case.
		if (pos == 0) {
			uiHandler.removeMessages(UiHandler.MSG_SHOW_HOME_PREVIEW);
			uiHandler.obtainMessage(UiHandler.MSG_SHOW_HOME_PREVIEW, 0, blurRadius, bmBlurred).sendToTarget();
		} else if (pos == 1) {
			uiHandler.removeMessages(UiHandler.MSG_SHOW_SPECIAL_PREVIEW);
			uiHandler.obtainMessage(UiHandler.MSG_SHOW_SPECIAL_PREVIEW, 0, blurRadius, bmBlurred).sendToTarget();
		}
	}

	/**
	 * 对指定位置的背景图层设置基础Bitmap，此Bitmap用应用透明度效果
	 */
	@UiThread
	private void setLayerBase(Bitmap scrBitmap, int pos) {
		//有模糊进度时才更新基础图
		if (blurSeekBar.getProgress() > 0) {
			// At zero the seek bar listener has already put baseBitmap on both layers before
			// queuing, so the base is left as it is.
			layerViews.get(pos).setBaseBitmap(scrBitmap);
			layerViews.get(pos).invalidate();
		}
	}

	/**
	 * 保存自定义的皮肤选择结果
	 */
	private void saveThemeSelection(final ThemeItem item) {
		// 1. 保存自定义结果
		SkinPrefs.setCustomSkinPath(item.getBackupDirPath());
		// 2. 加载主题
		SkinManager.getInstance().loadSkin(item.getThemeFilePath());

		StatisticsDispatcher.dispatch(new SkinTraceTask(KGApplication.getContext(), SkinPrefs.resolveSkinCode(item.getThemeFilePath())));

		// The stored alpha is read from the home layer only, which works because updateLayerAlpha
		// gives every layer the same value.
		CommonSettingPrefs.getInstance().setUsedVipSkinName("");
		SkinPrefs.setSkinName(item.getThemeFilePath().replace(SkinPaths.ROOT_DIR, ""));
		SkinPrefs.setCustomSkinAlpha("" + layerViews.get(0).getOverColorAlpha());
		SkinPrefs.setCustomSkinBlur("" + blurProgress);
	}

	private void initHandlers() {
		if (workHandler == null) {
			// Created once on the base class's work looper; the null checks make repeated calls
			// harmless.
			workHandler = new WorkHandler(getWorkLooper(), this);
		}

		if (uiHandler == null) {
			// Bound to the calling thread's looper; onCreate runs on the main thread, so its
			// messages are handled there.
			uiHandler = new UiHandler(this);
		}

	}

	private void releaseHandlers() {
		if (workHandler != null) {
			// Queued work is dropped before the looper quits, so a pending save or blur does not
			// start after destroy.
			workHandler.removeCallbacksAndMessages(null);
			if (workHandler.getLooper() != null) {
				workHandler.getLooper().quit();
			}
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	private final SkinChangeListener skinListener = new SkinChangeListener() {
		@Override
		public void onSkinLoaded(Resources resources, String path) {
			// The delayed finish goes through uiHandler, so releaseHandlers drops it if the
			// activity is destroyed first.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showSuccessedToast("皮肤更换成功");
					finish();
				}
			}, 300);

		}

		@Override
		public void onSkinFailed(String msg) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showFailToast("更换皮肤失败");
					finish();
				}
			}, 300);
		}
	};

	private void updateSaveButton(int state) {
		// The tag caches the shown state; calling again with the same state does nothing, so
		// frequent slider updates don't redo the text.
		int curState = (Integer) saveButton.getTag();
		if (curState == state) {
			return;
		}
		saveButton.setTag(state);
		switch (state) {
		// The used state disables the button, so clicks never reach the KSTATE_USED branch of
		// applySelectedSkin.
		case KSTATE_USED:
			saveButton.setText("使用中");
			saveButton.setEnabled(false);
			break;
		case KSTATE_NOT_USED:
			saveButton.setText("使用");
			saveButton.setEnabled(true);
			break;
		case KPREPARE:
		default:
			saveButton.setText("使用");
			saveButton.setEnabled(true);
			break;
		}
	}

	private final ColorsAdapter.OnColorSelectedListener colorSelectListener =
			new ColorsAdapter.OnColorSelectedListener() {
		@Override
		public void onColorSelected(int index) {
			// Re-selecting the current color is ignored and does not count as an edit.
			if (index == colorsAdapter.getSelectedIndex()) {
				return;
			}
			updateSaveButton(KPREPARE);

			colorsAdapter.setSelectedIndex(index);
			colorsAdapter.notifyDataSetChanged();

			// Every layer gets the three colors of the newly selected entry.
			for (SkinColorLayerView view : layerViews) {
				view.setBarColor(colorsAdapter.getSelectedStrokeColor());
				view.setCommonWeightColor(colorsAdapter.getSelectedPreviewColor());
				view.setHeadTextColor(colorsAdapter.getSelectedSecondaryColor());
				view.invalidate();
			}
		}
	};

	/**
	 * Blur progress that means no blur; layers treat it as restorable to the original image.
	 */
	private final static int kBlurProgress = 0;

	/**
	 * 清除自定义皮肤缓存
	 */
	private void clearSkinCache() {
		FileHelper2 fh = new FileHelper2(SKIN_CACHE_DIR);
		// A missing folder yields null and nothing is deleted.
		File[] files = fh.listFiles();
		if (files == null) {
			return;
		}
		for (File sourFile : files) {
			// Each .jpg is first removed from the media store by file path, so gallery entries
			// don't outlive the files; a failing delete is printed and the loop continues.
			if (sourFile.getName().endsWith(".jpg")) {
				try {
					KGApplication.getContext().getContentResolver()
							.delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA
											+ "=?",
									new String[] { sourFile.getPath() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Then the whole folder goes, including any files that are not .jpg.
		FileUtils.deleteFile(SKIN_CACHE_DIR);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.blur_switch_view:
			// Toggling counts as an edit; the preference itself is only written on save by
			// resetBlurIfChanged.
			updateSaveButton(KPREPARE);
			blurSwitch.setChecked(!blurSwitch.isChecked());
			blurSwitch.updateSkin();
			//更新预览图层效果
			layerViews.get(0).applyBitmap(layerViews.get(0).getBaseBitmap(), blurSwitch.isChecked(), false, blurProgress == kBlurProgress);
			layerViews.get(1).applyBitmap(layerViews.get(1).getBaseBitmap(), blurSwitch.isChecked(), true, blurProgress == kBlurProgress);
			break;

		case R.id.custom_preview_select_pic:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), TraceEvents.CLICK_CUSTOM_SKIN_SELECT_PIC));
			pickImage();
			break;

		case R.id.skin_color_close:
			onBackPressed();
			break;

		case R.id.color_select_save:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), TraceEvents.CLICK_CUSTOM_SKIN_APPLY));
			SkinBackgroundActivity.sendApplySkinTrace(fromId);
			// 如果应用会保存此次选择的自定义皮肤
			resetBlurIfChanged();
			// The blur preference and engine cache are updated before applying, so the skin loads
			// with the new switch state.
			applySelectedSkin();
			break;
		}
	}

	/**
	 * 如果模糊开关状态放生了变化。
	 */
	private void resetBlurIfChanged() {
		// Compared with the value read in onCreate, so closing without saving leaves the
		// preference unchanged.
		if(blurSwitch.isChecked() != initialBlurChecked) {
			DebugLog.logDebug("zqlLog", "reset blur switch and release custom skin resources");
			CommonSettingPrefs.getInstance().setCustomSkinBlur(blurSwitch.isChecked());
			SkinEngine.getInstance().clearCache();
		}
	}

	/**
	 * 应用选中的皮肤
	 */
	private void applySelectedSkin() {
		// The tag holds the state set by updateSaveButton; 0, never replaced, falls to the default
		// case and saves.
		switch ((Integer) saveButton.getTag()) {
		case KSTATE_USED:
			// do nothing;
			break;
		case KSTATE_NOT_USED:
			// The current theme is reapplied as it is only when its app code equals this build's
			// version code; otherwise control falls into the KPREPARE case and the theme is
			// rebuilt.
			if (currentTheme != null && currentTheme.getSkinAppCode() == DisplayUtils.getVersionCode(KGCommonApplication.getContext())) {
				if (!FileUtils.exists(currentTheme.getThemeFilePath())) {
					// A missing theme file is restored before the theme is applied.
					SkinFileHelper.copyCustomSkin(currentTheme.getThemeFilePath());
				}
				uiHandler.obtainMessage(UiHandler.MSG_SAVE_THEME, currentTheme).sendToTarget();
				break;
			}
		case KPREPARE:
		default:
			startSaveTask();
			break;
		}
	}

	private void startSaveTask() {
		// An open progress dialog means a save is running, so a second click is ignored; any older
		// queued save is dropped before the new one.
		if (progressDialog == null || !progressDialog.isShowing()) {
			showSaveProgress();
			workHandler.removeMessages(WorkHandler.MSG_SAVE_THEME);
			workHandler.obtainMessage(WorkHandler.MSG_SAVE_THEME, layerViews.get(0).getBaseBitmap()).sendToTarget();
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// When no app can handle the intent, nothing happens.
		boolean isIntentSafe = DisplayUtils.isIntentAvailable(KGApplication.getContext(), intent);
		if (isIntentSafe) {
			startActivityForResult(intent, REQUEST_FROM_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FROM_ALBUM:
			case REQUEST_FROM_CUTTING:
				// A newly picked image means saving should also write its origin copy.
				useOriginBitmap = true;
				dispatchResultToFragments(requestCode, resultCode, data);
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancel from either the album or the crop screen clears the crop output.
			workHandler.obtainMessage(WorkHandler.MSG_CLEAR_CACHE).sendToTarget();
		}
	}

	private void dispatchResultToFragments(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_FROM_ALBUM) {
			if (data == null) {
				if (DebugLog.enabled) {
					DebugLog.logError("SkinCenter", "handdleActivityResult data is null!!!");
				}
				return;
			}
			// The picked URI goes to the crop screen, which writes a screen-sized result into
			// SKIN_CACHE_DIR.
			Intent intent = buildCropIntent();
			intent.setData(data.getData());
			startActivityForResult(intent, REQUEST_FROM_CUTTING);

		} else if (requestCode == REQUEST_FROM_CUTTING) {
			// An empty picPath makes isThemeChanged report a change, so saving always writes new
			// files for this image.
			this.picPath = "";
			Bitmap bitmap = decodeIntentBitmap(data);
			updateSaveButton(KPREPARE);
			// KPREPARE makes applyBitmap choose the color from the new image.
			this.usingState = KPREPARE; // 由使用过某一皮肤，转换皮肤为未使用状态
			applyBitmap(bitmap);
			if (!(bitmap == null || bitmap.isRecycled())) {
				workHandler.obtainMessage(WorkHandler.MSG_CACHE_PREVIEW_BACKGROUND, bitmap).sendToTarget();
			}
			//没有使用之前的默认透明度与模糊度
			alphaSeekBar.setProgress(153);
			blurSeekBar.setProgress(0);
			positionPercentView(blurPercentView, blurSeekBar.getCenterPosition());
			setPercentText(blurPercentView, blurSeekBar.getProgress(), blurSeekBar.getMax());

			// Queued after decoding, so the cropped file is removed once its bitmap is in memory.
			workHandler.obtainMessage(WorkHandler.MSG_CLEAR_CACHE).sendToTarget();
		}
	}

	private void applyBitmap(Bitmap bitmap) {
		// A null image leaves the previews and all state untouched after the toast.
		if (bitmap == null) {
			showFailToast("获取图片失败");
			return;
		}

		int index;
		// Outside editing the color index comes from the saved theme's file name, defaulting to
		// custom_red.ks when no theme is saved; while editing it comes from the image's colors.
		if (usingState != KPREPARE) {
			currentTheme = ThemeJsonParser.loadCurrentTheme();
			if(currentTheme == null){
				currentTheme = themeLoader.createThemeItem("自定义");
				currentTheme.setThemeFilePath(SkinPaths.CUSTOM_DIR + "custom_red.ks");
			}
			index = ColorsAdapter.indexOfFileName(currentTheme.getThemeFilePath());
		} else {
			index = compressBitmap(bitmap);
		}
		baseBitmap = bitmap;
		// Dropping the cached small copy forces blurForLayer to rebuild it from the new image.
		scaledBitmap = null;
		colorsAdapter.setSelectedIndex(index);

		// The home layer takes the picked image as its base, while the special layer keeps its
		// bundled background as base and both receive the picked image.
		if (layerViews.size() == 2) {

			layerViews.get(0).setBaseBitmap(bitmap);
			layerViews.get(0).setBarColor(colorsAdapter.getSelectedStrokeColor());
			applyLayerBitmap(layerViews.get(0), baseBitmap, false, true);

			Bitmap bp = ((BitmapDrawable) backgroundDrawables.get(1)).getBitmap();
			layerViews.get(1).reset();
			layerViews.get(1).setBaseBitmap(bp);
			layerViews.get(1).setCommonWeightColor(colorsAdapter.getSelectedPreviewColor());
			layerViews.get(1).setHeadTextColor(colorsAdapter.getSelectedSecondaryColor());
			layerViews.get(1).setBarColor(colorsAdapter.getSelectedStrokeColor());
			applyLayerBitmap(layerViews.get(1), baseBitmap, true, true);
		}

		colorsRecyclerView.scrollToPosition(index);
		colorsAdapter.notifyDataSetChanged();

		// Restores the saved blur; if it differs from the current value, the listener queues a
		// blur pass for both layers.
		blurSeekBar.setProgress(blurProgress);
		positionPercentView(blurPercentView, blurSeekBar.getCenterPosition());
		setPercentText(blurPercentView, blurSeekBar.getProgress(), blurSeekBar.getMax());
	}

	private Bitmap decodeIntentBitmap(Intent data) {
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;

		String action = data.getAction();

		// Two forms are read: action "inline-data" with a file path in the "data" extra, or the
		// action string itself parsed as a URI; a URI that fails to load yields null.
		if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
			String path = data.getStringExtra("data");
			if (!TextUtils.isEmpty(path)) {
				bitmap = BitmapUtils2.decodeBitmap(path);
			}
		} else {
			Uri uri = Uri.parse(action);
			try {
				bitmap = MediaStore.Images.Media.getBitmap(KGApplication.getContext().getContentResolver(), uri);
			} catch (Exception e) {
				if (DebugLog.enabled) {
					DebugLog.logInfo(e.getMessage());
				}
			}
		}
		return bitmap;
	}
	
	private static int compressBitmap(Bitmap bitmap) {
		// Color guess: the vibrant swatch, then the dark vibrant swatch, then the dominant color,
		// each quantized with 2.
		Palette.Swatch swatch = Palette.generate(bitmap).getVibrantSwatch();
		if (swatch == null) {
			swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
		}

		int pixel = swatch == null ? ImageUtil.getDominantColor(bitmap, 2) : ImageUtil.quantizeColor(swatch.getRgb(), 2);

		// The quantized color must equal a palette entry exactly; with no match, index 0 is
		// returned.
		int index = 0;
		int max = SkinPalette.ARGB_COLORS.length;
		for (int i = 0; i < max; i++) {
			int color = SkinPalette.ARGB_COLORS[i];
			if (pixel == color) {
				index = i;
				break;
			}
		}
		return index;
	}

	private Intent buildCropIntent() {
		Intent intent = new Intent(this, CropImage.class);
		int[] size = DisplayUtils.getScreenSize(KGApplication.getContext());
		int w = size[0];
		int h = size[1];
		// Aspect and output size both equal the screen size, so the crop result fills the screen.
		intent.putExtra("aspectX", w);
		intent.putExtra("aspectY", h);
		intent.putExtra("outputFolder", SKIN_CACHE_DIR);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("circleCrop", true);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		// 进入页面后裁剪框即显示，不用去触碰
		intent.putExtra("fixHighlightView", true);
		return intent;
	}

	/**
	 * 为标题栏留出状态栏的高度
	 */
	private void adjustTitleBarPadding() {
		if (DisplayUtils.getSdkVersion() >= 19) {
			if (DisplayUtils.getSdkVersion() >= 21) {
				// On API 21+ the layout extends under the status bar; the top margin then keeps
				// the title bar below it and replaces the margins set in setupPreviewPager,
				// including the 20 dp bottom margin.
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // 此属性，作用是让布局全屏展示
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
			params.setMargins(0, DisplayUtils.getStatusBarHeight(KGApplication.getContext()), 0, 0);
			titleBar.setLayoutParams(params);
		}
	}

	private void updateLayerAlpha(int progress) {
		for (SkinColorLayerView view : layerViews) {
			// Every layer gets the same alpha, which saveThemeSelection relies on when reading
			// layer 0 alone.
			view.setOverColorAlpha(alphaFromProgress(progress));
			view.invalidate();
		}
	}

	private static final int kAlpha = 204;// 皮肤最大透明度百分之八十

	private int alphaFromProgress(int progress) {
		// Progress 0 gives full alpha 204, 153 gives 51, and anything from 204 up gives 0.
		return Math.max(kAlpha - progress, 0);
	}

	/**
	 * Reverses alphaFromProgress for a saved alpha: 51 gives 153, 0 or less gives 204, 204 or more
	 * gives 0, and fractions are truncated, e.g. 51.7 gives 152.
	 */
	private int progressFromAlpha(float alpha) {
		if (alpha <= 0) {
			return 204;
		} else if (alpha >= kAlpha) {
			return 0;
		} else {
			return (int) Math.min((kAlpha - alpha), kAlpha);
		}
	}

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags count as edits; setProgress from code leaves the button state alone.
			if (fromUser) {
				updateSaveButton(KPREPARE);
			}

			if (seekBar == alphaSeekBar) {
				setPercentText(alphaPercentView, progress, alphaSeekBar.getMax());
				positionPercentView(alphaPercentView, alphaSeekBar.getCenterPosition());
				DebugLog.logDebug("zqlLog", "progress : -----" + progress);
				updateLayerAlpha(progress);
			} else {
				DebugLog.logInfo("robin", "progress---" + progress);
				setPercentText(blurPercentView, progress, blurSeekBar.getMax());
				positionPercentView(blurPercentView, blurSeekBar.getCenterPosition());
				blurProgress = progress;
				workHandler.removeMessages(WorkHandler.MSG_BLUR_LAYER);// 取消未完成的模糊任务
				// At zero both layers get baseBitmap at once and a radius-0 pass still runs to
				// restore the original; any other value queues a blur at the new radius.
				if (blurProgress == kBlurProgress) {
					if (layerViews.size() == 2) {
						layerViews.get(0).setBaseBitmap(baseBitmap);
						layerViews.get(1).setBaseBitmap(baseBitmap);
						workHandler.obtainMessage(WorkHandler.MSG_BLUR_LAYER, blurProgress, 0).sendToTarget();
					}
				} else {
					workHandler.obtainMessage(WorkHandler.MSG_BLUR_LAYER, blurProgress, 0).sendToTarget();
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (seekBar == alphaSeekBar) {
				alphaPercentView.setVisibility(View.VISIBLE);
			} else if (seekBar == blurSeekBar) {
				blurPercentView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing either bar hides both labels.
			alphaPercentView.setVisibility(View.GONE);
			blurPercentView.setVisibility(View.GONE);
		}
	};

	@Override
	public void setContentView(View view) {
		// Only records the view, with no super call, so the window content set in onCreate is not
		// replaced.
		rootView = view;
	}

	private void positionPercentView(TextView textView, int center) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		// Left margin is the center minus half the label width, taking at least percentMinWidth;
		// e.g. center 500 px and a 150 px width give 425.
		params.setMargins(
				center - (Math.max(percentMinWidth, textView.getWidth()) / 2),
				0,
				0,
				params.bottomMargin);
		textView.setLayoutParams(params);
	}

	private void setPercentText(TextView textView, int value, int max) {
		textView.setText(formatPercent(value, max));
	}

	private String formatPercent(int value, int max) {
		// Truncated to a whole number: 51 of 204 gives 25%.
		return (int) (value / (max * 1.0f) * 100) + "%";
	}

	@Override
	protected <T extends View> T findViewById2(int resId) {
		// Searches rootView only, so lookups before setContentView(View) return null.
		return rootView != null ? rootView.findViewById(resId) : null;
	}

	/**
	 * 根据当前选择的皮肤选项构建成一个自定义皮肤项
	 */
	private ThemeItem buildCustomTheme() {
		ThemeItem item = themeLoader.createThemeItem("自定义");
		// Without a usable image null is returned; the worker then skips applying and only closes
		// the dialog.
		if (baseBitmap == null || baseBitmap.isRecycled()) {
			return null;
		}

		if (!FileUtils.exists(item.getBackupDirPath())) {
			FileUtils.mkdirs(item.getBackupDirPath());
		}

		// Files are rewritten only when the image or blur changed; otherwise the files already
		// saved are kept.
		if (isThemeChanged(item)) {
			Bitmap scrBitmap = null;
			if (blurProgress > 0) {
				// With blur, the full image is blurred passing progress × 3 (30 at progress 10),
				// and the result's width and height are doubled before saving.
				scrBitmap = BitmapUtils3.blurBitmap(baseBitmap, blurProgress * 3, 2);
				scrBitmap = Bitmap.createScaledBitmap(scrBitmap, Math.max(scrBitmap.getWidth() * 2, 1),
						Math.max(scrBitmap.getHeight() * 2, 1), true);
			} else {
				// Without blur a mutable copy is saved, so recycling it below leaves baseBitmap
				// intact.
				scrBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			// Each old file is deleted before its replacement is written.
			FileUtils.deleteFile(item.getMainBgPath());
			ImageUtil.saveBitmap(scrBitmap, item.getMainBgPath(), Bitmap.CompressFormat.JPEG);
			BitmapUtils3.recycleBitmap(scrBitmap);
			//保存原图
			if (useOriginBitmap) {
				FileUtils.deleteFile(item.getMainBgOriginPath());
				ImageUtil.saveBitmap(baseBitmap, item.getMainBgOriginPath(), Bitmap.CompressFormat.JPEG);
			}

			Bitmap bitmap = compressBitmap(baseBitmap, 72, 3);
			FileUtils.deleteFile(item.getMenuBgPath());
			ImageUtil.saveBitmapCompressed(bitmap, item.getMenuBgPath(), Bitmap.CompressFormat.JPEG);
			BitmapUtils3.recycleBitmap(bitmap);

			// All three files are also copied into the app's private skin folder.
			copyBackgroundFiles(item.getMainBgPath(), item.getMenuBgPath(), item.getMainBgOriginPath());
		}
		//模糊备份之后回收内存
		BitmapUtils3.recycleBitmap(baseBitmap);

		// 3. 生成新的主题项
		long size = FileUtils.getFileSize(item.getMainBgPath()) + FileUtils.getFileSize(item.getMenuBgPath())
				+ FileUtils.getFileSize(item.getThumbBgPath());

		// The theme file is named after the selected color under the custom folder; the size
		// stored is the sum of the main, menu and thumb files, cast to int.
		item.setThemeFilePath(SkinPaths.CUSTOM_DIR + colorsAdapter.getSelectedFileName());
		item.setFormattedFileSize((int)size);

		// 要保证这个文件必须存在。
		if (!FileUtils.exists(item.getThemeFilePath())) {
			// If the color's theme file is missing it is written from the matching raw resource,
			// so loadSkin has a file to read.
			InputStream inputStream = context.getResources().openRawResource(colorsAdapter.getSelectedColorResId());
			FileUtils.writeStream(inputStream, item.getThemeFilePath());
			FileUtils.closeQuietly(inputStream);
		}

		// Saved as the current theme, which initVolumeWindow and applyBitmap read on the next
		// visit.
		ThemeJsonParser.saveCurrentTheme(item);
		return item;
	}

	@Nullable
	private Bitmap compressBitmap(Bitmap bitmap, int scaleRatio, int blurRadius) {
		// Returns null for missing or recycled input; the UI handler ignores a null background.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		return BitmapUtils3.blurBitmap(bitmap, scaleRatio, blurRadius);
	}

	private boolean isThemeChanged(ThemeItem item) {
		boolean isChanged;
		// An empty path, as after a new crop, always counts as changed; e.g. editing the origin
		// file with saved blur 10 and the slider still at 10 reports no change.
		boolean pathEmpty = TextUtils.isEmpty(picPath);
		// 如果是修改皮肤调用的，要区分是否是修改原图，还是修改模糊后的图
		if (item.getMainBgOriginPath().equals(picPath)) {
			//模糊比例是否与之前保存的不同
			isChanged = blurProgress != Integer.parseInt(SkinPrefs.getCustomSkinBlur());
		} else {
			// 根据图片路径判断是否更改
			isChanged = !item.getMainBgPath().equals(picPath);
		}
		return isChanged || pathEmpty;
	}

	private void copyBackgroundFiles(String mainBgPath, String menuBgPath, String originBg) {
		// Destination is a skin folder under the app's files dir, with fixed file names.
		String applicationPkgName = KGCommonApplication.getContext().getFilesDir() + "/skin/";
		DebugLog.logInfo("bennylog SkinColorActivity", "copyBgFile --- skinDirPath:" + applicationPkgName);
		String destMainBgPath = applicationPkgName + "main_bg.jpg";
		String destMenuBgPath = applicationPkgName + "menu_bg.jpg";
		String destOriginBgPath = applicationPkgName + "main_bg_origin.jpg";
		FileUtils.copyFile(mainBgPath, destMainBgPath);
		FileUtils.copyFile(menuBgPath, destMenuBgPath);
		FileUtils.copyFile(originBg, destOriginBgPath);
	}

	/**
	 * 显示保存的进度
	 */
	private void showSaveProgress() {
		try {
			// A runtime failure showing the dialog is only logged in debug builds; the save still
			// proceeds.
			showCannotCacenlProgressDialog(R.string.skin_custom_saving, null);
		} catch (RuntimeException e) {
			if (DebugLog.isDebug()) {
				DebugLog.logError("SkinColorActivity", "showSaveProgressDialog exception!!!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created in onCreate, so it runs on the main thread; it holds the activity weakly and drops
	 * messages once the activity is gone.
	 */
	private static class UiHandler extends Handler {

		private static final int MSG_SHOW_HOME_PREVIEW = 3;
		private static final int MSG_SHOW_SPECIAL_PREVIEW = 4;
		private static final int MSG_SHOW_PREVIEW_BACKGROUND = 5;
		private static final int MSG_SAVE_THEME = 1;
		/**
		 * Only dismisses the dialog; the toast and finish come from the skin listener.
		 */
		private static final int MSG_TOAST_FINISH = 2;

		private WeakReference<Activity> activityRef = null;

		public UiHandler(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SkinColorActivity activity = (SkinColorActivity) activityRef.get();

			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case MSG_SAVE_THEME:
				activity.saveThemeSelection((ThemeItem) msg.obj);
				break;
			
			case MSG_TOAST_FINISH:
				activity.dismissProgressDialog();
				return;
				
			case MSG_SHOW_HOME_PREVIEW:
				if (msg.obj != null) {
					// 更新主页图层的基础图并刷新展示效果
					activity.setLayerBase((Bitmap) msg.obj, 0);
					// Restorable when the radius carried in arg2 was 0.
					activity.applyLayerBitmap(activity.layerViews.get(0), (Bitmap) msg.obj, false,
							msg.arg2 == kBlurProgress);
				}
				break;

			case MSG_SHOW_SPECIAL_PREVIEW:
				if (msg.obj != null) {
					// 更新特殊页图层的基础图并刷新展示效果
					activity.setLayerBase((Bitmap) msg.obj, 1);
					activity.applyLayerBitmap(activity.layerViews.get(1), (Bitmap) msg.obj, true,
							msg.arg2 == kBlurProgress);
				}
				break;

			case MSG_SHOW_PREVIEW_BACKGROUND:
				if (msg.obj != null && msg.obj instanceof Bitmap) {
					// Shows the blurred copy built on the worker as the window background.
					activity.rootView.setBackgroundDrawable(new BitmapDrawable((Bitmap) msg.obj));
				}
				break;

			}
		}
	}

	/**
	 * Does the file and bitmap work off the main thread on the work looper, also holding the
	 * activity weakly.
	 */
	private static class WorkHandler extends Handler {

		private static final int MSG_BLUR_LAYER = 3;
		private static final int MSG_CACHE_PREVIEW_BACKGROUND = 4;
		private static final int MSG_SAVE_THEME = 2;
		private static final int MSG_CLEAR_CACHE = 1;

		private WeakReference<Activity> activityRef = null;

		public WorkHandler(Looper looper, Activity activity) {
			super(looper);
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SkinColorActivity activity = (SkinColorActivity) activityRef.get();

			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case MSG_SAVE_THEME: {
				long start = System.currentTimeMillis();
				// A null theme skips applying, but the dialog still closes below.
				ThemeItem theme = activity.buildCustomTheme();
				if (theme != null) {
					activity.uiHandler.obtainMessage(UiHandler.MSG_SAVE_THEME, theme).sendToTarget();
				}

				long costTime = System.currentTimeMillis() - start;
				// Keeps the dialog up at least one second: a 300 ms save waits 700 ms more, while
				// a 1500 ms save closes at once.
				activity.uiHandler.sendEmptyMessageDelayed(UiHandler.MSG_TOAST_FINISH, costTime > 1 * 1000 ? 0
						: (1 * 1000 - costTime));
				break;
			}

			case MSG_CLEAR_CACHE:
				// 清除Skin缓存
				activity.clearSkinCache();
				break;

			case MSG_CACHE_PREVIEW_BACKGROUND: {
				// A blurred copy is made here off the main thread and handed to the UI handler for
				// the window background.
				Bitmap bitmap = activity.compressBitmap((Bitmap) msg.obj, 72, 6);
				activity.uiHandler.obtainMessage(UiHandler.MSG_SHOW_PREVIEW_BACKGROUND, bitmap).sendToTarget();
				break;
			}

			case MSG_BLUR_LAYER:
				// Skipped when there is no image or the save has recycled it; otherwise both pages
				// are blurred in turn with the same radius.
				if (activity.baseBitmap != null && !activity.baseBitmap.isRecycled()) {
					activity.blurForLayer(activity.baseBitmap, msg.arg1, 0);
					activity.blurForLayer(activity.baseBitmap, msg.arg1, 1);
				}
				break;
			}
		}
	}
}
