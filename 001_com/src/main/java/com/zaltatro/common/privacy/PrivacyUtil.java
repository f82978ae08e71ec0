/*
 * Holds the app's privacy-consent texts and helpers for showing them. A static block builds the
 * notice and confirmation HTML once, with links to hosted agreement pages, and keeps them in one
 * PrivacyInfo that every consent dialog shares. showPrivacyDialog shows that notice in a dialog
 * cached per activity. parseHtmlWithLinks turns notice HTML into styled text whose links become
 * PrivacyLinkSpan instances. The agreement checks ask PrivacyPolicyManager for the stored consent
 * state.
 */
package com.zaltatro.common.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PrivacyUtil {
    /**
     * Agreement page URLs in a fixed order: user agreement, privacy policy, then collection
     * detail. Arrays.asList makes a fixed-size list, so adding or removing entries throws.
     */
    public static final List<String> privacyUrlList;

    /**
     * A weak reference, so the cached dialog, and the activity it holds, can still be garbage
     * collected.
     */
    private static WeakReference<PrivacyNoticeDialog> dialogRef;

    private static final PrivacyInfo privacyNotice;

    static {
        String h5Url                = "https://h5.musicapp.example";
        String userProtocol         = h5Url + "/privacy/v-8c0850f0/index.html";
        String privacyProtocol      = h5Url + "/vo-activity/9e7eebc0-41ca-11ec-aa71-99c763efcfb2/index.html";
        String privacyCollectDetail = h5Url + "/privacy/v-eb58cdd0/index.html";

        privacyUrlList = Arrays.asList(userProtocol, privacyProtocol, privacyCollectDetail);

        String title = "温馨提示";

        // Each href is left unquoted, so each URL must contain no spaces or '>' for the HTML
        // parser to keep it intact.
        String content =
                "感谢您信任并使用VIPER HiFi！VIPER HiFi由示例软件集团及其关联公司（以下简称“我们”）研发和运营，我们" +
                "将通过" +
                "<a href=" + userProtocol + ">《VIPER HiFi用户服务协议》</a>" +
                "和<a href=" + privacyProtocol + ">《VIPER HiFi隐私政策》</a>" +
                "帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。\n" +
                "在使用过程中，为了向您提供更好的服务，我们需要获取以下权限和信息，系统将以弹窗提示征求您的授权，请您特别关注：\n" +
                "\n" +
                "相机\n" +
                "经授权，我们会在您使用更换头像、极速传歌、扫一扫、图文发布、意见反馈或找回密码等功能时使用您的相机功能。\n" +
                "\n" +
                "存储或相册\n" +
                "经授权，我们会在您使用上传/更新账号头像、图文发布、播放本地音视频、下载等功能时收集您的存储信息或相册信息。\n" +
                "\n" +
                "悬浮窗权限\n" +
                "经授权，我们会在您使用桌面歌词、听歌识曲功能时获取您的悬浮窗权限。\n" +
                "\n" +
                "麦克风权限\n" +
                "经授权，我们会在您使用听歌识曲功能时获取您的麦克风权限。\n" +
                "\n" +
                "设备信息\n" +
                "经授权，我们会收集您的设备信息以保障系统运行和您的账号及交易安全。\n" +
                "\n" +
                "我们将通过《隐私政策》向您说明：\n" +
                "1.为向您提供音频的浏览、推荐、发布内容、购买商品和会员、评论互动、用户注册等相关服务，我们会根据您使用服务的具体功能需要，收集必要的用户个人信息；"
                + "您可以通过<a href=" + h5Url + "/privacy/v-2a294d0d/index.html>《VIPER HiFi APP收集个人信息清单》</a>，了解我们收集个人信息的情况。\n" +
                "2.基于您对系统权限的授权同意，我们可能会获取您的相机权限、设备信息（以保障您账号与交易安全）等，您有权拒绝或取消授权；"
                + "您可以通过<a href=" + h5Url + "/privacy/v-4863958b/index.html>" +
                "《应用权限说明》</a>查看我们调用应用权限的情况。\n" +
                "3.我们会采取业界先进的安全措施保护您的信息安全。\n" +
                "4.未经您同意，我们不会与第三方共享或对外提供您的个人信息；" +
                "您可以通过<a href=" + h5Url + "/privacy/v-10b0a5b7/index.html>《VIPER HiFi第三方共享信息清单》</a>查看我们与第三方共享个人信息的情况。\n" +
                "5.您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道。\n" +
                "您可以通过阅读完整版<a href=" + userProtocol + ">《VIPER HiFi用户服务协议》</a>和" +
                "<a href=" + privacyProtocol + ">《VIPER HiFi隐私政策》</a>了解详细信息。";


        // Plain spaces and line breaks collapse when parsed as HTML, so &nbsp; indents and <br>
        // separates paragraphs.
        String confirmContent =
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;请放心，VIPER HiFi将依据相关法律法规保障您的信息安全，我们会严格按照" +
                "<a href=" + userProtocol + ">《用户协议》</a>和" +
                "<a href=" + privacyProtocol + ">《隐私政策》</a>的约定使用和保护您的个人信息。" +
                "<br><br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您需要同意前述协议和政策才能继续使用VIPER HiFi的相关服务。";


        // Built once per process and passed to every new PrivacyNoticeDialog.
        privacyNotice = new PrivacyInfo(1000, title, 1, content, confirmContent, true);
    }

    /**
     * The intent gets no FLAG_ACTIVITY_NEW_TASK, so the given context must be able to start an
     * activity as it is.
     */
    public static void startPrivacyTextActivity(@NonNull Context context, String title, String url) {
        Intent intent = new Intent(context, PrivacyDetailTextActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Same extras as startPrivacyTextActivity, but it opens PrivacyDetailActivity.
     */
    public static void startPrivacyDetailActivity(@NonNull Context context, String title, String url) {
        Intent intent = new Intent(context, PrivacyDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void showPrivacyDialog(@NonNull Activity activity,
                                          @NonNull Runnable okCallback, @NonNull Runnable cancelCallback,
                                          boolean needTry) {
        // Reuse the cached dialog only if it belongs to the same activity
        PrivacyNoticeDialog dialog;
        // A cleared reference or a dialog built for another activity counts as no cache. When the
        // dialog is reused, it keeps the callbacks and needTry it was created with, and the newly
        // passed ones are ignored.
        if (dialogRef == null || (dialog = dialogRef.get()) == null || dialog.activity != activity) {
            dialog = null;
        }
        if (dialog == null) {
            dialog = new PrivacyNoticeDialog(activity, privacyNotice, okCallback, cancelCallback, false, needTry);
            dialogRef = new WeakReference<>(dialog);
        }
        // Skips a finishing activity and a dialog already on screen, so repeat calls never stack
        // or re-show it.
        if (activity.isFinishing() || dialog.isShowing())
            return;

        dialog.show();
    }

    public static Spanned parseHtmlWithLinks(Context context, String htmlString, boolean isShowLoading, boolean isWrapShowPriavacyDetail) {
        Spanned spanned;
        // The two-argument fromHtml exists only from API 24, and older releases fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(htmlString);
        }

        // Copies into a mutable builder so link spans can be swapped, and the builder is the
        // returned value.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan span : urls) {
            int start = spannableStringBuilder.getSpanStart(span);
            int end = spannableStringBuilder.getSpanEnd(span);
            int flags = spannableStringBuilder.getSpanFlags(span);
            if (DebugLog.enabled) {
                DebugLog.log("PrivacyUtil", "start: " + start + ", end: " + end + ", flags: " + flags);
            }
            // Only spans are changed and no text is edited, so start and end stay valid for the
            // replacement span.
            spannableStringBuilder.removeSpan(span);

            String url = span.getURL();
            String title = spannableStringBuilder.subSequence(start, end).toString();
            // The title drops the book-title brackets. For example, link text "《隐私政策》" becomes
            // "隐私政策".
            title = title.replace("《", "").replace("》", "");

            PrivacyLinkSpan clickableSpan = new PrivacyLinkSpan(context, title, url, isShowLoading, isWrapShowPriavacyDetail);
            // Reusing the original flags keeps the clickable range behaving as the parsed link
            // did.
            spannableStringBuilder.setSpan(clickableSpan, start, end, flags);
        }
        return spannableStringBuilder;
    }


    public static boolean isAgreed() {
        // Consent is read from the PrivacyPolicyManager singleton on each call and is not cached
        // here.
        return PrivacyPolicyManager.getInstance().isNewInstallPrevAgree();
    }

    public static boolean isNotAgreed() { return !isAgreed(); }

    /**
     * Throws nothing. When consent is missing, it only logs a debug-level stack trace so the
     * calling path can be traced.
     */
    public static void assertAgreed() {
        if (isNotAgreed()) {
            Error e = new Error("没有同意隐私协议,拦截获取");
            String error = Log.getStackTraceString(e);
            Log.d("PrivacyUtil", "assertAgreed false !!! " + error);
        }
    }
}
