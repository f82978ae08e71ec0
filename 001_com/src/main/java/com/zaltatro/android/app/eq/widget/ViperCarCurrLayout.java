package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltatro.android.app.eq.entity.ViperCarEntity;

/**
 * The car effect page's card of the chosen car: its name, the effect's switch (a spinner while the
 * effect file downloads), its comment count and the tuner and share buttons.
 */
public class ViperCarCurrLayout extends LinearLayout {

    /** What the card's controls ask of the page. */
    public interface Callback {
        void onOpenComments(String childrenId, String childrenName);

        void onOpenTuner();

        void onSwitchChanged(boolean isOpen);

        void onShare();
    }

    private final TextView nameView;
    private final Switch openSwitch;
    private final ProgressBar loadingView;
    private final TextView commentView;
    private Callback callback;
    private ViperCarEntity.Car car;
    private boolean loading;
    private boolean bindingState;

    public ViperCarCurrLayout(Context context) {
        this(context, null);
    }

    public ViperCarCurrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        commentView = new TextView(context);
        commentView.setPadding(16, 0, 16, 0);
        addView(commentView);
        TextView tunerView = new TextView(context);
        tunerView.setText("调音");
        tunerView.setPadding(16, 0, 16, 0);
        addView(tunerView);
        TextView shareView = new TextView(context);
        shareView.setText("分享");
        shareView.setPadding(16, 0, 16, 0);
        addView(shareView);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView);
        openSwitch = new Switch(context);
        addView(openSwitch);

        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!bindingState && callback != null) {
                    callback.onSwitchChanged(isChecked);
                }
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && car != null) {
                    callback.onOpenComments(String.valueOf(car.getId()), car.getName());
                }
            }
        });
        tunerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && car != null) {
                    callback.onOpenTuner();
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onShare();
                }
            }
        });
    }

    public void setOnClickListener(Callback callback) {
        this.callback = callback;
    }

    public void setCar(ViperCarEntity.Car car) {
        this.car = car;
        ViperCarEntity.Brand brand = car.getBrand();
        nameView.setText(brand != null ? brand.getName() + " " + car.getName() : car.getName());
        setCommentCount(car.getCommentCount());
    }

    /** Shows the effect as on or off without telling the page. */
    public void setOpenState(boolean open) {
        bindingState = true;
        openSwitch.setChecked(open);
        bindingState = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        openSwitch.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setCommentCount(long count) {
        commentView.setText(count > 0 ? "评论 " + count : "评论");
    }
}
