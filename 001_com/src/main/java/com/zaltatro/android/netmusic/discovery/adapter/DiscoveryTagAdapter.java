/*
 * Turns a TagDetailResult into list rows of three view types and binds them. buildRows makes a
 * type 0 grid row for the first section and a type 1 grid row for each later non-empty section. It
 * also makes type 2 category rows of up to four tags from each section's tags beyond the sixth.
 * getView sends each row to getGridView or getCategoryView by type; these store every tag cell in
 * its text view's tag and attach a click listener. The listeners find the section that owns the
 * tapped tag by id, update selectedIndex and report the cell with that section's id and name to
 * the OnTagClickListener.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.widget.SkinTagRelativeLayout;
import com.zaltatro.android.netmusic.discovery.TagDetailResult;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonWhiteText;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现页标签列表适配器
 */
public class DiscoveryTagAdapter extends BaseAdapter {

    // 点击事件接口
    public interface OnTagClickListener {
        /**
         * Receives the tapped cell with its owning section's id and name, or -1 and "" when no
         * searched section holds a tag with that id.
         */
        void onTagClick(TagDetailResult.TagCell cell, int typeId, String typeName);
    }

    private Context context;
    private LayoutInflater inflater;
    private RequestManager imageLoader;
    private TagDetailResult discoveryData;
    /**
     * Flattened rows, rebuilt only by setData. They are null before the first call, which getCount
     * and getItem treat as an empty list.
     */
    private List<TagRow> rows;

    // 当前选中的标签ID
    private int selectedIndex = 0;

    public SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

    protected OnTagClickListener listener;

    /**
     * One list row. Types 0 and 1 hold a single section as their only cell, and type 2 holds up to
     * four tag cells. index numbers the category rows within a section from 0 and is -1 for grid
     * rows.
     */
    public static class TagRow {
        public int type;
        public List<TagDetailResult.TagCell> items;
        public int index;

        public TagRow(int type, List<TagDetailResult.TagCell> items, int index) {
            this.type = type;
            this.items = items;
            this.index = index;
        }

        /**
         * Wraps one cell; buildRows uses it for grid rows, where that cell is the whole section.
         */
        public TagRow(int type, TagDetailResult.TagCell item, int index) {
            this.type = type;
            this.items = new ArrayList<>();
            this.items.add(item);
            this.index = index;
        }
    }

    /**
     * Grid tap: scans every section's items for an id equal to the tapped cell's id and stops at
     * the first match. It then resets selectedIndex to 0 before notifying the listener.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof TagDetailResult.TagCell) {
                TagDetailResult.TagCell cell = (TagDetailResult.TagCell) obj;
                int typeId = -1;
                String typeName = "";
                if (discoveryData != null) {
                    // 查找所属类型
                    for (TagDetailResult.TagSection c : discoveryData.sections) {
                        if (c.items != null) {
                            for (TagDetailResult.TagItem item : c.items) {
                                if (item.id == cell.id) {
                                    typeId = c.id;
                                    typeName = c.name;
                                    break;
                                }
                            }
                            // The outer loop stops only once typeId is non-negative, so a matching
                            // section with a negative id lets later sections keep being searched.
                            if (typeId >= 0)
                                break;
                        }
                    }
                }
                if (listener != null && cell != null) {
                    selectedIndex = 0;
                    listener.onTagClick(cell, typeId, typeName);
                }
            }
        }

    };

    /**
     * Installed on empty grid slots so a recycled text view stops forwarding taps to the tag it
     * showed before.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Category tap: same id lookup as tagClickListener, but the search starts at section 1, so the
     * first (recommend) section is never reported as owner. It records the tapped cell's id in
     * selectedIndex.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof TagDetailResult.TagCell) {
                TagDetailResult.TagCell cell = (TagDetailResult.TagCell) obj;
                int typeId = -1;
                String typeName = "";
                // With one section or none, nothing is searched and the tap reports -1 and "".
                if (discoveryData != null && discoveryData.sections != null
                        && discoveryData.sections.size() > 1) {
                    new TagDetailResult.TagSection();
                    for (int i = 1; i < discoveryData.sections.size(); i++) {
                        TagDetailResult.TagSection c = discoveryData.sections.get(i);
                        if (c.items != null) {
                            for (TagDetailResult.TagItem item : c.items) {
                                if (item.id == cell.id) {
                                    typeId = c.id;
                                    typeName = c.name;
                                    break;
                                }
                            }
                            if (typeId >= 0)
                                break;
                        }
                    }
                }
                if (listener != null && cell != null) {
                    selectedIndex = cell.id;
                    listener.onTagClick(cell, typeId, typeName);
                }
            }
        }

    };

    /**
     * The caller's RequestManager loads the section header icons in getGridView.
     */
    public DiscoveryTagAdapter(Context context, RequestManager imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the result and rebuilds the rows at once; passing null yields an empty row list
     * rather than null.
     */
    public void setData(TagDetailResult data) {
        discoveryData = data;
        rows = buildRows(discoveryData);
    }

    /**
     * Tag taps in category rows store the cell id here and grid taps store 0; binding in this
     * adapter never reads it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows == null ? null : rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must cover every type buildRows emits, 0 through 2, so the list keeps a separate recycling
     * pool per type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return rows == null ? 0 : rows.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // Types 0 and 1 share the grid layout; buildRows emits only these three types.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                v = getGridView(position, convertView, parent);
                break;
            case 2:
                v = getCategoryView(position, convertView, parent);
                break;
        }
        return v;
    }

    /**
     * Fills the {size} placeholder when size is positive and otherwise removes the "{size}/"
     * segment. For example, "a/{size}/b.png" becomes "a/b.png" for size 0 and "a/120/b.png" for
     * 120. Empty or null urls are returned unchanged.
     */
    private String formatSizeText(String url, int size) {
        if (!TextUtils.isEmpty(url)) {
            if (size > 0) {
                return url.replace("{size}", "" + size);
            }
            return url.replace("{size}/", "");
        }
        return url;
    }

    // 宫格
    public View getGridView(int position, View convertView, ViewGroup parent) {
        TagGridHolder holder;
        // Types 0 and 1 are the only types routed here, so a recycled view always carries a
        // TagGridHolder.
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.kg_discovery_tag_grid_new_item, null);
            holder = new TagGridHolder(convertView);
        } else {
            holder = (TagGridHolder) convertView.getTag();
        }

        TagRow row = rows.get(position);
        // Grid rows hold their section as the only cell, hence the cast to TagSection.
        TagDetailResult.TagSection group = (TagDetailResult.TagSection) row.items
                .get(0);

        // The recommend row uses a bundled icon; other sections load their own icon url with the
        // size segment removed.
        if (row.type == 0) {
            holder.headIcon
                    .setImageResource(R.drawable.kg_discovery_tag_grid_recommend_icon);
        } else {
            this.imageLoader
                    .load(formatSizeText(group.icon, 0))
                    .into(holder.headIcon);
        }

        String name = group.displayName();
        holder.headName.setNormalColor(SkinColorType.HEADLINE_TEXT);
        holder.headIcon.setSkinColorType(SkinColorType.COMMON_WIDGET);

        holder.headName.setText(name);

        int c = group.items.size();
        // Shows at most the first six tags of the section, since buildRows puts the rest into
        // category rows. Slots past the section's tag count are blanked, made unpressable and
        // given the empty listener so recycled views show and do nothing.
        for (int i = 0; i < 6; i++) {
            if (i < c) {
                TagDetailResult.TagItem item = group.items.get(i);
                String n = item.displayName();
                // The "专区" text is removed only for sections whose zoneFlag is 1.
                if (group.zoneFlag == 1 && !TextUtils.isEmpty(n)) {//不显示“专区”字样
                    n = n.replace("专区", "");
                }
                holder.tagNames[i].setText(n);
                holder.tagNames[i].setTag(item);
                holder.tagNames[i].setIsCanPress(true);
                holder.tagNames[i].setOnClickListener(tagClickListener);

                // The new badge wins over the hot badge when both flags are 1.
                if (item.isNew == 1) {
                    holder.tagBadges[i].setVisibility(View.VISIBLE);
                    holder.tagBadges[i].setImageResource(R.drawable.kg_tag_new);
                } else if (item.isHot == 1) {
                    holder.tagBadges[i].setVisibility(View.VISIBLE);
                    holder.tagBadges[i].setImageResource(R.drawable.kg_tag_hot);
                } else {
                    holder.tagBadges[i].setVisibility(View.GONE);
                }
            } else {
                holder.tagNames[i].setIsCanPress(false);
                holder.tagNames[i].setOnClickListener(emptyClickListener);
                holder.tagNames[i].setTag(null);
                holder.tagNames[i].setText("");
                holder.tagBadges[i].setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the six tag slots of the grid layout. The first three pass true as the second border
     * flag and the last three pass false.
     */
    private static class TagGridHolder {
        private SkinBasicTransIconBtn headIcon;
        private SkinCommonWhiteText headName;

        private SkinCommonWhiteText[] tagNames;
        private ImageView[] tagBadges;

        /**
         * Stores itself in the view's tag first; getGridView reads it back on reuse.
         */
        public TagGridHolder(View view) {
            view.setTag(this);

            headIcon = view.findViewById(R.id.item_head_icon);
            headName = view.findViewById(R.id.item_head_name);

            tagNames = new SkinCommonWhiteText[6];
            tagBadges = new ImageView[6];

            SkinTagRelativeLayout item = view.findViewById(R.id.item_1);
            item.setBorders(false, true, true, true);
            tagNames[0] = item.findViewById(R.id.tag_name);
            tagBadges[0] = item.findViewById(R.id.imageView_tag_new);

            item = view.findViewById(R.id.item_2);
            item.setBorders(false, true, true, true);
            tagNames[1] = item.findViewById(R.id.tag_name);
            tagBadges[1] = item.findViewById(R.id.imageView_tag_new);

            item = view.findViewById(R.id.item_3);
            item.setBorders(false, true, true, true);
            tagNames[2] = item.findViewById(R.id.tag_name);
            tagBadges[2] = item.findViewById(R.id.imageView_tag_new);

            item = view.findViewById(R.id.item_4);
            item.setBorders(false, false, true, true);
            tagNames[3] = item.findViewById(R.id.tag_name);
            tagBadges[3] = item.findViewById(R.id.imageView_tag_new);

            item = view.findViewById(R.id.item_5);
            item.setBorders(false, false, true, true);
            tagNames[4] = item.findViewById(R.id.tag_name);
            tagBadges[4] = item.findViewById(R.id.imageView_tag_new);

            item = view.findViewById(R.id.item_6);
            item.setBorders(false, false, true, true);
            tagNames[5] = item.findViewById(R.id.tag_name);
            tagBadges[5] = item.findViewById(R.id.imageView_tag_new);
        }
    }

    /**
     * Holds the four slots of a category row, matching buildRows' chunks of up to four tags. Only
     * the first slot passes true as the first border flag.
     */
    protected class TagCategoryHolder {
        public SkinTagRelativeLayout tagLayout1;
        public SkinTagRelativeLayout tagLayout2;
        public SkinTagRelativeLayout tagLayout3;
        public SkinTagRelativeLayout tagLayout4;

        public View[] tagLayouts;

        public TagCategoryHolder(View view) {
            this.tagLayout1 = (SkinTagRelativeLayout) view
                    .findViewById(R.id.item_1);
            this.tagLayout1.setBorders(true, false, true, true);

            this.tagLayout2 = (SkinTagRelativeLayout) view
                    .findViewById(R.id.item_2);
            this.tagLayout2.setBorders(false, false, true, true);

            this.tagLayout3 = (SkinTagRelativeLayout) view
                    .findViewById(R.id.item_3);
            this.tagLayout3.setBorders(false, false, true, true);

            this.tagLayout4 = (SkinTagRelativeLayout) view
                    .findViewById(R.id.item_4);
            this.tagLayout4.setBorders(false, false, true, true);

            tagLayouts = new View[]{tagLayout1, tagLayout2, tagLayout3,
                    tagLayout4};
            // getCategoryView sets the same holder as the tag again after construction.
            view.setTag(this);
        }

        /**
         * Looks the child view up on every call instead of caching it.
         */
        public SkinCommonWhiteText findTagName(View view) {
            return (SkinCommonWhiteText) view.findViewById(R.id.tag_name);
        }

        public ImageView findNewBadge(View view) {
            return (ImageView) view.findViewById(R.id.imageView_tag_new);
        }
    }

    // 标签
    public View getCategoryView(int position, View convertView, ViewGroup parent) {
        TagCategoryHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.kg_tag_category_item, null);
            holder = new TagCategoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TagCategoryHolder) convertView.getTag();
        }
        TagRow row = rows.get(position);
        int i = 0;
        // Each of the four slots is reset, then filled from the row. The tag is cleared first so a
        // slot without an item carries no stale cell.
        while (i < holder.tagLayouts.length) {
            SkinCommonWhiteText text = holder.findTagName(holder.tagLayouts[i]);
            ImageView icon = holder.findNewBadge(holder.tagLayouts[i]);
            text.setTag(null);
            if (row.items.size() > i) {
                // Category rows hold TagItem cells, which buildRows takes from section items.
                TagDetailResult.TagItem item = (TagDetailResult.TagItem) row.items.get(i);
                if (item != null) {
                    text.setIsCanPress(true);
                    text.setTag(item);
                    text.setVisibility(View.VISIBLE);
                    text.setOnClickListener(categoryClickListener);
                    if (icon != null) {
                        if (item.isNew == 1) {
                            icon.setVisibility(View.VISIBLE);
                            icon.setImageResource(R.drawable.kg_tag_new);
                        } else if (item.isHot == 1) {
                            icon.setVisibility(View.VISIBLE);
                            icon.setImageResource(R.drawable.kg_tag_hot);
                        } else {
                            icon.setVisibility(View.GONE);
                        }
                    }
                    // Uses item.name directly, while grid slots use displayName.
                    String name = item.name;
                    if (item.zoneFlag == 1 && !TextUtils.isEmpty(name)) {//不显示“专区”字样
                        name = name.replace("专区", "");
                    }
                    text.setNormalColor(SkinColorType.PRIMARY_TEXT);
                    text.setText(name);
                }
            } else {
                // Empty slots are blanked and made unpressable but keep their earlier click
                // listener; because their tag is null, that listener ignores the tap.
                text.setText("");
                icon.setVisibility(View.GONE);
                text.setIsCanPress(false);
            }
            i++;
        }
        return convertView;
    }

    /**
     * Example: sections of 4, 3 and 15 tags give a type 0 row for the first section and a type 1
     * row for the second. The third gives a type 1 grid showing tags 0–5, plus category rows
     * holding tags 6–9, 10–13 and 14, with indexes 0, 1 and 2. Sections with no items or a null
     * item list add nothing.
     */
    public List<TagRow> buildRows(TagDetailResult data) {
        List<TagRow> list = new ArrayList<>();
        if (data != null && data.sections != null) {
            for (int idx = 0; idx < data.sections.size(); idx++) {
                TagDetailResult.TagSection category = data.sections.get(idx);
                // The first section always becomes the single recommend grid row, whatever its
                // size; getGridView shows only its first six tags.
                if (idx == 0) {// 第一组：推荐
                    if (category.items != null && category.items.size() > 0) {
                        list.add(new TagRow(0, category, -1));
                    }
                } else {
                    int size = category.items == null ? 0 : category.items.size();
                    if (category.items != null && size > 0) {
                        // Only sections with more than six tags spill into category rows; exactly
                        // six tags fit in the grid alone.
                        if (size > 6) {
                            list.add(new TagRow(1, category, -1));
                            int index = 0;
                            for (int i = 6; i < category.items.size(); i += 4) {
                                List<TagDetailResult.TagCell> rows = new ArrayList<>();
                                // Each spilled tag goes through withPosition with the section's
                                // total tag count and its own index in the section.
                                rows.add(category.items.get(i).withPosition(category.items.size(), i));
                                if (i + 1 < category.items.size())
                                    rows.add(category.items.get(i + 1).withPosition(category.items.size(), i + 1));
                                if (i + 2 < category.items.size())
                                    rows.add(category.items.get(i + 2).withPosition(category.items.size(), i + 2));
                                if (i + 3 < category.items.size())
                                    rows.add(category.items.get(i + 3).withPosition(category.items.size(), i + 3));
                                list.add(new TagRow(2, rows, index++));
                            }
                        } else {
                            // 不超过6个标签，直接用grid样式展示
                            list.add(new TagRow(1, category, -1));
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * May be null; taps then still run the section lookup but notify no one and leave
     * selectedIndex unchanged.
     */
    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }
}
