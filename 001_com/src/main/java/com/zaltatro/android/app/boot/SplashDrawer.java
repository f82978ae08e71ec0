/*
 * Draws a splash image onto a translucent surface that sits on top of the window, using a
 * display-priority HandlerThread so drawing stays off the UI thread. Content is either a static
 * Bitmap or, while a Movie is present, a Movie repainted every 30 ms until its duration elapses;
 * optional overlays (beta text, skip icon, bottom band) are drawn on top. Callers set the overlay
 * flags and the entrance rect, then call showBitmap. surfaceCreated and surfaceDestroyed toggle
 * surfaceReady, and runnables that find the surface not ready repost themselves after 20 ms.
 * release cancels pending draws, quits the render thread and drops the image references.
 */
package com.zaltatro.android.app.boot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 基于SurfaceView, 集成了Gif动画和静态图片的绘制, 以及叠加的图层.
 */
public class SplashDrawer extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Used both as a log tag and as the name of the render thread.
	 */
	private static final String logTag = "SplashDrawer";
	

	/**
	 * 播放gif动画需要的属性
	 */
	private Movie movie;
	/**
	 * gif动画开始播放的时间
	 */
	private long movieStartTime;
	/**
	 * gif动画播放的位置
	 */
	private int movieTime;
	

	/**
	 * 直接显示的静态图片
	 */
	private Bitmap bitmap;
	

	/** Runnable drawing the overlays only */
	private Runnable overlayRunnable;


	/**
	 * Created lazily by getWorkLooper; its looper backs handler, so every draw runnable runs on
	 * this thread.
	 */
	protected HandlerThread renderThread;
	/** Runnable drawing Movie */
	private Runnable movieRunnable;

	private Runnable bitmapRunnable;

	private SplashHandler handler;

	private boolean posted = false;

	private Paint paint;

	private boolean betaVisible;

	/**
	 * Destination rectangle, in view coordinates, for the skip icon; while it is null,
	 * drawSkipIcon draws nothing.
	 */
	private Rect entranceRect;

	private boolean skipVisible;

	private boolean bottomVisible;

	private boolean videoMode = false;

	/**
	 * initRunnables runs before the callback is registered, so handler and the runnables exist
	 * before surfaceCreated can post to them.
	 */
	public SplashDrawer(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		initRunnables();
		getHolder().addCallback(this);
		// Z-order on top plus a translucent format let the splash cover the window while keeping
		// transparent pixels see-through.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public SplashDrawer(Context context) {
		this(context, null);
	}

	private void initRunnables() {
		// getWorkLooper starts the render thread as a side effect, so the thread runs from
		// construction onward.
		handler = new SplashHandler(getWorkLooper());
		paint = new Paint();
		paint.setFilterBitmap(true);
		overlayRunnable = new Runnable() {
			public void run() {
				// Without a ready surface, any pending copy is removed before reposting, which
				// keeps at most one retry queued and polls every 20 ms until surfaceCreated.
				if (surfaceReady) {
					SurfaceHolder holder = getHolder();
					Canvas c = null;
					c = holder.lockCanvas();
					// lockCanvas can return null when the surface is not valid; in that case the
					// draw is abandoned with no retry.
					if (c == null) {
						return;
					}
					if (betaVisible) {
						drawBetaText(c);
					}
					if (skipVisible) {
						drawSkipIcon(c);
					}
					if (bottomVisible) {
						drawBottom(c);
					}
					holder.unlockCanvasAndPost(c);
				} else {
					handler.removeCallbacks(overlayRunnable);
					handler.postRunnableDelayed(overlayRunnable, 20);
				}
			}
		};

		// Each frame draws the movie with the skip icon and bottom band (no beta text), then
		// advances movieTime; the time advances even when nothing is drawn, so playback follows
		// wall-clock time.
		movieRunnable = new Runnable() {
			private SurfaceHolder holder;
			public void run() {
				try {
					if (surfaceReady && movie != null) {
						holder = getHolder();
						Canvas c = holder.lockCanvas();
						if (c != null) {
							try {
								drawMovie(c);
								if (skipVisible) {
									drawSkipIcon(c);
								}
								if (bottomVisible) {
									drawBottom(c);
								}
							} finally {
								// The canvas is always posted so the surface lock is released,
								// even if drawing fails or the surface is being destroyed.
								holder.unlockCanvasAndPost(c);
							}
						}
					}
					updateMovieTime();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
				// Once onMovieFinished has set the flag, the loop stops reposting itself.
				if (!movieFinished) {
					handler.removeCallbacks(movieRunnable);
					handler.postRunnableDelayed(movieRunnable, 30);
				}
			}
		};

		// Draws the bitmap and overlays once; there is no periodic repaint. A null bitmap ends the
		// run without a retry.
		bitmapRunnable = new Runnable() {
			public void run() {
				try {
					if (surfaceReady) {
						if (bitmap == null) {
							return;
						}
						SurfaceHolder holder = getHolder();
						Canvas c = holder.lockCanvas();
						if (c == null) {
							return;
						}

						try {
							drawBitmap(c);
							if (betaVisible) {
								drawBetaText(c);
							}
							if (skipVisible) {
								drawSkipIcon(c);
							}
							if (bottomVisible) {
								drawBottom(c);
							}
						} finally {
							holder.unlockCanvasAndPost(c);
						}
					} else {
						handler.removeCallbacks(bitmapRunnable);
						handler.postRunnableDelayed(bitmapRunnable, 20);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public abstract static class SplashBase {
	}

	public Looper getWorkLooper() {
		if (renderThread == null) {
			renderThread = new HandlerThread(logTag, Process.THREAD_PRIORITY_DISPLAY);
			renderThread.start();
		}
		Looper workLooper = renderThread.getLooper();
		return workLooper;
	}

	/**
	 * movie动画是否已播放完毕
	 */
	private volatile boolean movieFinished = false;

	/**
	 * Latches the start time on the first call. Example: start 5000 ms, duration 1000: at 5400
	 * movieTime is 400; at 6000 the elapsed 1000 reaches the duration, so movieTime is pinned to
	 * 1000 and the movie finishes. A duration of 0 is treated as 1000 ms.
	 */
	private void updateMovieTime() {
		if (movie == null) return;

		long newTime = SystemClock.uptimeMillis();
		if (movieStartTime == 0) {
			movieStartTime = newTime;
		}
		int duration = movie.duration();
		if (duration == 0) {
			duration = 1000;
		}
		if (newTime - movieStartTime >= duration) {
			movieTime = duration;
			onMovieFinished();
		} else {
			// Elapsed time is always below duration here, so the modulo never wraps.
			movieTime = (int) ((newTime - movieStartTime) % duration);
		}
	}

	private void drawMovie(Canvas canvas) {
		if (canvas != null && movie != null) {
			if (DebugLog.isDebug) {
				DebugLog.debug("jdoe-boot", "drawing movie surface");
			}
			float dx = 0;
			float dy = 0;

			// Width and height are scaled independently to fill the view, so the aspect ratio is
			// not kept; e.g. a 540x960 movie in a 1080x1920 view gets scale 2 on both axes.
			float scaleX = (getMeasuredWidth() * 1f) / (movie.width() * 1f);
			float scaleY = (getMeasuredHeight() * 1f) / (movie.height() * 1f);
			movie.setTime(movieTime);
			canvas.save();
			canvas.scale(scaleX, scaleY); // 以左上角为轴进行缩放,
			
			// 此处的参数（0,0）是针对scale系数后的,
			// 而不是实际的画布的xy坐标.
			movie.draw(canvas, dx, dy);
			canvas.restore();
		}
	}
	
	private void drawBitmap(Canvas canvas) {
		if (canvas != null && bitmap != null) {
			if (DebugLog.isDebug) {
				DebugLog.debug("jdoe-boot", "drawing bitmap surface");
			}
			canvas.save();
			Rect dest = new Rect(0,0,getMeasuredWidth(),getMeasuredHeight());
			// A null source rect uses the whole bitmap, stretched non-uniformly to the measured
			// size.
			canvas.drawBitmap(bitmap, null, dest, paint);
			canvas.restore();
		}
	}
	
	private void drawBetaText(Canvas c) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_splash_beta_text);
		// Centered horizontally, with its top edge at 65% of the view height.
		float x = (getMeasuredWidth() - bitmap.getWidth()) * 0.5f;
		float y = getMeasuredHeight() * 0.65f;
		c.save();
		c.drawBitmap(bitmap, x, y, paint);
		c.restore();
	}
	
	private void drawSkipIcon(Canvas c) {
		if (entranceRect == null) return;
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.splash_entrance_icon);
		c.save();
		// The icon is scaled into entranceRect and drawn with a null paint.
		c.drawBitmap(bitmap, null, entranceRect, null);
		c.restore();
	}
	
	private void drawBottom(Canvas c) {
		if (videoMode) {
			//视频模式，绘制单独的logo
			drawVideoModeLogo(c);
		} else {
			//通用模式，绘制视效相关图文
			drawAudioModeBottom(c);
		}
	}

	private void drawVideoModeLogo(Canvas canvas) {
		canvas.save();
		Bitmap loadingDrawableSing = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bottom_logo_icon_single);
		int marginBottom = getMarginBottomForVideoMode();
		int fixBottom = loadingDrawableSing.getHeight();
		canvas.drawBitmap(loadingDrawableSing, (getMeasuredWidth() - loadingDrawableSing.getWidth()) * 0.5f, getMeasuredHeight() - fixBottom - marginBottom, paint);
		canvas.restore();
	}
	
	/**
	 * Chooses a pixel margin from the screen height in pixels, e.g. 1920 gives 50, 1280 gives 30,
	 * 800 gives 20 and 480 gives 14.
	 */
	private int getMarginBottomForVideoMode() {
		int height = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
		if (height >= 1500) {
			return 50;
		} else if (height >= 1000) {
			return 30;
		} else if (height >= 600) {
			return 20;
		} else {
			return 14;
		}
	}

	private void drawAudioModeBottom(Canvas canvas) {
		canvas.save();
		
		paint.setColor(getResources().getColor(R.color.white));
		// The band spans the full width and is kg_splash_bottom_layer_height tall, flush with the
		// bottom edge; top is reused below to center content vertically.
		int bottomLayerHeight = (int)getResources().getDimension(R.dimen.kg_splash_bottom_layer_height);
		int top = getMeasuredHeight() - bottomLayerHeight;
		canvas.drawRect(0, top, getMeasuredWidth(), getMeasuredHeight(), paint);
		
		// If the formatted count is empty, only the logo is drawn, centered (else branch below).
		String userWanDesc = EQFunctionUtil.formatWanCount(AudioSettingsPreferences.getInstance().getViperSplashUsed());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		int logoHeight = bitmap.getHeight();
		
		if (!TextUtils.isEmpty(userWanDesc)) {
			
			float paddingLeftRight = getResources().getDimension(R.dimen.kg_splash_bottom_layer_left_right_padding);
			
			float cnsize = getResources().getDimension(R.dimen.kg_splash_bottom_layer_text_cn);
			
			float numsize = getResources().getDimension(R.dimen.kg_splash_bottom_layer_text_num);
			
			DebugLog.log("mlee", "cnsize=" + cnsize + ", numsize=" + numsize);
			
			// The logo sits at the left padding and is vertically centered in the band, using
			// integer division.
			canvas.drawBitmap(bitmap, paddingLeftRight, top + (bottomLayerHeight - logoHeight) / 2, paint);
			
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(getContext().getResources().getColor(R.color.splash_bottom_text));
			mPaint.setTextSize(cnsize);
			float mTextWidth = mPaint.measureText("人使用蝰蛇音效", 0, "人使用蝰蛇音效".length());
			Paint.FontMetrics fm = mPaint.getFontMetrics();// 计算出字的上下下距离
			// The fixed suffix is right-aligned against the padding; every count piece below is
			// placed right-to-left, each ending where the previous one starts.
			float x = getMeasuredWidth() - (mTextWidth + paddingLeftRight);
			// Centers the font's full box (bottom - top) within the band, drops by the
			// ascent-to-descent span to reach the baseline, then lifts the text by 2 dp.
			float y = top + (bottomLayerHeight - (fm.bottom - fm.top)) / 2 + (fm.descent - fm.ascent) - DisplayUtils.dip2px(getContext(), 2f);
			canvas.drawText("人使用蝰蛇音效", 0, "人使用蝰蛇音效".length(), x, y, mPaint);
			
			mPaint.setColor(getContext().getResources().getColor(R.color.viper_splash_color_primary));
			// Digits use numsize and sit 0.5 dp lower than the characters, which use cnsize.
			int yoffset = DisplayUtils.dip2px(getContext(), 0.5f);
			// A match at index 0 counts as not found here, because the check is > 0.
			int wanIndex =  userWanDesc.indexOf("亿零");
			boolean hasLing = false;
			if (wanIndex > 0) {
				hasLing = true;
			} else {
				wanIndex = userWanDesc.indexOf("亿");
			}
			
			//绘制"万"字
			if (wanIndex < userWanDesc.length() - 2) {
				mPaint.setTextSize(cnsize);
				mTextWidth = mPaint.measureText(userWanDesc, userWanDesc.length() - 1, userWanDesc.length());
				float wan_x = x - mTextWidth;
				canvas.drawText(userWanDesc, userWanDesc.length() - 1, userWanDesc.length(), wan_x, y, mPaint);
				mPaint.setTextSize(numsize);
				//绘制亿之后的数字
				int wanInt = wanIndex > 0 ? wanIndex + (hasLing?2:1) : 0;
				mTextWidth = mPaint.measureText(userWanDesc, wanInt, userWanDesc.length() - 1);
				x = wan_x - mTextWidth;
				canvas.drawText(userWanDesc, wanInt, userWanDesc.length() - 1, x, y + yoffset, mPaint);
			}
			
			//绘制 亿字及其之前的数字
			if (wanIndex > 0) {
				mPaint.setTextSize(cnsize);
				mTextWidth = mPaint.measureText(userWanDesc, wanIndex, wanIndex + (hasLing ? 2 : 1));
				float yi_x = x - mTextWidth;
				canvas.drawText(userWanDesc, wanIndex, wanIndex + (hasLing ? 2 : 1), yi_x, y, mPaint);
				
				mPaint.setTextSize(numsize);
				mTextWidth = mPaint.measureText(userWanDesc, 0, wanIndex);
				float yival_x = yi_x - mTextWidth;
				canvas.drawText(userWanDesc, 0, wanIndex, yival_x, y + yoffset, mPaint);
			}
		} else {
			
			// Without a count, the logo is centered horizontally as well as vertically.
			canvas.drawBitmap(bitmap, (getMeasuredWidth() - bitmap.getWidth()) * 0.5f, top + (bottomLayerHeight - logoHeight) / 2, paint);
		}
		
		canvas.restore();
	}
	
	/**
	 * Clears the movie and cancels movie and overlay draws so the bitmap becomes the sole content.
	 * If the surface is not ready yet, surfaceCreated posts bitmapRunnable later.
	 */
	public void showBitmap(Bitmap bitmap) {
		movie = null;
		handler.removeCallbacks(movieRunnable);
		handler.removeCallbacks(overlayRunnable);
		this.bitmap = bitmap;
		if (surfaceReady) {
			handler.postRunnable(bitmapRunnable);
		}
	}

	public void setBetaVisible(boolean betaVisible) {
		this.betaVisible = betaVisible;
	}

	public void setSkipVisible(boolean skipVisible) {
		this.skipVisible = skipVisible;
	}
	
	public void setBottomVisible(boolean bottomVisible) {
		this.bottomVisible = bottomVisible;
	}
	
	public void setVideoMode(boolean videoMode) {
		this.videoMode = videoMode;
	}
	
	public void setEntranceRect(Rect mEntranceRect) {
		this.entranceRect = mEntranceRect;
	}
	
	private volatile boolean surfaceReady = false;

	private boolean showOverlay = false;
	
	/**
	 * Posts to the render thread's looper; each post also sets posted to true.
	 */
	private class SplashHandler extends Handler {
		SplashHandler(Looper Looper) {
			super(Looper);
		}

		public void postRunnable(Runnable r) {
			posted = true;
			post(r);
		}

		public void postRunnableDelayed(Runnable r, long m) {
			posted = true;
			postDelayed(r, m);
		}
	}

	/**
	 * Runs on the render thread from updateMovieTime; the flag stops movieRunnable from reposting,
	 * then release tears everything down.
	 */
	private void onMovieFinished() {
		if (!movieFinished) {
			movieFinished = true;
		}
		release();
	}
	
	public void release(){
		handler.removeCallbacks(movieRunnable);
		handler.removeCallbacks(bitmapRunnable);
		if(renderThread != null && renderThread.isAlive()){
			// Quitting the looper discards any messages still queued, so no further posted draw
			// runs on this thread.
			renderThread.quit();
		}
		bitmap = null;
		movie = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("jdoe-boot", "surfaceCreated");
		}
		// Content priority: bitmap first, then movie, then an overlay-only draw when showOverlay
		// is set.
		surfaceReady = true;
		if (bitmap != null) {
			handler.postRunnable(bitmapRunnable);
		} else if (movie != null) {
			handler.postRunnable(movieRunnable);
		} else if (showOverlay) {
			handler.postRunnable(overlayRunnable);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (DebugLog.isEnabled()) {
			DebugLog.log(logTag, "surfaceChanged");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once this is cleared, bitmap and overlay draws keep retrying every 20 ms, while the
		// movie loop skips drawing but keeps advancing time.
		surfaceReady = false;
		if (DebugLog.isEnabled()) {
			DebugLog.log(logTag, "surfaceDestroyed");
		}
	}
}
