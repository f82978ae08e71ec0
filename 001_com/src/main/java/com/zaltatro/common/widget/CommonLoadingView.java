package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.loading.ILoadingPresenter;
import com.zaltatro.common.widget.loading.LoadingManager;

/**
 * The common loading view: a spinning indicator over a primary and a secondary tip. Its presenter
 * starts and stops the indicator; with the skin enabled the indicator takes the skin's widget
 * colour.
 */
public class CommonLoadingView extends LinearLayout {

    private final ProgressBar indicator;
    private final TextView primaryText;
    private final TextView secondaryText;
    private boolean skinEnabled = true;

    private final ILoadingPresenter presenter = new ILoadingPresenter() {
        @Override
        public void startLoading() {
            applySkin();
            indicator.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }

        @Override
        public void stopLoading() {
            indicator.setVisibility(View.GONE);
        }

        @Override
        public void setLoadingType(int type) {
            if (type == LoadingManager.LOADING_TYPE_LIST) {
                setPrimaryText(null);
            } else {
                setPrimaryText(getContext().getString(ResourceIds.StringRes2.loading_tips_primary));
            }
        }
    };

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        primaryText = new TextView(context);
        secondaryText = new TextView(context);
        primaryText.setVisibility(View.GONE);
        secondaryText.setVisibility(View.GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(primaryText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(secondaryText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ILoadingPresenter getLoadingPresenter() {
        return presenter;
    }

    public void setPrimaryText(CharSequence text) {
        showText(primaryText, text);
    }

    public void setSecondaryText(CharSequence text) {
        showText(secondaryText, text);
    }

    public void setSkinEnabled(boolean enabled) {
        skinEnabled = enabled;
        applySkin();
    }

    private void applySkin() {
        if (indicator.getIndeterminateDrawable() == null) {
            return;
        }
        if (skinEnabled) {
            indicator.getIndeterminateDrawable().setColorFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_IN);
        } else {
            indicator.getIndeterminateDrawable().clearColorFilter();
        }
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
