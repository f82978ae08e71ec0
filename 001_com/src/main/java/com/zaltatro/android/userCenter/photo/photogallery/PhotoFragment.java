/*
 * Shows one gallery page, looking up its photo by index in the shared PhotoDataSource when the
 * view is created. Size suffixes are stripped from the URL, and Glide loads it either as an
 * animated GIF, falling back to a still bitmap if GIF decoding fails, or as an ARGB_8888 bitmap. A
 * spinner shows until the image or the default photo arrives. setUserVisibleHint starts the
 * animation when the page becomes visible and stops it when it leaves, and tapping the image or
 * its background closes the activity.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.viper.R;

public class PhotoFragment extends AbsFrameworkFragment {
    /**
     * Index into PhotoDataSource's list, read from the arguments in onCreate; stays 0 when no
     * arguments were set.
     */
    private int position;
    private ImageView imageView;
    private LoadingImageView loadingView;
    private RelativeLayout container;
    /**
     * Stripped URL of the displayed photo, used for the GIF check.
     */
    private String currentUrl;

    /**
     * Stores only the index, so the page shows whatever item sits at that position when its view
     * is built.
     */
    public static PhotoFragment newInstance(int position) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt(PhotoGalleryActivity.EXTRA_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(PhotoGalleryActivity.EXTRA_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_user_center_photo_gallery_item, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 图片
        imageView = (ImageView) view.findViewById(R.id.kg_image_view_photo_gallery_item);
        // 加载中.
        loadingView = (LoadingImageView) view.findViewById(R.id.loading_progress);
        // 背景.
        container = (RelativeLayout) view.findViewById(R.id.relative_layout_photo_item);

        // Tapping the background or the image closes the whole gallery activity.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // A null item means the index is past the current list end. The spinner stays and the
        // image is hidden, and nothing here retries, so the page stays that way until the adapter
        // rebuilds the fragment.
        final PhotoItem item = PhotoDataSource.getInstance().getPhoto(position);
        if (item == null) {
            loadingView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            String url = item.getUrl();
            // Each listed size suffix is removed with its extension, e.g. ".../p_200x200.jpg"
            // becomes ".../p". The checks are independent, so every listed suffix present is
            // removed.
            if (url.contains("_225x170.jpg")) {
                url = url.replace("_225x170.jpg", "");
            }
            if (url.contains("_225x170.png")) {
                url = url.replace("_225x170.png", "");
            }
            if (url.contains("_200x200.jpg")) {
                url = url.replace("_200x200.jpg", "");
            }
            if (url.contains("_160x160.jpg")) {
                url = url.replace("_160x160.jpg", "");
            }
            currentUrl = url;
            // The GIF path is taken when LoadingStateUtil.isGif accepts the stripped URL; any
            // other URL loads as a plain bitmap.
            if (LoadingStateUtil.isGif(currentUrl)) {
                try {
                    // Kept in a final local so the failure callback can reuse the same request for
                    // a bitmap retry.
                    final DrawableTypeRequest<String> request = Glide
                            .with(this)
                            .load(url);
                    // GIFs are cached on disk as decoded results and skip the memory cache; the
                    // error drawable is the default photo.
                    request.asGif()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(true)
                            .error(R.drawable.kg_guest_photo_default)
                            .into(new SimpleTarget<GifDrawable>() {
                                @Override
                                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                                    loadingView.setVisibility(View.GONE);
                                    imageView.setImageDrawable(resource);
                                    if (imageView.getDrawable() instanceof Animatable) {
                                        // Pages the pager keeps alive off-screen are not
                                        // user-visible, so their animation stops at once and only
                                        // the visible page animates.
                                        if (!getUserVisibleHint()) {
                                            ((Animatable) imageView.getDrawable()).stop();
                                        } else {
                                            ((Animatable) imageView.getDrawable()).start();
                                        }
                                    } else {
                                        // If the drawable that was set is not Animatable, the
                                        // default photo is shown instead.
                                        loadingView.setVisibility(View.GONE);
                                        imageView.setImageResource(R.drawable.kg_guest_photo_default);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // GIF decoding failed: retry the same request as a still
                                    // bitmap cached from source, and show the default photo if
                                    // that fails too.
                                    request.asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    loadingView.setVisibility(View.GONE);
                                                    imageView.setImageBitmap(resource);
                                                }

                                                @Override
                                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                    loadingView.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.drawable.kg_guest_photo_default);
                                                }
                                            });
                                }
                            });
                } catch (OutOfMemoryError oom) {
                    // Catches OutOfMemoryError thrown by this call and shows the default photo in
                    // place of the spinner.
                    oom.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.kg_guest_photo_default);
                }

            } else {
                try {
                    // Non-GIF images decode as ARGB_8888 bitmaps; either outcome hides the
                    // spinner.
                    Glide.with(this)
                            .load(url)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    loadingView.setVisibility(View.GONE);
                                    imageView.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    loadingView.setVisibility(View.GONE);
                                    imageView.setImageResource(R.drawable.kg_guest_photo_default);
                                }
                            });
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.kg_guest_photo_default);
                }

            }
        }
    }

    /**
     * The pager can call this before onViewCreated. The null and isShown checks skip the work
     * until the image view exists and is displayed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (imageView != null && imageView.isShown()) {
            Drawable drawable = imageView.getDrawable();
            // Only animated drawables are affected; still bitmaps return here.
            if (!(drawable instanceof Animatable)) {
                return;
            }
            Animatable animatable = (Animatable) drawable;
            // The isRunning checks keep a running animation from restarting and skip stopping one
            // that is already stopped.
            if (isVisibleToUser) {
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            } else {
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }
}
