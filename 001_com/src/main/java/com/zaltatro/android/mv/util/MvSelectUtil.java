package com.zaltatro.android.mv.util;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.quality.MvSelectHelper;

/**
 * The adapter-side names of {@link MvSelectHelper}: the same entity and the same match.
 */
public class MvSelectUtil {

    private MvSelectUtil() {
    }

    public static MvSelectDialog.MvSelectEntity createSelectEntity(MV mv) {
        return MvSelectHelper.createEntity(mv);
    }

    public static boolean isMatched(MvSelectDialog.MvSelectEntity entity) {
        return MvSelectHelper.matches(entity);
    }
}
