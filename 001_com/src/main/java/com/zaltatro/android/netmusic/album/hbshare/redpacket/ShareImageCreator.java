/*
 * Composes a share image by drawing a downloaded picture into the inner square of a red-envelope
 * bitmap and caching it as a PNG whose file name is the MD5 of the picture URL. loadShareImage
 * checks the cache on an IO thread, loads the picture with Glide on the main thread, then
 * saveShareImage composes and writes on an IO thread. The volatile imageReady flag, set by the
 * background steps and read by resolveImagePath, tells callers whether the cached path can be
 * used. release cancels pending work and recycles the envelope bitmap.
 */
package com.zaltatro.android.netmusic.album.hbshare.redpacket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareImageCreator {
    private String sourceUrl;
    /**
     * Geometry fields are recomputed from the envelope width on every composeShareImage call.
     */
    private int innerSize;
    private int outerWidth;
    private int innerLeft;
    private int innerTop;
    private int defaultImageRes;
    private Context context;
    private Subscription subscription;
    private final String cacheDir = CommonConstants.SHARE_IMAGE_CACHE_DIR;
    /**
     * Shared fallback file, also used by buildCachePath when the MD5 name is empty.
     */
    private String defaultImagePath = CommonConstants.SHARE_IMAGE_CACHE_DIR + "share_default.png";
    /**
     * Written on IO threads and read on whichever thread calls resolveImagePath, hence volatile.
     */
    private volatile boolean imageReady;
    SubscriptionHolder subscriptions;
    /**
     * Decoded envelope bitmap, reused across compositions and recycled in release.
     */
    Bitmap cachedBitmap = null;
    private final String logTag = ShareImageCreator.class.getSimpleName();


    public ShareImageCreator(Context context) {
        this.defaultImageRes = R.drawable.kg_album_redpacket_envelope_share;
        this.outerWidth = 0;
        this.innerSize = 0;
        this.innerLeft = 0;
        this.innerTop = 0;
        this.context = context;
        this.subscriptions = SubscriptionHolder.create();
    }

    /**
     * Returns the cached composed image when ready and valid, else the default file if it exists,
     * else null. The equals check avoids returning the default path twice when an empty MD5 name
     * already mapped onto it.
     */
    public String resolveImagePath(String srcUrl) {
        if (isImageReady()) {
            String imgPath = buildCachePath(Md5Helper.getMd5(srcUrl));
            if (isImageExists(imgPath)) {
                return imgPath;
            } else if (!defaultImagePath.equals(imgPath) && isImageExists(defaultImagePath)) {
                return defaultImagePath;
            }

        } else {
            if (isImageExists(defaultImagePath)) {
                return defaultImagePath;
            }
        }
        return null;
    }

    public void loadShareImage(final String url) {
        // sourceUrl is what saveShareImage later hashes, so it must be set before the pipeline
        // runs.
        sourceUrl = url;
        imageReady = false;
        subscription = Observable.just(url)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return cacheIfNeeded(s);
                    }

                    // Returns true only when the image still has to be downloaded and composed
                    public Boolean cacheIfNeeded(String imgUrl) {
                        String imgPath = buildCachePath(Md5Helper.getMd5(imgUrl));
                        // A valid cached file stops the pipeline here: the flag is set and no
                        // download starts.
                        if (isImageExists(imgPath)) {
                            if (DebugLog.DEBUG) {
                                DebugLog.e(logTag, "img is exist:" + imgPath);
                            }
                            imageReady = true;
                            return false;
                        }
                        // The path may hold a file that failed the image check, so it is deleted
                        // before a new one is written.
                        FileUtils.deleteFile(new FileHelper2(imgPath));
                        // The envelope is decoded on the IO thread ahead of composition so
                        // saveShareImage can reuse it.
                        loadDefaultBitmap();
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        loadIntoTarget(s);
                    }

                    public void loadIntoTarget(String url) {
                        Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        try {
                                            saveShareImage(bitmap);

                                        } catch (Exception e) {
                                            DebugLog.e(logTag, "create img is error:" + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        try {
                                            // A failed load passes null, which makes
                                            // saveShareImage fall back to the default cover and
                                            // default path.
                                            saveShareImage(null);
                                        } catch (Exception ex) {
                                            DebugLog.e(logTag, "create img is error:" + ex.getMessage());
                                        }
                                    }

                                });

                    }

                });
        subscriptions.add(subscription);
    }

    private boolean isImageReady() {
        return this.imageReady;
    }

    public void release() {
        // Pending work is cancelled before the recycle. loadDefaultBitmap decodes again if the
        // bitmap is used later.
        SubscriptionHolder subscriptions = this.subscriptions;
        // Both subscriptions, the cache check and the save, are held here, so unsubscribeAll stops
        // either one still pending.
        if (subscriptions != null) {
            subscriptions.unsubscribeAll();
        }
        BitmapUtils3.recycle(cachedBitmap);
    }

    private Bitmap loadDefaultBitmap() {
        // Decodes again when never loaded or already recycled by release.
        if ((cachedBitmap == null) || cachedBitmap.isRecycled()) {
            cachedBitmap = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), defaultImageRes);
        }
        return cachedBitmap;
    }


    private void saveShareImage(Bitmap data) throws Exception {

        subscription = Observable.just(data)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Void>() {
                    @Override
                    public Void call(Bitmap bitmap) {
                        // Uses the URL given to the most recent loadShareImage call, not the
                        // bitmap's own source.
                        String imgPath = buildCachePath(Md5Helper.getMd5(sourceUrl));
                        if (bitmap == null) {
                            // Fall back to the default cover, stored under the default path
                            bitmap = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), R.drawable.album_img_default);
                            imgPath = defaultImagePath;
                            // The default composite is written only once; if it already exists it
                            // is reused and nothing is composed.
                            if (isImageExists(imgPath)) {
                                imageReady = true;
                                if (DebugLog.DEBUG) {
                                    DebugLog.e(logTag, "img is exist:" + imgPath);
                                }
                                return null;
                            }
                        }
                        Bitmap result = composeShareImage(bitmap, loadDefaultBitmap());
                        // PNG keeps the transparent area around the envelope.
                        ImageUtil.saveBitmap(result, imgPath, Bitmap.CompressFormat.PNG);
                        // Only the composed result is recycled; the envelope stays
                        // cached for reuse until release.
                        BitmapUtils3.recycle(result);
                        if (DebugLog.DEBUG) {
                            DebugLog.e(logTag, "img save path:" + imgPath);
                        }

                        imageReady = true;
                        return null;
                    }
                })
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(logTag, "create img is error:" + throwable.getMessage());
                    }
                });

        subscriptions.add(subscription);
    }

    // Draws the cover into the inner area of the envelope, then the envelope on top of it
    private Bitmap composeShareImage(Bitmap src, Bitmap dst) {
        if ((src == null) || src.isRecycled()) {
            return null;
        } else if ((dst == null) || dst.isRecycled()) {
            return null;
        }
        // Inner square geometry scales from the envelope width; for a 117-pixel envelope it gives
        // innerSize 103, innerLeft 7 and innerTop 2, and for 200 pixels integer division gives
        // 176, 12 and 3.
        this.outerWidth = dst.getWidth();
        this.innerSize = this.outerWidth * 103 / 117;
        this.innerLeft = ((this.outerWidth - this.innerSize) / 2);
        this.innerTop = this.outerWidth * 2 / 117;
        if (DebugLog.DEBUG) {
            DebugLog.e(logTag, "[mOuterWidth=" + this.outerWidth + "/mInnerSize=" + this.innerSize + "/mInnerLeft=" + this.innerLeft + "/mInnerTop=" + this.innerTop + "]");
        }
        // The output matches the envelope size; the canvas is cleared so unpainted areas stay
        // transparent.
        Bitmap rr = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(rr);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect outputRect = new Rect(this.innerLeft, this.innerTop, this.innerLeft + this.innerSize, this.innerTop + this.innerSize);
        // The whole cover is scaled into the inner square first, so the envelope drawn next
        // overlays its edges.
        canvas.drawBitmap(src, srcRect, outputRect, null);
        Rect tmpOut = new Rect(0, 0, dst.getWidth(), dst.getHeight());
        canvas.drawBitmap(dst, tmpOut, tmpOut, null);
        return rr;
    }

    /**
     * A file counts as present only if it exists and SplashUtils.isValidImage accepts it.
     */
    private boolean isImageExists(String imgPath) {
        if (!FileUtils.exists(imgPath)) {
            return false;
        }
        return SplashUtils.isValidImage(imgPath);
    }

    private String buildCachePath(String imgName) {
        // An empty name falls back to the shared default file path.
        return !TextUtils.isEmpty(imgName) ? (cacheDir + imgName + ".png") : defaultImagePath;
    }
}
