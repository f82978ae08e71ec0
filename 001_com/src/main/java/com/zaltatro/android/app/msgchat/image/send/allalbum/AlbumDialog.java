/*
 * Drives an album picker panel that lives in the host activity's own layout: it looks up the
 * panel, its list, a dimming cover and a loading bar by id from the activity, so the activity's
 * content view must be set before construction. The panel starts hidden with the loading bar
 * showing, and updateAlbums fills the adapter and swaps the list in. show and hide run a slide on
 * the panel and a fade on the cover together. The end of the cover fade is what reports fully
 * shown or fully hidden to the registered callback, and tapping the cover hides the panel.
 */
package com.zaltatro.android.app.msgchat.image.send.allalbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.android.app.msgchat.image.send.ImageAlbumAdapter;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDialog implements View.OnClickListener {

    private View dialogView;
    private ListView albumListView;
    private ImageAlbumAdapter albumAdapter;
    private Animation showAnim;
    private Animation hideAnim;
    private boolean inAnimating;
    private boolean outAnimating;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private View coverView;
    private AlbumDialogCallback callback;
    private Activity activity;
    /**
     * Height that applyListHeight gives the panel; zero or a negative value leaves the layout's
     * own height.
     */
    private int listHeight = 0;
    private ImageAlbumAdapter.ItemClickListener listener;
    private View loadingView;

    public AlbumDialog(Activity activity, ImageAlbumAdapter.ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Two thirds of the screen height minus the select bar height, multiplied before dividing;
        // e.g. a 1920 px screen with a 144 px bar gives 1920*2/3 = 1280, minus 144 = 1136.
        listHeight = (DisplayUtils.getScreenSize(activity)[1] * 2 / 3 - activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.kg_multi_album_select_bar_height));
        // initViews has to run first, because showLoading and the later calls use the views it
        // looks up.
        initViews();
        bindListeners();
        initAnimations();
        showLoading();
    }

    private void initViews() {
        dialogView = activity.findViewById(ResourceIds.Id.album_selectlist_layout);
        albumListView = ((ListView) activity.findViewById(ResourceIds.Id.album_list_dir));
        coverView = activity.findViewById(ResourceIds.Id.album_select_bg_cover);
        View headView = LayoutInflater.from(activity).inflate(
                ResourceIds.Layout2.kg_multi_images_albumlist_header, this.albumListView, false);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        albumListView.addHeaderView(headView);
        // Starts empty under the application context; updateAlbums supplies the data later.
        albumAdapter = new ImageAlbumAdapter(activity.getApplicationContext(), new ArrayList(), this.listener);
        albumListView.setAdapter(albumAdapter);
        applyListHeight();
        // Both views start GONE, which is the state show() checks before it starts any animation.
        dialogView.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        loadingView = activity.findViewById(ResourceIds.Id.sel_loading_bar);
        blurBackground();
    }

    private Bitmap blurBitmap;

    /**
     * Builds the panel background from the skin's dialog page. It takes the page bitmap, or else
     * the page background drawable converted to a bitmap, scales it with the display-to-screen
     * height ratio and the two 0.25 factors, then runs fastBlur on it.
     */
    public void blurBackground() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        if (DebugLog.enabled)
            DebugLog.log("dialog8", "height = " + height);
        int screenHeight = DisplayUtils.getScreenSize(activity)[1];
        // Float division, so a display shorter than the screen gives a ratio under 1; e.g. 1800 /
        // 1920 = 0.9375.
        float p = height / (float) screenHeight;
        if (DebugLog.enabled)
            DebugLog.log("dialog8", "p = " + p);

        blurBitmap = SkinEngine.getInstance().getPageBitmap(SkinPage.DIALOG);
        if (blurBitmap == null) {
            blurBitmap = ImageUtil.drawableToBitmap(SkinEngine.getInstance().getPageBackground(SkinPage.DIALOG));
        }
        if (DebugLog.enabled)
            DebugLog.log("dialog8", "bmp = " + blurBitmap);
        blurBitmap = ImageUtil.scaleBitmap(blurBitmap, p, 0.25f, 0.25f);
        long s = System.currentTimeMillis();
        // If fastBlur throws, OutOfMemoryError included, the assignment is skipped and blurBitmap
        // keeps the scaled but unblurred bitmap, which is still used as the background below.
        try {
            blurBitmap = ImageUtil.fastBlur(blurBitmap, 20, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugLog.enabled)
            DebugLog.log("dialog8", "blur cost time = " + (System.currentTimeMillis() - s));
        // The background is replaced only when a bitmap was obtained; otherwise the layout's
        // background stays.
        if ((blurBitmap != null) && (dialogView != null))
            dialogView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
    }

    private void applyListHeight() {
        // The layout params are changed in place and then set back, so the new height takes
        // effect.
        ViewGroup.LayoutParams lp = dialogView.getLayoutParams();
        if (listHeight > 0)
            lp.height = listHeight;
        dialogView.setLayoutParams(lp);
    }

    private void bindListeners() {
        this.coverView.setOnClickListener(this);
    }

    /**
     * The panel's slide animations switch its visibility. The cover's fades switch the cover's
     * visibility and fire the callback.
     */
    private void initAnimations() {
        this.showAnim = AnimationUtils.loadAnimation(this.activity, ResourceIds.AnimRes.kg_multi_albumsdialog_in);
        this.showAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // The panel is made visible as soon as the slide starts, so it is drawn while it
                // slides in.
                if (AlbumDialog.this.dialogView != null)
                    AlbumDialog.this.dialogView.setVisibility(View.VISIBLE);
                AlbumDialog.this.inAnimating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (AlbumDialog.this.dialogView != null)
                    AlbumDialog.this.dialogView.setVisibility(View.VISIBLE);
                AlbumDialog.this.inAnimating = false;
            }


        });
        this.hideAnim = AnimationUtils.loadAnimation(this.activity, ResourceIds.AnimRes.kg_multi_albumsdialog_out);
        this.hideAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // The panel stays VISIBLE for the whole slide out, so isShowing keeps returning
                // true until hideAnim ends.
                if (AlbumDialog.this.dialogView != null)
                    AlbumDialog.this.dialogView.setVisibility(View.VISIBLE);
                AlbumDialog.this.outAnimating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (AlbumDialog.this.dialogView != null)
                    AlbumDialog.this.dialogView.setVisibility(View.GONE);
                AlbumDialog.this.outAnimating = false;
            }
        });
        this.fadeInAnim = AnimationUtils.loadAnimation(this.activity, ResourceIds.AnimRes.kg_multi_dialog_bg_in);
        this.fadeOutAnim = AnimationUtils.loadAnimation(this.activity, ResourceIds.AnimRes.kg_multi_dialog_bg_out);
        this.fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (AlbumDialog.this.coverView != null)
                    AlbumDialog.this.coverView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // onDialogShown fires when the cover fade finishes, not when the panel slide
                // finishes.
                if (AlbumDialog.this.callback != null)
                    AlbumDialog.this.callback.onDialogShown();
            }
        });
        this.fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (AlbumDialog.this.coverView != null)
                    AlbumDialog.this.coverView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The cover is hidden before onDialogHidden runs, so the callback sees the fully
                // closed state.
                if (AlbumDialog.this.coverView != null)
                    AlbumDialog.this.coverView.setVisibility(View.GONE);
                if (AlbumDialog.this.callback != null)
                    AlbumDialog.this.callback.onDialogHidden();
            }
        });
    }

    /**
     * Loading state; the list stays hidden until showList is called, normally through
     * updateAlbums.
     */
    public void showLoading() {
        albumListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showList() {
        loadingView.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the cover is registered with this listener; clicks with any other id are ignored.
        if (v.getId() == ResourceIds.Id.album_select_bg_cover)
            hide();
    }

    /**
     * Each half starts only from GONE. Calling show while the panel is open, or while hideAnim
     * still runs (the panel is then still VISIBLE), does nothing for that view.
     */
    public void show() {
        if ((this.dialogView != null) && (this.dialogView.getVisibility() == View.GONE))
            this.dialogView.startAnimation(this.showAnim);
        if ((this.coverView != null) && (this.coverView.getVisibility() == View.GONE))
            this.coverView.startAnimation(this.fadeInAnim);
    }

    /**
     * Mirror of show: each half starts only from VISIBLE, so calling hide on a closed panel does
     * nothing.
     */
    public void hide() {
        if ((this.dialogView != null) && (this.dialogView.getVisibility() == View.VISIBLE))
            this.dialogView.startAnimation(this.hideAnim);
        if ((this.coverView != null) && (this.coverView.getVisibility() == View.VISIBLE))
            this.coverView.startAnimation(this.fadeOutAnim);
    }

    public boolean isShowing() {
        // Reads the panel alone; it is VISIBLE from the start of showAnim until hideAnim ends.
        return this.dialogView.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces the adapter data, redraws the list and leaves the loading state.
     */
    public void updateAlbums(List<AlbumItem> albums) {
        albumAdapter.setData(albums);
        albumAdapter.notifyDataSetChanged();
        showList();
    }

    /**
     * Redraws with the data already held; the adapter keeps its data.
     */
    public void refreshAlbums() {
        albumAdapter.notifyDataSetChanged();
    }

    public void setCallback(AlbumDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to learn when the cover fade in or fade out has finished.
     */
    interface AlbumDialogCallback {
        /**
         * 完全显示时回调
         */
        void onDialogShown();

        /**
         * 完全隐藏时回调
         */
        void onDialogHidden();

    }
}
