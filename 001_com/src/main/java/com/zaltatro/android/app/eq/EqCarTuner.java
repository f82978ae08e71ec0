package com.zaltatro.android.app.eq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * The car effect's tuning page, opened from the car card with the car ("name") and its two effect
 * files: the recommended one ("rec_filepath") and the user's own ("custom_filepath", offered once it
 * is on disk). The one in use ("using_filepath" on entry) is marked; picking the other makes it the
 * car effect in use and turns the car effect on, as choosing a car does.
 */
public class EqCarTuner extends DelegateFragment implements View.OnClickListener {

    private String usingPath;
    private String recPath;
    private String customPath;
    private TextView recView;
    private TextView customView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        recView = createOption("推荐音效");
        customView = createOption("自定义音效");
        root.addView(recView);
        root.addView(customView);
        return root;
    }

    private TextView createOption(String text) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setTextSize(15.0F);
        int padding = DisplayUtils.dip2px(getContext(), 15.0F);
        option.setPadding(padding, padding, padding, padding);
        option.setOnClickListener(this);
        return option;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        usingPath = args.getString("using_filepath");
        recPath = args.getString("rec_filepath");
        customPath = args.getString("custom_filepath");
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(args.getString("name"));
        getTitleDelegate().setMenuVisible(false);
        refreshOptions();
    }

    /** The own file can be picked only while it exists; the file in use shows in the accent colour. */
    private void refreshOptions() {
        customView.setEnabled(customPath != null && new File(customPath).isFile());
        int normal = getResources().getColor(R.color.kg_eq_title);
        int selected = getResources().getColor(R.color.kg_viper_color_style);
        recView.setTextColor(recPath != null && recPath.equals(usingPath) ? selected : normal);
        customView.setTextColor(customPath != null && customPath.equals(usingPath) ? selected : normal);
    }

    @Override
    public void onClick(View v) {
        String path = v == recView ? recPath : customPath;
        if (path == null || path.equals(usingPath)) {
            return;
        }
        usingPath = path;
        AudioSettingsPreferences.getInstance().setBlankValue(path);
        EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(true, 1));
        refreshOptions();
    }
}
