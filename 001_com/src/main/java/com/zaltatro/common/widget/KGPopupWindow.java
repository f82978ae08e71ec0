package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A popup menu of action items shown at an anchor view. computeAnchorRect takes the anchor's
 * bounds on screen and prepares the content (onPreShow, showActionItems, layoutPopup), so a
 * subclass can read the measured content before showAtAnchor puts the popup up. A touch outside
 * closes it.
 */
public abstract class KGPopupWindow extends PopupWindow {
	private final Context context;
	private final ArrayList<ActionItem> actionItems = new ArrayList<>();
	/** The anchor's bounds on screen, from the last computeAnchorRect. */
	protected final Rect anchorRect = new Rect();
	private int popupGravity = Gravity.TOP;
	private int yOffset;

	public KGPopupWindow(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public Context getContext() {
		return context;
	}

	public void setContentLayout(int layoutId) {
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
	}

	public View findViewById(int id) {
		View content = getContentView();
		return content == null ? null : content.findViewById(id);
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	public void clearActionItems() {
		actionItems.clear();
	}

	protected int getDisplayWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Takes the anchor's bounds and prepares the content for showing at it. */
	protected void computeAnchorRect(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		onPreShow();
		showActionItems(actionItems);
		layoutPopup(anchorRect, getContentView());
	}

	/** The vertical part places the popup at the y offset; x is always its left edge. */
	protected void setPopupGravity(int gravity) {
		popupGravity = gravity;
	}

	/** The popup's top: y on screen, or y below the anchor when relative. */
	protected void setYOffset(int y, boolean relative) {
		yOffset = relative ? anchorRect.bottom + y : y;
	}

	/** Shows the prepared popup with its left edge at x; call computeAnchorRect first. */
	protected void showAtAnchor(View anchor, int x) {
		setupAnimationStyle();
		showAtLocation(anchor, Gravity.LEFT | (popupGravity & Gravity.VERTICAL_GRAVITY_MASK), x, yOffset);
		onPostShow();
		onShown();
	}

	/** Fills the content with the items added. */
	protected abstract void showActionItems(ArrayList<ActionItem> items);

	/** Measures the content and sets the gravity and y offset for the anchor's bounds. */
	protected abstract void layoutPopup(Rect anchor, View popup);

	protected void onPreShow() {
	}

	protected void onPostShow() {
	}

	protected void setupAnimationStyle() {
	}

	/** Called once the popup is up. */
	protected void onShown() {
	}

	/** Whether a tap on an item closes the popup after its listener ran. */
	protected boolean isDismissOnClick() {
		return true;
	}
}
