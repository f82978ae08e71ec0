/*
 * Runs a two-step rating prompt. The user picks like or unlike, which reveals a second panel whose
 * title and button text depend on the pick. The panel button then calls the matching
 * CommentGuideListener method and closes the dialog. choice records the pick and is -1 until one
 * is made. ViperCommentGuideUtils.trace records the show, each tap and every dismiss. The window
 * is pinned to the top with padding scaled to the screen size, and show and dismiss do nothing
 * when the context is a finishing activity.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.hw.app.util.ViperCommentGuideUtils;
import com.zaltatro.viper.R;

public class ViperCommentGuideDialog extends DialogControl implements View.OnClickListener {
    private Context context;
    private View contentView;

    private KGTransImageView closeButton;
    private View likeLayout;
    private View unlikeLayout;
    private ImageView likeIcon;
    private ImageView unlikeIcon;
    /**
     * Inflated on demand by showSelectLayout; likeUsButton, selectTitle and selectButtonText stay
     * null until then.
     */
    private ViewStub selectStub;
    private View likeUsButton;
    private TextView selectTitle;
    private TextView selectButtonText;

    private CommentGuideListener listener;

    /**
     * 0 means like, 1 unlike and -1 no pick yet; the panel button calls the listener only for 0 or
     * 1.
     */
    private int choice = -1;    // 0：喜欢 1：不喜欢

    public ViperCommentGuideDialog(@NonNull Context context) {
        super(context, R.style.fx_custom_dialog_style);
        this.context = context;

        applyWindowLayout(context);

        contentView = View.inflate(context, R.layout.viper_comment_guide_dialog, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);

        bindViews(contentView);
    }

    private void applyWindowLayout(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        //对话框的左右margin
        double horizontalPadding = 0.15;
        int left = (int) (context.getResources().getDisplayMetrics().widthPixels * horizontalPadding);

        double verticalPadding = 0.286;
        int top = (int) (context.getResources().getDisplayMetrics().heightPixels * verticalPadding);

        window.setGravity(Gravity.TOP);
        window.getDecorView().setPadding(left, top, left, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    private void bindViews(View content) {
        if (content != null) {
            closeButton = content.findViewById(R.id.viper_comment_guide_dialog_close);
            closeButton.setNormalAlpha(0.8F);
            closeButton.setOnClickListener(this);

            unlikeLayout = content.findViewById(R.id.viper_comment_guide_dialog_unlike_layout);
            unlikeLayout.setOnClickListener(this);

            likeLayout = content.findViewById(R.id.viper_comment_guide_dialog_like_layout);
            likeLayout.setOnClickListener(this);

            likeIcon = content.findViewById(R.id.viper_comment_guide_dialog_like_icon);
            unlikeIcon = content.findViewById(R.id.viper_comment_guide_dialog_unlike_icon);

            selectStub = content.findViewById(R.id.viper_comment_guide_like_select_layout);
        }
    }

    @Override
    public void show() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return;
            }
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.d("ViperCommentGuideDialog", "对话框出不来？看看 --- context:" + context);
            }
        }

        // The listener is told, and the show event traced, before super.show runs.
        if (listener != null) {
            listener.onGuideShown();
        }
        // 显示了 发出事件
        ViperCommentGuideUtils.trace(0, 0);

        super.show();
    }

    @Override
    public void dismiss() {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        try {
            // An IllegalArgumentException from the base dismiss is logged in debug builds and
            // swallowed; the dismiss event is still traced.
            super.dismiss();
        } catch (IllegalArgumentException e) {
            if (DebugLog.DEBUG) {
                DebugLog.w("ViperCommentGuideDialog", "dialog.dismiss() cast an Exception : " + e.toString());
            }
        }

        // Each dismiss that passes the finishing check traces this, including those from the close
        // and panel buttons, so a panel tap yields both its own event and this one.
        ViperCommentGuideUtils.trace(1, 0, 4);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.viper_comment_guide_dialog_close) {
            if (isShowing()) {
                dismiss();
            }
        } else if (id == R.id.viper_comment_guide_dialog_like_layout) {
            // Taps are ignored unless the dialog is showing.
            if (isShowing()) {
                choice = 0;
                showSelectLayout();

                ViperCommentGuideUtils.trace(1, 0, 0);
            }
        } else if (id == R.id.viper_comment_guide_dialog_unlike_layout) {
            if (isShowing()) {
                choice = 1;
                showSelectLayout();

                ViperCommentGuideUtils.trace(1, 0, 3);
            }
        } else if (id == R.id.viper_comment_guide_like_dialog_like_us_btn) {
            if (isShowing()) {
                if (choice == 0) {
                    if (listener != null) {
                        listener.onLikeSelected();
                    }
                } else if (choice == 1) {
                    if (listener != null) {
                        listener.onUnlikeSelected();
                    }
                }

                ViperCommentGuideUtils.trace(1, 0, 2);
            }

            // Sits outside the isShowing check, so it runs whether or not the dialog is showing.
            dismiss();
        }
    }

    private void showSelectLayout() {
        try {
            // ViewStub.inflate works only the first time. Switching between like and unlike
            // inflates again, which throws, and the catch makes the stub visible instead, keeping
            // the view references from the first inflate.
            View view = selectStub.inflate();

            likeUsButton = view.findViewById(R.id.viper_comment_guide_like_dialog_like_us_btn);
            selectTitle = view.findViewById(R.id.viper_comment_guide_like_select_layout_title);
            selectButtonText = view.findViewById(R.id.viper_comment_guide_like_dialog_like_us_btn_text);

        } catch (Exception e) {
            selectStub.setVisibility(View.VISIBLE);
        }

        // Highlights the picked icon, resets the other one, and sets the panel's title and button
        // text for the pick.
        if (choice == 0) {
            likeIcon.setImageResource(R.drawable.viper_comment_guide_dialog_like_select_icon);
            unlikeIcon.setImageResource(R.drawable.viper_comment_guide_dialog_unlike_icon);

            selectTitle.setText("请给我一个评分吧");
            selectButtonText.setText("打赏个好评");
        } else if (choice == 1) {
            likeIcon.setImageResource(R.drawable.viper_comment_guide_dialog_like_icon);
            unlikeIcon.setImageResource(R.drawable.viper_comment_guide_dialog_unlike_select_icon);

            selectTitle.setText("我有哪里做得不够好");
            selectButtonText.setText("反馈问题");
        }

        // Set on each call; the null check skips it if the panel lacks the button.
        if (likeUsButton != null) {
            likeUsButton.setOnClickListener(this);
        }
    }

    public void setCommentGuideListener(CommentGuideListener listener) {
        this.listener = listener;
    }

    public interface CommentGuideListener {
        void onLikeSelected();
        void onUnlikeSelected();
        void onGuideShown();
    }
}
