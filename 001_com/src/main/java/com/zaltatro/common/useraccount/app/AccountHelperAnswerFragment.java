/*
 * Shows the answer for one help question, chosen by the "type" argument the help menu sets.
 * onActivityCreated makes the back view finish the page, then calls startCountdown. That method
 * sets the title, finds the answer TextView and fills it from the string resource for that type.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.R;

/**
 * 帮助解答详情
 */
public class AccountHelperAnswerFragment extends CommonBaseAccountFragment {

    private TextView answerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_bind_help_answer_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startCountdown();
    }

    private void startCountdown() {
        setTitleText("账号帮助中心");
        initTitleBar();
        answerText = (TextView) findView(R.id.answer_text);
        // With no arguments nothing is set. A missing "type" reads as 0, which matches no case,
        // and so does any value other than 1, 2, 3, 4 or 6; in those cases the text stays as the
        // layout defines it.
        if (getArguments() != null) {
            switch (getArguments().getInt("type")) {
                case 1:
                    answerText.setText(getText(R.string.viper_account_help_answer_1));
                    break;
                case 2:
                    answerText.setText(getText(R.string.viper_account_help_answer_2));
                    break;
                case 3:
                    answerText.setText(getText(R.string.viper_account_help_answer_3));
                    break;
                case 4:
                    answerText.setText(getText(R.string.viper_account_help_answer_4));
                    break;
                case 6:
                    answerText.setText(getText(R.string.viper_account_help_answer_6));
                    break;
            }
        }
    }
}
