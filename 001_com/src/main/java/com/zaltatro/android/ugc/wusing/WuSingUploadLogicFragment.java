package com.zaltatro.android.ugc.wusing;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * The 5sing upload page: a web page like the other wusing pages (UgcWusingHelper opens them as
 * KGFelxoWebFragment). PushDialogManager names it among the pages that push dialogs keep off.
 */
public class WuSingUploadLogicFragment extends KGFelxoWebFragment {
}
