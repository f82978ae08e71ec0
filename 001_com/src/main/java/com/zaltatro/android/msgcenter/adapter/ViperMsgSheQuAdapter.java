/*
 * Shows community message details, all bound through one holder class that receives the fragment
 * and its action callback. The holder lives in the row view's tag and is rebound whenever the view
 * is reused.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.ViperMsgSheQuFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.holder.ShequMessageHolder;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class ViperMsgSheQuAdapter extends AbstractKGAdapter<MsgCommentDetail> {

    private DelegateFragment fragment;

    private ViperMsgSheQuFragment.ItemActionListener callback;

    public ViperMsgSheQuAdapter(DelegateFragment fragment, ViperMsgSheQuFragment.ItemActionListener callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type code is the view type, so it must fall within 0 to 18 to match
        // getViewTypeCount. Rows with different codes are recycled in separate pools even though
        // they share one holder class.
        return getDatas().get(position).getTypeCode();
    }

    @Override
    public int getViewTypeCount() {
        return 19;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgCommentDetail entity = getItem(position);
        View view = getItemView(entity, convertView, parent);
        return view;
    }

    /**
     * Creates the holder and its root view when there is nothing to reuse; otherwise it takes the
     * holder from the tag and rebinds it. parent is not used.
     */
    protected View getItemView(MsgCommentDetail entity, View convertView, ViewGroup parent) {
        ShequMessageHolder holder;
        View view;
        if (convertView == null) {
            holder = new ShequMessageHolder(fragment, callback);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ShequMessageHolder) view.getTag();
        }
        holder.bind(entity);
        return view;
    }

}
