package com.zaltatro.android.app.flexowebview;

/** A page that a web page can tell which type of content it shows. */
public interface TypedWebHost {

    void onTypeChanged(int type);
}
