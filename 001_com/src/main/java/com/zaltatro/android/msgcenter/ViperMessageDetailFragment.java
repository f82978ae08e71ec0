/*
 * Shows one message whose title and content come from the fragment arguments once the view exists.
 * The title bar gets that title with its menu, search and share hidden, the content goes into a
 * text view, and a button opens the VIP info page through NavigationUtils.
 */
package com.zaltatro.android.msgcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

public class ViperMessageDetailFragment extends DelegateFragment {


    /**
     * Filled in onViewCreated before initViews reads them; Bundle.getString gives null when a key
     * is absent even if the arguments exist.
     */
    private String title;
    private String content;
    private TextView contentView;
    private Button renewButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viper_message_detail_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("message_title");
            content = getArguments().getString("message_content");
        } else {
            title = "";
            content = "";
        }
        initViews(view, savedInstanceState);
    }

    /**
     * The title delegate has to be enabled and the delegates initialised before getTitleDelegate
     * is used; the view lookups here need the layout already inflated by onCreateView.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(title);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        contentView = (TextView) this.findViewById(R.id.message_content_view);
        contentView.setText(content);
        renewButton = (Button) this.findViewById(R.id.renew_btn);
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRenewPage();
            }
        });
    }

    private void openRenewPage() {
        NavigationUtils.startHiFiVipInfoDefault(getActivity());
    }

}
