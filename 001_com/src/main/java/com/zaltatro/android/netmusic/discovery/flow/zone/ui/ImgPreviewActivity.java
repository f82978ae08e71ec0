/*
 * Full-screen image gallery that can save the current picture to the public Pictures folder. A
 * start method puts image paths and a start index into the intent. onCreate then builds one
 * inflated page per path, loads each through Glide, and hands the pages to ViewPagerAdapter. GIFs
 * are animated, with a static-bitmap fallback. The shared field currentIndex is set by
 * onPageSelected, read by the GIF loader to decide playback, and read by saveImage to pick which
 * URL to download, copy and announce to the media scanner.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.widget.PreviewViewPager;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ViewPagerAdapter;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.viper.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏图片预览页，支持左右翻页，并可将当前图片保存到系统相册
 */
public class ImgPreviewActivity extends DelegateActivity implements ViewPager.OnPageChangeListener {
    /**
     * Intent keys written by both start methods and read back in initPages.
     */
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_IMAGES = "extra_images";
    /**
     * Same order as pageViews: index i here is the URL shown on page i.
     */
    ArrayList<String> imageUrls;

    /**
     * Created in onCreate before initPages, because loadImage uses it for every page.
     */
    RequestManager requestManager;

    private PreviewViewPager viewPager;
    private ImageButton saveButton;
    private TextView positionText;
    private ViewPagerAdapter adapter;
    /**
     * Every page is inflated up front, one per URL, and never recycled.
     */
    List<View> pageViews = new ArrayList<>();
    private int currentIndex;
    /**
     * Assigned in onCreate; it is read only inside the save callback, which runs after a button
     * click.
     */
    private String picturesDir;

    /**
     * Maps each item to its getPath() value, so position indexes that path list.
     */
    public static void start(Context context, int position, List<ImageItem> imageItems) {
        Intent intent = new Intent(context, ImgPreviewActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        ArrayList<String> imageUrls = new ArrayList<>();
        for (ImageItem imageItem : imageItems) {
            imageUrls.add(imageItem.getPath());
        }
        intent.putStringArrayListExtra(EXTRA_IMAGES, imageUrls);
        context.startActivity(intent);
    }

    public static void start(Context context,
                             ArrayList<String> imageUrlList,
                             int position) {
        Intent intent = new Intent(context, ImgPreviewActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putStringArrayListExtra(EXTRA_IMAGES, imageUrlList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for an edge-to-edge preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.kg_flow_zone_preview_activity);

        viewPager = (PreviewViewPager) findViewById(R.id.view_pager_photo_gallery);
        saveButton = (ImageButton) findViewById(R.id.btnSave);
        positionText = (TextView) findViewById(R.id.tvPos);
        requestManager = Glide.with(this);

        initPages();

        // Base for saved copies; saveImage appends "/viper/" plus a generated file name.
        picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    private void initPages() {
        //初始的展示位置
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGES);

        // Loading starts for every URL at once, not lazily as pages are shown.
        for (String url : imageUrls) {
            View page = getLayoutInflater().inflate(R.layout.kg_user_center_photo_gallery_item, null);

            final ImageView imageView = (ImageView) page.findViewById(R.id.kg_image_view_photo_gallery_item);

            final LoadingImageView loadingView = (LoadingImageView) page.findViewById(R.id.loading_progress);

            // Black fill stays until a Glide callback replaces it with the image or the default
            // picture.
            imageView.setImageDrawable(new ColorDrawable(Color.BLACK));

            // Tapping the picture itself closes the preview.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            pageViews.add(page);
            loadImage(imageView, url, loadingView);
        }

        adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // Out-of-range index example: 3 images with position 5. The pager stays on page 0,
        // currentIndex stays 0 and the counter text is left as laid out.
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position);
            currentIndex = position;
            // One-based counter: position 2 of 5 images shows "3/5".
            positionText.setText((currentIndex + 1) + "/" + imageUrls.size());
        }
        // Registered after setCurrentItem, so the initial jump does not go through onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    private void saveImage() {
        // The URL is fixed at click time, so paging while the download runs does not change what
        // gets saved.
        final String url = imageUrls.get(currentIndex);

        if (DebugLog.isDebug) {
            DebugLog.log("david", "onSaveClick: " + url);
        }

        //下载原图文件后复制到系统相册目录
        requestManager.load(url).downloadOnly(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                onFileReady((File) resource, glideAnimation);
            }

            public void onFileReady(File resource, GlideAnimation<? super File> glideAnimation) {
                if (DebugLog.isDebug) {
                    DebugLog.log("david", "onResourceReady: " + resource.getAbsolutePath());
                }

                // Builds a unique name from the clock and the URL's extension. For example, a
                // ".gif" URL at millis 12345 gives picturesDir + "/viper/kg_12345.gif".
                String path = picturesDir + "/viper/kg_" + System.currentTimeMillis() + "." + FileUtils.getExtension(url);

                boolean copied = copyFile(resource.getAbsolutePath(), path);

                if (copied) {
                    //触发文件刷新服务，这样相册就可以看到了
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
                    showSuccessedToast("已保存到系统相册");
                } else {
                    showFailToast("保存失败");
                }
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        //恢复动画
        ImageView imageView = (ImageView) pageViews.get(position).findViewById(R.id.kg_image_view_photo_gallery_item);
        if (imageView.getDrawable() instanceof Animatable) {
            ((Animatable) imageView.getDrawable()).start();
        }

        //前一个停止动画
        ImageView imageView1 = (ImageView) pageViews.get(currentIndex).findViewById(R.id.kg_image_view_photo_gallery_item);
        if (imageView1.getDrawable() instanceof Animatable) {
            ((Animatable) imageView1.getDrawable()).stop();
        }

        currentIndex = position;

        positionText.setText((currentIndex + 1) + "/" + imageUrls.size());
    }

    /**
     * No-op required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * No-op required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 加载图片，动图与普通图片分别处理
     *
     * @param imageView   显示图片的控件
     * @param url         图片地址
     * @param loadingView 加载中的提示控件
     */
    private void loadImage(final ImageView imageView, final String url, final LoadingImageView loadingView) {
        // Shown here and hidden by whichever success or failure callback runs last.
        loadingView.setVisibility(View.VISIBLE);

        // The GIF branch is chosen from the URL string alone.
        if (LoadingStateUtil.isGif(url)) {
            final DrawableTypeRequest requestBuilder = requestManager.load(url);
            // Decodes as an animated GifDrawable, caching only the transformed result on disk and
            // bypassing the memory cache.
            requestBuilder.asGif()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .error(R.drawable.kg_guest_photo_default)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            showDrawable((GifDrawable) resource, glideAnimation);
                        }

                        public void showDrawable(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                            if (resource != null) {
                                imageView.setImageDrawable(resource);
                                //只有当前页才播放动画
                                if (url.equals(imageUrls.get(currentIndex))) {
                                    resource.start();
                                }

                                loadingView.setVisibility(View.GONE);
                            } else {
                                imageView.setImageResource(R.drawable.kg_guest_photo_default);
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            //动图加载失败后改为按静态图片加载
                            requestBuilder.asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                            showBitmap((Bitmap) resource, glideAnimation);
                                        }

                                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            imageView.setImageBitmap(resource);

                                            loadingView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            imageView.setImageResource(R.drawable.kg_guest_photo_default);

                                            loadingView.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
        } else {
            // Non-GIF images are decoded as full-colour ARGB_8888 bitmaps.
            requestManager.load(url).asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            showBitmap((Bitmap) resource, glideAnimation);
                        }

                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);

                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.kg_guest_photo_default);

                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Returns false if the source is missing, is a directory, or any step throws. Otherwise it
     * creates the destination's folders and file when absent, then streams the bytes across in 5
     * KB chunks and returns true.
     */
    public static boolean copyFile(String source, String dest) {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            File orig = new FileHelper2(source);
            File dst = new FileHelper2(dest);

            if (!orig.exists() || orig.isDirectory()) {
                return false;
            }

            if (orig.isDirectory()) {
                return false;
            } else {
                // An existing destination is opened for writing and overwritten, not appended to.
                if (!dst.exists()) {
                    ensureParentDir(dest);
                    dst.createNewFile();
                }

                is = new BufferedInputStream(new FileInputStream(orig));
                os = new BufferedOutputStream(new FileOutputStream(dst));

                // 5 * 1024 = 5120-byte buffer; each write copies only the len bytes that read
                // actually filled.
                byte[] buf = new byte[5 * 1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                // Pushes buffered bytes to the file before the streams are closed in finally.
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close errors are only printed; they do not change the returned result.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Only acts when the file does not exist yet; mkdirs creates every missing folder in the
     * chain, for example both Pictures and viper.
     */
    private static void ensureParentDir(String path) {
        File file = new FileHelper2(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
    }
}
