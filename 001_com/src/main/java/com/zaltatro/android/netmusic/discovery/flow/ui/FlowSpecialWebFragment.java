/*
 * Hosts a web page in a layout that adds a header controller, a loading overlay and a comment bar
 * that appears with the soft keyboard. openFlowWebPage routes a page here only when its URL
 * carries the changeFrame flag. onViewCreated builds the controller, styles the input and installs
 * the keyboard adjuster, and the lifecycle then drives the controller's show, hide and receiver
 * cleanup. The page drives the host through the FlowSpecialWebView callbacks. A send tap returns
 * the typed text to the page through a JavaScript call.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltatro.android.app.common.comment.widget.CommentSendMsgSkinButton;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.msgchat.widget.TextLimitWatcher;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowDataItem;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.FlowHeaderController;
import com.zaltatro.android.netmusic.discovery.flow.ui.subview.KGLoadingBackgroundView;
import com.zaltatro.android.netmusic.discovery.flow.widget.KeyboardLayoutAdjuster;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowSpecialWebFragment extends KGFelxoWebFragment implements View.OnClickListener, FlowSpecialWebView {
    private EmoticonsEditText commentInputEdit;
    private View commentLayout;
    private KeyboardLayoutAdjuster flowWidget;
    private KGLoadingBackgroundView loadingView;
    private View loadingLayout;
    private CommentSendMsgSkinButton sendButton;
    private FlowHeaderController subviewController;

    /**
     * Picks the fragment class from the URL. key_identifier is added only for a non-empty
     * identifier, so a blank one leaves the key absent.
     */
    public static void openFlowWebPage(AbsFrameworkFragment absFrameworkFragment, String title, String url, String identifier) {
        Class cls = KGFelxoWebFragment.class;
        if (isChangeFrameUrl(url)) {
            cls = FlowSpecialWebFragment.class;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        if (!StringUtils.isEmpty(identifier)) {
            bundle.putString("key_identifier", identifier);
        }
        absFrameworkFragment.startFragment(cls, bundle);
    }

    // Pages carrying changeFrame=1 are opened in this fragment instead of the plain web fragment
    public static boolean isChangeFrameUrl(String url) {
        // Only the exact value "1" counts; a missing parameter or a value such as "true" gives
        // false.
        String queryParameter = Uri.parse(url).getQueryParameter("changeFrame");
        return queryParameter != null && queryParameter.equals("1");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared before super.onAttach runs.
        this.ignoreWebView = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.flowWidget != null) {
            this.flowWidget.restoreHeight();
        }
        if (this.subviewController != null) {
            this.subviewController.unregisterLoginReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.flow_special_web_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        readFragmentArguments();
        this.commentInputEdit = (EmoticonsEditText) findViewById(R.id.comment_input_edittext);
        this.sendButton = (CommentSendMsgSkinButton) findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(this);
        initUrlArguments();
        this.commentLayout = findViewById(R.id.comment_layout);
        this.flowWidget = new KeyboardLayoutAdjuster(this, getView(), this.webView) {
            @Override
            public void onKeyboardStateChanged(boolean shown) {
                if (FlowSpecialWebFragment.this.commentLayout == null) {
                    return;
                }
                super.onKeyboardStateChanged(shown);
                if (shown) {
                    FlowSpecialWebFragment.this.commentLayout.setVisibility(0);
                } else {
                    FlowSpecialWebFragment.this.commentLayout.setVisibility(8);
                }
            }
        };
        this.logicProxy.setEnabled(true);
        this.loadingLayout = findViewById(R.id.kg_web_loading_layout);
        this.loadingView = (KGLoadingBackgroundView) findViewById(R.id.kg_web_loading);
    }

    void readFragmentArguments() {
        this.subviewController = new FlowHeaderController(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.subviewController.onShow();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        this.subviewController.onHide();
    }

    /**
     * Runs only when the input exists, but it also styles the send button. Both get rounded
     * rectangles (shape 0) with dp radii converted to pixels. A 200-character watcher toasts when
     * the limit is exceeded.
     */
    private void initUrlArguments() {
        if (this.commentInputEdit != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(0);
            gradientDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 4.0f));
            gradientDrawable.setStroke(DisplayUtils.dip2px(getContext(), 0.5f), 335544320);
            gradientDrawable.setColor(342255206);
            this.commentInputEdit.setBackgroundDrawable(gradientDrawable);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setShape(0);
            buttonDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 3.0f));
            buttonDrawable.setColor(-14509587);
            this.sendButton.setBackgroundDrawable(buttonDrawable);
            TextLimitWatcher textLimitWatcher = new TextLimitWatcher(200, this.commentInputEdit);
            textLimitWatcher.setLimitListener(new TextLimitWatcher.TextLimitListener() {
                @Override
                public void onLimitExceeded(EditText editText, Editable editable) {
                    FlowSpecialWebFragment.this.showToast("评论最大长度为200");
                }
            });
            this.commentInputEdit.addTextChangedListener(textLimitWatcher);
        }
    }

    /**
     * Each page start shows the overlay and starts its animation; onPageLoaded undoes both.
     */
    @Override
    protected void onPageStart(String url) {
        super.onPageStart(url);
        resetLoadState();
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        hideLoading();
    }

    private void hideLoading() {
        this.loadingView.stop();
        this.loadingLayout.setVisibility(8);
    }

    protected void resetLoadState() {
        this.loadingView.start();
        this.loadingLayout.setVisibility(0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            try {
                // Hand the typed comment to the page through its JS bridge
                JSONObject commentJson = new JSONObject();
                commentJson.put("detail", this.commentInputEdit.getText().toString());
                loadUrl("javascript:KgWebMobileCall.getCommentText(" + commentJson.toString() + ")");
                this.commentInputEdit.setText("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.commentLayout.setVisibility(8);
            DisplayUtils.hideSoftInput(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.loadingView != null) {
            this.loadingView.stop();
        }
    }

    @Override
    protected void onLoadingStopped() {
        super.onLoadingStopped();
        this.loadingView.stop();
        this.loadingView.setVisibility(8);
    }

    @Override
    protected void applyCacheMode() {
        if (DebugLog.isDebug) {
            this.webView.getSettings().setCacheMode(2);
        } else if (!this.clearCacheOnDestroy) {
            boolean networkAvailable = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
            if (this.webView != null) {
                if (networkAvailable) {
                    this.webView.getSettings().setCacheMode(-1);
                } else {
                    this.webView.getSettings().setCacheMode(1);
                }
            }
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void setLoadingState(int state) {
        if (state == 1) {
            hideLoading();
        } else if (state == 2) {
            resetLoadState();
        }
    }

    @Override
    public void bindFlowItem(FlowDataItem flowDataItem) {
        this.subviewController.bindUserInfo(flowDataItem);
    }

    @Override
    public void setItemStatus(int i) {
        this.subviewController.setContentVisibility(i);
    }

    @Override
    public void updateFlowCounts(LongSparseArray longSparseArray) {
        this.subviewController.updateFollowState(longSparseArray);
    }

    @Override
    public void setItemType(int i) {
        this.subviewController.setTitleMode(i);
    }

    @Override
    public void setupAccountAppealBar() {
        this.commentLayout.setVisibility(0);
        this.commentInputEdit.requestFocus();
        DisplayUtils.showSoftInput(getContext(), this.commentInputEdit);
    }
}
