/*
 * Builds the overlay permission dialog for the type code from OSType.getOsType(). The parent class
 * maps the code to a TipsProvider, then this method picks the dialog class and labels the lyric
 * guide.
 */
package com.zaltatro.android.app.overlay;

import android.content.Context;

import com.zaltatro.android.app.overlay.dialog.BallPermissionDialog;
import com.zaltatro.android.app.overlay.dialog.BaseOverlayDialog;
import com.zaltatro.android.app.overlay.dialog.OverlayDialog;
import com.zaltatro.android.app.overlay.dialog.TraceOverlayDialog;
import com.zaltatro.android.app.overlay.tips.TipsProvider;
import com.zaltatro.android.lyric.utils.OSType;

public class DefaultOverlayDialogFactory extends OverlayPermissionDialogFactory {

    // titleType 1 shows the floating ball permission dialog, anything else the desktop lyric guide
    @Override
    public OverlayDialog createDialog(Context context, @TitleTypeDef int titleType) {
        int type = OSType.getOsType();
        TipsProvider tipsProvider = createTipsProvider(context, type);
        // The provider is made before this check, so the tips text in the ball dialog also depends
        // on the type code.
        if (titleType == 1) {
            return new BallPermissionDialog(context, tipsProvider);
        }
        BaseOverlayDialog dialog;
        switch (type) {
            case 12:
            case 13:
                dialog = new TraceOverlayDialog(context, type, tipsProvider);
                break;
            default:
                dialog = new BaseOverlayDialog(context, type, tipsProvider);
                break;
        }
        // These are set after construction, so the primary text here replaces the resource string
        // that bindTexts put in.
        dialog.setTitleText("桌面歌词指引");
        dialog.setPrimaryText("若您的桌面歌词未生效，可参考以下步骤");
        return dialog;
    }
}
