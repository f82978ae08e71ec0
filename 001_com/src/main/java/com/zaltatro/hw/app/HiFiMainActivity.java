/*
 * A plain activity that only shows the activity_hi_fi_main layout when it is created.
 */
package com.zaltatro.hw.app;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.viper.R;

public class HiFiMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hi_fi_main);
    }
}
