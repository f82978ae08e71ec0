/*
 * Builds centred toasts from custom layouts that hold a text and an optional icon. The most
 * recently built toast is kept in a static field so it can be cancelled later. The public show*
 * builders only create and configure a Toast for the caller to show, each one replacing the stored
 * toast. showIconToastOnUiThread instead builds and shows a toast on the main thread, reusing the
 * stored toast when ToastUtils allows it. cancelCurrent cancels the stored toast but keeps the
 * reference, while cancelAndClear also drops it.
 */
package com.zaltatro.common.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.ToastUtils;

public class CustomToast extends Toast {
	
	// 最近创建的toast，供取消时使用
	private static Toast currentToast;
    
    // iconRes 小于0时隐藏图标
    public static Toast showIconToast(Context context, int iconRes,
            CharSequence text, int duration) {
    	// Stored before it is configured, so cancelCurrent targets this toast even if the caller
    	// never shows it.
    	currentToast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hw_common_custom_icon_toast_layout,
                null);
        TextView textView = (TextView) view
                .findViewById(R.id.comm_progress_description);
        textView.setText(text);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.comm_progress_loading);
        // A negative iconRes hides the image view; zero or above is passed on as a drawable
        // resource.
        if (iconRes < 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(iconRes);
        }
        currentToast.setView(view);
        currentToast.setDuration(duration);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        return currentToast;
    }

    public static Toast showIconToastById(Context context, int iconRes,
            int textId, int duration) {
        // Resolves the string resource and delegates. The returned toast is not shown here.
        String text = context.getString(textId);
        return showIconToast(context, iconRes, text, duration);
    }

    // iconRes 小于0时隐藏图标，bgIcon 为0时移除背景图标
    public static Toast showCustomToast(Context context, int iconRes,
            CharSequence text, int bgIcon, int duration) {
    	currentToast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout toastGroup = (LinearLayout) inflater.inflate(
                R.layout.hw_custom_toast_layout, null);
        TextView textView = (TextView) toastGroup.findViewById(R.id.toast_text);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        ImageView imageView = (ImageView) toastGroup
                .findViewById(R.id.toast_image);
        if (iconRes < 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(iconRes);
        }
        RelativeLayout toastLayout = (RelativeLayout) toastGroup
                .findViewById(R.id.toast_layout);
        // The background is set from a resource and then made partly transparent, with alpha 200
        // out of 255.
        toastLayout.setBackgroundResource(R.drawable.toast_bg);
        Drawable bgDrawable = toastLayout.getBackground();
        bgDrawable.setAlpha(200);
        ImageView backImgView = (ImageView) toastGroup
                .findViewById(R.id.back_icon);
        // A bgIcon of 0 removes the back icon view from the layout. Any other value is used as a
        // drawable at alpha 100 out of 255.
        if (bgIcon == 0) {
            toastLayout.removeView(backImgView);
        } else {
            backImgView.setImageResource(bgIcon);
            backImgView.setAlpha(100);
        }

        currentToast.setView(toastGroup);
        currentToast.setDuration(duration);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        return currentToast;
    }

    public static Toast showCustomToastById(Context context, int iconRes,
            int textId, int bgIconRes, int duration) {
        // Uses getText rather than getString, so styled text in the resource is kept.
        CharSequence text = context.getResources().getText(textId);
        return showCustomToast(context, iconRes, text, bgIconRes, duration);
    }
    
    public static void cancelCurrent() {
    	if (currentToast != null) {
    		currentToast.cancel();
    	}
    }

	/**
	 * Unlike cancelCurrent, this nulls the reference, so the next createIconToast builds a fresh
	 * toast through ToastUtils.
	 */
	public static void cancelAndClear() {
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
	}

	/**
	 * Only reachable by subclasses; every static builder here creates plain Toast objects instead.
	 */
	protected CustomToast() {
		super(null);
	}

	private static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
    
	// 只在主线程创建，否则返回null
	private static Toast createIconToast(Context context, int iconRes, CharSequence text, int duration) {
    	// Returns null off the main thread or with no context, so callers must null-check the
    	// result.
    	if (!isMainThread() || context == null) {
    		return null;
    	}
    	
    	// Reuses the stored toast when ToastUtils allows it and one exists. Otherwise a new one is
    	// made through ToastUtils.makeText, and its view is replaced below.
    	if (!ToastUtils.canReuseToast() || currentToast == null) {
    		currentToast = ToastUtils.makeText(context, duration, "", 0);
		}

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hw_common_custom_icon_toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.comm_progress_description);
        textView.setText(text);
        
        ImageView imageView = (ImageView) view.findViewById(R.id.comm_progress_loading);
        if (iconRes < 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(iconRes);
        }
        currentToast.setView(view);
        currentToast.setDuration(duration);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        return currentToast;
    }
    
    /**
     * On the main thread this returns the shown toast. From another thread it posts the work and
     * returns null at once; the context must then be an Activity, or the cast throws
     * ClassCastException. A null context also returns null.
     */
    public static Toast showIconToastOnUiThread(final Context context, final int iconRes, final CharSequence text, final int duration) {
    	if (context != null) {
    		if (isMainThread()) {
    			Toast toast = createIconToast(context, iconRes, text, duration);
    			if (toast != null) {
    				toast.show();
				}
        		return toast;
    		}
        	((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final Toast toast = createIconToast(context, iconRes, text, duration);
	    			if (toast != null) {
	    				toast.show();
					}
				}
			});
    	}
    	return null;
    }
}
