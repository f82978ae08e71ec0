/*
 * Lets the user pick a video cover. A strip of ten square thumbnails, taken at tenths of the
 * video's length, sits under a TextureView where a MediaPlayer shows the video paused. Drags
 * reported through TouchPositionRelativeLayout and clicks on thumbnails both go through
 * selectPosition, which moves the cover square over the strip, seeks the player and shows that
 * slot's cached bitmap. Each thumbnail comes from VideoFrameUtil.loadFrame, or else is decoded by
 * a MediaMetadataRetriever on an io thread, and is kept in mBitmapCache by slot. Confirming copies
 * the TextureView's current frame into VideoFrameUtil.frameBitmap, posts CoverSelectedEvent and
 * finishes.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.netmusic.discovery.video.media.CloseVideoPageEvent;
import com.zaltatro.android.netmusic.discovery.video.media.VideoFrameUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditVideoCoverActivity extends KGSwipeBackActivity
    implements TextureView.SurfaceTextureListener, TouchPositionRelativeLayout.PositionListener {

  private ImageView mCoverImageView;
  private View mTitleBar;
  private TextView mTitleTextView;
  private TextView mPublicText;
  private HorizontalScrollView mThumbnailScrollView;
  private LinearLayout mThumbnailContainer;
  private MediaPlayer mediaPlayer;
  private TouchPositionRelativeLayout mScrollImageLayout;
  private TextureView mMp4TextureView;
  /**
   * Maps a slot index (0 to 9) to its thumbnail bitmap. Both branches of loadThumbnail fill it,
   * and every reader skips entries that have been recycled.
   */
  private HashMap<Integer, Bitmap> mBitmapCache = new HashMap<>();
  /**
   * -1 matches no slot, so the first selection always seeks and refreshes the cover image.
   */
  private int mCurrentSelectedPosition = -1;
  /**
   * One tenth of the screen width, so ten square thumbnails fill the strip exactly; a 1080 px
   * screen gives 108 px.
   */
  private int mThumbnailWidth;
  private VideoItem mVideoInfo;
  private ImageButton mTitleBackButton;
  /**
   * Video length in milliseconds. Thumbnail times are multiplied by 1000 for getFrameAtTime, which
   * takes microseconds, and seek targets go straight to MediaPlayer.seekTo.
   */
  private long mDuration;
  private MediaMetadataRetriever mMediaMetadataRetriever;
  /**
   * Kept so onSurfaceTextureDestroyed can release the Surface built around the TextureView's
   * SurfaceTexture.
   */
  private Surface mSurface;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.kg_edit_video_cover_fragment_layout);
    // initViews must run before the retriever setup and addThumbnails. It reads mVideoInfo and
    // mDuration from the intent and sets the thumbnail width, and both later steps depend on
    // these.
    initTitleBar();
    initViews();
    mMediaMetadataRetriever = new MediaMetadataRetriever();
    // With an empty path only a toast is shown. The retriever gets no data source, but the
    // thumbnail strip is still built.
    if (TextUtils.isEmpty(mVideoInfo.getPath())) {
      showToast("视频播放错误，文件不存在");
    } else {
      mMediaMetadataRetriever.setDataSource(mVideoInfo.getPath());
    }
    addThumbnails();
  }

  private void initTitleBar() {
    mTitleBar = findViewById(R.id.common_title_bar);
    mTitleTextView = (TextView) findViewById(R.id.common_title_bar_text);
    mPublicText = (TextView) findViewById(R.id.next_text);
    mTitleBackButton = (ImageButton) findViewById(R.id.common_title_bar_btn_back);
    mTitleTextView.setText("编辑封面");
    DisplayUtils.fitStatusBar(mTitleBar, getActivity());
    mTitleBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    mPublicText.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // The cover is whatever frame the TextureView shows at this moment, not a cached
        // thumbnail. It is stored in the static field before the event is posted, so it is already
        // in place when the event is handled.
        VideoFrameUtil.frameBitmap = mMp4TextureView.getBitmap();
        EventBus.getDefault().post(new CoverSelectedEvent(true));
        EditVideoCoverActivity.this.finish();
      }
    });
  }

  private void initViews() {
    // Expects a Serializable VideoItem under "video"; all later steps read mVideoInfo.
    mVideoInfo = (VideoItem) getIntent().getSerializableExtra("video");
    mDuration = mVideoInfo.getDuration();
    mCoverImageView = (ImageView) findViewById(R.id.cover_scroll_image_view);
    mThumbnailWidth = DisplayUtils.getScreenWidth(getActivity()) / 10;
    mThumbnailScrollView = (HorizontalScrollView) findViewById(R.id.video_img_horizontalscrollview);
    mThumbnailContainer = (LinearLayout) findViewById(R.id.video_img_container);
    mScrollImageLayout = (TouchPositionRelativeLayout) findViewById(R.id.scroll_image_layout);
    mScrollImageLayout.setPositionListener(this);
    mMp4TextureView = (TextureView) findViewById(R.id.edit_cover_texture_view);
    mMp4TextureView.setSurfaceTextureListener(this);
    // The cover square starts over slot 0, at the strip's left edge.
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(mThumbnailWidth, mThumbnailWidth);
    layoutParams.leftMargin = 0;
    mCoverImageView.setLayoutParams(layoutParams);
  }

  /**
   * Slot i gets the time mDuration / 10 * i, so for a 60000 ms video slot 3 is at 18000 ms. The
   * division comes first and drops the remainder, so a 60005 ms video still gives 18000 here,
   * while selectPosition gives 18001 because it multiplies first.
   */
  private void addThumbnails() {
    for (int i = 0; i < 10; i++) {
      mThumbnailContainer.addView(
          createThumbnail(mDuration / 10 * i, i));
    }
  }

  private ImageView createThumbnail(long time, final int index) {
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(mThumbnailWidth,
            mThumbnailWidth);
    final ImageView imageView = new CoverColorImageView(getActivity());
    imageView.setLayoutParams(layoutParams);
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setOnClickListener(mThumbnailClickListener);
    // The tag holds the slot index that the shared click listener reads back.
    imageView.setTag(index);
    loadThumbnail(imageView,time,  index);
    return imageView;
  }

  private View.OnClickListener mThumbnailClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Shows the cached frame at once, then selectPosition snaps the square onto the slot. If the
      // slot is already selected, selectPosition only moves the square and does not seek.
      int position = (int) v.getTag();
      if (mBitmapCache.get(position) != null) {
        if (!mBitmapCache.get(position).isRecycled()) {
          mCoverImageView.setImageBitmap(mBitmapCache.get(position));
        }
      }
      selectPosition(0, position);
    }
  };


  // A non-zero margin follows the finger; zero snaps the cover to the thumbnail at position.
  private void selectPosition(int rightMargin, int position) {
    if (rightMargin != 0) {
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(mThumbnailWidth,
              mThumbnailWidth);
      // Stops the square's left edge at the last slot. With 108 px thumbnails, any margin of 972
      // or more becomes 972.
      if (rightMargin >= (mThumbnailWidth * 9)) {
        layoutParams.leftMargin = mThumbnailWidth * 9;
      } else {
        layoutParams.leftMargin = rightMargin;
      }
      mCoverImageView.setLayoutParams(layoutParams);
    } else {
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(mThumbnailWidth,
              mThumbnailWidth);
      // Snapping to a slot above the last one lands on slot 9, which keeps the square inside the
      // strip.
      if (position > 9) {
        position = 9;
      }
      layoutParams.leftMargin = mThumbnailWidth * position;
      mCoverImageView.setLayoutParams(layoutParams);
    }
    // Only a change of slot seeks the player, so move events inside one slot cost only a layout
    // update.
    if (position != mCurrentSelectedPosition) {
      mCurrentSelectedPosition = position;
      DebugLog.log("hch-video", "mCurrentSelectedPosition = " + mCurrentSelectedPosition);
      // In the drag branch the position is not clamped, so a value above 9 skips both the seek and
      // the cover refresh.
      if (position <= 9) {
        // The cast applies to mDuration before the multiplication. For 60000 ms and slot 3 this
        // gives 60000 * 3 / 10 = 18000 ms.
        int time = (int) mDuration * position / 10;
        if (mediaPlayer != null) {
          mediaPlayer.seekTo(time);
        }
        if (mBitmapCache.get(position) != null) {
          if (!mBitmapCache.get(position).isRecycled()) {
            mCoverImageView.setImageBitmap(mBitmapCache.get(position));
          }
        }
      }
    }
  }

  private void loadThumbnail(final ImageView imageView, final long time, final int index) {
    // The frame is looked up by path and slot first. It is decoded here only on a miss or when the
    // bitmap found has been recycled.
    Bitmap bitmap = VideoFrameUtil.loadFrame(mVideoInfo.getPath(), index);
    if (bitmap != null && !bitmap.isRecycled()) {
      imageView.setImageBitmap(bitmap);
      mBitmapCache.put(index, bitmap);
      if (index == 0) {
        mCoverImageView.setImageBitmap(bitmap);
      }
    } else {
      // No cached frame: decode it on an io thread, then show it on the main thread.
      rx.Observable.just((Object) null)
          .subscribeOn(Schedulers.io())
          .map(new Func1() {
            @Override
            public Object call(Object o) {
              return getFrame(o);
            }

            public Bitmap getFrame(Object param) {
              try {
                // time is in milliseconds and getFrameAtTime takes microseconds. Slot 0 has time
                // 0, so it uses the no-argument overload instead.
                if (time > 0) {
                  return mMediaMetadataRetriever.getFrameAtTime(time * 1000);
                } else {
                  return mMediaMetadataRetriever.getFrameAtTime();
                }
              } catch (IllegalStateException e) {
                // A retriever error yields null, and the subscriber then shows the default album
                // image.
                return null;
              }
            }
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new rx.functions.Action1() {

            @Override
            public void call(Object o) {
              showFrame((Bitmap) o);
            }

            public void showFrame(Bitmap bitmap) {
              if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                // The decoded frame is cached as well, so later clicks and drags onto this slot
                // reuse it.
                mBitmapCache.put(index, bitmap);
                if (index == 0) {
                  mCoverImageView.setImageBitmap(bitmap);
                }
              } else {
                imageView.setImageResource(R.drawable.default_album);
              }
            }
          });
    }
  }

  /**
   * greenrobot EventBus delivers CoverSelectedEvent's sibling CloseVideoPageEvent to this method
   * on the main thread while this activity is registered. The player is freed before finishing.
   */
  public void onEventMainThread(CloseVideoPageEvent event){
    if(mediaPlayer!=null){
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer=null;
    }
    finish();
  }
  @Override public void onDestroy() {
    super.onDestroy();
    if(mediaPlayer!=null){
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer=null;
    }
    try {
      // release can throw IOException here; the failure is only logged.
      mMediaMetadataRetriever.release();
    } catch (java.io.IOException e) {
      DebugLog.log("hch-video", "retriever release failed: " + e);
    }
  }

  /**
   * Receives the finger's margin and slot while dragging. The margin lets the square follow the
   * finger smoothly instead of jumping from slot to slot.
   */
  @Override public void onTouchCurrentPositionMove(int rightMargin, int position) {

    DebugLog.log("hch-video", "position = " + position);
    selectPosition(rightMargin, position);
  }

  /**
   * On lift the margin is passed as 0, so the square snaps onto the slot.
   */
  @Override public void onTouchCurrentPositionUp(int position) {
    selectPosition(0, position);
  }

  @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    // The Surface wraps the TextureView's SurfaceTexture so MediaPlayer can draw into the view.
    Surface surface = new Surface(surfaceTexture);
    mSurface = surface;
    try {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(mVideoInfo.getPath());
      mediaPlayer.setSurface(surface);
      // prepare() is synchronous and throws on a bad path or format; that exception reaches the
      // catch below.
      mediaPlayer.prepare();
      // When this listener runs, it sizes the texture to the video's shape and then uses start,
      // pause and seekTo to show a still frame at 1000 ms.
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override public void onPrepared(MediaPlayer mp) {
          adjustTextureSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
          mediaPlayer.start();
          mediaPlayer.pause();
          mediaPlayer.seekTo(1000);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      // Releases a partly set-up player and nulls it, so later seeks and cleanup skip it.
      if (mediaPlayer != null) {
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }

  /**
   * Landscape video (width > height) fills the screen width at 16:9, so 1080 wide gives 607 high.
   * Otherwise the height is the screen height minus 200 dp and the status bar, and the width is
   * 9/16 of that; 1920 - 600 - 72 = 1248 high gives 702 wide.
   */
  private void adjustTextureSize(int width, int height) {
    int textureWidth;
    int textureHeight;

    if (width > height) {
      textureWidth = DisplayUtils.getScreenWidth(getActivity());
      textureHeight = textureWidth * 9 / 16;
    } else {
      textureHeight = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dipToPx(getActivity(), 200.0F) - DisplayUtils.getStatusBarHeight(getActivity());
      textureWidth = textureHeight * 9 / 16;
    }
    // The cast needs the TextureView's parent to be a RelativeLayout. Reusing the existing params
    // keeps the view's other layout rules.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMp4TextureView.getLayoutParams();
    layoutParams.width = textureWidth;
    layoutParams.height = textureHeight;
    mMp4TextureView.setLayoutParams(layoutParams);
  }

  /**
   * Returning true means the TextureView releases the SurfaceTexture itself.
   */
  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // Both the player and the Surface are released here, because the surface they draw into is
    // going away.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    if (mSurface != null) {
      mSurface.release();
      mSurface = null;
    }
    return true;
  }

  @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

  }
}
