package com.zaltatro.common.sharev2.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;

/**
 * The activity that hosts one share screen (a ShareExecutor handed over by show()) and passes it
 * its lifecycle, results and keys.
 */
public class KGShareMainActivity extends KGSwipeBackActivity {

    /** A click this soon after a dialog closed counts as the same gesture. */
    private static final long FAST_CLICK_INTERVAL = 1000L;

    private ShareExecutor executor;
    private long lastDialogDismissTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = ShareExecutor.take(getIntent());
        if (executor == null) {
            finish();
            return;
        }
        executor.attachActivity(this);
        executor.onCreate(savedInstanceState);
        executor.onEnter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (executor != null) executor.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (executor != null) executor.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (executor != null) executor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (executor != null) executor.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (executor != null) executor.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) executor.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (executor != null) executor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (executor != null) executor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (executor != null) executor.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (executor != null && executor.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return executor != null ? executor.onCreateOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (executor != null && executor.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (executor != null) executor.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (executor != null && executor.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        lastDialogDismissTime = SystemClock.elapsedRealtime();
    }

    public boolean isFastClickAfterDialogDismiss() {
        return SystemClock.elapsedRealtime() - lastDialogDismissTime < FAST_CLICK_INTERVAL;
    }

    public void showTostOnUiThread(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(KGShareMainActivity.this, text, duration).show();
            }
        });
    }

    /** Finishes after the delay, so a toast or the share target's hand-off can still show. */
    public void finishDelay(long delayMillis) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, delayMillis);
    }
}
