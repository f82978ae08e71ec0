/*
 * Fills a read-only dialog with the avatar, VIP badge, nickname and listen/collect counts of an
 * account. The constructor stores the account and bind type and then runs bindData, which fills
 * the views built in createBodyView. Only bind types 0, 3, 4 and 5 get a title, a stats line and a
 * single confirm button; other values leave title and buttons as MessageDialog sets them. No click
 * listener or callback is attached here.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.CircleCropTransformation;

/**
 * Shows the account that a phone number or third-party account is already bound to.
 */
public class RegisteredUserDialog extends MessageDialog {
    /**
     * Read by bindData and the text builders, so it must be non-null when the constructor runs
     * bindData.
     */
    private MobileRegisteredDialog.AccountInfo	userInfo = null;
    /**
     * These fields have no initializers, so values assigned during super(context), if
     * createBodyView runs there, survive until bindData.
     */
    private View	rootView;
    private ImageView userPic;
    private ImageView vipPic;
    private TextView nicknameText;
    private TextView userNameText;
    private TextView tipsText;
    private TextView userInfoText;
    private int bindType;

    /**
     * bindData needs userInfo and bindType assigned first, which is why it is the last step.
     */
    public RegisteredUserDialog(Context context, MobileRegisteredDialog.AccountInfo userInfo, int bindType) {
        super(context);
        this.userInfo = userInfo;
        this.bindType = bindType;
        bindData();
    }

    @Override
    protected View createBodyView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_mobile_isregistered_dialog, null);
        tipsText = (TextView) rootView.findViewById(R.id.mobile_isregistered_tips);
        userPic = (ImageView) rootView.findViewById(R.id.registered_user_pic);
        nicknameText = (TextView) rootView.findViewById(R.id.registered_user_nickname);
        userNameText = (TextView) rootView.findViewById(R.id.registered_user_name);
        userInfoText = (TextView) rootView.findViewById(R.id.mobile_register_user_info);
        vipPic = (ImageView) rootView.findViewById(R.id.registered_user_vip_pic);
        return rootView;
    }

    @Override
    public void show() {
        super.show();
    }

    private void bindData() {
        // Horizontal theme inset on both sides, no top padding and 20dp at the bottom.
        int hPadding = (int) getContext().getResources().getDimension(R.dimen.dialog8_padding_bodycontainer_horizontal);
        int bPadding = DisplayUtils.dipToPx(getContext(), 20.0f);
        getBodyContainer().setPadding(hPadding, 0, hPadding, bPadding);

        // Circle-cropped avatar loaded asynchronously. A failed load leaves the layout's default
        // image, and null or recycled bitmaps are ignored.
        Glide.with(getContext()).load(userInfo.avatarUrl).asBitmap().transform(new BitmapTransformation[]{new CircleCropTransformation(context)}).into(
                new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        setBitmap((Bitmap) resource, animation);
                    }

                    public void setBitmap(Bitmap b, GlideAnimation<? super Bitmap> animation) {
                        if (b != null && !b.isRecycled()) {
                            userPic.setImageDrawable(new BitmapDrawable(context.getResources(), b));
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                    }
                });

        // Falls back to the user name only when nickname is null.
        nicknameText.setText(userInfo.nickname == null ? userInfo.userName : userInfo.nickname);
        userNameText.setText(userInfo.userName);
        // vipType 0 hides the badge, 1 shows the VIP icon, and any other value the music-pack
        // icon.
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



        // Known bind types only; for example, bindType 4 gives a title saying the QQ number is
        // already bound by the account below.
        if(hasBindType()){
            setTitle("该"+getBindTypeLabel()+"已被以下账号绑定");
            // Title padding is 18dp left and right, 0 on top and the theme value at the bottom.
            int titlePaddingLR = DisplayUtils.dipToPx(getContext(),18.0f);
            int titlePaddingBottom= getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_title_padding_bottom);
            getTitleView().setPadding(titlePaddingLR, 0,titlePaddingLR,titlePaddingBottom);
            // Both counts positive shows the combined sentence, one positive shows only that part,
            // and none hides the line.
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
            // Single-button mode with a confirm label.
            setButtonMode(1);
            setPositiveText("确认");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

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
     * Colors the whole text with the skin headline color. Callers pass only strings that passed
     * isPositiveNumber, so the text is non-null.
     */
    private SpannableString highlightText(String text){
        SpannableString span=new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return  span;
    }

    /**
     * Empty or null gives false. "0" gives false and "8" gives true, while non-numeric or
     * out-of-int-range text throws NumberFormatException.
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
     * 3 maps to WeChat ID, 0 to phone number, 4 to QQ number and 5 to Weibo; anything else falls
     * back to phone number.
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
}
