/*
 * Runs a one-tap login that borrows an account from a companion app, through a lazily created
 * singleton. startLogin checks on an IO thread whether that app is installed and has account data.
 * Back on the main thread, it then either launches the app through a deep link carrying a return
 * URI, or toasts the reason. The app answers with a "viperhifi" intent, which handleCallback
 * decodes and hands to a QuickLoginTask on a background executor. setView must be called before
 * startLogin, openQuickLoginApp or getLoginInfo, because they use the view without a null check.
 */
package com.zaltatro.common.useraccount.app.quicklogin2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.fanxing.util2.ToastUtils;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * @Description: 一键登录管理类
 **/
public class QuickLoginManager {

    /**
     * getAttachActivity supplies the activity used both to launch the companion app and to show
     * toasts.
     */
    public interface QuickLoginView {
        void showToast(String msg);

        void dismissLoading();

        void showLoading(int resId);

        FragmentActivity getAttachActivity();

        void setVisible(boolean visable);
    }

    private static QuickLoginManager instance;

    @NonNull
    private QuickLoginView view;
    /**
     * 标示一次一键登录周期正在进行，登录结束后复位
     */
    private boolean handling;
    private LoginInfo loginInfo;
    /**
     * Becomes true when availability passes because cached account data parsed, not through the
     * version-3 shortcut.
     */
    boolean loginFromCache = false;


    private QuickLoginManager() {

    }

    /**
     * Double-checked lazy creation: the inner check stops two threads that both passed the outer
     * one from each building an instance.
     */
    public static QuickLoginManager getInstance() {
        if (instance == null) {
            synchronized (QuickLoginManager.class) {
                if (instance == null) {
                    instance = new QuickLoginManager();
                }
            }
        }
        return instance;
    }

    public void setView(QuickLoginView view) {
        this.view = view;
    }

    public QuickLoginView getView() {
        return view;
    }

    public void startLogin() {
        view.showLoading(R.string.v8_kg_logining_wait);
        // The empty string only triggers the chain; the package lookup and file reads of
        // checkAvailability run on the IO scheduler, and the result is delivered on the main
        // thread.
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return checkAvailability();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The cast holds because the map step always returns a CheckResult.
                CheckResult result = (CheckResult) o;
                view.dismissLoading();
                if (result.ok) {
                    openQuickLoginApp();
                } else {
                    view.showToast(result.message);
                }
            }
        });
    }

    public static class CheckResult {
        boolean ok;
        String message;

        public CheckResult(boolean ok, String message) {
            this.ok = ok;
            this.message = message;
        }
    }

    /**
     * Checks run in order: installed (version above 0), then account data present, then parsable.
     * Empty data still passes at version 3 or higher, so the app gets launched anyway. For
     * example, version 3 with no file returns ok with an empty message, while version 1 with empty
     * prefs fails.
     */
    private CheckResult checkAvailability() {
        // 判断是否安装酷狗音乐
        if (!QuickLoginUtil.isInstalled()) {
            return new CheckResult(false, "没有检测到酷狗音乐或版本过旧");
        }

        // 判断酷狗音乐内是否有登录账号
        if (TextUtils.isEmpty(QuickLoginUtil.readAccountInfo())) {
            if (QuickLoginUtil.getVersion() >= 3) {
                return new CheckResult(true, "");
            }
            return new CheckResult(false, "酷狗音乐没有登录或与当前版本不兼容");
        }

        // 解析登录信息
        if (parseLoginInfo()) {
            loginFromCache = true;
            return new CheckResult(true, "");
        }

        return new CheckResult(false, "获取酷狗音乐登录信息失败");
    }

    /**
     * Missing keys become 0 or "" through optLong/optString. loginInfo is replaced whenever the
     * JSON parses, even with user id 0. The result is true for any well-formed JSON object, and
     * false for empty or malformed input.
     */
    private boolean parseLoginInfo() {
        String json = QuickLoginUtil.readAccountInfo();
        if (!TextUtils.isEmpty(json)) {
            try {
                if (DebugLog.isDebug()) {
                    DebugLog.log("KugouQuickLogin", "getKugouLoginData - json:" + json);
                }
                JSONObject jsonObject = new JSONObject(json);
                LoginInfo info = new LoginInfo();
                info.userId = jsonObject.optLong("kg_userId");
                info.appId = jsonObject.optString("appid");
                info.kgName = jsonObject.optString("kg_name");
                info.nickname = jsonObject.optString("kg_nickname");
                info.avatar = jsonObject.optString("kg_img");

                loginInfo = info;
                // These saved values are what handleCallback reads back. When the user id is 0,
                // the previously saved pair stays in place.
                if (info.userId > 0) {
                    CommonSettingPrefs.getInstance().putString("kugou_login_appid", info.appId);
                    CommonSettingPrefs.getInstance().putLong("kugou_login_kugouid", info.userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Non-static inner holder; its package-visible fields are read by QuickLoginTask.
     */
    public class LoginInfo {
        long userId;
        String appId;
        String kgName;
        String nickname;
        String avatar;
    }

    /**
     * The return URI uses the "viperhifi" scheme that handleCallback accepts. Resolving activities
     * first turns a missing handler into a toast instead of an exception, and a SecurityException
     * on launch gets the same toast.
     */
    public void openQuickLoginApp() {

        PackageManager packageManager = KGCommonApplication.getContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("kugou://start.quicklogin"));
        intent.putExtra("quick_login_uri", "viperhifi://result.quicklogin");
        intent.putExtra("quick_login_app_name", KGCommonApplication.getContext().getString(R.string.app_name));
        intent.putExtra("quick_login_source", 0);

        List<ResolveInfo> resolveInfos = InstalledAppListMonitor.queryIntentActivities(packageManager, intent, 0);
        if (!resolveInfos.isEmpty()) {
            try {
                view.getAttachActivity().startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
                ToastUtils.showLong(view.getAttachActivity(), "启动酷狗失败，请使用其他方式登录");
            }
        } else {
            ToastUtils.showLong(view.getAttachActivity(), "启动酷狗失败，请使用其他方式登录");
        }

    }

    /**
     * Returns "" without touching visibility when the app is absent. Otherwise, the view becomes
     * visible when account data exists or the version is at least 3.
     */
    public String getLoginInfo() {
        String json = "";
        //获取酷狗账号信息
        if (QuickLoginUtil.isInstalled()) {
            json = QuickLoginUtil.readAccountInfo();
            view.setVisible(!TextUtils.isEmpty(json) || QuickLoginUtil.getVersion() >= 3);
        }
        return json;
    }

    /**
     * Intents with no data or another scheme are ignored. A non-empty "params" extra starts a
     * login; an empty or missing one with quick=true is treated as a declined authorisation.
     */
    public void handleCallback(Intent intent) {
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }
        if (uri != null && TextUtils.equals(uri.getScheme(), "viperhifi")) {

            String loginInfoBase64 = intent.getStringExtra("params");
            boolean quick = intent.getBooleanExtra("quick", false);

            if (loginInfoBase64 != null && loginInfoBase64.length() > 0) {

                handling = true;

                clearState();

                // The decoded text is logged and then passed on as the user token.
                String json = new String(Base64.decode(loginInfoBase64, Base64.DEFAULT));
                if (DebugLog.isDebug()) {
                    DebugLog.log("KugouQuickLogin", "酷狗传回消息 json = " + json);
                }

                // Refreshes loginInfo and the saved app id and user id before they are read back
                // below. If nothing was ever saved, the user id falls back to 0.
                parseLoginInfo();//解析出登录信息
                String userToken = json;
                String appId = CommonSettingPrefs.getInstance().getString("kugou_login_appid", "YOUR_APP_ID");

                long userId = CommonSettingPrefs.getInstance().getLong("kugou_login_kugouid", 0);

                // Clears handling and shows a toast. Error 20018 gets a fixed message asking the
                // user to log in and grant permission in the other app; any other error shows its
                // reason.
                LoginCallback callback = new LoginCallback() {

                    @Override
                    public void onError(int error, String reason, String dlgType) {
                        handling = false;
                        resetState();
                        if (view != null) {
                            if (error == 20018) {
                                ToastUtils.showShort(view.getAttachActivity(), "登录失败，请前往酷狗登录并打开权限，再重试一键登录或尝试其他登录方式");
                            } else {
                                ToastUtils.showShort(view.getAttachActivity(), reason);
                            }
                        }
                    }
                };

                // QuickLoginTask.login calls its requester synchronously, so it runs on the
                // executor. The view is checked again there because it may have been cleared
                // meanwhile.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            QuickLoginTask task = new QuickLoginTask(view.getAttachActivity(), userId,
                                    userToken, appId);
                            task.setListener(callback).login(loginInfo);
                        }
                    }
                });
            } else {
                //取消授权
                if (quick && view != null) {
                    ToastUtils.showShort(view.getAttachActivity(), "取消授权");
                }
            }
        }
    }

    private void clearState() {

    }

    private void resetState() {

    }
}
