/*
 * Builds a full-screen splash view from a SplashDrawer that fills the frame and a blank 45dp
 * square skip target pinned top-right, and exposes control through the inner SplashController.
 * After each layout the drawer gets the skip target's on-screen rectangle, and after the first
 * draw a show callback is posted once. Clicks on either child reach a SplashClickListener, but
 * only while the controller's state is not 0. The controller toggles the drawer's overlays, sets
 * its image and resets to the loading look.
 */
package com.zaltatro.android.app.boot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.io.InputStream;

public class SplashCard extends FrameLayout{

    private SplashDrawer drawer;
    private View skipView;
    private SplashDrawer.SplashBase drawerClickListener;
    private boolean firstDraw=true;
    private SplashController controller;
    private SplashShowListener showListener;
    private SplashClickListener clickListener;
    private Rect skipRect=new Rect();
    private int state=0;
    private Activity activity;
    /**
     * activity is stored only after the chained constructor has already built both children.
     */
    public SplashCard(Activity activity){
        this(activity,null);
        this.activity=activity;
    }
    private boolean hasStarted=false;
    private Runnable showRunnable=new Runnable() {
        @Override
        public void run() {
            if (showListener!=null){
                showListener.onShow();
            }
        }
    };
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener is set or while state is 0, the value set at
            // construction and by resetDefault. A skip-view click calls onSkip and a drawer click
            // calls onSplashClick.
            if (clickListener==null||getController().getState()==0)return;
            if (v==skipView){
                if (DebugLog.DEBUG){
                    DebugLog.debug("devlog-boot","skip click");
                }
                clickListener.onSkip();
            }else if (v==drawer){
                if (DebugLog.DEBUG){
                    DebugLog.debug("devlog-boot","splash click");
                }
                clickListener.onSplashClick();
            }
        }
    };
    /**
     * Instance field initializers, including onClickListener, run right after super() returns, so
     * the listener already exists when initDrawer and initSkipView attach it.
     */
    public SplashCard(Context context, AttributeSet attrs){
        super(context, attrs);
        initDrawer(context);
        initSkipView(context);
        controller=new SplashController();
    }

    private void initDrawer(Context context){
        drawer=new SplashDrawer(context);
        LayoutParams lP=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(drawer,lP);
        drawer.setVisibility(VISIBLE);
        drawer.setOnClickListener(onClickListener);
    }
    private  void initSkipView(Context context){

        // A 45dp square with a 25dp top margin and a 13dp right margin. For example, at density
        // 2.0 this gives a 90px square with 50px and 26px margins.
        int size = DisplayUtils.dip2px(context, 45);
        int marginTop = DisplayUtils.dip2px(context, 25);
        int marginRight = DisplayUtils.dip2px(context, 13);
        skipView = new View(context);
        skipView.setClickable(true);
        skipView.setVisibility(VISIBLE);
        LayoutParams lP=new LayoutParams(size,size);
        lP.topMargin=marginTop;
        lP.rightMargin=marginRight;
        lP.gravity= Gravity.TOP|Gravity.RIGHT;
        addView(skipView,lP);
        skipView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses window coordinates and refreshes them on every layout, so the drawer gets the skip
        // target's current place. getSkipRect returns this same Rect object, so callers also see
        // later updates.
        skipView.getGlobalVisibleRect(skipRect);
        drawer.setEntranceRect(skipRect);
    }

    public Rect getSkipRect() {
        return skipRect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // firstDraw makes this run only once. Posting delays onShow until after the current draw
        // pass rather than calling the listener during drawing.
        if (firstDraw){
            firstDraw=false;
            post(showRunnable);
            if (DebugLog.DEBUG){
                DebugLog.debug("devlog-","SplashCard.first dispatchDraw()");
            }
        }
    }

    public SplashController getController(){
        return controller;
    }
   public class SplashController{
        public final int betaImageRes=R.drawable.bg_splash_beta;
        public final int loadingImageRes=R.drawable.bg_splash_loading;

        public void hideSkip(){
            drawer.setSkipVisible(false);
        }
        public void hideBeta(){
            drawer.setBetaVisible(false);
        }
        public void showBeta(){
            drawer.setBetaVisible(true);
        }
        public void hideBottom(){
            drawer.setBottomVisible(false);
        }

        /**
         * If the drawable cannot be loaded, falls back to decoding the beta splash image as a
         * bitmap.
         */
        public void setBackgroundRes(int res){
            try{
                drawer.setBackgroundDrawable(getResources().getDrawable(res));
            }catch (Exception e){
                setBitmapRes(R.drawable.bg_splash_beta);
            }
        }
        /**
         * A decode that throws is replaced by a 10x10 white RGB_565 bitmap. The stream is closed
         * whether or not decoding succeeds.
         */
        public void setBitmapRes(int res){
            Bitmap bitmap;
            InputStream inputStream = null;
            try{
                inputStream = getResources().openRawResource(res, new TypedValue());
                bitmap= BitmapFactory.decodeStream(inputStream);
            }catch (Exception e){
                bitmap= Bitmap.createBitmap(10,10, Bitmap.Config.RGB_565);
                bitmap.eraseColor(0xFFFFFFFF);
            }finally {
                if (inputStream!=null){
                    try{
                        inputStream.close();
                    }catch (Exception ignored){
                    }
                }
            }
            drawer.showBitmap(bitmap);
        }
        public void setShowListener(SplashShowListener showListener){
            SplashCard.this.showListener=showListener;
        }
        public void setClickListener(SplashClickListener clickListener){
            SplashCard.this.clickListener=clickListener;
        }
        public void setDrawerClickListener(SplashDrawer.SplashBase listener){
            drawerClickListener=listener;
        }

        public int getState(){
            return state;
        }

        /**
         * Restores the starting look: state 0, which blocks clicks, a beta badge only on beta
         * builds, skip and bottom hidden, and the loading background.
         */
        public void resetDefault(){
            state=0;
            if (DisplayUtils.isBetaVersion()){
                showBeta();
            }else {
                hideBeta();
            }
            hideSkip();
            hideBottom();
            setBackgroundRes(loadingImageRes);
            if(DebugLog.DEBUG){
                DebugLog.warn("devlog-boot","setDefaultIMG by defaultMode ");
            }
        }

        public void cleanUp(){
            if (drawer!=null){
                drawer.release();
            }
        }
    }

    public interface SplashClickListener{
        void onSkip();
        void onSplashClick();
    }
    public interface SplashShowListener{
        void onShow();
    }
}
