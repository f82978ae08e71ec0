/*
 * Wires a screen's shared title bar. It looks up the bar, title text, back button, right text,
 * search image and multi-action button in the host, then routes their clicks to optional
 * listeners. The constructor stores the activity and runs init, which must find the views before
 * binding them so that bindListeners can skip any view the layout lacks. Back clicks go to
 * onBackClickListener or else finish the host, and two bar clicks in quick succession form a
 * double click.
 */
package com.zaltatro.ktv.android.common.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.android.common.widget.MarqueeTextView;

public class TitleBarHelper {
	protected View titleBar = null;
	protected View backButton = null;
	protected ImageView searchImage = null;
	protected KGTransImageButton muilteActionBtn = null;
	protected MarqueeTextView titleText = null;
	/** 右侧文字 */
	protected TextView rightText;
	private Context context;
	private KtvBaseTitleActivity titleActivity;
	protected KtvBaseFragment fragment;
	private OnFinishListener finishListener;
	private OnTitleBarDoubleClickListener titleBarListener;
	private OnSearchActionListener searchActionListener;
	private OnMultiActionListener muiteActionListener;
	private OnBackClickListener onBackClickListener;
	/**
	 * Time of the first tap of a pending double click on the bar, or 0 when none is pending.
	 * Example: a tap at 5000 ms stores 5000, and a tap at 5600 ms comes 600 ms later, so
	 * onTitleBarDoubleClick fires.
	 */
	private long lastClickTime = 0;
	private boolean isFinishWithActivity;
	
	public TitleBarHelper(KtvBaseTitleActivity activity) {
		context = activity;
		titleActivity = activity;
		fragment = null;
		init();
	}

	private void init() {
		findViews();
		bindListeners();
	}
	
	private void findViews() {
		titleBar = findView(ResourceIds.Id.ktv_common_title_bar);
		titleText = (MarqueeTextView) findView(ResourceIds.Id.ktv_common_title_text);
		backButton = findView(ResourceIds.Id.ktv_common_title_back);
		rightText = (TextView) findView(ResourceIds.Id.ktv_common_title_right_text);
		searchImage = (ImageView) findView(ResourceIds.Id.ktv_common_title_search_action_img);
		muilteActionBtn = (KGTransImageButton) findView(ResourceIds.Id.ktv_common_title_multi_action_img);
	}
	
	private void bindListeners() {
		if (backButton != null) {
			backButton.setOnClickListener(clickListener);
		}
		if (titleBar != null) {
			titleBar.setOnClickListener(clickListener);
		}
		if (searchImage != null) {
			searchImage.setOnClickListener(clickListener);
		}
		if (muilteActionBtn != null) {
			muilteActionBtn.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Searches the activity first and the fragment's root view only when there is no activity.
	 * With neither it returns null, so the casts in findViews leave null fields instead of
	 * failing.
	 */
	private View findView(int id) {
		if (titleActivity != null) {
			return titleActivity.findViewById(id);
		} else if (fragment != null) {
			return fragment.getView().findViewById(id);
		} else {
			return null;
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.Id.ktv_common_title_back) {
				if (onBackClickListener != null) {
					onBackClickListener.onBackClick(v);
				} else {
					finishHost();
				}
			} else if (id == ResourceIds.Id.ktv_common_title_bar) {
				if (titleBarListener != null) {
					long currentTime = System.currentTimeMillis();
					// 如果连续点击小于1秒
					if (currentTime - lastClickTime < 1000) {
						titleBarListener.onTitleBarDoubleClick();
						// Clearing the stamp means a third quick tap starts a new pair instead of
						// firing again, because its time minus 0 is far above 1000.
						lastClickTime = 0;
					} else {
						lastClickTime = currentTime;
					}
				}
			} else if (id == ResourceIds.Id.ktv_common_title_search_action_img) {
				if (searchActionListener != null) {
					searchActionListener.onSearchAction();
				}
			}
			if (id == ResourceIds.Id.ktv_common_title_multi_action_img) {
				if (muiteActionListener != null) {
					muiteActionListener.onMultiAction();
				}
			}
			
		}
	};
	
	/**
	 * Notifies finishListener before anything is closed. A fragment host closes its whole activity
	 * only when isFinishWithActivity is set and the fragment is still attached; otherwise the
	 * fragment itself is finished.
	 */
	private void finishHost() {
		if (finishListener != null) {
			finishListener.onFinish();
		}
		if (titleActivity != null) {
			titleActivity.finish();
		}
		if (fragment != null) {
			if (fragment.getActivity() != null && isFinishWithActivity) {
				fragment.getActivity().finish();
			} else {
				fragment.finish(true);
			}
		}
	}


	public void onHostDestroyed() {

	}

	/**
	 * The views and titleActivity are kept. After release, a back click finds no listener, falls
	 * through to finishHost and still finishes the activity.
	 */
	public void release() {
		if (titleText != null) {
			titleText.setFocusable(false);
			titleText.setFocusableInTouchMode(false);
			titleText.clearFocus();
		}
		finishListener = null;
		titleBarListener = null;
		searchActionListener = null;
		muiteActionListener = null;
		fragment = null;
		onBackClickListener = null;
	}

	/**
	 * Package-private callback that finishHost runs just before the host is finished.
	 */
	interface OnFinishListener {
		public void onFinish();
	}



	public interface OnTitleBarDoubleClickListener {
		public void onTitleBarDoubleClick();
	}
	
	public interface OnSearchActionListener {
		public void onSearchAction();
	}
	
	public interface OnMultiActionListener {
		public void onMultiAction();
	}

	
	public interface OnBackClickListener{
		public void onBackClick(View v);
	}
	

}
