/*
 * Declares the dialog factory contract and the shared mapping from an integer type code to a
 * TipsProvider subclass. Subclasses implement createDialog and call createTipsProvider to get the
 * step texts the dialog shows.
 */
package com.zaltatro.android.app.overlay;

import android.content.Context;

import com.zaltatro.android.app.overlay.dialog.OverlayDialog;
import com.zaltatro.android.app.overlay.tips.BaseTipsProvider;
import com.zaltatro.android.app.overlay.tips.DefaultTipsProvider;
import com.zaltatro.android.app.overlay.tips.EmuiTipsProvider;
import com.zaltatro.android.app.overlay.tips.FlymeTipsProvider;
import com.zaltatro.android.app.overlay.tips.MiuiTipsProvider;
import com.zaltatro.android.app.overlay.tips.MiuiV8TipsProvider;
import com.zaltatro.android.app.overlay.tips.MiuiVersionTipsProvider;
import com.zaltatro.android.app.overlay.tips.OppoTipsProvider;
import com.zaltatro.android.app.overlay.tips.ProtocolTipsProvider;
import com.zaltatro.android.app.overlay.tips.TipsProvider;
import com.zaltatro.android.app.overlay.tips.VivoTipsProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class OverlayPermissionDialogFactory {

    /**
     * Marker annotation with source retention and no values, so it is dropped at compile time and
     * checks nothing about the int it marks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TitleTypeDef {
    }

    public abstract OverlayDialog createDialog(Context context, @TitleTypeDef int titleType);

    /**
     * Although the parameter is named titleType, DefaultOverlayDialogFactory passes the type code
     * from OSType.getOsType() here. Each provider keeps the code and uses it to pick its strings,
     * so several cases can share one class.
     */
    protected TipsProvider createTipsProvider(Context context, @TitleTypeDef int titleType) {
        BaseTipsProvider tipsProvider;
        // For example, 12 and 13 both give OppoTipsProvider, which then chooses its 2x or 3x
        // strings from the stored code. Codes 6, 17 and any code not listed fall to
        // DefaultTipsProvider.
        switch (titleType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 15:
            case 21:
            case 22:
            case 23:
                tipsProvider = new MiuiVersionTipsProvider(context, titleType);
                break;
            case 5:
                tipsProvider = new FlymeTipsProvider(context, titleType);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                tipsProvider = new EmuiTipsProvider(context, titleType);
                break;
            case 12:
            case 13:
                tipsProvider = new OppoTipsProvider(context, titleType);
                break;
            case 14:
                tipsProvider = new ProtocolTipsProvider(context, titleType);
                break;
            case 16:
                tipsProvider = new MiuiTipsProvider(context, titleType);
                break;
            case 18:
            case 19:
                tipsProvider = new VivoTipsProvider(context, titleType);
                break;
            case 20:
                tipsProvider = new MiuiV8TipsProvider(context, titleType);
                break;
            default:
                tipsProvider = new DefaultTipsProvider(context, titleType);
                break;
        }
        return tipsProvider;
    }
}
