/*
 * An ImageButton that shows one of two drawables for a favourite state and, on an accepted tap
 * release, may swap the image and play a scale animation, then calls a listener 600 ms later
 * through a Handler. The constructors set the resource ids and tint options, and init turns them
 * into drawables and the animation. Callers keep hasFav current with setHasFav or
 * setHasFavFromKuqun, and the tap itself never changes hasFav. When the skin changes, the
 * not-favourite tint is re-applied if supportSkinChange is set.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skin.SkinChangeListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 一个添加了点击缩放动画的IMAGEVIEW.注意：在主线程中使用！
 */
public class ScaleAnimatorImageView extends ImageButton implements SkinChangeListener {
	//这个变量可用于判断此按钮是否已“喜欢”
	public boolean hasFav = false;
	/**
	 * This is the only listener that taps reach, because onTouchEvent handles every event without
	 * calling super.
	 */
	private View.OnClickListener clickListener;
	private Animation scaleAnim;
	private Drawable favDrawable;
	private Drawable notFavDrawable;
	private Handler handler;
	private int favImgRes;
	private int notFavImgRes;	
	/**
	 * This defaults to 0 when the attribute is absent, and it is only applied when useSpecialColor
	 * is true and supportSkinChange is false.
	 */
	private int notFavColor;
	private boolean useSpecialColor;
	//标记是否已经分发过点击事件
	private boolean clickDispatched = false;	
	private boolean supportSkinChange = false;
	
	/**
	 * Holds the time in milliseconds of the last accepted release; starting at 0 lets the first
	 * tap through.
	 */
	private long lastClickTime = 0;
	
	public ScaleAnimatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=getContext().obtainStyledAttributes(attrs,
        		ResourceIds.styleable.ScaleAnimatorImageView); 
        // If the XML attribute is missing, the default like/dislike drawables are used.
        favImgRes = a.getResourceId(ResourceIds.styleable.ScaleAnimatorImageView_hasfavoriteimg, ResourceIds.drawable.kg_player_func_like);
        notFavImgRes = a.getResourceId(ResourceIds.styleable.ScaleAnimatorImageView_notfavoriteimg, ResourceIds.drawable.kg_player_func_dislike);	
        supportSkinChange = a.getBoolean(ResourceIds.styleable.ScaleAnimatorImageView_supportskinchange, false);
        
        notFavColor = a.getColor(ResourceIds.styleable.ScaleAnimatorImageView_notfavoritecolor, 0);
        useSpecialColor = a.getBoolean(ResourceIds.styleable.ScaleAnimatorImageView_usespecialcolor,false); 
        a.recycle(); 
        // init must run after the fields above are read, because it builds the drawables and tint
        // from them.
        init();
    }
	
	/**
	 * A button created in code leaves supportSkinChange and useSpecialColor false, so its
	 * not-favourite drawable stays untinted.
	 */
	public ScaleAnimatorImageView(Context context){
		super(context);
		favImgRes = ResourceIds.drawable.kg_player_func_like;
		notFavImgRes = ResourceIds.drawable.kg_player_func_dislike;
		init();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	private void init(){
		favDrawable = this.getResources().getDrawable(favImgRes); 
		notFavDrawable = this.getResources().getDrawable(notFavImgRes); 
		handler = new Handler();
		// The skin colour takes precedence, so notFavColor is ignored whenever skin change is
		// supported.
		if(supportSkinChange) notFavDrawable.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET), PorterDuff.Mode.SRC_ATOP);
		else {
			if(useSpecialColor) {
				// Mutating first stops the colour filter from reaching other drawables loaded from
				// the same resource that share its state.
				notFavDrawable.mutate();
				notFavDrawable.setColorFilter(notFavColor,android.graphics.PorterDuff.Mode.SRC_ATOP);
			}
		}

		scaleAnim = AnimationUtils.loadAnimation(getContext(), ResourceIds.anim.scale_anim); 
		// The not-favourite image is shown initially, whatever hasFav holds.
		this.setImageDrawable(notFavDrawable);
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setHasFav(boolean hasFav) {		
		this.hasFav = hasFav;
		if(hasFav) this.setImageDrawable(favDrawable);
		else this.setImageDrawable(notFavDrawable);
	}	
	
	public void setHasFavFromKuqun(boolean hasFav){
		this.hasFav = hasFav;
		
		// Once a delayed click has been delivered, only the field is updated and the image on
		// screen is left as it is.
		if(clickDispatched) 
			return;
		
		if(hasFav) 
			this.setImageDrawable(favDrawable);
		else 
			this.setImageDrawable(notFavDrawable);
	}
	
	private void applySkin(){
		if(supportSkinChange) {
			// The drawable is loaded again if it is null, so the filter below has something to act
			// on.
			if(notFavDrawable==null) notFavDrawable = this.getResources().getDrawable(notFavImgRes);
			notFavDrawable.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET),
					PorterDuff.Mode.SRC_ATOP);
			// The drawable matching hasFav is set again so the new tint becomes visible.
			this.setImageDrawable(hasFav?favDrawable:notFavDrawable);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// The dimmed press feedback is shown only when no user is logged in.
			if(!UserVipHelper.hasLoginUser()) {
				ScaleAnimatorImageView.this.setAlpha(0.3f);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			ScaleAnimatorImageView.this.setAlpha(1.0f);
			break;
		case MotionEvent.ACTION_UP:
			ScaleAnimatorImageView.this.setAlpha(1.0f);
			
			long currentTime = System.currentTimeMillis();
			
			if(DebugLog.isDebug){
				DebugLog.d("jdoe-clicktime", "time = " + (currentTime-lastClickTime) + " lastClickTime = " + lastClickTime);
			}
			
			// Debounce example: a release at 5000 ms after one accepted at 4500 ms gives a
			// difference of 500, which is not over 1000, so it breaks with no animation and no
			// click, and lastClickTime stays 4500.
			if(currentTime - lastClickTime > 1000){
				lastClickTime = currentTime;
			}
			else{
				break;
			}
			
			if(UserVipHelper.hasLoginUser()) {
				if(!PlaybackServiceUtil.shouldSkipFavAnimation()) {
					// The opposite of the current state is shown right away, but hasFav itself is
					// not changed here.
					this.setImageDrawable(hasFav?notFavDrawable:favDrawable);
					this.startAnimation(scaleAnim);
				}
			}
			
			// This is posted whether or not a user is logged in, and the 600 ms delay lets the
			// scale animation play before the listener runs.
			handler.postDelayed(new Runnable(){
				public void run() {
					if(clickListener!=null){
						clickDispatched = true;
						clickListener.onClick(ScaleAnimatorImageView.this);
					}
				}				
			}, 600);
			break;
		}
		// Returning true for every action keeps the whole gesture coming to this view.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onSkinChanged() {
		applySkin();
	}
}
