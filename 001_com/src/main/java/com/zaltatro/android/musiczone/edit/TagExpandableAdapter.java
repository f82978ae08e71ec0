/*
 * Adapts named groups, each holding items of type T, for an expandable list. The items for each
 * group are looked up by group name in a map, and subclasses supply each item's label through
 * getItemText. Selection is a separate list of (group, child) index pairs. getChildView checks
 * that list to paint a tag with the skin widget color or leave it transparent. selectItem and
 * deselectItem do not notify the list, so callers must refresh the views themselves. setData swaps
 * in new collections and leaves the selection untouched.
 */
package com.zaltatro.android.musiczone.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TagExpandableAdapter<T> extends BaseExpandableListAdapter {
    private ArrayList<String> groupNames = new ArrayList<>();
    private HashMap<String, ArrayList<T>> childItems = new HashMap<>();
    /**
     * Each entry is an int[2] holding {groupPosition, childPosition}. selectItem does not check
     * for duplicates, so a pair added twice is stored twice and counts twice in getSelectedCount.
     */
    private ArrayList<int[]> selectedPositions = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * These three colors are resolved once, in the constructor. By contrast, the group text color
     * and the selected background are read from SkinEngine on every bind.
     */
    private int selectedTextColor;
    private int transparentColor;
    private int normalTextColor;

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    public TagExpandableAdapter(DelegateFragment fragment) {
        Context context = fragment.getContext();
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService(
                "layout_inflater");
        selectedTextColor = context.getResources().getColor(R.color.dlna_white);
        transparentColor = context.getResources().getColor(R.color.transparent);
        normalTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
    }

    public void setData(ArrayList<String> groups,
                        HashMap<String, ArrayList<T>> children) {
        // The collections are stored by reference, not copied. Stored selection pairs are
        // positions, so after new data they point at whatever now sits at those indexes.
        groupNames = groups;
        childItems = children;
        notifyDataSetInvalidated();
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupName = groupNames.get(groupPosition);
        // Counts the children by looking up, in the child map, the name found at this index in the
        // group list.
        return CollectionUtils.size(childItems.get(groupName));
    }

    public String getGroupName(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        String groupName = groupNames.get(groupPosition);
        // If a group name has no map entry, get returns null and this line throws
        // NullPointerException.
        return childItems.get(groupName).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the product of the two positions; for example, group 2, child 3 gives 6.
        return groupPosition * childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView =
                    inflater.inflate(R.layout.user_info_tags_list_group_item,
                            null);
            holder = new GroupViewHolder();
            holder.groupName =
                    (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
            // Android's View.setOnClickListener marks the view clickable even when the listener is
            // null, so the row itself takes the click.
            convertView.setOnClickListener(null);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.groupName.setText(groupNames.get(groupPosition));
        holder.groupName.setTextColor(
                SkinEngine.getInstance().getColorByType(
                        SkinColorType.COMMON_WIDGET));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kguser_info_tags_grid_item,
                    null);
            holder = new ChildViewHolder();
            holder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        String itemText = getItemText(getChild(groupPosition, childPosition));
        // A null label leaves whatever text a recycled view already showed.
        if (itemText != null) {
            holder.tagName.setText(itemText);
        }
        float alpha;
        // Deep skins use full opacity, others 80%. A selected tag gets this alpha on both its
        // background and its text; an unselected tag gets it on its text only.
        if (SkinPrefs.isSkinDeep()) {
            alpha = 1.0f;
        } else {
            alpha = 0.8f;
        }
        // Checks selection by scanning the whole pair list, so the cost grows with the number of
        // selections.
        if (isItemSelected(groupPosition, childPosition)) {
            int commonWidgetColor = SkinEngine.getInstance()
                    .getColorByType(SkinColorType.COMMON_WIDGET);
            holder.tagName.setBackgroundColor(
                    ColorUtils.withAlpha(commonWidgetColor, alpha));
            holder.tagName.setTextColor(
                    ColorUtils.withAlpha(selectedTextColor, alpha));
        } else {
            holder.tagName.setBackgroundColor(transparentColor);
            holder.tagName.setTextColor(
                    ColorUtils.withAlpha(normalTextColor, alpha));
        }
        return convertView;
    }

    /**
     * Only records the pair and does not notify the list, so the caller must refresh the views to
     * show the highlight.
     */
    public void selectItem(int groupPosition, int childPosition) {
        int[] position = new int[]{groupPosition, childPosition};
        selectedPositions.add(position);
    }

    public void deselectItem(int groupPosition, int childPosition) {
        // Removes every stored pair that matches, without notifying the list.
        for (int i = 0; i < selectedPositions.size(); i++) {
            if ((selectedPositions.get(i))[0] == groupPosition &&
                    (selectedPositions.get(i))[1] == childPosition) {
                selectedPositions.remove(i);
            }
        }
    }

    /**
     * Returns the live list, so any change a caller makes alters the adapter's selection directly.
     */
    public ArrayList<int[]> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isItemSelected(int groupPosition, int childPosition) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            if ((selectedPositions.get(i))[0] == groupPosition &&
                    (selectedPositions.get(i))[1] == childPosition) {
                return true;
            }
        }
        return false;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Maps a child item to the text shown on its tag; returning null keeps the view's previous
     * text.
     */
    protected abstract String getItemText(T paramT);

    protected static final class GroupViewHolder {
        TextView groupName;
    }

    protected static final class ChildViewHolder {
        TextView tagName;
    }
}
