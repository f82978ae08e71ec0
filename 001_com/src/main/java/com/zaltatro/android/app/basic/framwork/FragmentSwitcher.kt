/*
 * Switches the fragment shown in one container by hiding the current fragment and showing the
 * target, creating and adding the target only if none exists under its tag, instead of replacing
 * it. The switcher remembers the current tag. showFragment sets it right after committing, and the
 * back-stack listener, once registered, resets it from what is visible after each back-stack
 * change. goBack pops one entry and reports whether there was anything to pop.
 */
package com.zaltatro.android.app.basic.framwork

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentSwitcher(
    private val fm: FragmentManager,
    @IdRes private val containerId: Int,
    private val enableAnim: Boolean
) {

    private var currentTag: String? = null
    fun getCurrentTag() = currentTag

    fun showFragment(
        tag: String,
        create: () -> BasicBaseFragment,
        addToBackStack: Boolean
    ) {
        // Runs queued transactions first so findFragmentByTag also sees fragments added by earlier
        // commits that have not executed yet, which avoids adding a second copy under the same
        // tag.
        fm.executePendingTransactions()
        val transaction = fm.beginTransaction()
        if (enableAnim) {
            transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
        val currentFragment = currentTag?.let { fm.findFragmentByTag(it) }
        // An existing fragment under this tag is reused; otherwise create() is called once and the
        // new fragment is added in this same transaction.
        val targetFragment = fm.findFragmentByTag(tag)
            ?: create().also { transaction.add(containerId, it, tag) }

        // Hiding only an added fragment avoids acting on a stale tag whose fragment was removed;
        // when the target equals the current fragment, the later show() call takes precedence.
        if (currentFragment?.isAdded == true) {
            transaction.hide(currentFragment)
        }
        transaction.show(targetFragment)
        transaction.setPrimaryNavigationFragment(targetFragment)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
        // commit() is asynchronous, so currentTag changes before the transaction actually runs.
        currentTag = tag
    }

    fun goBack(): Boolean {
        return if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
            true
        } else {
            false
        }
    }

    // After each back-stack change, the topmost visible fragment (or the primary one) becomes current
    fun addBackStackListener(onChanged: (String?) -> Unit) {
        fm.addOnBackStackChangedListener {
            val current = fm.fragments.findLast { it.isVisible }
                ?: fm.primaryNavigationFragment
            currentTag = current?.tag
            onChanged(currentTag)
        }
    }

}
