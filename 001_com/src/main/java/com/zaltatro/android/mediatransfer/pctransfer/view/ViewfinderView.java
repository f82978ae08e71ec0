/*
 * Custom view that holds the state of a QR scan viewfinder: mask, result, laser and point colours,
 * and four corner bitmaps, all loaded once at construction. setCameraManager supplies the camera
 * manager that onDraw checks before doing anything. Scanning code feeds candidate result points in
 * through addPossibleResultPoint, which keeps them in a bounded, synchronized list.
 */
package com.zaltatro.android.mediatransfer.pctransfer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zaltatro.res.R;
import com.zaltatro.android.mediatransfer.pctransfer.activity.zbarscan.CameraManager;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View
{
  private static final String TAG = "ViewfinderView";
  /**
   * Eight alpha steps that rise from 0 to 255 and fall back, forming one pulse cycle; scannerAlpha
   * starts at 0.
   */
  private static final int[] SCANNER_ALPHA = new int[] { 0, 64, 128, 192, 255, 192, 128, 64 };
  private CameraManager cameraManager;
  private List<ResultPoint> lastPossibleResultPoints;
  private Bitmap cornerBottomLeft;
  private Bitmap cornerTopLeft;
  private Bitmap cornerTopRight;
  private Bitmap cornerBottomRight;
  private final int maskColor;
  private final int resultColor;
  private final int laserColor;
  private final int resultPointColor;
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG.
   */
  private final Paint paint = new Paint(1);
  private Bitmap resultBitmap;
  private int scannerAlpha;
  private List<ResultPoint> possibleResultPoints;
  public ViewfinderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Resources resources = getResources();
    this.maskColor = resources.getColor(R.color.viewfinder_mask);
    this.resultColor = resources.getColor(R.color.result_view);
    this.laserColor = resources.getColor(R.color.viewfinder_laser);
    this.resultPointColor = resources.getColor(R.color.possible_result_points);
    this.scannerAlpha = 0;
    // Starts with room for 5 points; addPossibleResultPoint trims the list so it never holds more
    // than 20.
    this.possibleResultPoints = new ArrayList<>(5);
    this.lastPossibleResultPoints = null;
    // Decoded once here and kept for the view's lifetime instead of being decoded on each draw.
    this.cornerBottomLeft = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_left_bottom);
    this.cornerTopLeft = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_left_top);
    this.cornerTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_right_top);
    this.cornerBottomRight = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_right_bottom);
  }
  public void setCameraManager(CameraManager cameraManager)
  {
    this.cameraManager = cameraManager;
  }
  @Override
  public void onDraw(Canvas canvas)
  {
    if (this.cameraManager == null) {
      return;
    }
  }
  /**
   * Locks the list itself so concurrent callers never interleave add and trim. Once a point pushes
   * the size past 20, only the newest 10 are kept: at 21 points, k = 11, subList(0, 11).clear()
   * drops the 11 oldest from the backing list.
   */
  public void addPossibleResultPoint(ResultPoint point)
  {
    List<ResultPoint> points = this.possibleResultPoints;
    synchronized (points)
    {
      points.add(point);
      int size = points.size();
      int i = 20;
      if (size > i)
      {
        int j = points.size();
        int k = j - 10;
        List<ResultPoint> sub = points.subList(0, k);
        sub.clear();
      }
      return;
    }
  }
}
