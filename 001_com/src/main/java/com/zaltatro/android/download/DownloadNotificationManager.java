/*
 * Keeps one download notification in the status bar under a fixed id, rebuilt on each update from
 * the number of jobs in progress in DownloadManager.downloadHolder. While jobs run it is an
 * ongoing notification showing the count. When none run, it becomes a dismissable summary of the
 * songs counted by increaseFinishedCount, or a fee notice when FeeSongPromptMgr has fee songs
 * pending. finishedCount and finishNotified carry state between calls: the count is reset after
 * each summary, and the flag makes the next in-progress update start from a new Notification. Text
 * colours follow the theme read at construction, and the constructor also probes the system
 * notification's title colour.
 */
package com.zaltatro.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.notify.NotificationBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.prompt.FeeSongPromptMgr;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * <p>
 * 类描述：下载完毕或下载中通知显示
 * </p>
 * 
 */
public class DownloadNotificationManager implements DownloadRefreshListener {

    /**
     * 下载通知栏ID
     */
    private int notificationId = 12003;

    private NotificationManager notificationManager;

    private PendingIntent contentIntent;

    private Notification notification;

    private static volatile DownloadNotificationManager instance;

    /**
     * Created on first use. The constructor reads resources and the notification service through
     * the application context, so that context must be available by then.
     */
    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            instance = new DownloadNotificationManager();
        }
        return instance;
    }

    private Context context;

    private RemoteViews contentView;

    private boolean isDarkTheme = false;

    /**
     * Order matters here. initTextColor runs before textColor is applied to the layout, and the
     * Notification is assigned before updateNotificationStyle, which sets its icon. Night mode is
     * read once, so this instance does not follow later theme changes.
     */
    private DownloadNotificationManager() {
        context = KGCommonApplication.getContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        initTextColor();
        isDarkTheme = DisplayUtils.isNightMode(context);
        finishedCount = 0;
        // Tapping the notification opens MediaActivity on the download manager fragment, with an
        // identifier argument naming the notification bar as the entry point; the PendingIntent is
        // immutable because nothing is filled in later.
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("key_fragment_class_full_name", DownloadManagerMainFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("key_identifier","通知栏");
        intent.putExtra("key_fragment_args", bundle);
        contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        contentView = new RemoteViews(KGCommonApplication.getContext().getPackageName(),
                R.layout.download_notification_mian);
        if (textColor != null) {
            contentView.setTextColor(R.id.download_notication_title, textColor);
            contentView.setTextColor(R.id.download_notication_text, textColor);
        }
        notification = new Notification(R.drawable.downloading_bar_ic_light, "",
                System.currentTimeMillis());
        notification.contentView = contentView;
        updateNotificationStyle(false, false);
        notification.contentIntent = contentIntent;
        // Starts as an ongoing notification, which the user cannot swipe away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }

    @Override
    public void refresh() {
        // Listener refreshes always pass true. This allows the in-progress branch when nothing has
        // finished, and lets a fee summary start the prompt.
        updateNotification(true);
    }

    private long finishedCount = 0;

    private boolean finishNotified = false;

    public void updateNotification(boolean hasPercentBar) {
        try {
            // Counts jobs in the shared download holder only; a null or empty list counts as 0.
            List<KGDownloadingInfo> downloadInfo = DownloadFacade.getDownloadingInfos(DownloadManager.downloadHolder);
            int downloadingCount = (downloadInfo != null && downloadInfo.size() > 0) ? downloadInfo
                    .size() : 0;
            if (DebugLog.enabled) {
                DebugLog.info("test", "downloadingCount==" + downloadingCount + "," + finishedCount);
            }
            // The in-progress branch is taken when jobs are running, or when nothing has finished
            // and either the caller passed true or no fee song is pending. Example: 0 running with
            // finishedCount 3 goes to the summary, while 0 running with finishedCount 0 and
            // hasPercentBar true comes here and cancels the notification.
            if (downloadingCount != 0 || (finishedCount <= 0
                    && (hasPercentBar || !FeeSongPromptMgr.getInstance().isFeeSongPending()))) {
                // After a summary, the old Notification carries FLAG_AUTO_CANCEL and a finish
                // icon. Flags are only OR-ed in, so a fresh object is needed to drop that flag and
                // reset the icon.
                if (finishNotified) {
                    notification = new Notification(
                            R.drawable.downloading_bar_ic_light, "",
                            System.currentTimeMillis());
                    notification.contentView = contentView;
                    updateNotificationStyle(false, false);
                }
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.contentIntent = contentIntent;
                // The ticker is set for the first in-progress notification and again after a
                // summary, not on every change of count.
                if (TextUtils.isEmpty(notification.tickerText) || finishNotified) {
                    notification.tickerText = "歌曲开始下载，点击查看";
                }
                String str = "";
                str += downloadingCount + "首歌曲正在下载中，点击查看";
                contentView.setTextViewText(R.id.download_notication_title,
                        context.getString(com.qq.e.R.string.app_name));
                contentView.setTextViewText(R.id.download_notication_text, str);
                finishNotified = false;
                // With nothing running, the notification is removed and finishNotified is set, so
                // the next in-progress update rebuilds it. Pending fee song ids are dropped too.
                if (downloadingCount == 0) {// 若没有下载项则不显示通知
                    notificationManager.cancel(notificationId);
                    finishNotified = true;
                    FeeSongPromptMgr.getInstance().clearSongIds();
                } else {
                    notificationManager.notify(notificationId, notification);
                }
            } else {
                String str = "";
                // With fee songs pending, the title shows the finished count when the caller
                // passed true or a song finished; otherwise it shows just the app name. The text
                // is the fee message.
                if (FeeSongPromptMgr.getInstance().isFeeSongPending()) {
                    notification = new Notification(
                            R.drawable.downloading_bar_ic_light, "",
                            System.currentTimeMillis());
                    notification.contentView = contentView;
                    contentView
                            .setTextViewText(R.id.download_notication_title,
                                    context
                                            .getString(com.qq.e.R.string.app_name)
                                            + "：");
                    if (hasPercentBar || finishedCount > 0) {
                        contentView
                                .setTextViewText(
                                        R.id.download_notication_title,
                                        context.getString(
                                                R.string.kg_download_finish_fee_bar_title,
                                                finishedCount));
                    } else {
                        contentView
                                .setTextViewText(
                                        R.id.download_notication_title,
                                        context.getString(com.qq.e.R.string.app_name));
                    }
                    str = context.getString(R.string.kg_download_finish_fee_bar_msg);
                    contentView.setTextViewText(
                            R.id.download_notication_text, str);
                    // The prompt starts only on calls that passed true and only when the fee
                    // switch is on, with the finished count in its text.
                    if (hasPercentBar) {
                        if (FeeSongPromptMgr.isFeeSwitchOn()) {
                            FeeSongPromptMgr
                                    .getInstance()
                                    .startPrompt(
                                            context.getString(
                                                    R.string.kg_download_finish_fee_bar_prompt,
                                                    finishedCount));
                        }
                    }
                    // 清空fee songs
                    FeeSongPromptMgr.getInstance().clearSongIds();
                    updateNotificationStyle(true, true);
                } else {
                    // Plain summary text; for example, finishedCount 3 gives the count 3 followed
                    // by the finished and tap-to-view wording.
                    str += (finishedCount) + "首歌曲下载完毕" + ","
                            + ("点击查看");
                    notification = new Notification(
                            R.drawable.downloading_bar_ic_light, "",
                            System.currentTimeMillis());
                    notification.contentView = contentView;
                    contentView.setTextViewText(R.id.download_notication_title,
                            context.getString(com.qq.e.R.string.app_name));
                    contentView.setTextViewText(R.id.download_notication_text, str);
                    updateNotificationStyle(true, false);
                }
                // The summary is dismissed on tap. The count is then reset, so the next summary
                // covers only songs finished after this one.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.tickerText = str;
                notification.contentIntent = contentIntent;
                notificationManager.notify(notificationId, notification);
                // 重置下载完毕数目
                finishedCount = 0;
                finishNotified = true;
            }
        } catch (Exception e) {
            // Any failure is swallowed and leaves the previous notification as it was; the trace
            // is printed only when logging is on.
            if (DebugLog.isLogEnabled()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Title of the probe notification, used to find its title view.
     */
    private final String sampleText = "SOME_SAMPLE_TEXT";

    /**
     * Walks the views depth first for a TextView showing the sample text. It stores that view's
     * default colour, and its size converted to scale-independent units; for example, 33 px at
     * scaled density 3.0 gives 11. Nested groups are searched recursively, and a match there sets
     * the fields even though only a direct match returns true.
     */
    private boolean findSampleTextColor(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (sampleText.equals(textView.getText().toString())) {
                    textColor = textView.getTextColors().getDefaultColor();

                    textSize = textView.getTextSize();
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager WM = (WindowManager) KGCommonApplication
                            .getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    WM.getDefaultDisplay().getMetrics(dm);
                    textSize /= dm.scaledDensity;
                    return true;
                }
            }
            if (child instanceof ViewGroup) {
                findSampleTextColor((ViewGroup) v.getChildAt(i));
            }
        }
        return false;
    }

    /**
     * Field initializers run before the constructor body whatever their position in the source, so
     * this null does not overwrite the colour set by initTextColor.
     */
    private Integer textColor = null;
    private float textSize = 11;

    /**
     * Builds a throwaway system notification with the sample title, inflates its content view into
     * a temporary LinearLayout and scans it for the title colour. On any exception the colour
     * stays null, and the constructor keeps the layout's own colours.
     */
    private void initTextColor() {
        if (textColor != null) {
            return;
        }
        Notification notification;
        try {
            notification = NotificationBuilder.build(context, sampleText,
                    "Utest", null);

            LinearLayout ll = new LinearLayout(KGCommonApplication.getContext());
            ViewGroup localView = (ViewGroup) notification.contentView.apply(
                    KGCommonApplication.getContext(), ll);
            findSampleTextColor(localView);
            ll.removeAllViews();
        } catch (Exception e) {
            textColor = null;
        }
    }

    /**
     * Each call adds one to the count shown by the next summary, which then resets it.
     */
    public void increaseFinishedCount() {
        finishedCount++;
    }

    /**
     * 根据主题设置通知栏文字颜色，并设置通知图标
     */
    public void updateNotificationStyle(boolean hasNewContentView,
            boolean isFeeNofity) {
        // Title and text colours follow the theme read at construction. The icon follows the kind
        // of notification: fee summary, plain summary or in progress, and it is set both on the
        // layout image and on notification.icon. This reads the current notification field, so
        // callers assign it first.
        if (isDarkTheme) {
            contentView
                    .setTextColor(
                            R.id.download_notication_title,
                            context.getResources()
                                    .getColor(
                                            R.color.notification_max_text_color_dark));
            contentView
                    .setTextColor(
                            R.id.download_notication_text,
                            context.getResources()
                                    .getColor(
                                            R.color.notification_second_text_color_dark));
        } else {
            contentView
                    .setTextColor(
                            R.id.download_notication_title,
                            context.getResources()
                                    .getColor(
                                            R.color.notification_max_text_color_light));
            contentView
                    .setTextColor(
                            R.id.download_notication_text,
                            context.getResources()
                                    .getColor(
                                            R.color.notification_second_text_color_light));
        }
        if (hasNewContentView) {
            if (isFeeNofity) {
                contentView.setImageViewResource(R.id.songer,
                        R.drawable.download_finish_fee_bar_ic_light);
                notification.icon = R.drawable.download_finish_fee_bar_ic_light;
            } else {
                contentView.setImageViewResource(R.id.songer,
                        R.drawable.download_finish_bar_ic_light);
                notification.icon = R.drawable.download_finish_bar_ic_light;
            }
        } else {
            contentView.setImageViewResource(R.id.songer,
                    R.drawable.downloading_bar_ic_light);
            notification.icon = R.drawable.downloading_bar_ic_light;
        }
    }

}
