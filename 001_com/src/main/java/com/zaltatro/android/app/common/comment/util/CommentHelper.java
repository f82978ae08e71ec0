/*
 * Holds helper routines for the comment screens. They show a login prompt, report launch commands
 * on a background scheduler, open comment web pages with query strings built from remote config,
 * and draw bitmaps for count badges and coloured tags. They also load avatar labels through Glide,
 * pick share tips filled with comment counts, and tune list-row layout. Shared static state is
 * sourceTags (filled on first use), labelCache and labelRequests (which tie each avatar view to
 * its latest label URL), the enabled flag that reportLaunch reads and then resets, and a
 * smallScreen decision computed once. createTagBitmap is the one instance method; it reuses a
 * per-instance Canvas and a weak cache keyed by cacheKey.
 */
package com.zaltatro.android.app.common.comment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CommentColorTag;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.protocol.AudioCommentProtocol;
import com.zaltatro.android.app.player.comment.protocol.SimpleCommentRequest;
import com.zaltatro.android.app.player.comment.views.CmtUserInfoPainterView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.android.share.countersign.text.UrlQueryBuilder;
import com.zaltatro.android.ugc.wusing.view.HeadShrinkLinearLayout;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlCodec;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.handler.SongShareDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * 说明:评论模块辅助方法
 */
public class CommentHelper {

    /**
     * Known entry-source tags, filled with four defaults by isSourceTag only while the set is
     * empty; since it is public, adding any tag elsewhere first means the defaults are never
     * added.
     */
    public static Set<String> sourceTags = new HashSet<>();

    /**
     * Label URL to decoded drawable, filled by the Glide callback in loadLabelIcon; keys are held
     * weakly, so an entry can vanish once nothing else references that URL string instance.
     */
    public static WeakHashMap<String, BitmapDrawable> labelCache = new WeakHashMap<>();

    /**
     * Maps each avatar view to the last label URL requested for it, so a late Glide result for an
     * older URL can be recognised and dropped; weak keys let discarded views be collected.
     */
    private static WeakHashMap<KGCircularImageViewWithLabel, String> labelRequests = new WeakHashMap<>();

    /**
     * Null until adjustLayoutMargins first reads the display's ydpi; after that the cached answer
     * is reused for every later call, whatever context is passed.
     */
    private static Boolean smallScreen = null;

    // 静态规则持有对象
    public static class CommentConfig {
        /**
         * Set only by loadConfig from the first config item.
         */
        private String text;
        /**
         * Set only by loadConfig, already URL-decoded from the second config item.
         */
        private String extra;

        public String getText() {
            return text;
        }

        public String getExtra() {
            return extra;
        }
    }

    /**
     * Builds a title-less message dialog from resource strings. Only the positive button reaches
     * the callback, and always with true; cancelling or choosing an option leaves the callback
     * uncalled.
     */
    public static void showLoginDialog(Context context, int msgResId, final LoginCallback loginCallback) {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setTitleVisible(false);
        messageDialog.setMessageRes(msgResId);
        messageDialog.setPositiveTextRes(R.string.comment_login_before_action);
        messageDialog.setNegativeTextRes(R.string.comment_cancel_login_before_action);
        messageDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (loginCallback != null) loginCallback.onResult(true);
            }

            @Override
            public void onNegativeClick() {
                // 取消登录
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        messageDialog.show();
    }

    ////////////////////////////////////////////
    // 启动参数上报
    ////////////////////////////////////////////

    private static boolean enabled = false;

    /**
     * Sets the value that the next reportLaunch passes on as its background flag.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * An empty cmd returns early and leaves the flag unchanged. Otherwise the report uses the
     * current enabled value as its background flag, and enabled is then forced to true. Example:
     * after setEnabled(false), the first reportLaunch is tagged as a triggered launch and every
     * following one as background, until setEnabled(false) is called again.
     */
    public static void reportLaunch(final String cmd, boolean isBg) {
        if (TextUtils.isEmpty(cmd)) return;
        reportCommand(cmd, enabled);
        // 重置
        enabled = true;
    }

    /**
     * Emits the command on the RxJava io scheduler; the Action1 call method casts the value to
     * String and forwards it to handleCommand, so JSON parsing and tracking run off the caller's
     * thread.
     */
    private static void reportCommand(final String command, final boolean isBG) {
        rx.Observable.just(command)
                .subscribeOn(Schedulers.io())
        .subscribe(new rx.functions.Action1(){
            public void handleCommand(String command){
                if (TextUtils.isEmpty(command)) return;

                // cmd stays -1 when there is no "{" after position 0, so a command that starts
                // with "{" is also reported as -1. With a brace it becomes 0, overwritten by
                // optInt, which yields 0 when the key is missing or the JSON fails to parse.
                // Example: "open{\"cmd\":12}" gives index 4, substring {"cmd":12}, cmd 12.
                int cmd = -1;
                int index = command.indexOf("{");
                if (index > 0) {
                    String substring = command.substring(index, command.length());
                    cmd = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(substring);
                        cmd = jsonObject.optInt("cmd");
                    } catch (JSONException e) { // 不处理
                    }
                }

                // 上报cmd
                EasyTraceTask task = new EasyTraceTask(EasyTraceIds.LAUNCH_COMMAND);
                // The first label is used when isBG is true, the second otherwise; svar2 carries
                // the whole raw command string.
                task.setSvar1(isBG ? "后台状态" : "触发启动");
                task.setIvar1(String.valueOf(cmd));
                task.setSvar2(command);
                BackgroundServiceUtil.trackTask(task);
            }

            @Override
            public void call(Object o) {
                handleCommand((String)o);
            }
        });
    }

    /**
     * 打开评论H5页
     */
    public static void openCommentWebUrl(DelegateFragment fragment, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        // Forwards the caller's "cmt_code_generator" argument so the web page keeps the same code;
        // an empty string is used when the fragment has no arguments.
        bundle.putString("cmt_code_generator", fragment.getArguments() == null ? "" : fragment.getArguments().getString("cmt_code_generator"));
        fragment.startFragment(CommentWebFragment.class, bundle);
    }

    /**
     * 加载配置
     */
    public static CommentConfig loadConfig() {
        // Accepts only an array of exactly two non-empty strings; any other length or an empty
        // entry yields null, so callers must handle a missing rule.
        String[] items = ConfigManager2.getInstance().getStringArray(AppConfigKeys.LISTEN_COMMENT_STATIC_RULE);
        if (items == null || items.length != 2) {
            return null;
        }

        if (TextUtils.isEmpty(items[0]) || TextUtils.isEmpty(items[1])) {
            return null;
        }

        CommentConfig config = new CommentConfig();
        config.text = items[0];
        config.extra = UrlCodec.urlDecode(items[1]);
        return config;
    }

    /**
     * 是否是源地址标签
     *
     * @param tag 等待检测的标签
     * @return true/false
     */
    public static boolean isSourceTag(String tag) {
        // Null or empty tags are never source tags; the membership test is exact and
        // case-sensitive.
        if (TextUtils.isEmpty(tag)) return false;
        if (sourceTags.size() < 1) {
            sourceTags.add("主态");
            sourceTags.add("客态");
            sourceTags.add("消息中心赞提醒进入");//消息中心，点赞提醒
            sourceTags.add("消息中心回复提醒进入");//消息中心，回复提醒
        }
        return sourceTags.contains(tag);
    }

    public static Drawable decodeResourceDrawable(int id) {
        // Copies the decoded resource into a new ARGB_8888 bitmap. The extra height factor is 0,
        // so the copy has the same size as the source. The source is recycled after drawing, so
        // only the copy stays alive inside the returned drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(KGApplication.getContext().getResources(), id);
        int thinkness = (int) (bitmap.getHeight() * 0f);
        Bitmap copy = Bitmap
                .createBitmap(bitmap.getWidth(), bitmap.getHeight() + thinkness, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return new BitmapDrawable(KGApplication.getContext().getResources(), copy);
    }

    /**
     * 获取带有评论数的图片
     *
     * @param count 评论数
     * @return 带有评论数的图片,如果评论数小于1，则返回null
     */
    public static Drawable getCountDrawable(int count) {
        // Returns null for counts below 1, because createCountBitmap passes drawCountBadge's null
        // through.
        Bitmap bitmap = createCountBitmap(count);
        if (bitmap == null) return null;
        return new BitmapDrawable(KGApplication.getContext().getResources(), bitmap);
    }

    /**
     * 生成带有评论数的图片
     *
     * @param count 评论数
     * @return 带有评论数的图片, 如果评论数为小于1，则返回null
     */
    public static Bitmap createCountBitmap(int count) {
        // Decodes a fresh resource bitmap on every call, because drawCountBadge recycles the
        // bitmap it is given.
        Bitmap comment =
                BitmapFactory.decodeResource(KGApplication.getContext().getResources(), R.drawable.song_more_menu_item_comment_with_num);
        return drawCountBadge(comment, count);
    }

    /**
     * 生成带评论数Badge
     *
     * @param comment 资源图片
     * @return 生成的图片，失败，则返回null
     */
    public static Bitmap drawCountBadge(Bitmap comment, int count) {
        // Counts below 1 give null. Counts 1..999 print as digits and anything larger prints as
        // "999+", which bounds the text width.
        if (count < 1) return null;
        String number;
        if (count <= 999) {
            number = String.valueOf(count);
        } else {
            number = "999+";
        }

        // 按资源图片 width*0.72的位置，height的位置，绘制当前数字
        int x = (int) (comment.getWidth() * 0.72f);
        // y is 0 and drawText later uses y + height as the baseline, so the digits start at the
        // top edge. The text size is 35% of the icon height; for a 100x100 icon, x = 72 and
        // textSize = 35.
        int y = (int) (comment.getHeight() * 0f);
        int textSize = (int) (comment.getHeight() * 0.35);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        Rect rect = new Rect();
        textPaint.getTextBounds(number, 0, number.length(), rect);
        // The text bounds plus 2 px of padding decide whether the badge fits; the bounds height
        // becomes the baseline offset.
        int width = rect.right - rect.left + 2;
        int height = rect.bottom - rect.top;

        // 如果文字长度超出了边界，将文字移到边界内显示
        int newWidth = comment.getWidth();
        int newHeight = comment.getHeight();
        // If the text would pass the right edge, x moves right by the overflow and the canvas
        // grows by twice the overflow; the icon is then drawn centred, so it shifts by the same
        // overflow. Example: width 100, x 72, text width 40 gives rt 112 and offset 12, so x
        // becomes 84, newWidth 124, and the icon is drawn at 12; the text ends exactly at 124.
        int rt = width + x;
        if (rt > newWidth) {
            int offset = (rt - newWidth);
            x += offset;
            newWidth += offset + offset;
        }

        Paint paint = new Paint();
        // The height factor is 0, so the output keeps the icon height; only the width may have
        // grown.
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight + (int) (newHeight * 0f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setAntiAlias(true);
        canvas.drawBitmap(comment, (newWidth - comment.getWidth()) / 2, 0, paint);
        canvas.drawText(number, x, y + height, textPaint);
        // Recycles the caller's bitmap, so it must not be used after this call.
        comment.recycle();

        return bitmap;
    }

    /**
     * 获取分享编辑页面图片文件对象
     */
    public static File getSharingImageFile() {
        // The path embeds the current timestamp, so any file already at that exact path is removed
        // first and the returned File itself is never created here. The sharing directory is
        // created if needed before the cleanup scan.
        File file = new File(getSharingImagePath());
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        // 创建sharing目录
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // 0. 格式化时间戳
        String ts = buildTimestamp();
        // The cleanup below uses a second, fresh timestamp and deletes every regular file in the
        // directory whose name does not start with it, so older sharing images are cleared out.
        if (TextUtils.isEmpty(ts)) return file;

        // 1. 遍历所有文件
        File[] files = file.getParentFile().listFiles();
        if (files == null || files.length < 1) return file;
        for (File f : files) {
            if (!f.exists() || !f.isFile() || f.getName().startsWith(ts)) continue;
            f.delete();
        }

        return file;
    }

    /**
     * 生成时间戳
     */
    public static String buildTimestamp() {
        // Calendar.MONTH is zero-based and no field is zero-padded, so names vary in length;
        // String.format here uses the default locale for its digits.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return
                String.format("%d_%d_%d_%d_%d_%d_%d",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND),
                        calendar.get(Calendar.MILLISECOND));
    }

    public static String getSharingImagePath() {
        // Each call reads the clock again, so two calls made a millisecond apart return different
        // paths.
        return CommonConstants.ROOT_DIR + "sharing/" + buildTimestamp() + "_cmt_sharing_tmp.jpeg";
    }

    /**
     * Reused by every createTagBitmap call on this instance; setBitmap points it at each new
     * bitmap before drawing.
     */
    private Canvas canvas = null;

    /**
     * cacheKey to finished tag bitmap, held weakly per instance; only calls with a non-empty
     * cacheKey read or write it.
     */
    private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();

    /**
     * 使用皮肤颜色服务创建动态Bitmap
     *
     * @param context    上下文
     * @param text       标签内容
     * @param bgColorKey 动态背景颜色Key
     * @param bgColorVal 默认背景颜色
     * @return 标签Bitmap
     */
    public Bitmap createTagBitmap(Context context, String text,
                                  String bgColorKey, int bgColorVal,
                                  String textColorKey, int textColorVal,
                                  String colorRimKey, int colorRimVal,
                                  String cacheKey) {
        // The cache is checked before text and context are validated, so a cached bitmap is
        // returned even for a null context or empty text.
        if (!TextUtils.isEmpty(cacheKey) && bitmapCache.containsKey(cacheKey))
            return bitmapCache.get(cacheKey);

        if (TextUtils.isEmpty(text)) return null;
        if (context == null) return null;
        if (canvas == null) canvas = new Canvas();
        int id;
        int bgColor = 0;
        // Each colour is first taken from the skin by resource name, used only if that name
        // resolves to a colour id in the app package; otherwise the explicit value is used. A
        // result of 0 counts as unset. Only the background has a last fallback to the skin
        // USER_RANK colour, so text and rim passed as 0 stay fully transparent.
        if (!TextUtils.isEmpty(bgColorKey)) {
            id = context.getResources().getIdentifier(bgColorKey, "color", context.getPackageName());
            if (id != 0) bgColor = SkinEngine.getInstance().getColorWithFallback(bgColorKey, id);
        }
        if (bgColor == 0) bgColor = bgColorVal;
        if (bgColor == 0) bgColor = SkinEngine.getInstance().getColorByType(SkinColorType.USER_RANK);

        int textColor = 0;
        if (!TextUtils.isEmpty(textColorKey)) {
            id = context.getResources().getIdentifier(textColorKey, "color", context.getPackageName());
            if (id != 0) textColor = SkinEngine.getInstance().getColorWithFallback(textColorKey, id);
        }
        if (textColor == 0) textColor = textColorVal;

        int rimColor = 0;
        if (!TextUtils.isEmpty(colorRimKey)) {
            id = context.getResources().getIdentifier(colorRimKey, "color", context.getPackageName());
            if (id != 0) rimColor = SkinEngine.getInstance().getColorWithFallback(colorRimKey, id);
        }
        if (rimColor == 0) rimColor = colorRimVal;

        TextPaint textPaint = new TextPaint();
        textPaint.reset();
        textPaint.setTextSize(DeviceUtils.dpToPx(context, 9));

        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);

        // Width is the text bounds plus 5 dp of padding plus a 7 dp strip. The rounded background
        // stops thickness - 1 px short of the right edge, so the strip stays transparent and
        // spaces adjacent tags apart. Example at density 2 with bounds 40x18: thickness 14, bitmap
        // 64x26, background 51 px wide.
        int thickness = DeviceUtils.dpToPx(context, 7);
        Bitmap bitmap = Bitmap.createBitmap(
                rect.width() + DisplayUtils.dipToPx(context, 5) + thickness,
                rect.height() + DeviceUtils.dpToPx(context, 4),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        //底色
        Paint paint = new Paint();
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        RectF rectF = new RectF(0, 0, bitmap.getWidth() - thickness + 1, bitmap.getHeight());
        canvas.drawRoundRect(rectF, DisplayUtils.dipToPx(context, 3), DisplayUtils.dipToPx(context, 3), paint);

        textPaint.setAntiAlias(true);
        float x = DisplayUtils.dipToPx(context, 2.5f);
        // Centres the text bounds vertically: half the bitmap height plus half the text height,
        // minus rect.bottom (the part below the baseline), gives the baseline.
        float y = canvas.getHeight() / 2.0f + rect.height() / 2.0f - rect.bottom;

        //描边字（右下阴影）
        textPaint.setColor(rimColor);
        // The rim copy is shifted +0.5 px on both axes and the main text -0.5 px, so the rim shows
        // as a one-pixel lower-right shadow.
        canvas.drawText(text, x + 0.5f, y + 5 * 0.1f, textPaint);

        //主字体色（中间默认放置）
        textPaint.setColor(textColor);
        canvas.drawText(text, x - 0.5f, y - 5 * 0.1f, textPaint);

        if (!TextUtils.isEmpty(cacheKey)) {
            bitmapCache.put(cacheKey, bitmap);
        }

        return bitmap;
    }

    public static void loadLabelIcon(KGCircularImageViewWithLabel target, String labelUrl, int vipType) {
        if (target == null) return;
        labelRequests.put(target, labelUrl);
        final WeakReference rfReference = new WeakReference(target);
        target.setRingWidth(DeviceUtils.dpToPx(KGApplication.getContext(), 2));

        // 设置标签（挂件）的图片
        if (!TextUtils.isEmpty(labelUrl)
                && labelUrl.startsWith("http://")
                && (labelUrl.endsWith(".jpg") || labelUrl.endsWith(".png"))) {
            final String url2 = labelUrl;
            // A cache hit with a live drawable is applied at once and skips Glide; an entry whose
            // value is null falls through to a new load.
            if (labelCache.containsKey(url2)) {
                BitmapDrawable drawable = labelCache.get(url2);
                if (drawable != null) {
                    target.setLabelDrawable(drawable);
                    return;
                }
            }

            Glide.with(KGApplication.getContext()).load(labelUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The view is held weakly by the callback; if it has been collected, or its
                    // latest request is now a different URL, the result is discarded so a reused
                    // view never shows a stale label.
                    KGCircularImageViewWithLabel target = (KGCircularImageViewWithLabel) rfReference.get();
                    if (target == null) return;
                    if (!TextUtils.equals(labelRequests.get(target), url2)) return;
                    if (resource == null) {
                        target.setLabelDrawable(null);
                        return;
                    }
                    BitmapDrawable drawable = new BitmapDrawable(KGApplication.getContext().getResources(), resource);
                    // Cached before being applied, so later views asking for the same URL take the
                    // synchronous path above.
                    labelCache.put(url2, drawable);
                    target.setLabelDrawable(drawable);
                }
            });
        } else if (vipType == 1) {
            target.setLabelDrawable(KGApplication.getContext().getResources().getDrawable(R.drawable.ic_spuser_badge));
        } else {
            target.setLabelDrawable(null);
        }
    }

    public static String toLower(String text) {
        // Null and empty input come back unchanged; the lowering uses the default locale.
        if (TextUtils.isEmpty(text)) return text;
        return text.toLowerCase();
    }

    public static void openSubjectWeb(DelegateFragment host, String childrenId, String cid, String cmd) {
        // Delegates with a null tid and passes the fourth argument on as the code.
        openSubjectWeb2(host, childrenId, cid, null, cmd);
    }

    public static void openSubjectWeb(DelegateFragment host, String childrenId, String cid, String cmd, String hash) {
        // Delegates with a null tid and carries the hash into the query.
        openCommentWeb(host, childrenId, cid, null, cmd, hash);
    }

    public static void openSubjectWeb2(DelegateFragment host, String childrenId, String cid, String tid, String cmd) {
        // Delegates with a null hash.
        openCommentWeb(host, childrenId, cid, tid, cmd, null);
    }

    /**
     * The base URL comes from remote config, and the query string built from params is appended to
     * it. tid is left out only when it equals "0"; a null tid is still put into the bundle. Any
     * exception is caught and logged only when debug logging is on, so on failure no fragment
     * opens and nothing reaches the caller.
     */
    public static void openCommentWeb(DelegateFragment host, String childrenId, String cid, String tid, String cmd, String hash) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("felxo_fragment_has_title_menu", true);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);

            String url = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_COMMENT_STATIC_REPORT);
            Bundle params = new Bundle();
            params.putString("cid", cid);
            params.putString("childrenid", childrenId);
            params.putString("code", cmd);
            params.putString("hash", hash);

            if (!"0".equals(tid)) {
                params.putString("tid", tid);
            }

            // 构建查询字符串
            String query = UrlQueryBuilder.buildQuery(params);
            url = url + query;

            if (DebugLog.enabled) DebugLog.log("log.test", "Visiting " + url);

            bundle.putString("web_url", url);
            // The code is also passed separately so the web fragment and openCommentWebUrl can
            // pass it on.
            bundle.putString("cmt_code_generator", cmd);

            host.startFragment(CommentWebFragment.class, bundle);
        } catch (Exception e) {
            if (DebugLog.enabled) DebugLog.error("log.test", e.getMessage());
        }
    }

    /**
     * 获取评论随机提示词
     */
    public static SongShareDelegate.CommentSummary getRandomTip(String hash) {
        // Empty hash returns null. A tip containing the count placeholder gets the count filled
        // in. A tip containing the marker string gets the current EQ name; with no EQ name the
        // neighbouring template in item.label is used instead, with its count filled in.
        // replaceCommentCount can return null, so item.text may be null even though item is
        // returned.
        if (TextUtils.isEmpty(hash)) return null;
        SongShareDelegate.CommentSummary item = pickRandomTip();
        if (item == null || TextUtils.isEmpty(item.text)) return null;

        if (item.text.contains("[comments_count]")) { // 评论数替换
            item.text = replaceCommentCount(item.text, hash);
        } else if (item.text.contains("\u8770\u86c7")) { // 音效替换
            String eqName = EQSettingFragment.getCurrentEqName();
            if (TextUtils.isEmpty(eqName)) { // 采用备份文本，然后计算评论数
                item.text = replaceCommentCount(item.label, hash);
            } else {
                item.text = item.text.replace("\u8770\u86c7", eqName);
            }
        }

        return item;
    }

    private static String replaceCommentCount(String text, String hash) {
        boolean isValid = false;
        // The locally cached count is used only when it is at least 99; otherwise
        // AudioCommentProtocol is queried by hash with a 1000 ms timeout and its first item is
        // taken. A final count below 99, an empty result, or text without the placeholder all give
        // null.
        int commentCount = LocalMusicFlagCache.getInstance().getValue(hash);
        if (commentCount >= 99) isValid = true;

        if (!isValid) {
            // 从网络中获取
            ArrayList<CommentCountItem> items = new AudioCommentProtocol()
                    .setTimeoutMs(1000)
                    .loadByHash(hash);

            if (items == null || items.size() < 1) return null;
            CommentCountItem target = items.get(0);
            commentCount = (int) target.count;
            if (commentCount >= 99) isValid = true;
        }

        if (!isValid) return null;
        if (!text.contains("[comments_count]")) return null;

        String repl_txt;
        // 99..9999 prints as plain digits and larger counts use formatWanCount; smaller counts
        // cannot reach here because isValid requires at least 99.
        if (commentCount >= 99 && commentCount <= 9999) {
            repl_txt = String.valueOf(commentCount);
        } else if (commentCount > 9999) {
            repl_txt = formatWanCount(commentCount);
        } else { // never...
            return null;
        }

        return text.replace("[comments_count]", repl_txt);
    }

    /**
     * 查询评论数，优先使用key，key为空时使用fallbackKey
     */
    public static int getCommentCount(String code, String key, String fallbackKey) {
        // Empty code, or both keys empty, gives 0. A non-empty key is looked up by hash; otherwise
        // fallbackKey is looked up by children id and becomes the key to match. The count of the
        // first non-null item whose key equals that key is returned, else 0.
        if (TextUtils.isEmpty(code)) return 0;
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(fallbackKey)) return 0;

        SimpleCommentRequest request = new SimpleCommentRequest(code);
        ArrayList<CommentCountItem> items = null;
        if (!TextUtils.isEmpty(key)) {
            items = request.loadByHash(key);
        } else if (!TextUtils.isEmpty(fallbackKey)) {
            items = request.loadByChildrenId(fallbackKey);
            key = fallbackKey;
        } else {
            key = null;
        }

        if (items == null || items.size() < 1) return 0;
        for (CommentCountItem item : items) {
            if (item != null && TextUtils.equals(item.key, key)) {
                return (int) item.count;
            }
        }
        return 0;
    }

    private static String formatWanCount(int commentCount) {
        // Counts up to 9999 give an empty string. Locale.US keeps "." as the decimal mark, and a
        // trailing ".0" is dropped. Example: 123456 gives "12.3万", 20000 gives "2万", 99999 rounds
        // to "10.0" and returns "10万".
        if (commentCount <= 9999) return "";
        String value = String.format(Locale.US, "%.1f", commentCount / 10000f);
        if (value.endsWith(".0")) value = value.substring(0, value.length() - 2);
        return value + "万";
    }

    private static SongShareDelegate.CommentSummary pickRandomTip() {
        // Empty strings are dropped before the draw, and the returned index is the position within
        // that filtered list.
        String[] items = ConfigManager2.getInstance()
                .getStringArray(AppConfigKeys.LISTEN_TEMPLATEPARAM_SHARE_SONGS);
        if (items == null || items.length < 1) return null;
        // 去除所有空文本
        ArrayList<String> slices = new ArrayList<>();
        for (String item : items) {
            if (!TextUtils.isEmpty(item)) slices.add(item);
        }
        // 进行随机
        if (slices.size() < 1) return null;
        String[] available = new String[slices.size()];
        slices.toArray(available);

        Random random = new Random();
        int index = random.nextInt(available.length);
        String text = available[index];
        // The label is the next template, wrapping round at the end; with a single template the
        // label equals the text.
        String label = available[((index + 1) % available.length)];
        return new SongShareDelegate.CommentSummary(text, index, label);
    }

    public static void adjustUserInfoLayout(View convertView) {
        if (convertView == null) return;

        // Measures the user-info block without constraints and centres it against the avatar
        // height, then adds 6 dp; the margin is negative when the block is taller than the avatar.
        final int headSize = convertView.getResources().getDimensionPixelSize(R.dimen.kg_comment_item_icon_size);
        final int leftMargin = DeviceUtils.dpToPx(KGApplication.getContext(), 28);
        final View userInfoLayout = convertView.findViewById(R.id.userinfo_layout);
        if (userInfoLayout == null) return;
        final ViewGroup.LayoutParams infoParams = userInfoLayout.getLayoutParams();
        if (infoParams != null && infoParams instanceof RelativeLayout.LayoutParams) {
            userInfoLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            // 居中
            int topMargin = (headSize - userInfoLayout.getMeasuredHeight()) / 2;
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) infoParams;
            topMargin += DisplayUtils.dipToPx(KGApplication.getContext(), 6); // 额外偏移
            rlp.topMargin = topMargin;
            userInfoLayout.setLayoutParams(rlp);
        }

        final View userNameLayout = convertView.findViewById(R.id.user_name_layout);
        if (userNameLayout != null && userNameLayout instanceof HeadShrinkLinearLayout) {
            // The clickable overlay is sized in place to the measured width of the name row,
            // offset left by avatar size plus 28 dp, with 60 dp on the right. Its background is
            // cleared to fully transparent so only its click area matters.
            userNameLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            final View semiClickableView = convertView.findViewById(R.id.v_nick_name_clickable);
            if (null == semiClickableView) return;
            ViewGroup.LayoutParams params = semiClickableView.getLayoutParams();
            if (params != null && params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) params;
                params.width = userNameLayout.getMeasuredWidth(); // 强制调整为内容宽度
                rlp.rightMargin = DisplayUtils.dipToPx(KGApplication.getContext(), 60);
                rlp.leftMargin = headSize + leftMargin; // 头像占位
            }
            semiClickableView.setBackgroundColor(0);
        }
    }

    public static void updateDividerVisibility(int type, int position, View convertView, CommentListAdapter adapter) {
        // An empty adapter does nothing. The last row always hides its own divider.
        int endPosition = adapter.getCount() - 1;
        if (endPosition < 0) return;

        if (position == endPosition) { // 隐藏自己
            hideDivider(convertView);
            return;
        }

        int np = position + 1;
        if (np >= 0 && np <= endPosition) {
            // A divider is shown only when the next row has the same view type or type 4; any
            // other next type hides it.
            int iType = adapter.getItemViewType(np);
            if (iType == type || iType == 4) {
                showDivider(convertView);
            } else {
                hideDivider(convertView);
            }
        }
    }

    public static void showDivider(View convert) {
        View divider = convert.findViewById(R.id.line);
        if (divider != null) divider.setVisibility(View.VISIBLE);
    }

    public static void hideDivider(View convert) {
        View divider = convert.findViewById(R.id.line);
        // INVISIBLE keeps the line's space, so row height stays the same whether or not the
        // divider shows.
        if (divider != null) divider.setVisibility(View.INVISIBLE);
    }

    public static void bindUserInfo(CommentEntity entity, View convert) {
        if (convert == null || entity == null) return;
        // A null tag list only hides the painter and skips clearAll. Otherwise the painter is
        // cleared first, so a recycled row does not keep tags from its earlier entity.
        final CmtUserInfoPainterView uiPainter = (CmtUserInfoPainterView) ViewHolderUtils.findViewCached(convert, R.id.v_u_info);
        if (uiPainter == null) return;

        ArrayList<CommentColorTag> colorTags = entity.getColorTags();
        if (colorTags == null) {
            uiPainter.setVisibility(View.GONE);
            return;
        }

        uiPainter.clearAll();
        boolean isNormal = false;
        for (CommentColorTag ct : colorTags) {
            if (ct == null) continue;
            String text = ct.getText();
            // The two gender texts (word or symbol each) map to icons; any other text, null
            // included, is drawn as a coloured text tag.
            if (TextUtils.equals(text, "男") || TextUtils.equals(text, "♂")) {
                uiPainter.addIcon(ct.getColor(), R.drawable.ic_cmt_user_info_male);
            } else if (TextUtils.equals(text, "女") || TextUtils.equals(text, "♀")) {
                uiPainter.addIcon(ct.getColor(), R.drawable.ic_cmt_user_info_female);
            } else {
                uiPainter.addTag(ct.getColor(), ct.getText());
            }
            isNormal = true;
        }

        // Shown only if at least one non-null tag was added; an empty list or all-null tags hides
        // it.
        uiPainter.setVisibility(isNormal ? View.VISIBLE : View.GONE);
    }

    public static void adjustLayoutMargins(Context context, View rootView) {
        if (rootView == null) return;

        if (smallScreen == null) {
            // The threshold is 420 dpi on the vertical axis, read once from the first context
            // passed; larger screens return here and keep their layout margins.
            float ydpi = context.getResources().getDisplayMetrics().ydpi;
            smallScreen = ydpi < 420.0f;
        }

        if (!smallScreen) return;

        // 评论 Layer
        View cthComments = rootView.findViewById(R.id.cth_comment);
        if (cthComments != null) {
            ViewGroup.LayoutParams params = cthComments.getLayoutParams();
            if (params != null && params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) params;
                // Small screens get fixed top margins of 6 dp on the comment layer and 7 dp on the
                // reply layer, applied only when the parent is a LinearLayout.
                llp.topMargin = DisplayUtils.dipToPx(context, 6);
                cthComments.setLayoutParams(llp);
            }
        }

        // 回复 Layer
        View cthReply = rootView.findViewById(R.id.kg_middle_reply_layout);
        if (cthReply != null) {
            ViewGroup.LayoutParams replyParams = cthReply.getLayoutParams();
            if (replyParams != null && replyParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams replyLinearParams = (LinearLayout.LayoutParams) replyParams;
                replyLinearParams.topMargin = DisplayUtils.dipToPx(context, 7);
                cthReply.setLayoutParams(replyLinearParams);
            }
        }
    }
}
