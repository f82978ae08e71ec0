/*
 * Inflates a row with a favourite-count button, a divider and a comment-count button, and wires
 * both buttons to this class's onClick. setFavNum shows the favourite part only for a positive
 * count and removes the comment button's left margin when it is hidden. setCommentNum writes the
 * formatted count, which reads "-" until first set. The fragment and entity are only stored, and
 * onClick returns early while no entity is set.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

public class SpecialFavAndCommentLayout extends LinearLayout implements View.OnClickListener {

    private TextView favNumView;
    private TextView favTextView;
    private View divider;
    private View commentNumButton;
    private TextView commentNumView;
    private TextView commentTextView;

    private View favNumButton;
    private DelegateFragment fragment;
    private InfoEntity infoEntity;
    private long favNum;

    public SpecialFavAndCommentLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SpecialFavAndCommentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setInfoEntity(InfoEntity entity) {
        this.infoEntity = entity;
    }

    /**
     * The count is stored even before the views exist. Example: 0 hides the favourite part; 12
     * shows it with NumberFormatUtils.formatCount(12) followed by "人".
     */
    public void setFavNum(long num) {
        this.favNum = num;
        if (favNumView != null) {
            boolean visible = num > 0;
            setFavInfoVisible(visible);
            if (visible) {
                String tempNum = NumberFormatUtils.formatCount(num) + "人";
                favNumView.setText(tempNum);
            }
        }
    }

    private void setFavInfoVisible(boolean visible) {
        if (commentNumButton != null) {
            LinearLayout.LayoutParams params = (LayoutParams) commentNumButton.getLayoutParams();
            // A 10 dp gap separates the comment button from the divider only while the favourite
            // part is shown; otherwise it sits flush at the start.
            params.leftMargin = visible ? DeviceUtils.dpToPx(getContext(), 10) : 0;
            commentNumButton.setLayoutParams(params);
        }
        if (divider != null) {
            divider.setVisibility(visible ? VISIBLE : GONE);
        }
        if (favNumButton != null) {
            favNumButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setCommentNum(long num) {
        if (commentNumView != null) {
            String commentNum = NumberFormatUtils.formatCount(num);
            commentNumView.setText(commentNum);
        }
    }

    private void initViews(Context mContext) {

        // Inflating with attachToRoot true makes the layout's children children of this
        // LinearLayout, so the findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.kg_special_fav_and_comment_layout, this, true);

        favNumButton = findViewById(R.id.kg_special_fav_num_btn);
        favNumView = findViewById(R.id.kg_special_fav_num_tv);
        favTextView = findViewById(R.id.kg_special_fav_tv);
        divider = findViewById(R.id.kg_special_fav_and_comment_divider);
        commentNumButton = findViewById(R.id.kg_special_comment_num_btn);
        commentNumView = findViewById(R.id.kg_special_comment_num_tv);
        commentTextView = findViewById(R.id.kg_special_comment_tv);

        commentNumButton.setOnClickListener(this);
        favNumButton.setOnClickListener(this);

        commentNumView.setText("-");

        // The favourite part starts hidden until setFavNum receives a positive count.
        setFavInfoVisible(false);
    }

    @Override
    public void onClick(View v) {
        if (infoEntity == null) {
            return;
        }
        v.getId();
    }

    /**
     * Has no members; onClick only checks whether an instance was set.
     */
    public static class InfoEntity {
    }
}
