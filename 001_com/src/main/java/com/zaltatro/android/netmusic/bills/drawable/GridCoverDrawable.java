/*
 * Adds to the curved cover a grid of up to eight square tiles in two rows of four, drawn through
 * drawOverlay. Each slot holds a current tile and an incoming tile. setTile moves the incoming
 * tile to current and fades a new tile in over it, from transparent to opaque in 500 ms,
 * invalidating the whole drawable on every animation step. Tile size follows the drawable width on
 * each setBounds.
 */
package com.zaltatro.android.netmusic.bills.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 网格封面Drawable（每行4格，共8格），可以用setTile来设置格子内的图片
 * 每个格子都是一个FadeTile，当调用setTile时，就会有新的FadeTile加入这个Drawable内，并用动画的方式进行叠加（渐变）
 */
public class GridCoverDrawable extends CurvedCoverDrawable {

	private int cellSize;
	private FadeTile[] currentTiles = new FadeTile[8];
	private FadeTile[] incomingTiles = new FadeTile[8];

	public GridCoverDrawable(@DrawableRes int drawableResId) {
		super(drawableResId);
	}

	@Override
	protected void drawOverlay(@NonNull Canvas canvas) {
		for(FadeTile fadeTile : currentTiles){
			if(fadeTile != null){
				fadeTile.draw(canvas);
			}
		}
		for(FadeTile fadeTile : incomingTiles){
			if(fadeTile != null){
				fadeTile.draw(canvas);
			}
		}
	}

	/**
	 * Slot i must be 0 to 7, or the array access throws. The tile it replaces in currentTiles is
	 * dropped. If bounds are not set yet, cellSize is 0 until the next setBounds resizes the tile.
	 */
	public void setTile(int i, Bitmap bitmap){
		currentTiles[i] = incomingTiles[i];
		FadeTile fadeTile = new FadeTile(bitmap, i);
		fadeTile.setBounds(0,0,cellSize,cellSize);
		incomingTiles[i] = fadeTile;
		fadeTile.startFade();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// The cell size is the width divided by four, so 400 px gives 100 px cells.
		// super.setBounds runs first, so the curve and the gradient are rebuilt as well.
		cellSize = (right - left) / 4;
		updateTileBounds();
	}

	private void updateTileBounds() {
		for(FadeTile fadeTile : currentTiles){
			if(fadeTile != null){
				fadeTile.setBounds(0,0,cellSize,cellSize);
			}
		}
		for(FadeTile fadeTile : incomingTiles){
			if(fadeTile != null){
				fadeTile.setBounds(0,0,cellSize,cellSize);
			}
		}
	}

	private void redraw() {
		invalidateSelf();
	}

	private class FadeTile extends Drawable {

		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private ValueAnimator fadeAnimator;
		private int row;
		private int column;
		private Bitmap bitmap;

		/**
		 * Maps the slot index to a grid place: i = 5 gives row 1, column 1.
		 */
		public FadeTile(Bitmap bitmap, int i){
			paint.setAlpha(0);
			this.bitmap = Bitmap.createBitmap(bitmap);
			row = i / 4;
			column = i % 4;
		}

		@Override
		public void draw(@NonNull Canvas canvas) {
			if(bitmap == null || bitmap.isRecycled()){
				return;
			}
			canvas.save();
			// Tiles are square cells of cellSize, so the offset uses the tile's own size. With 100
			// px cells, slot 5 is drawn at (100, 100).
			canvas.translate(column * getBounds().width(), row * getBounds().height());
			canvas.drawBitmap(bitmap, null, getBounds(), paint);
			canvas.restore();
		}

		@Override
		public void setAlpha(int i) {
			paint.setAlpha(i);
		}

		@Override
		public void setColorFilter(@Nullable ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		public void startFade(){
			// A second call restarts a running fade. The cancel makes the listener set full alpha,
			// and the restart sets it back to 0.
			if(fadeAnimator != null){
				fadeAnimator.cancel();
				fadeAnimator.start();
				return;
			}
			fadeAnimator = ValueAnimator.ofInt(0,255);
			fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					FadeTile.this.setAlpha((Integer) animation.getAnimatedValue());
					redraw();
				}
			});
			fadeAnimator.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
					setAlpha(0);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					setAlpha(255);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					setAlpha(255);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			fadeAnimator.setDuration(500);
			fadeAnimator.start();
		}
	}
}
