/*
 * Backs a list view that shows two kinds of rows in one list: friend-request entries and
 * phone-contact entries, each wrapped with a type tag so the list can recycle the right layout.
 * Callers add rows through the add methods, which put friend entries ahead of contacts, and supply
 * extra data through addOpusInfos, setRemarkInfo and the listener setters. getView then picks a
 * binder by the tag. Each binder fills a recycled view, reapplying visibility and listeners on
 * every call, and passes taps to the action listener or the item click listener. A tap on a
 * contact's latest song loads the KTV module asynchronously and opens a play page with the song's
 * details.
 */
package com.zaltatro.android.userCenter.invite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.friend.remark.FriendRemark;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.userCenter.skin.BackgroundHelper;
import com.zaltatro.android.common.adapter.BaseListAdapter.OnItemClickListener;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.userCenter.protocol.StarStatusApi.StarStatusResult;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.database.contact.ContactItem;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.ktv.base.KtvContext;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendAdapter extends BaseAdapter {
    /**
     * Display order for every row, where the index equals the list position; friend rows are
     * inserted at the head and contact rows appended at the tail.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Latest-song info keyed by user id and merged across calls, so a later addOpusInfos
     * overwrites earlier entries for the same id and keeps the others.
     */
    private HashMap<Long, OpusInfo> opusInfoMap = new HashMap<>();
    private Context context = null;
    private Fragment fragment = null;
    private OnItemClickListener itemClickListener = null;
    /**
     * These record which wrappers were added for each group, so the clear methods can remove
     * exactly those from items; each is created lazily on the first add.
     */
    private List<ListItem> friendItems = null;
    private List<ListItem> contactItems = null;
    private InviteActionListener actionListener;
    /**
     * Checked only for null before the lookups in bindFriendView; with no provider the star badge
     * stays hidden.
     */
    private StarStatusResult vipInfoProvider;
    /**
     * A single remark, applied during binding to whichever row has the matching user id.
     */
    private FriendRemark remarkInfo;

    /**
     * Pairs a row object with its view type: 0 for a ContactItem and 1 for a FriendFansEntity.
     * getView casts item based on this tag, so the tag and the object type must agree, as the add
     * methods ensure.
     */
    private class ListItem {
        private int type;
        private Object item;

        public ListItem(int type, Object item) {
            this.type = type;
            this.item = item;
        }
    }
    /**
     * The context comes from the fragment's activity, which Fragment.getActivity returns as null
     * while the fragment is detached. Every inflate and background call uses this context, so
     * build the adapter once the fragment is attached.
     */
    public AddFriendAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).item;
    }


    /**
     * There are two layouts, matching the tag values 0 and 1. The list view keys recycled views on
     * getItemViewType, so any convertView handed to a binder was inflated by that same binder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem listItem = items.get(position);
        // The add methods always create non-null wrappers, so the fallback to the base class,
        // which reports 0, only covers a null slot.
        if (listItem != null)
            return listItem.type;
        return super.getItemViewType(position);
    }

    /**
     * Merges new song info and refreshes the list even when the map is null or empty, so calling
     * it also triggers a plain redraw.
     */
    public void addOpusInfos(HashMap<Long,OpusInfo> opusinfoMap) {
        if (opusinfoMap != null && ! opusinfoMap.isEmpty()) {
            opusInfoMap.putAll(opusinfoMap);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItem listItem = items.get(position);
        // Tag 0 binds a contact row; any other tag is treated as a friend row.
        if (listItem.type == 0) {
            return bindContactView((ContactItem) listItem.item, convertView, parent);
        } else {
            return bindFriendView((FriendFansEntity) listItem.item, convertView, parent, position);
        }
    }

    /**
     * Wraps each non-null entry with tag 1 and inserts the batch at index 0, so friend rows sit
     * above contacts and a second batch lands above the first. Nothing here notifies the list; the
     * view updates on the next notifyDataSetChanged, for example from addOpusInfos.
     */
    public void addFriendItems(List<FriendFansEntity> data) {
        if (data == null) {
            return;
        }

        List<ListItem> newItems = new ArrayList<>();
        for (FriendFansEntity item : data) {
            if (item != null)
                newItems.add(new ListItem(1, item));
        }
        if (friendItems == null) {
            friendItems = new ArrayList<>();
        }
        friendItems.addAll(newItems);
        this.items.addAll(0, newItems);
    }

    /**
     * removeAll matches by equals, which ListItem inherits from Object, so only these exact
     * wrapper objects leave items. No refresh is triggered here.
     */
    public void clearFriendItems() {
        if (friendItems != null)
            this.items.removeAll(friendItems);
    }

    /**
     * Works like addFriendItems, but it tags entries 0 and appends them after everything already
     * present.
     */
    public void addContactItems(List<ContactItem> data) {
        if (data == null) {
            return;
        }
        List<ListItem> newItems = new ArrayList<>();
        for (ContactItem item : data) {
            if (item != null)
                newItems.add(new ListItem(0, item));
        }
        if (contactItems == null) {
            contactItems = new ArrayList<>();
        }
        contactItems.addAll(newItems);
        this.items.addAll(newItems);
    }

    public void clearContactItems() {
        if (contactItems != null)
            this.items.removeAll(contactItems);
    }

    /**
     * 为每个item设置视图数据
     */
    private View bindFriendView(
            final FriendFansEntity data,
            View view,
            ViewGroup parent, final int position) {
        // Inflates only when the list has no recycled view. findViewCached then looks up children
        // on that view, and every step below resets state left over from the row it showed before.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_msg_apply_friend_item, parent, false);
        }
        KGCommonCircularImageView face = (KGCommonCircularImageView) ViewHolderUtils.findViewCached(view, R.id.comm_apply_friend_pic);
        TextView nickName = (TextView) ViewHolderUtils.findViewCached(view, R.id.comm_apply_friend_name);
        TextView closeFriendFlag = (TextView) ViewHolderUtils.findViewCached(view, R.id.comm_apply_friend_msg);
        Button agreeBtn = (Button) ViewHolderUtils.findViewCached(view, R.id.comm_apply_friend_state);
        Button agreed = (Button) ViewHolderUtils.findViewCached(view, R.id.comm_apply_friend_done);
        LinearLayout itemLayout = (LinearLayout) ViewHolderUtils.findViewCached(view, R.id.comm_apply_friend_layout);
        ImageView starAuthenIcon = (ImageView) ViewHolderUtils.findViewCached(view, R.id.image_view_star_vip);

        LinearLayout contactLayout = (LinearLayout) ViewHolderUtils.findViewCached(view, R.id.text_view_contact_layout);
        TextView contactNameText = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_view_contact_name);

        TextView kgRemarkText = (TextView) ViewHolderUtils.findViewCached(view, R.id.kg_tv_friend_remark);
        Button friendEditRemarkText = (Button) ViewHolderUtils.findViewCached(view, R.id.kg_btn_friend_edit_remark);
        TextView kgRemarkShowText = (TextView) ViewHolderUtils.findViewCached(view, R.id.kg_remark_text);

        // Backgrounds are reapplied on every bind: a disabled-style skin for the done button and
        // the default skin for the two action buttons.
        agreed.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.BASIC_WIDGET_DISABLE, false));
        agreeBtn.setBackgroundDrawable(BackgroundHelper.getBackground(context));
        friendEditRemarkText.setBackgroundDrawable(BackgroundHelper.getBackground(context));

        // With a null entry, the recycled view is returned unchanged and still shows the previous
        // row's content.
        if (data != null) {
            com.bumptech.glide.Glide.with(fragment).load(data.friendOrFansAvater)
                    .error(R.drawable.kg_login_user_avatar_failed)
                    .into(face);
            nickName.setText(data.friendOrFansName + ""); // title_name
            closeFriendFlag.setText("好友申请 " + data.nickname); // content
            // A handled request shows the done button. Otherwise the accept button reports its
            // position to itemClickListener; that position is current because every bind creates a
            // new listener.
            if (data.isMsgDone) {
                agreeBtn.setVisibility(View.GONE);
                agreed.setVisibility(View.VISIBLE);
            } else {
                agreeBtn.setVisibility(View.VISIBLE);
                agreed.setVisibility(View.GONE);
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
            // The phone-book name row shows when contactName is non-empty, but a remark further
            // down hides it again.
            if (!TextUtils.isEmpty(data.contactName)) {//有备注（通讯录名字）
                contactLayout.setVisibility(View.VISIBLE);
                contactNameText.setText(data.contactName);
            } else
                contactLayout.setVisibility(View.GONE);

            // A matching remark is written into the entity itself, so the row keeps showing it on
            // later binds even after setRemarkInfo moves on to another user.
            if (remarkInfo != null && remarkInfo.userId == data.uid) {
                data.nickremark = remarkInfo.remark;
            }
            if (!TextUtils.isEmpty(data.nickremark)) {
                kgRemarkShowText.setVisibility(View.VISIBLE);
                kgRemarkShowText.setText(data.nickremark);

                contactLayout.setVisibility(View.GONE);
                kgRemarkText.setText("已将\"" + data.nickremark+"\"" + "设为备注名");
                kgRemarkText.setVisibility(View.VISIBLE);
                friendEditRemarkText.setVisibility(View.VISIBLE);
            } else {
                kgRemarkShowText.setVisibility(View.GONE);
                kgRemarkText.setVisibility(View.GONE);
                friendEditRemarkText.setVisibility(View.GONE);
            }

            //编辑备注
            friendEditRemarkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUserClick(data);
                    }
                }
            });

            // A tap anywhere on the row sends a trace event before handing the entry to
            // onFansClick; the trace is sent even when there is no listener.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.PHONE_CONTACT_CLICK));
                    if (actionListener != null) {
                        actionListener.onFansClick(data);
                    }
                }
            });

            // A getTmeStarStatus result of 1 takes precedence over isStar, and each chooses its
            // own badge; with neither, the badge is hidden. For example, a user with status 1 who
            // is also a star gets the crown badge.
            if(vipInfoProvider != null){
                if(vipInfoProvider.getTmeStarStatus(data.uid) == 1){
                    starAuthenIcon.setImageResource(R.drawable.auth_crown_icon_tme);
                    starAuthenIcon.setVisibility(View.VISIBLE);
                }else if(vipInfoProvider.isStar(data.uid)){
                    starAuthenIcon.setImageResource(R.drawable.kg_ic_star_vip);
                    starAuthenIcon.setVisibility(View.VISIBLE);
                }else{
                    starAuthenIcon.setVisibility(View.GONE);
                }
            }else{
                starAuthenIcon.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Fills a new or recycled contact row: names, follow state, new-user mark, latest song,
     * avatar, remark and click handlers, all of them reset on every bind.
     */
    private View bindContactView(final ContactItem contactItem, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_view_recommend_follow_contact, parent, false);
        }

        KGCommonCircularImageView userLogo = (KGCommonCircularImageView) ViewHolderUtils.findViewCached(view, R.id.kg_circle_image_view);  // 设置头像
        TextView contactName = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_view_contact_name);  // 设置通讯录中的名字
        TextView nickName = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_view_nick_name);  // 设置推荐关注人的昵称
        LinearLayout lnftFollow = (LinearLayout) ViewHolderUtils.findViewCached(view, R.id.linear_layout_follow);  // 设置加关注
        ViewHolderUtils.findViewCached(view, R.id.tv_followed);  // 设置已关注的内容
        View lnlytFollowed = ViewHolderUtils.findViewCached(view, R.id.linear_layout_followed);  // 设置已关注
        SkinSelectorTextView btnFollow = (SkinSelectorTextView) ViewHolderUtils.findViewCached(view, R.id.btn_follow);  // 设置关注（内容蓝色）

        TextView kgRemarkText = (TextView) ViewHolderUtils.findViewCached(view, R.id.kg_tv_friend_remark);
        Button friendEditRemarkText = (Button) ViewHolderUtils.findViewCached(view, R.id.kg_btn_friend_edit_remark);
        ImageView kgImageShow = (ImageView) ViewHolderUtils.findViewCached(view, R.id.kg_imageview_contact_icon);
        TextView kgRemarkShowText = (TextView) ViewHolderUtils.findViewCached(view, R.id.kg_remark_text);

        friendEditRemarkText.setBackgroundDrawable(BackgroundHelper.getBackground(context));

        contactName.setText(contactItem.getContactName());
        // getUser is dereferenced here and below without a check, so every ContactItem passed in
        // must carry a user.
        nickName.setText(contactItem.getUser().getNickName());

        View ktv_opus_info = ViewHolderUtils.findViewCached(view, R.id.linear_layout_ktv_opus_info);
        TextView ktv_latest_opus = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_view_ktv_latest_opus);
        // 当用户已关注时，关注图片显示为勾
        if (contactItem.getUser().isFollowed()) {
            lnlytFollowed.setVisibility(View.VISIBLE);
            lnftFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setCurrType(0);
            lnftFollow.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.COMMON_WIDGET));
            lnlytFollowed.setVisibility(View.GONE);
            lnftFollow.setVisibility(View.VISIBLE);
        }

        // The mark is cleared explicitly in the else branch because a recycled view may still
        // carry it.
        if (contactItem.getUser().isNew()) {
            nickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.kg_ic_audio_item_new_mark, 0);
        } else {
            nickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Looks up the latest song by the contact's user id; the song row is optional in the
        // layout, hence the null checks. Gender 1 selects the first pronoun in the prompt, and any
        // other value selects the second.
        if (opusInfoMap.get(contactItem.getUser().getUserId()) != null) {
            final OpusInfo opusInfo = opusInfoMap.get(contactItem.getUser().getUserId());
            if (ktv_opus_info != null) {
                ktv_opus_info.setVisibility(View.VISIBLE);
                final int gender = opusInfo.getSex();
                ktv_latest_opus.setText("听听" + (gender == 1 ? "他" : "她") + "唱的《" + opusInfo.getOpusName() + "》");
                ktv_latest_opus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The KTV context is initialised lazily on the first tap, before the
                        // statistics call and the page launch.
                        if (!KtvContext.isReady()) {
                            KtvContext.init(context);
                        }
                        FanxingStatistics.track(context,"ktv_phonecontact_listen");
                        startKtvPlayOpusFragment(opusInfo);
                    }
                });
            }
        } else {
            if (ktv_opus_info != null) {
                ktv_opus_info.setVisibility(View.GONE);
            }
        }
        // These run after the follow block and reapply the follow button's style and both layout
        // backgrounds whatever the follow state is.
        btnFollow.setCurrType(0);
        lnftFollow.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.COMMON_WIDGET));
        lnlytFollowed.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.BASIC_WIDGET_DISABLE, false));
        com.bumptech.glide.Glide.with(context).load(contactItem.getUser().getPic()).error(R.drawable.icon_user_image_default).into(userLogo);

        // The contact is reported only when it is not yet followed, so tapping a followed
        // contact's button does nothing here.
        lnftFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null && !contactItem.getUser().isFollowed()) {
                    actionListener.onAddContact(contactItem);
                }
            }
        });

        // A tap on the whole row hands the contact to onSearchContact.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSearchContact(contactItem);
                }
            }
        });

        // As in the friend row, a matching remark is stored on the ContactItem so it survives
        // rebinding.
        if (remarkInfo != null && remarkInfo.userId == contactItem.getUser().getUserId()) {
            contactItem.setRemark(remarkInfo.remark);
        }
        friendEditRemarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onContactClick(contactItem);
                }
            }
        });

        //当有备注时，不显示通讯录名字
        if (!TextUtils.isEmpty(contactItem.getRemark())) {
            kgImageShow.setVisibility(View.GONE);
            contactName.setVisibility(View.GONE);
            kgRemarkShowText.setVisibility(View.VISIBLE);
            kgRemarkShowText.setText(contactItem.getRemark());

            kgRemarkText.setVisibility(View.VISIBLE);
            friendEditRemarkText.setVisibility(View.VISIBLE);
            kgRemarkText.setText("已将\"" + contactItem.getRemark() + "\"" + "设为备注名");

            lnlytFollowed.setVisibility(View.VISIBLE);
            lnftFollow.setVisibility(View.GONE);
        } else {
            kgImageShow.setVisibility(View.VISIBLE);
            contactName.setVisibility(View.VISIBLE);
            kgRemarkShowText.setVisibility(View.GONE);

            kgRemarkText.setVisibility(View.GONE);
            friendEditRemarkText.setVisibility(View.GONE);
        }

        return view;
    }

    public void setActionListener(InviteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only one remark is kept; a new call replaces the previous one and takes effect for rows
     * bound afterwards.
     */
    public void setRemarkInfo(FriendRemark remarkInfo) { this.remarkInfo = remarkInfo; }

    /**
     * Loads the KTV module asynchronously on the main thread. Once it is ready, the callback
     * receives it as an untyped object, casts it, and opens the play page with the song id, owner
     * id, name and hash plus a source type of 10. Load failures go to ErrorReporter.
     */
    private void startKtvPlayOpusFragment(final OpusInfo opusInfo) {
        KtvModuleLoader.loadOnMain("AddFriendAdapter.java#startKtvPlayOpusFragment").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                startPlay((KtvTargetManager) o);
            }

            public void startPlay(KtvTargetManager mKtvTargetManager) {
                Bundle bundle = new Bundle();
                bundle.putLong("PLAY_OPUS_ID_KEY", opusInfo.getOpusId());
                bundle.putLong("PLAY_OWNER_ID_KEY", opusInfo.getPlayerId());
                bundle.putString("PLAY_OPUS_NAME_KEY", opusInfo.getOpusName());
                bundle.putString("PLAY_OPUS_HASH_KEY", opusInfo.getOpusHash());
                bundle.putInt("PLAY_OPUS_FROM_TYPE", 10);
                mKtvTargetManager.getPanelDelegate().openPage("PlayOpusFragment", bundle);
            }
        }, new ErrorReporter());
    }
}
