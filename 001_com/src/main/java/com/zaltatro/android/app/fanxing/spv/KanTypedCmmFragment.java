/*
 * Hosts a titled page that shows either the MV or the SV list as a child fragment. onViewCreated
 * enables and sets up the title delegates, takes the title from the serialized category in the
 * arguments, and then picks the child from sub_fragment_type. The child gets the same arguments
 * bundle. The arguments must be present and must carry type 1 or 2.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.viper.R;

/**
 * 按 sub_fragment_type 加载 MV 或 SV 子页面
 */
public class KanTypedCmmFragment extends DelegateFragment {
    public KanSpecialVideoFragment specialVideoFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params for the layout root are not built from a
        // container.
        return inflater.inflate(R.layout.kan_typed_cmm_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title delegate is enabled before initDelegates and configured after it.
        // configureTitle returns early if no title delegate exists.
        enableTitleDelegate();
        initDelegates();
        configureTitle();
        addSubFragment();
    }

    private void configureTitle() {
        final TitleBarDelegate titleDelegate = getTitleDelegate();
        if (titleDelegate == null) {
            return;
        }

        final CategoryItem varName = (CategoryItem) getArguments().getSerializable("sortable_entity");
        // Without a category the title is hidden; the search button is hidden in both cases.
        if (varName != null) {
            titleDelegate.setTitleVisibility(View.VISIBLE);
            titleDelegate.setTitle(varName.getName());
        } else {
            titleDelegate.setTitleVisibility(View.GONE);
        }

        titleDelegate.setSearchVisible(false);
    }

    private void addSubFragment() {
        // getInt returns 0 when the key is absent, so a missing type reaches default and throws,
        // just like an unknown type.
        switch (getArguments().getInt("sub_fragment_type")) {
            case 1:
                // replace puts the child into the R.id.fragment container and passes the host's
                // own arguments, so the child sees the same keys.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment,
                                Fragment.instantiate(getContext(), KanTypedMVFragment.class.getName(), getArguments()))
                        .commit();
                break;
            case 2:
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment,
                                Fragment.instantiate(getContext(), KanTypedSVFragment.class.getName(), getArguments()))
                        .commit();
                break;
            default:
                throw new IllegalStateException("Type Is Neither MV nor SV");
        }
    }
}
