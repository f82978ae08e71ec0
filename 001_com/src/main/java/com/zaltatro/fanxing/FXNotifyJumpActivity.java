package com.zaltatro.fanxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.utils.ToastUtils;

/**
 * Opened from a live notification: starts the live page that the notification names in "CLASS"
 * (a page of the live module), handing on the notification's extras, and closes.
 */
public class FXNotifyJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent from = getIntent();
        String target = from != null ? from.getStringExtra("CLASS") : null;
        if (!TextUtils.isEmpty(target)) {
            Intent intent = new Intent();
            intent.setClassName(this, target);
            intent.putExtras(from);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The live module isn't installed, so its pages can't be opened.
                ToastUtils.showToast(this, "直播模块未安装，无法打开直播间");
            }
        }
        finish();
    }
}
