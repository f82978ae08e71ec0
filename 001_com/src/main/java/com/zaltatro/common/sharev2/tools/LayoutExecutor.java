package com.zaltatro.common.sharev2.tools;

/**
 * A share screen laid out as the share activity's own content.
 */
public abstract class LayoutExecutor extends ShareBaseFragment {

    /** The layout that the activity shows. */
    protected abstract int getColorFilter();

    /** Finds and binds the layout's views once it is set. */
    protected void getTextColor() {
    }

    @Override
    public void onEnter() {
        activity.setContentView(getColorFilter());
        getTextColor();
    }

    protected void onShareItemClick(int position) {
        shareItemAt(position);
    }
}
