package com.zaltatro.android.splash.core;

/**
 * The constants of the splash resource downloads, shared by implementing this interface
 * (RealTimeSplashDelegate does). No constant of it is used yet, so it declares none.
 */
public interface DownResConst {
}
