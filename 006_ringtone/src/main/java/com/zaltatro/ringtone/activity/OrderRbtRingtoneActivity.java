package com.zaltatro.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.model.ColorRingtoneResult;
import com.zaltatro.ringtone.protocol.RingtoneLoader;
import com.zaltatro.ringtone.util.CarrierUtils;
import com.zaltatro.ringtone.util.RingtonePrefs;
import com.zaltatro.ringtone.util.ToastUtils;

/**
 * Order screen of one colour ring back tone (extra "ColorRingtoneBean"): the user confirms, and the
 * ring is set on the verified number through the ringtone server, as the colour ring list sets
 * it. A successful order is broadcast as "ringtone_sub_success" with the ring's id ("rbtID") and
 * source ("colorSource"), which the lists mark as set.
 */
public class OrderRbtRingtoneActivity extends Activity implements View.OnClickListener {
    private Ringtone ringtone;
    private Button confirmButton;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ringtone = (Ringtone) getIntent().getSerializableExtra("ColorRingtoneBean");
        if (ringtone == null) {
            finish();
            return;
        }
        setContentView(R.layout.ring_order_rbt_activity);
        ((TextView) findViewById(R.id.ring_order_title)).setText("订购彩铃");
        ((TextView) findViewById(R.id.ring_order_name)).setText(ringtone.getName());
        String phone = RingtonePrefs.getPhoneNumber(this);
        ((TextView) findViewById(R.id.ring_order_tip)).setText(TextUtils.isEmpty(phone)
                ? "彩铃将设置在本机号码上" : "彩铃将设置在号码 " + phone + " 上");
        Button cancelButton = (Button) findViewById(R.id.ring_order_cancel);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.ring_order_confirm);
        confirmButton.setText("确认订购");
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ring_order_cancel) {
            finish();
        } else if (v.getId() == R.id.ring_order_confirm) {
            confirmButton.setEnabled(false);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ColorRingtoneResult result = order();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOrdered(result);
                        }
                    });
                }
            });
        }
    }

    /** Unicom's own rings (source 2) are set whole; every other ring by id with the stored order code. */
    private ColorRingtoneResult order() {
        String phone = RingtonePrefs.getPhoneNumber(this);
        if (CarrierUtils.UNC.equals(CarrierUtils.getCarrierType(this)) && ringtone.getColorToneSource() == 2) {
            return new RingtoneLoader().setUnicomColorRingtone(this, phone, ringtone);
        }
        return new RingtoneLoader().setColorRingtone(this, phone, ringtone.getId(), RingtonePrefs.getOrderCode(this));
    }

    private void onOrdered(ColorRingtoneResult result) {
        if (isFinishing()) {
            return;
        }
        if (result != null && result.isSuccess()) {
            Intent intent = new Intent("com.zaltatro.viper.action.ringtone_sub_success");
            intent.putExtra("rbtID", ringtone.getId());
            intent.putExtra("colorSource", ringtone.getColorToneSource());
            BroadcastUtils.send(intent);
            ToastUtils.show(this, "彩铃订购成功", Toast.LENGTH_SHORT);
            finish();
        } else {
            confirmButton.setEnabled(true);
            ToastUtils.show(this, result == null ? "网络未连接，请稍后再试"
                    : TextUtils.isEmpty(result.getMessage()) ? "彩铃订购失败" : result.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
