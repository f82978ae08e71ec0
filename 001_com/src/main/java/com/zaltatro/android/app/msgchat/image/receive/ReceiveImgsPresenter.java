/*
 * Drives the received-image preview by choosing which URI to show, passing it to the shared image
 * loader and turning the loader's callbacks into view calls: content, refresh, download progress,
 * success or error. Saving copies the shown image's bytes to a chosen path on an io thread, from a
 * local file or from the loader's disk-cache file. The result comes back on the main thread as one
 * of three codes. Downloading the original has its own download and progress listeners, kept apart
 * from the preview load's listener. After a successful download the view asks for a two-second
 * timer that hides the original button, and each Rx job is passed to the base through
 * addSubscription.
 */
package com.zaltatro.android.app.msgchat.image.receive;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.msgchat.image.ImageUrlHelper;
import com.zaltatro.android.app.msgchat.image.base.BasePresenter;
import com.zaltatro.android.app.msgchat.image.utils.MsgImgPreviewEntity;
import com.zaltatro.android.app.uiloader.core.UiLoaderConstants;
import com.zaltatro.android.app.uiloader.core.assist.FailReason;
import com.zaltatro.android.app.uiloader.core.assist.ImageSize;
import com.zaltatro.android.app.uiloader.core.assist.ScaleType;
import com.zaltatro.android.app.uiloader.core.gif.GifDrawable;
import com.zaltatro.android.app.uiloader.core.gif.GifSource;
import com.zaltatro.android.app.uiloader.core.request.ImageLoadRequest;
import com.zaltatro.android.app.uiloader.core.listener.ImageLoadingListener;
import com.zaltatro.android.app.uiloader.core.listener.ImageLoadingProgressListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ExternalStorageUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReceiveImgsPresenter extends BasePresenter<ReceiveImgsPreviewView, Object> {
    private final String tag = ReceiveImgsPresenter.class.getSimpleName();
    /**
     * Set once in the constructor; every listener and Rx callback below reports through it.
     */
    private ReceiveImgsPreviewView mvpView;
    /** The save or hide-tip work last started; the base ends it on destroy. */
    private Subscription subscription;

    public ReceiveImgsPresenter(ReceiveImgsPreviewView view) {
        mvpView = view;
    }

    /**
     * Asks the shared loader whether uri has a disk-cache entry; the activity uses this to choose
     * between showing the original at once and offering the download button.
     */
    public boolean isCached(String uri) {
        return UiLoaderConstants.getInstance().isDiskCached(uri);
    }

    /**
     * 加载预览
     */
    public void loadPreview(MsgImgPreviewEntity entity) {
        // Picks the source in priority order: a local file with a non-empty path, then the
        // original if it is already disk-cached, otherwise the preview URL. For example, a remote
        // entity with hasOriginal true but an uncached original falls through to previewUrl.
        String uri;
        if (entity.isLocal && !TextUtils.isEmpty(entity.localPath)) { // 本地文件
            uri = ImageUrlHelper.buildUrl(entity.localPath);
        } else if (entity.hasOriginal && UiLoaderConstants.getInstance().isDiskCached(entity.originalUrl)) { // 原图
            uri = entity.originalUrl;
        } else {
            uri = entity.previewUrl;
        }
        // The result arrives in fileLoadListener, which fills the zoom view or falls back to the
        // refresh view.
        UiLoaderConstants.getInstance().loadImage(uri, ImageUrlHelper.getDisplayOptions(), fileLoadListener);
    }

    /**
     * 保存图片
     */
    public void saveCurrentPicture(final String uri, final String savePath, final boolean local) {
        if (DebugLog.isDebug) DebugLog.log(tag, "saveCurrentPicture:uri=" + uri + "|savePath=" + savePath);
        // Both checks run on the caller's thread and stop the save before any Rx work starts, each
        // with its own view message.
        if (!ExternalStorageUtils.isExternalMounted()) {
            mvpView.saveImageNoSDCard();
            return;
        }
        long availableSize = ExternalStorageUtils.getAvailableExternalBytes();
        // Needs at least 5,242,880 bytes (5 MiB) free; with 5,000,000 free bytes, for example, the
        // not-enough-space message is shown.
        if (availableSize < 5242880L) {
            if (DebugLog.isDebug) DebugLog.log(tag, "saveCurrentPicture:getAvailableSize" + availableSize);
            mvpView.saveImageNotEnoughDiskSpace();
            return;
        }
        // The copy runs on an io thread and yields a result code: 1 saved, 2 no source stream
        // could be opened, 0 the copy threw.
        subscription = Observable.just(savePath).subscribeOn(Schedulers.io()).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String savePath) {
                InputStream inputStream;
                // When local is true, uri is a file path; otherwise it is a remote URL and the
                // bytes are read from the loader's disk-cache file for it.
                if (local) {
                    inputStream = FileUtils.openInputStream(uri);
                } else {
                    inputStream = FileUtils.openInputStream(UiLoaderConstants.getInstance().getDiskCachePath(uri));
                }
                if (inputStream == null) {
                    return 2;
                }
                try {
                    // Creates the target, writes the stream into it, then asks the media scanner
                    // to index the new path so the media store picks it up.
                    FileUtils.createFile(savePath, 1);
                    FileUtils.writeToFile(savePath, inputStream);
                    MediaScannerConnection.scanFile(((ReceiveImgsPreviewView) mvpView).getContext(), new String[]{savePath}, null, null);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deletes the partial target, because the activity treats an existing file at
                    // savePath as already saved.
                    FileUtils.deleteFile(savePath);
                } finally {
                    // The stream is closed on both the success and failure paths; an error while
                    // closing is only printed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                handleSaveResult(result);
            }

            // Any code other than 1 or 2, including 0, maps to the save-failed message.
            public void handleSaveResult(Integer result) {
                if (result == 1) {
                    ((ReceiveImgsPreviewView) mvpView).saveImageSuccess();
                } else if (result == 2) {
                    ((ReceiveImgsPreviewView) mvpView).saveImageNoExist();
                } else {
                    ((ReceiveImgsPreviewView) mvpView).saveImageFailed();
                }
            }
        });
        addSubscription(subscription);
    }

    /**
     * 下载原图
     */
    public void downloadOriginal(String url) {
        // Passes no target size and sends callbacks to downloadListener and progressListener
        // rather than the preview listener.
        UiLoaderConstants.getInstance().loadImage(url, (ImageSize) null, ImageUrlHelper.getDisplayOptions(), downloadListener, progressListener);
    }

    /**
     * Builds a request for url with a 0x0 size and CROP scale and passes it to the loader's
     * cancelTask. The activity calls this when the button is tapped during a download.
     */
    public void loadCroppedImage(String url) {
        ImageLoadRequest request = new ImageLoadRequest(url,
                new ImageSize(0, 0), ScaleType.CROP);
        UiLoaderConstants.getInstance().cancelTask(request);
    }

    /**
     * Handles the preview load. A Bitmap goes into the zoom view and a GifSource becomes a started
     * GifDrawable. A failed load or a GIF that cannot be built shows the refresh view, and a
     * result of any other type leaves the view unchanged.
     */
    private ImageLoadingListener fileLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            if (DebugLog.isDebug) DebugLog.e(tag, "onLoadingStarted:" + s);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (DebugLog.isDebug) DebugLog.e(tag, "onLoadingFailed:" + s);
            ((ReceiveImgsPreviewView) mvpView).showRefreshView();
        }

        @Override
        public void onLoadingComplete(String s, View view, Object obj) {
            if (obj instanceof Bitmap) {
                Bitmap result = (Bitmap) obj;
                if (result != null) {
                    if (DebugLog.isDebug)
                        DebugLog.e(tag, "onLoadingComplete:" + s + "|bitmap:" + result.getWidth() + "|" + result.getHeight());
                    if (result != null) {
                        ((ReceiveImgsPreviewView) mvpView).showContentView();
                        ((ReceiveImgsPreviewView) mvpView).setZoomBitmap(result, false);
                    } else {
                        ((ReceiveImgsPreviewView) mvpView).showRefreshView();
                    }
                }
            } else if (obj instanceof GifSource) {
                GifSource source = ((GifSource) obj);
                GifDrawable gifDrawable = null;
                try {
                    // Building the drawable can throw; the exception is printed and the drawable
                    // stays null, which selects the refresh branch.
                    gifDrawable = new GifDrawable(((ReceiveImgsPreviewView) mvpView).getContext(), source, source.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (gifDrawable != null) {
                    ((ReceiveImgsPreviewView) mvpView).showContentView();
                    ((ReceiveImgsPreviewView) mvpView).setGifDrawable(gifDrawable);
                    // Started here because the activity's setGifDrawable only attaches the
                    // drawable.
                    gifDrawable.start();
                } else {
                    ((ReceiveImgsPreviewView) mvpView).showRefreshView();
                }
            }

        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (DebugLog.isDebug) DebugLog.e(tag, "onLoadingCancelled:" + s);
        }
    };

    /**
     * Handles the original download. A failure goes to showLoadOriginError with its FailReason. A
     * Bitmap or GifSource result goes to the matching showLoadOriginSucess overload together with
     * the loaded URI, which the activity keeps as its current URL for saving.
     */
    private ImageLoadingListener downloadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            if (DebugLog.isDebug) DebugLog.e(tag, "download-onLoadingStarted:" + s);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (DebugLog.isDebug) DebugLog.e(tag, "download-onLoadingFailed:" + s);
            ((ReceiveImgsPreviewView) mvpView).showLoadOriginError(failReason);
        }

        @Override
        public void onLoadingComplete(String s, View view, Object obj) {
            if (obj instanceof Bitmap) {
                Bitmap result = (Bitmap) obj;
                if (result != null) {
                    if (DebugLog.isDebug)
                        DebugLog.e(tag, "download-onLoadingComplete:" + s + "|bitmap:" + result.getWidth() + "|" + result.getHeight());
                    ((ReceiveImgsPreviewView) mvpView).showLoadOriginSucess(s, result);
                }
            } else if (obj instanceof GifSource) {
                GifSource source = ((GifSource) obj);
                GifDrawable gifDrawable = null;
                try {
                    gifDrawable = new GifDrawable(((ReceiveImgsPreviewView) mvpView).getContext(), source, source.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The original is downloaded either way; the view shows the refresh view for a null
                // drawable.
                ((ReceiveImgsPreviewView) mvpView).showLoadOriginSucess(s, gifDrawable);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (DebugLog.isDebug) DebugLog.e(tag, "download-onLoadingCancelled:" + s);
        }
    };

    private ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Float division then truncation to a whole percent; for example, 300 of 1000 gives 30
            // and 999 of 1000 gives 99.
            int progress = (int) (current / (float) total * 100);
            if (DebugLog.isDebug) DebugLog.e(tag, "onProgressUpdate:" + imageUri + "|Progress:" + progress + "%");
            ((ReceiveImgsPreviewView) mvpView).showLoadOriginProgress(progress);
        }
    };

    public void scheduleHideOriginButton() {
        Observable.just(null);
        // Waits two seconds on an io scheduler, then hides the button on the main thread, which
        // the activity's hideLoadOriginImgBtn needs because it touches the view directly. The
        // field now refers to this timer rather than any earlier save.
        subscription = Observable.timer(2, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                hideOriginButton(aLong);
            }

            public void hideOriginButton(Long aLong) {
                ((ReceiveImgsPreviewView) mvpView).hideLoadOriginImgBtn();
            }
        });
        addSubscription(subscription);
    }

    @Override
    public void release() {
        super.release();
    }
}
