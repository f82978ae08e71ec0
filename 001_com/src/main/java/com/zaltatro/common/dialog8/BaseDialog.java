/*
 * Builds dialogs whose subclass layout sits inside a shared root that also has a background image
 * layer, and can paint that layer or the content with a slice of the current skin image. The
 * constructor inflates the root and the layout from getLayoutRes, adjusts the window, and then
 * sets the root as content. show registers a pre-draw listener that repaints the background
 * whenever the content's screen position, size or skin name changes, cropping through the subclass
 * cropBitmap. show and dismiss also add and remove a weak self reference in DialogManager, apply
 * and release an optional blur, and set and clear a UserVipHelper flag.
 */
package com.zaltatro.common.dialog8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate;

import java.lang.ref.WeakReference;

/**
 * Subclasses supply the inner layout through getLayoutRes, the skin slice through cropBitmap, and
 * option rows through addOption.
 */
public abstract class BaseDialog extends DialogControl {
    /**
     * When true, show leaves the window flags alone: FLAG_NOT_FOCUSABLE is neither set before
     * super.show nor cleared after it.
     */
    protected boolean keepWindowFlags;
    /**
     * Created once per instance and passed to DialogManager on both show and dismiss; it must be
     * the same object each time because the manager's set matches references by identity.
     */
    private WeakReference<Dialog> selfRef = null;

    public static final int baseLayoutRes = ResourceIds.Layout2.base_dialog_layout;
    private ViewGroup rootLayer;
    private ViewGroup contentLayer;
    private ImageView backgroundImage;
    // 保存的是自定义布局，会被加入 contentLayer
    private ViewGroup customLayer;
    // 保存的是上一次的位置和尺寸
    private int lastX;
    private int lastY;
    private int lastWidth;
    private int lastHeight;
    /**
     * Holds the current pre-draw registration on rootLayer; it is replaced on each show and
     * cleared on dismiss, so at most one listener stays registered.
     */
    private ViewTreeObserverRegister preDrawRegister;
    private DialogBlurDelegate blurDelegate;
    /**
     * Placeholder compared with SkinPrefs.getSkinName; after each handled pass it holds the skin
     * name seen during that pass.
     */
    private String lastSkinName = "initName";
    /**
     * True puts the skin drawable into backgroundImage, sized to the content; false makes it the
     * content layer's own background.
     */
    private boolean fitBackground = true;
    /**
     * 背景是否已经设置过
     */
    private boolean backgroundApplied = false;
    /**
     * Runs before each draw of the root and repaints the background only when the content layer's
     * screen position, measured size or skin name differs from the last handled pass.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (DebugLog.isDebug) {
                DebugLog.debug("dialog8", "onPreDraw");
            }

            // Both stay null when the one-argument constructor is used, so such dialogs return
            // here and draw normally.
            if (contentLayer == null || backgroundImage == null) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("dialog8", "mContentLayer == null Or mBackgroundLayer == null");
                }
                return true;
            }
            int[] location = new int[2];
            contentLayer.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // A content layer that is partly off screen, e.g. at x = -20, is cropped from 0.
            x = Math.max(x, 0);
            y = Math.max(y, 0);
            int width;
            int height;
            width = contentLayer.getMeasuredWidth();
            height = contentLayer.getMeasuredHeight();
            // Returning false cancels this draw pass; nothing is recorded, so the next pass tries
            // again.
            if (width == 0 || height == 0) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("dialog8", "width = 0 Or height = 0, return");
                }
                return false;
            }
            String currentSkinName = SkinPrefs.getSkinName();
            if (lastX == x && lastY == y && lastWidth == width && lastHeight == height && lastSkinName.equals(currentSkinName)) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("dialog8", "no ui change, return.");
                }
                return true;
            }
            // The skin path runs only when skinBackgroundDisabled is false and
            // skinBackgroundEnabled is true.
            if (!skinBackgroundDisabled && skinBackgroundEnabled) {
                // An unchanged skin name, a background already set and the drawable on the content
                // layer (not fitted) mean only position or size moved, so the current background
                // is kept; otherwise the subclass hook shouldSkipSkin may still skip the update.
                boolean isSkin = lastSkinName.equals(currentSkinName) && backgroundApplied && !fitBackground;
                if (!isSkin) {
                    isSkin = shouldSkipSkin();
                }
                if (!isSkin) {
                    // SHARE uses a fixed drawable instead of a cropped skin slice.
                    if (skinType == SkinPage.SHARE) {
                        Drawable drawable = getContext().getResources().getDrawable(ResourceIds.DrawableRes2.viper_special_listmore_dialog_bg);
                        if (fitBackground) {
                            applyBackground(width, height, drawable);
                        } else {
                            setContentBackground(drawable);
                        }
                        backgroundApplied = true;
                    } else {
                        Bitmap bitmap = getSkinBitmap(skinType);
                        if (DebugLog.isDebug) {
                            DebugLog.debug("dialog8", " x=" + x + " y=" + y + " width=" + width + " height=" + height);
                        }
                        Bitmap cropped = null;
                        // An OutOfMemoryError while cropping is printed and leaves cropped null,
                        // so no background is set and backgroundApplied keeps its value.
                        try {
                            cropped = cropBitmap(bitmap, x, y, width, height);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        if (cropped != null) {
                            Drawable drawable = new BitmapDrawable(cropped);
                            if (fitBackground) {
                                applyBackground(width, height, drawable);
                            } else {
                                setContentBackground(drawable);
                            }
                            backgroundApplied = true;
                        }
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("dialog8", "跳过背景更新");
                    }
                }
            } else if (!backgroundApplied) {
                backgroundApplied = true;
                ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
                params.width = width;
                params.height = height;
                backgroundImage.setLayoutParams(params);
            }

            // These are recorded even when the update was skipped or cropping failed, so a later
            // pass with the same values takes the no-change exit.
            lastX = x;
            lastY = y;
            lastWidth = width;
            lastHeight = height;
            lastSkinName = currentSkinName;
            return true;
        }
    };
    /**
     * skinBackgroundDisabled wins over skinBackgroundEnabled; see the check in onPreDraw.
     */
    protected boolean skinBackgroundDisabled = false;
    protected boolean skinBackgroundEnabled = true;
    protected SkinPage skinType = SkinPage.DIALOG;
    protected Context context;

    /**
     * Order matters: initLayout calls getLayoutRes, setupWindow then configures the window, and
     * only then is the root set as content through the parent class's setContentView, which is
     * called directly and skips any subclass override. Both hooks run before a subclass's own
     * fields are initialised.
     */
    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initLayout();
        setupWindow(context);
        super.setContentView(getRootLayer(), createLayoutParams());
        selfRef = new WeakReference<Dialog>(this);
    }

    /**
     * For dialogs that set their own content with setContentView: no shared root, custom or skin
     * layer is built, so getLayoutRes and cropBitmap are not used.
     */
    protected BaseDialog(Context context) {
        super(context);
        this.context = context;
        selfRef = new WeakReference<Dialog>(this);
    }

    /**
     * Inflates the shared layout without a parent and keeps its background image and content
     * layer, then inflates the subclass layout and adds it to the content layer at full width and
     * wrapped height.
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup root = (ViewGroup) inflater.inflate(baseLayoutRes, null);
        ImageView back = (ImageView) root.findViewById(ResourceIds.Id.backgroungLayer);
        ViewGroup content = (ViewGroup) root.findViewById(ResourceIds.Id.contentLayer);
        this.rootLayer = root;
        backgroundImage = back;
        contentLayer = content;

        customLayer = (ViewGroup) inflater.inflate(getLayoutRes(), null);

        if (customLayer != null) {
            contentLayer.addView(customLayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The root fills the window width, wraps its height and is centred.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    protected ViewGroup getRootLayer() {
        return rootLayer;
    }

    protected ViewGroup getCustomLayer() {
        return customLayer;
    }

    /**
     * 当调用此函数的时候,<code>customLayer & contentLayer & backgroundImage</code> 已经初始化完毕
     */
    protected void setupWindow(Context context) {
        // Without an Activity context the window is given the system-alert type.
        if (isNonActivityContext(context)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Maps integer codes to skin pages: 0 is MAIN, 1 is MENU and 4 is SHARE; 2, 3 and any other
     * value, e.g. 7, give DIALOG.
     */
    public void setSkinType(int type) {
        switch (type) {
            case 0:
                skinType = SkinPage.MAIN;
                break;
            case 1:
                skinType = SkinPage.MENU;
                break;
            case 4:
                skinType = SkinPage.SHARE;
                break;
            case 3:
            case 2:
            default:
                skinType = SkinPage.DIALOG;
                break;
        }
    }

    @Override
    public void dismiss() {
        UserVipHelper.setFlag10084(false);
        DialogManager.getInstance().removeDialog(selfRef);
        releaseBlur();
        if (DebugLog.isDebug) {
            DebugLog.debug("dialog8", "removeOnPreDrawListener");
        }
        if (preDrawRegister != null) {
            preDrawRegister.unregister();
            preDrawRegister = null;
        }
        if (this.context instanceof Activity && ((Activity) this.context).isFinishing()) {
            return;
        }
        // TODO 正常的展示和消失流程,不应该出现异常
        try {
            // An IllegalArgumentException from the platform dismiss, such as when the window is no
            // longer attached, is only logged, and the monitor report still runs.
            super.dismiss();
        } catch (IllegalArgumentException e) {
            if (DebugLog.isDebug) {
                DebugLog.info("dialogtrace", "dialog.dismiss() cast an Exception : " + e.toString());
            }
        }
        MonitorManager.getInstance().reportFlag(true, this);
    }

    @Override
    public void show() {
        // A finishing Activity returns before anything is registered, so a later dismiss has
        // nothing to undo in the manager.
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                return;
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("exampleapp BaseDialog dialog8", "对话框出不来？看看 --- context:" + this.context);
            }
        }

        DialogManager.getInstance().addDialog(selfRef);

        applyBlur();

        if (DebugLog.isDebug) {
            DebugLog.debug("dialog8", "addOnPreDrawListener");
        }
        // Drops a registration left over from an earlier show, so the listener is not registered
        // twice.
        if (preDrawRegister != null) {
            preDrawRegister.unregister();
        }
        preDrawRegister = new ViewTreeObserverRegister();
        preDrawRegister.register(rootLayer, preDrawListener);

        // The window is not focusable at the moment it is added; focusability is restored right
        // after super.show.
        if (!keepWindowFlags) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        if (!keepWindowFlags) {
            onDecorViewShown(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        UserVipHelper.setFlag10084(true);
    }

    private void onDecorViewShown(View decorView) {
        // ignore it
    }

    public void setFitBackground(boolean fitBackground) {
        this.fitBackground = fitBackground;
    }

    /**
     * Takes the page bitmap for skinPage in the foreground process, or the MAIN page in any other
     * process, and scales it to the screen size. This gives cropBitmap a full-screen image to cut
     * at the content's screen coordinates. A null or one-pixel-high result is only logged and is
     * still returned.
     */
    private Bitmap getSkinBitmap(SkinPage skinPage) {
        Bitmap bitmap;
        boolean foreProcess = KGCommonApplication.isForeProcess();
        if (foreProcess) {
            bitmap = SkinEngine.getInstance().getPageBitmap(skinPage);
        } else {
            bitmap = SkinEngine.getInstance().getPageBitmap(SkinPage.MAIN);
        }
        int[] scrSize = DisplayUtils.getScreenSize(context);
        Bitmap fullSkinImg = ImageUtil.scaleBitmap(bitmap, scrSize[0], scrSize[1]);
        if (fullSkinImg == null || fullSkinImg.getHeight() == 1) {
            if (DebugLog.isDebug) {
                DebugLog.debug("skintracelog BaseDialog", "getFullSkinImg --- scrSize:" + scrSize);
            }
        }
        return fullSkinImg;
    }

    protected abstract int getLayoutRes();

    /**
     * Receives the screen-scaled skin image and the content layer's clamped screen position and
     * measured size; a null return leaves the background unchanged.
     */
    protected abstract Bitmap cropBitmap(Bitmap fullSkinImg, int x, int y, int width, int height);

    /**
     * 如果要实现模糊的功能
     * 1. 这个函数返回true
     * 2. 实现{@link #getBlurTarget()}函数. 并返回对应的视图View
     */
    protected boolean isBlurEnabled() {
        return false;
    }

    protected View getBlurTarget() {
        return null;
    }

    protected void setBackgroundImage(Drawable drawable) {
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(drawable);
        }
    }

    /**
     * Shows the drawable in the image layer and sizes that layer to the content's measured size,
     * e.g. 900 by 600 px.
     */
    private void applyBackground(int width, int height, Drawable drawable) {
        setBackgroundImage(drawable);
        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        params.width = width;
        params.height = height;
        backgroundImage.setLayoutParams(params);
    }

    private void setContentBackground(Drawable drawable) {
        if (contentLayer != null) {
            contentLayer.setBackgroundDrawable(drawable);
        }
    }

    private boolean isNonActivityContext(Context context) {
        return !(context instanceof Activity);
    }


    /**
     * Each non-null word becomes a DialogOption handed to the subclass addOption; null entries are
     * skipped by addTextItem.
     */
    public final void addTextItems(CharSequence... words) {
        if (words == null || words.length == 0) {
            return;
        }
        for (CharSequence word : words) {
            addTextItem(word);
        }
    }

    public final void addTextItem(CharSequence text) {
        if (text == null) {
            return;
        }
        DialogOption option = new DialogOption(text);
        addOption(option);
    }

    /**
     * Only dismissIfAllowed reads this; setting it changes nothing else in the dialog.
     */
    private boolean dismissable = true;

    public void setDismissable(boolean canceledOnTouchOutside) {
        this.dismissable = canceledOnTouchOutside;
    }

    /**
     * Dismisses only while the dialog is showing and dismissable, so repeated clicks do not
     * dismiss it twice.
     */
    protected void dismissIfAllowed() {
        if (dismissable && isShowing()) {
            dismiss();
        }
    }

    public void setTitleVisible(boolean visible) {
        // by default, a dialog should override this function
        return;
    }

    public abstract void addOption(DialogOption option);

    /**
     * Runs only when isBlurEnabled returns true; one delegate is created on first use and reused
     * across shows.
     */
    private void applyBlur() {
        if (isBlurEnabled()) {
            if (blurDelegate == null) {
                blurDelegate = new DialogBlurDelegate();
            }
            blurDelegate.apply(getBlurTarget());
        }
    }

    /**
     * release is called on every dismiss once a delegate exists, and the delegate is kept for the
     * next show.
     */
    private void releaseBlur() {
        if (blurDelegate != null) {
            blurDelegate.release();
        }
    }

    public void setSkinBackgroundEnabled(boolean enabled) {
        this.skinBackgroundEnabled = enabled;
    }

    /**
     * 由子类来判断是否跳过皮肤，在dialog 需要更新背景时外部给到生效
     */
    public boolean shouldSkipSkin() {
        return false;
    }

    /**
     * Sets the image layer at once; while skin backgrounds stay enabled, a later pre-draw pass
     * with fitBackground true may replace it with a skin slice.
     */
    public void setSkinBackground(boolean enabled, int resId) {
        skinBackgroundEnabled = enabled;
        setBackgroundImage(context.getResources().getDrawable(resId));
    }
}
