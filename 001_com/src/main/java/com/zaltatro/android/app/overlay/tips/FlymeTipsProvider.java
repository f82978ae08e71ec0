/*
 * Returns the two dialog_lyric_tips_for_flyme resource strings whatever its stored type, and never
 * hides the tips. createTipsProvider uses it for type 5.
 */
package com.zaltatro.android.app.overlay.tips;

import android.content.Context;

import com.zaltatro.common.ResourceIds;

public class FlymeTipsProvider extends BaseTipsProvider {

    public FlymeTipsProvider(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean shouldHideTips() {
        return false;
    }

    @Override
    public String getSecondaryText1() {
        return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_flyme_secondary_txt1);
    }

    @Override
    public String getSecondaryText2() {
        return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_flyme_secondary_txt2);
    }

}
