/*
 * Shows a modal dialog with a title, a message body and two buttons, built in code from inflated
 * layouts. The constructor assembles the view tree and caches the views that the setters later
 * change. A click on either button first closes the dialog when dismissOnClick allows it, then
 * calls the matching PopDialogListener method if one is set.
 */
package com.zaltatro.android.support.dexfail.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.support.dexfail.PopDialogHelper;
import com.zaltatro.common.ResourceIds;

public class BasePopDialog extends Dialog {

    private TextView titleView;
    private FrameLayout bodyArea;
    private LinearLayout optionArea;
    private ViewGroup buttonArea;
    private Button negativeButton;
    private Button positiveButton;

    private PopDialogListener listener;
    /**
     * Defaults to true, so button clicks close the dialog unless setDismissOnClick(false) is
     * called before the click.
     */
    private boolean dismissOnClick = true;

    private TextView messageView;

    public void setListener(PopDialogListener listener){
        this.listener = listener;
    }

    public BasePopDialog(Context context) {
        super(context, ResourceIds.Style.PopDialogTheme);

        // Runs before any content view is set, so the helper sees the dialog with only its theme
        // applied.
        PopDialogHelper.setupDialog(context, this);

        FrameLayout frameLayout = new FrameLayout(context);
        setContentView(frameLayout);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a root is passed, the layout is attached to frameLayout and inflate returns that
        // root, so the white background is painted on the frame itself.
        View container = inflater.inflate(ResourceIds.Layout.base_pop_dialog_layout, frameLayout);
        container.setBackgroundColor(container.getResources().getColor(android.R.color.white));

        // The base layout must contain the title, bodyArea, optionArea, buttonArea, negativeBtn
        // and positiveBtn ids, since the casts and setOnClickListener calls below use the found
        // views directly.
        titleView = (TextView) frameLayout.findViewById(ResourceIds.Id.title);

        bodyArea = (FrameLayout) frameLayout.findViewById(ResourceIds.Id.bodyArea);
        optionArea = (LinearLayout) frameLayout.findViewById(ResourceIds.Id.optionArea);
        buttonArea = (ViewGroup) frameLayout.findViewById(ResourceIds.Id.buttonArea);
        negativeButton = (Button) frameLayout.findViewById(ResourceIds.Id.negativeBtn);
        negativeButton.setOnClickListener(clickListener);
        positiveButton = (Button) frameLayout.findViewById(ResourceIds.Id.positiveBtn);
        positiveButton.setOnClickListener(clickListener);

        titleView.setTextColor(Color.BLACK);
        negativeButton.setTextColor(Color.BLACK);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The message layout is added inside bodyArea and its text view is looked up there, so
        // setMessage writes into the body of this dialog.
        layoutInflater.inflate(ResourceIds.Layout.dialog_body_message, bodyArea);
        messageView = (TextView) bodyArea.findViewById(ResourceIds.Id.text);
        messageView.setTextColor(Color.BLACK);
    }

    public void setTitleVisible(boolean visible){
        // GONE rather than INVISIBLE, so a hidden title also gives up its space in the layout.
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message){
        messageView.setText(message);
    }

    public void setNegativeText(CharSequence text){
        negativeButton.setText(text);
    }

    public void setPositiveText(CharSequence text){
        positiveButton.setText(text);
    }

    public void setDismissOnClick(boolean dismiss){
        dismissOnClick = dismiss;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read once before dismissing, so the callback runs after the dialog
            // has already been closed.
            boolean needCaller = listener != null;
            dismissIfNeeded();
            if(v == negativeButton){
                if(needCaller){
                    listener.onNegativeClick();
                }
            }
            else if(v == positiveButton){
                if(needCaller){
                    listener.onPositiveClick();
                }
            }
        }
    };

    private void dismissIfNeeded(){
        // The isShowing check skips dismiss when a click arrives after the dialog has already
        // closed.
        if(dismissOnClick && isShowing()){
            dismiss();
        }
    }

    public interface PopDialogListener{
        void onNegativeClick();
        void onPositiveClick();
    }
}
