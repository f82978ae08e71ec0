package com.zaltatro.android.app.eq;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * A sound-effect web page, such as the EQ cookbook that the tools page opens: a flexo web page
 * whose title takes the colour resource passed as "kg_felxo_web_fragment_title_color".
 */
public class EqWebPageFragment extends KGFelxoWebFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int titleColorRes = getArguments() == null ? 0 : getArguments().getInt("kg_felxo_web_fragment_title_color", 0);
        if (titleColorRes != 0) {
            getTitleDelegate().setTitleColor(getResources().getColor(titleColorRes));
        }
    }
}
