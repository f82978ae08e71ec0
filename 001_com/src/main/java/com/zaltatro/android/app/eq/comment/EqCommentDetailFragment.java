/*
 * Specialises the shared comment-detail screen for the sound-effect community: it recolours the
 * inherited views with fixed theme values and, when the arguments enable attachments, installs a
 * click handler on comment attachments that posts CommunityDownloadEvent messages through the
 * default EventBus. Results come back through onEventMainThread, which clears the downloading flag
 * and refreshes the list. The two flags are read from the arguments in initViews, and
 * createAdapter passes whatever values the fields hold at the moment it is called.
 */
package com.zaltatro.android.app.eq.comment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.common.comment.widget.CmtAddNewView;
import com.zaltatro.android.app.common.comment.widget.CommentEditContainerBgLinearLayout;
import com.zaltatro.android.app.common.comment.widget.CommentInputBgRelativeLayout;
import com.zaltatro.android.app.eq.comment2.EqCommentAdapter;
import com.zaltatro.android.app.eq.comment2.EqDownloadCommentAdapter;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.event.CommunityDownloadEvent;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCheckBoxWithSameColor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class EqCommentDetailFragment extends CommentDetailFragment{

    /**
     * Comes from the "key_support_attchment" argument; when false, the adapter gets no attachment
     * click handler and the input tips keep their default text.
     */
    private boolean supportAttachment;
    /**
     * Starts from the "key_downloading" argument, is set when a download is started from an
     * attachment click, and is cleared by a state 2 or 3 event.
     */
    private boolean downloading;

    @Override
    protected void createAdapter() {
        // Both adapter fields point to the same EqCommentAdapter, which is what the casts here and
        // in onEventMainThread rely on.
        adapter2 = new EqCommentAdapter(this, listView, menuListener, adapterListener2, supportAttachment, downloading);
        adapter = adapter2;

        if (!supportAttachment) {
            return;
        }

        ((EqCommentAdapter) adapter).buildBadgeSpan(new EqDownloadCommentAdapter.AttachmentClickListener() {
            @Override
            public void onAttachmentClick(CommentEntity commentEntity, final CommunityAttachment attachment, View view) {
                Button button = (Button) view;
                // Only attachment states 0 and 2 react to a click, and any other state is ignored.
                // For state 0 the checks run in order (network, service flag, then login), and the
                // first one that fails ends the click without posting.
                if (attachment.getState() == 0) {
                    if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
                        showToast(getString(R.string.no_network));
                        return;
                    }
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showServiceUnavailable(getActivity());
                        return;
                    }
                    if (ensureLogin((Integer) null)) {
                        return;
                    }
                    // The flag is set before the event carrying state 1 and the clicked Button is
                    // posted.
                    downloading = true;
                    EventBus.getDefault().post(new CommunityDownloadEvent(attachment, button, 1));
                } else if (attachment.getState() == 2) {
                    // Posts state 4 with no view, then clears the flag and redraws the list.
                    EventBus.getDefault().post(new CommunityDownloadEvent(attachment, 4));
                    downloading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The arguments must be non-null here, and a missing key reads as false for both flags.
        downloading = getArguments().getBoolean("key_downloading");
        supportAttachment = getArguments().getBoolean("key_support_attchment");

        if(getArguments().getBoolean("key_show_viper_tips")){
            // The Handler binds to the calling thread's looper, and the toast appears one second
            // after view setup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast("回复评论后才能下载音效");
                }
            },1000);
        }


        mainLayout.setBackgroundResource(R.drawable.eq_main_bg);

        if (editContainer instanceof  CommentEditContainerBgLinearLayout) {
            ((CommentEditContainerBgLinearLayout) editContainer).setSkinEnable(false);
            editContainer.setBackgroundColor(getResources().getColor(R.color.kg_eq_title));
        }

        editContainer.findViewById(R.id.line).setBackgroundColor(Color.parseColor("#24000000"));

        ((TextView)tipsContainer.findViewById(R.id.show_tips)).setTextColor(getResources().getColor(R.color.viper_second_text));
        ((TextView)errorView.findViewById(R.id.refresh_bar_text)).setTextColor(getResources().getColor(R.color.viper_second_text));

        Button btn = (Button)errorView.findViewById(R.id.btn_refresh);
        btn.setBackgroundResource(R.drawable.kg_eq_downlaod_btn_bg);
        btn.setTextColor(getResources().getColor(R.color.kg_eq_download_btn_text));

        inputDelegate.onPageSizeChanged(R.drawable.viper_comment_send);

        CommentInputBgRelativeLayout inputBox =
                (CommentInputBgRelativeLayout) editContainer.findViewById(R.id.input_edittext_container);
        inputBox.setSkinEnable(false);
        inputBox.setBackgroundResource(R.drawable.viper_comment_input_box);

        inputDelegate.setSendTextColors(SkinColors.getSendTextColors(getContext()));
        inputDelegate.setSendBackgroundColors(SkinColors.getSendBackgroundColors(getContext()));
        inputDelegate.getEditText().setHintTextColor(getResources().getColor(R.color.viper_input_text));
        inputDelegate.getEditText().setTextColor(getResources().getColor(R.color.white));
        // Colours are ARGB ints with full alpha; 0xff666666 is an opaque mid grey, reused for the
        // icon tint below.
        inputDelegate.setCustomHintColor(Integer.valueOf(0xff666666));
        inputDelegate.setCustomTextColor(Integer.valueOf(0xff888888));
        inputDelegate.setCustomIconColor(Integer.valueOf(0xff666666));

        Drawable handle = inputDelegate.getIconDrawable();
        if (handle != null) {
            SkinEngine.getInstance();
            handle.setColorFilter(SkinEngine.createTintFilter(0xff666666));
        }

        // TextView keeps its cursor drawable in a private field
        try {
            // Any exception from the lookup or the write, such as a platform without this field,
            // is caught and printed, so the default cursor stays and the rest of the setup still
            // runs.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(inputDelegate.getEditText(), R.drawable.viper_comment_input_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView cmt = (TextView) inputDelegate.getTipsView();
        cmt.setTextColor(Color.parseColor("#ff888888"));
        cmt.setBackgroundColor(getResources().getColor(R.color.transparent));

        View cmtAddView = findViewById(R.id.tv_update);

        if (cmtAddView != null && cmtAddView instanceof CmtAddNewView) {
            CmtAddNewView addNewView = (CmtAddNewView) cmtAddView;
            addNewView.setSkinEnabled(false);
            // 0x66ffffff is white at alpha 0x66 (102 of 255, about 40%), and 0xccffffff is white
            // at 204 of 255, about 80%.
            cmtAddView.setBackgroundColor(0x66ffffff);
            addNewView.setTextColor(0xccffffff);
        }

        CheckBox cb = inputDelegate.getCheckBox();
        if (cb != null && cb instanceof SkinCheckBoxWithSameColor) {
            ((SkinCheckBoxWithSameColor)cb).setStubColor(0xff888888);
        }

        // Replaces the tips text only when attachments are on and the screen was not opened from
        // message content.
        if (supportAttachment && !fromMsgContent) {
            cmt.setText(getString(R.string.kg_comment_to_viper_community));
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleDelegate().setTitleBackgroundColor(getResources().getColor(R.color.kg_eq_title));
        // Falls back to a fixed title when childrenName is null or empty.
        getTitleDelegate().setTitle(!TextUtils.isEmpty(childrenName) ? childrenName : "全部评论");
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    /**
     * State 2 and 3 events end a download: the flag is cleared and pushed to the adapter before
     * the list redraws. State 5 only redraws, and other states are ignored. The name follows
     * EventBus's main-thread delivery convention, so it runs only while this fragment is
     * registered with EventBus.
     */
    public void onEventMainThread(CommunityDownloadEvent event) {
        switch (event.getState()) {
            case 2:
            case 3:
                downloading = false;
                ((EqCommentAdapter) adapter).setDownloading(downloading);
                adapter.notifyDataSetChanged();
                break;
            case 5:
                adapter.notifyDataSetChanged();
                break;
        }

    }
}
