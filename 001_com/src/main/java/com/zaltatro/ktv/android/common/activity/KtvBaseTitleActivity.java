package com.zaltatro.ktv.android.common.activity;

import com.zaltatro.android.common.delegate.DelegateActivity;

/**
 * The base of a KTV screen that shows the common KTV title bar in its layout; TitleBarHelper looks
 * the bar's views up in it and finishes it on back.
 */
public abstract class KtvBaseTitleActivity extends DelegateActivity {
}
