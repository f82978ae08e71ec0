/*
 * Lays out and decorates a skin list grouped by category, with all per-position data coming from
 * DecorationAdapter. getItemOffsets reserves a header gap above each category's first item and
 * previewed items, a 10dp gap under the current item, and column insets. onDrawOver paints headers
 * over the items: a sticky title that the next category pushes up, plus either the hot-category
 * note or three sort tabs. While drawing, it stores header and tab bounds in four caller-owned
 * maps keyed by category, so the caller can hit-test taps after a draw. onDraw fills the current
 * item's bottom gap with a band. Colours are read from SkinEngine at construction and again on
 * refreshColors.
 */
package com.zaltatro.android.skin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.HashMap;

public class KgSkinItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Drawn right-aligned in the hot category's header.
     */
    private final String label = "最多人用这些皮肤";
    /**
     * Filled by loadColors. dimmedTextColor is the primary text colour at half alpha and marks
     * sort tabs that are not selected.
     */
    private int titleTextColor, boldLineColor, lineColor, dimmedTextColor, primaryTextColor, secondaryTextColor,widgetColor;
    private Bitmap hotIcon;
    /**
     * These maps are owned by the caller and filled lazily in onDrawOver. Each category keeps one
     * Rect, which is overwritten on every frame it is drawn.
     */
    private final HashMap<SkinCategory, Rect> titleRects;
    private final HashMap<SkinCategory, Rect> recommendRects;
    private final HashMap<SkinCategory, Rect> hotRects;
    private final HashMap<SkinCategory, Rect> newRects;
    private final Paint paint;
    /**
     * The header band height in px. The same value is reserved as the top gap of items that start
     * a header.
     */
    private final int topOffset;
    private final KgSkinItemDecoration.DecorationAdapter provider;

    public KgSkinItemDecoration(DecorationAdapter provider, int topOffset,
                                HashMap<SkinCategory, Rect> recommendRects,
                                HashMap<SkinCategory, Rect> hotRects,
                                HashMap<SkinCategory, Rect> newRects,
                                HashMap<SkinCategory, Rect> titleRects) {
        this.provider = provider;
        this.topOffset = topOffset;
        this.paint = new Paint();
        this.recommendRects = recommendRects;
        this.hotRects = hotRects;
        this.newRects = newRects;
        this.titleRects = titleRects;
        loadColors();
    }

    private void loadColors() {
        primaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        dimmedTextColor = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 0.5F);
        titleTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        widgetColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        lineColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
        secondaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        boldLineColor = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
    }

    /**
     * Decoded on first use and again if the cached bitmap was recycled.
     */
    private Bitmap getHotIcon(RecyclerView parent) {
        if (hotIcon == null || hotIcon.isRecycled()) {
            hotIcon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.skin_center_hot_category_icon);
        }
        return hotIcon;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // A negative position means the view has no adapter position, for example while it is
        // being removed, so no offsets are set.
        if (provider == null || position < 0) {
            return;
        }
        ThemeItem themeItem = provider.getThemeItem(position);
        SkinCategory category = provider.getCategory(position);
        if (themeItem == null || category == null) {
            return;
        }
        // The gap matches the header drawn in onDrawOver, and hot categories use 2.5dp less. With
        // topOffset 150 at density 2, a hot header gets 145 px.
        if (themeItem.isPreviewed() || themeItem.isFirstInCategory()) {
            if (category.isHotSkin()) {
                outRect.top = topOffset - dpToPx(2.5F);
            } else {
                outRect.top = topOffset;
            }
        } else {
            outRect.top = 0;
        }
        // Leaves room for the 10dp band that onDraw paints under the current item.
        if (themeItem.isCurrent()) {
            outRect.bottom = dpToPx(10.0f);
        } else {
            outRect.bottom = 0;
        }
        // Only non-hot categories get column insets: 3 columns, or 4 when recommended. The insets
        // are raw px, not dp. For example, recommended with column 6 gives 6 % 4 = 2, a middle
        // column, so left = 2. Column 3 is the last, so left = 4. Column 0 gets no inset.
        int columnIndex = provider.getColumnIndex(position, true);
        if (!category.isHotSkin()) {
            int columnCount = 3;
            if (category.isRecommended()) {
                columnCount = 4;
            }
            columnIndex = Math.max(columnIndex, 0);
            columnIndex = columnIndex % columnCount;
            if (columnIndex == 0) {
                outRect.left = 0;
                outRect.right = 0;
            } else if (columnIndex == columnCount - 1) {
                outRect.left = 4;
                outRect.right = 0;
            } else {
                outRect.left = 2;
                outRect.right = 0;
            }
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // This is the total adapter item count, not the visible count. It is used to check whether
        // a next position exists.
        final int childCount = state.getItemCount();
        final int visibleChildCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < visibleChildCount; i++) {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (provider == null || position < 0) {
                continue;
            }
            paint.setAntiAlias(true);
            ThemeItem themeItem = provider.getThemeItem(position);
            SkinCategory category = provider.getCategory(position);
            int columnIndex = provider.getColumnIndex(position, true);
            if (category == null || themeItem == null) {
                continue;
            }
            int offsetTop = topOffset;
            int titleTextSize;
            int columnCount = 3;
            if (category.isHotSkin()) {
                titleTextSize = dpToPx(17.0f);
                offsetTop = topOffset - dpToPx(2.5F);
            } else {
                if (category.isRecommended()) {
                    columnCount = 4;
                }
                titleTextSize = dpToPx(17.0f);
            }
            int columnNum = 0;
            if (!category.isHotSkin()) {
                columnIndex = Math.max(columnIndex, 0);
                columnNum = columnIndex % columnCount;
            }
            // The condition parses as (not first in category and top > 0) or not in column 0. A
            // header is drawn only for column-0 items that either start their category or have
            // scrolled to or past the top edge, which keeps the header stuck at the top. Hot
            // categories leave columnNum at 0, so all their items qualify.
            if (!themeItem.isFirstInCategory() && child.getTop() > 0 || columnNum != 0) {
                continue;
            }

            final int startTop = child.getBottom();
            // The header bottom stays at least offsetTop, so the header never scrolls above the
            // top edge. A lower child pulls the header down with it.
            float titleTop = Math.max(offsetTop, child.getTop());
            if (position + 1 < childCount) {
                SkinCategory nextCategory = provider.getNextCategory(category, themeItem, position);
                // 下一项属于其他分类时，标题随当前项底部上移
                if ((nextCategory == null || nextCategory.getId() != category.getId()
                        || !nextCategory.getName().equals(category.getName())) && startTop < titleTop) {
                    titleTop = startTop;
                }
            }
            // Rects are created the first time a category's header is drawn and are reused
            // afterwards.
            Rect titleRect = this.titleRects.get(category);
            if (titleRect == null) {
                titleRect = new Rect();
                this.titleRects.put(category, titleRect);
            }

            Rect newRect = this.newRects.get(category);
            if (newRect == null) {
                newRect = new Rect();
                this.newRects.put(category, newRect);
            }

            Rect hotRect = this.hotRects.get(category);
            if (hotRect == null) {
                hotRect = new Rect();
                this.hotRects.put(category, hotRect);
            }

            Rect recommendRect = this.recommendRects.get(category);
            if (recommendRect == null) {
                recommendRect = new Rect();
                this.recommendRects.put(category, recommendRect);
            }
            // Covers the whole header band across the padded width, from titleTop - offsetTop down
            // to titleTop.
            titleRect.set(left, (int) (titleTop - offsetTop), right, (int) titleTop);

            //绘制左侧加粗无边框矩形
            if (!category.isHotSkin()) {
                paint.setColor(widgetColor);
                // The bar is 2.5dp wide and runs from 17.5dp to 33.5dp below the header top. The
                // hot category paints the same bar in red further down.
                c.drawRect(left, (int) (titleTop - offsetTop) + dpToPx(17.5f),
                        left + dpToPx(2.5f), (int) (titleTop - offsetTop) + dpToPx(33.5f), paint);
            }

            // The text's x: 12.5dp from the left edge, clear of the 2.5dp bar.
            final float text_left = left + dpToPx(12.5f);
            // This baseline, 30.5dp below the header top, is shared by every text drawn in the
            // header.
            final float text_baseline = (int) (titleTop - offsetTop) + dpToPx(30.5f);


            paint.setColor(titleTextColor);
            paint.setTextSize(titleTextSize);
            c.drawText(String.valueOf(category.isRecommended() ? "官方推荐" : category.getName()), text_left, text_baseline, paint);
            if (!category.isRecommended()) {
                if (category.isHotSkin()) {
                    paint.setColor(Color.parseColor("#ff4b4b"));
                    c.drawRect(left, (int) (titleTop - offsetTop) + dpToPx(17.5f),
                            left + dpToPx(2.5f), (int) (titleTop - offsetTop) + dpToPx(33.5f), paint);
                    float textWidth = paint.measureText(category.getName());
                    // The icon sits 7dp right of the name, measured at title size before the paint
                    // shrinks to 12dp.
                    c.drawBitmap(getHotIcon(parent), text_left + textWidth + dpToPx(7.0f), (int) (titleTop - offsetTop) + dpToPx(15.0f), paint);
                    int textSize = dpToPx(12.0f);
                    paint.setTextSize(textSize);
                    paint.setColor(secondaryTextColor);
                    textWidth = paint.measureText(label);
                    // Right-aligned 13dp in from the right edge, on the shared baseline.
                    c.drawText(label, right - dpToPx(13.0f) - textWidth, (int) (titleTop - offsetTop) + dpToPx(30.5f), paint);
                } else if (category.getThemeCount() > 1) {
                    //最新
                    if (category.isSortTypeTwo()) {
                        // Exactly which tab is highlighted follows the category's sort:
                        // isSortTypeTwo for "最新", isSortTypeOne for "最热", isDefaultSort for "推荐".
                        // The other tabs use the dimmed colour.
                        paint.setColor(primaryTextColor);
                    } else {
                        paint.setColor(dimmedTextColor);
                    }
                    paint.setTextSize(dpToPx(14.0f));
                    // Tabs are laid out right to left, each moving 15dp plus this one width, which
                    // is reused for all three labels. At density 2 with right = 1000 and width 56:
                    // "最新" at 918, divider at 888, "最热" at 802, divider at 772, "推荐" at 686.
                    float textWidth = paint.measureText("最新");
                    float currentLeft = right - dpToPx(13.0f) - textWidth;
                    c.drawText("最新", currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f), paint);
                    //竖线
                    currentLeft -= dpToPx(15.0f);
                    paint.setColor(lineColor);
                    // The divider runs from 12.5dp above the baseline to 6dp below it.
                    c.drawLine(currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f) - dpToPx(12.5f), currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f) + dpToPx(6.0f), paint);
                    int newLeft = (int) currentLeft;
                    // The tap area runs from the divider to the right edge and covers the full
                    // header height. In the example above, that is 888 to 1000.
                    newRect.set(newLeft, (int) (titleTop - offsetTop), right, (int) (titleTop));

                    //最热
                    if (category.isSortTypeOne()) {
                        paint.setColor(primaryTextColor);
                    } else {
                        paint.setColor(dimmedTextColor);
                    }
                    currentLeft -= (dpToPx(15.0f) + textWidth);
                    c.drawText("最热", currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f), paint);
                    //竖线
                    currentLeft -= dpToPx(15.0f);
                    paint.setColor(lineColor);
                    c.drawLine(currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f) - dpToPx(12.5f), currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f) + dpToPx(6.0f), paint);
                    int hotLeft = (int) currentLeft;
                    // Spans between the two dividers. In the example, that is 772 to 888.
                    hotRect.set(hotLeft, (int) (titleTop - offsetTop), newLeft, (int) (titleTop));

                    //推荐
                    if (category.isDefaultSort()) {
                        paint.setColor(primaryTextColor);
                    } else {
                        paint.setColor(dimmedTextColor);
                    }
                    currentLeft -= (dpToPx(15.0f) + textWidth);
                    c.drawText("推荐", currentLeft, (int) (titleTop - offsetTop) + dpToPx(30.5f), paint);
                    // Starts 15dp left of the label. In the example, that is 656 to 772.
                    recommendRect.set((int) currentLeft - dpToPx(15.0f), (int) (titleTop - offsetTop), hotLeft, (int) (titleTop));
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int visibleChildCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < visibleChildCount; i++) {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (provider == null || position < 0) {
                continue;
            }
            paint.setAntiAlias(true);
            ThemeItem themeItem = provider.getThemeItem(position);
            SkinCategory category = provider.getCategory(position);
            int columnIndex = provider.getColumnIndex(position, true);
            if (category == null || themeItem == null) {
                continue;
            }
            final int startTop = child.getBottom();
            int columnCount = 3;
            if (category.isHotSkin()) {
                // A hot item counts as column 0, so every current hot item gets the band.
                columnIndex = 0;
            } else {
                if (category.isRecommended()) {
                    columnCount = 4;
                }
                columnIndex = Math.max(columnIndex, 0);
                columnIndex = columnIndex % columnCount;
            }
            // No band is drawn when the adapter reports no category below this one.
            if (provider.getCategoryBelow(category) == null) {
                continue;
            }
            // The band spans the whole row, so it is drawn only from the first-column child.
            if (themeItem.isCurrent() && columnIndex == 0) {
                paint.setColor(boldLineColor);
                c.drawRect(left, (int) (startTop), right, (int) (startTop) + dpToPx(10.0f), paint);
            }
        }
    }

    private int dpToPx(float dp) {
        // Uses the application context, not the RecyclerView's context.
        return DisplayUtils.dip2px(KGCommonApplication.getContext(), dp);
    }

    /**
     * Reloads the skin colours. Colours already drawn change only when the list draws again.
     */
    public void refreshColors() {
        loadColors();
    }

    /**
     * Provides all per-position data to the decoration. getNextCategory is used only to tell
     * whether the following position starts a different category.
     */
    public static interface DecorationAdapter {
        ThemeItem getThemeItem(int position);

        SkinCategory getCategory(int position);

        int getColumnIndex(int position, boolean inCategory);

        SkinCategory getCategoryBelow(SkinCategory category);

        SkinCategory getNextCategory(SkinCategory category, ThemeItem themeItem, int position);
    }
}
