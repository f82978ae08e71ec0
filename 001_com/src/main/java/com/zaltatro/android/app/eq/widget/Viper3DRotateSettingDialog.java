/*
 * Shows a bottom dialog with three seek bars for the rotate, bass and field values of a 3D effect,
 * and forwards each user drag to a RotateSettingListener. The constructor builds the body and
 * wires every listener; callers then use setProgress and setListener. The three changed flags are
 * shared by the seek listener, the reset button and the dismiss handler. Each flag that is set
 * yields one tracking event on dismiss and is then cleared, so reopening the same dialog starts
 * counting afresh.
 */
package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class Viper3DRotateSettingDialog extends BottomDialog implements View.OnClickListener {
    private KGSeekBar rotateSeek;
    private KGSeekBar bassSeek;
    private KGSeekBar fieldSeek;
    private RotateSettingListener listener2;
    /**
     * Set when the matching bar is moved by touch, or when a reset changes it. They are read and
     * cleared in the dismiss handler, so one dialog session reports at most one adjust event per
     * control.
     */
    private boolean rotateChanged, bassChanged, fieldChanged;

    public Viper3DRotateSettingDialog(Context context) {
        super(context);
        // Builds the body and assigns the three seek bar fields, which setProgress, onClick and
        // the seek listener all read.
        releaseBlur();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void releaseBlur() {
        setTitleVisible(false);
        setCanceledOnTouchOutside(true);
        // Inflated without a parent and handed to addBodyView below. The seek bars are looked up
        // in this view, while the two buttons are looked up on the dialog itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.viper_3d_rotate_setting_dialog, null);
        findViewById(R.id.reset_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        rotateSeek = (KGSeekBar) view.findViewById(R.id.rotate_seek);
        bassSeek = (KGSeekBar) view.findViewById(R.id.bass_seek);
        fieldSeek = (KGSeekBar) view.findViewById(R.id.field_seek);
        // One shared listener serves all three bars and tells them apart by object identity.
        rotateSeek.setOnSeekBarChangeListener(seekListener);
        bassSeek.setOnSeekBarChangeListener(seekListener);
        fieldSeek.setOnSeekBarChangeListener(seekListener);
        addBodyView(view);
        // Each flag is cleared as soon as its event is queued, so a later dismiss of the same
        // dialog does not report it again.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (rotateChanged) {
                    rotateChanged = false;
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_3D_ROTATE_ADJUST));
                }
                if (bassChanged) {
                    bassChanged = false;
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_3D_BASS_ADJUST));
                }
                if (fieldChanged) {
                    fieldChanged = false;
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_3D_FIELD_ADJUST));
                }
                // The listener is told of the dismiss after tracking, whether or not anything
                // changed.
                if (listener2 != null) {
                    listener2.onDismiss();
                }
            }
        });
    }

    @Override
    protected View createBodyCell() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bottom_dialog_body_cell_divider_white5, null);
    }

    @Override
    protected void setBackgroundImage(Drawable mDrawable) {
        // The passed drawable is ignored; the EQ background is always used
        super.setBackgroundImage(getContext().getResources().getDrawable(R.drawable.eq_main_bg));
    }

    /**
     * Neither marks a value changed nor calls the listener. Programmatic setProgress reports
     * fromUser as false, and the seek listener ignores such calls.
     */
    public void setProgress(int rotate, int bass, int field) {
        rotateSeek.setProgress(rotate);
        bassSeek.setProgress(bass);
        fieldSeek.setProgress(field);
    }

    public void setListener(RotateSettingListener listener) {
        this.listener2 = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn:
                if (listener2 != null) {
                    listener2.onShare();
                }
                break;
            case R.id.reset_btn:
                // Reset targets come from EqManager.decode3DRotateSetting(8). A flag is set only
                // if its bar currently differs from that target, so resetting a bar already at its
                // target is not counted.
                EqManager.Viper3DRotateSetting rotateSetting = EqManager.decode3DRotateSetting(8);
                //一次重置的行为不算作多次改变
                if (!rotateChanged && rotateSetting.rotate != rotateSeek.getProgress()) {
                    rotateChanged = true;
                }
                if (!bassChanged && rotateSetting.bass != bassSeek.getProgress()) {
                    bassChanged = true;
                }
                if (!fieldChanged && rotateSetting.field != fieldSeek.getProgress()) {
                    fieldChanged = true;
                }
                // These programmatic updates report fromUser as false, so the listener gets no
                // per-value callbacks; onReset below is its only signal.
                rotateSeek.setProgress(rotateSetting.rotate);
                bassSeek.setProgress(rotateSetting.bass);
                fieldSeek.setProgress(rotateSetting.field);
                if (listener2 != null) {
                    listener2.onReset();
                }
                // The reset event is tracked at once, unlike the adjust events, which wait for
                // dismiss.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.VIPER_3D_RESET));
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.viper_3d_bottom_dialog_layout;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            DebugLog.log("Viper3DRotateSettingDialog", "onProgressChanged progress=" + progress + ", fromUser=" + fromUser);
            // Nothing happens without a listener. In that case even the changed flags stay unset,
            // so no adjust events are tracked on dismiss.
            if (listener2 != null && fromUser) {
                if (seekBar == rotateSeek) {
                    rotateChanged = true;
                    listener2.onRotateChanged(progress);
                } else if (seekBar == bassSeek) {
                    bassChanged = true;
                    listener2.onBassChanged(progress);
                } else if (seekBar == fieldSeek) {
                    fieldChanged = true;
                    listener2.onFieldChanged(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public interface RotateSettingListener {
        void onShare();

        void onReset();

        void onRotateChanged(int rotate);

        void onBassChanged(int bass);

        void onFieldChanged(int field);

        void onDismiss();
    }
}
