/*
 * Shows a detail page that explains one privacy permission, picking its explanation text by the
 * title passed in the launching Intent. onCreate reads that title, sets it as the page title and
 * calls showPrivacyText. showPrivacyText chooses one of five fixed texts and hands it to
 * buildLinkedText. buildLinkedText turns the bracketed policy title inside the text into a
 * clickable link. A tap on that link checks the network, then openWebPage starts a separate web
 * activity that shows the full policy.
 */
package com.zaltatro.android.setting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.viper.R;

public class PrivacySettingDetailActivity extends KGSwipeBackActivity {
    public final static String ENTER_TYPE = "ENTER_TYPE";
    public final static String ENTER_TITLE = "ENTER_TITLE";
    private TextView contentView;
    /**
     * Holds the ENTER_TITLE extra; it serves both as the visible page title and as the key for
     * choosing the explanation text, so it must match one of the five literals in showPrivacyText
     * exactly.
     */
    private String title;
    /**
     * Each of the five texts ends with the bracketed policy title, which buildLinkedText makes
     * into the link; editing that title in a text without also changing buildLinkedText leaves
     * that text without a link.
     */
    private final String storageText="1、我们访问您的存储空间是为了向您提供更换头像、扫描本地音频、修改删除本地音频、意见反馈（上传您的证明材料）服务。\n" +
            "2、您可以通过“左上角侧边栏—设置—隐私设置”逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能，但不影响您享受我们提供的其他服务。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。\n" +
            "3、您可以通过查看完整的《VIPER HiFi隐私政策》来了解更详细的隐私政策信息。";
    private final String phoneText="1、我们访问您的电话权限是为了获得您的设备信息， 是为提供服务所必须收集的基础信息，以标识您为VIPER HiFi的用户。\n" +
            "2、您可以通过“左上角侧边栏—设置—隐私设置” 逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能，但不影响您享受我们提供的其他服务。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。\n" +
            "3、您可以通过查看完整的《VIPER HiFi隐私政策》来了解更详细的隐私政策信息。";
    private final String cameraText="1、我们访问您的相机权限是为了帮助您使用摄像头获取相关图片信息，便于您进行更换头像、面对面传歌时扫描二维码、意见反馈（上传您的证明材料）服务。\n" +
            "2、您可以通过“左上角侧边栏—设置—隐私设置”逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能，但不影响您享受我们提供的其他服务。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。\n" +
            "3、您可以通过查看完整的《VIPER HiFi隐私政策》来了解更详细的隐私政策信息。";
    private final String floatingWindowText="1.我们访问您的悬浮窗权限是为了向您提供桌面歌词显示服务。\n" +
            "2、您可以通过“左上角侧边栏—设置—隐私设置”逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能，但不影响您享受我们提供的其他服务。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。\n" +
            "3、您可以通过查看完整的《VIPER HiFi隐私政策》来了解更详细的隐私政策信息。";
    /**
     * Unlike the other four texts, this one separates its paragraphs with blank lines instead of
     * numbering them.
     */
    private final String locationText="当您在我们的产品中使用HiFi商城业务基于地理位置所提供的定位功能时，我们会访问您的地理位置信息。\n" +
            "\n" +
            "您可以通过“侧边栏-设置-隐私设置”逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能，但不影响您享受我们提供的其他服务。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。\n" +
            "\n" +
            "您可以通过查看完整的《VIPER HiFi隐私政策》来了解更详细的隐私政策信息。";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or contentView would be null.
        setContentView(R.layout.privacy_setting_detail_activity);
        title=getIntent().getStringExtra(ENTER_TITLE);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(title);
        // Looked up only after the title setup; showPrivacyText writes to this view, so it must
        // run after this assignment.
        contentView = (TextView) findViewById(R.id.content);
        showPrivacyText();
    }

    private void showPrivacyText() {
        SpannableStringBuilder spannable = null;
        String content = "";

        // The literal comes first in each comparison, so a missing (null) title matches nothing.
        // An unmatched title leaves content empty, buildLinkedText then returns null, and the view
        // keeps whatever text the layout gave it.
        if ("文件存储和访问功能".equals(title)) {
            content=storageText;
        }else if ("电话信息".equals(title)){
            content=phoneText;
        }else if ("相机功能".equals(title)){
            content=cameraText;
        }else if ("悬浮窗功能".equals(title)){
            content=floatingWindowText;
        }else if ("位置功能".equals(title)){
            content=locationText;
        }
        spannable = buildLinkedText(content);
        if (spannable != null) {
            contentView.setText(spannable);
            contentView.setHighlightColor(Color.TRANSPARENT);// 点击属性设置为透明色
            // LinkMovementMethod is what routes taps on the view to the ClickableSpan; without it
            // the link text would not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private SpannableStringBuilder buildLinkedText(String content) {
        String privacyText = "《VIPER HiFi隐私政策》";
        // Only the first occurrence is linked, because indexOf returns the earliest match. The
        // marker is 16 characters long, so if it starts at index 300, the link and colour spans
        // cover 300 to 316.
        if (content.contains(privacyText)) {
            int startIndex = content.indexOf(privacyText);
            int endIndex = startIndex + privacyText.length();
            SpannableStringBuilder text = new SpannableStringBuilder(content);
            ClickableSpan privacyLinkSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no network the tap does nothing, and the web page is not opened.
                    if (!NetworkUtils.ensureNetworkAvailable(PrivacySettingDetailActivity.this.context)) {
                        return;
                    }
                    openWebPage();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super is not called, so ClickableSpan's default link colour and underline
                    // are never applied; the colour comes only from foregroundColorSpan.
                    ds.setUnderlineText(false);// 去除下划线
                }
            };
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    getResources().getColor(R.color.skin_headline_text));
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(getResources().getColor(R.color.transparent));
            text.setSpan(privacyLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This normal-style span runs from the link start to the end of the whole text, not
            // just to endIndex.
            text.setSpan(new StyleSpan(Typeface.NORMAL), startIndex, content.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            text.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return text;
        }
        return null;
    }

    /**
     * Launches the web activity by class name string, with setClassName resolving it in this app's
     * package, and passes the page address, page title and a false flag as extras.
     */
    protected void openWebPage() {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://h5.example/vo-activity/9e7eebc0-41ca-11ec-aa71-99c763efcfb2/index.html");
        bundle.putString("web_title", "VIPER HiFi隐私政策");
        bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClassName(this, "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity");
        startActivity(intent);
    }
}
