/*
 * Holds one parsed theme store reply: status codes, network task info, themes keyed by id and
 * ordered categories. maxThemeId stays Integer.MIN_VALUE until a new theme id is parsed.
 */
package com.zaltatro.android.skin.request;

import android.util.SparseArray;

import com.zaltatro.android.skin.entity.ThemeCategory;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.ArrayList;

public final class ThemeStoreResult {
    public int maxThemeId = Integer.MIN_VALUE;

    public int status;
    public int errCode;
    public NetTaskInfo netInfo;
    public SparseArray<ThemeItem> themes = new SparseArray<ThemeItem>();
    public ArrayList<ThemeCategory> categories = new ArrayList<ThemeCategory>();
}
