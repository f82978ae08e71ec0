/*
 * Shows a placeholder page before the real fragment attaches. The constructor may add a fake
 * content block, inflates a title bar, and reads title, background, skin, playing-bar and
 * animation flags from the AnimationAccelerate proxy. Until attachFragment runs, every touch is
 * swallowed. When skin is enabled, the background is a SkinBackgroundDrawable built from the
 * view's window position and height. Attaching removes all placeholder children and the
 * background, after which touches go to the parent classes' swipe handling.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.SimpleCallback;
import com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 用于有skinPRO方案的outFragment
 *
 */
public class FragmentViewNormalAnimationFirst extends FragmentViewNormal implements SkinAware {

	FragmentViewNormalAnimationFirst(@NonNull Context context,@NonNull AnimationAccelerate proxy) {
		super(context);
		// The fake block fills the width; its height and colour come from resource ids supplied by
		// the proxy.
		if (proxy.hasFakeContent()) {
			View content = new View(context);
			float conHeight = getResources().getDimension(proxy.fakeContentHeight());		
			int conColor = getResources().getColor(proxy.fakeContentColor());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)conHeight);
			content.setBackgroundColor(conColor);
			content.setLayoutParams(params);
			addView(content);
		}

		/** setup title bar */
		LayoutInflater.from(getContext()).inflate(com.zaltatro.common.ResourceIds.Layout2.common_title_bar_animation, this, true);
        final View title_bar = findViewById(ResourceIds.Id.common_title_bar);
        // Colour 0 makes the title bar fully transparent, so the view's own background shows
        // through it.
        if (proxy.titleBarTransparent()) {
            title_bar.setBackgroundColor(0);
        }
        
        if(!TextUtils.isEmpty(proxy.titleText())){
	        TextView title_text = (TextView)title_bar.findViewById(ResourceIds.Id.common_title_bar_text);
	        title_text.setText(proxy.titleText());
	        title_text.setVisibility(View.VISIBLE);
        }
        
        skinEnabled = proxy.skinEnable();
        // Without skin the background is a plain colour resource; with skin it is set in
        // updateSkinBackground whenever the size changes or applySkin is called.
        if(!skinEnabled){
        	setBackgroundColor(getResources().getColor(proxy.backgroundColor()));
        }
        
        animationFirstForbidden = proxy.animationFirstForbiddenEnable();
        
        // 是否有播放器
        barMode = proxy.hasPlayingBar() ? MODE_WITH_PLAYING_BAR : MODE_WITHOUT_PLAYING_BAR;
        DisplayUtils.fitStatusBar(title_bar, getContext());
	}
	
	private boolean skinEnabled;
	
	private int touchOffsetY;
	
	private void updateSkinBackground() {
		// Once a fragment is attached there is nothing to paint, because attachFragment clears the
		// background.
		if (!skinEnabled || fragmentAttached) {
			return;
		}
		int[] location = new int[2];
		int statusHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
		getLocationInWindow(location);
		// Below SDK 19 the y position is reduced by the status bar height, but only when it is at
		// least that height, so it never goes negative.
		if(DisplayUtils.getSdkInt() < 19){
			if (location[1] >= statusHeight) {
				location[1] -= statusHeight;
			}
		}
		
		SkinBackgroundDrawable bg = new SkinBackgroundDrawable(location, touchOffsetY);
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			setBackground(bg);
		} else {
			setBackgroundDrawable(bg);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The latest height is kept and passed to the drawable together with the window location.
		touchOffsetY = h;
		updateSkinBackground();
	}

	private int barMode = MODE_DEFAULT;
	private boolean fragmentAttached = false;

	@Override
	public void applySkin() {
		 updateSkinBackground();
	}
	
	@Override
	public boolean isAnimationFirst() {
		// True unless forbidding is on and the device is below SDK 23. For example, forbidden on
		// SDK 21 gives false, while forbidden on SDK 26 gives true.
		return !animationFirstForbidden || !isPreMarshmallow();
	}

	@Override
	public void attachFragment(AbsFrameworkFragment f, boolean isStartAnimation) {
		super.attachFragment(f, isStartAnimation);
		// Only a repeat attach of a SimpleCallback fragment keeps the current state. The first
		// attach, or a repeat with any other fragment, removes the children and the background
		// again.
		if (fragmentAttached &&  f instanceof SimpleCallback) {
			return;
		}
		fragmentAttached = true;
		removeAllViews();
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			setBackground(null);
		} else {
			setBackgroundDrawable(null);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ex) {
		// While unattached, every event is intercepted so placeholder children never see touches,
		// and onTouchEvent then consumes them.
		if (!fragmentAttached) {
			return true;
		}
		return super.onInterceptTouchEvent(ex);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!fragmentAttached) {
			return true;
		}
		return super.onTouchEvent(event);
	}



	@Override
	public int getPlayingBarMode() {
		return barMode;
	}
	
	 /**
	  * 是否为6.0以下
	  */
	private boolean isPreMarshmallow(){
		return Build.VERSION.SDK_INT < 23;
	}

	private boolean animationFirstForbidden = false;

}
