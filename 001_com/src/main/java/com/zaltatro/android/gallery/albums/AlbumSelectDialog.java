/*
 * Drives an album picker panel that already sits in the activity's layout. It finds the panel, its
 * list, a loading bar and a translucent background cover by id, then shows or hides them with
 * paired slide and fade animations rather than a separate window. The constructor sizes the panel,
 * wires the cover's click to hideDialog, loads the animations and starts in the loading state;
 * setAlbums later fills the AlbumListAdapter and swaps the loading bar for the list. View
 * visibility is the shared state: showDialog and hideDialog only animate from the opposite
 * visibility, and the background animations report onShown and onHidden to the
 * AlbumDialogListener.
 */
package com.zaltatro.android.gallery.albums;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.android.gallery.data.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页-相册列表弹窗
 *
 * 显示相册选择窗口
 * 
 */
public class AlbumSelectDialog implements  View.OnClickListener  {
    private Activity activity;
    private View dialogLayout;
    private AlbumListAdapter.AlbumClickListener albumClickListener;
    private AlbumListAdapter albumAdapter;
    private Bitmap blurredBackground;
    private Animation showAnim;
    private Animation hideAnim;
    private Animation bgShowAnim;
    private Animation bgHideAnim;
    private ListView albumListView;
    private View bgCover;  // 半透明背景遮罩
    private AlbumDialogListener listener;
    private View loadingBar;  // loading加载栏
    private int maxHeight = 0; // 窗口最大高度

    public AlbumSelectDialog(Activity activity,AlbumListAdapter.AlbumClickListener clickListener) {
        this.activity = activity;
        this.albumClickListener = clickListener;
        // Two thirds of the screen height minus the selection bar's height; e.g. a 1920 px tall
        // screen with a 144 px bar gives 1280 - 144 = 1136 px.
        this.maxHeight = (DisplayUtils.getScreenSize(activity)[1]*2)/3 -
                activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.kg_multi_album_select_bar_height);

        // Order matters: bindListeners and showLoading use bgCover and loadingBar, which initViews
        // looks up, and initViews needs maxHeight already set for applyHeight.
        initViews();
        bindListeners();
        initAnimations();
        showLoading();
    }

    private void initViews() {
        dialogLayout = activity.findViewById(ResourceIds.Id.album_selectlist_layout);
        albumListView = activity.findViewById(ResourceIds.Id.album_list_dir);
        bgCover = activity.findViewById(ResourceIds.Id.album_select_bg_cover);

        // 添加Header
        View header = LayoutInflater.from(activity).inflate(
                ResourceIds.Layout2.kg_multi_images_albumlist_header, albumListView, false);
        // The header goes in before setAdapter, so ListView shows it above the album rows while
        // AlbumListAdapter still sees positions counted from its first album.
        albumListView.addHeaderView(header);
        
        // Starts empty; setAlbums supplies the albums later.
        albumAdapter = new AlbumListAdapter(activity.getApplicationContext(),
                new ArrayList<AlbumInfo>(),albumClickListener);
        albumListView.setAdapter(albumAdapter);

        applyHeight();

        // 初始状态隐藏
        dialogLayout.setVisibility(View.GONE);
        bgCover.setVisibility(View.GONE);

        loadingBar = activity.findViewById(ResourceIds.Id.sel_loading_bar);
        // Runs after dialogLayout is found, since the blurred bitmap becomes its background.
        applyBlurBackground();
    }

    // 设置毛玻璃背景
    public void applyBlurBackground() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();

        if (DebugLog.DEBUG) {
            DebugLog.log("dialog8", "height = " + height);
        }

        int[] size = DisplayUtils.getScreenSize(activity);
        //获取屏幕高度比例
        float p = (float) (height / (float) size[1]);

        if (DebugLog.DEBUG) {
            DebugLog.log("dialog8", "p = " + p);
        }

        // Takes the skin's dialog page bitmap and falls back to converting the dialog page
        // background drawable into a bitmap.
        blurredBackground = SkinEngine.getInstance().getPageBitmap(SkinPage.DIALOG);
        if (blurredBackground == null) {
            blurredBackground = ImageUtil.drawableToBitmap(SkinEngine.getInstance().getPageBackground
                    (SkinPage.DIALOG));
        }

        if (DebugLog.DEBUG) {
            DebugLog.log("dialog8", "bmp = " + blurredBackground);
        }

        // The height ratio and two 0.25 factors go to scaleBitmap before the blur.
        blurredBackground = ImageUtil.scaleBitmap(blurredBackground, p, 0.25F, 0.25F);

        long time = System.currentTimeMillis();
        // If blur throws, including OutOfMemoryError, the error is printed and blurredBackground
        // keeps the scaled, unblurred bitmap.
        try {
            blurredBackground = ImageUtil.blur(blurredBackground, 20, true);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (DebugLog.DEBUG) {
            DebugLog.log("dialog8", "blur cost time = " + (System.currentTimeMillis() - time));
        }

        // A null bitmap leaves the panel's existing background in place.
        if (blurredBackground != null && dialogLayout != null) {
            dialogLayout.setBackgroundDrawable(new BitmapDrawable(blurredBackground));
        }
    }

    private void applyHeight() {
        ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
        // A non-positive maxHeight, e.g. on a screen so short that the bar takes two thirds of it,
        // keeps the height from the layout.
        if (maxHeight > 0) {
            layoutParams.height = maxHeight;
        }
        dialogLayout.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        bgCover.setOnClickListener(this);
    }

    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(activity, ResourceIds.Anim.kg_multi_albumsdialog_in);
        // The panel turns visible at the start so it is on screen while sliding in, and is set
        // visible again at the end.
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (dialogLayout != null) {
                    dialogLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dialogLayout != null) {
                    dialogLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnim = AnimationUtils.loadAnimation(activity, ResourceIds.Anim.kg_multi_albumsdialog_out);
        // The panel stays visible while sliding out and becomes GONE only at the end, so isShowing
        // still returns true during the hide animation.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (dialogLayout != null) {
                    dialogLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dialogLayout != null) {
                    dialogLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bgShowAnim = AnimationUtils.loadAnimation(activity, ResourceIds.Anim.kg_multi_dialog_bg_in);
        bgHideAnim = AnimationUtils.loadAnimation(activity, ResourceIds.Anim.kg_multi_dialog_bg_out);

        bgShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.VISIBLE);
                }
            }

            // onShown fires when the background fade ends, not when the panel's slide ends.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bgHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.VISIBLE);
                }
            }

            // The cover turns GONE and onHidden fires only after the fade-out finishes, so
            // showDialog cannot restart the cover's fade-in before then.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (bgCover != null) {
                    bgCover.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void showLoading() {
        albumListView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showList() {
        loadingBar.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the background cover is registered with this listener, so a tap on the cover closes
        // the panel.
        if (view.getId() == ResourceIds.Id.album_select_bg_cover) {
            hideDialog();
        }
    }

    public void showDialog() {
        // The GONE checks make repeated calls harmless: the show animation sets VISIBLE at its
        // start, so a second call made while it runs does nothing.
        if (dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
            dialogLayout.startAnimation(showAnim);
        }
        if (bgCover != null && bgCover.getVisibility() == View.GONE) {
            bgCover.startAnimation(bgShowAnim);
        }
    }

    public void hideDialog() {
        // Like showDialog, panel and cover are checked separately, so each one animates only if it
        // is VISIBLE.
        if (dialogLayout != null && dialogLayout.getVisibility() == View.VISIBLE) {
            dialogLayout.startAnimation(hideAnim);
        }

        if (bgCover != null && bgCover.getVisibility() == View.VISIBLE) {
            bgCover.startAnimation(bgHideAnim);
        }
    }

    /**
     * Reads the panel's visibility only; the cover's state is not checked.
     */
    public boolean isShowing() {
        return dialogLayout.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Switching to the list hides the loading bar that has been shown since construction.
     */
    public void setAlbums(List<AlbumInfo> albumList) {
        albumAdapter.setData(albumList);
        albumAdapter.notifyDataSetChanged();
        showList();
    }
    
    /**
     * Rebinds rows with the current data, which also moves the adapter's check icon after a click.
     */
    public void refreshAlbums() {
        albumAdapter.notifyDataSetChanged();
    }

    public interface AlbumDialogListener {
        void onShown();
        void onHidden();
    }

    public void setListener(AlbumDialogListener listener) {
        this.listener = listener;
    }

}
