/*
 * Hosts countersign sharing in a transparent activity with no visible content. On creation it
 * reads a cached bundle and share data from CounterSignSharer memory to set keyType and params.
 * Unless started with the JUST_SHARE_AS_COUNTERSIGN extra, it then launches a share delegate
 * chosen by keyType. Until a dialog is shown, each resume runs doResumeThings, which compares
 * keyType with a stored int popped from CounterSignSharer and then shows a CounterSignDialog or
 * finishes. A CLOSE_ACTION broadcast or a CounterSignCloseEvent closes the activity. The onCreate
 * order matters: restoreState sets keyType before setupWindow and handleShareIntent read it.
 */
package com.zaltatro.android.share.countersign;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.share.countersign.entity.MemeCacheBundle;
import com.zaltatro.android.share.countersign.event.CounterSignCloseEvent;
import com.zaltatro.android.share.countersign.delegate.MusicQueueShareDelegate;
import com.zaltatro.android.share.countersign.delegate.ShareListHandler;
import com.zaltatro.android.share.countersign.delegate.ShareSongDelegate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.ShareParams;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 暗号
 */

public class CounterSignActivity extends DelegateActivity {
    /**
     * Intent extra. When true, setupWindow skips the share delegate and onCreate runs
     * doResumeThings at once.
     */
    public static final String JUST_SHARE_AS_COUNTERSIGN = "show_queue_as_countersign";

    /**
     * Starts at -2, which isShareTypeValid rejects, and restoreState replaces it from the cached
     * bundle. Values 1 to 5 select a share delegate, and 1000 selects the fee dialog path.
     */
    private int keyType = -2;
    private Object params = null;
    /**
     * Set once a CounterSignDialog is shown, after which onResume stops calling doResumeThings.
     */
    private boolean dialogShown = false;
    /**
     * Becomes true after the first doResumeThings pass. From then on, a keyType mismatch finishes
     * the activity instead of just returning.
     */
    private boolean initialized = false;
    private String shareTitle = null;
    private String shareContent = null;

    // close action
    private static final String CLOSE_ACTION = "com.viper.close_counter_sign_dialog_action";

    /**
     * Finishes the activity on any broadcast matching the filter, unless it is already finishing.
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!CounterSignActivity.this.isFinishing()) {
            	CounterSignActivity.this.finish();
            }
        }
    }

    /**
     * A single instance is kept in a field so the same object is registered in onCreate and
     * unregistered in onDestroy.
     */
    private CloseReceiver closeReceiver = new CloseReceiver();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreState();
		setupWindow();
        registerCloseReceiver();
        registerEventBus();
        handleShareIntent();
	}

    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_ACTION);
        BroadcastUtils.registerAll(closeReceiver, filter);
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra(JUST_SHARE_AS_COUNTERSIGN, false)) {
            // Stores the current keyType under the key that doResumeThings pops, so the comparison
            // there matches.
            CounterSignSharer.putPersistent("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", keyType);
            doResumeThings();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        BroadcastUtils.unregisterAll(closeReceiver);
        // Clears the sharer's state when the activity is destroyed.
        CounterSignSharer.clearShareState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!dialogShown) {
            doResumeThings();
        }
    }

    private void restoreState() {
    	// Resets the stored int to -2 first, so doResumeThings finds -2 unless the key type is
    	// stored again.
    	CounterSignSharer.putPersistent("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2);
        // The cached object is used only when it is a MemeCacheBundle. Anything else leaves
        // keyType at -2 and params null.
        Object mem = CounterSignSharer.takeMemory("meme_cache_mem_bundle");
        MemeCacheBundle cacheBundle = null;
        if (mem != null && mem instanceof MemeCacheBundle) {
            cacheBundle = (MemeCacheBundle)mem;
        }
        if (cacheBundle != null) {
            keyType = cacheBundle.getType();
            if (keyType == 0) {
                finish();
            }
            params = cacheBundle.get("params");
            if (params == null) {
                finish();
            }
        }
        // Reads "share_data" with peekMemory, while showShareDelegate later reads the same key
        // with takeMemory.
        ShareParams shareParams = ShareApmReporter.toShareParams(CounterSignSharer.peekMemory("share_data"));
        if (shareParams != null) {
            shareTitle = shareParams.getDetailTapParams();
            shareContent = shareParams.getChannelId();
        }
    }

    private void setupWindow() {
    	try{
    		// A failure to add the flag is ignored, and window setup continues.
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	}catch(Exception e){

    	}

        // A fully transparent empty view is the content, so only the delegates and dialogs are
        // visible.
        View v = new View(this);
        v.setBackgroundColor(0x00000000);
        setContentView(v);

        // Delegates run only for keyType 1 to 5, and only when the extra is absent.
        if(isShareTypeValid())
        if(!getIntent().getBooleanExtra(JUST_SHARE_AS_COUNTERSIGN, false))
            showShareDelegate();
    }

    private void showShareDelegate() {
        // For example, keyType 1 uses ShareSongDelegate, 2 to 4 use ShareListHandler, and 5 uses
        // MusicQueueShareDelegate. Any other value launches nothing.
        switch(keyType) {
            case 1:
                new ShareSongDelegate(
                    (ShareSong)CounterSignSharer.takeMemory("share_data"),
                    (HashMap)CounterSignSharer.takeMemory("params"),
                    params).share(this, buildKeyIntent());
                break;

            case 2:
            case 3:
            case 4:
            	new ShareListHandler(
                    (ShareList)CounterSignSharer.takeMemory("share_data"),
                    keyType,
                    params).share(this, buildKeyIntent());
            	break;
            case 5:
                new MusicQueueShareDelegate(
                    (ShareList)CounterSignSharer.takeMemory("share_data"),
                    keyType,
                    params).share(this, buildKeyIntent());
                break;
            default:
                break;
        }
    }

    /**
     * Hands keyType to the delegate under the same key name that CounterSignSharer stores it by.
     */
    private Intent buildKeyIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", keyType);
        return intent;
    }

    public void doResumeThings() {
        // When the popped value is -1002, nothing else happens on this resume.
        int type = CounterSignSharer.popStoredInt("com.zaltatro.android.share.countersign.CounterSignSharer.keyType");
        if (type == -1002)
            return;
    	// The fee path ignores the popped value and always shows the dialog.
    	if(isFeeRequired()) {
    	    CounterSignDialog dialog = new CounterSignDialog(this, keyType, params);
            dialog.setFeeCallback(getMusicFeesDelegate()).show();
            dialogShown = true;
            initialized = true;
    	}else{
            // With keyType 3 and a popped -2 (the reset from restoreState), the first pass only
            // sets initialized, and a later pass finishes the activity.
            if (keyType != type) {
                if (initialized)
                    finish();
                initialized = true;
                return;
            } else {
                if (isShareTypeValid()) {
                    // The third-party share report is started only when both strings from the
                    // share params are non-empty.
                    if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareContent)) {
                        ShareApmReporter.startShareToThirdParty(shareTitle, shareContent, "");
                    }

                    CounterSignDialog dialog = new CounterSignDialog(this, keyType, params);
                    dialog.setFeeCallback(getMusicFeesDelegate()).show();
                    dialogShown = true;
                } else {
                    // A matching but unsupported keyType finishes the activity.
                    finish();
                }
            }
    		initialized = true;
    	}
    }

    private boolean isShareTypeValid() {
        switch (keyType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
        }
        return false;
    }

    private boolean isFeeRequired() {
        // Only a keyType of exactly 1000 takes the fee path.
        return 1000 == keyType;
    }

    private void registerEventBus() {
        if(!EventBus.getDefault().isRegistered(CounterSignActivity.this))
            EventBusKeys.register(getClassLoader(), getClass().getName(), CounterSignActivity.this);
    }

    private void unregisterEventBus() {
        if(EventBus.getDefault().isRegistered(CounterSignActivity.this))
            EventBus.getDefault().unregister(CounterSignActivity.this);
    }
    public void onEventMainThread(CounterSignCloseEvent event) {
        CounterSignActivity.this.finish();
    }

}
