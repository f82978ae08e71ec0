/*
 * Shows an equaliser-related comment list on top of CommentsListFragment, re-skinned with fixed
 * colours and drawables. A "key_model" device argument picks one of two modes. With a device, it
 * uses EqCommentBar for input, EqCommentPresenter2 for data and clickable attachment buttons on
 * comments. Without one, it uses EqCommentLoader and the base input delegate. Attachment clicks
 * post CommunityDownloadEvent objects on EventBus, and onEventMainThread turns their states (1 to
 * 4) into presenter calls, adapter refreshes, a success dialog or a jump to comment detail.
 */
package com.zaltatro.android.app.eq.comment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.android.app.common.comment.widget.CmtAddNewView;
import com.zaltatro.android.app.common.comment.widget.CommentBgRelativeLayout;
import com.zaltatro.android.app.common.comment.widget.CommentEditContainerBgLinearLayout;
import com.zaltatro.android.app.common.comment.widget.CommentInputBgRelativeLayout;
import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.comment2.EqDownloadCommentAdapter;
import com.zaltatro.android.app.eq.comment.event.CommentItem;
import com.zaltatro.android.app.eq.comment.protocol.SoundStatus;
import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;
import com.zaltatro.android.app.eq.entity.ViperDevice;
import com.zaltatro.android.app.eq.event.CommunityDownloadEvent;
import com.zaltatro.android.app.eq.event.ViperPathEvent;
import com.zaltatro.android.app.eq.widget.DownloadSuccessDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.adapter.PlayerCommentAdapter2;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.app.player.comment.views.CmtExcrlntLayout;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.fanxing.skin.widget.SkinImageViewST;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The device field, null or not, decides most branches below, so it must be set before the
 * create/bind hooks consult it.
 */
public class EqCommentsListFragment extends CommentsListFragment {
    /**
     * Only passed to EQFunctionUtil.isAttachmentMatch when comment detail is opened in device
     * mode.
     */
    private AttachmentSource eqHelper = new AttachmentSource();

    /**
     * Read from the "key_model" argument in initViews; stays null when the argument is absent,
     * which selects the plain comment mode.
     */
    private ViperDevice.Model device;
    /**
     * The same list instance goes to both the adapter and EqCommentPresenter2, so entries either
     * one adds are visible to the other.
     */
    private List<String> cachedNames = new ArrayList<>();
    /**
     * Filled from the "is_from" argument in initTitleBar; restoreCommentFromArguments and
     * updateTitle depend on it being set there first.
     */
    private String fromSource;

    @Override
    protected void createAdapter() {
        // Passes cachedNames, the list createPresenter later hands to EqCommentPresenter2.
        adapter = new EqDownloadCommentAdapter(this, this.listView, this.menuListener, cachedNames);
        // Attachment buttons react only in device mode; without a device the listener is never
        // attached.
        if (device != null) {
            ((EqDownloadCommentAdapter) adapter).buildBadgeSpan(new EqDownloadCommentAdapter.AttachmentClickListener() {
                @Override
                public void onAttachmentClick(CommentEntity comment, CommunityAttachment attachment, View v) {
                    Button vv = (Button) v;
                    // State 0 starts a download after the network, service-flag and login checks,
                    // in that order; any failing check returns without posting.
                    if (attachment.getState() == 0) {
                        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
                            showToast(getString(R.string.no_network));
                            return;
                        }
                        if (!UserVipHelper.isServiceFlag()) {
                            DisplayUtils.showLoginDialog(getActivity());
                            return;
                        }
                        // A true result from ensureLogin stops the click, so no download event is
                        // posted.
                        if (ensureLogin(null)) {
                            return;
                        }

                        // Handled as case 1 of onEventMainThread, which attaches the device model
                        // and starts the download with this button.
                        EventBus.getDefault().post(new CommunityDownloadEvent(comment, attachment, vv, 1));
                    } else if (attachment.getState() == 2) {
                        EventBus.getDefault().post(new CommunityDownloadEvent(attachment, 4));
                    }
                }
            });
        }
        // bindPullEvents casts adapter to EqDownloadCommentAdapter, so it must run after the
        // assignment above.
        bindPullEvents();
    }

    @Override
    protected void initViews() {
        Bundle b = getArguments();
        // getArguments() must be non-null here; the device is assigned before super.initViews() so
        // overrides called during it already see the chosen mode.
        device = b.getParcelable("key_model");
        super.initViews();
        ((CommentBgRelativeLayout) mainLayout).setSkinEnable(false);
        mainLayout.setBackgroundResource(R.drawable.eq_main_bg);
        if (inputContainer instanceof CommentEditContainerBgLinearLayout) {
            ((CommentEditContainerBgLinearLayout) inputContainer).setSkinEnable(false);
            inputContainer.setBackgroundColor(getResources().getColor(R.color.kg_eq_title));
        }
        // Once super.initViews() returns, the code below assumes inputContainer, tipContainer,
        // errorView and inputDelegate all exist.
        inputContainer.findViewById(R.id.line)
                .setBackgroundColor(Color.parseColor("#24000000"));

        ((TextView) tipContainer.findViewById(R.id.show_tips))
                .setTextColor(getResources().getColor(R.color.viper_second_text));
        ((TextView) errorView.findViewById(R.id.refresh_bar_text))
                .setTextColor(getResources().getColor(R.color.viper_second_text));
        Button vv = (Button) errorView.findViewById(R.id.btn_refresh);
        vv.setBackgroundResource(R.drawable.kg_eq_downlaod_btn_bg);
        vv.setTextColor(getResources().getColor(R.color.kg_eq_download_btn_text));

        inputDelegate.onPageSizeChanged(R.drawable.viper_comment_send);

        CommentInputBgRelativeLayout inputET = (CommentInputBgRelativeLayout) inputContainer.findViewById(R.id.input_edittext_container);
        inputET.setSkinEnable(false);
        inputET.setBackgroundResource(R.drawable.viper_comment_input_box);
        inputDelegate.getEditText().setHintTextColor(getResources().getColor(R.color.viper_input_text));
        inputDelegate.getEditText().setTextColor(getResources().getColor(R.color.white));

        // Fixed colours replace the skin-driven ones on the input bar: transparent backgrounds,
        // grey hint, text and icon.
        inputDelegate.setUnfocusedBackground(SkinColors.createTransparentRoundBg(getContext()));
        inputDelegate.setFocusedBackground(SkinColors.createTransparentBg(getContext()));
        inputDelegate.setCustomHintColor(0xFF666666);
        inputDelegate.setCustomTextColor(0xFF888888);
        inputDelegate.setCustomIconColor(0xFF666666);
        Drawable iconDrawable = inputDelegate.getIconDrawable();
        if (iconDrawable != null) {
            // The icon drawable is optional, so the tint is applied only when one is present.
            iconDrawable.setColorFilter(SkinEngine.getInstance()
                    .createTintFilter(0xFF666666));
        }
        try {
            // TextView has no public setter for the cursor drawable
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(inputDelegate.getEditText(), R.drawable.viper_comment_input_cursor);
        } catch (Exception e) {
            // If reflection fails, the error is only printed and the edit text keeps its default
            // cursor.
            e.printStackTrace();
        }

        TextView tipsView = (TextView) inputDelegate.getTipsView();
        tipsView.setTextColor(Color.parseColor("#ff888888"));
        tipsView.setBackgroundColor(getResources().getColor(R.color.transparent));

        // loadNextPage, showLoading and hideLoading may each return null, so every returned view
        // is recoloured only when present.
        StateTextView first = inputDelegate.loadNextPage();
        if (first != null) {
            first.setCurNormalColor(0x66FFFFFF);
            first.setTextColor(0x66FFFFFF);
        }

        StateTextView second = inputDelegate.showLoading();
        if (second != null) {
            second.setCurNormalColor(0x66FFFFFF);
            second.setTextColor(0x66FFFFFF);
        }
        ImageView iconView = inputDelegate.hideLoading();
        // instanceof already excludes null; skinning is turned off before the colour filter is
        // cleared so the skin does not re-tint the icon.
        if (iconView != null && iconView instanceof SkinImageViewST) {
            ((SkinImageViewST) iconView).setSkinable(false);
            iconView.setColorFilter(0);
        }

        View updateView = findViewById(R.id.tv_update);
        // Only a CmtAddNewView gets the translucent background and text colour; any other view
        // under that id is left as is.
        if (updateView != null && updateView instanceof CmtAddNewView) {
            CmtAddNewView view = (CmtAddNewView) updateView;
            view.setSkinEnabled(false);
            updateView.setBackgroundColor(0x66FFFFFF);
            view.setTextColor(0xCCFFFFFF);
        }

        // Builds the "no sound" banner, 48dp high and full width, inside contentTopLayout, hidden
        // at first; onCommentPosted hides it again once a posted comment carries an attachment.
        TextView tv = new TextView(getContext());
        tv.setText(R.string.viper_community_no_sound);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(getContext().getResources().getColor(R.color.kg_viper_comment_like_icon));
        tv.setBackgroundColor(getContext().getResources().getColor(R.color.viper_second_title));
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getContext(), 48));
        contentTopLayout.addView(tv, params);
        contentTopLayout.setVisibility(View.GONE);
        // The cast holds because createInputDelegate builds an EqCommentBar whenever device is
        // non-null.
        if (device != null) {
            ((EqCommentBar) inputDelegate).updateCheckBoxState(device.getState());
        }
    }

    @Override
    public void onCommentPosted(CommentEntity entity, boolean isCurrentRequest, boolean matches, String requestHash, int requestType, String atPrefix) {
        super.onCommentPosted(entity, isCurrentRequest, matches, requestHash, requestType, atPrefix);

        // The attachment is parsed only while the banner is visible; a parsed attachment with id
        // greater than 0 hides it, and an id of 0 or below leaves it showing.
        if (contentTopLayout.getVisibility() == View.VISIBLE) {
            CommunityAttachment att = EQFunctionUtil.parseAttachment(entity);
            if (att != null && att.getId() > 0) {
                contentTopLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        if (device != null) {
            // Only EqCommentBar in device mode gets this listener; the base delegate keeps
            // whatever super.bindListeners() set.
            inputDelegate.setSendListener(sendListener);
        }
    }

    /**
     * Checks run in order (login, empty text, whitespace-only text, network, logged-in state), and
     * the first failure shows a toast or login dialog and stops the send.
     */
    private final EqCommentBar.OnSendListener sendListener = new EqCommentBar.OnSendListener() {
        @Override
        public void onSend(final CommentEntity entity, final String content, String atPrefix, final int position) {
            if (ensureLogin(R.string.comment_login_before_posting)) {
                return;
            }

            if (TextUtils.isEmpty(content)) {
                showToast("评论不能为空");
                return;
            }
            // Two separate checks give different toasts: "" fails the first, while "   " passes it
            // and fails here after trim().
            if (TextUtils.isEmpty(content.trim())) {
                showToast("评论不能全为空格");
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }
            // A null entity means a new top-level comment, sent through uploadAndSendComment;
            // otherwise the content is a reply to entity at the given list position.
            if (entity == null) {
                ((EqCommentPresenter2) presenter).uploadAndSendComment(content, atPrefix);
                return;
            }
            presenter.sendReply(entity, content, position);
        }

        // The overload that takes a search type is left empty, so calls to it do nothing here.
        @Override
        public void onSend(final CommentEntity entity, final String content, final int searchType) {

        }
    };

    @Override
    protected void initTitleBar() {
        Bundle bundle = getArguments();
        fromSource = bundle.getString("is_from");
        // When opened from "from_viper_eq_intro", the title bar is hidden and no title delegate is
        // enabled; initDelegates still runs in both branches.
        if (restoreCommentFromArguments()) {
            findViewById(R.id.common_title_bar).setVisibility(View.GONE);
            initDelegates();
        } else {
            findViewById(R.id.common_title_bar).setVisibility(View.VISIBLE);
            enableTitleDelegate();
            initDelegates();

            getTitleDelegate().setSearchVisible(false);
            getTitleDelegate().setTitleBackgroundColor(getResources().getColor(R.color.kg_eq_title));
            // Falls back to the fixed "all comments" title when childrenName is empty.
            getTitleDelegate().setTitle(!TextUtils.isEmpty(this.childrenName) ? this.childrenName : "全部评论");
            getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
                @Override
                public void onBackClick(View backBtn) {
                    DisplayUtils.hideSoftInput(getActivity());
                    finish();
                }
            });
            // A multi-tap on the title scrolls the list back to the first row.
            getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
                @Override
                public void onTitleMultiTap(View view) {
                    if (listView != null) {
                        listView.setSelection(0);
                    }
                }
            });

        }
    }

    /**
     * Binds EqCommentBar's listeners in device mode only; in plain mode it does nothing.
     */
    public void initHandler() {
        if (device != null) {
            EqCommentBar iv = (EqCommentBar) inputDelegate;
            iv.bindListeners();
        }
    }

    @Override
    protected CommentPresenter createPresenter(CommentsFragment f, String listUrl, String requestHash, String sort) {
        // Device mode builds EqCommentPresenter2 with the device's model id and the shared
        // cachedNames; otherwise EqCommentLoader is used. Both receive this.requestHash and the
        // requestHash parameter.
        if (device != null) {
            EqCommentPresenter2 p = new EqCommentPresenter2(this, this.requestHash, requestHash, this.childrenName, this.commentId, device.getModelId(), cachedNames);
            // Both branches take their key from the "cmt_code_generator" argument, which must be
            // present in the arguments bundle.
            p.setKey(this.getArguments().getString("cmt_code_generator"));
            return p;
        }
        EqCommentLoader p = new EqCommentLoader(f, this.requestHash, requestHash, this.childrenName, this.commentId);
        p.setKey(this.getArguments().getString("cmt_code_generator"));
        return p;
    }

    @Override
    protected void createInputDelegate() {
        if (device != null) {
            // In device mode EqCommentBar is built over mainLayout and onStop() is called on it
            // right away; otherwise the base delegate is created.
            inputDelegate = new EqCommentBar(getActivity(), this, (ViewGroup) mainLayout);
            inputDelegate.onStop();
        } else {
            super.createInputDelegate();
        }

        if (inputDelegate != null) {
            // 登录判断代理
            inputDelegate.setInputGuard(new CommentKeyboardDelegate.InputGuard() {
                @Override
                public boolean isEditable() {
                    // Editing is allowed only when ensureLogin returns false, so the same login
                    // prompt guards both typing and sending.
                    return !ensureLogin(R.string.comment_login_before_posting);
                }
            });

            inputDelegate.setSubmitCallback(new CommentKeyboardDelegate.SubmitCallback() {
                @Override
                public void onSubmit(final LoginCallback callback) {
                    // Uses the presenter's cursor when a presenter exists, otherwise childrenId.
                    commentActionHelper.loadCommentWeb(EqCommentsListFragment.this, getArguments().getString("cmt_code_generator"),
                            presenter != null ? presenter.getCursor() : childrenId, new LoginCallback<String, Void>() {
                                @Override
                                public void onResult(String webUrl) {
                                    // The outer callback is called with null only when the
                                    // returned URL is empty; a non-empty URL leaves it uncalled
                                    // here.
                                    if (TextUtils.isEmpty(webUrl)) {
                                        callback.onResult(null);
                                    }
                                }
                            });
                }
            });
        }
    }

    private DownloadSuccessDialog attachmentDialog;
    /**
     * The dialog is created and given its listener once, then reused; each call only swaps in the
     * new attachment before showing it.
     */
    private void showAttachmentDialog(CommunityAttachment attachment) {
        if (attachmentDialog == null) {
            attachmentDialog = new DownloadSuccessDialog(getContext());
            attachmentDialog.setListener(attachmentDialogListener);
        }
        attachmentDialog.setAttachment(attachment);
        attachmentDialog.show();
    }

    private DownloadSuccessDialog.DownloadSuccessListener attachmentDialogListener = new DownloadSuccessDialog.DownloadSuccessListener() {
        @Override
        public void onUse(CommunityAttachment attachment) {
            // Records the "use" tap, applies the attachment's settings, then refreshes the list so
            // the buttons show the new state.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ATTACHMENT_DIALOG_USE));
            EqCommentPresenter2.applyAttachmentSettings(attachment);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ATTACHMENT_DIALOG_CANCEL));
        }
    };

    @Override
    public void onCommentsLoaded(final CommentData data, final int operation) {
        final CommentData fData = data;
        final int fop = operation;
        // The base handling runs 300 ms later on the fragment's view, so the adapter does not
        // change at the moment the data arrives. The values are copied into finals so the Runnable
        // can capture them.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                EqCommentsListFragment.super.onCommentsLoaded(fData, fop);
            }
        }, 300);
    }

    public void onEventMainThread(CommunityDownloadEvent e) {
        // Download events are ignored without a device, since every case casts presenter to
        // EqCommentPresenter2.
        if (device == null) {
            return;
        }
        switch(e.getState()) {
            case 1:
                if (e.getAttachment() == null) {
                    return;
                }
                CommunityAttachment attachment = e.getAttachment();
                // Ties the attachment to this fragment's device before the presenter downloads it
                // with the clicked button.
                attachment.setDeviceModel(device);
                EqCommentPresenter2 p = (EqCommentPresenter2) presenter;
                p.downloadAttachmentWithButton(e.getComment(), attachment, e.getButton());
                break;

            case 2:
                // Case 2 finds the attachment by the event's file path through requestByHash,
                // refreshes the list, and shows the success dialog only if a match was found.
                CommunityAttachment downloaded = ((EqCommentPresenter2)presenter).requestByHash(e.getFilePath());
                adapter.notifyDataSetChanged();
                if (downloaded != null) {
                    showAttachmentDialog(downloaded);
                }
                break;

            case 3:
                CommentEntity ce = e.getComment();
                if (ce == null) {
                    // With no comment in the event, its URL value is shown as a toast; the cleanup
                    // below still runs.
                    showToast(e.getUrl());
                }
                String path = e.getFilePath();
                EqCommentPresenter2 pp = (EqCommentPresenter2) presenter;
                // A non-empty file path is discarded; without one, the attachment's download key
                // is released instead.
                if (!TextUtils.isEmpty(path)) {
                    pp.discardAttachment(path);
                } else {
                    pp.releaseDownloadKey(e.getAttachment());
                }
                adapter.notifyDataSetChanged();
                if (ce != null) {
                    // Unlike openCommentDetail below, this passes presenter.getCursor() and an
                    // extra trailing true.
                    CommentDetailFragment.openCommentDetail("137f95631b6c93ca635718c0aaa86845", this, ce, fromType, requestHash, childrenName, presenter.getCursor(),
                            getArguments(), false, true, EQFunctionUtil.isAttachmentMatch(ce, eqHelper), true);
                }

                break;

            case 4:
                if (e.getAttachment() == null) {
                    return;
                }
                // Case 4 applies the attachment's settings without any download, then refreshes
                // the list.
                EqCommentPresenter2.applyAttachmentSettings(e.getAttachment());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Path events are forwarded to EqCommentBar only in device mode; in plain mode they are
     * dropped.
     */
    public void onEvent(ViperPathEvent event) {
        if (device != null) {
            EqCommentBar iv = (EqCommentBar) inputDelegate;
            iv.onViperPathEvent(event);
        }
    }

    @Override
    protected void onAfterInit() {
    }

    @Override
    protected void onReplyAdded(CommentEntity entity, String requestHash) {
        // A new reply opens its detail page right away instead of staying in this list.
        openCommentDetail(entity, requestHash);
    }

    private void openCommentDetail(CommentEntity entity, String requestHash) {
        // Device mode passes the attachment-match flag computed against eqHelper; plain mode uses
        // the shorter overload.
        if (device != null) {
            CommentDetailFragment.openCommentDetail("137f95631b6c93ca635718c0aaa86845", this, entity, fromType, this.requestHash, childrenName, requestHash, getArguments(), false, true, EQFunctionUtil.isAttachmentMatch(entity, eqHelper));
        } else {
            CommentDetailFragment.openCommentDetail("137f95631b6c93ca635718c0aaa86845", this, entity, fromType, this.requestHash, childrenName, requestHash, getArguments(), false);
        }
        // Logs the detail click with the type name mapped from "cmt_code_generator", the
        // reply-button label and the entity's statistics id.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_COMMENT_DETAIL)
                .setSty(CommentTypeNames.getTypeName(this.getArguments().getString("cmt_code_generator")))
                .setSvar1("回复btn").setSpt("" + entity.statisticsId));
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.viper_comments_item_title;
    }

    @Override
    public void waitForFragmentFirstStart() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Returning false keeps the base class from showing a menu for this list.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onCommentsSwitched() {
    }

    @Override
    protected void onSkinAllChanged() {
    }

    @Override
    public void onListTouched() {
    }

    @Override
    public void onReplyStarted() {
    }

    @Override
    public void onReplyFinished() {
    }

    @Override
    public void bindPullEvents() {
        ((EqDownloadCommentAdapter)adapter).setCommentClickListener(new PlayerCommentAdapter2.CommentClickListener() {
            @Override
            public void onCommentAction(CommentEntity entity, boolean isChild) {
                if (device != null) {
                    // Same device and plain branches as openCommentDetail, but the cursor comes
                    // from presenter.getCursor(); presenter must be non-null by the time a comment
                    // is tapped.
                    CommentDetailFragment.openCommentDetail("137f95631b6c93ca635718c0aaa86845", EqCommentsListFragment.this, entity, fromType, requestHash, childrenName, presenter.getCursor(), getArguments(), false, true, EQFunctionUtil.isAttachmentMatch(entity, eqHelper));
                } else {
                    CommentDetailFragment.openCommentDetail("137f95631b6c93ca635718c0aaa86845", EqCommentsListFragment.this, entity, fromType, requestHash, childrenName, presenter.getCursor(), getArguments(), false);
                }
                // The tracked label depends on whether the tap came from a child-reply summary or
                // from the comment body.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_COMMENT_DETAIL)
                        .setSty(CommentTypeNames.getTypeName(getArguments().getString("cmt_code_generator")))
                        .setSvar1(isChild ? "查看全部" + "n" + "条回复" : "消息体"));
            }
        });

        ((EqDownloadCommentAdapter)adapter).setExcellentCheckListener(new CmtExcrlntLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Passes the checked state to clearInputIfNeeded, which decides whether to clear
                // the input.
                clearInputIfNeeded(checked);
            }
        });
        ((EqDownloadCommentAdapter) adapter).setStoryClickListener(new PlayerCommentAdapter2.StoryClickListener() {
            @Override
            public void onStoryClick(CommentEntity entity) {
                // Does nothing when there is no entity, no music story or a story with an empty
                // URL; only a non-empty URL is opened.
                if (entity == null) {
                    return;
                }
                if (entity.getMusicStory() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(entity.getMusicStory().getUrl())) {
                    CommentHelper.openCommentWebUrl(EqCommentsListFragment.this, entity.getMusicStory().getUrl());
                }
            }
        });
    }

    @Override
    public void updateTitle() {
        // Skipped when the title bar was hidden for the intro source, since no title delegate was
        // set up in that case.
        if (!restoreCommentFromArguments()) {
            if (getTitleDelegate() != null) {
                getTitleDelegate().setTitle(!TextUtils.isEmpty(this.childrenName) ? this.childrenName : "全部评论");
            }
        }
    }

    private boolean restoreCommentFromArguments() {
        // Putting the literal first gives false, not an exception, when fromSource is null.
        return "from_viper_eq_intro".equals(fromSource);
    }

    @Override
    protected void onCommentAdded(CommentEntity comment, int id, String childrenName) {
        // Broadcasts the current children id and comment count so other screens can update their
        // counts; the comment and id parameters are not used here.
        EventBus.getDefault().post(new CommentItem(this.childrenId, this.commentCount, 0));
    }

    @Override
    protected void onCommentRemoved(final CommentEntity entity) {
        // Same broadcast as onCommentAdded, with a trailing true that marks it as a removal.
        EventBus.getDefault().post(new CommentItem(this.childrenId, this.commentCount, 0, true));

        // The attachment lookup and status fetch are handed to ThreadUtil2 as a Runnable; entity
        // is final so it can be captured.
        ThreadUtil2.post(new Runnable() {
            @Override
            public void run() {
                CommunityAttachment at = EQFunctionUtil.parseAttachment(entity);
                // The sound status is fetched only for an attachment with a positive id; a missing
                // or non-positive id skips it.
                if (at != null && at.getId() > 0) {
                    final SoundStatus soundStatus = new SoundStatus();
                    soundStatus.fetchSoundStatus(at.getId());
                }
            }
        });
    }

    @Override
    protected String getEmptyHint() {
        // Fixed placeholder text shown when the list has no comments.
        return "还没有人发帖，快来抢沙发吧！";
    }
}
