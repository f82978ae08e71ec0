/*
 * A simpler full-screen viewer with no counter, saving or GIF handling. start passes a URL list
 * and a start index. onCreate reads the index, then initViews builds one TouchImageView per URL.
 * Each view loads its image as a bitmap no larger than the screen and goes to ViewPagerAdapter.
 * Tapping any image reaches onClick, which closes the activity.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ViewPagerAdapter;
import com.zaltatro.android.userCenter.photo.photogallery.TouchImageView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends DelegateActivity implements View.OnClickListener {
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_IMAGES = "extra_images";
    private ViewPager viewPager;

    public static void start(Context context, int currentItem, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(PreviewActivity.EXTRA_POSITION, currentItem);
        intent.putStringArrayListExtra(PreviewActivity.EXTRA_IMAGES, imageUrls);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_dynamic_preview_activity);

        // Must be read before initViews, which uses it to pick the first page; it defaults to 0.
        initialPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        initViews();
    }

    private int initialPosition;
    private ArrayList<String> imageUrls;
    private ViewPagerAdapter adapter;

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.kg_preview_page);
        // Sizes the adjustStatusBar view to the status bar height so content sits below it.
        DisplayUtils.setStatusBarHeight(findViewById(R.id.adjustStatusBar), this);

        imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGES);

        // Without a URL list, the pager is left with no adapter and nothing is shown.
        if (imageUrls == null) {
            return;
        }

        // Screen size is passed to override below, so each decoded bitmap is bounded by the screen
        // dimensions.
        int screenWidth = DeviceUtils.getScreenWidth(this);
        int screenHeight = DeviceUtils.getScreenHeight(this);

        List<View> layoutParamses = new ArrayList<>();

        for (String url : imageUrls) {
            final TouchImageView imageView = new TouchImageView(this);
            // -1, -1 are MATCH_PARENT for width and height, so each image fills its page.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .override(screenWidth, screenHeight)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object obj, GlideAnimation glideAnimation) {
                            showBitmap((Bitmap) obj, glideAnimation);
                        }

                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);
                        }

                        // A failed load shows the default picture in place of the image.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            imageView.setImageResource(R.drawable.kg_guest_photo_default);
                        }
                    });

            // Every image shares this activity as listener, so a tap on any page reaches onClick.
            imageView.setOnClickListener(this);

            layoutParamses.add(imageView);
        }

        adapter = new ViewPagerAdapter(layoutParamses);
        viewPager.setAdapter(adapter);
        // An out-of-range index leaves the pager on its first page.
        if (initialPosition >= 0 && initialPosition < adapter.getCount()) {
            viewPager.setCurrentItem(initialPosition);
        }
    }

    @Override
    protected void onDestroy() {
        // Only defers to the superclass; nothing extra is released here.
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        finish();
    }
}
