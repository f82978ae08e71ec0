/*
 * Feeds a list of message details through three kinds of row holder, chosen by a view type read
 * from each item. Type 2 rows use a special-message holder, type 3 rows an album holder, and every
 * other type a URL holder. The first two holders also receive the fragment's action callback. Each
 * holder is created together with its row view, stored in the view's tag and rebound when the view
 * is reused.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.ViperMsgDetailFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentDetail;
import com.zaltatro.android.msgcenter.holder.AlbumMessageHolder;
import com.zaltatro.android.msgcenter.holder.SpecialMessageHolder;
import com.zaltatro.android.msgcenter.holder.UrlMessageHolder;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class ViperMsgDetailAdapter extends AbstractKGAdapter<MsgCommentDetail> {
    
    private DelegateFragment fragment;
    
    private ViperMsgDetailFragment.ItemActionListener callback;

    public ViperMsgDetailAdapter(DelegateFragment fragment, ViperMsgDetailFragment.ItemActionListener callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The reply count serves as the view type, and ListView expects it to lie from 0 to
        // getViewTypeCount() minus one, here 0 to 18.
        return getDatas().get(position).getReplyCount();
    }

    @Override
    public int getViewTypeCount() {
        return 19;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgCommentDetail entity = getItem(position);
        View view = null;
        // ListView hands back only convertViews of the same view type, so the holder cast in each
        // branch below matches the holder that built the view.
        switch (getItemViewType(position)) {
            case 2:
                view = getBannerView(entity, convertView, parent);
                break;
                
            case 3:
                view = getCardView(entity, convertView, parent);
                break;
                
            default:
                view = getTextView(entity, convertView, parent);
                break;
        }
        return view;
    }
    
    /**
     * Builds an album holder with its own root view on first use; later calls only rebind the
     * holder kept in the tag. parent is not used.
     */
    protected View getCardView(MsgCommentDetail entity, View convertView, ViewGroup parent) {
        AlbumMessageHolder holder;
        View view;
        if (convertView == null) {
            holder = new AlbumMessageHolder(fragment, callback);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AlbumMessageHolder) view.getTag();
        }
        holder.bind(entity);
        return view;
    }
    
    /**
     * Same create-or-reuse pattern as the card view, with the special-message holder.
     */
    protected View getBannerView(MsgCommentDetail entity, View convertView, ViewGroup parent) {
        SpecialMessageHolder holder;
        View view;
        if (convertView == null) {
            holder = new SpecialMessageHolder(fragment, callback);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SpecialMessageHolder) view.getTag();
        }
        holder.bind(entity);
        return view;
    }
    
    /**
     * Same pattern again; the URL holder gets only the fragment, no action callback.
     */
    protected View getTextView(MsgCommentDetail entity, View convertView, ViewGroup parent) {
        UrlMessageHolder holder;
        View view;
        if (convertView == null) {
            holder = new UrlMessageHolder(fragment);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UrlMessageHolder) view.getTag();
        }
        holder.bind(entity);
        return view;
    }

}
