package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.viper.R;

/**
 * The failure row of a list that could not load: a centred line saying the content could not be
 * loaded, which the page makes clickable to retry. The line's colour follows the page
 * ({@link #setTextColor(int)}).
 */
public class KGLoadFailureCommonView1 extends KGLoadFailureCommonViewBase {

    private TextView tipView;

    public KGLoadFailureCommonView1(Context context) {
        super(context);
        init(context);
    }

    public KGLoadFailureCommonView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KGLoadFailureCommonView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tipView = new TextView(context);
        tipView.setText(R.string.content_net_error);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(tipView, params);
    }

    public void setTextColor(int color) {
        tipView.setTextColor(color);
    }
}
