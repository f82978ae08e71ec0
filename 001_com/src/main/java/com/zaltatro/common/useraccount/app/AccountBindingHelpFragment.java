/*
 * Shows the account help menu of five question rows. Tapping a row opens
 * AccountHelperAnswerActivity with an int "type" extra that picks which answer to show.
 * onActivityCreated makes the back view finish the page and then calls startCountdown. That method
 * only sets the title and registers this fragment as the click listener of each row.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;

public class AccountBindingHelpFragment extends CommonBaseAccountFragment implements
        View.OnClickListener {

    /** 类型 */
    private int selectedType = 1;

    private RelativeLayout questionLayout1;
    private RelativeLayout questionLayout2;
    private RelativeLayout questionLayout3;
    private RelativeLayout questionLayout4;
    private RelativeLayout questionLayout6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_bind_help_fragment, container, false);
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
        // Runs once the fragment's view exists, so the row lookups can find the layout inflated in
        // onCreateView.
        startCountdown();
    }

    private void startCountdown() {
        setTitleText("账号帮助中心");
        initTitleBar();

        questionLayout1 = (RelativeLayout) findView(R.id.viper_account_help_question_layout_1);
        questionLayout1.setOnClickListener(this);
        questionLayout2 = (RelativeLayout) findView(R.id.viper_account_help_question_layout_2);
        questionLayout2.setOnClickListener(this);
        questionLayout3 = (RelativeLayout) findView(R.id.viper_account_help_question_layout_3);
        questionLayout3.setOnClickListener(this);
        questionLayout4 = (RelativeLayout) findView(R.id.viper_account_help_question_layout_4);
        questionLayout4.setOnClickListener(this);
        questionLayout6 = (RelativeLayout) findView(R.id.viper_account_help_question_layout_6);
        questionLayout6.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Rows 1 to 4 map to types 1 to 4 and the sixth row maps to 6; there is no type 5.
        // AccountHelperAnswerFragment switches on these same values.
        int viewId = view.getId();
        if (viewId == R.id.viper_account_help_question_layout_1) {
            selectedType = 1;

        } else if (viewId == R.id.viper_account_help_question_layout_2) {
            selectedType = 2;

        } else if (viewId == R.id.viper_account_help_question_layout_3) {
            selectedType = 3;

        } else if (viewId == R.id.viper_account_help_question_layout_4) {
            selectedType = 4;

        } else if (viewId == R.id.viper_account_help_question_layout_6) {
            selectedType = 6;
        }

        // The type travels as the "type" extra; AccountHelperAnswerActivity passes its extras on,
        // and the answer fragment reads the value back from its arguments.
        Intent intent = new Intent(getActivity(), AccountHelperAnswerActivity.class);
        intent.putExtra("type", selectedType);
        startActivity(intent);

    }
}
