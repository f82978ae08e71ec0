/*
 * Checkbox preference that looks and acts disabled while toggleAllowed is false: each bind enables
 * or disables the whole row's view tree, and a click goes either to the normal toggle or to an
 * optional listener.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DisabledAppearanceCheckboxPreference extends KGCheckBoxPreference {
    /**
     * Protected so subclasses decide when toggling is permitted; false by default.
     */
    protected boolean toggleAllowed = false;

    public interface OnDisabledClickListener {
        void onDisabledClick();
    }

    private OnDisabledClickListener disabledClickListener;

    public DisabledAppearanceCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Applied after the superclass bind, so it overrides the enabled state the superclass gave
        // each child.
        setChildrenEnabled(view, isEnabled() && toggleAllowed);
    }

    /**
     * Recurses depth-first through every descendant view.
     */
    protected void setChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setChildrenEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    @Override
    protected void onClick() {
        // With toggling blocked and no listener set, the click does nothing.
        if (toggleAllowed) {
            super.onClick();
        } else if (disabledClickListener != null) {
            disabledClickListener.onDisabledClick();
        }
    }

}
