/*
 * Title-less PopDialog whose body is ring_open_unc_month_dialog; the isColor flag hides the color
 * section when true and shows it when false.
 */
package com.zaltatro.ringtone.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.moduleringtone.R;

public class UncMonthDialog extends PopDialog{
	private LinearLayout colorLayout;
	private LinearLayout monthLayout;
	private boolean isColor;
	
	public UncMonthDialog(Context context,boolean isColor){
		super(context);
		// Set before initViews, which reads it.
		this.isColor = isColor;
		initViews();
	}

	private void initViews(){
		setTitleVisible(false);
		// These lookups succeed only if createBodyView's view is already part of the dialog when
		// initViews runs.
		colorLayout = (LinearLayout) findViewById(R.id.openUncColorLayout);
		monthLayout = (LinearLayout) findViewById(R.id.openUncMonthLayout);
		if(isColor){
			colorLayout.setVisibility(View.GONE);
		}else{
			colorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected View createBodyView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.ring_open_unc_month_dialog, null);
	}
}
