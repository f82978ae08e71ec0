/*
 * Base fragment that sends title-bar left and right clicks either to the host activity, when that
 * activity implements TitleActionListener, or to overridable hooks on the fragment itself. The
 * listener is captured once in onAttach and then decides each click: left clicks fall back to
 * notifyReady and right clicks to onRightClick. The title view fields are protected and left null
 * here for subclasses to fill.
 */
package com.zaltatro.fanxing.base;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.base.entity.TitleActionListener;

/**
 * Document：统一标题布局的基础类
 */
public class BaseTitleFragment extends BaseFragment {

    protected TextView titleText = null;

    protected ImageView leftIcon = null;

    protected Button leftButton = null;

    protected Button rightButton = null;

    protected TextView rightText = null;
    
    protected ImageView rightIcon = null;

    private CommonTitleEntity titleEntity = new CommonTitleEntity();

    private TitleActionListener titleActionListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                // The cast throws ClassCastException when the activity does not implement
                // TitleActionListener; catching it leaves the listener null, so both click
                // handlers use the fragment's own hooks.
                titleActionListener = (TitleActionListener) activity;
            } catch (Exception ex) {
                // the activity does not handle title actions itself
            }
        }
    }

    protected void notifyReady() {
    }

    protected void onRightClick() {

    }

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A host listener takes priority, so notifyReady only runs when the activity does not
            // handle title actions.
            if (titleActionListener != null) {
                titleActionListener.onLeftClick(BaseTitleFragment.this);
            } else {
                notifyReady();
            }
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // As with the left click, the fragment's onRightClick override is reached only when no
            // host listener was captured.
            if (titleActionListener != null) {
                titleActionListener.onRightClick(BaseTitleFragment.this);
            } else {
                onRightClick();
            }
        }
    };
}
