/*
 * Sets the title bar text to a string resource once the parent constructor has built the view. If
 * the title bar or its text view cannot be found, the constructor returns early and the title is
 * left as it was.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.ResourceIds;

/**
 * 收藏fragment
 */
public class FragmentViewFav extends FragmentViewNormalAnimationFirst {
	
	FragmentViewFav(@NonNull Context context,AnimationAccelerate proxy) {
		super(context,proxy);
        View title_bar = findViewById(ResourceIds.Id.common_title_bar);
        if(title_bar==null){
        	return;
        }
        TextView title_text = (TextView)title_bar.findViewById(ResourceIds.Id.common_title_bar_text);
        if(title_text==null){
        	return;
        }
        title_text.setText(getContext().getResources().getString(ResourceIds.StringRes2.viper_my_fav_title));
	}
}
