package com.zaltatro.android.app.flexowebview;

/**
 * The web page host that FlexoUrlOpener starts from a page without a fragment delegate: the same
 * page as KGFlexoWebActivity, declared with the standard launch mode so that each start opens a
 * new page.
 */
public class KGFlexoWebNoLaunchModeActivity extends KGFlexoWebActivity {
}
