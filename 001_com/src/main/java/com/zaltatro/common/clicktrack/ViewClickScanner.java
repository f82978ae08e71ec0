/*
 * Walks a view tree and builds a QueryPara for each view that has a click or long-click listener,
 * plus one ItemClick entry for each visible item of any AdapterView or RecyclerView.
 * collectQueries starts the walk. ViewGroups go through collectGroupQueries and list containers
 * through collectAdapterQueries. The inside of each list item goes through
 * collectItemChildQueries, which carries the item and its adapter position so every query is tied
 * to that row. Hidden branches, and FragmentStackView children below the top one, are skipped.
 * Listener detection reads the view's private listener info by reflection, and all queries land in
 * one list in depth-first order.
 */
package com.zaltatro.common.clicktrack;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.dataviewer.QueryPara;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewClickScanner {
    /**
     * Scratch rectangle shared by every isInvisible call; getGlobalVisibleRect overwrites it each
     * time and only the boolean result is read.
     */
    private static Rect visibleRect = new Rect();

    /**
     * Returns a new list, which is empty when v is null or nothing clickable is found;
     * fromTouchDown is passed unchanged to every QueryParaBuilder call.
     */
    public static List<QueryPara> collectQueries(View v, boolean fromTouchDown) {
        List<QueryPara> ret = new ArrayList<QueryPara>();
        collectViewQueries(v, ret, fromTouchDown);
        return ret;
    }

    private static void collectViewQueries(View view, List<QueryPara> ret, boolean fromTouchDown) {
        if (view == null) return;

        // For a ViewGroup only its descendants are checked for listeners, while a plain view is
        // checked itself.
        if (view instanceof ViewGroup) {
            collectGroupQueries((ViewGroup) view, ret, fromTouchDown);
        } else {
            int clickType = getClickType(view);
            // Type 1 maps to Click and 2 to OnLongClick; type 0 adds nothing.
            if(clickType==1||clickType==2){
                QueryPara para = QueryParaBuilder.buildQueryParaForView(view,fromTouchDown,clickType==1?DataEvent.EventType.Click:DataEvent.EventType.OnLongClick);
                ret.add(para);
            }
        }
    }

    public static void collectGroupQueries(ViewGroup parent, List<QueryPara> ret, boolean fromTouchDown){
        // A hidden group ends the whole branch, so none of its descendants are reported.
        if(isInvisible(parent)) return;

        int child_count = parent.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            View child = parent.getChildAt(i);
            // A list container is scanned item by item and still checked for its own listener. It
            // is then not descended into as a plain group, so its items are not reported a second
            // time as ordinary children.
            if(isListContainer(child)){     // recyclerview or adapterview
                collectAdapterQueries( child, ret,fromTouchDown);
            }
            int clickType = getClickType(child);
            if(clickType==1||clickType==2){
                QueryPara para = QueryParaBuilder.buildQueryParaForView(child,fromTouchDown,clickType==1?DataEvent.EventType.Click:DataEvent.EventType.OnLongClick);
                ret.add(para);
            }
            if (child instanceof ViewGroup&&!isListContainer(child)) {
                collectGroupQueries((ViewGroup) child, ret, fromTouchDown);
            }
        }
    }

    // only the top child of a FragmentStackView counts as visible
    private static boolean isInvisible(View child){
        // A view is invisible when it is null or not VISIBLE, or when getGlobalVisibleRect returns
        // false because no part of it is on screen.
        boolean invisible = child == null || child.getVisibility() != View.VISIBLE || !child.getGlobalVisibleRect(visibleRect);
        if(!invisible){
            if(child.getParent()!=null &&(child.getParent() instanceof FragmentStackView)){
                ViewGroup parent = (ViewGroup) child.getParent();
                // With three children only index 2, the last one and drawn on top, passes; indices
                // 0 and 1 are treated as invisible.
                invisible = parent.indexOfChild(child) != parent.getChildCount() - 1;
                if(invisible){
                    DebugLog.log("lzm","ignore FragmentStackView child: " + child);
                }
            }
        }
        return invisible;
    }

    // 1: has click listener, 2: has long click listener, 0: none
    public static int getClickType(View view){
        Method getListenerInfo = null;
        Object listenerInfo = null;
        try {
            // getListenerInfo is reached through reflection on View. Any failure, including a
            // missing method or field, falls through to return 0.
            getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            listenerInfo = getListenerInfo.invoke(view);
            Class<?> listenerInfoClz = Class.forName("android.view.View$ListenerInfo");
            Object mOnClickListener = readField(listenerInfoClz,"mOnClickListener",listenerInfo);
            // A click listener wins, so a view that has both listeners returns 1.
            if(mOnClickListener!=null) return 1;

            Object mOnLongClickListener = readField(listenerInfoClz,"mOnLongClickListener",listenerInfo);
            if(mOnLongClickListener!=null) return 2;
        } catch (Exception ignored) {}
        return 0;
    }

    public static boolean isListContainer(View view){
        return view instanceof AdapterView||view instanceof RecyclerView;
    }

    public static void collectAdapterQueries(View parent,List<QueryPara> ret,boolean fromTouchDown){
        if(isInvisible(parent)) return;

        if(parent instanceof AdapterView){
            AdapterView adapterView = (AdapterView) parent;
            // Each visible item child gets an ItemClick query whether or not it has a listener, at
            // the position the AdapterView reports for it.
            for(int index=0;index<adapterView.getChildCount();index++){
                View item = adapterView.getChildAt(index);

                QueryPara para = QueryParaBuilder.buildQueryPara(adapterView,item,item,adapterView.getPositionForView(item),fromTouchDown,DataEvent.EventType.ItemClick);
                ret.add(para);
                if(item instanceof ViewGroup){
                    collectItemChildQueries(item, (ViewGroup) item,adapterView.getPositionForView(item),adapterView,ret,fromTouchDown);
                }
            }
        }else if(parent instanceof RecyclerView){
            RecyclerView recyclerView = (RecyclerView) parent;

            for(int index=0;index<recyclerView.getChildCount();index++){
                View item = recyclerView.getChildAt(index);
                // Without a layout manager the position falls back to 0.
                int pos = recyclerView.getLayoutManager()!=null?recyclerView.getLayoutManager().getPosition(item):0;
                QueryPara para = QueryParaBuilder.buildQueryPara(recyclerView,item,item,pos,fromTouchDown,DataEvent.EventType.ItemClick);
                ret.add(para);
                if(item instanceof ViewGroup){
                    collectItemChildQueries(item, (ViewGroup) item,pos,recyclerView,ret,fromTouchDown);
                }
            }
        }
    }

    public static void collectItemChildQueries(View item,ViewGroup child,int position, ViewGroup parentAdapter,List<QueryPara> ret,boolean fromTouchDown){
        // The item and position stay fixed through the recursion, so every nested clickable view
        // is reported against the same row of parentAdapter.
        if(isInvisible(child)) return;

        // A nested list is handed to collectAdapterQueries and not walked here, so its rows are
        // reported against the nested list and not the outer item.
        if(isListContainer(child)){
            collectAdapterQueries(child,ret,fromTouchDown);
            return;
        }

        int child_count = child.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            View child_view = child.getChildAt(i);
            int clickType = getClickType(child_view);
            if(clickType==1||clickType==2){
                QueryPara para = QueryParaBuilder.buildQueryPara(parentAdapter,item,child_view,position,fromTouchDown,clickType==1?DataEvent.EventType.Click:DataEvent.EventType.OnLongClick);
                ret.add(para);
            }

            if (child_view instanceof ViewGroup) {
                collectItemChildQueries(item,(ViewGroup)child_view,position,parentAdapter,ret,fromTouchDown);
            }
        }
    }


    /**
     * Returns the field's value on target, or null if the field is absent, unreadable or holds
     * null; with a null target only a static field can be read.
     */
    public static Object readField(Class<?> clz,String key,Object target){
        try {
            // getDeclaredField finds fields of any visibility declared on clz; getField then finds
            // public fields, inherited ones included. Any failure returns null.
            Field field;
            try {
                field = clz.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                field = clz.getField(key);
            }
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception ignored) {}
        return null;
    }


}
