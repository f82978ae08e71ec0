package com.zaltatro.fm.play.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.play.PlayMenuDialog;

/** One radio's page on the FM play page: its name and the program on air. */
public class PlayItemFragment extends Fragment {

    static final String KEY_RADIO = "radio";

    /** True while the lyric dialog covers the play page (LyricDialog sets it). */
    private static boolean isShowLrcDialog;

    private RadioEntry radioEntry;
    private String program;
    private PlayMenuDialog dialog;
    private TextView nameView;
    private TextView programView;

    public static void setIsShowLrcDialogTag(boolean show) {
        isShowLrcDialog = show;
    }

    /** The radio of this page; null for a blank page. */
    public RadioEntry getRadioEntry() {
        if (radioEntry == null && getArguments() != null) {
            radioEntry = getArguments().getParcelable(KEY_RADIO);
        }
        return radioEntry;
    }

    public void setRadioEntry(RadioEntry radio) {
        radioEntry = radio;
        program = null;
        refresh();
    }

    /** The radio chosen in the operate dialog becomes this page's radio. */
    public void setCurrentRadioInfo(RadioEntry radio) {
        if (radio != null) {
            setRadioEntry(radio);
        }
    }

    /** The program on air, as the latest poll gives it. */
    public void setProgram(String program) {
        this.program = program;
        refresh();
    }

    /** The anchor id has no view on this page; the program is shown. */
    public void setAnchor(int anchor, String program) {
        setProgram(program);
    }

    /** The page's menu dialog while one is open; null otherwise. */
    public PlayMenuDialog getDialog() {
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(18);
        programView = new TextView(inflater.getContext());
        root.addView(nameView);
        root.addView(programView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nameView = null;
        programView = null;
    }

    private void refresh() {
        if (nameView == null) {
            return;
        }
        RadioEntry radio = getRadioEntry();
        nameView.setText(radio != null ? radio.getName() : null);
        String text = !TextUtils.isEmpty(program) ? program : (radio != null ? radio.getProgram() : null);
        programView.setText(text);
        programView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
