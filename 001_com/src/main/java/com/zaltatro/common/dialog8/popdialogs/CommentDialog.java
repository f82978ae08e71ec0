/*
 * Comment-entry variant of the input dialog: one trimmed text field with a hint, a left-aligned
 * title, and a soft keyboard that opens after show and closes before dismiss. The keyboard opens
 * through a Handler post 50 ms later, and both closing paths hide it first.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.app.Activity;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.ResourceIds;

/**
 * 评论输入框
 *
 */

public class CommentDialog extends InputDialog{
	protected View rootView = null;
	/**
	 * Field initializers run after the superclass constructor, so editText1 is already bound when
	 * this line reads its context.
	 */
	InputMethodManager inputMethodManager = (InputMethodManager) editText1.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
	private Handler handler;
	
	public CommentDialog(Activity activity) {
		super(activity);
		editText1.setHint("说点什么吧...");
		setDismissable(false);
		
		int padding = (int)activity.getResources().getDimension(ResourceIds.DimenIds.dialog8_padding_bodycontainer_horizontal);
		int paddingB =  (int) activity.getResources().getDimension(ResourceIds.DimenIds.dialog8_title_padding_bottom);

        getTitleView().setPadding(padding, 0, padding, paddingB);
        getTitleView().setGravity(Gravity.START);
        
        // Created on the constructing thread, which must have a Looper; showKeyboard posts through
        // it.
        handler = new Handler();//键盘出现需要延时
	}
	
	/**
     * 返回去掉首尾空白的输入内容
     * @return
     */
    public String applyBlur() {
    	// Leading and trailing whitespace is removed, so an all-space entry returns an empty
    	// string.
    	return this.editText1.getText().toString().trim();
	}
    
    @Override
    public void show() {
    	super.show();
    	// The field must be focusable and focused before the delayed showSoftInput, or the
    	// keyboard has no target.
    	showKeyboard();
    }
    
    @Override
    public void dismiss() {
    	
		//在dismiss之前执行一下隐藏键盘的方法
		if(inputMethodManager.isActive()){
			// Hides only when the input method manager is active and a focused view with a window
			// token exists; otherwise dismiss goes ahead without hiding.
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager
						.hideSoftInputFromWindow(
								getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
    	super.dismiss();
    }
    
	private void showKeyboard(){
		editText1.setFocusable(true);
		editText1.requestFocus();
		// The 50 ms delay lets the window finish showing; the caret is moved to the end of any
		// existing text.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				editText1.setSelection(editText1.getText().toString().length());
				inputMethodManager.showSoftInput(editText1, 0);
			}
		}, 50);
    }
	
	public void setMaxLength(int maxLength) {
		// Replaces every existing input filter with a single length limit.
		editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	@Override
	protected void onNegativeButtonClick() {
		super.onNegativeButtonClick();
		if (isShowing()) {
			hideKeyboard(editText1);
			dismiss();
		}
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		if (isShowing()) {
			hideKeyboard(editText1);
			dismiss();
		}
	}
}
