package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;

/**
 * Shows a user's sex as an icon: 1 the man icon, 0 the woman icon; any other value hides it.
 */
public class KGSexImageView extends ImageView {

    public KGSexImageView(Context context) {
        super(context);
    }

    public KGSexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGSexImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSex(int sex) {
        if (sex == 1) {
            setImageResource(ResourceIds.drawable.kg_other_userinfo_man);
            setVisibility(VISIBLE);
        } else if (sex == 0) {
            setImageResource(ResourceIds.drawable.kg_other_userinfo_woman);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
