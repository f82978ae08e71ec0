package com.zaltatro.common.widget.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes and places the children of a percent layout by fractions of the parent: width, height
 * and margins given as percentages (from layout attributes such as app:layout_widthPercent="50%",
 * or set in code on the child's PercentLayoutInfo), and an optional aspect ratio. Before the
 * parent measures, adjustChildren turns the fractions into pixel sizes; restoreOriginalParams puts
 * the children's own values back after layout. This follows the Android percent layout library.
 */
public class PercentLayoutHelper {

    /** Layout params of a percent layout's child. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    private static final String[] NAMESPACES = {
            "http://schemas.android.com/apk/res-auto", null
    };

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /** Reads width and height without failing when the layout leaves them out. */
    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array,
                                           int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /** Applies the percentages of every child against the parent's measured size. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        info.fillMarginLayoutParams((ViewGroup.MarginLayoutParams) params, widthHint, heightHint);
                    } else {
                        info.fillLayoutParams(params, widthHint, heightHint);
                    }
                }
            }
        }
    }

    /** The percent attributes of a child in a layout file; null when it has none. */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        PercentLayoutInfo info = null;
        float value = readPercent(attrs, "layout_widthPercent");
        if (value != -1f) {
            info = new PercentLayoutInfo();
            info.widthPercent = value;
        }
        value = readPercent(attrs, "layout_heightPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.heightPercent = value;
        }
        value = readPercent(attrs, "layout_marginPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.leftMarginPercent = value;
            info.topMarginPercent = value;
            info.rightMarginPercent = value;
            info.bottomMarginPercent = value;
        }
        value = readPercent(attrs, "layout_marginLeftPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.leftMarginPercent = value;
        }
        value = readPercent(attrs, "layout_marginTopPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.topMarginPercent = value;
        }
        value = readPercent(attrs, "layout_marginRightPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.rightMarginPercent = value;
        }
        value = readPercent(attrs, "layout_marginBottomPercent");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.bottomMarginPercent = value;
        }
        value = readPercent(attrs, "layout_aspectRatio");
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.aspectRatio = value;
        }
        return info;
    }

    /** "50%" as 0.5; -1 when the attribute is missing or not a percentage. */
    private static float readPercent(AttributeSet attrs, String name) {
        for (String namespace : NAMESPACES) {
            String raw = attrs.getAttributeValue(namespace, name);
            if (raw == null) {
                continue;
            }
            raw = raw.trim();
            try {
                if (raw.endsWith("%")) {
                    return Float.parseFloat(raw.substring(0, raw.length() - 1)) / 100f;
                }
                return Float.parseFloat(raw);
            } catch (NumberFormatException e) {
                return -1f;
            }
        }
        return -1f;
    }

    /** Puts back the children's own sizes and margins. */
    public void restoreOriginalParams() {
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        info.restoreMarginLayoutParams((ViewGroup.MarginLayoutParams) params);
                    } else {
                        info.restoreLayoutParams(params);
                    }
                }
            }
        }
    }

    /**
     * Gives a child that came out too small for its content its wrap_content size back; true when
     * the parent has to measure again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean needsSecondMeasure = false;
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    if ((view.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                            && info.widthPercent >= 0 && info.preservedParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        needsSecondMeasure = true;
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    if ((view.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                            && info.heightPercent >= 0 && info.preservedParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        needsSecondMeasure = true;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        }
        return needsSecondMeasure;
    }

    /** The fractions of one child; a negative value leaves that size or margin alone. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        /** Width divided by height; used when only one of the two is a percentage. */
        public float aspectRatio;

        final ViewGroup.MarginLayoutParams preservedParams = new ViewGroup.MarginLayoutParams(0, 0);

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            preservedParams.width = params.width;
            preservedParams.height = params.height;
            boolean widthNotSet = preservedParams.width == 0 && widthPercent < 0;
            boolean heightNotSet = preservedParams.height == 0 && heightPercent < 0;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (aspectRatio > 0) {
                if (widthNotSet) {
                    params.width = Math.round(params.height * aspectRatio);
                }
                if (heightNotSet) {
                    params.height = Math.round(params.width / aspectRatio);
                }
            }
        }

        public void fillMarginLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            fillLayoutParams(params, widthHint, heightHint);
            preservedParams.leftMargin = params.leftMargin;
            preservedParams.topMargin = params.topMargin;
            preservedParams.rightMargin = params.rightMargin;
            preservedParams.bottomMargin = params.bottomMargin;
            if (leftMarginPercent >= 0) {
                params.leftMargin = Math.round(widthHint * leftMarginPercent);
            }
            if (topMarginPercent >= 0) {
                params.topMargin = Math.round(heightHint * topMarginPercent);
            }
            if (rightMarginPercent >= 0) {
                params.rightMargin = Math.round(widthHint * rightMarginPercent);
            }
            if (bottomMarginPercent >= 0) {
                params.bottomMargin = Math.round(heightHint * bottomMarginPercent);
            }
        }

        public void restoreMarginLayoutParams(ViewGroup.MarginLayoutParams params) {
            restoreLayoutParams(params);
            params.leftMargin = preservedParams.leftMargin;
            params.topMargin = preservedParams.topMargin;
            params.rightMargin = preservedParams.rightMargin;
            params.bottomMargin = preservedParams.bottomMargin;
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = preservedParams.width;
            params.height = preservedParams.height;
        }
    }
}
