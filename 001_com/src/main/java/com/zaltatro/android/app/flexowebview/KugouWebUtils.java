package com.zaltatro.android.app.flexowebview;

public class KugouWebUtils {
}
