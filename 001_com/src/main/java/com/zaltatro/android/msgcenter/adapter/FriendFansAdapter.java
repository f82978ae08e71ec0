/*
 * Binds friend-application rows. Each row shows an applicant's avatar, nickname, message and
 * source label, plus either an action button or a done marker, depending on whether the request
 * was handled. Tapping the action button forwards the row position to the inherited item click
 * listener. Tapping the row records a trace event and opens the applicant's user center. A
 * star-status result, supplied and accumulated through setVipChecker, decides on every bind
 * whether a VIP badge is shown, so badges change only after setVipChecker is called and the rows
 * are bound again.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.viper.R;

/**
 * 好友申请列表adapter
 */
public class FriendFansAdapter extends BaseListAdapter<FriendFansEntity>
{
    /**
     * Used to inflate rows and as the context of the trace task; it is taken from the fragment at
     * construction, so it is null if the fragment is not yet attached to an activity.
     */
    private Activity activity2;
    /**
     * Ties Glide image loads to this fragment's lifecycle.
     */
    private Fragment fragment;
    /**
     * Star-status lookup shared by all rows; it is null until the first setVipChecker call, and
     * while it is null every badge stays hidden.
     */
    private StarStatusApi.StarStatusResult vipChecker;

    public FriendFansAdapter(Fragment f2) {
        super(f2.getActivity());
        activity2 = f2.getActivity();
        this.fragment = f2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity2);
            convertView = inflater.inflate(R.layout.comm_msg_apply_friend_item, parent, false);
        }
        // Rows are recycled, so every view below is rewritten on each bind, not only when it is
        // inflated.
        final FriendFansEntity friendFansEntity = (FriendFansEntity)this.getItem(position);

        final ImageView pic = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_pic);
        TextView name = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_name);
        TextView msg = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_msg);
        TextView group = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_group);
        Button state = (Button) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_state);
        Button done = (Button) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_done);
        LinearLayout item = (LinearLayout) ViewHolderUtils.findViewCached(convertView, R.id.comm_apply_friend_layout);
        ImageView vStarVipIcon = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.image_view_star_vip);
        if (friendFansEntity != null) {
            // Captured for the row click listener created below; that listener is replaced on
            // every bind, so a recycled row always opens the user it currently shows.
            final long uid = friendFansEntity.uid;
            // pic
            Glide.with(fragment).load(friendFansEntity.pic)
                    .error(R.drawable.kg_login_user_avatar_failed)
                    .into(pic);

            name.setText("" + friendFansEntity.nickname);

            msg.setText("" + friendFansEntity.msg);
            // handle detail
            switch (friendFansEntity.source) {
                case 0:
                case 1:
                case 2:
                case 4:
                    group.setText("");
                    break;

                case 5: // 来自酷群，显示群名称
                    if (TextUtils.isEmpty(friendFansEntity.groupName) || friendFansEntity.groupName.equals("null")) {
                        group.setText("来自酷群");
                    } else {
                        group.setText("酷群：" + friendFansEntity.groupName);
                    }
                    break;

                case 3:
                    group.setText("来源：账号搜索");
                    break;
            }

            // handle state and done
            if (friendFansEntity.isMsgDone) {
                state.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
            } else {
                state.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                state.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // clickListener is inherited; when none is set, the tap is ignored.
                        if (clickListener != null) clickListener.onItemClick(v, position);
                    }
                });
            }

            // Each row tap first submits a trace event, then opens the user center with the
            // applicant's uid under the key guest_user_id.
            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    CommonServiceUtil2.submitEasyTrace(
                            new ExtendedItemTask(activity2, CommonEasyTraceIds.CLICK_APPLY_FRIEND_ITEM));
                    Bundle b = new Bundle();
                    b.putLong("guest_user_id", uid);
                    FragmentLauncher.startUserCenter(b);
                }
            });

            // With no checker the badge is hidden, so a recycled row does not keep a badge from an
            // earlier user.
            StarStatusApi.StarStatusResult checker = vipChecker;
            if (checker != null) {
                boolean isStar = checker.isStar(friendFansEntity.uid);
                boolean isTme = vipChecker.isTmeStar(friendFansEntity.uid);
                // When a uid is both kinds of star, the TME icon is set second and wins: with
                // isStar true and isTme true, the view ends with auth_crown_icon_tme.
                if (isStar || isTme) {
                    vStarVipIcon.setVisibility(View.VISIBLE);
                    if (isStar) {
                        vStarVipIcon.setImageResource(R.drawable.kg_ic_star_vip);
                    }
                    if (isTme) {
                        vStarVipIcon.setImageResource(R.drawable.auth_crown_icon_tme);
                    }
                } else {
                    vStarVipIcon.setVisibility(View.GONE);
                }
            } else {
                vStarVipIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * The first result is stored as it is; later results are merged into the stored one, so the
     * lookup grows across calls instead of being replaced. Rows pick up the change only when they
     * are bound again.
     */
    public void setVipChecker(StarStatusApi.StarStatusResult vipChecker) {
        if(this.vipChecker == null){
            this.vipChecker = vipChecker;
        }else {
            this.vipChecker.merge(vipChecker);
        }
    }
}
