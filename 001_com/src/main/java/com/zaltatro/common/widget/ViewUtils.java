package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers on android.view: finding views, sizes, margins and padding, click listeners,
 * visibility, tints, and password fields that offer no copy, paste or selection menu.
 */
public class ViewUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Named flags that callers set, some of them after a delay. */
    private static final Map<String, Boolean> FLAGS = new HashMap<String, Boolean>();

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The laid-out height, or the measured wrap-content height before layout. */
    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    public static void setOnClickListener(View.OnClickListener listener, View[] views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public static void setClickListener(View.OnClickListener listener, View[] views) {
        setOnClickListener(listener, views);
    }

    public static void setVisible(boolean visible, View[] views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Sets width and height of the view's layout params (made when it has none). */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setLayoutSize(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    /** Margins in px; does nothing unless the view's layout params take margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setRightMargin(View view, int right) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.rightMargin = right;
            view.setLayoutParams(lp);
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** Tints an ImageView's image, a TextView's text, or else the background, in color. */
    public static void setColorFilter(View view, int color) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                view.setBackgroundTintList(ColorStateList.valueOf(color));
            }
        }
    }

    public static void setTintColor(View view, int color) {
        setColorFilter(view, color);
    }

    /** No long-press selection, no copy/cut/paste menu. */
    public static void disableCopyPaste(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setCustomSelectionActionModeCallback(noMenu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setCustomInsertionActionModeCallback(noMenu);
        }
    }

    public static void disableSystemMenu(EditText editText) {
        disableCopyPaste(editText);
    }

    public static void prepareEditText(EditText editText) {
        disableCopyPaste(editText);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the visibility, running the animation first when one is given. */
    public static void setVisibility(View view, int visibility, Animation animation) {
        if (view == null) {
            return;
        }
        if (animation != null) {
            view.startAnimation(animation);
        }
        view.setVisibility(visibility);
    }

    public static void setChildVisible(View parent, int id, boolean visible) {
        if (parent != null) {
            setVisible(parent.findViewById(id), visible);
        }
    }

    public static void applyAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /** Moves the view down by the given offset from where its layout puts it. */
    public static void setScrollOffset(View view, int offset) {
        if (view != null) {
            view.setTranslationY(offset);
        }
    }

    public static void setFlagDelayed(final String name, final boolean value, long delayMillis) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (FLAGS) {
                    FLAGS.put(name, value);
                }
            }
        }, delayMillis);
    }

    /** Disables the view for the given time, so that a quick second click does nothing. */
    public static void disableTemporarily(final View view, int millis) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    /** Lays the list out anew after its data or its visibility changed. */
    public static void refreshListView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).invalidateViews();
        }
        view.requestLayout();
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
