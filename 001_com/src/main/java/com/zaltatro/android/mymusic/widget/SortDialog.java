/*
 * Bottom dialog that lists the given sort options as 48dp rows with thin dividers between them and
 * ticks the row whose type matches selectedType. Each row carries its SortItem as its tag, and a
 * tap hands that item to the listener and closes the dialog. The sortMode passed in is written
 * into every item before it is shown, so the listener receives items carrying it.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.widget.SkinBaseCommonText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class SortDialog extends BottomDialog implements View.OnClickListener  {
	
    private Context context;
    private int sortMode;
    private int selectedType;
    private TextView title;
    private View contentView;
    private LayoutInflater inflater;
    private OnSortItemClickListener listener7 = null;
    
    public static interface OnSortItemClickListener{
    	public void onSortItemClick(SortItem item);
    }

	@Override
	protected View initLayout() {

		return getLayoutInflater().inflate(R.layout.comm_bottom_dialog_title_layout, null);
	}
    
    /**
     * data must be non-null; an empty array gives an empty body. The title view is looked up here,
     * so setTitleText works once the constructor returns.
     */
    public SortDialog(Context context,int sortMode,OnSortItemClickListener listener7,int selectedType,SortItem[] data) {
        
    	super(context);
    	
        this.context = context;
        
        this.selectedType = selectedType;
        
        this.sortMode = sortMode;
        
        this.title = (TextView) this.getCustomContent().findViewById(R.id.common_botton_dialog_titleview);
        
        this.listener7 = listener7;
                    
        inflater = this.getLayoutInflater();
        
        contentView = inflater.inflate(R.layout.kg_local_sort_selete_layout, null);
        
        for(int i=0;i<data.length;i++){
        	View view = createItemView(data[i]);
        	
        	((LinearLayout) contentView).addView(view);    	
        	
        	// The row was inflated without a parent, so it only gets layout params from the
        	// addView call; they must be read after that call.
        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        	lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        	lp.height = DisplayUtils.dpToPx(this.context, 48);
        	

        	// A divider, 0.5dp tall and indented 18dp on the left, follows every row except the
        	// last: three items give row, divider, row, divider, row.
        	if(i!=data.length-1){
        		view = releaseBlur();
            	((LinearLayout) contentView).addView(view);
            	
            	lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            	lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            	lp.height = DisplayUtils.dpToPx(this.context, 0.5f);
            	lp.leftMargin = DisplayUtils.dpToPx(this.context, 18);
            }
        }
        
        
        addBodyViews(new View[]{contentView});
    }
    
    public void setTitleText(CharSequence text) {
		this.title.setText(text);
	}
    
	public void onClick(View v) {
		// The listener is optional, and the dialog closes whether or not one is set.
		if(listener7 != null){
			listener7.onSortItemClick((SortItem) v.getTag());
		}
		if(this.isShowing()){
			this.dismiss();
		}
	}
    
    private View createItemView(SortItem item){
    	// Writes into the caller's item, so a SortItem reused by another dialog keeps the last
    	// sortMode written.
    	item.sortMode = sortMode;
    	RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.kg_local_sort_selecte_item_layout, null);
    	layout.setOnClickListener(this);
    	layout.setTag(item);
    	TextView textView = (TextView)layout.findViewById(R.id.pop_menu_local_audio_sorted_title);
		textView.setText(item.label);
		Drawable drawable = this.context.getResources().getDrawable(item.iconRes);  
		int width = drawable.getMinimumWidth();  
		int height = drawable.getMinimumHeight();  
		// setCompoundDrawables expects bounds already set, unlike the intrinsic-bounds variant, so
		// the icon is given its minimum size here.
		drawable.setBounds(0, 0, width, height);
		textView.setCompoundDrawables(drawable, null, null, null);
		ImageButton imageButton = (ImageButton)layout.findViewById(R.id.pop_menu_local_audio_sorted_select_icon);
		boolean isSelected = (item.type == selectedType);
		imageButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		
		// Skinned text also gets the selected state and is re-skinned so its colour matches the
		// tick.
		if(textView instanceof SkinBaseCommonText){
			((SkinBaseCommonText)textView).setViewSelected(isSelected);
			((SkinBaseCommonText)textView).applySkin();
		}
		
		return layout;
    	
    }
    
    private View releaseBlur(){
    	return inflater.inflate(R.layout.skin_line, null);
    }
    
    /**
     * One option: the label shown, the type compared against selectedType, the icon drawn left of
     * the label, and the sortMode that the dialog fills in.
     */
    public static class SortItem{
    	public String label;
    	public int type;
    	
    	@DrawableRes
    	public int iconRes;
    	
    	public int sortMode;
    }
}
