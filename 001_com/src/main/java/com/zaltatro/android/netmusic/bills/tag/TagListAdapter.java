/*
 * Lays out a tag hierarchy result as a list whose rows are either section headers or rows of up to
 * three square tag cells. setData flattens the sections with buildRows into TagRow entries, and
 * getView picks a binder by row type. bindRow builds or reuses a horizontal LinearLayout whose
 * children come from bindGridItem. Each cell's click area and name carry the TagItem as their tag
 * and share onGridClick. That handler looks up the item's section in tagData and forwards the
 * item, section id and section name to the listener given to setItemClickListener.
 */
package com.zaltatro.android.netmusic.bills.tag;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.TagDetailResult;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryTagAdapter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends BaseAdapter {
    /**
     * Spacing in pixels. The constructor overwrites all four with one dimension value, and because
     * they are static they are shared by every adapter instance.
     */
    private static int gridGap = 5;
    private static int lastColumnGap = 10;
    private static int rowGap = 5;
    private static int edgeGap = 10;
    /**
     * Flattened rows from buildRows: type 1 is a section header, type 0 is a row of one to three
     * tags. Null until setData is called.
     */
    private List<DiscoveryTagAdapter.TagRow> items;
    private LayoutInflater inflater;
    private int gridWidth = 0;
    private Context context;
    private TagDetailResult tagData;
    /**
     * Set by buildRows when a section is added without a header. It gives the first row a top
     * margin in place of the missing header.
     */
    private boolean singleGroup;
    private int defaultIconRes;
    private Fragment fragment;
    public DiscoveryTagAdapter.OnTagClickListener itemClickListener;

    public TagListAdapter(Fragment fragment) {
        context = fragment.getActivity();
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultIconRes = R.drawable.kg_tag_default_item_icon;
        gridGap = (int) context.getResources().getDimensionPixelSize(R.dimen.position_icon_margin_left);
        rowGap = gridGap;
        lastColumnGap = gridGap;
        edgeGap = gridGap;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        // Three equal cells fit across the screen after subtracting two inner gaps and both edges,
        // then dividing by three. For a 1080 px screen and a 20 px gap, (1080 - 40 - 40) / 3 =
        // 333. Three cells of 333 plus four 20 px margins come to 1079, so the row fits.
        gridWidth = (w_screen - (gridGap * 2) - edgeGap * 2) / 3;
    }

    public void setData(TagDetailResult data) {
        this.tagData = data;
        // Rows are rebuilt on every call. Callers must still call notifyDataSetChanged, as
        // SpecialTagFragment does.
        items = buildRows(data);
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items) {
            return null;
        }
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (null == items) {
            return 0;
        }
        // The row type doubles as the view type: 0 for tag rows, 1 for headers.
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            convertView = bindRow(position, convertView, parent);
        } else if (viewType == 1) {
            // A convertView is reused only if its tag is a HeaderHolder; anything else is replaced
            // by a freshly inflated header.
            HeaderHolder holder = convertView != null && convertView.getTag() instanceof HeaderHolder ?
                    (HeaderHolder) convertView.getTag() : null;
            if (holder == null) {
                convertView = inflater.inflate(R.layout.kg_special_category_item_header, null);
                holder = new HeaderHolder(convertView);
            }
            DiscoveryTagAdapter.TagRow row = items.get(position);
            // The title is set only when the header row holds exactly one item, and it takes that
            // item's name.
            if (row.items.size() == 1) {
                holder.titleView.setText(row.items.get(0).name);
            }
        }
        return convertView;

    }

    /**
     * grid布局中的单个Item处理
     *
     * @param item        要显示的model
     * @param convertView convertView
     */
    public View bindGridItem(TagDetailResult.TagItem item, View convertView) {
        // Reuses convertView only when a GridItemHolder is its tag; otherwise it inflates a new
        // cell, whose holder tags its root.
        GridItemHolder holder = convertView != null && convertView.getTag() instanceof GridItemHolder ?
                (GridItemHolder) convertView.getTag() : null;
        if (holder == null) {
            convertView = inflater.inflate(R.layout.kg_discovery_tag_grid_item, null);
            holder = new GridItemHolder(convertView);
        }

        if (item != null) {
            String iconUrl = null;
            // Without a banner URL, iconUrl stays null, but the load is still issued with the
            // default icon as its error image. Because into() is always reached, any earlier
            // request on a recycled cell's icon view is replaced.
            if (!TextUtils.isEmpty(item.bannerUrl)) {
                iconUrl = DisplayUtils.getSizedImageUrl(context, item.bannerUrl, 3, false);
            }
            // An OutOfMemoryError while starting the image request is printed and swallowed, so
            // the rest of the cell is still bound.
            try {
                RequestManager glide = Glide.with(fragment);
                glide.load(iconUrl).error(defaultIconRes).into(holder.iconView);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Both the click area and the name carry the item as their tag, so onGridClick can
            // recover it from whichever view was tapped.
            holder.clickArea.setTag(item);
            holder.clickArea.setOnClickListener(onGridClick);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
            if (params != null) {
                params.setMargins(0, 0, 0, 0);
                params.bottomMargin = DisplayUtils.dip2px(context, 15.0F);
                holder.nameView.setLayoutParams(params);
            }
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textMediumSize));
            holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.nameView.setText(item.name);
            holder.nameView.setTag(item);
            holder.nameView.setOnClickListener(onGridClick);
            holder.extraNameView.setVisibility(View.INVISIBLE);//永远不显示
        }
        return convertView;
    }

    /**
     * grid的view处理
     */
    public View bindRow(int position, View convertView, ViewGroup parent) {
        // Row layouts are built in code rather than inflated. A recycled row keeps its old cells
        // so they can be rebound below.
        RowHolder holder = convertView != null && convertView.getTag() instanceof RowHolder ?
                (RowHolder) convertView.getTag() : null;
        if (holder == null) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams theLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(theLP);
            convertView = rowLayout;
            holder = new RowHolder(rowLayout);
        }
        DiscoveryTagAdapter.TagRow row = items.get(position);
        if (row != null) {
            List<View> childList = new ArrayList<View>();
            for (int i = 0; i < row.items.size(); i++) {
                TagDetailResult.TagItem subItem = (TagDetailResult.TagItem) row.items.get(i);
                // getChildAt returns null past the current child count, so when a row has more
                // items than the recycled layout, new cells are inflated for the extra items.
                View subView = bindGridItem(subItem, holder.rowLayout.getChildAt(i));
                childList.add(subView);
            }
            // Children must be detached before they are added again with new layout params,
            // because a view that still has a parent cannot be added.
            holder.rowLayout.removeAllViews();
            for (int i = 0; i < row.items.size(); i++) {
                // Every cell is gridWidth square. Column 2 takes the last-column gap on its right,
                // and column 0 adds the edge gap on its left. A row directly above a header drops
                // its bottom gap, and when singleGroup is set the first row gets a top gap.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, gridWidth);
                if (i == 2) {
                    params.rightMargin = lastColumnGap;
                } else {
                    params.rightMargin = gridGap;
                }
                if (position + 1 < items.size() && getItemViewType(position + 1) == 1) {
                    params.bottomMargin = 0;
                } else {
                    params.bottomMargin = rowGap;
                }
                if (singleGroup && position == 0) {
                    params.topMargin = rowGap;
                }
                if (i == 0) {//首列
                    params.leftMargin = edgeGap;
                }

                childList.get(i).setFocusable(true);
                childList.get(i).setClickable(true);
                if (childList.get(i) instanceof ViewGroup) {
                    ((ViewGroup) childList.get(i)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                holder.rowLayout.addView(childList.get(i), params);
            }
        }
        return convertView;
    }

    /**
     * Flattens sections into rows: a header for each non-empty section when there is more than one
     * section, then that section's items in chunks of three. A section of 7 items gives rows
     * holding indexes 0-2, 3-5 and 6. Sections with null or no items are skipped, and null data or
     * null sections give an empty list.
     */
    public List<DiscoveryTagAdapter.TagRow> buildRows(TagDetailResult data) {
        ArrayList<DiscoveryTagAdapter.TagRow> rows = new ArrayList<DiscoveryTagAdapter.TagRow>();
        if (data == null) {
            return rows;
        }
        if (data.sections == null) {
            return rows;
        }
        for (int i = 0; i < data.sections.size(); i++) {
            TagDetailResult.TagSection category = data.sections.get(i);
            if (category.items == null || category.items.size() <= 0) {
                continue;
            }
            int catgorySize = category.items.size();
            // The count includes empty sections skipped above, so a result with two sections, one
            // of them empty, still gets a header for the other.
            if (data.sections.size() > 1) {//不只一个一级标签时才显示标题
                DiscoveryTagAdapter.TagRow header = new DiscoveryTagAdapter.TagRow(1, category, -1);
                rows.add(header);
            } else {//只有一个一级标签，则不显示标题，首行顶部加marginTop
                singleGroup = true;
            }
            for (int j = 0; j < catgorySize; j += 3) {
                List<TagDetailResult.TagCell> subItems = new ArrayList<TagDetailResult.TagCell>();
                // withPosition receives the section size and the item's index within the section.
                subItems.add(category.items.get(j).withPosition(catgorySize, j));
                if (j + 1 < catgorySize) {
                    subItems.add(category.items.get(j + 1).withPosition(catgorySize, j + 1));
                }
                if (j + 2 < catgorySize) {
                    subItems.add(category.items.get(j + 2).withPosition(catgorySize, j + 2));
                }
                DiscoveryTagAdapter.TagRow row = new DiscoveryTagAdapter.TagRow(0, subItems, -1);
                rows.add(row);
            }
        }
        return rows;
    }

    public void setItemClickListener(DiscoveryTagAdapter.OnTagClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Holds the header's title view and stores itself as the root's tag, so getView can recognise
     * a recycled header.
     */
    protected class HeaderHolder {
        public TextView titleView;

        public HeaderHolder(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.header);
            rootView.setTag(this);
        }
    }

    /**
     * 标签grid的单个Item的holder定义
     */
    private class GridItemHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView extraNameView;
        public View clickArea; //用户响应点击事件

        public GridItemHolder(View rootView) {
            iconView = (ImageView) rootView.findViewById(R.id.class_grid_img);
            nameView = (TextView) rootView.findViewById(R.id.class_grid_name);
            extraNameView = (TextView) rootView.findViewById(R.id.class_grid_name_ex);
            clickArea = rootView.findViewById(R.id.grid_item_btn);
            rootView.setTag(this);
        }
    }

    /**
     * 标签grid的View holder定义
     */
    private static class RowHolder {
        public LinearLayout rowLayout;

        public RowHolder(LinearLayout rootView) {
            rowLayout = rootView;
            rowLayout.setTag(this);
        }
    }

    /**
     * 处理grid中点击事件
     */
    private View.OnClickListener onGridClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Finds the first section holding a tag with the same id. If none matches, the
            // listener gets -1 and an empty name.
            if (tag instanceof TagDetailResult.TagCell) {
                TagDetailResult.TagCell item = (TagDetailResult.TagCell) tag;
                int categoryCode = -1;
                String categoryName = "";
                if (tagData != null) {
                    for (TagDetailResult.TagSection cat : tagData.sections) {
                        if (cat.items != null) {
                            for (TagDetailResult.TagItem tag1 : cat.items) {
                                if (tag1.id == item.id) {
                                    categoryCode = cat.id;
                                    categoryName = cat.name;
                                    break;
                                }
                            }
                            // The outer loop stops once a match has set categoryCode to a
                            // non-negative id.
                            if (categoryCode >= 0) {
                                break;
                            }
                        }
                    }
                }
                if (itemClickListener != null && item != null) {
                    itemClickListener.onTagClick(item, categoryCode, categoryName);
                }
            }
        }
    };
}
