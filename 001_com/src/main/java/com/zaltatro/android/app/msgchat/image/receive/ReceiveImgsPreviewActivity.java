/*
 * Shows one received chat image full screen. The screen reads a MsgImgPreviewEntity from the
 * launching intent and shows its thumbnail with Glide while ReceiveImgsPresenter loads the larger
 * image, and it implements the view callbacks the presenter drives. An original-image button moves
 * through the DOWNLOAD, DOWNLOADING and DOWNLOADED states as the user taps it and download results
 * arrive. currentUrl tracks the remote image now shown, so a save copies that image, and a tap on
 * the image or background closes the screen.
 */
package com.zaltatro.android.app.msgchat.image.receive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;
import com.zaltatro.android.app.msgchat.image.utils.ImageFileUtils;
import com.zaltatro.android.app.msgchat.image.utils.ImgPreviewParser;
import com.zaltatro.android.app.msgchat.image.utils.MsgImgPreviewEntity;
import com.zaltatro.android.app.msgchat.image.widget.ImgDownloadButton;
import com.zaltatro.android.app.uiloader.core.assist.FailReason;
import com.zaltatro.android.app.uiloader.core.gif.GifDrawable;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.widget.zoomimage.ZoomImageView;
import com.zaltatro.common.widget.zoomimage.ZoomImageViewAttacher;

/**
 * 单条消息,图片预览UI
 */
public class ReceiveImgsPreviewActivity extends AbsBaseActivity implements ReceiveImgsPreviewView {
    private final String tag = ReceiveImgsPreviewActivity.class.getSimpleName();
    ReceiveImgsPresenter presenter;

    private ZoomImageView zoomImage;
    private ImageView thumbImage;
    private View loadingLayout;
    private ImgDownloadButton originButton;
    private ImageView saveIcon;
    private View zoomBg;

    private MsgImgPreviewEntity entity;
    /**
     * Remote URI of the image now shown: the preview URL, or the original once it is cached or
     * downloaded. It stays null for local entities, whose saves use localPath instead.
     */
    private String currentUrl;

    /**
     * Resumed and released along with the activity unless it reports this activity as ignored.
     */
    PreviewGifPlayer playbackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playbackHelper = new PreviewGifPlayer();

        setContentView(ResourceIds.Layout2.kg_multi_images_receive_preview_layout);

        // Order matters: the entity is read before any step uses it, and views are found before
        // listeners are attached. The presenter also exists before updateOriginButton, which asks
        // it whether the original is cached.
        initVolumeWindow();
        supportsVolumeWindow();
        getDownloadHandler();

        applyPreviewUrl();
        presenter = new ReceiveImgsPresenter(this);

        updateOriginButton();
        
        loadImage();
    }

    private void initVolumeWindow() {
        Intent intent = getIntent();
        // The launch must supply this extra, as the static starters below do; the rest of onCreate
        // reads fields of entity.
        entity = (MsgImgPreviewEntity) intent.getParcelableExtra("key_msg_entity_ReceiveImgsPreviewActivity");
    }

    private void supportsVolumeWindow() {
        zoomBg = findViewById(ResourceIds.Id.zoom_bg);
        zoomImage = (ZoomImageView) findViewById(ResourceIds.Id.zoom_image);
        zoomImage.setMinimumScale(0.3f);
        thumbImage = (ImageView) findViewById(ResourceIds.Id.thumb_image);
        loadingLayout = findViewById(ResourceIds.Id.loading_layout);
        originButton = (ImgDownloadButton) findViewById(ResourceIds.Id.zoom_origin_layout);
        saveIcon = (ImageView) findViewById(ResourceIds.Id.download_save_icon);
    }

    private void getDownloadHandler() {
        // Taps on the background, on the zoom image and view taps inside it all finish the
        // activity; the save icon and original button get their own handlers.
        zoomBg.setOnClickListener(backClickListener);
        zoomImage.setOnClickListener(backClickListener);
        saveIcon.setOnClickListener(saveClickListener);
        originButton.setOnClickListener(originClickListener);
        zoomImage.setOnViewTapListener(photoTapListener);
    }

    private void applyPreviewUrl() {
        if(!entity.isLocal){
            updateCurrentUrl(entity.previewUrl);
        }
    }

    private void updateOriginButton() {
        // Only remote entities with an original get the button. An uncached original shows it
        // reset to DOWNLOAD. A cached original is already what loadPreview will pick, so
        // currentUrl switches to it and the button hides.
        if (!entity.isLocal && entity.hasOriginal) {
            if (!isOriginalCached()) {
                showLoadOriginImgBtn();
                resetOriginButton();
            } else {
                updateCurrentUrl(entity.originalUrl);
                hideLoadOriginImgBtn();
            }
        } else {
            hideLoadOriginImgBtn();
        }
    }

    private void resetOriginButton() {
        originButton.setState("DOWNLOAD");
        // The label carries the original's size as formatted by ImageSizeUtil.formatSizeLabel.
        originButton.setInitText(getString(ResourceIds.StringRes2.kg_multi_image_view_original_image, ImageSizeUtil.formatSizeLabel(entity.originalSize)));
    }

    private void loadImage() {
        // Local images get no thumbnail; remote ones show the thumb URL in thumbImage while the
        // presenter loads the larger image.
        if(!entity.isLocal){
            Glide.with(this).load(entity.thumbUrl).into(thumbImage);
        }
        presenter.loadPreview(entity);
    }

    @Override
    protected void onResume() {
        if(!playbackHelper.isIgnored(this)) {
            playbackHelper.resume(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(!playbackHelper.isIgnored(this)) {
            playbackHelper.release(this);
        }

        // Lets the presenter's base end the save and timer work before the activity is destroyed.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                zoomImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showContentView() {
        // Wrapped in runOnUiThread so loader callbacks can call it from any thread; on the main
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                zoomImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showRefreshView() {
        // Shows the content area and puts the default image into thumbImage; load failures and
        // unbuildable images end up here.
        showContentView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thumbImage.setImageResource(ResourceIds.DrawableRes2.kg_chat_msg_image_default);
            }
        });
    }

    @Override
    public void setZoomBitmap(final Bitmap bitmap, boolean isOriginal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zoomImage.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void setGifDrawable(final GifDrawable gifDrawable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zoomImage.setImageDrawable(gifDrawable);
            }
        });
    }

    @Override
    public void hideLoadOriginImgBtn() {
        // Unlike most view calls here, this touches the view directly and so must run on the main
        // thread; the presenter's timer delivers there.
        originButton.setVisibility(View.GONE);
    }

    public void showLoadOriginImgBtn() {
        originButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadOriginProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Receives the whole percent computed by the presenter's progress listener.
                originButton.setProgress(progress);
            }
        });
    }

    @Override
    public void showLoadOriginSucess(final String uri, final Bitmap loadedBitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The downloaded original becomes currentUrl so a later save copies it rather than
                // the preview. The button shows its done state, and the presenter hides it two
                // seconds later.
                updateCurrentUrl(uri);
                originButton.setState("DOWNLOADED");
                originButton.setDownloadedText(getString(ResourceIds.StringRes2.kg_image_download_complete));
                presenter.scheduleHideOriginButton();

                // A null bitmap falls back to the refresh view.
                if (loadedBitmap != null) {
                    setZoomBitmap(loadedBitmap, true);
                } else {
                    showRefreshView();
                }
            }
        });
    }

    @Override
    public void showLoadOriginSucess(final String uri, final GifDrawable gifDrawable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCurrentUrl(uri);
                originButton.setState("DOWNLOADED");
                originButton.setDownloadedText(getString(ResourceIds.StringRes2.kg_image_download_complete));
                presenter.scheduleHideOriginButton();

                // A GIF is attached and then started; a null drawable from a failed build shows
                // the refresh view.
                if (gifDrawable != null) {
                    setGifDrawable(gifDrawable);
                    gifDrawable.start();
                } else {
                    showRefreshView();
                }
            }
        });
    }

    @Override
    public void showLoadOriginError(FailReason failReason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("下载失败，请检查");
                // Puts the button back to DOWNLOAD with its size label so the user can try again.
                resetOriginButton();
            }
        });
    }

    /**
     * Reached when the target file already exists, reporting success without copying again.
     */
    public void imageHasSaved() {
        saveImageSuccess();
    }

    @Override
    public void saveImageSuccess() {
        // The message is built from the ImageFileUtils temp path.
        showToast(String.format(getString(ResourceIds.StringRes2.kg_image_save_sucess_format), ImageFileUtils.getTempPath()));
    }

    @Override
    public void saveImageFailed() {
        showToast(ResourceIds.StringRes2.kg_image_save_failed);
    }

    @Override
    public void saveImageNoExist() {
        showToast(ResourceIds.StringRes2.kg_image_save_no_exist);
    }

    @Override
    public void saveImageNotEnoughDiskSpace() {
        showToast(ResourceIds.StringRes2.kg_image_save_space_no_enough);
    }

    @Override
    public void saveImageNoSDCard() {
        showToast(ResourceIds.StringRes2.no_sdcard);
    }

    @Override
    public Context getContext() {
        return this;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The target comes from ImageFileUtils.getCachePath of the local path or, for remote
            // images, currentUrl; if that file already exists the tap reports success without
            // copying.
            String savePath = ImageFileUtils.getCachePath(entity.isLocal ? entity.localPath : currentUrl);

            //检测文件是否存在
            if (FileUtils.isFileExist(savePath)) {
                imageHasSaved();
                return;
            }

            // Local saves pass a file path; remote saves pass the URL, whose bytes the presenter
            // reads from the loader's disk cache.
            if (entity.isLocal) {
                String localUri = entity.localPath;
                presenter.saveCurrentPicture(localUri, savePath, true);
            } else {
                presenter.saveCurrentPicture(currentUrl, savePath, false);
            }
        }
    };

    private View.OnClickListener originClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // DOWNLOAD starts the original download and moves to DOWNLOADING. A tap during
            // DOWNLOADING resets the button and passes the original URL to loadCroppedImage, which
            // hands a request for it to the loader's cancelTask. DOWNLOADED ignores taps.
            String state = originButton.getState();
            switch (state) {
                case "DOWNLOAD":
                    originButton.setState("DOWNLOADING");
                    presenter.downloadOriginal(entity.originalUrl);
                    break;
                case "DOWNLOADING":
                    resetOriginButton();
                    presenter.loadCroppedImage(entity.originalUrl);
                    break;
                case "DOWNLOADED":
                    break;
                default:
                    break;
            }
        }
    };

    private ZoomImageViewAttacher.OnViewTapListener photoTapListener = new ZoomImageViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            finish();
        }
    };

    public void updateCurrentUrl(String uri) {
        this.currentUrl = uri;
    }

    private boolean isOriginalCached() {
        return presenter.isCached(entity.originalUrl);
    }

    /**
     * A null entity starts nothing; otherwise its message is parsed into the preview entity and
     * stored under the extra key that initVolumeWindow reads back.
     */
    public static void startReceivePreviewUIFromChat(Context context, MsgEntity entity) {
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(context, ReceiveImgsPreviewActivity.class);
        intent.putExtra("key_msg_entity_ReceiveImgsPreviewActivity", ImgPreviewParser.parsePreviewEntity( (entity.message)));
        context.startActivity(intent);
    }

    /**
     * Same launch as startReceivePreviewUIFromChat, through its own entry point.
     */
    public static void startReceivePreviewUIFromKQ(Context ctx, MsgEntity entity){
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(ctx, ReceiveImgsPreviewActivity.class);
        intent.putExtra("key_msg_entity_ReceiveImgsPreviewActivity", ImgPreviewParser.parsePreviewEntity(
                entity.message));
        ctx.startActivity(intent);
    }
}
