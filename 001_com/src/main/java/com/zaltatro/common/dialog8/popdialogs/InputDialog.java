/*
 * Popup dialog template with one or two text fields. The constructor binds the fields from the
 * inflated body, tints both field containers with the skin's message-box color and starts in
 * single-field mode. showInputs and showSingleInput switch visibility and hints, and mode records
 * which layout is active. dismiss hides the keyboard through the first field before closing.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 输入框对话框模板
 * 支持输入一个框或两个框; 如果是输入1个框, 填充到editText1里
 */

public class InputDialog extends PopDialog{
	protected EditText editText1; //一个框和两个框时这个只是第一个框
	protected EditText editText2; //两个框时有
	protected TextView descText1; //输入提示，可选
	protected TextView descText2;
	View container1; //第一个框的容器
	View container2; //容器, 两个框时有
	/**
	 * Set to MODE_SINGLE or MODE_DOUBLE by showSingleInput and showInputs.
	 */
	int mode; //1为1个框模式, 2为2个框模式
	View bodyView;
	Context context2;
	
	public final int MODE_SINGLE = 1;
	public final int MODE_DOUBLE = 2;

	public InputDialog(Context context) {
		super(context);
		this.context2 = context;
		// applyBlur reads bodyView, so createBodyView must have run by this point, otherwise the
		// lookups throw a NullPointerException.
		applyBlur();
		showSingleInput("提示语");
	}
	
	@Override
    protected View createBodyView() {
		
		//用了布局
		bodyView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.common_pop_dialog_body, null);
		return bodyView;
    }
    
    /**
     * 绑定控件并按皮肤设置输入框背景色
     */ 
    private void applyBlur() {
    	container1 = bodyView.findViewById(ResourceIds.Id.common_eiditext_contianer1);
		container2 = bodyView.findViewById(ResourceIds.Id.common_eiditext_contianer2);
		editText1 = (EditText) bodyView.findViewById(ResourceIds.Id.common_pop_dialog_body_edittext);
		editText2 = (EditText) bodyView.findViewById(ResourceIds.Id.common_pop_dialog_body_edittext2);
		descText1 = (TextView) bodyView.findViewById(ResourceIds.Id.common_eiditext_text_descript1);
		descText2 = (TextView) bodyView.findViewById(ResourceIds.Id.common_eiditext_text_descript2);
		
		int color = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
		// Both container backgrounds must be GradientDrawable or the cast throws; the skin color
		// is set on each drawable.
		GradientDrawable shape1 = (GradientDrawable)container1.getBackground();
		GradientDrawable shape2 = (GradientDrawable)container2.getBackground();
		shape1.setColor(color);
		shape2.setColor(color);
    }
    
    /**
     * 显示两个输入框; 每个框可带说明和输入提示, 不想带可传null
     * @param description1
     * @param hint1
     * @param description2
     * @param hint2
     */
    public void showInputs(String description1, String hint1, String description2, String hint2){
    	mode = MODE_DOUBLE;
    	// All views are made visible first, then a null description hides its label; a null hint
    	// leaves the field's current hint.
    	container2.setVisibility(View.VISIBLE);
		container1.setVisibility(View.VISIBLE);
    	descText1.setVisibility(View.VISIBLE);
    	editText1.setVisibility(View.VISIBLE);
    	descText2.setVisibility(View.VISIBLE);
    	editText2.setVisibility(View.VISIBLE);
		if(description1 != null){
			descText1.setText(description1);
		}
		else{
			descText1.setVisibility(View.GONE);
		}
		if(description2 != null){
			descText2.setText(description2);
		}
		else{
			descText2.setVisibility(View.GONE);
		}
		if(hint1 != null){
			editText1.setHint(hint1);
		}
		if(hint2 != null){
			editText2.setHint(hint2);
		}

    }
    
    /**
     * 显示1个输入框
     */
    public void showSingleInput(String hint){
    	mode = MODE_SINGLE;
    	// Hides the second container and the first description; editText2 keeps any text but is
    	// not shown.
    	container2.setVisibility(View.GONE);
		container1.setVisibility(View.VISIBLE);
    	descText1.setVisibility(View.GONE);
    	editText1.setHint(hint);
    }
    
    /**
     * 返回第一个输入框
     * @return
     */
    public EditText releaseBlur() {
        // Returns the first field itself, so callers can read or change its text directly.
        return editText1;
	}
    
    public EditText getEditText2(){
    	return editText2;
    }
    
    @Override
    protected void initLayout() {
        super.initLayout();
    }

	public void hideKeyboard(View ev) {
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the given view's window token, so the view must be attached for the keyboard to
		// close.
		manager.hideSoftInputFromWindow(ev.getWindowToken(), 0);
	}
	
	@Override
	public void dismiss() {
		// The keyboard is hidden through the first field before the window closes.
		DisplayUtils.hideSoftInput(context2, editText1);
		super.dismiss();
	}

}
