/*
 * Popup dialog that shows a scrollable text message, optionally with a drawable background and
 * selectable text. The nested Builder creates the dialog and forwards setMessage to it.
 * createBodyView inflates the layout returned by applyBlur and binds messageView, which
 * setMessage, setCheckable and getSummary then use. getSummary turns the message and button texts
 * into an MD5 string.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.PopDialogBuilder;
import com.zaltatro.common.utils.Md5Helper;

/**
 * 文字提示框对话框
 */

public class MessageDialog extends PopDialog{
	protected TextView messageView;
	private LinearLayout textLayout;
	private static final int BODY_LAYOUT_ID = ResourceIds.Layout2.dialog_body_message;
	
	/**
	 * Caller-defined value carried with the dialog; -1 until setExtraValue is called.
	 */
	private int extraValue = -1;
	
	private String text = null;
	
	private boolean useBackground = false;
	
	public static final class Builder extends PopDialogBuilder<Builder, MessageDialog> {

		@Override
		protected MessageDialog createDialog(Context context) {
			// Delegates to createMessageDialog, which builds a plain MessageDialog for the given
			// context.
			return createMessageDialog(context);
		}

		public Builder(Context context) {
			super(context);
		}
		
		protected MessageDialog createMessageDialog(Context context) {
			return new MessageDialog(context);
		}
		
		public Builder setMessage(CharSequence message) {
			((MessageDialog)dialog).setMessage(message);
			// Casts the builder's dialog to MessageDialog and returns self so calls can be
			// chained.
			return (Builder) self;
	    }
	}
	
	public MessageDialog(Context context) {
		super(context);
	}
	
	public void setUseBackground(boolean useBackground){
		this.useBackground = useBackground;
	}

	/**
	 * Hook run on a positive (determine) click before the listener; empty by default.
	 */
	protected void handleDetermine() {
	}

	@Override
	protected void initLayout() {
		// Runs only the handleDetermine hook; the superclass initLayout is not called here.
		handleDetermine();
	}

	@Override
    protected View createBodyView() {
		// The layout id comes from applyBlur, so a subclass can return another layout as long as
		// it contains the text view; the text_main_layout lookup is what releaseBlur returns.
		View view = LayoutInflater.from(getContext()).inflate(applyBlur(), null);
		textLayout = view.findViewById(ResourceIds.Id.text_main_layout);
		messageView = (TextView) view.findViewById(ResourceIds.Id.text);
		// Lets a long message scroll inside its view.
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		View icon = view.findViewById(ResourceIds.Id.icon);
		// The icon view is optional in the layout and is hidden when present.
		if (icon != null) {icon.setVisibility(View.GONE);}
		return view;
    }
    
    /**
     * 返回对话框主体的布局id
     * @return
     */
    public int applyBlur() {
    	return BODY_LAYOUT_ID;
	}
    
    public LinearLayout releaseBlur(){
    	return textLayout;
    }
    
    @Override
    public void show() {
    	super.show();
    	// Without the skin background the text takes the primary text color; with it, the color is
    	// left unchanged.
    	if(!skinBackgroundEnabled){
        	messageView.setTextColor(getContext().getResources().getColor(ResourceIds.ColorIds.skin_primary_text));
    	}
		// The background is applied only when requested and when the root frame exists.
		if(useBackground && getRootFrame() != null){
			getRootFrame().setBackground(context.getResources().getDrawable(ResourceIds.DrawableRes2.dialog_bg));
		}
	}

    public void setMessage(CharSequence message) {
        // messageView is null until createBodyView has run, so this must come after it.
        messageView.setText(message);
    }
    
    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }
    
	public TextView getMessageView() {
		return messageView;
	}

	/** Lets the reader select (and copy) the message text; only after createBodyView. */
	public void setCheckable(boolean checkable) {
		if (messageView != null) {
			messageView.setTextIsSelectable(checkable);
		}
	}
	
	public int getExtraValue() {
		return extraValue;
	}
	
	public void setExtraValue(int extraValue) {
		this.extraValue = extraValue;
	}

	/**
	 * 获取提示框展示的文字及按钮文字拼接后的摘要
	 * @return 摘要字符串
	 */
	public String getSummary(){
		StringBuilder stringBuilder = new StringBuilder();
		if (messageView != null){
			stringBuilder.append(messageView.getText());
		}
		stringBuilder.append(getNegativeText());
		stringBuilder.append(getPositiveText());
		stringBuilder.append(getOptionsText());
		Md5Helper md5Helper = new Md5Helper();
		// The hash stands for the combined text, so two dialogs with the same message and button
		// texts give the same summary; the result is also kept in the text field.
		text = md5Helper.getMd5(stringBuilder.toString());
		return text;

	}
}
