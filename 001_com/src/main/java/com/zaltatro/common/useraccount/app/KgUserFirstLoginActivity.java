/*
 * Login host activity whose first fragment is a OneKeyLoginFragment built from the intent extras.
 * On create and on each new intent, it passes the intent to the QuickLoginManager singleton's
 * handleCallback. New intents also forward their extras to every added AbsFrameworkFragment
 * through onNewBundle. The activity joins the event bus in onCreate and leaves it in onDestroy.
 * While registered, LoginPageEvent types 1 to 4 open another login page, and types 1 and 2 do so
 * only when checkIsQuickLoginFrg returns true.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.useraccount.app.quicklogin2.QuickLoginManager;
import com.zaltatro.common.useraccount.event.LoginPageEvent;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

public class KgUserFirstLoginActivity extends KgUserLoginAndRegActivity {

    /**
     * Extra key also read by FirstLoginFragment and FirstLoginMainFragment.
     */
    public static final String FROM_FIRST = "from_first";
    /** 当前位于哪个tab页 **/
    public static final String CURRENT_TAB = "current_tab";
    public static final int SHORT_MESSAGE_TAB = 1;
    public static final String CURRENT_MOBILEPHONE = "current_mobilephone";

    /**
     * When the extras read false for this key, entry 10098 in VariableStore is set to false; a
     * bundle without the key also reads false.
     */
    public static final String IS_FIRST_START = "is_first_start";
    @Override
    protected AbsFrameworkFragment createFragment() {
        return createFirstLoginFragment(true);
    }

    /**
     * Stores the extras in the inherited extras field, using an empty bundle when there are none,
     * and gives that same bundle to a new OneKeyLoginFragment.
     */
    private AbsFrameworkFragment createFirstLoginFragment(boolean isFirst) {
        extras = getIntent().getExtras();
        if (extras != null) {
            boolean isFirstStart = extras.getBoolean(IS_FIRST_START);
            if (!isFirstStart) {
                VariableStore.getInstance().putBoolean(10098, false);

            }
        } else {
            extras = new Bundle();
        }
        AbsFrameworkFragment frag = new OneKeyLoginFragment();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate; onDestroy unregisters.
        EventBusKeys.register(KgUserFirstLoginActivity.class.getClassLoader(), KgUserFirstLoginActivity.class.getName(), this);
        QuickLoginManager loginManager = QuickLoginManager.getInstance();
        QuickLoginManager.QuickLoginView view = loginManager.getView();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d("KgUserFirstLoginActivity", "view" + view);
        }
        // Hands the launching intent to the quick-login manager; onNewIntent does the same for
        // later intents.
        loginManager.handleCallback(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets a later createFirstLoginFragment read the new extras.
        setIntent(intent);

        QuickLoginManager loginManager = QuickLoginManager.getInstance();
        QuickLoginManager.QuickLoginView view = loginManager.getView();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d("KgUserFirstLoginActivity", "view" + view);
        }
        loginManager.handleCallback(intent);

        // Every added AbsFrameworkFragment receives the new extras.
        for (Fragment frag : getAddedFragments()) {
            if (frag instanceof AbsFrameworkFragment)
                ((AbsFrameworkFragment) frag).onNewBundle(intent.getExtras());
        }
    }

    public void onEvent(LoginPageEvent event) {
        if (event != null && event.type == 1) {
            if (DebugLog.DEBUG) {
                DebugLog.e("zzm-log", "SHOW_NORMAL_LOGIN_PAGE");
            }
            // Type 1 swaps in a fresh fragment built from the current intent, only when
            // checkIsQuickLoginFrg allows it.
            if (checkIsQuickLoginFrg()) replaceFragment(createFirstLoginFragment(false));
        } else if (event != null && event.type == 2) {
            if (DebugLog.DEBUG) {
                DebugLog.e("zzm-log", "SHOW_NORMAL_LOGIN_PAGE_WITHOUT_GUIDE_PAGE");
            }
            if (checkIsQuickLoginFrg()) startActivity(new Intent(context, ShortMessageLoginActivity.class));
        } else if (event != null && event.type == 3) {
            if (DebugLog.DEBUG) {
                DebugLog.e("zzm-log", "SHOW_CLOUD_LOGIN_PAGE");
            }
            // Types 3 and 4 start their activity without the checkIsQuickLoginFrg check.
            startActivity(new Intent(context, CloudLoginActivity.class));
        } else if (event != null && event.type == 4) {
            if (DebugLog.DEBUG) {
                DebugLog.e("zzm-log", "SHOW_CLOUD_LOGIN_PAGE");
            }
            startActivity(new Intent(context, ShortMessageLoginActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
