/*
 * Picks the permission dialog subclass for the OS type code returned by OSType.getOsType. The code
 * is also passed to the subclass as its permissionType. Each listed code maps to one subclass, and
 * every unlisted code falls to the app-details dialog.
 */
package com.zaltatro.android.desktoplyric;

import android.content.Context;

import com.zaltatro.android.desktoplyric.permission.AppDetailsLyricTips;
import com.zaltatro.android.desktoplyric.permission.DefaultLyricTips;
import com.zaltatro.android.desktoplyric.permission.FlymeLyricTips;
import com.zaltatro.android.desktoplyric.permission.MiuiOverlayLyricTips;
import com.zaltatro.android.desktoplyric.permission.MiuiPermissionLyricTips;
import com.zaltatro.android.desktoplyric.permission.OppoLyricTips;
import com.zaltatro.android.desktoplyric.permission.VivoLyricTips;
import com.zaltatro.android.lyric.utils.OSType;

public class LyricPermissionDialogFactory {

    public static LyricPermissionDialog createDialog(Context context) {
        int osType = OSType.getOsType();
        LyricPermissionDialog dialog;
        switch (osType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 15:
                // For example, an OS type of 3 builds MiuiPermissionLyricTips(context, 3).
                dialog = new MiuiPermissionLyricTips(context, osType);
                break;
            case 5:
                dialog = new MiuiOverlayLyricTips(context, osType);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                dialog = new FlymeLyricTips(context, osType);
                break;
            case 12:
            case 13:
                dialog = new OppoLyricTips(context, osType);
                break;
            // Code 14 builds the same dialog class as 12 and 13.
            case 14:
                dialog = new OppoLyricTips(context, osType);
                break;
            case 16:
                dialog = new VivoLyricTips(context, osType);
                break;
            case 18:
            case 19:
                dialog = new DefaultLyricTips(context, osType);
                break;
            // Codes not listed, such as 6, 17 or 0, get AppDetailsLyricTips.
            default:
                dialog = new AppDetailsLyricTips(context, osType);
                break;
        }
        return dialog;
    }

}
