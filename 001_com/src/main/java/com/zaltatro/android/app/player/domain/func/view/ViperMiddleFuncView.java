/*
 * Lays out the middle of the player screen, inflated from a layout: an album cover over a black
 * disk, song and singer names, and a like button. The cover and disk sizes are computed once from
 * the screen width and forced onto both images on every global layout pass. Callers set the cover
 * bitmap and one click listener shared by the like button and the singer name.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.viper.R;

public class ViperMiddleFuncView extends PercentRelativeLayout {

    private KGCornerImageView albumImage;
    private ImageView blackDiskImage;
    private KGMarqueeTextView3 songNameView;
    private TextView singerNameView;
    private ScaleAnimatorImageView likeBtn;

    /**
     * Set to false when the screen is too narrow to leave any gap beside the cover.
     */
    boolean hasRoomForAlbum = true;
    private float minGapWidth;
    private float maxGapWidth;


    private Context context;

    public ViperMiddleFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViperMiddleFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.viper_player_middle_layout, this, true);
        // Stored before initViews, which reads display metrics through it.
        this.context = context;
        initViews();
    }

    private void initViews() {
        albumImage = findViewById(R.id.album_image);
        blackDiskImage = findViewById(R.id.viper_album_black_disk);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        // 专辑图与黑胶的尺寸按屏幕宽度比例计算
        int diskAreaWidth = width - 120;
        // Example: a screen 1080 px wide gives an area of 960, a cover of 960*560/720 = 746 after
        // integer division, and a disk of 960*480/720 = 640.
        final int albumSize = diskAreaWidth * 560 / 720;
        final int blackDiskSize = diskAreaWidth * 480 / 720;

        // Same example: the gap is 1080 - 746 - 120 = 214.
        int gapWidth = width - albumSize - 120;
        // A gap of zero or less sets both gap widths to zero.
        if (gapWidth <= 0) {
            minGapWidth = maxGapWidth = 0;
            hasRoomForAlbum = false;
        } else {
            if (gapWidth < minGapWidth) {
                minGapWidth = gapWidth;
            } else if (gapWidth < maxGapWidth) {
                this.maxGapWidth = gapWidth;
            }
        }

        // The listener stays registered, so every layout pass applies the size again; the cast
        // requires the image's layout params to be FrameLayout params.
        albumImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) albumImage.getLayoutParams();
                params.width = albumSize;
                params.height = albumSize;
                albumImage.setLayoutParams(params);
            }
        });

        // Same approach for the disk, with its own fixed size.
        blackDiskImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blackDiskImage.getLayoutParams();
                params.width = blackDiskSize;
                params.height = blackDiskSize;
                blackDiskImage.setLayoutParams(params);
            }
        });

        songNameView = findViewById(R.id.player_song_name);
        singerNameView = findViewById(R.id.player_singer_name);
        likeBtn = findViewById(R.id.player_like_btn);

    }

    public void setAlbumImage(Bitmap bitmap) {
        // A null image view is skipped, and an OutOfMemoryError thrown while setting the bitmap is
        // caught and printed.
        try {
            if (albumImage != null) {
                albumImage.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void setMiddleFunClickListener(OnClickListener listener) {
        // The like button takes the listener through its own setClickListener; the song name view
        // gets no listener.
        likeBtn.setClickListener(listener);
        singerNameView.setOnClickListener(listener);
    }
}
