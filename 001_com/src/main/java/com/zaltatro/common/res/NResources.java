/*
 * Loads drawables for views off the main thread and posts them to the main looper, where they
 * become a view's background or an ImageView's image. Each request is keyed by slot (background or
 * src) plus the view's hashCode. A new request for the same view and slot therefore cancels the
 * pending one through pendingTasks. A LoadTask gets the drawable from app resources, a named skin
 * resource or a skin page and posts it. If an existing file path was given, it then decodes that
 * file at the view's size and posts the result as a second layer.
 */
package com.zaltatro.common.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.BitmapUtils3;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 集中处理图片资源加载的job
 */
public class NResources {
    private boolean destroyed = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayMap<String, CancellableTask> pendingTasks= new ArrayMap<>();
    /**
     * With an unbounded queue the pool never grows past its single core thread, so loads run one
     * at a time in submit order.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());


    private NResources() {
    }

    private static class SingletonHolder {
        private static final NResources instance = new NResources();
    }

    public static NResources getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 设置原生资源
     */
    public void setBackground(View view, int resId) {
        // An empty file path makes hasFileLayer false in LoadTask, so only the resource drawable
        // is applied.
        setBackgroundFile(view, "", resId);
    }

    public void setBackgroundFile(View view, String filePath, int resId) {
        // The key for a view whose hashCode is 12345 is "Background@12345". Background requests
        // for the same view replace each other, but they never replace its src requests.
        submit(new Request(SKEY_BACK + view.hashCode(), view, resId, filePath));
    }

    public void setBackgroundSkin(View view, SkinPage skin) {
        submit(new Request(SKEY_BACK + view.hashCode(), view, skin));
    }

    public void setImage(ImageView view, int resId) {
        setImageFile(view, "", resId);
    }

    public void setImageFile(ImageView view, String filePath, int resId) {
        submit(new Request(SKEY_SRC + view.hashCode(), view, resId, filePath));
    }

    /**
     * The key argument becomes the request's skinName, which is later passed to
     * SkinEngine.getDrawable together with resId.
     */
    public void setImageSkin(ImageView view, String key, int resId) {
        submit(new Request(SKEY_SRC + view.hashCode(), view, key, resId));
    }

    /**
     * Synchronized because LoadTask removes its entry from pendingTasks on a worker thread under
     * the same lock.
     */
    private synchronized void submit(Request request) {
        if (destroyed)
            return;

        String key = request.key;
        CancellableTask oldJob = pendingTasks.get(key);
        if (oldJob != null) {
            // Cancelling the old LoadTask also cancels its DrawableSetter if one exists. A post
            // already queued for the old load then does nothing and cannot overwrite the newer
            // result.
            oldJob.cancel();
        }

        LoadTask loadJob = new LoadTask(request);
        pendingTasks.put(key, loadJob);
        executor.execute(loadJob);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayType {}

    private static final String SKEY_BACK = "Background@";
    private static final String SKEY_SRC = "Src@";

    static class Request {
        String key;
        WeakReference<View> viewRef;
        // 0: 资源id, 1: 皮肤资源, 2: 皮肤实体
        int type = 0;
        int resId;
        String skinName;
        String filePath;
        SkinPage skinEntity;


        /**
         * Shared by the public constructors. The view is held weakly, so a queued request does not
         * keep a detached view alive.
         */
        private Request(String key, View view, int type) {
            this.key = key;
            viewRef = new WeakReference<>(view);
            this.type = type;
        }

        public Request(String key, View view, int resId, String filePath) {
            this(key, view, 0);
            this.resId = resId;
            this.filePath = filePath;
        }

        public Request(String key, View view, String skinName, int resId) {
            this(key, view, 1);
            this.resId = resId;
            this.skinName = skinName;
        }

        public Request(String key, View view, SkinPage skin) {
            this(key, view, 2);
            this.skinEntity = skin;
        }
    }

    interface CancellableTask extends Runnable {
        void cancel();
    }

    private class DrawableSetter implements CancellableTask {
        private WeakReference<View> viewRef;
        private Drawable drawable;
        // 0: 设置背景, 1: 设置ImageView图片
        private @DisplayType int displayType = 0;
        /**
         * Volatile because cancel() is called from the submitting thread while run() executes on
         * the main thread.
         */
        private volatile boolean cancelled = false;

        public void setTarget(WeakReference<View> viewRef, Drawable drawable) {
            this.viewRef = viewRef;
            this.drawable = drawable;
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        @Override
        public void run() {
            if (cancelled)
                return;

            View view = viewRef.get();
            // Checked again after the view is fetched, so a cancel that arrives between the two
            // checks still suppresses the update.
            if (view != null && !cancelled) {
                switch (displayType) {
                    case 0:
                        view.setBackgroundDrawable(drawable);
                        break;
                    case 1:
                        // A src request on a view that is not an ImageView is silently ignored.
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable(drawable);
                        }
                        break;
                }
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

    }

    private class LoadTask implements CancellableTask {
        private volatile boolean cancelled = false;
        /**
         * Created at the start of run() so that cancel() from another thread can reach the setter
         * once it exists.
         */
        private volatile DrawableSetter applier;
        private Request request;

        public LoadTask(Request request) {
            this.request = request;
        }

        @Override
        public void run() {
            String key = request.key;

            // The file layer is used only when the path is non-empty and the file exists at this
            // moment.
            boolean hasFileLayer = !TextUtils.isEmpty(request.filePath) && new File(request.filePath).exists();

            View view = request.viewRef.get();
            Drawable drawable = null;
            Bitmap fileBitmap = null;
            applier = new DrawableSetter();

            // The display type is taken from the key prefix: "Src@" keys set the image (1),
            // everything else sets the background (0).
            applier.setDisplayType(key.startsWith(SKEY_SRC) ? 1 : 0);
            try {

                if (!cancelled) {
                    switch (request.type) {
                        case 0:
                            Context context = KGCommonApplication.getContext();
                            drawable = context.getResources().getDrawable(request.resId);
                            break;
                        case 1:
                            drawable = SkinEngine.getInstance().getDrawable(request.skinName, request.resId);
                            break;
                        case 2:
                            drawable = SkinEngine.getInstance().getPageBackground(request.skinEntity);
                            break;
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Without a file layer the result is posted even when it is null, which clears the
            // view. With a file layer, only a non-null drawable is posted, as a placeholder before
            // the file bitmap.
            if ((!hasFileLayer || drawable != null) && !cancelled) {
                applier.setTarget(request.viewRef, drawable);
                mainHandler.post(applier);
            }

            if (hasFileLayer && !cancelled && view != null) {
                // The view's current width and height are passed as the decode target size. A view
                // that has not been laid out yet reports 0 for both.
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                fileBitmap = BitmapUtils3.decodeBitmapFile(request.filePath, viewWidth, viewHeight);
            }

            if (fileBitmap != null && !fileBitmap.isRecycled() && !cancelled) {
                applier.setTarget(request.viewRef, new BitmapDrawable(fileBitmap));
                mainHandler.post(applier);
            }

            synchronized (NResources.this) {
                // An entry is removed only if it is still this task. If a newer task has replaced
                // it under the same key, removing it would lose that task's cancel handle.
                if (pendingTasks.get(key) == this)
                    pendingTasks.remove(key);
            }

        }

        @Override
        public void cancel() {
            cancelled = true;
            if (applier != null)
                applier.cancel();
        }
    }
}
