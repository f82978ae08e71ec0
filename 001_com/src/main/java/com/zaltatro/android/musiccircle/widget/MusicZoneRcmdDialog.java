/*
 * A confirmation dialog styled with the pop dialog theme. Its confirm button closes it, and when
 * the constructor got true, the button first posts a MusicZoneRcmdConfirmEvent on the default
 * EventBus.
 */
package com.zaltatro.android.musiccircle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zaltatro.android.musiccircle.event.MusicZoneRcmdConfirmEvent;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class MusicZoneRcmdDialog extends Dialog {
    private boolean shouldPostEvent = false;

    public MusicZoneRcmdDialog(@NonNull Context context, boolean shouldPost) {
        super(context, R.style.PopDialogTheme);
        this.shouldPostEvent = shouldPost;
        // Any exception from setting the translucent status flag is swallowed, so the dialog still
        // gets its content.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.view_dialog_music_zone_rcmd_anq);
        // This must follow setContentView, since the button is looked up in the inflated layout.
        bindConfirmListener();
    }

    private void bindConfirmListener() {
        findViewById(R.id.scbtn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shouldPostEvent) {
                    EventBus.getDefault().post(new MusicZoneRcmdConfirmEvent());
                }
                dismiss();
            }
        });
    }
}
