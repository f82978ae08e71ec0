/*
 * Shows a magazine web page and adds a share button and history-aware back handling to the title
 * bar. Back, from the title bar or the hardware key, steps back through the web view's history
 * while it can and only then leaves. Sharing checks network and online mode and fills in a missing
 * title, image and text. For a hifi URL with no image it hands sharing to the page's own script;
 * otherwise it shares title, text, image and current URL natively.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.UrlRewriter;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

public class MagazineDetailFragment extends KGFelxoWebFragment {

    @Override
    public void initTitleDelegates() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(true);
        getTitleDelegate().setShareListener(new TitleBarDelegate.ShareListener() {

            @Override
            public void onShareClick(View v) {
                shareMagazine();
            }
        });
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {

            @Override
            public void onBackClick(View v) {
                // The fragment closes only once the web view has no history left.
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish(true);
            }
        });
    }

    private void shareMagazine() {
        // Without network or online mode the share ends after a toast or the offline dialog.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }

        // The inherited shareTitle, shareImage and shareContent fields are filled in here when
        // empty, and the filled values remain for later shares.
        if (StringUtils.isEmpty((CharSequence) shareTitle)) {
            shareTitle = title;
        }

        DebugLog.debug("test", ViperUtils.getPageTag() + "/" + url);
        if (!StringUtils.isEmpty((CharSequence) ViperUtils.getPageTag()) && !ViperUtils.getPageTag().contains("")) {
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                    EasyTraceEvent.EVENT_20066)
                    .setFo(ViperUtils.getPageTag() + ""));
        }

        CounterSignSharer.setStatSource(ViperUtils.getPageTag() + "/" + shareTitle);
        if (StringUtils.isEmpty((CharSequence) shareImage)) {
            try {
                // For a hifi URL with no share image, the page's shareModule.shareAll() script
                // does the sharing and native sharing is skipped; if this check throws, the
                // default image path runs instead.
                if (UrlRewriter.isHifiUrl(webView.getUrl())) {
                    getWebView().loadUrl("javascript:(shareModule.shareAll())");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareImage = ConfigManager2.getInstance()
                    .getString(ListenConfigKeys.listenSharemoduleUrlDefaultimg);
            if (StringUtils.isEmpty((CharSequence) shareContent)) {
                shareContent = "";
            }
        }
        ShareHelper.shareTextWithLink(getContext(), shareTitle,
                shareContent, shareImage, webView.getUrl(),
                ViperUtils.getPageTag() + "/" + shareTitle
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while the web view can still go back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page that has not finished loading is flagged through needReload when the fragment
        // resumes.
        if (!pageLoaded)
            needReload = true;

        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }
}
