/*
 * A web comment page that reuses the flexo web fragment and changes only two lifecycle steps.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.viper.R;

public class CommentWebFragment extends KGFelxoWebFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title colour changes only when the caller's fixed key matches this constant. Any
        // other key, including a missing one, keeps the default colour.
        if ("137f95631b6c93ca635718c0aaa86845".equals(getArguments().getString("cmt_code_generator"))) {
            getTitleDelegate().setTitleColor(getResources().getColor(R.color.kg_eq_title));
        }
    }

    @Override
    public void onDestroyView() {
        // Turned off before the base teardown runs, so that teardown sees it disabled.
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
    }
}
