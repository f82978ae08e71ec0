/*
 * Runs the about screen as a swipe-back activity: onCreate binds each row to a click action that
 * opens the guide, legal pages, a network test module, an app market page, the contact screen or
 * an update check. The update check shows a shared progress dialog, and result codes sent to
 * messageHandler dismiss it and show a toast or an update dialog. Gestures drawn on a hidden
 * overlay are matched on gestureHandler's worker looper, and a match posts message 2 to
 * messageHandler to open DebugActivity. ScrollTouchListener shows the overlay only while the
 * scroll view sits at the top, and onDestroy clears the dialog, queued messages and the swipe-back
 * exclusion.
 */
package com.zaltatro.android.app.about;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateConfirmDialog;
import com.zaltatro.android.app.startguide.GuideActivity;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.setting.callback.SettingCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.listenslide.AppUpdater;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends KGSwipeBackActivity
{
    private ScrollView contentScrollView;
    private RelativeLayout contractLayout;
    private TextView currentVersionText;
    private ImageView newVersionImage;

    private static final String dialogTitle = null;

    private static final String dialogMessage = null;

    private RelativeLayout checkUpdateLayout;

    /**
     * msgNetError, msgNoUpdate and msgShowDialog are result codes for messageHandler, next to its
     * code 2 for the debug screen; all three end a check by dismissing progressDialog.
     */
    private final int msgNetError = 7;

    private final int msgNoUpdate = 8;

    private final int msgShowDialog = 9;

    /**
     * Stamped with the wall-clock time each time checkUpdate shows the progress dialog.
     */
    private long checkStartTime = 0;

    private long pendingTime = 0;

    /**
     * Held only while the msgShowDialog branch swaps the progress dialog for the update dialog.
     */
    private Object dialogLock = new Object();

    /**
     * Cleared by each of the three result branches in messageHandler.
     */
    private boolean isChecking = false;

    private Resources resources;

    /**
     * Built in onCreate, nulled in onDestroy, and rebuilt by checkUpdate if it finds it null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Anonymous callback with no overridden methods.
     */
    private SettingCallback settingCallback = new SettingCallback()
    {};

    private RelativeLayout commentLayout;

    private ImageView logoView;

    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private TextView copyrightText;

    private View networkTestView;

    private View guideView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        resources = getResources();

        // getTitleDelegate is called only after these two calls.
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setTitleRes(R.string.pop_menu_help_update);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);

        contentScrollView = (ScrollView)findViewById(R.id.about_content_scrollview);

        guideView = (View)this.findViewById(R.id.about_to_guide);
        guideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is traced through the background service before the guide opens.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(AboutFragment.this.getActivity(), EasyTraceIds.CLICK_GUIDE));

                Intent intent = new Intent(AboutFragment.this.getActivity(), GuideActivity.class);
                // The guide is started with its "showApp" extra set to false.
                intent.putExtra("showApp", false);
                startActivity(intent);
            }
        });

        logoView = (ImageView)findViewById(R.id.about_logo);
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; on either
        // failure the logo keeps whatever the layout gave it and the screen still opens.
        try {

            logoView.setImageDrawable(getResources().getDrawable(R.drawable.kg_about_logo));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        userAgreementText = (TextView)findViewById(R.id.kg_about_user_agreement);
        privacyPolicyText = (TextView)findViewById(R.id.kg_about_privacy_policy);
        copyrightText = (TextView)findViewById(R.id.kg_about_copyright_guidelines);
        // All three legal links share one listener that picks the page and title by view id.
        userAgreementText.setOnClickListener(linkClickListener);
        privacyPolicyText.setOnClickListener(linkClickListener);
        copyrightText.setOnClickListener(linkClickListener);

        networkTestView = (View)this.findViewById(R.id.about_to_networktest);
        networkTestView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Class<?> cls;
                // The network test module is loaded first and its activity is then looked up by
                // class name; if the class is not found, the stack trace is printed and nothing
                // opens.
                FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.NETWORKTEST);
                try
                {
                    cls = Class.forName("com.zaltatro.networktest.NetworkTestActivity");
                    Intent intent = new Intent(AboutFragment.this, cls);
                    startActivity(intent);
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }

            }
        });

        commentLayout = (RelativeLayout)this.findViewById(R.id.about_to_give_kugou_good_comment);
        commentLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onGiveKugouGoodCommentPrefClick();
            }
        });

        checkUpdateLayout = (RelativeLayout)this.findViewById(R.id.about_to_check_update);
        checkUpdateLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkUpdate();

            }
        });

        // When updates are not to be checked, both the row and its divider line are hidden so no
        // stray line is left behind.
        if (!AudioPlaybackUtils.shouldCheckUpdate(this))
        {
            checkUpdateLayout.setVisibility(View.GONE);
            findViewById(R.id.about_to_check_update_bottom_line).setVisibility(View.GONE);
        }

        currentVersionText = (TextView)this.findViewById(R.id.about_to_current_version);
        currentVersionText.setText("当前版本：" + DisplayUtils.getVersionName(this));
        currentVersionText.setTextColor(SkinUtils.getPrimaryTextColor());

        newVersionImage = (ImageView)this.findViewById(R.id.new_version_img);
        // The badge shows only when the configured newest version code is greater than the
        // installed one, e.g. 120 against 118; an equal or lower value leaves it hidden.
        int currentVersion = DisplayUtils.getVersionCode(context);
        if (ConfigManager2.getInstance().getInt(ListenConfigKeys.listenOtherparamNewestVersion) > currentVersion){
            newVersionImage.setVisibility(View.VISIBLE);
        }

        contractLayout = (RelativeLayout)this.findViewById(R.id.about_to_contract_us);
        contractLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutFragment.this, ContractFragment.class);
                startActivity(intent);
            }
        });

        ((TextView)findViewById(R.id.about_foot)).setText(Html.fromHtml(getString(R.string.about_foot)));
        ((TextView)findViewById(R.id.about_version)).setText(
                Html.fromHtml(getString(R.string.about_version_code,
                        DisplayUtils.getVersionName(this))));
        // Created up front so checkUpdate can reuse it instead of building a dialog per click.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.update_wait_info));

        gestureOverlay = (GestureOverlayView)findViewById(R.id.about_gesture);
        // Strokes are not drawn, and the overlay is excluded from swipe-back so drags on it reach
        // gesture recognition; onDestroy removes the exclusion again.
        gestureOverlay.setGestureVisible(false);
        getSwipeBackLayout().addIgnoredView(gestureOverlay);
        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener()
        {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
            {
                // The gesture is stored in a field and read later on the worker looper, so a new
                // gesture that arrives before the last one is handled replaces it.
                AboutFragment.this.gesture = gesture;
                gestureHandler.sendEmptyMessage(2);
            }
        });
        // 判断scrollview是否滚动至顶部，如已至顶部则悬浮gestureview，否则scrollview为最上层
        contentScrollView.setOnTouchListener(new ScrollTouchListener());
    }

    /**
     * The "url" and "title" extras are the ones AbsCopyrightFragment reads in readIntentExtras.
     */
    protected void openCopyrightPage(String url, String title) {
        Intent intent = new Intent(this, AbsCopyrightFragment.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = null;
            int titleResId = 0;
            // Each of the three link ids maps to a fixed page URL and a title string resource.
            if (v.getId() == R.id.kg_about_user_agreement) {
                url = "http://m.musicapp.example/html/service.html";
                titleResId = R.string.kg_about_user_agreement;
            } else if (v.getId() == R.id.kg_about_privacy_policy) {
                url = "http://m.musicapp.example/html/privacy.html";
                titleResId = R.string.kg_about_privacy_policy;
            } else if (v.getId() == R.id.kg_about_copyright_guidelines) {
                url = "http://m.musicapp.example/html/copyright.html";
                titleResId = R.string.kg_about_copyright_guidelines;
            } else {
                // Any other view id throws; the listener is attached only to the three link views.
                throw new IllegalArgumentException();
            }
            openCopyrightPage(url, getResources().getString(titleResId));
        }
    };

    private void openDebugActivity()
    {
        // A gesture match can arrive while the activity is closing, so the launch is skipped then.
        if (isFinishing())
            return;
        startActivity(new Intent(this, DebugActivity.class));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        AudioSettingsPreferences pre = AudioSettingsPreferences.getInstance();
        // The desktop lyric is hidden on destroy only when the preference has it enabled.
        if (pre.isDesktopLyr())
        {
            PlaybackServiceUtil.hideDeskLyric();
            if (DebugLog.isEnabled)
            {
                DebugLog.log("dev-desklyric","AboutFragment onDestroy hideDeskLyric");
            }
        }

        // The dialog is dismissed before the reference is dropped so its window does not outlive
        // the activity.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Passing null drops every pending message and callback, so a queued debug launch or check
        // result cannot run after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        getSwipeBackLayout().removeIgnoredView(gestureOverlay);
    }

    @Override
    public void onResume()
    {
        // Hides the desktop lyric each time the screen comes to the front, before the base resume
        // runs.
        PlaybackServiceUtil.hideDeskLyric();
        if (DebugLog.isEnabled) {
            DebugLog.log("dev-desklyric", "AboutFragment onResume hideDeskLyric");
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        try
        {
            // Any exception from the launch is caught and shown as a toast instead of crashing the
            // screen.
            super.startActivityForResult(intent, requestCode);
        }
        catch (Exception ex)
        {
            showToast("本功能暂时不能使用哦");
        }
    }

    public void onGiveKugouGoodCommentPrefClick()
    {
        try
        {
            // A market details URI is resolved first; only if no activity can handle it does the
            // code fall back to a browser.
            Uri uri = Uri.parse("market://details?id=com.example.musicapp");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> listResovle = InstalledAppListMonitor.queryIntentActivities(getPackageManager(), it,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // With no market app, the download URL from config is opened in a view intent after a
            // toast.
            if (listResovle == null || listResovle.size() <= 0)
            {
                Toast.makeText(getApplicationContext(), "您手机没有安装应用市场，正在为你跳转到浏览器下载", Toast.LENGTH_SHORT).show();

                Uri downUri = Uri.parse(ConfigManager2.getInstance().getString(AppConfigKeys.DOWNLOAD_URL));
                Intent openUrl = new Intent(Intent.ACTION_VIEW, downUri);
                startActivity(openUrl);
                return;
            }

            // A new task is requested when the market activity is started; an
            // ActivityNotFoundException from either launch is ignored.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
        catch (ActivityNotFoundException e)
        {

        }
    }

    /** 版本检测 */
    public void checkUpdate()
    {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_CHECK_UPDATE));

        // The offline dialog replaces the check only when offline mode blocks the request while
        // the network is up; with no network at all, the check goes on.
        if (NetworkUtils.isBlockedByOfflineMode(this))
        {
            if (DisplayUtils.isNetworkAvailable(this))
            {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }
        }

        if (DebugLog.isEnabled)
        {
            DebugLog.log("Setting", "" + System.currentTimeMillis());
        }

        // The dialog is rebuilt if onDestroy already nulled it.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.update_wait_info));
        }
        // Dismissing first means repeated clicks reuse one dialog instead of stacking windows.
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog.show();
        // Text size is applied to the dialog's decor view after show.
        setTextSizeRecursive(progressDialog.getWindow().getDecorView());
        checkStartTime = System.currentTimeMillis();

    }

    private class URLSpanNoUnderline extends URLSpan
    {
        /**
         * Built with a null URL; only its drawing is changed.
         */
        protected URLSpanNoUnderline()
        {
            super((String) null);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // The base call sets link colour and underline, and the underline is cleared after it,
            // so the order matters.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private GestureOverlayView gestureOverlay;

    private GestureLibrary gestureLibrary;

    private Gesture gesture;

    /**
     * Runs on getWorkLooper() so loading the raw gesture library and matching stay off the UI
     * thread; the library is reloaded for every gesture.
     */
    Handler gestureHandler = new Handler(getWorkLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 手势库加载
            gestureLibrary = GestureLibraries.fromRawResource(AboutFragment.this, R.raw.mygestures);
            if (gestureLibrary.load() && gesture != null)
            {
                ArrayList<Prediction> gesturePredictions = gestureLibrary.recognize(gesture);
                for (int i = 0; i < gesturePredictions.size(); i++)
                {
                    Prediction prediction = gesturePredictions.get(i);
                    // Only predictions scoring above 2.0 and named "info" count, and each one
                    // found posts message 2 to messageHandler.
                    if (prediction.score > 2.0)
                    {
                        if (prediction.name.equals("info"))
                        {
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
            else
            {
                // Reached when the library fails to load or no gesture was stored.
                if (DebugLog.isEnabled)
                {
                    DebugLog.log("AboutActivity", "Gesture File NOT Loaded or Gesture Failed");
                }
            }
        }
    };

    /** 判断scrollview是否滚动至顶部，如已至顶部则悬浮gestureview，否则scrollview为最上层 */
    private class ScrollTouchListener implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case (MotionEvent.ACTION_DOWN):
                    break;
                case (MotionEvent.ACTION_MOVE):
                    // 判断手势滑动
                    if (v.getScrollY() == 0)
                    {
                        // 滚动位置为0时判定其位于顶部，则提供覆层
                        gestureOverlay.setVisibility(View.VISIBLE);
                    }
                    else if (gestureOverlay.getVisibility() == View.VISIBLE)
                    {
                        // 如果已经提供了覆层且手势没有处于滑动最顶部，则隐藏覆层，从而支持重新识别手势滑动事件
                        gestureOverlay.setVisibility(View.GONE);
                    }
                    break;
            }
            // false时返回 正常的非滑动时返回行为
            return false;
        }
    }

    /**
     * Returns false so the base activity shows no menu here.
     */
    public boolean hasMenu()
    {
        return false;
    }

    /**
     * Returns false so no playing bar is shown here.
     */
    public boolean hasPlayingBar()
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The menu key is consumed so the base class never acts on it.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity, and that is where openDebugActivity and the dialog updates run.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    openDebugActivity();
                    break;
                case msgNetError:
                    isChecking = false;
                    progressDialog.dismiss();
                    showToast(R.string.net_error);
                    break;
                case msgNoUpdate:
                    isChecking = false;
                    progressDialog.dismiss();
                    showToast(R.string.no_update);
                    break;
                case msgShowDialog:
                    synchronized (dialogLock)
                    {
                        progressDialog.dismiss();
                        new UpdateConfirmDialog(
                                AboutFragment.this,
                                "",dialogTitle,
                                AppUpdater.defaultApkPath, dialogMessage.toString(), 1).show();
                        isChecking = false;
                    }
                    break;
            }
        }
    };
}
