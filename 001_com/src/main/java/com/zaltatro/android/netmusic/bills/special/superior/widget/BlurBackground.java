/*
 * Draws a blurred, dimmed copy of a host view's content behind that content. The host supplies
 * size, content drawing and invalidation through BlurSource. When the cache is dirty, draw()
 * starts a regeneration: the content is rendered into a small bitmap on the main thread, blurred
 * on the computation scheduler, and handed back on the main thread before the host is asked to
 * redraw. The matrix and bounds set while rendering are reused by draw() to scale the small
 * blurred bitmap back over the host's area. A failure at any stage records lastFailTime, which
 * blocks new attempts for five minutes.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.ImageUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 负责实现和显示bg背景模糊
 */
public class BlurBackground {

    /**
     * Supplies the content to blur and receives the redraw requests; onAttach is called on it
     * once, from the constructor.
     */
    private BlurSource host;

    /**
     * Owned result of the last blur. It is recycled and cleared by release(), and replaced on the
     * main thread when a new blur finishes.
     */
    private Bitmap blurredBitmap;
    private Subscription subscription;

    private Paint paint;
    private Matrix matrix;
    private RectF bounds;

    /**
     * True when the cached blur no longer matches the content; draw() consumes it by starting
     * generateBlur().
     */
    private boolean dirty = true;
    private boolean enabled = false;
    /**
     * Always true here, so draw() does nothing below SDK 20.
     */
    private boolean checkSdk = true;
    /**
     * Time of the last failed render or blur. It is zero until the first failure, so the first
     * expiry check lets generation run.
     */
    private long lastFailTime;

    public BlurBackground(BlurSource blurSource) {
        host = blurSource;
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(SkinEngine.createTintFilter(0xFF000000));
        bounds = new RectF();
        host.onAttach();
    }

    /**
     * Only a real change does anything. Disabling also cancels the pending blur and frees the
     * bitmap, and in either case the next draw regenerates.
     */
    public void setBlurEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            if (!enabled) {
                release();
            }
            this.enabled = enabled;
            dirty = true;
            host.invalidateView();
        }
    }

    public void invalidate() {
        this.dirty = true;
        host.invalidateView();
    }

    /**
     * 资源释放
     */
    private void release() {
        // Unsubscribing first stops a blur still in flight from delivering its bitmap after this
        // one is recycled.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    /**
     * 执行渲染并且模糊操作
     */
    private void generateBlur() {

        // Dropping the old result first means draw() shows nothing until the new bitmap arrives.
        release();

        // 主线程绘制缩略图，计算线程模糊，主线程回传结果
        subscription =
                Observable.just("")
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Object, Bitmap>() {
                            Bitmap render(Object value) {
                                Bitmap cache = null;
                                try {
                                    // Maps the source into a 130x130 bitmap. The translate and
                                    // scale below send a source point x to 15 + sX * x, so the
                                    // content fills 15..115 and leaves a 15-pixel border for the
                                    // blur to spread into; for a 500-pixel-wide source, sX = 0.2.
                                    int pad = 15;
                                    float sX = (100.f / host.getSourceWidth());
                                    float sY = (100.f / host.getSourceHeight());
                                    bounds.set(0, 0, host.getSourceWidth(), host.getSourceHeight());

                                    // The draw matrix is the inverse: bitmap u maps to (u - 15) /
                                    // sX, so u = 15 lands at 0 and u = 115 at the source width.
                                    // With sX = 0.2 the whole 130 pixels cover -75..575, which
                                    // draw() clips to bounds, and y is shifted down a further 3
                                    // pixels.
                                    matrix.reset();
                                    matrix.postScale(1 / sX, 1 / sY);
                                    matrix.postTranslate(-pad / sX, -pad / sY + 3.0f);

                                    cache = Bitmap.createBitmap(100 + 2 * pad, 100 + 2 * pad, Bitmap.Config.ARGB_4444);
                                    Canvas canvas = new Canvas(cache);
                                    canvas.translate(pad - (1 - sX) * (100 + 2 * pad) / 2, pad - (1 - sY) * (100 + 2 * pad) / 2);
                                    canvas.scale(sX, sY, (100 + 2 * pad) / 2, (100 + 2 * pad) / 2);
                                    host.drawContent(canvas);
                                    canvas.save();
                                } catch (Throwable e) {
                                    lastFailTime = System.currentTimeMillis();
                                }
                                return cache;
                            }

                            @Override
                            public Bitmap call(Object s) {
                                return render(s);
                            }
                        })
                        .observeOn(Schedulers.computation())
                        .map(new Func1<Bitmap, Bitmap>() {
                            Bitmap blur(Bitmap cache) {
                                if (cache == null) {
                                    return null;
                                }
                                // Below SDK 23 the blur comes from ImageUtil.fastBlur with 9
                                // instead of from RenderScript.
                                if (Build.VERSION.SDK_INT < 23) {
                                    return ImageUtil.fastBlur(cache, 9);
                                }
                                Bitmap blurredBitmap = null;
                                try {
                                    // The output starts as a copy of the input; the intrinsic
                                    // writes the radius-9 blur into tmpOut, which is then copied
                                    // back into it.
                                    blurredBitmap = Bitmap.createBitmap(cache);
                                    RenderScript rs = RenderScript.create(host.getContext());
                                    ScriptIntrinsicBlur input = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                    Allocation tmpIn = Allocation.createFromBitmap(rs, cache);
                                    Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);
                                    input.setRadius(9);
                                    input.setInput(tmpIn);
                                    input.forEach(tmpOut);
                                    tmpOut.copyTo(blurredBitmap);
                                } catch (Throwable e) {
                                    lastFailTime = System.currentTimeMillis();
                                }
                                return blurredBitmap;
                            }

                            @Override
                            public Bitmap call(Bitmap cache) {
                                return blur(cache);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Bitmap>() {
                            void onBlurred(Bitmap bitmap) {
                                // A null result also lands here and simply leaves nothing to draw.
                                blurredBitmap = bitmap;
                                host.invalidateView();
                            }

                            @Override
                            public void call(Bitmap bitmap) {
                                this.onBlurred(bitmap);
                            }
                        }, new Action1<Throwable>() {
                            public void onError(Throwable e) {
                                lastFailTime = System.currentTimeMillis();
                            }

                            @Override
                            public void call(Throwable throwable) {
                                this.onError(throwable);
                            }
                        });
    }

    private boolean isCacheExpired() {
        // True while fewer than five minutes have passed since the last failure, and draw() skips
        // regeneration then. With lastFailTime still zero, the difference is the full clock value,
        // so the result is false.
        return Math.abs(System.currentTimeMillis() - lastFailTime) < 1000 * 5 * 60;
    }

    public void draw(Canvas canvas) {
        if (checkSdk && Build.VERSION.SDK_INT < 20) {
            return;
        }

        if (enabled) {
            // dirty stays true while failures block regeneration, so a draw after the five minutes
            // retries.
            if (dirty && !isCacheExpired()) {
                generateBlur();
                dirty = false;
            }
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                //再进行一次灰色过滤
                canvas.saveLayerAlpha(bounds, 40, Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(blurredBitmap, matrix, paint);
                canvas.restore();
            }
        }
    }


    /**
     * Host contract: drawContent must draw at the reported width and height, because those sizes
     * set the scale factors. invalidateView is how a finished blur gets shown.
     */
    public interface BlurSource {
        void onAttach();

        void drawContent(Canvas canvas);

        void invalidateView();

        int getSourceWidth();

        int getSourceHeight();

        Context getContext();
    }

}
