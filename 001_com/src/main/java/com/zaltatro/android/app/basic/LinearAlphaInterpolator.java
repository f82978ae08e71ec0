/*
 * Identity mapping: alpha grows linearly with the scroll fraction.
 */
package com.zaltatro.android.app.basic;

public class LinearAlphaInterpolator implements AlphaInterpolator {
  @Override
  public float interpolate(float input) {
    return input;
  }
}
