/*
 * Builds a confirmation dialog for a phone number or third-party account that is already bound to
 * another account. It fills a shared layout with that account's avatar, VIP badge, names and
 * listen/collect counts. The constructor stores the account and bind type, then bindData picks the
 * title, texts and buttons by bindType, and setupButtons wires the positive button. Confirming on
 * an enabled account opens a second instance of this class with bindType 8, whose option rows
 * report merge, deregister or cancel through this outer dialog's Callback2. A disabled account is
 * handed over to MobileRegisteredDialog instead.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.CircleCropTransformation;

public class BindConflictDialog extends MessageDialog {
    /**
     * Read by bindData, setupButtons and the text builders right after assignment in the
     * constructor, so it must not be null.
     */
    MobileRegisteredDialog.AccountInfo userInfo = null;

    /**
     * Only forwarded to the MobileRegisteredDialog that is opened for a disabled account.
     */
    MobileRegisteredDialog.DismissListener bindListener;

    /**
     * Receives onCancel and onMerge; set through setCallback and null-checked before every use.
     */
    MobileRegisteredDialog.Callback2 callback;

    /**
     * The view fields have no initializers, and Java runs field initializers after the superclass
     * constructor. So values assigned during super(context), if createBodyView runs there, are
     * kept. Writing = null here would wipe them before bindData reads them.
     */
    View	rootView;
    ImageView userPic;
    ImageView vipPic;
    TextView nicknameText;
    TextView userNameText;
    TextView tipsText;
    TextView userInfoText;
    /**
     * Selects the variant. 8 is the deregister prompt; 0, 3, 4 and 5 are the known-binding prompt;
     * any other value is the binding-failed prompt.
     */
    private int bindType = 0;

    /**
     * Clickable span that forwards taps to a plain OnClickListener.
     */
    class ListenerClickableSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener listener;

        public ListenerClickableSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides without calling super, so ClickableSpan's link color and underline are
            // both skipped; the color comes from the ForegroundColorSpan set over the same range.
            ds.setUnderlineText(false);
        }
    }

    /**
     * bindData dereferences userInfo and the view fields, so userInfo has to be assigned before it
     * runs; a null account fails at once.
     */
    public BindConflictDialog(Context context, MobileRegisteredDialog.AccountInfo userInfo,int bindType) {
        super(context);
        this.userInfo = userInfo;
        this.bindType = bindType;
        bindData();
        setupButtons();
    }

    @Override
    protected View createBodyView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_mobile_isregistered_dialog, null);
        tipsText = (TextView) rootView.findViewById(R.id.mobile_isregistered_tips);
        userPic = (ImageView) rootView.findViewById(R.id.registered_user_pic);
        vipPic = (ImageView) rootView.findViewById(R.id.registered_user_vip_pic);
        nicknameText = (TextView) rootView.findViewById(R.id.registered_user_nickname);
        userNameText = (TextView) rootView.findViewById(R.id.registered_user_name);
        userInfoText = (TextView) rootView.findViewById(R.id.mobile_register_user_info);
        return rootView;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Installs the default listener. The bindType 8 instance built in showDeleteAccountDialog gets
     * this one too, then has setClickListener called again there.
     */
    private void setupButtons() {
        setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // An enabled account goes to the deregister/merge choice. Otherwise the flow
                // continues in MobileRegisteredDialog with the same account, bind type, listener
                // and callback.
                if(userInfo.enabled){
                    showDeleteAccountDialog(userInfo);
                }else{
                    MobileRegisteredDialog dialog = new MobileRegisteredDialog(context, userInfo, bindType);
                    dialog.setDismissListener(bindListener);
                    dialog.setCallback(callback);
                    dialog.show();
                }

            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
    }

    private void bindData() {
        // Body padding is the theme horizontal inset on both sides, no top padding and 20dp at the
        // bottom.
        int hPadding = (int) getContext().getResources().getDimension(R.dimen.dialog8_padding_bodycontainer_horizontal);
        int bPadding = DisplayUtils.dipToPx(getContext(), 20.0f);
        getBodyContainer().setPadding(hPadding, 0, hPadding, bPadding);


        // vipType 0 hides the badge, 1 shows the VIP icon, and any other value shows the
        // music-pack icon.
        if(userInfo.vipType == 0) {
            vipPic.setVisibility(View.GONE);
        } else {
            vipPic.setVisibility(View.VISIBLE);

            if(userInfo.vipType == 1) {
                vipPic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sign_vip));
            } else {
                vipPic.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sign_music_pac));
            }
        }

        // Loads the avatar asynchronously as a circle-cropped bitmap. On failure nothing is set,
        // so the layout's default image stays.
        Glide.with(getContext()).load(userInfo.avatarUrl).asBitmap().transform(new BitmapTransformation[]{new CircleCropTransformation(context)}).into(
                new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        setBitmap((Bitmap) resource, animation);
                    }

                    public void setBitmap(Bitmap b, GlideAnimation<? super Bitmap> animation) {
                        // Null or already recycled bitmaps cannot be drawn, so they are skipped.
                        if (b != null
                                && !b.isRecycled()) {
                            userPic.setImageDrawable(new BitmapDrawable(context.getResources(), b));
                        }
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                    }
                });

        // Falls back to the user name only when nickname is null; an empty nickname is shown as it
        // is.
        nicknameText.setText(userInfo.nickname == null ? userInfo.userName : userInfo.nickname);
        userNameText.setText(userInfo.userName);

        // Deregister prompt: only the title, its padding and the stats line are set here. Buttons
        // and option rows are added by showDeleteAccountDialog, and userNameText keeps its layout
        // visibility.
        if(bindType==8){
            setTitle("是否注销原账号？");
            tipsText.setVisibility(View.GONE);
            // The title gets 18dp left and right, no top padding and the theme bottom padding.
            int titlePaddingLR = DisplayUtils.dipToPx(getContext(),18.0f);
            int titlePaddingBottom= getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_title_padding_bottom);
            getTitleView().setPadding(titlePaddingLR, 0,titlePaddingLR,titlePaddingBottom);
            // Both counts positive gives the combined sentence, one positive gives that part
            // alone, and none hides the line. For example, listenCount "120" with collectCount "0"
            // yields only the listening-minutes sentence.
            if(isPositiveNumber(userInfo.listenCount) && isPositiveNumber(userInfo.collectCount)){
                userInfoText.setVisibility(View.VISIBLE);
                userInfoText.setText(buildListenAndFavText());
            }else if(isPositiveNumber(userInfo.listenCount)){
                userInfoText.setVisibility(View.VISIBLE);
                userInfoText.setText(buildListenText());
            }else if(isPositiveNumber(userInfo.collectCount)){
                userInfoText.setVisibility(View.VISIBLE);
                userInfoText.setText(buildFavText());
            }else{
                userInfoText.setVisibility(View.GONE);
            }
        }else if(hasBindType()){
            setTitle("此"+getBindTypeLabel()+"已绑定到如下账号，请确认是否是您的账号？");
            int titlePaddingLR = DisplayUtils.dipToPx(getContext(),18.0f);
            int titlePaddingBottom= getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_title_padding_bottom);
            getTitleView().setPadding(titlePaddingLR, 0,titlePaddingLR,titlePaddingBottom);
            if(isPositiveNumber(userInfo.listenCount) && isPositiveNumber(userInfo.collectCount)){
                userInfoText.setVisibility(View.VISIBLE);
                userInfoText.setText(buildListenAndFavText());
            }else if(isPositiveNumber(userInfo.listenCount)){
                userInfoText.setVisibility(View.VISIBLE);
                userInfoText.setText(buildListenText());
            }else if(isPositiveNumber(userInfo.collectCount)){
                userInfoText.setVisibility(View.VISIBLE);
                userInfoText.setText(buildFavText());
            }else{
                userInfoText.setVisibility(View.GONE);
            }
            tipsText.setVisibility(View.GONE);
            userNameText.setVisibility(View.GONE);
            setNegativeText("取消");
            setPositiveText("是我的");
        }else{
            // Any other bindType means binding failed. It shows a tips paragraph with the mobile
            // number, followed by a tappable help link, and a "go log in" button.
            setTitle("绑定失败");
            setNegativeText("取消");
            setPositiveText("去登录");
            String ss1 = context.getString(R.string.kg_mobile_isregistered_tips, userInfo.mobile);
            String help = context.getString(R.string.kg_mobile_isregistered_help);
            SpannableStringBuilder builder=new SpannableStringBuilder();
            SpannableString ss2=new SpannableString(help);

            ss2.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 0, ss2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The class and its static method are looked up by name at run time and invoked with
            // the context. If either is absent or the call throws, the exception is only logged
            // and nothing opens.
            ss2.setSpan(new ListenerClickableSpan(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils")
                                .getMethod("openMobileHasBindedAccountHelp", Context.class).invoke(null, getContext());
                    } catch (Exception exception) {
                        DebugLog.logException(exception);
                    }
                }
            }), 0, ss2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(ss1);
            builder.append(ss2);
            tipsText.setText(builder);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the pressed background it would draw.
            tipsText.setMovementMethod(LinkMovementMethod.getInstance());
            tipsText.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
            tipsText.setVisibility(View.VISIBLE);
            userInfoText.setVisibility(View.GONE);
            userNameText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void dismiss() {
        // Reports onCancel after every dismissal when a callback is set. The bindType 8 instance
        // never gets setCallback, so its own dismiss reports nothing, and its handlers call this
        // outer callback instead.
        super.dismiss();
        if (callback != null) {
            callback.onCancel();
        }
    }
    /**
     * Both numbers are colored by highlightText. For "30" and "5" it reads: listened 30 minutes,
     * collected 5 songs.
     */
    private SpannableStringBuilder buildListenAndFavText() {
        SpannableStringBuilder  builder=new SpannableStringBuilder();
        builder.append("听歌").append(highlightText(userInfo.listenCount))
                .append("分钟，收藏").append(highlightText(userInfo.collectCount))
                .append("首歌");
        return builder;
    }

    private SpannableStringBuilder buildListenText(){
        SpannableStringBuilder  builder=new SpannableStringBuilder();
        builder.append("听歌").append(highlightText(userInfo.listenCount)).append("分钟");
        return builder;
    }

    private SpannableStringBuilder buildFavText(){
        SpannableStringBuilder  builder=new SpannableStringBuilder();
        builder.append("收藏").append(highlightText(userInfo.collectCount)).append("首歌");
        return builder;
    }

    /**
     * Colors the whole string with the skin's headline color. The text must be non-null, which
     * callers ensure by checking isPositiveNumber first.
     */
    private SpannableString highlightText(String text){
        SpannableString span=new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return  span;
    }

    /**
     * Null or empty gives false. Otherwise the string must parse as an int: "0" or "-3" gives
     * false, "12" gives true, and non-numeric or out-of-range text throws NumberFormatException.
     */
    private boolean isPositiveNumber(String number){
        if(TextUtils.isEmpty(number)){
            return false;
        }
        return Integer.parseInt(number)>0;
    }

    private boolean hasBindType(){
        return bindType==0 || bindType== 3 || bindType == 4 || bindType == 5;
    }

    /**
     * Maps 3 to WeChat ID, 0 to phone number, 4 to QQ number and 5 to Weibo; any other value also
     * falls back to phone number.
     */
    private String getBindTypeLabel(){
        if(bindType==3){
            return "微信号";
        }else if(bindType==0){
            return "手机号";
        }else if(bindType==4){
            return "QQ号";
        }else if(bindType == 5){
            return "微博";
        }else{
            return "手机号";
        }
    }

    /**
     * Set it before the dialog is used, or dismiss and the handlers of the follow-up prompt report
     * nothing.
     */
    public void setCallback(MobileRegisteredDialog.Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Option indices follow the addTextItem order. With a positive collectCount the rows are
     * merge, deregister, cancel (0, 1, 2); without it they are deregister, cancel (0, 1). Adding
     * or reordering rows means updating both switch blocks below.
     */
    private void showDeleteAccountDialog(final MobileRegisteredDialog.AccountInfo userInfo) {
        final BindConflictDialog dialog = new BindConflictDialog(context, userInfo, 8);
        // Captured by the listener below, so the index mapping is fixed when the rows are added.
        boolean hasCollect = isPositiveNumber(userInfo.collectCount);
        if(hasCollect){
            // The merge row text is formatted with the collect count.
            dialog.addTextItem(context.getString(R.string.kg_mobile_delete_registered_merge_account,userInfo.collectCount));
        }
        dialog.addTextItem("注销原账号");
        dialog.addTextItem("取消");
        dialog.setButtonMode(3);

        // Inside these handlers, callback and BindConflictDialog.this.userInfo belong to the outer
        // dialog, not to the new one.
        dialog.setClickListener(new  DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if(callback!=null){
                    callback.onCancel();
                }

            }

            @Override
            public void onNegativeClick() {
                if(callback!=null){
                    callback.onCancel();
                }

            }

            @Override
            public void onOptionClick(DialogOption option) {
                if(!hasCollect){
                    switch (option.getIndex()) {
                        case 0:// 注销
                            if(callback!=null){
                                // Deregister without merging passes false as the third argument;
                                // only the merge row passes true.
                                callback.onMerge(BindConflictDialog.this.userInfo,true, false);
                            }
                            break;

                        case 1:// 取消
                            // Closes only the prompt, then reports cancel through the outer
                            // callback.
                            dialog.dismiss();
                            if(callback!=null){
                                callback.onCancel();
                            }
                            break;

                        default:
                            break;

                    }

                }else{
                    switch (option.getIndex()) {
                        case 0:// 合并
                            if(callback!=null){
                                callback.onMerge(BindConflictDialog.this.userInfo,true,true);
                            }

                            break;

                        case 1:// 注销
                            if(callback!=null){
                                callback.onMerge(BindConflictDialog.this.userInfo,true,false);
                            }
                            break;

                        case 2:// 取消
                            dialog.dismiss();
                            if(callback!=null){
                                callback.onCancel();
                            }
                            break;

                        default:
                            break;

                    }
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
}
