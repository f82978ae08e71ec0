/*
 * Serves types 1 to 4, 15 and 21 to 23, choosing strings from the stored type and hiding the tips
 * block for 2 and 3.
 */
package com.zaltatro.android.app.overlay.tips;

import android.content.Context;

import com.zaltatro.common.ResourceIds;

public class MiuiVersionTipsProvider extends BaseTipsProvider {

    public MiuiVersionTipsProvider(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean shouldHideTips() {
        // When this is true, BaseOverlayDialog hides its tips block and shows miuiV6Content
        // instead.
        return type == 2 || type == 3;
    }

    @Override
    public String getSecondaryText1() {
        // Type 1 and any unlisted type, 2 and 3 included, get the base miui text; 4, 15 and 21 get
        // the v8 text; 22 and 23 get the v11 text.
        switch (type) {
            case 1:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt1);
            case 4:
            case 15:
            case 21:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_v8_secondary_txt1);
            case 22:
            case 23:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_v11_secondary_txt1);
            default:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt1);
        }
    }

    @Override
    public String getSecondaryText2() {
        // The second line splits differently: 22 takes the v8 text and 23 the v12 text. So 22
        // pairs v11 with v8, while 23 pairs v11 with v12.
        switch (type) {
            case 1:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt2);
            case 4:
            case 15:
            case 21:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_v8_secondary_txt2);
            case 22:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_v8_secondary_txt2);
            case 23:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_v12_secondary_txt2);
            default:
                return context.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_for_miui_secondary_txt2);
        }
    }
}
