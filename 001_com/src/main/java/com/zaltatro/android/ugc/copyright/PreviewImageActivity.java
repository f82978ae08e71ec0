package com.zaltatro.android.ugc.copyright;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.userCenter.photo.photogallery.TouchImageView;
import com.zaltatro.viper.R;

/**
 * Shows one picture the user picked for a complaint, full screen. Tapping it closes the screen;
 * the delete button closes it with RESULT_CODE and the picture's EXTRA_POSITION, so the complaint
 * page drops that picture.
 */
public class PreviewImageActivity extends DelegateActivity {
    public static final int REQUEST_CODE = 12;
    /** Differs from the picker's result code 22 that the complaint page also receives. */
    public static final int RESULT_CODE = 33;
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int position = getIntent().getIntExtra(EXTRA_POSITION, -1);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        TouchImageView imageView = new TouchImageView(this);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).error(R.drawable.kg_guest_photo_default).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView deleteButton = new TextView(this);
        deleteButton.setText(R.string.kg_preview_image_delete);
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        deleteButton.setPadding(padding, padding, padding, padding);
        root.addView(deleteButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE, new Intent().putExtra(EXTRA_POSITION, position));
                finish();
            }
        });

        setContentView(root);
    }
}
