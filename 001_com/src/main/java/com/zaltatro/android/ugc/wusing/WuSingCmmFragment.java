package com.zaltatro.android.ugc.wusing;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * The 5sing web page that WuSingWebBridge answers: a web page like the other wusing pages
 * (KGFelxoWebFragment), into which the bridge loads its "javascript:KgWebMobileCall.*" calls.
 */
public class WuSingCmmFragment extends KGFelxoWebFragment {
}
