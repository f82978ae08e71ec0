/*
 * Plays a looping guide wobble of the scroll icon while the inherited scrollState is FIXED_LEFT,
 * and otherwise hands drawing to ShakeScrollView. Each updateUI call first advances autoShake by
 * one step, then clears the canvas and draws the icon rotated by autoShakeDegree with its top-left
 * at (circleX - circleR, circleY - circleR). autoShake is a time-driven state machine: initial,
 * then right (440 ms, up to 30° and autoShakeDistance to the right), then left (520 ms, back to 0°
 * and circleR), then keep (680 ms), then right again. Because progress comes from elapsed
 * wall-clock time, the wobble speed does not depend on how often updateUI runs. The circleX it
 * writes is the inherited field, so the wobble moves the same position the superclass uses.
 */
package com.tencent.ams.music.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

/**
 * 卡片抖动组件，支持引导抖动动画
 *
 */
public class AutoGuideShakeScrollView extends ShakeScrollView {

    private final static String TAG = "AutoShakeScrollView";

    // 默认的滚动图标
    private static final String SCROLL_BALL_IMG = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAACXBIWXMAABYlAAAWJQFJUiTwAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAhdSURBVHgB7Z2/UttKFMY/MmnJTR2KKFWgSihCGzOhj3mBQGoyE1ImDeYJcjMTauK8AKQPg29LijhV6FAKejI8gO5+1gqEkWzJ1sra3fObORiEDZLOt2fP/tHuHBwkiqJAvTxV9lDZI2X/KAu0IfU6TKjsImV/lJ0p+8Wf5+bm+nCMOViOdnYLscOfI3bufZiBoqAIKIgev1eiCGEx1glAOZzOpbPbyl4ivzTXRV9bV4mhB8uwRgDK8S31soHY8aZK+LQwQhwq+6bEcAgLaLQAlNNZ0lnKt9Fcp+cRIq4mdm2vJmqHpV3ZceQOx1EcwYRRRO45fpgzZRsQbhK57/hhzqKGCGGmOUAUN+H2ETfjfISJ4rtZ5gh3MAOU4+8r20HcydKCv7BFw2iwE8XN29qpPQJEcTLEUh9ASBMqe113X0JtEUCX+o/q22OI87MIlB3re1QbtUQAXdeL44sTKlutIzcwHgF0tvsT4vwyBMp+qnu3DcMYjQA6nBm/CMfpqEiwC0MYEYDOaA/gd4ZfJWwuMkG8QMVULgBd39P5TyFUSQgDeUGlApBkzzghKhZBZQIQ59dGiApFUIkAxPm1E6IiEUwtgDqcf3JygqOjo4Gdn5+jySwuLmJpaQntdhsrKyswSIgKRDCVAHS2b6yNT2d/+PBhIAAbWV9fx9bWFhYWFmAITkVbnaZ1MK0AmO23YQA6f2Njo/Elfhx0frfbNSmCQyWAdUzIxD2BejRPnD+G5FouLy9hiPY04wcTCUD9w7fqpQND7O3tOeH8BF7L+/fvYZDtSSeYlK4CdNLHet/I+DVv1traGlyEVYHBxJB5wHLZpPAuysOM39jkBZb+PJhQMZzOz8+jiTDM08l518BWjEEB0CccTl4ukxSWqgJ0XRPAIKenp5nH6fw3b9401vmE58Zz5LlmUUNrJlC2U+YDhasAPZPnGIZhGzoL3rwmOz8NI0FWSef519SkXS06s6hQBNDt/X3MEFucT/LO1WBLYJj9onMMi1YBzPoDCLYQoOA8jLEC0Fl/B4Jt7GjfjaRIBKh1kqJQKWOr7ZECUArahKHePqEWWtGYZxLHRYBSTQqhkYz0Ya4AdOkPINjOyCgwKgJI6XeHXF9mCkArJoDgCrlRIC8CSOl3j0yf3hJAdL3qluAWjAK3pupnRYAOBFe51aTPEsBzCK7ydvjADQGoEEGFBBBc5f5wMjgcAaTXz31uTB0bFsBLCK7TTg8VXwlAhwbbFmMUypMstTsgHQE2IfjCVVWfFsATCL5wVdUPBBBdr68v+EGQTBZJIoA43z9a/HIn/YPgFYNCnwhA6n//GPT4ShXgLwG/3NEjRNL+9w92CweMAOJ8f3lCAUj495dHFEAAwVcGVcBDCL7yj+QAfiNJoOeIAHxHkkC/CWayaZTQHEQAniMC8BwRgOeIADyHAggh+EooEcBvLiQC+M1AAH8g+MpfCqDyvegEawilCvAbEYDn9CmAPgRfubijd5iQPMA/LpTv+0k/QAjBNwaRPxHAfxB84xe/JAKQPMA/Bru/JALoQfCN6wigE8EQgi/0k+3l0oNB3yD4wlWVnxbAIQRf6CbfpAVAVUh/gPtcpLeUuxKA3m1SqgH3uRHphyeEfIHgOvkC0KFBqgF3CZWPb0T5rClhnyC4Sm/4QJYApDXgLrvDB24JgCNEkJ5BF+klnT9p8mYF70JwjUyfZgpAJ4M9CK4Q5m0nf3fEh6iYFhzg6OgIX79+xcnJSaH3r6ysoN1uY319HY7QyftFrgComCiKerBcBHt7e/j8+XOpz1AotMvLS7x69QqWw9LfzfvluCeDrM8FDg4OMCllhdNQOqN+OVIALuQCLMWTcu/ePVjO4ajST4o8G/gaFrO1tYVJYR5gOe/GveHuuDew7ahyAVYFVm4nyzp8fn5+UBX8+PFj7PtZ6h8/foyNjQ28ePECFrOb1e4fZg4F0LtM/UQNC0otLS1lHv/9+zdsYsbXESpb1iO8Iyn0eLj+Q7VUBXn17jR1ed004FxfF3E+Kbw+gE4IjQ8ULSwsZB7vdruwBfY5ZLG4uIga+JTX6ZNF2QUiOjA8efTZs2eZx9mepzU5EvDcRvU71CAAtvm3y3ygUA6QRu82xXzAyAqj7IBhAuYi379/z41wFcCQv1wk8UtTeokY/Q/GNi8mhd2wlmffmbBJadD5ZLes80npCJCgIsG/yNiOvAoYStkPf35+Dheg45nDGBQAnd/BBEwsAKJEwMeLWjAAnc+qwHYR1OB89vZNPGo17Sph/MdGnitMbpzNvXFMaA07P8SUzfOpIgDRSSEjQQBDMDFkT97p6enAmsyDBw+wtrY2yGOYzxgkVLY6Sb2fZmoBkDpEINwgRAXOJ5UIgIgIaiNERc4nlQmAiAiME6JC55NKl4rVJ7YKedTcBEy2K3U+qXytYH2Cy5DnC6qE97Jy5xMji0VzJEq3TWV6+fRwcGe96OheWSrNAbJQeQEHJziZRHYnKwcd/k45/gsMYlwARJLD0oQwFPKHqWW/AF6IskeQB0+LwHu0XIfzSS0RII2KBi31sg+JBsOEiGfy9FAjte8Yoi+QrQRJEK/hvViu2/mk9giQRucGH5VZP/96QnqIS32IGTHTPYN0bsDmIke0QvhDD3GStzpL5zcOFRE2lZ1F7nIcxTmQMAreJH2zXOE4aqjjZ5oDjCOKc4SOsuewr9XAjhw26Q71qiuNpNECSKPEwESR9hLN7VWk09lv351FRj8J1gggjQ6nm8qeKHuK2RIiXmCTju+b6rM3hZUCSKOrCYqghWtBmIoQdG6IeIONwWJatmfx1gsgCyWKRAQUBLugH+qfEwtyPhqmXml/lZ0h3lyz72KT7X9B/htAay55rwAAAABJRU5ErkJggg==";

    // 抖动角度最大值：度
    private static final int ICON_AUTO_SHAKE_MAX_DEGREE = 30;

    // 抖动路径距离：像素
    private int autoShakeDistance;
    // 抖动角度：度
    private int autoShakeDegree;
    // 自动抖动初始状态
    private static final int ICON_AUTO_SHAKE_STATE_INITIAL = 0;
    // 自动抖动时图标正向右抖动
    private static final int ICON_AUTO_SHAKE_STATE_TO_RIGHT = 1;
    // 自动抖动时图标正向左抖动
    private static final int ICON_AUTO_SHAKE_STATE_TO_LEFT = 2;
    // 自动抖动时图标正在保持不动
    private static final int ICON_AUTO_SHAKE_STATE_TO_KEEP = 3;
    // 自动抖动图标朝右摇摆持续时间：毫秒ms
    private static final float ICON_RIGHT_SHAKE_ANIMATOR_DURATION = 440f;

    // 自动抖动图标朝左摇摆持续时间：毫秒ms
    private static final float ICON_LEFT_SHAKE_ANIMATOR_DURATION = 520f;

    // 自动抖动图标保持不动持续时间：毫秒ms
    private static final float ICON_KEEP_ANIMATOR_DURATION = 680f;

    /**
     * Holds one of the four ICON_AUTO_SHAKE_STATE values; autoShake does nothing for any other
     * value.
     */
    private int iconAutoShakeState;
    // 向右抖动的开始时间
    private long toRightShakeStartTime = 0;
    // 向左抖动的开始时间
    private long toLeftShakeStartTime = 0;
    // 保持不动的开始时间
    private long toKeepStartTime = 0;

    public AutoGuideShakeScrollView(Context context) {
        super(context);
        // Without initState the state would still be 0 (INITIAL), but autoShakeDistance would stay
        // 0 and the icon would only rotate, not move.
        initState();
    }

    public AutoGuideShakeScrollView(Context context, final Bitmap bitmapCard,
                                    SensorType sensorType,
                                    boolean isBottomStaticClip,
                                    boolean isTopStaticClip,boolean isSmoothEnd) {
        super(context,bitmapCard,sensorType,isBottomStaticClip,isTopStaticClip,isSmoothEnd);
        initState();
    }

    /**
     * Restarts the wobble from INITIAL, so the next FIXED_LEFT frame begins a fresh right swing.
     * autoShakeDistance is 7 dp in pixels, e.g. 21 px at density 3 (7 * 3 + 0.5 = 21.5,
     * truncated).
     */
    private void initState() {
        iconAutoShakeState = ICON_AUTO_SHAKE_STATE_INITIAL;
        autoShakeDistance = ImageUtils.dip2px(getContext(), 7);
        autoShakeDegree = 0;
    }

    /**
     * synchronized, so two callers cannot advance the state machine or move circleX at the same
     * time through this method.
     */
    @Override
    protected synchronized void updateUI() {
        if (scrollState == ShakeScrollState.FIXED_LEFT) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();

                // 绘制小球，update一次画一次
                if (canvas != null) {

                    // 先推进一步抖动状态
                    autoShake();
                    // Clearing first is needed because the icon moves and rotates, and leftover
                    // pixels from the previous frame would otherwise remain visible.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空画布
                    Bitmap bitmapBall = getScrollIcon();
                    int bitmapBallLeft = (int)circleX - (int)circleR;
                    int bitmapBallTop = (int)circleY - (int)circleR;
                    drawRotateBitmap(canvas,paint,bitmapBall,autoShakeDegree,bitmapBallLeft,bitmapBallTop);

                }
            }catch (Throwable e){
                // Catching Throwable keeps any drawing error from escaping; the frame is skipped
                // and only logged.
                Log.e(TAG, "updateUI, error:" + e.getMessage());
            }finally {
                // The canvas is posted back only when lockCanvas returned one, and this happens
                // even after a drawing error.
                if(canvas != null){
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    }catch (Exception e){
                        Log.e(TAG, "updateUI unlock, error:" + e.getMessage());
                    }
                }
            }
        }else {
            // 非固定状态时重置抖动，交给父类绘制
            initState();
            // Resetting here means leaving FIXED_LEFT and returning always restarts the wobble
            // from its first step.
            super.updateUI();
        }
    }

    /**
     * Computes each value from the time elapsed in the current phase. For example, 220 ms into the
     * right swing gives percentageRight 0.5, so the angle is 15° and circleX is circleR + 0.5 *
     * autoShakeDistance. The first call only starts the clock, so that frame is drawn with angle 0
     * and circleX unchanged.
     */
    private void autoShake() {
        switch (iconAutoShakeState) {
            case ICON_AUTO_SHAKE_STATE_INITIAL:
                // 开始一轮进入向右抖动
                iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_RIGHT;
                toRightShakeStartTime = System.currentTimeMillis();
                break;
            case ICON_AUTO_SHAKE_STATE_TO_RIGHT:
                // Dividing this long by a float constant gives float division, so the progress is
                // not truncated to 0 or 1.
                long rightShakeTime = System.currentTimeMillis() - toRightShakeStartTime;
                if (rightShakeTime <= ICON_RIGHT_SHAKE_ANIMATOR_DURATION) {
                    // 按时间比例计算进度
                    float percentageRight = (rightShakeTime / ICON_RIGHT_SHAKE_ANIMATOR_DURATION);

                    // 重新计算应该旋转的角度
                    autoShakeDegree = (int)(ICON_AUTO_SHAKE_MAX_DEGREE * percentageRight);
                    // 重新计算图标应该抖动的位置
                    circleX = circleR  + percentageRight * autoShakeDistance;

                } else {
                    // 切换向左摇摆
                    iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_LEFT;
                    // On overrun the end pose (30°, fully right) is snapped to exactly, so a late
                    // frame never draws past the maximum.
                    toLeftShakeStartTime = System.currentTimeMillis();
                    autoShakeDegree = ICON_AUTO_SHAKE_MAX_DEGREE;
                    circleX = circleR + autoShakeDistance;
                }
                break;
            case ICON_AUTO_SHAKE_STATE_TO_LEFT:
                long leftShakeTime = System.currentTimeMillis() - toLeftShakeStartTime;
                if (leftShakeTime <= ICON_LEFT_SHAKE_ANIMATOR_DURATION) {
                    // 按时间比例计算进度
                    float percentageLeft = 1f - (leftShakeTime / ICON_LEFT_SHAKE_ANIMATOR_DURATION);

                    // percentageLeft falls from 1 to 0. At 130 ms it is 1 - 130/520 = 0.75, giving
                    // (int)22.5 = 22° and circleX = circleR + 0.75 * autoShakeDistance.
                    autoShakeDegree =(int) (ICON_AUTO_SHAKE_MAX_DEGREE * percentageLeft);
                    // 重新计算图标应该抖动的位置
                    circleX = circleR + percentageLeft * autoShakeDistance;
                } else {
                    iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_KEEP;
                    toKeepStartTime = System.currentTimeMillis();
                    // Snaps to the rest pose (0°, circleX = circleR) so the keep phase starts
                    // exactly where the right swing starts.
                    autoShakeDegree = 0;
                    circleX = circleR;
                }
                break;
            case ICON_AUTO_SHAKE_STATE_TO_KEEP:
                long keepShakeTime = System.currentTimeMillis() - toKeepStartTime;
                // During keep the pose is left untouched; after 680 ms the loop goes straight to
                // the right swing and skips INITIAL, so the cycle repeats until initState resets
                // it.
                if (keepShakeTime > ICON_KEEP_ANIMATOR_DURATION) {
                    iconAutoShakeState = ICON_AUTO_SHAKE_STATE_TO_RIGHT;
                    toRightShakeStartTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getDefaultIcon() {
        // Supplies the Base64 text in SCROLL_BALL_IMG as the default icon source for the
        // superclass.
        return SCROLL_BALL_IMG;
    }
}
