/*
 * Shows one fragment whose class name comes in the intent, sets up swipe-to-close from intent
 * flags, and forwards activity results to that fragment. On first creation only, onCreate checks
 * that the class loads and creates it with its no-argument constructor. It then passes it all
 * intent extras as arguments and adds it to the container.
 */
package com.zaltatro.debugtools;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.swipeback.SwipeBackActivity;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DebugLog;

public class FragmentContainerActivity extends SwipeBackActivity {
    //进入此界面后跳转到的Fragment的全类名
    public static final String EXTRA_CLASS = "EXTRA_CLASS";
    //是否可滑动关闭
    public static final String EXTRA_CAN_SWIPE_BACK = "EXTRA_CAN_SWIPE_BACK";
    //可全屏滑动关闭
    public static final String EXTRA_CAN_SWIPE_BACK_ALL_AREA = "EXTRA_CAN_SWIPE_BACK_ALL_AREA";
    /**
     * When true the class only needs to be a Fragment; otherwise it must be an AbsBaseFragment or
     * the cast fails.
     */
    public static final String EXTRA_BASE_FRAGMENT = "EXTRA_BASE_FRAGMENT";

    public static final String EXTRA_HAVE_TITLE = "EXTRA_HAVE_TITLE";//是否显示标题栏
    /**
     * Not read here; onCreate writes it as true into the fragment's arguments.
     */
    public static final String EXTRA_FROM_ACTIVITY = "EXTRA_FROM_ACTIVITY";

    public static final String EXTRA_FLAG_FULLSCREEN = "EXTRA_FLAG_FULLSCREEN";//标志全屏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.Layout2.fragment_container_activity);
        enableRxLifeDelegate();
        String cls = getIntent().getStringExtra(EXTRA_CLASS);
        boolean isStartSwipe;
        if (getIntent().getBooleanExtra(EXTRA_CAN_SWIPE_BACK, true)) {
            setSwipeBackEnable(true);
            isStartSwipe = true;
        } else {
            setSwipeBackEnable(false);
            isStartSwipe = false;
        }
        if (getIntent().getBooleanExtra(EXTRA_CAN_SWIPE_BACK_ALL_AREA, false)) {
            // Keeps the enable state chosen above, so whole-area dragging does not override
            // EXTRA_CAN_SWIPE_BACK being false. tan(30°) gives about 0.577.
            setSwipeBackEnable(isStartSwipe);
            getSwipeBackLayout().setAllAreaCanScroll(true);
            // Math.tan takes radians, so 30 degrees is converted first.
            getSwipeBackLayout().setDragVerticalAngle(Math.tan(Math.toRadians(30)));
        }

        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            if (!isClassAvailable(cls)) {
                return;
            }
            try {
                Fragment f;
                if (getIntent().getBooleanExtra(EXTRA_BASE_FRAGMENT, false)) {
                    f = (Fragment) Class.forName(cls).newInstance();
                } else {
                    // A ClassCastException here, or a class with no accessible no-argument
                    // constructor, is logged and no fragment is added.
                    f = (AbsBaseFragment) Class.forName(cls).newInstance();
                }
                Bundle bd = getIntent().getExtras();
                if (bd != null) {
                    bd.putBoolean(EXTRA_FROM_ACTIVITY, true);
                    f.setArguments(bd);
                }
                getSupportFragmentManager().beginTransaction().add(ResourceIds.Id.frag_container, f).commit();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Any exception counts as unavailable, including the NullPointerException for a null name; the
     * activity then shows an empty container.
     */
    private boolean isClassAvailable(String cls) {
        boolean isAp = false;
        try {
            Class.forName(cls);
            isAp = true;
        } catch (Exception e) {

        }

        return isAp;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分发给Fragment
        Fragment frag = getSupportFragmentManager().findFragmentById(ResourceIds.Id.frag_container);
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }


}
