/*
 * Builds a blurred copy of the current primary or secondary skin drawable, either directly or in
 * the background. loadAsync runs getBlurredSkin on the io scheduler, then switches to the main
 * thread to hand the result, tagged with the caller's requestId, to a weakly held callback. If
 * that callback has been collected, the result is dropped. A skin that is not a BitmapDrawable is
 * first drawn into a 300x300 bitmap before blurring.
 */
package com.zaltatro.framework.skinblur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.skinpro.manager.SkinManager;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用于异步加载皮肤虚化图
 */
public class BlurredSkinLoader {

    /**
     * requestId is passed back untouched so a caller issuing several loads can match each result
     * to its request.
     */
    public void loadAsync(final boolean primary, final int requestId, final LoadCallback callback) {
        final WeakReference<LoadCallback> callbackReference = new WeakReference<>(callback);
        // just(null) emits exactly one item, so the map step runs the blur once, on an io thread
        // rather than the caller's.
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Drawable>() {
            @Override
            public Drawable call(Object ignored) {
                return BlurredSkinLoader.this.getBlurredSkin(primary);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Drawable>() {
            @Override
            public void call(Drawable drawable) {
                // 回调只弱引用持有，避免泄漏调用方
                LoadCallback cb = callbackReference.get();
                // A collected callback simply receives nothing; no error is raised.
                if (cb != null) {
                    cb.onLoaded(requestId, drawable);
                }
            }
        });
    }

    public Drawable getBlurredSkin(boolean primary) {
        Drawable skin = null;
        if (primary) {
            skin = SkinManager.getInstance().getPrimaryDrawable();
        } else {
            skin = SkinManager.getInstance().getSecondaryDrawable();
        }
        if (skin != null) {
            Bitmap skinBitmap;
            if (skin instanceof BitmapDrawable) {
                skinBitmap = ((BitmapDrawable) skin).getBitmap();
            } else {
                // The drawable is drawn with its current bounds onto a fixed 300x300 ARGB canvas,
                // so only what those bounds cover appears.
                skinBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(skinBitmap);
                skin.draw(canvas);
            }
            Bitmap blurredSkinBitmap = BitmapBlur.blur(KGCommonApplication.getContext(), skinBitmap, 300);
            skin = new BitmapDrawable(KGCommonApplication.getContext().getResources(), blurredSkinBitmap);
        }
        // When the skin manager returns no drawable, null is returned and an async callback
        // receives null.
        return skin;
    }

    public static interface LoadCallback {
        void onLoaded(int requestId, Drawable drawable);
    }
}
