/*
 * Shows a short toast with a custom layout. Each static factory builds a new toast from a text or
 * a string resource, inflates the layout and hides its icon. It then applies the gravity and
 * duration with a 160-pixel vertical offset and shows the toast at once; setText later changes the
 * message in that layout.
 */
package com.zaltatro.hw.app.fragment.listenslide.nas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.viper.R;

public class PlayModeToast extends Toast {

    /**
     * Kept so initView can inflate the layout; both constructors set it before calling initView.
     */
    private Context context;

    private TextView messageView;
    private ImageView iconView;

    private PlayModeToast(Context context, String msg, int gravity,
                          int duration) {
        super(context);
        this.context = context;

        // initView must run first: it creates messageView and iconView, which the next lines use.
        initView(gravity, duration, 0, 160);
        iconView.setVisibility(View.GONE);
        messageView.setText(msg);
    }

    public static void showText(Context context, String msg, int gravity,
                                int duration) {

        PlayModeToast toast = new PlayModeToast(context, msg,
                gravity, duration);
        toast.show();
    }

    // ResourceID
    private PlayModeToast(Context context, int resId, int gravity,
                          int duration) {
        super(context);
        this.context = context;
        initView(gravity, duration, 0, 160);
        iconView.setVisibility(View.GONE);
        // The text is resolved through the given context, so it follows that context's locale and
        // configuration.
        messageView.setText(context.getResources().getText(resId));
    }

    public static void showResource(Context context, int resid, int gravity,
                                    int duration) {

        PlayModeToast toast = new PlayModeToast(context, resid, gravity, duration);
        toast.show();
    }

    private void initView(int gravity, int duration, int xOffset,
                          int yOffset){


        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View v = LayoutInflater.from(context).inflate(
                R.layout.gz_widget_play_mode_toast_layout, null,false);

        messageView = (TextView)v.findViewById(R.id.hifi_toast_msg);
        iconView = (ImageView)v.findViewById(R.id.hifi_toast_icon);
        setView(v);
        setDuration(duration);
        setGravity(gravity,xOffset,yOffset);

    }

    /**
     * Writes into the custom layout's message view rather than using Toast's built-in text
     * handling.
     */
    public void setText(CharSequence s) {
        messageView.setText(s);
    }
}
