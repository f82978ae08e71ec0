/*
 * Shows the optional app recommendation page of the guide: it binds its icon, checkbox, prompt and
 * buttons, then hands itself to the RecommendCallback it gets from the hosting GuideActivity,
 * which fills it in and receives the checkbox state when start is tapped.
 */
package com.zaltatro.android.app.startguide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class GuideAppRecommendFragment extends GuideFragment implements View.OnClickListener {

    private RecommendCallback callback = null;

    private RelativeLayout layout = null;
    private ImageView appIcon = null;
    private ImageView installButton = null;
    private ImageButton startButton = null;
    private TextView promptTitle = null;
    private CheckBox checkBox = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a GuideActivity; onRecommendReady is called last so the callback's
        // setters find the bound views.
        callback = ((GuideActivity) getActivity()).getGuideAppRecPageCallback();

        layout = (RelativeLayout) getView().findViewById(R.id.layout_app_recommend);
        appIcon = (ImageView) getView().findViewById(R.id.iv_app_info);
        installButton = (ImageView) getView().findViewById(R.id.btn_install);
        startButton = (ImageButton) getView().findViewById(R.id.btn_start);
        checkBox = (CheckBox) getView().findViewById(R.id.checkBox_app_info);
        promptTitle = (TextView) getView().findViewById(R.id.prompt_title);
        startButton.setVisibility(View.VISIBLE);
        installButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (DebugLog.isDebug) {
                    DebugLog.log("zwk", "有反馈");
                }
                // The prompt title shows only while the box is checked.
                promptTitle.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }

        });
        callback.onRecommendReady(this);
    }

    public boolean showLayout() {
        // Returns false until onActivityCreated has bound the layout.
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public void setAppIcon(Bitmap image) {
        if (appIcon != null) {
            appIcon.setImageBitmap(image);
        }
    }

    public void setCheckBoxText(String mInfo) {
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(mInfo)) {
            checkBox.setText(mInfo);
        }
    }

    /**
     * 设置默认选中样式
     */
    public void setCheckBoxChecked(boolean mIsLeavingChecked) {
        // If the state changes, the listener above also runs and updates the prompt title.
        checkBox.setChecked(mIsLeavingChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the start button reports a result, passing whether the box is checked.
            case R.id.btn_start:
                if (callback != null) {
                    callback.onRecommendResult(checkBox.isChecked());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented in GuideActivity: ready is called once views are bound, and result is called
     * with whether the box was checked.
     */
    public interface RecommendCallback {

        void onRecommendReady(GuideAppRecommendFragment fragment);

        void onRecommendResult(boolean confirmed);
    }
}
