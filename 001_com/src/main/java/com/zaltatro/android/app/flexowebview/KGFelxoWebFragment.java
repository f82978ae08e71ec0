package com.zaltatro.android.app.flexowebview;

public class KGFelxoWebFragment extends AbsBaseFlexoWebFragment {
}
