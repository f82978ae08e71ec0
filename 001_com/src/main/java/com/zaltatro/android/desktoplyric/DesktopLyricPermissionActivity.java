/*
 * Hosts the OS-specific lyric permission dialog chosen by LyricPermissionDialogFactory and
 * finishes once that dialog is dismissed, so the activity lasts only as long as the dialog.
 */
package com.zaltatro.android.desktoplyric;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateActivity;

public class DesktopLyricPermissionActivity extends DelegateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LyricPermissionDialog dialog = LyricPermissionDialogFactory.createDialog(this);
        // The close button and the settings button both call dismiss, so either one ends the
        // activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
