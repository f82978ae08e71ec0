/*
 * Maps a 0-to-1 scroll fraction to the alpha applied to views.
 */
package com.zaltatro.android.app.basic;

public interface AlphaInterpolator {
  float interpolate(float input);
}
