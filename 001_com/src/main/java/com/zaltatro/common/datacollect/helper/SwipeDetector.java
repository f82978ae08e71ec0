/*
 * Classifies a touch sequence, fed in one MotionEvent at a time, as a tap or a swipe in one of
 * four directions. A down event records the start point and clears the move counter, and each move
 * event increments the counter. An up event compares the end point with the start to build a
 * TouchInfo, while every other event returns null. Because the start point and counter are
 * instance state, each detector has to receive one gesture's events in order.
 */
package com.zaltatro.common.datacollect.helper;

import android.util.Log;
import android.view.MotionEvent;

public class SwipeDetector {

	/**
	 * Keeps the last start point between gestures. Both coordinates at 0 are read as meaning no
	 * start point has been recorded.
	 */
	private float downX, downY;
	/**
	 * 从触屏到离开触摸的move次数
	 */
	private int moveCount = 0;

	/**
	 * @return 检测到点击或滑动返回触摸信息，否则返回null
	 */
	public TouchInfo detectSwipe(MotionEvent me) {
		TouchInfo ti = null;
		float x = me.getX(), y = me.getY();
		switch (me.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				// An outside event sets the start point only when none is recorded, and it still
				// clears the move counter.
				if (this.downX == 0 && this.downY == 0) {
					this.downX = x;
					this.downY = y;
				}
                this.moveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
				this.moveCount++;
                break;
            case MotionEvent.ACTION_DOWN:
				this.downX = x;
				this.downY = y;
				this.moveCount = 0;
                break;
            case MotionEvent.ACTION_UP:
				/*
				 * 横向手势动作的有效位移，可以通过修改这个值调节滑动的灵敏度
				 */
				int FLING_MIN_DISTANCE = 10;

				// 参考两个终点起点为坐标系的四个象限点代表的方向
				float horizontalMinus = x - downX;
				float verticalMinus = y - downY;
				ti = new TouchInfo();
				// When both offsets are under 10 pixels the gesture is a tap, type 5, whatever the
				// move count. For example, down at (100, 100) and up at (105, 96) is a tap.
				if (Math.abs(horizontalMinus) < FLING_MIN_DISTANCE && Math.abs(verticalMinus) < FLING_MIN_DISTANCE) {
					//如果向四个方向滑动的距离均小于约定的值，则判断为点击事件
					ti.setDownX(this.downX);
					ti.setDownY(this.downY);
					ti.setUpX(x);
					ti.setUpY(y);
					ti.setType(5); //点击
					return ti;
				}
				//否则，判断为滑动事件,如果过程中有效的move事件少于5个，则忽略
				if (moveCount < 5) {
						return null;
				}

				int direction = getDirection(horizontalMinus, verticalMinus);

				StringBuilder stringBuilder = new StringBuilder();

				// Directions map to types left 1, right 2, up 3 and down 4. For example, down at
				// (100, 100) and up at (160, 130) after six moves gives dx 60 and dy 30, so the
				// swipe is right, type 2.
				switch (direction) {
					case 'l':
						stringBuilder.append("左");
						stringBuilder.append("");
						ti.setType(1);
						break;
					case 'r':
						stringBuilder.append("右");
						stringBuilder.append("");
						ti.setType(2);
						break;
					case 'b':
						stringBuilder.append("下");
						stringBuilder.append("");
						ti.setType(4);
						break;
					case 't':
						stringBuilder.append("上");
						stringBuilder.append("");
						ti.setType(3);
						break;
					default:
						;
				}
				ti.setDownX(this.downX);
				ti.setDownY(this.downY);
				ti.setUpX(x);
				ti.setUpY(y);
				this.moveCount = 0;

				Log.d("data", "getTouchEventText: " + "向" + stringBuilder + "滑动" + "x:" + x + "y:" + y + "down:" + downX + "downY:" + downY);
				break;
			default:
				;
		}
		return ti;
	}

	/**
	 * return the trend of items
	 * @return 'r' means right; 'l' means left; 'b' means down; 't' means up
	 */
	private static int getDirection(float horizontalMinus, float verticalMinus) {
		int direction;
		Log.d("DataCollector","Math.abs(dx):"+Math.abs(horizontalMinus) +"  Math.abs(dy): "+Math.abs(verticalMinus));
		/**
		 * 取绝对值大的方向为移动方向
		 */
		if (Math.abs(horizontalMinus) > Math.abs(verticalMinus)) {
			direction = horizontalMinus > 0 ? 'r' : 'l';
		} else {
			direction = verticalMinus > 0 ? 'b' : 't';
		}
		return direction;
	}

}
