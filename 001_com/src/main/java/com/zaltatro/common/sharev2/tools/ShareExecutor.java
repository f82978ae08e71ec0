package com.zaltatro.common.sharev2.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The logic of one share screen. show() or showForResult() opens KGShareMainActivity, which takes
 * this executor back by the key in its intent, attaches itself and hands on its lifecycle.
 */
public abstract class ShareExecutor {

    static final String EXTRA_EXECUTOR_KEY = "share_executor_key";

    private static final Map<String, ShareExecutor> waiting = new HashMap<>();
    private static int lastKey = 0;

    protected KGShareMainActivity activity;
    protected HashMap<String, Object> params = new HashMap<String, Object>();

    public void show(Context context) {
        start(context, -1);
    }

    public void showForResult(Context context, int requestCode) {
        start(context, requestCode);
    }

    /**
     * Shows the share page from activity; the page's intent also carries the extras of
     * extrasIntent (the countersign page passes its key type this way).
     */
    public void share(Activity activity, Intent extrasIntent) {
        start(activity, -1, extrasIntent);
    }

    private void start(Context context, int requestCode) {
        start(context, requestCode, null);
    }

    private void start(Context context, int requestCode, Intent extrasIntent) {
        String key;
        synchronized (waiting) {
            key = String.valueOf(++lastKey);
            waiting.put(key, this);
        }
        Intent intent = new Intent(context, KGShareMainActivity.class);
        if (extrasIntent != null && extrasIntent.getExtras() != null) {
            intent.putExtras(extrasIntent.getExtras());
        }
        intent.putExtra(EXTRA_EXECUTOR_KEY, key);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The executor that show() left for the activity started with this intent, once. */
    static ShareExecutor take(Intent intent) {
        String key = intent == null ? null : intent.getStringExtra(EXTRA_EXECUTOR_KEY);
        if (key == null) {
            return null;
        }
        synchronized (waiting) {
            return waiting.remove(key);
        }
    }

    public void attachActivity(KGShareMainActivity context) {
        this.activity = context;
    }

    /** The same attachment for a caller holding a plain Activity; only the share page can host. */
    public void setActivity(Activity activity) {
        if (activity instanceof KGShareMainActivity) {
            attachActivity((KGShareMainActivity) activity);
        }
    }

    public KGShareMainActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    protected <T> T getParam(String key, Class<T> type) {
        return type.cast(params.get(key));
    }

    protected View findView(int id) {
        return activity.findViewById(id);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    protected void finishActivity() {
        activity.finish();
    }

    protected void finishOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        });
    }

    public abstract void onCreate(Bundle savedInstanceState);

    /** Called once the activity has attached and created this executor: the screen shows itself. */
    public abstract void onEnter();

    public abstract void onNewIntent(Intent intent);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract void onSaveInstanceState(Bundle outState);

    /** True when the executor consumed the back press. */
    public abstract boolean onBackPressed();
}
