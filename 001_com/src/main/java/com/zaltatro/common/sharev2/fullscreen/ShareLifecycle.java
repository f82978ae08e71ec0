/*
 * Callback contract mirroring Activity lifecycle, result, permission, key, menu and back events,
 * plus onEnter, so a share component can be driven by those events.
 */
package com.zaltatro.common.sharev2.fullscreen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public interface ShareLifecycle {

    void onEnter();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    void onSaveInstanceState(Bundle outState);

    boolean onBackPressed();

    void onResume();

    void onPause();

    void onDestroy();

    void onStart();

    void onStop();

    /**
     * The only default method, a no-op, so implementers override it only when they track
     * visibility.
     */
    default void onVisibilityChanged(boolean isVisibleToUser) {
    }
}
