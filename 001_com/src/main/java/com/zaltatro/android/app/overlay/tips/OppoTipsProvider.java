/*
 * Used for types 12 and 13, which the factory also pairs with TraceOverlayDialog; it never hides
 * the tips.
 */
package com.zaltatro.android.app.overlay.tips;

import android.content.Context;

import com.zaltatro.common.ResourceIds;

public class OppoTipsProvider extends BaseTipsProvider {

    public OppoTipsProvider(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean shouldHideTips() {
        return false;
    }

    @Override
    public String getSecondaryText1() {
        // Type 12 selects the oppo_2x pair and 13 the oppo_3x pair. Any other type falls back to
        // the miui strings, but createTipsProvider never passes another type here.
        switch (type) {
            case 12:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_oppo_2x_secondary_txt1);
            case 13:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_oppo_3x_secondary_txt1);
            default:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt1);
        }
    }

    @Override
    public String getSecondaryText2() {
        // Mirrors the switch above, so both lines always come from the same pair.
        switch (type) {
            case 12:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_oppo_2x_secondary_txt2);
            case 13:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_oppo_3x_secondary_txt2);
            default:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt2);
        }
    }
}
