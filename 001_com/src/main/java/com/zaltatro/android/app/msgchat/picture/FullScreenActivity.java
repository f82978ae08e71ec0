/*
 * Shows one image full screen, taken from a drawable resource id, a file path or a URL. When the
 * type_change extra is set, it also offers a button to replace the image through the camera or
 * album, followed by a crop. onCreate picks the mode and queues message 0 on workHandler, which
 * calls loadImage. loadImage decodes locally or starts a Glide request, then answers through
 * mainHandler with message 1 and the bitmap, or message 2 on failure. showBitmap and
 * showLoadFailed update the views, the failure screen re-queues message 0 on tap, and onDestroy
 * clears both handler queues.
 */
package com.zaltatro.android.app.msgchat.picture;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.userCenter.event.ActivityResultEvent;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class FullScreenActivity extends DelegateActivity implements
        View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; RES_ID takes precedence over URL, and URL over PATH,
     * when the mode is chosen.
     */
    public static final String URL = "url";
    public static final String PATH = "path";
    public static final String RES_ID = "res_id";
    public static final String TYPE_CHANGE = "type_change";

    /**
     * Source of the image; set in onCreate, but the Glide failure path in loadImage can later
     * switch MODE_URL to MODE_ABS_PATH.
     */
    public static final int MODE_URL = 0;
    public static final int MODE_ABS_PATH = 1;
    public static final int MODE_RES_ID = 2;

    private WorkHandler workHandler;
    private MainHandler mainHandler;
    /**
     * imageUrl is the URL as passed in, largeUrl its rewritten form, and currentUrl whichever of
     * the two Glide is loading now.
     */
    private String imageUrl;
    private String filePath;
    private String currentUrl;
    private String largeUrl;
    private int mode;
    /**
     * When true, the image view is forced square and the change button is revealed once a bitmap
     * is shown.
     */
    private boolean typeChange;
    private int resId;

    private View loadingView;
    private TextView progressInfo;
    private ImageView imageView;
    private View changeImgLayout;
    private Button changeButton;

    /**
     * Keeps the last chooser dialog so a repeat click or onDestroy can dismiss it.
     */
    private OptionListDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(PATH);
        imageUrl = getIntent().getStringExtra(URL);
        typeChange = getIntent().getBooleanExtra(TYPE_CHANGE, false);
        resId = getIntent().getIntExtra(RES_ID, -1);

        // A positive resource id wins even if a URL or path is also given; the default -1, or 0,
        // falls through to the URL check.
        if (resId > 0) {
            this.mode = MODE_RES_ID;
        } else if (!TextUtils.isEmpty(imageUrl)) {
            mode = MODE_URL;
            // Only the first "165" is replaced, so ".../165/a.jpg" becomes ".../400/a.jpg". If the
            // URL has no "165", largeUrl equals imageUrl and the retry in onLoadFailed is skipped.
            // Loading starts with largeUrl.
            largeUrl = imageUrl.replaceFirst("165", "400");
            currentUrl = largeUrl;
        } else {
            this.mode = MODE_ABS_PATH;
        }

        if (resId <= 0 && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(filePath)) {
            finish();
        }

        setContentView(ResourceIds.Layout2.kg_msg_fullscreen_pic_preview_layout);
        initViews();
        // Both handlers hold the activity weakly. workHandler runs on the looper from
        // getWorkLooper(), and mainHandler runs on the main looper.
        workHandler = new WorkHandler(getWorkLooper(),this);
        mainHandler = new MainHandler(getMainLooper(),this);
        findViewById(ResourceIds.Id.loading_progress_view).setVisibility(View.VISIBLE);

        // Registers the square-sizing listener before the first layout pass, so the view's width
        // is known when the listener fires.
        if (typeChange) {
            adjustImageSquare();
        }

        // Message 0 is the only code WorkHandler acts on; it triggers loadImage.
        workHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initViews() {
        loadingView = findViewById(ResourceIds.Id.loading_view);
        progressInfo = (TextView) findViewById(ResourceIds.Id.progress_info);
        imageView = (ImageView) findViewById(ResourceIds.Id.fullscreen_image);
        changeImgLayout = findViewById(ResourceIds.Id.change_img_layout);
        changeButton = (Button) findViewById(ResourceIds.Id.btn_change);
        findViewById(ResourceIds.Id.view_alllayout).setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a pending load or display from reaching this activity
        // after it is destroyed.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted on EventBus before any handling here, including results this
        // activity otherwise ignores.
        EventBus.getDefault().post(new ActivityResultEvent(1,
                new ActivityResultEvent.ResultData(requestCode, resultCode, data)));
        // With no data, only request 12 is handled, and only the capture file's existence is
        // checked, not the result code or photoTaken. Clearing photoTaken stops the data path for
        // request 12 from cropping that file again.
        if (data == null) {
            if (requestCode == 12
                    && FileUtils.exists(CameraUtils.capturePath)) {
                startCrop(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                CameraUtils.photoTaken = false;
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 11 crops the Uri returned in data.
                case 11:
                    startCrop(data.getData());
                    break;
                case 12:
                    // Here both photoTaken and the file's existence must hold, unlike the
                    // null-data branch above.
                    if (CameraUtils.photoTaken
                            && FileUtils.exists(CameraUtils.capturePath)) {
                        startCrop(Uri.fromFile(new FileHelper2(
                                CameraUtils.capturePath)));
                        CameraUtils.photoTaken = false;
                    }
                    break;
                // 13 is the crop started by startCrop; a successful crop closes this screen.
                case 13:
                    finish();
                    break;
            }
        }
    }

    /**
     * Opens CropImage for src with an 800 by 800 output and module id 1. It uses request code 13
     * so onActivityResult can close the screen once cropping succeeds.
     */
    private void startCrop(Uri src) {
        Intent intent = CameraUtils.createIntent(this,
                CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(src);
        this.startActivityForResult(intent,
                13);
    }

    /**
     * Tapping the outer layout closes the screen; the change button opens the camera or album
     * chooser.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.view_alllayout) {
            this.finish();
            return;
        }

        if (id == ResourceIds.Id.btn_change) {
            onEditUserHeadImageClick();
        }
    }


    /**
     * Dismisses any dialog still showing, then builds a fresh two-item chooser. Item 0 asks for
     * the CAMERA permission and, when it is granted and a camera exists, starts
     * CameraUtils.takePhoto, toasting if no activity can handle it. A denied permission or a
     * missing camera shows the failure string as a toast. Item 1 opens the album, the dialog
     * closes after either choice, and results return through onActivityResult.
     */
    public void onEditUserHeadImageClick() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new OptionListDialog(this, new CharSequence[]{"拍照", "相册"}, new CharSequence[]{"0", "1"}, -1);
        dialog.setTitleText("修改头像");
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        PermissionHandler.requestPermission(view.getContext(),
                                Manifest.permission.CAMERA, ResourceIds.StringRes2.kg_edit_information_select_camera_fail, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DeviceUtils.hasCamera(FullScreenActivity.this)) {
                                            try {
                                                CameraUtils.takePhoto(FullScreenActivity.this);
                                            } catch (ActivityNotFoundException e) {
                                                if (DebugLog.enabled) {
                                                    DebugLog.logException(e);
                                                }
                                                ToastUtils.showToast(FullScreenActivity.this, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                            }
                                        } else {
                                            ToastUtils.showToast(FullScreenActivity.this, false, getString(ResourceIds.StringRes2.kg_edit_information_select_camera_fail));
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(FullScreenActivity.this, false, getString(ResourceIds.StringRes2.kg_edit_information_select_camera_fail));
                                    }
                                });
                        break;
                    case 1:
                        CameraUtils.openAlbum(FullScreenActivity.this);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on the main looper via message 1 and displays a mutable ARGB_8888 copy of the bitmap. A
     * null or recycled bitmap is ignored and the loading view stays. Running out of memory while
     * copying closes the screen.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // CENTER scaling applies only when the shown image came from imageUrl itself. That
                // happens after the large-URL retry, or from the start when no "165" was found,
                // since largeUrl then equals imageUrl.
                if (!TextUtils.isEmpty(currentUrl)
                        && !TextUtils.isEmpty(imageUrl)
                        && currentUrl.equals(imageUrl)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                imageView.setImageBitmap(copy);
                loadingView.setVisibility(View.GONE);

                // The change button appears only after a successful display.
                if (typeChange) {
                    changeImgLayout.setVisibility(View.VISIBLE);
                }
            } catch (OutOfMemoryError e) {
                finish();
            }
        }
    }

    /**
     * Sets the image view's height to its measured width on the first layout pass and centres it
     * in the parent. It then removes the listener so this runs once, using
     * removeGlobalOnLayoutListener below API level 16.
     */
    private void adjustImageSquare() {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.height = imageView.getWidth();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                imageView.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= 16) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Hides the spinner, shows a retry text and makes the loading view tappable. A tap restores
     * the spinner and loading text and removes the listener, so one tap queues one load. It then
     * re-sends message 0, which loads again with the current mode and currentUrl.
     */
    private void showLoadFailed() {
        findViewById(ResourceIds.Id.loading_progress_view).setVisibility(View.GONE);
        progressInfo.setText("加载失败，点击进行重试");
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(ResourceIds.Id.loading_progress_view).setVisibility(View.VISIBLE);
                progressInfo.setText(ResourceIds.StringRes2.kg_loading_tips);
                loadingView.setOnClickListener(null);
                workHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Called by WorkHandler on the work looper. Resource and path modes decode at once, bounded by
     * the screen's pixel size, and answer with message 1 and the bitmap or with message 2. URL
     * mode posts the request to the main looper because Glide's into() must be called on the main
     * thread, and its callbacks report the result.
     */
    private void loadImage() {
        if (mode == MODE_RES_ID) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            Bitmap decodeResource = BitmapUtils3.decodeResource(getResources(), resId, width, height);
            if (decodeResource != null && !decodeResource.isRecycled()) {
                mainHandler.obtainMessage(1, decodeResource).sendToTarget();
            } else {
                mainHandler.sendEmptyMessage(2);
            }
        } else if (mode == MODE_ABS_PATH) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            Bitmap decodeFile = BitmapUtils3.decodeFile(filePath, width, height);

            if (decodeFile != null && !decodeFile.isRecycled()) {
                mainHandler.obtainMessage(1, decodeFile).sendToTarget();
            } else {
                mainHandler.sendEmptyMessage(2);
            }
        } else if (mode == MODE_URL) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity())
                            .load(currentUrl).asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .into(new SimpleTarget() {

                                @Override
                                public void onResourceReady(Object resource, GlideAnimation c) {
                                    publishBitmap((Bitmap) resource, c);
                                }


                                // A null or recycled result sends nothing, so the loading view
                                // stays as it is.
                                public void publishBitmap(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (loadedImage != null && !loadedImage.isRecycled()) {
                                        mainHandler.obtainMessage(1, loadedImage).sendToTarget();
                                    }
                                }


                                // The first failure of largeUrl, when it differs from imageUrl,
                                // retries with imageUrl. A later failure switches to filePath if
                                // that file exists; otherwise message 2 shows the failure screen.
                                // Example: ".../400/a.jpg" fails, then ".../165/a.jpg" fails, then
                                // filePath or the error screen is used.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    if (currentUrl.equals(largeUrl) && !largeUrl.equals(imageUrl)) {
                                        currentUrl = imageUrl;
                                        ToastUtils.showToast(getActivity(), "获取失败");
                                        workHandler.sendEmptyMessage(0);
                                    } else if (!TextUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
                                        mode = MODE_ABS_PATH;
                                        workHandler.sendEmptyMessage(0);
                                    } else {
                                        ToastUtils.showToast(getActivity(), "获取失败");
                                        mainHandler.sendEmptyMessage(2);
                                    }
                                }
                            });
                }
            });
        } else {
            // Any other mode value reports failure.
            mainHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs loadImage for message 0. The weak reference lets a destroyed activity be collected
     * while messages are queued, and a cleared reference turns the message into a no-op.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<FullScreenActivity> activityRef;

        public WorkHandler(Looper looper, FullScreenActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().loadImage();
                }
            }
        }
    }

    /**
     * Delivers load results on the main looper: code 1 carries the bitmap in obj for showBitmap,
     * and code 2 triggers showLoadFailed; other codes are ignored.
     */
    private static class MainHandler extends Handler {
        private WeakReference<FullScreenActivity> activityRef;

        public MainHandler(Looper looper, FullScreenActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().showBitmap((Bitmap) msg.obj);
                    }

                    break;
                case 2:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().showLoadFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
