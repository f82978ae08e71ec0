/*
 * Shows and refreshes one ongoing status-bar notification for a recommended app's download on the
 * guide page. One shared instance, created lazily, holds the notification, the current item and
 * guide, a progress value and an optional logo. show, update and pause each rebuild the
 * RemoteViews from the same layout, wire the close and tap intents, style it through refreshLayout
 * and post it under one fixed id, so each call replaces the previous entry. setProgress and
 * setLogo only store values that appear on the next rebuild. cancel removes the entry, resets the
 * guide's download id and drops the instance, so the next getInstance starts fresh.
 */
package com.zaltatro.android.app.startguide.recommend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.notify.NotificationBuilder;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 引导页下载进度提示通知栏
 *
 */

public class DownloadNotification {
	    /**
	     * Reused across show, update, pause and cancel. It is never rebuilt, so flags and the icon
	     * set by earlier calls carry over.
	     */
	    private NotificationManager notificationManager;
	    private Notification notification;
	    private Context context;
	    private PendingIntent togglePendingIntent;
	    /**
	     * Set only by show. cancel reads it to stop the guide's delayed show.
	     */
	    private RecommendGuide currentTask;
	    /**
	     * Set only by show. update and refreshState return early while it is null.
	     */
	    private RecommendItem currentItem;

	    /**
	     * Rendered as "N%" text and as the bar position out of 100. It starts at 0 for each new
	     * instance.
	     */
	    private int progress;
	    /**
	     * Optional. refreshLayout falls back to the default icon when it is null or recycled.
	     */
	    private Bitmap logo;
	    /**
	     * Read once in the constructor, so a theme change only takes effect once cancel has
	     * dropped this instance.
	     */
	    private boolean nightMode;
	    /**
	     * Null until detectTextColor finds the marker text in a sample notification, and reset to
	     * null if that attempt throws.
	     */
	    private Integer textColor = null;
	    private static volatile DownloadNotification instance;

	    /**
	     * Returns the shared instance, creating it on first use or after cancel has cleared it.
	     */
	    public static DownloadNotification getInstance() {
	        if (instance == null) {
	            instance = new DownloadNotification();
	        }
	        return instance;
	    }

	    private DownloadNotification() {
	        context = KGApplication.getContext();
	        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Starting small icon. update and pause switch it to the tips icon.
	        notification = new Notification(R.drawable.downloading_bar_ic_light, "", System.currentTimeMillis());
	        nightMode = DisplayUtils.isNightMode(context);
	        // Defers detectTextColor, which inflates views, to the main looper; it runs after the
	        // constructor has returned.
	        Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(new Runnable() {
	            public void run() {
	                detectTextColor();
	            }
	        });
	    }

	    /** 通过前景色检测文字颜色 */
	    private boolean findTextColor(ViewGroup viewTree) {
	        for (int i = 0; i < viewTree.getChildCount(); i++) {
	            View view = viewTree.getChildAt(i);
	            if (view instanceof TextView) {
	                TextView textView = (TextView) view;
	                if ("SOME_SAMPLE_TEXT".equals(textView.getText().toString())) {
	                    textColor = textView.getTextColors().getDefaultColor();
	                    return true;
	                }
	            }

	            if (view instanceof ViewGroup)
	                findTextColor((ViewGroup) viewTree.getChildAt(i));
	        }

	        return false;
	    }

	    /**
	     * Builds a throwaway notification titled with the marker text, inflates its content view
	     * into a detached LinearLayout, and searches it for that text's color.
	     */
	    private void detectTextColor() {
	        // Once a color has been found, later calls do nothing.
	        if (textColor != null) {
	            return;
	        }
	        try {
	            Notification notification = NotificationBuilder.build(context, "SOME_SAMPLE_TEXT", "Utest", null);
	            LinearLayout group = new LinearLayout(KGCommonApplication.getContext());
	            ViewGroup contentView = (ViewGroup) notification.contentView.apply(KGCommonApplication.getContext(), group);
	            findTextColor(contentView);
	            // Detaches the inflated sample views from the temporary parent.
	            group.removeAllViews();
	        } catch (Exception e) {
	            textColor = null;
	        }
	    }

	    /**
	     * Stores item and guide so that update, pause, refreshState and cancel can work without
	     * arguments later.
	     */
	    public void show(RecommendItem item, RecommendGuide guide) {
	        currentTask = guide;
	        currentItem = item;
	        Intent exitIntent = new Intent("com.zaltatro.android.recommend.download.DownloadExitReceiver").putExtra("app_url",
	                item.url);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the exit
	        // broadcast and replaces its app_url extra each time.
	        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(context, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.app_download_notification);
	        notification.contentView = contentViews;
	        Intent contentIntent = null;
	        // On API 11 and above the close button is shown and sends the exit broadcast, and
	        // tapping the body fires an Intent with no action. On older versions there is no close
	        // button, and tapping sends the toggle broadcast.
	        if (!isOldAndroid()) {
	            notification.contentView.setViewVisibility(R.id.statusbar_super_content_close_btn, View.VISIBLE);
	            notification.contentView.setOnClickPendingIntent(R.id.statusbar_super_content_close_btn, exitPendingIntent);
	            contentIntent = new Intent();
	        } else {
	            contentIntent = new Intent("com.zaltatro.android.recommend.download.toggle");
	        }
	        notification.contentView.setTextViewText(R.id.tv_progress, this.progress + "%");
	        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载" + item.name);
	        // FLAG_CANCEL_CURRENT invalidates the previous tap PendingIntent before creating the
	        // new one.
	        togglePendingIntent = PendingIntent.getBroadcast(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        notification.contentIntent = togglePendingIntent;
	        // Keeps the entry through a clear-all; cancel is what removes it.
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	        notification.tickerText = "正在下载";
	        // Must come after contentView is assigned, because it writes colors, the bar and the
	        // logo into it. true keeps the progress bar visible.
	        this.refreshLayout(true);
	        try {
	            // A failure to post is printed and not rethrown, so callers carry on.
	            notificationManager.notify(1324, notification);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Rebuilds the running view with the stored item and the current progress. For example,
	     * progress 42 shows "42%" and a bar at 42 of 100.
	     */
	    public void update() {
	        if (currentItem == null)
	            return;
	        notification.icon = R.drawable.download_notification_small_tips;
	        Intent exitIntent = new Intent("com.zaltatro.android.recommend.download.DownloadExitReceiver").putExtra("app_url",
	                currentItem.url);
	        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(context, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.app_download_notification);
	        notification.contentView = contentViews;
	        Intent contentIntent = null;
	        if (!isOldAndroid()) {
	            notification.contentView.setViewVisibility(R.id.statusbar_super_content_close_btn, View.VISIBLE);
	            notification.contentView.setOnClickPendingIntent(R.id.statusbar_super_content_close_btn, exitPendingIntent);
	            contentIntent = new Intent();
	        } else {
	            contentIntent = new Intent("com.zaltatro.android.recommend.download.toggle");
	        }
	        notification.contentView.setTextViewText(R.id.tv_progress, this.progress + "%");
	        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载" + currentItem.name);
	        togglePendingIntent = PendingIntent.getBroadcast(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        notification.contentIntent = togglePendingIntent;
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	        // Hides the "paused, tap to continue" line that pause makes visible.
	        notification.contentView.setViewVisibility(R.id.toggledownload, View.GONE);
	        notification.contentView.setTextViewText(R.id.tv_progress, this.progress + "%");

	        this.refreshLayout(true);
	        try {
	            notificationManager.notify(1324, notification);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Shows the state the guide's download has after a toggle: update() while it is still
	     * downloading, pause() otherwise. Does nothing before show() or without a download.
	     */
	    public void refreshState() {
	        if (currentItem == null) {
	            return;
	        }
	        KGDownloadingInfo info = DownloadFacade.getDownloadingInfo(RecommendGuide.downloadId);
	        if (info == null) {
	            return;
	        }
	        // Any state other than downloading, such as finished or failed, is shown with the
	        // paused view.
	        if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
	            update();
	        } else {
	            pause();
	        }
	    }

	    /**
	     * Removes the entry, stops the guide's delayed show, and resets the static download id to
	     * -1 so that a repeated cancel skips that step.
	     */
	    public void cancel() {
	        if (notificationManager != null) {
	            notificationManager.cancel(1324);
	        }
	        if (currentTask != null) {
	            currentTask.cancelDelayedShow();
	        }
	        if(RecommendGuide.downloadId!=-1){
	        	DownloadFacade.isDownloaded(RecommendGuide.downloadId);
	        	RecommendGuide.downloadId=-1;
	        }
	        // The next getInstance builds a new notification with progress 0, no logo, and a fresh
	        // night-mode reading.
	        instance = null;
	    }
	    
	    /**
	     * Expects show to have run first, since currentItem is used here without a null check.
	     */
	    public void pause() {
	        notification.icon = R.drawable.download_notification_small_tips;
	        Intent exitIntent = new Intent("com.zaltatro.android.recommend.download.DownloadExitReceiver").putExtra("app_url",
	                currentItem.url);
	        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(context, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.app_download_notification);
	        notification.contentView = contentViews;
	        Intent contentIntent = null;
	        if (!isOldAndroid()) {
	            notification.contentView.setViewVisibility(R.id.statusbar_super_content_close_btn, View.VISIBLE);
	            notification.contentView.setOnClickPendingIntent(R.id.statusbar_super_content_close_btn, exitPendingIntent);
	            contentIntent = new Intent();
	        } else {
	            contentIntent = new Intent("com.zaltatro.android.recommend.download.toggle");
	        }
	        notification.contentView.setTextViewText(R.id.tv_progress, this.progress + "%");
	        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载" + currentItem.name);
	        togglePendingIntent = PendingIntent.getBroadcast(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        notification.contentIntent = togglePendingIntent;
	        notification.flags |= Notification.FLAG_NO_CLEAR;
	        // Replaces the "downloading" title set just above with the bare app name.
	        notification.contentView.setTextViewText(R.id.download_notication_title, currentItem.name);
	        notification.contentView.setViewVisibility(R.id.toggledownload, View.VISIBLE);
	        notification.contentView.setTextViewText(R.id.toggledownload, "下载暂停，点此继续");
	        // false hides both progress bars, leaving the title and the prompt.
	        this.refreshLayout(false);
	        try {
	            notificationManager.notify(1324, notification);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Picks the dark or light color set by nightMode. It feeds progress to the matching bar
	     * with max 100 and forces the other bar to GONE, so at most one bar shows.
	     */
	    public void refreshLayout(boolean showProgress) {
	        if (nightMode) {

	            notification.contentView.setTextColor(R.id.download_notication_title, context.getResources().getColor(
	                    R.color.notification_second_text_color_dark));
	            notification.contentView.setTextColor(R.id.toggledownload, context.getResources().getColor(
	                    R.color.notification_second_text_color_dark));
	            notification.contentView.setTextColor(R.id.tv_progress, context.getResources().getColor(
	                    R.color.notification_second_text_color_dark));
	            notification.contentView.setProgressBar(R.id.progress_dark, 100, progress, false);
	            notification.contentView.setViewVisibility(R.id.progress_dark, showProgress ? View.VISIBLE : View.GONE);
	            notification.contentView.setViewVisibility(R.id.progress_light, View.GONE);
	            // A recycled bitmap cannot be sent to RemoteViews, so the default drawable is used
	            // instead.
	            if (logo != null && !logo.isRecycled()) {
	                notification.contentView.setImageViewBitmap(R.id.logo, logo);
	            } else {
	                notification.contentView.setImageViewResource(R.id.logo, R.drawable.downloading_bar_ic_light);
	            }

	        } else {

	            notification.contentView.setTextColor(R.id.download_notication_title, context.getResources().getColor(
	                    R.color.notification_second_text_color_light));
	            notification.contentView.setTextColor(R.id.toggledownload, context.getResources().getColor(
	                    R.color.notification_second_text_color_light));
	            notification.contentView.setTextColor(R.id.tv_progress, context.getResources().getColor(
	                    R.color.notification_second_text_color_light));
	            notification.contentView.setProgressBar(R.id.progress_light, 100, progress, false);
	            notification.contentView.setViewVisibility(R.id.progress_dark, View.GONE);
	            notification.contentView.setViewVisibility(R.id.progress_light, showProgress ? View.VISIBLE : View.GONE);
	            if (logo != null && !logo.isRecycled()) {
	                notification.contentView.setImageViewBitmap(R.id.logo, logo);
	            } else {
	                notification.contentView.setImageViewResource(R.id.logo, R.drawable.downloading_bar_ic_light);
	            }

	        }
	    }

	    /**
	     * Not clamped. The value is stored and shown only at the next show, update or pause.
	     */
	    public void setProgress(int progress) {
	        this.progress = progress;
	    }

	    public void setLogo(Bitmap bitmap) {
	        logo = bitmap;
	    }

	    /** 系统版本低于 API 11 */
	    public static boolean isOldAndroid() {
	        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	    }

}
