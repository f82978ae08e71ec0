/*
 * Picks step strings for types 7 to 11 and 24 to 28 from the stored type, and never hides the
 * tips. Any other type falls back to the dialog_lyric_tips_for_miui strings.
 */
package com.zaltatro.android.app.overlay.tips;

import android.content.Context;

import com.zaltatro.common.ResourceIds;

public class EmuiTipsProvider extends BaseTipsProvider {

    public EmuiTipsProvider(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean shouldHideTips() {
        return false;
    }

    @Override
    public String getSecondaryText1() {
        // For the first line, 8 gives the 3X text, 7 and 11 the plain emui text, 9 and 10 the 4X
        // text, 24 the 8X text, and 25 to 28 the 9X text.
        switch (type) {
            case 8:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_3X_secondary_txt1);
            case 7:
            case 11:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_secondary_txt1);
            case 9:
            case 10:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_4X_secondary_txt1);
            case 24:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_8X_secondary_txt1);
            case 25:
            case 26:
            case 27:
            case 28:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_9X_secondary_txt1);
            default:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt1);
        }
    }

    @Override
    public String getSecondaryText2() {
        // The second line has only two choices: the emui text for 7 to 11 and 26 to 28, and the
        // miui text otherwise, which includes 24 and 25. So type 25 pairs the 9X first line with
        // the miui second line.
        switch (type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_secondary_txt2);
            case 26:
            case 27:
            case 28:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_emui_secondary_txt2);
            default:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt2);
        }
    }
}
