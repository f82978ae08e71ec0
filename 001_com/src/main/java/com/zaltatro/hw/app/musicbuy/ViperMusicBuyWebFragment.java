/*
 * Adapts the base web fragment into a transparent, title-less purchase page that fills the whole
 * window. The progress dialog appears when a page starts and hides at 100% progress or when
 * loading finishes. A finished load or a load error clears the shared UserVipHelper finish-on-back
 * flag, which the host activity checks in onPause.
 */
package com.zaltatro.hw.app.musicbuy;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.flexowebview.KGFelxoWebActivity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

public class ViperMusicBuyWebFragment extends KGFelxoWebActivity.KGFelxoWebFragment2 {
  /**
   * This is set in onDestroy so that page-finished callbacks arriving later are ignored.
   */
  private boolean isDestroyed = false;
  private View placeHolderView = null;
  private boolean needClearCache = false;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The background step runs first because it takes the loading view that onPageFinished later
    // hides.
    initBackground();
    readFragmentArguments();
    resetLoadState();
    setupAccountAppealBar();
    initUrlArguments();
  }

  private void readFragmentArguments() {
    enableTitleDelegate();
    initDelegates();

    // The title bar is hidden and its back and menu actions are disabled, leaving navigation to
    // the page and the activity.
    getTitleDelegate().setTitleBarVisible(false);
    getTitleDelegate().setTitle(pageTitle);
    getTitleDelegate().setBackEnabled(false);
    getTitleDelegate().setMenuEnabled(false);
    getTitleDelegate().updateTitleBar();

  }

  private void resetLoadState() {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getWebLayout().getLayoutParams();
    // An anchor of 0 clears the BELOW rule, so the web layout starts at the top of its parent
    // instead of under the title bar.
    params.addRule(RelativeLayout.BELOW, 0);
    getWebLayout().setLayoutParams(params);
  }

  private void setupAccountAppealBar() {
    // Colour 0 is fully transparent, so the translucent activity window shows through.
    rootView.setBackgroundColor(0);
    webView.setBackgroundColor(0);
    getTitleDelegate().setTitleBarVisible(false);
    getTitleDelegate().setMenuVisible(false);
    getTitleDelegate().updateTitleBar();
    getTitleDelegate().setShadowVisible(false);
  }

  @Override
  protected void onProgressChanged(int progress) {
        // A finished load can report progress without a page-finished callback, so the dialog is
        // also dismissed here.
        if(progress >= 100){
            dismissProgressDialog();
        }
    super.onProgressChanged(progress);
  }

  @Override
  public void onDestroy() {
    isDestroyed = true;
    super.onDestroy();
  }

  /**
   * 设置一些背景
   */
  private void initBackground() {
    placeHolderView = getLoadingView();

    rootView.setBackgroundColor(0);
    placeHolderView.setBackgroundColor(0);

    // DisplayUtils decides whether the web view is drawn with a software layer.
    if (DisplayUtils.needSoftwareLayer()) {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

  }

  @Override
  protected void onPageFinished() {
    if(isDestroyed)
      return;

    dismissProgressDialog();
    // The web view is shown and the loading placeholder hidden. INVISIBLE keeps the placeholder's
    // space in the layout.
    webView.setVisibility(View.VISIBLE);
    placeHolderView.setVisibility(View.INVISIBLE);
    // Once a page has loaded, the host's onPause no longer finishes the activity.
    UserVipHelper.setFinishActivityOnBack(false);

    if (needClearCache) {
      webView.clearHistory();
      needClearCache = false;
    }
  }

  @Override
  protected void onPageStarted() {
        showProgressDialog();
       // If the view already reports 100% when a load starts, the new dialog would never get a
       // later progress call, so it is dismissed at once.
       if(webView != null && webView.getProgress() >= 100){
          dismissProgressDialog();
        }
  }

  @Override
  protected void onLoadError() {
    // On error, the user gets a network toast, the host activity closes, and the flag is cleared.
    ToastUtils.show(getContext(),
            getString(R.string.viper_network_error_need_try_later));
    getActivity().finish();
    UserVipHelper.setFinishActivityOnBack(false);
  }

  private void initUrlArguments() {
  }
}
