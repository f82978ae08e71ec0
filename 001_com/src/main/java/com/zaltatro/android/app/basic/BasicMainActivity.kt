/*
 * Hosts fragments in one container through a FragmentSwitcher, starting on the home fragment
 * unless a saved tag names a fragment the fragment manager still holds. The current tag is written
 * in onSaveInstanceState and read back in onCreate, so both must use the same "key_current_tag"
 * key. Destroying the activity releases the shared player helper.
 */
package com.zaltatro.android.app.basic

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.zaltatro.android.app.basic.framwork.BasicBaseFragment
import com.zaltatro.android.app.basic.framwork.FragmentSwitcher
import com.zaltatro.common.ResourceIds

class BasicMainActivity : FragmentActivity() {
    private lateinit var switcher: FragmentSwitcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ResourceIds.Layout2.basic_main_activity)

        switcher = FragmentSwitcher(supportFragmentManager, ResourceIds.Id.container, true)
        switcher.addBackStackListener {}
        // Let the switcher handle back first; fall back to the default behaviour when it has nothing to pop
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!switcher.goBack()) {
                    // Disabling this callback before re-dispatching keeps it from catching the
                    // same press again, so the dispatcher falls through to the default handling.
                    this.isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        val tag = savedInstanceState?.getString("key_current_tag")
        val restoreFragment = tag?.let {
            supportFragmentManager.findFragmentByTag(it) as? BasicBaseFragment
        }
        // If no tag was saved, or the tagged fragment is absent or not a BasicBaseFragment, the
        // activity starts over at home.
        if (restoreFragment != null && tag != null) {
            switcher.showFragment(tag, { restoreFragment }, false)
        } else {
            goHome()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        BasicPlayerHelper.getInstance().release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("key_current_tag", switcher.getCurrentTag())
        super.onSaveInstanceState(outState)
    }

    fun goHome() {
        switcher.showFragment(TAG_HOME, { BasicMainFragment.newInstance() }, false)
    }

    fun gotSearch() {
        switcher.showFragment(TAG_SEARCH, { BasicSearchSongFragment() }, true)
    }

    fun gotoMediaActivity() {
        val intent = Intent()
        intent.setClassName(
            packageName,
            "com.zaltatro.android.app.splash.SplashActivity"
        )
        // The splash activity is named as a string, then this activity finishes so it leaves the
        // task.
        startActivity(intent)
        finish()
    }

    companion object {
        const val TAG_HOME = "Home"
        const val TAG_SEARCH = "SEARCH"
    }
}
