/*
 * An auto-complete text field whose back key, while the suggestion list is open, first hides the
 * soft keyboard. Its list height is capped once the list holds more than six entries. isShowing
 * follows the list through showDropDown and dismissDropDown, and can also be set from outside.
 */
package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.android.common.widget.KGAutoCompleteTextView;

/**
 * 
 *         <b>ClassName</b> CunstomAutoCompleteTV <br/>
 * 
 *         <b>Description</b> 自定义AutoCompleteTextView类，使得Dopdown以标准键盘返回时退出键盘<br/>
 */
public class CunstomAutoCompleteTV extends KGAutoCompleteTextView {

	public CunstomAutoCompleteTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CunstomAutoCompleteTV(Context context) {
		super(context);
	}

	public CunstomAutoCompleteTV(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isShowing;

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// This runs before the keyboard handles the key. Returning true once the keyboard was
		// actually hidden consumes the back press without calling the default handling, so the
		// list stays open; if nothing was hidden, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				return imm.hideSoftInputFromWindow(getWindowToken(), 0) ? true
						: super.onKeyPreIme(keyCode, event);
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void showDropDown() {
		super.showDropDown();
		isShowing = true;
		// Checked after super.showDropDown, so the new height applies to the list already open.
		// Example: 7 entries give 372, 6 give wrap content. COMPLEX_UNIT_PX returns the value
		// unchanged, so 372 is raw pixels on every screen density.
		if (this.getAdapter().getCount() > 6) {
			this.setDropDownHeight((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, 372, getResources()
							.getDisplayMetrics()));
		} else {
			this.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void dismissDropDown() {
		super.dismissDropDown();
		isShowing = false;
	}

}
