/*
 * Keeps the skin catalogue in one shared instance: an ordered list of SkinCategory, a map from
 * each category to its ThemeItem list, and a separate list of default palette items with matching
 * name and color arrays. addCategories merges incoming data, renumbers progress, recounts, sorts
 * the categories by rank, and rebuilds the default items and palette arrays. sortCategory reorders
 * one category, then markItemStyles reflags all of them. The lookup methods treat the categories
 * as one flat sequence in list order, where a hot category may take a single slot, so they depend
 * on the same counts and ordering.
 */
package com.zaltatro.android.skin;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.skinpro.config.SkinPalette;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SkinThemeManager {
    /**
     * Created lazily under a class lock by getInstance and never set back to null; releaseInstance
     * only clears its contents.
     */
    private static SkinThemeManager instance;
    
    /**
     * Category order drives every flat-position lookup; after addCategories it is ascending by
     * rank.
     */
    private final ArrayList<SkinCategory> categories = new ArrayList<>();
    /**
     * Per-category item lists; refreshCategoryCounts counts a hot category as one theme however
     * many items it holds.
     */
    private final HashMap<SkinCategory, ArrayList<ThemeItem>> categoryItems = new HashMap<>();
    /**
     * Items of solid-color categories whose titles appear in SkinPalette.SKIN_NAMES, plus a
     * default item that initDefaultItems puts in front when none is present.
     */
    private ArrayList<ThemeItem> defaultItems = new ArrayList<>();
    
    // Default skin names and their colors
    private String[] categoryNames = {"经典蓝", "红宝石", "紫藤", "碧水蓝", "樱草", "卡布奇诺"};
    /**
     * Parallel to categoryNames by index; applyCategoryNames replaces both arrays together so they
     * keep the same length.
     */
    private String[] categoryColors = {"#ff538fe0", "#ffcc4547", "#ffb67eb6", "#ff5ab6c6", "#ff90b44b", "#ff7e6a66"};
    
    /**
     * Double-checked creation, so the lock is taken only while no instance exists.
     */
    public static SkinThemeManager getInstance() {
        if (instance == null) {
            synchronized (SkinThemeManager.class) {
                if (instance == null) {
                    instance = new SkinThemeManager();
                }
            }
        }
        return instance;
    }
    
    public ArrayList<SkinCategory> getCategories() {
        return categories;
    }
    
    public HashMap<SkinCategory, ArrayList<ThemeItem>> getCategoryItems() {
        return categoryItems;
    }
    
    public void setCategoryNames(String[] names) {
        this.categoryNames = names;
    }
    
    public void setCategoryColors(String[] colors) {
        this.categoryColors = colors;
    }
    
    /**
     * Add a single category-item pair
     */
    public void addItem(SkinCategory category, ThemeItem item) {
        // Null arguments are ignored. A new category is appended after the existing ones. An item
        // already in the list (by equals) is not added again, and then the counts are not
        // refreshed.
        if (category == null || item == null) {
            return;
        }
        
        if (!categories.contains(category)) {
            categories.add(category);
        }
        
        ArrayList<ThemeItem> category_theme_list = categoryItems.get(category);
        if (category_theme_list == null) {
            category_theme_list = new ArrayList<>();
        }
        
        if (!categoryItems.containsKey(category)) {
            categoryItems.put(category, category_theme_list);
        }
        
        if (!category_theme_list.contains(item)) {
            category_theme_list.add(item);
            refreshCategoryCounts();
        }
    }
    
    public ArrayList<ThemeItem> getDefaultItems() {
        return defaultItems;
    }
    
    /**
     * Hot categories always count 1, matching their single slot in the flat layout; others count
     * their list size, or 0 when the list is missing or empty.
     */
    private void refreshCategoryCounts() {
        if (categoryItems.isEmpty()) {
            return;
        }
        
        for (SkinCategory category : categoryItems.keySet()) {
            ArrayList<ThemeItem> items = categoryItems.get(category);
            if (category.isHotSkin()) {
                category.setThemeCount(1);
            } else {
                category.setThemeCount(items == null || items.isEmpty() ? 0 : items.size());
            }
        }
    }
    
    /**
     * Unknown sort types fall back to 0. Mode 0 orders by progress ascending, which restores the
     * merge order set in addCategories. Mode 1 orders by download count descending and mode 2 by
     * theme id descending. Flags are then recomputed for every category, but only when this one
     * has items.
     */
    public void sortCategory(SkinCategory category, int sortType) {
        if (category == null || category.isInvalid()) {
            return;
        }
        
        if (sortType != 0 && sortType != 1 && sortType != 2) {
            sortType = 0;
        }
        
        category.setSortType(sortType);
        ArrayList<ThemeItem> items = categoryItems.get(category);
        
        if (items != null && !items.isEmpty()) {
            final int sortMode = sortType;
            Collections.sort(items, new Comparator() {
                public int compareItems(ThemeItem item1, ThemeItem item2) {
                    if (sortMode == 0) {
                        if (item1.getProgress() == item2.getProgress()) {
                            return 0;
                        } else {
                            return item1.getProgress() > item2.getProgress() ? 1 : -1;
                        }
                    } else if (sortMode == 1) {
                        if (item1.getDownloadCount() == item2.getDownloadCount()) {
                            return 0;
                        } else {
                            return item1.getDownloadCount() > item2.getDownloadCount() ? -1 : 1;
                        }
                    } else {
                        if (item1.getThemeId() == item2.getThemeId()) {
                            return 0;
                        } else {
                            return item1.getThemeId() > item2.getThemeId() ? -1 : 1;
                        }
                    }
                }
                
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((ThemeItem)lhs, (ThemeItem)rhs);
                }
            });
            
            markItemStyles();
        }
    }
    
    /**
     * In an ordinary category the first three items at most are previewed and the first is
     * recommended. The trailing size % 3 items are current, or the last three when the size is a
     * multiple of three above 3; a size of 3 or less marks every item current. For example, size 7
     * previews 0 to 2 and marks only index 6 current, while size 6 marks 3 to 5. In recommended
     * and hot categories every item is previewed and current.
     */
    public void markItemStyles() {
        if (categories.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < categories.size(); i++) {
            SkinCategory category = categories.get(i);
            ArrayList<ThemeItem> items = categoryItems.get(category);
            
            if (items == null || items.isEmpty()) {
                continue;
            }
            
            for (ThemeItem item : items) {
                // Flags are cleared first so that no marker from an earlier pass survives a
                // reorder.
                item.resetFlags();
            }
            
            boolean isRecommended = category.isRecommended();
            if (!isRecommended && !category.isHotSkin()) {
                int size = items.size();
                
                for (int j = 0; j < Math.min(3, size); j++) {
                    items.get(j).setPreviewed(true);
                    if (size <= 3) {
                        items.get(j).setCurrent(true);
                    }
                }
                
                items.get(0).setRecommended(true);
                int remainder = size % 3;
                
                if (remainder > 0) {
                    for (int j = 0; j < remainder; j++) {
                        items.get(size - j - 1).setCurrent(true);
                    }
                } else if (remainder == 0 && size > 3) {
                    for (int j = 0; j < 3; j++) {
                        items.get(size - j - 1).setCurrent(true);
                    }
                }
            } else {
                for (ThemeItem item : items) {
                    item.setPreviewed(true);
                    item.setCurrent(true);
                }
                items.get(0).setRecommended(true);
            }
        }
    }
    
    /**
     * Walks the non-solid categories in order; each needs a list in categoryItems. With
     * includeHot, a hot category takes one slot holding its first item; otherwise it contributes
     * all its items. hotCount holds the number of slots before the current category, so position -
     * hotCount is the index inside it. Example: a hot category, then one with 4 items, position 3.
     * The hot slot makes both counts 1, then accumCount 5 > 3 returns items.get(2). Returns null
     * when position is past the end.
     */
    public ThemeItem getItemAt(int position, boolean includeHot) {
        int accumCount = 0;
        int hotCount = 0;
        
        for (SkinCategory category : categories) {
            if (category.isSolidColor()) {
                continue;
            }
            
            ArrayList<ThemeItem> items = categoryItems.get(category);
            int size = items.size();
            
            if (category.isHotSkin() && includeHot) {
                if (position == accumCount && size > 0) {
                    return items.get(0);
                }
                accumCount++;
                hotCount++;
            } else {
                accumCount += size;
                if (accumCount > position) {
                    return items.get(position - hotCount);
                }
                hotCount += size;
            }
        }
        
        return null;
    }
    
    /**
     * Same walk as getItemAt, but it returns the index within the category instead of the item,
     * and 0 when nothing matches. At a hot slot it returns index - 4 when index is 4 or more, and
     * index - 2 when exactly two slots precede it. Otherwise it moves on to the next category
     * without counting the slot.
     */
    public int getItemPositionAt(int index, boolean includeHot) {
        int accumCount = 0;
        int hotCount = 0;
        
        for (SkinCategory category : categories) {
            if (category.isSolidColor()) {
                continue;
            }
            
            ArrayList<ThemeItem> items = categoryItems.get(category);
            int size = items.size();
            
            if (category.isHotSkin() && includeHot) {
                if (index == accumCount) {
                    if (index >= 4) {
                        return index - 4;
                    }
                    if (hotCount == 2) {
                        return index - 2;
                    }
                    continue;
                }
                accumCount++;
                hotCount++;
            } else {
                accumCount += size;
                if (accumCount > index) {
                    return index - hotCount;
                }
                hotCount += size;
            }
        }
        
        return 0;
    }
    
    /**
     * Unlike the item lookups, this counts every category, solid-color ones included, and returns
     * the first whose cumulative count exceeds position. Example: with includeHot, a hot category
     * followed by one with 5 items maps position 0 to the hot one and positions 1 to 5 to the
     * next. Returns null past the end.
     */
    public SkinCategory getCategoryAtPosition(int position, boolean includeHot) {
        int accumCount = 0;
        
        for (SkinCategory category : categories) {
            ArrayList<ThemeItem> items = categoryItems.get(category);
            int size = items.size();
            
            if (category.isHotSkin() && includeHot) {
                size = 1;
            }
            
            accumCount += size;
            
            if (accumCount > position) {
                return category;
            }
        }
        
        return null;
    }
    
    public ArrayList<ThemeItem> getCategoryItemsOf(SkinCategory category) {
        return categoryItems.get(category);
    }
    
    /**
     * Returns the first hot category's list itself, so changes made through it change this
     * manager's data; null when there is none.
     */
    public ArrayList<ThemeItem> getPinnedItems() {
        if (categories.isEmpty()) {
            return null;
        }
        
        for (SkinCategory category : categories) {
            if (category.isHotSkin()) {
                return categoryItems.get(category);
            }
        }
        
        return null;
    }
    
    /**
     * Merges the given categories and their items
     */
    public void addCategories(HashMap<SkinCategory, ArrayList<ThemeItem>> serverData) {
        // Empty input is ignored, as are null categories and categories with no items. Other
        // categories get their items appended without a duplicate check, and progress is
        // renumbered 0, 1, 2 and so on over the whole list, so a category merged twice keeps the
        // combined arrival order. Solid-color categories are not listed; only their items titled
        // with a SkinPalette.SKIN_NAMES entry are added to defaultItems.
        if (serverData == null || serverData.isEmpty()) {
            return;
        }
        
        for (SkinCategory category : serverData.keySet()) {
            if (category == null) {
                continue;
            }
            
            ArrayList<ThemeItem> items = serverData.get(category);
            if (items == null || items.isEmpty()) {
                continue;
            }
            
            if (!category.isSolidColor()) {
                if (!categories.contains(category)) {
                    categories.add(category);
                }
                
                ArrayList<ThemeItem> category_theme_list = categoryItems.get(category);
                if (category_theme_list == null) {
                    category_theme_list = new ArrayList<>();
                    categoryItems.put(category, category_theme_list);
                }
                
                category_theme_list.addAll(items);
                
                int progress = 0;
                for (ThemeItem item : category_theme_list) {
                    item.setProgress(progress);
                    progress++;
                }
            } else {
                List<String> skinNames = Arrays.asList(SkinPalette.SKIN_NAMES);
                ArrayList<ThemeItem> filteredItems = new ArrayList<>();
                
                for (ThemeItem item : items) {
                    if (skinNames.contains(item.getThemeTitle())) {
                        filteredItems.add(item);
                    }
                }
                
                defaultItems.addAll(filteredItems);
            }
        }
        
        // Counts are refreshed before sorting, and initDefaultItems runs last because it looks up
        // the recommended category among the merged ones.
        refreshCategoryCounts();
        sortCategories();
        initDefaultItems();
    }
    
    /**
     * Ascending by rank; Collections.sort is stable, so equal ranks keep their insertion order.
     */
    private void sortCategories() {
        if (categories.isEmpty()) {
            return;
        }
        
        Collections.sort(categories, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareCategories((SkinCategory)lhs, (SkinCategory)rhs);
            }
            
            public int compareCategories(SkinCategory cat1, SkinCategory cat2) {
                if (cat1.getRank() > cat2.getRank()) {
                    return 1;
                } else if (cat1.getRank() == cat2.getRank()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }
    
    /**
     * Leaves categoryNames and categoryColors unchanged.
     */
    public void clear() {
        categories.clear();
        categoryItems.clear();
        defaultItems.clear();
    }
    
    public SkinCategory getDefaultCategory() {
        for (SkinCategory category : categories) {
            if (category.isRecommended()) {
                return category;
            }
        }
        return null;
    }
    
    /**
     * Checks the map rather than the category list; addCategories and addItem fill both together.
     */
    public boolean hasCategories() {
        return !categoryItems.isEmpty();
    }
    
    /**
     * Returns null for an unknown category or the last one.
     */
    public SkinCategory getNextCategory(SkinCategory currentCategory) {
        if (currentCategory == null) {
            return null;
        }
        
        int currentIndex = categories.indexOf(currentCategory);
        if (currentIndex >= 0 && currentIndex < categories.size() - 1) {
            return categories.get(currentIndex + 1);
        }
        
        return null;
    }
    
    /**
     * Builds a flat position from offset and passes it to getCategoryAtPosition with includeHot. A
     * recommended category adds its theme count and a hot one adds 1. Other categories add 1 to 3,
     * depending on where currentItem sits relative to the trailing size % 3 group. Example: with 7
     * items, indexes 6 and 5 add 1, index 4 adds 2 and earlier ones add 3; with 6 items, index 5
     * adds 1, 4 adds 2 and 3 adds 3. Returns null when the item is not in the category or the list
     * is empty.
     */
    public SkinCategory getCategoryAfterMove(SkinCategory category, ThemeItem currentItem, int offset) {
        int position = 0;
        
        if (currentItem == null || category == null) {
            return null;
        }
        
        if (category.isRecommended()) {
            position = category.getThemeCount() + offset;
        } else if (category.isHotSkin()) {
            position = offset + 1;
        } else {
            ArrayList<ThemeItem> items = getCategoryItemsOf(category);
            
            if (items == null || items.isEmpty()) {
                return null;
            }
            
            int currentIndex = items.indexOf(currentItem);
            if (currentIndex < 0) {
                return null;
            }
            
            int size = items.size();
            
            if (size == 0) {
                position = offset + 1;
            } else {
                // size % 3 matches the tail used by markItemStyles, for example 6 % 3 = 0 and 7 % 3 = 1.
                int remainder = size % 3;
                
                if (currentIndex == size - 1) {
                    position = offset + 1;
                } else if (currentIndex == size - 2) {
                    if (remainder != 1) {
                        position = offset + 2;
                    } else {
                        position = offset + 1;
                    }
                } else if (currentIndex == size - 3) {
                    if (remainder == 1) {
                        position = offset + 2;
                    } else if (remainder == 2) {
                        position = offset + 1;
                    } else {
                        position = offset + 3;
                    }
                } else {
                    position = offset + 3;
                }
            }
        }
        
        return getCategoryAtPosition(position, true);
    }
    
    /**
     * Sums getThemeCount over the categories before the first one with this name, so hot
     * categories count 1 as in the flat layout. Example: with counts 1, 5 and 4, asking for the
     * third category gives 6. Returns -1 for an empty or unknown name.
     */
    public int getCategoryOffset(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return -1;
        }
        
        SkinCategory targetCategory = null;
        for (SkinCategory category : categories) {
            if (categoryName.equals(category.getName())) {
                targetCategory = category;
                break;
            }
        }
        
        if (targetCategory == null) {
            return -1;
        }
        
        int index = categories.indexOf(targetCategory);
        int offset = 0;
        
        for (int i = 0; i < index; i++) {
            offset += categories.get(i).getThemeCount();
        }
        
        return offset;
    }
    
    public int indexOfCategory(SkinCategory category) {
        return categories.indexOf(category);
    }
    
    /**
     * When no default item carries the default skin title, the second item of the recommended
     * category's list is put at the front, so that category must exist and hold at least two
     * items. The titles, in defaultItems order, then become the palette names.
     */
    private void initDefaultItems() {
        String defaultSkinName = KGApplication.getContext().getString(R.string.skin_name_default);
        boolean hasDefault = false;
        
        for (ThemeItem item : defaultItems) {
            if (defaultSkinName.equals(item.getThemeTitle())) {
                hasDefault = true;
                break;
            }
        }
        
        if (!hasDefault) {
            defaultItems.add(0, getCategoryItemsOf(getDefaultCategory()).get(1));
        }
        
        String[] skinNames = new String[defaultItems.size()];
        for (int i = 0; i < defaultItems.size(); i++) {
            skinNames[i] = defaultItems.get(i).getThemeTitle();
        }
        
        applyCategoryNames(skinNames);
    }
    
    /**
     * Keeps, in input order, only the names found in SkinPalette.SKIN_NAMES_MUTABLE. Each is
     * paired with the ACCENT_HEX_COLORS entry at the same palette index, so the two resulting
     * arrays stay aligned; ACCENT_HEX_COLORS must be at least as long as that names array. Null or
     * empty input leaves both arrays unchanged, while input with no known names empties them.
     */
    public void applyCategoryNames(String[] skinNames) {
        if (skinNames == null || skinNames.length <= 0) {
            return;
        }
        
        HashMap<String, String> colorMap = new HashMap<>();
        for (int i = 0; i < SkinPalette.SKIN_NAMES_MUTABLE.length; i++) {
            colorMap.put(SkinPalette.SKIN_NAMES_MUTABLE[i], SkinPalette.ACCENT_HEX_COLORS[i]);
        }
        
        ArrayList<String> colorList = new ArrayList<>();
        ArrayList<String> validNames = new ArrayList<>();
        
        for (String name : skinNames) {
            if (!TextUtils.isEmpty(name) && colorMap.containsKey(name)) {
                validNames.add(name);
                colorList.add(colorMap.get(name));
            }
        }
        
        String[] finalNames = new String[colorList.size()];
        String[] finalColors = new String[colorList.size()];
        
        int index = 0;
        for (String name : validNames) {
            finalNames[index++] = name;
        }
        
        index = 0;
        for (String color : colorList) {
            finalColors[index++] = color;
        }
        
        setCategoryNames(finalNames);
        setCategoryColors(finalColors);
    }
    
    public boolean containsSkin(String skinName) {
        for (ThemeItem item : defaultItems) {
            if (skinName.equals(item.getThemeTitle())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns defaultItems.size() rather than -1 when no title matches; for example, three items
     * with no match give 3.
     */
    public int indexOfSkin(String skinName) {
        int index = 0;
        for (ThemeItem item : defaultItems) {
            if (skinName.equals(item.getThemeTitle())) {
                return index;
            }
            index++;
        }
        return index;
    }
    
    /**
     * Returns the first default item whose non-empty file path ends with path; null for an empty
     * path or no match.
     */
    public ThemeItem findDefaultItemByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        
        for (ThemeItem item : defaultItems) {
            if (!TextUtils.isEmpty(item.getThemeFilePath()) && item.getThemeFilePath().endsWith(path)) {
                return item;
            }
        }
        
        return null;
    }
    
    /**
     * Returns null for an index at or past the end.
     */
    public ThemeItem getDefaultItem(int index) {
        return defaultItems.size() > index ? defaultItems.get(index) : null;
    }
    
    /**
     * Same suffix search as findDefaultItemByPath, but items whose file path is empty are not
     * skipped.
     */
    public ThemeItem findItemByPathSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        
        for (ThemeItem item : defaultItems) {
            if (item.getThemeFilePath().endsWith(path)) {
                return item;
            }
        }
        
        return null;
    }
    
    /**
     * Clears the data under the class lock but keeps the instance, so getInstance returns the
     * same, now empty, manager.
     */
    public static void releaseInstance() {
        if (instance != null) {
            synchronized (SkinThemeManager.class) {
                instance.clear();
            }
        }
    }
    
    /**
     * Indexes categoryColors, which applyCategoryNames aligns with the default items' titles; an
     * index past the end throws ArrayIndexOutOfBoundsException.
     */
    public String getCategoryColor(int categoryIndex) {
        return categoryColors[categoryIndex];
    }
    
    public SkinCategory getCategoryByIndex(int index) {
        if (index >= categories.size() || index < 0) {
            return null;
        }
        return categories.get(index);
    }
    
    /**
     * Default items are searched first; the category lists follow in HashMap iteration order,
     * which is unspecified, so with several suffix matches the one returned does not follow
     * category order.
     */
    public ThemeItem findItemByPath(String path) {
        ThemeItem item = findDefaultItemByPath(path);
        if (item != null) {
            return item;
        }
        
        for (ArrayList<ThemeItem> items : categoryItems.values()) {
            for (ThemeItem themeItem : items) {
                if (!TextUtils.isEmpty(themeItem.getThemeFilePath()) && themeItem.getThemeFilePath().endsWith(path)) {
                    return themeItem;
                }
            }
        }
        
        return null;
    }
}
