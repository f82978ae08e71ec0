/*
 * Supplies system-message rows through a single renderer, built from the fragment, the container,
 * this adapter and a type code, and returned for every position.
 */
package com.zaltatro.android.msgcenter.adapter;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.msgcenter.SystemMsgAdapter;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter;
import com.zaltatro.common.msgcenter.commonui.renderer.MsgItemRenderer;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;

public class MsgSystemAdapter extends MsgListAdapter<MsgSystemEntity>
{
    private Fragment fragment;
    int type;
    private MainFragmentContainer container;
    private MsgItemRenderer<MsgSystemEntity> listPresenter = null;

    public MsgSystemAdapter(Fragment f2, MainFragmentContainer container) {
        super(f2.getActivity());
        this.context = f2.getActivity();
        this.fragment = f2;
        this.container = container;
        this.type = 1;
        createPresenter();
    }

    /**
     * The delegated constructor already builds a renderer with type 1. This one then sets the
     * given type and builds the renderer again, replacing the first.
     */
    public MsgSystemAdapter(Fragment f2, MainFragmentContainer container, int type) {
        this(f2, container);
        this.type = type;
        createPresenter();
    }

    private void createPresenter() {
        this.listPresenter = new SystemMsgAdapter<>(this.fragment, this.container, this, this.type);
    }

    @Override
    protected MsgItemRenderer<MsgSystemEntity> getItemRenderer(int position) {
        // The same renderer instance serves every position, whatever the item.
        return this.listPresenter;
    }
}
