/*
 * Shows a message dialog with the account that a phone number or social login is already tied to.
 * Depending on loginType it offers to abandon that account, to log in with it, or only reports the
 * existing binding. The constructor stores the AccountInfo and loginType, then fills the views and
 * wires the buttons. isAbandonMode and isBoundMode split the type codes into three branches that
 * set the title, button texts and tips. In abandon mode the positive button either reports
 * straight to the Callback2 or opens a second conflict dialog, whose options end in onAction or
 * onCancel.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;

import java.lang.reflect.Method;

public class MobileRegisteredDialog extends MessageDialog {
    /**
     * Selects the dialog's branch: 0, 3, 4 and 5 are abandon mode, 6 and 7 are bound mode, and any
     * other value (for example 1 or 2) gets the default tip with the help link.
     */
    private int loginType = 0;
    Callback2 callback;
    AccountInfo info;
    ImageView avatarView;
    TextView nicknameText;
    TextView nameText;
    TextView infoText;
    ImageView vipIcon;
    TextView tipsText;
    View contentView;
    /**
     * Optional; it is invoked only from the positive button outside abandon mode, before the
     * bound-mode early return.
     */
    DismissListener dismissListener;

    /**
     * Receives the outcomes: onAction carries the current loginType plus the flags chosen in the
     * dialogs, and onCancel is raised by cancel buttons and by every dismiss().
     */
    public interface Callback2 {
        void onAction(int type, boolean enabled, boolean enabledListens);
        void onMerge(AccountInfo info, boolean oldUser, boolean enabledListens);
        void onCancel();
    }

    /**
     * Plain data holder for the conflicting account; the count fields are numeric strings parsed
     * by isPositiveNumber, and nickname falls back to userName wherever it is shown.
     */
    public static class AccountInfo {
        public Boolean enabled;
        public String nickname;
        public String avatarUrl;
        public int vipType;
        public String collectCount;
        public String listenCount;
        public String userName;
        public String mobile;
        public String extra;
    }

    /**
     * Fields are set before populateViews and setupButtons because both branch on loginType and
     * read info; populateViews also dereferences the views that createBodyView assigns, so those
     * must exist by then.
     */
    public MobileRegisteredDialog(Context context, AccountInfo info, int loginType) {
        super(context);
        this.info = info;
        this.loginType = loginType;
        populateViews();
        setupButtons();
    }

    @Override
    protected View createBodyView() {
        // Inflated without a parent; the found views are cached in fields so populateViews can
        // fill them later.
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.common_mobile_isregistered_dialog, null);
        tipsText = contentView.findViewById(R.id.mobile_isregistered_tips);
        avatarView = contentView.findViewById(R.id.registered_user_pic);
        nicknameText = contentView.findViewById(R.id.registered_user_nickname);
        nameText = contentView.findViewById(R.id.registered_user_name);
        infoText = contentView.findViewById(R.id.mobile_register_user_info);
        vipIcon = contentView.findViewById(R.id.registered_user_vip_pic);
        return contentView;
    }

    @Override
    public void show() {
        super.show();
        isAbandonMode();
    }

    /**
     * Used only for the bound-mode tip: 7 and 6 give their platform names, and every other type
     * falls back to the generic account word.
     */
    private String getPlatformName() {
        String name = "帐";
        if (loginType == 7) {
            name = "微信";
        } else if (loginType == 6) {
            name = "QQ";
        }
        return name;
    }

    /**
     * Only labels trace events: 1 and 2 have their own texts, and every other type reports the
     * default bind text.
     */
    public String getActionText() {
        String text = "绑定";
        if (loginType == 1) {
            text = "注册";
        } else if (loginType == 2) {
            text = "登陆强制绑定";
        }
        return text;
    }

    private void setupButtons() {
        setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Abandon mode never reaches the login screen or the tracking below, because both
                // branches return.
                if (isAbandonMode()) {
                    // Example: loginType 4 reports onAction(4, true, false) at once, while
                    // loginType 0 goes through the conflict dialog first.
                    if (loginType == 3
                            || loginType == 4
                            || loginType == 5) {
                        callback.onAction(loginType, true, false);
                    } else {
                        showConflictDialog(info);
                    }
                    return;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // In bound mode the dismiss listener still fires, but no login screen opens and no
                // trace is sent.
                if (loginType == 6
                        || loginType == 7) {
                    return;
                }
                // Any signed-in user state is reset before the login screen opens with the
                // conflicting mobile number prefilled.
                if (UserVipHelper.hasLoginUser()) {
                    UserCenterHelper.reset();
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_first", false);
                bundle.putString("current_mobilephone", info.mobile);
                Intent intent = new Intent(getContext(), KgUserLoginAndRegActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
                // The trace is tagged with getActionText, so events from types 1, 2 and the rest
                // can be told apart.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.REGISTERED_DIALOG_LOGIN_CLICK)
                        .setSvar1(getActionText()));
            }

            @Override
            public void onNegativeClick() {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.REGISTERED_DIALOG_CANCEL_CLICK)
                        .setSvar1(getActionText()));
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    /**
     * Every dismissal also reports onCancel, including dismissals that follow another callback, so
     * receivers may see onCancel after onAction.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The padding sides come from a dimension resource, with a fixed 20dp bottom and no top
     * padding.
     */
    private void populateViews() {
        // 设置body的padding
        int bodyPaddingSide = (int) getContext().getResources()
                .getDimension(R.dimen.dialog8_padding_bodycontainer_horizontal);
        int bodyPaddingBottom = DisplayUtils.dipToPx(getContext(), 20.0F);
        getBodyContainer().setPadding(bodyPaddingSide, 0, bodyPaddingSide, bodyPaddingBottom);

        // The avatar loads asynchronously as a circle-cropped bitmap; if loading fails the view
        // keeps whatever image the layout gave it.
        com.bumptech.glide.Glide.with(getContext()).load(info.avatarUrl).asBitmap()
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object object,
                                                com.bumptech.glide.request.animation.GlideAnimation animation) {
                        showBitmap((Bitmap) object, animation);
                    }

                    @Override
                    public void onLoadFailed(Exception exception, Drawable drawable) {
                    }

                    public void showBitmap(Bitmap bitmap,
                                           com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                        // A recycled bitmap would throw when drawn, so it is skipped.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            avatarView.setImageDrawable(
                                    new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
        // Falls back to userName only when nickname is null; an empty nickname is still shown.
        nicknameText.setText(info.nickname == null ? info.userName : info.nickname);
        nameText.setText(info.userName);
        // vipType 0 hides the badge, 1 shows the VIP icon, and any other nonzero value shows the
        // music-package icon.
        if (info.vipType == 0) {
            vipIcon.setVisibility(View.GONE);
        } else {
            vipIcon.setVisibility(View.VISIBLE);
            if (info.vipType == 1) {
                vipIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_sign_vip));
            } else {
                vipIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_sign_music_pac));
            }
        }

        // Abandon mode sets its own title and buttons and returns here, so the bound and default
        // tips below never apply to it.
        if (isAbandonMode()) {
            setTitle("是否放弃原账号？");
            // Example: listenCount "30" and collectCount "0" show only the listening-minutes line;
            // if both counts are empty or zero, the info line is hidden.
            if (isPositiveNumber(info.listenCount) && isPositiveNumber(info.collectCount)) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(buildListenAndCollectText());
            } else if (isPositiveNumber(info.listenCount)) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(buildListenText());
            } else if (isPositiveNumber(info.collectCount)) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(buildCollectText());
            } else {
                infoText.setVisibility(View.GONE);
            }
            tipsText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            setNegativeText("取消");
            setPositiveText("放弃原账号");
            return;
        } else {
            setTitle("绑定失败");
            setNegativeText("取消");
            setPositiveText("去登录");
        }

        // Example: loginType 7 puts the WeChat platform name into the bound tip, and the user name
        // is shown while the stats line stays hidden.
        if (isBoundMode()) {
            String act = "该" + getPlatformName() + "号已绑定到如下账号";
            tipsText.setText(act);
            tipsText.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            return;
        }

        // The default tip is the formatted mobile text followed by a help phrase that is colored
        // and made clickable as a single span.
        String mobile = context.getString(R.string.kg_mobile_isregistered_tips, info.mobile);
        String what = context.getString(R.string.kg_mobile_isregistered_help);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString actionWord = new SpannableString(what);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        actionWord.setSpan(blueSpan, 0, actionWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The help page is opened by a reflective static call, so the dialog needs no compile-time
        // link to that class; any lookup or invocation failure is only logged.
        actionWord.setSpan(
                new LinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 通过反射调用 KugouWebUtils 打开帮助页
                        try {
                            Class<?> kugouWebUtilsClass = Class
                                    .forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                            Class[] paramCls = new Class<?>[]{Context.class};
                            Method method = kugouWebUtilsClass
                                    .getMethod("openMobileHasBindedAccountHelp", paramCls);
                            method.invoke(null, getContext());
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }),
                0, actionWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(mobile);
        sb.append(actionWord);
        tipsText.setText(sb);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tap highlight on the link.
        tipsText.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
        tipsText.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
    }

    /**
     * Both counts are highlighted through createHighlightedText, so both strings must be non-null
     * here.
     */
    private SpannableStringBuilder buildListenAndCollectText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("听歌").append(createHighlightedText(info.listenCount))
                .append("分钟，收藏").append(createHighlightedText(info.collectCount))
                .append("首歌");
        return text;
    }

    private SpannableStringBuilder buildListenText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("听歌").append(createHighlightedText(info.listenCount))
                .append("分钟");
        return text;
    }

    private SpannableStringBuilder buildCollectText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("收藏").append(createHighlightedText(info.collectCount))
                .append("首歌");
        return text;
    }

    /**
     * collectCount and the shown name go through createHighlightedText, so both must be non-null here.
     */
    private SpannableStringBuilder buildMergeMessage() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("解绑后将无法用此").append(getAccountTypeName()).append("登录").append("\"")
            .append(createHighlightedText(info.nickname == null ? info.userName : info.nickname))
            .append("\"，也可能无法再次找回该账号，收藏的")
            .append(createHighlightedText(info.collectCount))
            .append("首歌也可能无法找回，确认操作？");
        return text;
    }

    /**
     * Same wording as the merge message, minus the sentence about favorited songs, so it only
     * needs the shown name.
     */
    private SpannableStringBuilder buildUnbindMessage() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("解绑后将无法用此").append(getAccountTypeName()).append("登录").append("\"")
            .append(createHighlightedText(info.nickname == null ? info.userName : info.nickname))
            .append("\"，也可能无法再次找回该账号，确认操作？");
        return text;
    }

    /**
     * Wraps the whole text in one headline-colored span that starts at 0 and ends at the text
     * length.
     */
    private SpannableString createHighlightedText(String text) {
        SpannableString blue = new SpannableString(text);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        blue.setSpan(blueSpan, 0, blue.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return blue;
    }

    /**
     * Empty or null input means no count; non-numeric text makes Integer.parseInt throw
     * NumberFormatException instead of returning false.
     */
    private boolean isPositiveNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return Integer.parseInt(str) > 0;
    }

    /**
     * Type 0 joins 3, 4 and 5 here, but only 3, 4 and 5 skip the conflict dialog on the positive
     * click.
     */
    private boolean isAbandonMode() {
        if (loginType == 0
                || loginType == 3
                || loginType == 4
                || loginType == 5) {
            return true;
        }
        return false;
    }

    private boolean isBoundMode() {
        if (loginType == 6
                || loginType == 7) {
            return true;
        }
        return false;
    }

    /**
     * Example: 3 gives the WeChat account name and 5 the Weibo name; 0 and every unlisted type
     * give the phone-number name.
     */
    private String getAccountTypeName() {
        if (loginType == 3) {
            return "微信号";
        } else if (loginType == 0) {
            return "手机号";
        } else if (loginType == 4) {
            return "QQ号";
        } else if (loginType == 5) {
            return "微博";
        } else {
            return "手机号";
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * A positive collectCount adds a merge item ahead of the abandon and cancel items, and that
     * order decides which option id means what below.
     */
    private void showConflictDialog(AccountInfo info) {
        final MessageDialog dialog = new MessageDialog(context);
        final boolean merge = isPositiveNumber(info.collectCount);
        if (merge) {
            dialog.addTextItem(context.getString(R.string.kg_mobile_registered_merge_account, info.collectCount));
            dialog.setMessage(buildMergeMessage());
        } else {
            dialog.setMessage(buildUnbindMessage());
        }
        dialog.setTitleVisible(false);
        dialog.addTextItem("放弃账号");
        dialog.addTextItem("取消");
        // Button mode 3 lays out the added text items as the options handled in onOptionClick.
        dialog.setButtonMode(3);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The plain positive and negative buttons only report onCancel and leave this
                // dialog open.
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onNegativeClick() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
                // Without the merge item there are two options: id 0 abandons, with enabledListens
                // false, and id 1 closes and cancels.
                if (!merge) {
                    switch (option.getId()) {
                        case 0:
                            if (callback != null) {
                                callback.onAction(loginType, true, false);
                            }
                            break;
                        case 1:
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onCancel();
                            }
                            break;
                    }
                    return;
                }
                // With the merge item there are three: id 0 reports enabledListens true, id 1
                // false, and id 2 closes and cancels.
                switch (option.getId()) {
                    case 0:
                        if (callback != null) {
                            callback.onAction(loginType, true, true);
                        }
                        break;
                    case 1:
                        if (callback != null) {
                            callback.onAction(loginType, true, false);
                        }
                        break;
                    case 2:
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Used for the help phrase so a tap runs the wrapped listener.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the link underline; the color comes from the separate ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }
}
