/*
 * Fragment screen for choosing a video cover. Ten square thumbnails at tenths of the video's
 * length form a strip beneath a TextureView, where a MediaPlayer shows the video paused. Drags
 * reported by TouchPositionRelativeLayout and thumbnail clicks both go through selectPosition,
 * which places the cover square, seeks the player and shows the slot's bitmap from mBitmapCache.
 * Views are bound in onViewCreated. The MediaMetadataRetriever that decodes missing thumbnails on
 * an io thread is set up later, in onActivityCreated. Confirming stores the TextureView's current
 * frame in VideoFrameUtil.frameBitmap and starts the next screen with the video, the duration and
 * a flow flag as extras.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.video.media.CloseVideoPageEvent;
import com.zaltatro.android.netmusic.discovery.video.media.VideoFrameUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.viper.R;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditVideoCoverFragment extends DelegateFragment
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
   * and every reader skips recycled entries.
   */
  private HashMap<Integer, Bitmap> mBitmapCache = new HashMap<>();
  /**
   * -1 matches no slot, so the first selection always seeks and refreshes the cover image.
   */
  private int mCurrentSelectedPosition = -1;
  /**
   * One tenth of the screen width, so ten square thumbnails span the strip; a 1080 px screen gives
   * 108 px.
   */
  private int mThumbnailWidth;
  private VideoItem mVideoInfo;
  private ImageButton mTitleBackButton;
  /**
   * The raw "duration" argument; it is only forwarded as an extra when the user confirms.
   */
  private int mDuration;
  /**
   * Blocks a second confirm tap from starting the next screen again. Nothing in this class resets
   * it.
   */
  private boolean mIsSubmitted;
  /**
   * Duration from the VideoItem, in milliseconds: it is multiplied by 1000 for getFrameAtTime,
   * which takes microseconds, and passed to seekTo. It drives the thumbnail times and the seeks.
   */
  private long mDuration1;
  private MediaMetadataRetriever mMediaMetadataRetriever;
  /**
   * Kept so onSurfaceTextureDestroyed can release the Surface built around the TextureView's
   * SurfaceTexture.
   */
  private Surface mSurface;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.kg_edit_video_cover_fragment_layout, container, false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    setFixInputManagerLeakEnable(false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initTitleBar(view);
    // initViews fills mVideoInfo. The confirm listener set up just above reads it only when
    // tapped.
    initViews(view);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onViewCreated, so mVideoInfo and the thumbnail container already exist when the
    // retriever and the thumbnails are set up.
    mMediaMetadataRetriever = new MediaMetadataRetriever();
    mMediaMetadataRetriever.setDataSource(mVideoInfo.getPath());
    addThumbnails();
  }

  private void initTitleBar(View view) {
    mTitleBar = view.findViewById(R.id.common_title_bar);
    mTitleTextView = (TextView) view.findViewById(R.id.common_title_bar_text);
    mPublicText = (TextView) view.findViewById(R.id.next_text);
    mTitleBackButton = (ImageButton) view.findViewById(R.id.common_title_bar_btn_back);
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
        if (mIsSubmitted) {
          return;
        }
        mIsSubmitted = true;
        // The cover is the frame the TextureView shows at this moment, not a cached thumbnail. It
        // is passed on through the static field instead of the intent.
        VideoFrameUtil.frameBitmap = mMp4TextureView.getBitmap();
        Intent intent =
            new Intent(getActivity(), ReleaseContentFragment.class);
        // The extras carry the video, the raw duration argument and the isEndStartFlowZone flag;
        // the flag defaults to false when the arguments lack it.
        intent.putExtra("canSwipe", false);
        intent.putExtra("video", mVideoInfo);
        intent.putExtra("duration", mDuration);
        intent.putExtra("isEndStartFlowZone",
            getArguments().getBoolean("isEndStartFlowZone", false));
        startActivity(intent);
      }
    });
  }

  private void initViews(View view) {
    // The arguments must hold a Serializable VideoItem under "video". A missing "duration" reads
    // as 0.
    mVideoInfo = (VideoItem) getArguments().getSerializable("video");
    mDuration = getArguments().getInt("duration");
    mDuration1 = mVideoInfo.getDuration();
    mCoverImageView = (ImageView) view.findViewById(R.id.cover_scroll_image_view);
    mThumbnailWidth = DisplayUtils.getScreenWidth(getContext()) / 10;
    mThumbnailScrollView = (HorizontalScrollView) view.findViewById(R.id.video_img_horizontalscrollview);
    mThumbnailContainer = (LinearLayout) view.findViewById(R.id.video_img_container);
    mScrollImageLayout = (TouchPositionRelativeLayout) view.findViewById(R.id.scroll_image_layout);
    mScrollImageLayout.setPositionListener(this);
    mMp4TextureView = (TextureView) view.findViewById(R.id.edit_cover_texture_view);
    mMp4TextureView.setSurfaceTextureListener(this);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(mThumbnailWidth, mThumbnailWidth);
    layoutParams.leftMargin = 0;
    // The cover square starts over slot 0, at the strip's left edge.
    mCoverImageView.setLayoutParams(layoutParams);
  }

  /**
   * Slot i gets the time mDuration1 / 10 * i, so for a 60000 ms video slot 3 is at 18000 ms.
   * Dividing first drops the remainder, so a 60005 ms video gives 18000 here but 18001 in
   * selectPosition.
   */
  private void addThumbnails() {
    for (int i = 0; i < 10; i++) {
      mThumbnailContainer.addView(
          createThumbnail(mDuration1 / 10 * i, i));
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
      // Shows the cached frame at once, then snaps the square. If the slot is already selected,
      // selectPosition only moves the square.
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
      // Stops the square's left edge at the last slot; with 108 px thumbnails, any margin of 972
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
    // Only a change of slot seeks the player, so move events inside one slot cost just a layout
    // update.
    if (position != mCurrentSelectedPosition) {
      mCurrentSelectedPosition = position;
      DebugLog.log("hch-video", "mCurrentSelectedPosition = " + mCurrentSelectedPosition);
      // In the drag branch the position is not clamped, so a value above 9 skips both the seek and
      // the cover refresh.
      if (position <= 9) {
        // The cast applies to mDuration1 before the multiplication. For 60000 ms and slot 3 this
        // gives 60000 * 3 / 10 = 18000 ms.
        int time = (int) mDuration1 * position / 10;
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
                // time is in milliseconds and getFrameAtTime takes microseconds. Slot 0 has time 0
                // and uses the no-argument overload.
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
                // The decoded frame is cached too, so later clicks and drags onto this slot reuse
                // it.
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
   * greenrobot EventBus calls this method on the main thread while the fragment is registered. The
   * player is released before finish.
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
    // The retriever exists only after onActivityCreated has run, hence the null check.
    if (mMediaMetadataRetriever != null) {
      try {
        // release can throw IOException; the failure is only logged.
        mMediaMetadataRetriever.release();
      } catch (java.io.IOException e) {
        DebugLog.log("hch-video", "retriever release failed: " + e);
      }
    }
  }

  /**
   * Receives the finger's margin and slot while dragging, so the square follows the finger instead
   * of jumping from slot to slot.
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
   * Landscape video fills the screen width at 16:9, so 1080 wide gives 607 high. Otherwise the
   * height is the screen height minus 200 dp and the status bar, and the width is 9/16 of that;
   * 1920 - 600 - 72 = 1248 high gives 702 wide.
   */
  private void adjustTextureSize(int width, int height) {
    int textureWidth;
    int textureHeight;

    if (width > height) {
      textureWidth = DisplayUtils.getScreenWidth(getContext());
      textureHeight = textureWidth * 9 / 16;
    } else {
      textureHeight = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.dipToPx(getContext(), 200.0F) - DisplayUtils.getStatusBarHeight(getActivity());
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
   * Returning true lets the TextureView release the SurfaceTexture itself.
   */
  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // Both the player and the Surface are released, because the surface they draw into is going
    // away.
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

  @Override public boolean hasMenu() {
    return false;
  }

  @Override public boolean hasPlayingBar() {
    return false;
  }

  @Override public boolean canSlide() {
    return false;
  }
}
