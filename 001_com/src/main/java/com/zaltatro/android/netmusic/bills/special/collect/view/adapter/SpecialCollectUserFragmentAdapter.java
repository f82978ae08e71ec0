/*
 * Binds a list of collector users to rows in a KGRecyclerView, each row showing a nickname. The
 * row count comes from the list given to setUsers. Each row's click handler maps its adapter
 * position back to a user and passes that user to the listener.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 类描述:歌单详情，最近收藏歌单的用户(Adapter)
 */
public class SpecialCollectUserFragmentAdapter extends KGRecyclerView.Adapter {

    private LayoutInflater inflater;

    private Fragment fragment;

    private OnUserClickListener listener;

    /**
     * Holds the same list object that was passed to setUsers; it is not copied.
     */
    private ArrayList<SpecialCollectUserModel> users;

    private Drawable avatarDrawable;

    /**
     * Needs the fragment attached to an activity, since the inflater and the avatar drawable both
     * come from getActivity().
     */
    public SpecialCollectUserFragmentAdapter(Fragment fragment, OnUserClickListener listener) {
        inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
        this.listener = listener;
        avatarDrawable = fragment.getActivity().getResources().getDrawable(R.drawable.special_collect_user_fragment_item_avatar);
    }


    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(inflater.inflate(R.layout.special_collect_user_fragment_item, viewGroup, false));
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.bind(i);
    }

    @Override
    public int getDataCount() {
        // Reports zero rows until setUsers provides a non-null list.
        return null == users ? 0 : users.size();
    }


    public void setUsers(ArrayList<SpecialCollectUserModel> users) {
        this.users = users;
    }


    private class ItemViewHolder extends KGRecyclerView.ViewHolder {


        private TextView nameView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //减去头部数量
                    if(listener != null) {
                        // Adapter positions count the recycler's headers first, so the header
                        // count is subtracted. With the fragment's one spacer header, adapter
                        // position 3 maps to users.get(2).
                        KGRecyclerView parent = (KGRecyclerView) v.getParent();
                        int headCount = parent.getHeaderCount();
                        listener.onUserClick(v, users.get(getAdapterPosition() - headCount));
                    }
                }
            });

            nameView = itemView.findViewById(R.id.special_collect_user_fragment_item_name);
        }

        /**
         * Looks up users at the given index directly, with no header offset, and sets only the
         * nickname text.
         */
        void bind(int position) {
            SpecialCollectUserModel songMenuUser = users.get(position);
            nameView.setText(songMenuUser.getNickname());
        }

    }


}
