package com.zaltatro.framework.musicfees.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.flexowebview.KGFelxoWebActivity;

/**
 * The intro page of a VIP or wallet item: the web page at the intent's "url", titled with its
 * "title".
 */
public class VipInfoIntroActivity extends KGFelxoWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the base creates its start fragment, which takes the page from mUrl and mtitle.
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mtitle = intent.getStringExtra("title");
        }
        super.onCreate(savedInstanceState);
    }
}
