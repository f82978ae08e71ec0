/*
 * Draws text badges onto views through each view's overlay layer and moves or shrinks badges that
 * collide. The add calls queue an OverlayItem in a static list and lay it out at the top-right of
 * the view's drawable area. They can also resolve overlaps against items already queued, by
 * shifting either badge left or down or by halving one of them. refreshOverlays renders each
 * queued item to a bitmap drawable, swaps it into the anchor's overlay and empties the queue. All
 * state is static and unsynchronized, and one Paint is shared for measuring and drawing.
 */
package com.zaltatro.common.clicktrack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.RequiresApi;

import com.zaltatro.common.dataviewer.ForegroundInfo;
import com.zaltatro.common.dataviewer.QueryPara;
import com.zaltatro.common.diagnostic.ReflectUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OverlayHelper {

    /**
     * Shared between layoutOverlay for measuring and createDrawable for drawing; each use sets the
     * text size itself before relying on it.
     */
    private static Paint paint = new Paint();
    /**
     * Pending badges: overlap checks compare against these, and refreshOverlays consumes and
     * clears them.
     */
    private static List<OverlayItem> overlays = new ArrayList<>();
    /**
     * Holds hash codes of views whose overlays were already cleared, so repeated clearForegrounds
     * calls skip them until resetClearedViews.
     */
    private static Set<Integer> clearedViews = new HashSet<>();

    public static void showForeground(QueryPara queryPara, View view, String text, ForegroundInfo info, boolean needCheckOverlap) {
       // Uses a fixed padding ratio of 0.2; with text size 30 that gives 6 px of padding on each
       // side and a 42 px tall badge.
       showOverlay(queryPara, view, text, info.textColor, info.textSize, info.backgroundColor, 0.2f, needCheckOverlap);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void refreshOverlays() {
        for (OverlayItem item : overlays) {
            // setOverlay clears the view's overlay first, so if two queued items share an anchor
            // view only the later one stays visible.
            setOverlay(createDrawable(item), item.anchorView);
        }
        overlays.clear();
    }

    public static void showOverlay(QueryPara queryPara, View view, String text, int textColor, int textSize, int background, float paddingRatio, boolean needCheckOverlap) {
        addOverlay(queryPara, view, text, textColor, textSize, background, paddingRatio, Gravity.END, needCheckOverlap);
    }

    /**
     * 添加一个层叠图
     *
     * @param queryPara       查询参数
     * @param view            目标view
     * @param content         显示的文字
     * @param textColor       文字颜色
     * @param textSize        文字大小
     * @param backgroundColor 背景颜色
     * @param paddingRatio    文字竖直方向的留白系数
     * @param gravity         位置
     * @param needCheckOverlap     是否继续检测遮挡
     */
    public static void addOverlay(QueryPara queryPara, View view, String content, int textColor, int textSize, int backgroundColor, float paddingRatio, int gravity, boolean needCheckOverlap) {
        // The item is queued before overlap resolution runs; findOverlapping skips items with the
        // same anchor, so it never matches itself.
        OverlayItem overlayItem = new OverlayItem(queryPara, view, content, textColor, backgroundColor, paddingRatio);
        overlays.add(overlayItem);
        // Limits of 0 mean the text may use the whole drawable area of the view.
        layoutOverlay(overlayItem, 0, 0, view, overlayItem.text, textSize, paddingRatio);
        if (needCheckOverlap) {
            resolveOverlap(overlayItem, 1);
        }
    }

    /**
     * 检查并试图解决遮挡
     *
     * @param overlayItemA 当前的层叠图
     * @param count        递归深度
     */
    private static void resolveOverlap(OverlayItem overlayItemA, int count) {
        // Caps the recursion, which only happens after a successful scaleHalf, at 30 levels.
        if (count >= 30) {
            DebugLog.warn("lzm", "solveOverlap--infinite loop may occurred!");
            return;
        }

        OverlayItem overlayItemB = findOverlapping(overlayItemA);
        if (overlayItemB == null) {
            return;
        }

        // 设置滑动缓冲区，避免任一边缘太贴着
        float delta = 3;

        RectF rectA = overlayItemA.windowBounds;
        RectF rectB = overlayItemB.windowBounds;
        // 尝试移动B的方法
        // 检测B是否可以向左退一点
        float dxA = rectB.right - rectA.left;
        // Moving B down by this amount puts B's top on A's bottom.
        float dyA = rectA.bottom - rectB.top;
        if (shiftHorizontal(overlayItemB, overlayItemA, dxA, delta)) {
            return;
        }

        // 检测B是否可以向下退一点
        if (shiftVertical(overlayItemB, overlayItemA, dyA, delta)) {
            return;
        }

        // 尝试移动A的方法
        // 检测A是否可以向左退一点
        float dxB = rectA.right - rectB.left;
        float dyB = rectB.bottom - rectA.top;
        if (shiftHorizontal(overlayItemA, overlayItemB, dxB, delta)) {
            return;
        }

        //检测A是否可以向下退一点
        if (shiftVertical(overlayItemA, overlayItemB, dyB, delta)) {
            return;
        }

        //尝试缩小A/B
        if (scaleHalf(overlayItemA, overlayItemB)) {
            resolveOverlap(overlayItemA, count + 1);
        }
    }

    /**
     * 找出与当前overlay重叠的
     *
     * @param overlayItem 当前overlay
     * @return 返回与当前overlay重叠的overlay
     */
    private static OverlayItem findOverlapping(OverlayItem overlayItem) {
        // A candidate must have a different anchor and share the anchor's root view. Both anchors
        // must be VISIBLE, it must pass the viewId check, and it must intersect in window
        // coordinates. The first match in queue order is returned.
        for (OverlayItem targetOverlayItem : overlays) {
            if (overlayItem.anchorView == targetOverlayItem.anchorView) {
                continue;// 跳过自己
            }
            if (overlayItem.anchorView.getRootView() != targetOverlayItem.anchorView.getRootView()) {
                continue;// 不在同一窗口
            }
            if (!(overlayItem.anchorView.getVisibility() == View.VISIBLE && targetOverlayItem.anchorView.getVisibility() == View.VISIBLE)) {
                continue;// 相关view不可见
            }
            if (overlayItem.queryPara.viewId != targetOverlayItem.queryPara.viewId) {
                continue;// id不同
            }
            if (!RectF.intersects(overlayItem.windowBounds, targetOverlayItem.windowBounds)) {
                continue;// 未重叠
            }

            return targetOverlayItem;
        }
        return null;
    }

    /**
     * 向左移动overlayItemR
     *
     * @param overlayItemR 被移动的overlay
     * @param overlayItemL 与之重叠的overlay
     * @param dx           移动距离
     * @param delta        额外的缓冲距离
     * @return 移动成功返回true，失败返回false
     */
    private static boolean shiftHorizontal(OverlayItem overlayItemR, OverlayItem overlayItemL, float dx, float delta) {
        dx += delta;
        // The badge may move only if the room between its left edge and the left of the drawable
        // area covers the shift. For example, local left 80 and drawable left 0 allow a 23 px
        // shift.
        if (overlayItemR.localBounds.left - overlayItemR.viewBounds.left >= dx) {
            // The window rect is moved first so findOverlapping tests the new position for both
            // badges. It is restored if any overlap remains, and the local rect, used for drawing,
            // changes only on success.
            overlayItemR.windowBounds.offset(-dx, 0);
            if (findOverlapping(overlayItemR) == null && findOverlapping(overlayItemL) == null) {
                overlayItemR.localBounds.offset(-dx, 0);
                return true;
            } else {
                overlayItemR.windowBounds.offset(dx, 0);
                return false;
            }
        }
        return false;
    }

    /**
     * 向下移动overlayItemB
     *
     * @param overlayItemB 被移动的overlay
     * @param overlayItemA 与之重叠的overlay
     * @param dy           移动距离
     * @param delta        额外的缓冲距离
     * @return 移动成功返回true，失败返回false
     */
    private static boolean shiftVertical(OverlayItem overlayItemB, OverlayItem overlayItemA, float dy, float delta) {
        dy += delta;
        // The shifted bottom must stay within the drawable height; otherwise the move is refused
        // without trying it.
        if (overlayItemB.localBounds.bottom + dy <= overlayItemB.getCanDrawHeight()) {
            overlayItemB.windowBounds.offset(0, dy);
            if (findOverlapping(overlayItemB) == null && findOverlapping(overlayItemA) == null) {
                overlayItemB.localBounds.offset(0, dy);
                return true;
            } else {
                overlayItemB.windowBounds.offset(0, -dy);
                return false;
            }
        }
        return false;
    }

    /**
     * 缩小重叠的overlay
     *
     * @param overlayA 当前overlay
     * @param overlayB 与之重叠的overlay
     * @return 成功返回true，失败返回false
     */
    private static boolean scaleHalf(OverlayItem overlayA, OverlayItem overlayB) {
        // Shrinks the item that orderPair puts first. The other item is used only to decide which
        // edges move.
        OverlayItem overlayLarge;
        OverlayItem overlaySmall;
        //如果其中一个是百分比，取较小的百分比
        OverlayItem[] ab = orderPair(overlayA, overlayB);
        OverlayItem A = ab[0];
        OverlayItem B = ab[1];
        overlayLarge = A;
        overlaySmall = B;
        RectF rectLarge = overlayLarge.windowBounds;
        // Both rects belong to the item being shrunk: its window bounds and its local bounds, held
        // before layoutOverlay replaces them.
        RectF rectSmall = overlayLarge.localBounds;
        // 记录zoom方向
        boolean isRight = overlayLarge.windowBounds.left >= overlaySmall.windowBounds.left;
        boolean isBottom = overlayLarge.windowBounds.top >= overlaySmall.windowBounds.top;
        // The target is half the current text box; when that reaches 0 (for example, a height of
        // 1) it gives up and the recursion stops.
        int toTextWidth = overlayLarge.textWidth / 2;
        int toTextHeight = overlayLarge.textHeight / 2;
        if (toTextWidth <= 0 || toTextHeight <= 0) {
            DebugLog.warn("lzm", "scaleHalf--give up");
            return false;
        }

        // 重置文字
        layoutOverlay(overlayLarge, toTextWidth, toTextHeight, overlayLarge.anchorView, overlayLarge.text, overlayLarge.textSize, overlayLarge.paddingScale);

        // 记录邻近的边界
        if (isRight) {
            // Trims the old rect by the new width on the side facing the partner. For example, a
            // badge from 200 to 300 re-measured at 48 px wide gets left 248 and is drawn from
            // there, away from the partner.
            rectSmall.left += overlayLarge.textWidth;
            rectLarge.left += overlayLarge.textWidth;
        } else {
            rectSmall.right -= overlayLarge.textWidth;
            rectLarge.right -= overlayLarge.textWidth;
        }
        if (isBottom) {
            rectSmall.top += overlayLarge.textHeight;
            rectLarge.top += overlayLarge.textHeight;
        } else {
            rectSmall.bottom -= overlayLarge.textHeight;
            rectLarge.bottom -= overlayLarge.textHeight;
        }
        overlayLarge.localBounds = rectSmall;
        overlayLarge.windowBounds = rectLarge;
        return true;
    }

    /**
     * 将重叠的overlay对按照优先级排序
     *
     * @param overlayA 重叠的overlay
     * @param overlayB 另一个重叠的overlay
     * @return 按照优先级从高到低排序的overlayA和overlayB
     */
    private static OverlayItem[] orderPair(OverlayItem overlayA, OverlayItem overlayB) {
        // Index 0 is the item that gets shrunk. The smaller numeric value goes first; for example,
        // "12%" is shrunk before "30%". On equal values, including two unparsable texts that both
        // read as 0, the taller badge goes first.
        OverlayItem[] ab = new OverlayItem[]{overlayA, overlayB};
        // 优先缩小数值较小的
        float valueA = parseFloatWithoutSuffix(overlayA.text);
        float valueB = parseFloatWithoutSuffix(overlayB.text);
        if (valueA != valueB) {
            if (valueA > valueB) {
                swap(ab);
            }
        } else {
            // 缩小大的
            if (overlayA.textHeight < overlayB.textHeight) {
                swap(ab);
            }
        }
        return ab;
    }

    private static <T> void swap(T[] items) {
        T tmp = items[0];
        items[0] = items[1];
        items[1] = tmp;
    }

    /**
     *  去除字符串的最后一个字符，剩下的部分如果是数字，就将其转化为float返回
     *
     * @param str 被转化的字符串
     * @return 如果转化成功，返回转化后的float值，转化失败返回0
     */
    private static float parseFloatWithoutSuffix(String str) {
        try {
            return Float.parseFloat(str.substring(0, str.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * Badge height is (2·padding + 1)·size and width is 2·padding·size plus the measured text.
     * When either exceeds its limit, the size becomes the smaller of the height-bound and
     * width-bound sizes, and the box is measured again.
     */
    private static void layoutOverlay(OverlayItem overlayItem, int maxWidth, int maxHeight, View view, String content, int textSize, float paddingRatio) {
        Rect canDrawBoundsInView = getCanDrawBounds(view);
        overlayItem.viewBounds = canDrawBoundsInView;
        int canDrawWidth = overlayItem.getCanDrawWidth();
        int canDrawHeight = overlayItem.getCanDrawHeight();

        // 试图使文字适应给定区域
        if (maxWidth == 0) {
            maxWidth = canDrawWidth;
        }
        if (maxHeight == 0) {
            maxHeight = canDrawHeight;
        }
        paint.setTextSize(textSize);
        float textWidth = paddingRatio * 2 * textSize + paint.measureText(content);
        float textHeight = (paddingRatio * 2 + 1) * textSize;
        // 根据水平和竖直两个方向计算比例，取较小值
        if ((int) (textWidth + 0.5) > maxWidth && maxWidth > 0 || textHeight > maxHeight && maxHeight > 0) {
            // Example: size 30, padding 0.2, measured width 200 against limits 100 by 21. The
            // height bound is 21/1.4 = 15 and the width bound is (int)(100/200.5·30) = 14, so 14
            // is used.
            textSize = Math.min((int) (maxHeight / (2 * paddingRatio + 1)), (int) ((float) maxWidth / (float) (textWidth + 0.5) * textSize));
        }
        paint.setTextSize(textSize);
        textWidth = paddingRatio * 2 * textSize + paint.measureText(content);
        textHeight = (paddingRatio * 2 + 1) * textSize;
        overlayItem.textSize = textSize;
        overlayItem.textWidth = (int) textWidth;
        overlayItem.textHeight = (int) textHeight;
        // 置于右上角
        overlayItem.localBounds = new RectF(canDrawBoundsInView.left + canDrawWidth - textWidth, canDrawBoundsInView.top, canDrawBoundsInView.left + canDrawWidth, canDrawBoundsInView.top + textHeight);
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        overlayItem.windowBounds = new RectF(overlayItem.localBounds);
        // The same rect shifted by the view's position in its window, so badges on different views
        // can be compared for overlap.
        overlayItem.windowBounds.offset(viewLocation[0], viewLocation[1]);
    }

    /**
     * 获取可绘制范围（考虑父布局的clipToPadding）
     *
     * @param view 目标view
     * @return view内可绘制的范围
     */
    private static Rect getCanDrawBounds(View view) {
        // Starts from the full view and trims each edge by how much the parent's padding area cuts
        // off. For example, a view at the parent's top with paddingTop 10 gets top 10.
        Rect boundsInView = new Rect(0, 0, view.getWidth(), view.getHeight());
        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof ViewGroup)) {
            return boundsInView;
        }
        ViewGroup parentViewGroup = (ViewGroup) parent;
        if (!isClipToPadding(parentViewGroup)) {
            return boundsInView;
        }
        final Rect oldBoundsInView = new Rect(boundsInView);
        Rect boundsInParent = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Rect canDrawBoundsInParent = new Rect(boundsInParent);
        // Rect.intersect leaves the rect unchanged when there is no overlap, so a view lying
        // wholly inside the padding keeps its full bounds.
        canDrawBoundsInParent.intersect(parentViewGroup.getPaddingLeft(), parentViewGroup.getPaddingTop(), parentViewGroup.getWidth() - parentViewGroup.getPaddingRight(), parentViewGroup.getHeight() - parentViewGroup.getPaddingBottom());
        boundsInView.left += canDrawBoundsInParent.left - boundsInParent.left;
        boundsInView.top += canDrawBoundsInParent.top - boundsInParent.top;
        boundsInView.right += canDrawBoundsInParent.right - boundsInParent.right;
        boundsInView.bottom += canDrawBoundsInParent.bottom - boundsInParent.bottom;
        if (!canDrawBoundsInParent.equals(boundsInParent)) {
            DebugLog.info("lzm", "getCanDrawBoundsInView-intersect:" + view + "\n" + boundsInParent + "-viewBoundsInParent\n" + canDrawBoundsInParent + "-canDrawBoundsInParent\n" + oldBoundsInView + "-oldBoundsInView\n" + boundsInView + "-canDrawBoundsInView");
        }
        return boundsInView;
    }

    private static boolean isClipToPadding(ViewGroup parentViewGroup) {
        boolean isClipToPadding = true;
        // Below API 21 the flag is read by reflection and bit 0x2 of the group flags is tested; if
        // reflection fails, the method keeps its default of clipping.
        if (Build.VERSION.SDK_INT >= 21) {
            isClipToPadding = parentViewGroup.getClipToPadding();
        } else {
            try {
                int mGroupFlags = (int) ReflectUtils.getField(parentViewGroup, "mGroupFlags");
                isClipToPadding = (mGroupFlags & 0x2) == 0x2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isClipToPadding;
    }

    /**
     * Renders the badge into an ARGB bitmap: the background fills the whole box and the text is
     * drawn at x = size·padding with its baseline at size·(padding+1). With size 30 and padding
     * 0.2 that is x 6 and baseline 36 in a 42 px tall bitmap.
     */
    private static Drawable createDrawable(OverlayItem overlayItem) {
        Canvas canvas = new Canvas();
        paint.setTextSize(overlayItem.textSize);
        // A non-positive size is raised to 1 here, after the paint was set and before the size
        // feeds the text offsets below.
        if (overlayItem.textSize <= 0) {
            overlayItem.textSize = 1;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(overlayItem.textWidth, overlayItem.textHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Bitmap.createBitmap throws for a zero width or height, so a 1×1 bitmap is used in
            // its place.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        canvas.setBitmap(bitmap);
        paint.setColor(overlayItem.backgroundColor);
        canvas.drawRect(0, 0, overlayItem.textWidth, overlayItem.textHeight, paint);
        paint.setColor(overlayItem.textColor);
        canvas.drawText(overlayItem.text, overlayItem.textSize * overlayItem.paddingScale, overlayItem.textSize * (overlayItem.paddingScale + 1), paint);

        OverlayDrawable drawable;
        //适应Adapter View
        if (overlayItem.queryPara.selected) {
            drawable = new AdapterOverlayDrawable(overlayItem.anchorView.getContext().getResources(), bitmap, overlayItem.queryPara.parentView, overlayItem.queryPara.targetView, (int) overlayItem.queryPara.parentId);
        } else {
            drawable = new OverlayDrawable(overlayItem.anchorView.getContext().getResources(), bitmap);
        }
        drawable.setOffsetX((int) overlayItem.localBounds.left);
        drawable.setOffsetY((int) overlayItem.localBounds.top);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        drawable.setTargetDensity(480);
        return drawable;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void setOverlay(Drawable drawable, View view) {
        // Clearing first keeps at most one badge drawable per view; passing null only clears.
        view.getOverlay().clear();
        if (drawable != null) {
            view.getOverlay().add(drawable);
        }
    }

    /**
     * 递归清除view及其所有后代的前景
     *
     * @param view 根view
     */

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void clearForegrounds(View view) {
        // A view whose hash code is already recorded is skipped together with its whole subtree.
        if (view == null) {
            return;
        }

        if (clearedViews.contains(view.hashCode())) {
            DebugLog.info("lzm", "already cleared Forgrounds");
            return;
        } else {
            DebugLog.info("lzm", "clearForgrounds");
            clearedViews.add(view.hashCode());

        }

        setOverlay(null, view);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                clearForegrounds(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Must run before a later clearForegrounds can clear the same views again.
     */
    public static void resetClearedViews() {
        OverlayHelper.clearedViews.clear();
    }

    /**
     * Holds one badge across layout, overlap resolution and rendering. viewBounds is the drawable
     * area in view coordinates, localBounds is the badge in view coordinates and windowBounds is
     * the same badge in window coordinates.
     */
    private static class OverlayItem {
        QueryPara queryPara;
        View anchorView;
        String text;
        int textColor;
        int backgroundColor;
        float paddingScale;
        Rect viewBounds;
        RectF localBounds;
        RectF windowBounds;
        int textSize;
        int textWidth;
        int textHeight;

        public OverlayItem(QueryPara queryPara, View anchorView, String text, int textColor, int backgroundColor, float paddingRatio) {
            this.queryPara = queryPara;
            this.anchorView = anchorView;
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.paddingScale = paddingRatio;
        }

        /**
         * Returns 0 until layoutOverlay has set viewBounds.
         */
        int getCanDrawWidth() {
            if (viewBounds == null) {
                DebugLog.warn("lzm", "DrawableInfo-getCanDrawWidth: canDrawBoundsInView null");
                return 0;
            }
            return viewBounds.right - viewBounds.left;
        }

        int getCanDrawHeight() {
            if (viewBounds == null) {
                DebugLog.warn("lzm", "DrawableInfo-getCanDrawWidth: canDrawBoundsInView null");
                return 0;
            }
            return viewBounds.bottom - viewBounds.top;
        }
    }
}
