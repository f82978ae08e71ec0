/*
 * Holds one skin category's id, name, rank, sort type and theme count, and classifies it by
 * comparing its name with fixed strings and its sortType with 0, 1 or 2. Two factory methods build
 * the special categories, which have negative ids and ranks. Equality and hashing both rest on id
 * and name only.
 */
package com.zaltatro.android.skin;

import android.text.TextUtils;

public class SkinCategory {
    private int id;
    private int rank;
    private String name;
    private int sortType;
    private int themeCount;

    public SkinCategory() {

    }

    public SkinCategory(int id, String name, int rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getThemeCount() {
        return themeCount;
    }

    public void setThemeCount(int themeCount) {
        this.themeCount = themeCount;
    }

    /**
     * Both factory categories count as invalid here, since their ids are -2 and -1, so a filter on
     * this drops them unless it also checks isRecommended or isHotSkin.
     */
    public boolean isInvalid() {
        return id <= 0 || TextUtils.isEmpty(getName());
    }

    public boolean isRecommended() {
        return "推荐".equals(getName());
    }

    public boolean isHotSkin() {
        return "热门皮肤".equals(getName());
    }

    public int getRank() {
        return rank;
    }

    /**
     * rank, sortType and themeCount are ignored, so two categories with the same id and name are
     * equal even if their counts differ; a null name matches only another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SkinCategory) {
            SkinCategory other = (SkinCategory) o;
            return other.getId() == this.getId() && TextUtils.equals(other.getName(), this.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Concatenating id and name keeps the hash consistent with equals; a null name becomes the
        // text "null" here. For example, id 5 and name "a" hash as the string "5a".
        return (id + name).hashCode();
    }

    public static SkinCategory createRecommended() {
        return new SkinCategory(-2, "推荐", -2);
    }

    public static SkinCategory createHotSkin() {
        return new SkinCategory(-1, "热门皮肤", -1);
    }

    public boolean isSolidColor() {
        return "纯色".equals(name);
    }

    public boolean isDefaultSort() {
        return sortType == 0;
    }

    public boolean isSortTypeTwo() {
        return sortType == 2;
    }

    public boolean isSortTypeOne() {
        return sortType == 1;
    }

    @Override
    public String toString() {
        return "SkinCategoryBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", sortType=" + sortType +
                ", themeCount=" + themeCount +
                '}';
    }
}
