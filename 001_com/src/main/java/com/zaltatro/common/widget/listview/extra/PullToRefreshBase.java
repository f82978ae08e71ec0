package com.zaltatro.common.widget.listview.extra;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one refreshable view (made by the subclass) and turns a pull past its start or end into a
 * refresh: the listener is told, the state goes to REFRESHING, and onRefreshComplete resets it.
 * While a pull or refresh runs, a loading row before (pull from start) or after (pull from end)
 * the view shows the pull or release label and the loading drawable. The friction divides the
 * distance pulled, so a higher friction needs a longer pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnFirstItemVisibleListener {
		void onFirstItemVisible();
	}

	/** Sets the labels of the loading rows that getLoadingLayoutProxy chose. */
	public interface ILoadingLayout {
		void setPullLabel(CharSequence label);

		void setReleaseLabel(CharSequence label);
	}

	/** A loading row: the label for the current pull state beside the loading drawable. */
	private static final class LoadingRow {
		final TextView view;
		CharSequence pullLabel;
		CharSequence releaseLabel;

		LoadingRow(Context context) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setVisibility(View.GONE);
		}

		void show(State state) {
			boolean active = state != State.RESET && state != State.OVERSCROLLING;
			view.setText(state == State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
			view.setVisibility(active ? View.VISIBLE : View.GONE);
		}
	}

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private final AnimationStyle animationStyle;
	private T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnPullEventListener<T> onPullEventListener;
	private float initialMotion;
	private boolean beingDragged;
	private final int touchSlop;
	private float friction = 1.0f;
	private final LoadingRow startRow;
	private final LoadingRow endRow;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, null, mode, style);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle style) {
		super(context, attrs);
		this.mode = mode;
		this.currentMode = mode;
		this.animationStyle = style;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		startRow = new LoadingRow(context);
		endRow = new LoadingRow(context);
		addView(startRow.view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(endRow.view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public abstract Orientation getPullToRefreshScrollDirection();

	/** Whether the refreshable view shows its very start, so a pull from start may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very end, so a pull from end may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			this.currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	/** Starts a refresh from code, as a pull from start would. */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			currentMode = mode.permitsPullFromStart() || mode == Mode.MANUAL_REFRESH_ONLY ? Mode.PULL_FROM_START : mode;
			setState(State.MANUAL_REFRESHING);
		}
	}

	/** Starts a refresh from the end, as a pull from the end would, where the mode allows one. */
	public void refreshFooter() {
		if (!isRefreshing() && mode.permitsPullFromEnd()) {
			currentMode = Mode.PULL_FROM_END;
			onRefreshing(true);
		}
	}

	/**
	 * Goes to REFRESHING at the current mode's end and tells the refresh listener. Nothing
	 * scrolls here, so doScroll changes nothing.
	 */
	protected void onRefreshing(boolean doScroll) {
		setState(State.REFRESHING);
	}

	/** Tells the pull-event listener that the view was flung past an end that may be pulled. */
	final void onOverscrolled(boolean atStart) {
		if (isRefreshing() || state == State.OVERSCROLLING) {
			return;
		}
		if (atStart ? mode.permitsPullFromStart() : mode.permitsPullFromEnd()) {
			currentMode = atStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
			setState(State.OVERSCROLLING);
			setState(State.RESET);
		}
	}

	public void setFriction(float friction) {
		this.friction = friction > 0 ? friction : 1.0f;
	}

	public void setLoadingDrawable(Drawable drawable) {
		startRow.view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		endRow.view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The labels of the start row, the end row or both. */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) {
					startRow.pullLabel = label;
				}
				if (includeEnd) {
					endRow.pullLabel = label;
				}
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) {
					startRow.releaseLabel = label;
				}
				if (includeEnd) {
					endRow.releaseLabel = label;
				}
			}
		};
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	private void setState(State newState) {
		state = newState;
		boolean fromEnd = currentMode == Mode.PULL_FROM_END;
		startRow.show(fromEnd ? State.RESET : newState);
		endRow.show(fromEnd ? newState : State.RESET);
		if (newState == State.REFRESHING || newState == State.MANUAL_REFRESHING) {
			callRefreshListener();
		}
		if (onPullEventListener != null) {
			onPullEventListener.onPullEvent(this, state, currentMode);
		}
	}

	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private float motionOf(MotionEvent event) {
		return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? event.getX() : event.getY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialMotion = motionOf(event);
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float diff = motionOf(event) - initialMotion;
				if (Math.abs(diff) > touchSlop) {
					if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
						currentMode = Mode.PULL_FROM_START;
						beingDragged = true;
					} else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
						currentMode = Mode.PULL_FROM_END;
						beingDragged = true;
					}
					if (beingDragged) {
						setState(State.PULL_TO_REFRESH);
					}
				}
				break;
			default:
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!beingDragged) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float pulled = (currentMode == Mode.PULL_FROM_END ? initialMotion - motionOf(event) : motionOf(event) - initialMotion) / friction;
				State next = pulled > getPullThreshold() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (next != state) {
					setState(next);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
				return true;
			default:
				return true;
		}
	}

	private int getPullThreshold() {
		return Math.round(getResources().getDisplayMetrics().density * 60);
	}
}
