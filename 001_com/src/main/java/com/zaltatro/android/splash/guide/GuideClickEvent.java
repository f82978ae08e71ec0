package com.zaltatro.android.splash.guide;

/** A tap on the guide view (GuideView posts one per click). */
public class GuideClickEvent {
}
