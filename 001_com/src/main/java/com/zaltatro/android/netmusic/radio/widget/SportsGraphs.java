/*
 * Drifts every child view of a RelativeLayout around its original centre. After each layout pass,
 * onLayout records one GraphNode per child with its centre in window coordinates. start() then
 * runs rounds in which each node animates from its current point to a random point within
 * spreadRadius of that centre, moving the child by each frame's change. Each round posts
 * tickRunnable to begin the next one until stop() is called. Devices from Honeycomb on use
 * ValueAnimator, and older ones use FrameAnimator with ViewPropertyCompat.
 */
package com.zaltatro.android.netmusic.radio.widget;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 运动的图像
 */
public class SportsGraphs extends RelativeLayout {
	
	/**
	 * There is one node per child. The list is rebuilt with new nodes whenever onLayout records
	 * positions again.
	 */
	private ArrayList<GraphNode> nodes = new ArrayList<GraphNode>(3);// 所有运动的点
	/**
	 * This and spreadRadius are replaced in the constructor by the XML attributes, with the same
	 * defaults.
	 */
	protected long duration = 3000;// 每次动画时长
	private int spreadRadius = 150;// 运动半径
	private boolean running=false;
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			startAnimations();
		}
	};

	public SportsGraphs(Context context) {
		this(context, null);
	}

	public SportsGraphs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SportsGraphs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SportsGraphs);
		duration = ta.getInteger(R.styleable.SportsGraphs_duration, 3000);
		spreadRadius = ta.getInteger(R.styleable.SportsGraphs_spreadRadius, 150);
		ta.recycle();
	}
	
	/**
	 * 启动动作
	 */
	public void start(){
		// Repeated calls do nothing while a run is already going.
		if(!running){
			running = true;
			startAnimations();
		}
	}
	
	/**
	 * 停止动作
	 */
	public void stop(){
		if(running){
			running = false;
			// Only the pending next round is removed here. Animators already started in the
			// current round are not cancelled by this method.
			removeCallbacks(tickRunnable);
		}
		
	}

	/**
	 * 开启所有的动画
	 */
	private void startAnimations() {
		Log.i("SportsGraphs", "开始启动动画");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			for (int i = 0; i < nodes.size(); i++) {
				final GraphNode node = nodes.get(i);
				ValueAnimator animator = node.getAnimator();
				if (animator != null) {
					// Retargeting the animator needs it cancelled first. Each round starts at the
					// node's current point, so consecutive rounds join up without a jump.
					animator.cancel();
					// 每次变化的路径
					float[] newCoordinate = randomOffset(node.getStartX(), node.getStartY(), spreadRadius);
					animator.setValues(PropertyValuesHolder.ofFloat("X", node.getCurrentX(), newCoordinate[0]),
							PropertyValuesHolder.ofFloat("Y", node.getCurrentY(), newCoordinate[1]));
					animator.setDuration(duration);
					animator.removeAllUpdateListeners();
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// The no-argument getAnimatedValue returns the first holder's value,
							// which is X. The view is moved by the change since the last frame
							// rather than set to an absolute position. For example, a current X of
							// 100 and an animated 104 shifts the view 4 px right and stores 104.
							float changeX = (Float) animation.getAnimatedValue("X") - node.getCurrentX();// 变化的X值
							float changeY = (Float) animation.getAnimatedValue("Y") - node.getCurrentY();
							float newX=(Float) animation.getAnimatedValue();
							float newY = node.getCurrentY() + changeY;
							node.setCurrentX(newX);
							node.setCurrentY(newY);
							node.getView().setX(node.getView().getX() + changeX);
							node.getView().setY(node.getView().getY() + changeY);
						}
					});
					animator.start();
				}
			}
			if(running){
				// The next round begins shortly after this one should end. The extra wait is 10 ms
				// per child, capped at 100 ms, so with the default 3000 ms, 5 children give 3050
				// ms and 20 give 3100 ms.
				postDelayed(tickRunnable, duration+Math.min(100, getChildCount()*10));
			}
		}else{
			for (int i = 0; i < nodes.size(); i++) {
				final GraphNode node = nodes.get(i);
				FrameAnimator animator = node.getCompatAnimator();
				animator.stop();
				// 每次变化的路径
				float[] newCoordinate = randomOffset(node.getStartX(), node.getStartY(), spreadRadius);
				AnimatedProperty xValue = new AnimatedProperty("X", node.getCurrentX(), newCoordinate[0]);
				AnimatedProperty yValue = new AnimatedProperty("Y", node.getCurrentY(), newCoordinate[1]);
				Log.i("SportsGraphs", "X坐标变化范围，开始："+node.getCurrentX()+",结束："+newCoordinate[0]+",Y变化范围，开始："+node.getCurrentY()+"结束："+newCoordinate[1]);
				animator.setProperties(xValue, yValue);
				animator.setDuration(duration);
				animator.setListener(new FrameAnimator.UpdateListener() {
					
					@Override
					public void onUpdate(FrameAnimator animation) {
						float  newX=animation.getValue("X");
						float newY =animation.getValue("Y");
						Log.i("SportsGraphs", "当前X = "+newX+",当前Y = "+newY);
						float changeX = newX - node.getCurrentX();// 变化的X值
						float changeY = newY - node.getCurrentY();
						newY = node.getCurrentY() + changeY;
						node.setCurrentX(newX);
						node.setCurrentY(newY);
						ViewPropertyCompat.setX(node.getView(), ViewPropertyCompat.getX(node.getView()) + changeX);
						ViewPropertyCompat.setY(node.getView(), ViewPropertyCompat.getY(node.getView()) + changeY);
					}
				});
				animator.start();
			}
			if(running){
				// The compat branch uses the same delay but caps the extra wait at 200 ms instead
				// of 100 ms.
				postDelayed(tickRunnable, duration+Math.min(200, getChildCount()*10));
			}
		}
	}
	
	//根据坐标点计算半径以内的随机运动路径坐标点，参数为圆点坐标，半径
	private float[] randomOffset(float startX, float startY, int spreadRadius) {
		float[] coordinate = new float[] { startX, startY };
		double angle = Math.random()*360;
		// Scaling by the square root of a uniform value spreads the targets evenly over the disc's
		// area instead of bunching them at the centre. The distance never exceeds spreadRadius.
		double rand = (float)(Math.sqrt(Math.random()) * spreadRadius);
		coordinate[0] = (float) (startX + rand * Math.sin(angle));
		coordinate[1] = (float) (startY + rand * Math.cos(angle));
		return coordinate;
	}

	boolean laidOut = false;// 是否加载过子view

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Nodes are recorded on the first layout and again on each changed layout. A rebuild
		// starts every node back at its child's current centre.
		if (!laidOut||changed) {
			laidOut= true;
			// 记录子view的中心坐标
			nodes.clear();
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				int[] location = new int[2];
				child.getLocationInWindow(location);
				// The centre comes from the child's window position plus half its measured size. A
				// child at (40,60) that is 20 by 30 gives (50,75).
				GraphNode node = new GraphNode(child, location[0] + child.getMeasuredWidth()/2, location[1] + child.getMeasuredHeight()/2);
				nodes.add(node);
			}
		}
	}
	
	/**
	 * 运动的点
	 */
	public static class GraphNode {
		private FrameAnimator compatAnimator;
		private ValueAnimator animator;
		private View view;
		private float startX;
		private float currentX;
		private float startY;
		private float currentY;
		
		public GraphNode(View view,float startX,float startY) {
			this.view = view;
			this.startX = startX;
			this.currentX = startX;
			this.startY = startY;
			this.currentY = startY;
			initAnimator();
		}
		
		protected void initAnimator(){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				// The equal start and end values only create the animator. startAnimations
				// replaces them with X and Y holders every round.
				animator = ValueAnimator.ofFloat(startX,startX);
				animator.setRepeatMode(0);
				animator.setInterpolator(new LinearInterpolator());
			}else{
				compatAnimator = new FrameAnimator();
			}
			
		}

		public ValueAnimator getAnimator() {
			return animator;
		}
		public FrameAnimator getCompatAnimator() {
			return compatAnimator;
		}

		public View getView() {
			return view;
		}

		public float getStartX() {
			return startX;
		}
		public float getStartY() {
			return startY;
		}

		/**
		 * 当前坐标x
		 * 
		 * @return
		 */
		public float getCurrentX() {
			return currentX;
		}

		public float getCurrentY() {
			return currentY;
		}

		public void setCurrentX(float currentX) {
			this.currentX = currentX;
		}

		public void setCurrentY(float currentY) {
			this.currentY = currentY;
		}
	}
}
