/*
 * Animates opening one list row's hidden menu panel while closing another, and keeps the opening
 * row above the visible bottom of the list. The static entry point finds the on-screen rows with
 * getItemViewAt, records both positions in a shared static array that isExpanded reads, and starts
 * one MenuExpandAnimation instance on whichever panel views are on screen. Each frame, the
 * animation moves the panels' bottom margins between minus the panel height and zero over 200 ms,
 * scrolls the list when needed, and clears the shared positions once it reaches its end. Below API
 * 11 nothing is animated; only the list position is adjusted, on a posted runnable.
 */
package com.zaltatro.fm.nearpage;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.modulefm.R;

public class ListItemAnimator2 {
    
    /**
     * Slot 0 holds the expanding position and slot 1 the collapsing one, with -1 meaning empty;
     * being static, the array is shared by every list that uses this class until a finishing
     * animation resets it.
     */
    private static final int[] expandedPositions = new int[] { -1, -1 };
    
    public static void startExpandAnimation(int expandPosition, int collapsePosition, ListView listView, boolean isMainFragment, int relativeLayoutResId, int listenerRelativeLayoutResId, int linearLayoutResId) {
        startExpandAnimation(expandPosition, collapsePosition, listView, isMainFragment, null, relativeLayoutResId, listenerRelativeLayoutResId, linearLayoutResId);
    }
    
    public static void startExpandAnimation(int expandPosition, int collapsePosition, ListView listView, boolean isMainFragment, Animation.AnimationListener listener, int relativeLayoutResId, int listenerRelativeLayoutResId, int linearLayoutResId) {
        // This path never calls setExpandedPositions and never uses the listener; the constructor
        // still sets the panels' starting visibility, and adjustSelection then works from the
        // layout margins as they stand.
        if( Build.VERSION.SDK_INT < 11 ) {
            // 低版本不执行动画，只调整列表位置
            final MenuExpandAnimation animation = new MenuExpandAnimation(expandPosition, collapsePosition, listView, isMainFragment, relativeLayoutResId, listenerRelativeLayoutResId, linearLayoutResId);
            // Posting defers the scroll adjustment to a later main-thread turn instead of running
            // it inside the caller.
            listView.post(new Runnable(){
                public void run() {
                    animation.adjustSelection();
                }
            });
        } else {
            // Recording the positions first makes isExpanded return true for both rows until the
            // animation reaches its end and resets them.
            setExpandedPositions(expandPosition, collapsePosition);
            
            View expandViewContent = null;
            View collapseViewContent = null;
            
            // Only rows currently on screen yield a view; an off-screen or negative position
            // leaves that side null, so nothing is animated there.
            if( expandPosition >= 0 ) {
                View expandItemView = getItemViewAt(listView, expandPosition);
                if( expandItemView != null ) {
                    expandViewContent = expandItemView.findViewById(relativeLayoutResId);
                }
                if( expandViewContent == null && expandItemView != null ) {
                    expandViewContent = expandItemView.findViewById(relativeLayoutResId);
                }
            }
            
            if( collapsePosition >= 0 ) {
                View collapseItemView = getItemViewAt(listView, collapsePosition);
                if( collapseItemView != null ) {
                    collapseViewContent = collapseItemView.findViewById(relativeLayoutResId);
                }
                if( collapseViewContent == null && collapseItemView != null ) {
                    collapseViewContent = collapseItemView.findViewById(relativeLayoutResId);
                }
            }
            
            // A single instance drives both rows, so both panels move in step with the same
            // interpolated time.
            MenuExpandAnimation expandAnimation = new MenuExpandAnimation(expandPosition, collapsePosition, listView, isMainFragment, relativeLayoutResId, listenerRelativeLayoutResId, linearLayoutResId);
            if(expandViewContent!=null){
                expandViewContent.startAnimation(expandAnimation);
            }
            
            if(collapseViewContent!=null){
                // The listener is attached only when a collapsing panel was found, so a lone
                // expand never notifies it.
                expandAnimation.setAnimationListener(listener);
                collapseViewContent.startAnimation(expandAnimation);
            }
        }
    }
    
    public static boolean isExpanded(int position) {
        // A negative position never matches, because -1 is what marks an empty slot.
        if( position >= 0 && ( expandedPositions[0] == position || expandedPositions[1] == position ) )
            return true;
        return false;
    }
    
    private static void resetExpandedPositions() {
        expandedPositions[0] = -1;
        expandedPositions[1] = -1;
    }
    
    private static void setExpandedPositions(int expandPosition, int collapsePosition) {
        if( expandPosition >= 0 )
            expandedPositions[0] = expandPosition;
        else
            expandedPositions[0] = -1;
        if( collapsePosition >= 0 )
            expandedPositions[1] = collapsePosition;
        else
            expandedPositions[1] = -1;
    }
    
    /**
     * Converts a data position to a child index. For example, with 1 header and first visible
     * position 5, data position 7 gives 7 - (5 - 1) = 3. Any offset outside 0 to childCount - 1
     * means the row is not laid out, and null is returned.
     */
    public static View getItemViewAt(ListView listView, int position) {
        int offset = position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
        if( offset < 0 || offset >= listView.getChildCount() )
            return null;
        View itemView = listView.getChildAt(offset);
        return itemView;
    }
    
    /**
     * Captures the rows' geometry when constructed, then changes panel bottom margins in
     * applyTransformation; it must be built while the target rows are on screen.
     */
    public static class MenuExpandAnimation extends Animation {
        private LinearLayout.LayoutParams  expandLayoutParams;
        private LinearLayout.LayoutParams  collapseLayoutParams;
        private int expandPosition = -1;
        private int collapsePosition = -1;
        /**
         * Panel height used as the animation distance; when both panels are found, the collapsing
         * panel's height overwrites the expanding one's, so both panels are treated as one height.
         */
        private int itemHeight;
        private View expandContentView;
        private View collapseContentView;
        private ListView listView;
        /**
         * Height of the list area not covered by the bottom bar; the expanding row's bottom is
         * kept at or above this line.
         */
        private int visibleHeight;
        private View expandView;
        private View collapseView;
        /**
         * Makes the end-state block run once, even though applyTransformation can be called again
         * at time 1.0.
         */
        private boolean finished = false;
        private int expandViewBottom;
        private int expandViewHeight;
        /**
         * The last in-progress margins written by each frame; the scroll check reads these, and
         * the end-state block leaves them unchanged.
         */
        private int expandMarginSnapshot;
        private int collapseMarginSnapshot;
        public MenuExpandAnimation(int expandPosition, int collapsePosition, ListView listView, boolean isMainFragment, int relativeLayoutResId, int listenerRelativeLayoutResId, int linearLayoutResId) {
            setDuration(200);
            this.expandPosition = expandPosition;
            this.collapsePosition = collapsePosition;
            this.listView = listView;
            Resources resources = KGCommonApplication.getContext().getResources();
            // Outside the main fragment, the playing bar height is subtracted from the list
            // height, so the bar's area does not count as visible.
            int bottomHeight = isMainFragment ? 0 : resources.getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow);
            this.visibleHeight = this.listView.getHeight() - bottomHeight;
            
            //如果是展开
            if( expandPosition >= 0 ) {
                View expandItemView = getItemViewAt(this.listView, expandPosition);
                if( expandItemView != null ) {
                    expandViewBottom = expandItemView.getBottom();
                    expandViewHeight = expandItemView.getHeight();
                    expandView = expandItemView.findViewById(relativeLayoutResId);
                    if( expandView == null ) {
                        expandView = expandItemView.findViewById(relativeLayoutResId);
                    }
                    if( expandView != null ) {
                        // The expanding panel starts hidden and is made visible on the first
                        // frame, with its margin at about minus its height.
                        expandView.setVisibility(View.GONE);
                        expandContentView = expandItemView.findViewById(listenerRelativeLayoutResId);
                        // The cast requires the panel's parent to be a LinearLayout, and its
                        // height must be a fixed pixel value for the margin arithmetic to hold.
                        this.expandLayoutParams = (LinearLayout.LayoutParams) expandView.getLayoutParams();
                        itemHeight = this.expandLayoutParams.height;
                    } else {
                        DebugLog.log("BLUE-QuickMenu", "got null expandView in menu animation");
                    }
                }
            }
            
//            如果是收缩
            if( collapsePosition >= 0 ) {
                View collapseItemView = getItemViewAt(this.listView, collapsePosition);
                if( collapseItemView != null ) {
                    collapseView = collapseItemView.findViewById(relativeLayoutResId);
                    if( collapseView == null ) {
                        collapseView = collapseItemView.findViewById(relativeLayoutResId);
                    }
                    if( collapseView != null ) {
                        // The collapsing panel starts fully shown and is set to GONE only in the
                        // end-state block.
                        collapseView.setVisibility(View.VISIBLE);
                        collapseContentView = collapseItemView.findViewById(linearLayoutResId);
                        this.collapseLayoutParams = (LinearLayout.LayoutParams) collapseView.getLayoutParams();
                        itemHeight = this.collapseLayoutParams.height;
                    } else {
                        DebugLog.log("BLUE-QuickMenu", "got null collapseView in menu animation");
                    }
                }
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if( interpolatedTime < 1.0f ) {
                if( expandView != null ) {
                    expandView.setVisibility(View.VISIBLE);
                    // The margin grows from -itemHeight to 0: with itemHeight 120 and time 0.25,
                    // it is -120 + 30 = -90. Both content views must have been found, or
                    // requestLayout fails on null.
                    expandLayoutParams.bottomMargin = - itemHeight + (int) (itemHeight * interpolatedTime);
                    expandView.requestLayout();
                    expandContentView.requestLayout();
                    expandMarginSnapshot = expandLayoutParams.bottomMargin;
                }
                if( collapseView != null ) {
                    collapseView.setVisibility(View.VISIBLE);
                    // The margin shrinks from 0 toward -itemHeight: with 120 and time 0.25, it is
                    // -30.
                    collapseLayoutParams.bottomMargin = -(int) (itemHeight * interpolatedTime);
                    collapseView.requestLayout();
                    collapseContentView.requestLayout();
                    collapseMarginSnapshot = collapseLayoutParams.bottomMargin;
                }
            } else {
                // The final state sets both margins to 0. The collapsed panel is hidden with its
                // margin restored, so a later expand of that view starts from a clean layout.
                if( !finished ) {
                    if( expandView != null ) {
                        expandLayoutParams.bottomMargin = 0;
                        expandView.setVisibility(View.VISIBLE);
                        expandView.requestLayout();
                        expandContentView.requestLayout();
                    }
                    if( collapseView != null ) {
                        collapseLayoutParams.bottomMargin = 0;
                        collapseView.setVisibility(View.GONE);
                        collapseView.requestLayout();
                        collapseContentView.requestLayout();
                    }
                    finished = true;
                    // Clearing the shared positions here means isExpanded reports false for both
                    // rows only after the animation has ended.
                    resetExpandedPositions();
                }
            }
            // Runs on every frame, including the last. The expanding row's captured bottom plus
            // its revealed panel height gives its current bottom: with 600 + 120 - 90, that is
            // 630.
            if( expandView != null ) {
                // 如果子条目没有恢复，取margin快照
                int bottom = expandViewBottom + itemHeight  + expandMarginSnapshot;
                if( collapseView != null ) {
                    // A collapsing row above the expanding one pulls it up by the collapse margin
                    // (a negative value), so that margin is added. Below, it is added only when
                    // the fully opened row would already fit.
                    if( expandPosition > collapsePosition ) {// 只有位置向上调整的时候，才能用快照修正
                        bottom += collapseMarginSnapshot;
                    } else {
                        if( (expandViewBottom + itemHeight) < visibleHeight )
                            bottom += collapseMarginSnapshot; 
                    }
                }
                
                // 动画执行过程中判断是否需要滚动
                if( bottom > visibleHeight )
                    listView.setSelectionFromTop(expandPosition + listView.getHeaderViewsCount(), visibleHeight - (expandViewHeight + itemHeight + expandLayoutParams.bottomMargin));
            }
        }

        /**
         * Used on the no-animation path. It reads the live layout margins instead of the
         * snapshots, and always adds the collapse margin.
         */
        public void adjustSelection() {
            // 不执行动画时，直接调整列表位置
            if( expandView != null ) {
                int bottom = expandViewBottom + itemHeight + expandLayoutParams.bottomMargin;
                if( collapseView != null ) {
                    bottom += collapseLayoutParams.bottomMargin;
                }
                if( bottom > visibleHeight ) {
                    listView.setSelectionFromTop(expandPosition + listView.getHeaderViewsCount(), visibleHeight - (expandViewHeight + itemHeight + expandLayoutParams.bottomMargin));
                }
            }
        }
    }
}
