/*
 * Runs a data request on a work looper and reports its outcome to a UI handler, which calls the
 * subclass's onRequestSucceeded or onRequestFailed. A HANDLER_CALLBACK_REQ sent to the work
 * handler takes one of three paths: a subclass-defined precondition, the logged-in request through
 * isRequestSuccess, or an immediate failure when nobody is logged in. Either of the first two
 * paths can also require secondaryResult to be true. Results wait for the fragment's first start
 * unless dataReady is set, and are dropped once the fragment is no longer alive.
 */
package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;

public abstract class AbstractNetRequestFragment extends DelegateFragment {

    /**
     * Message codes shared by the handlers: REQ goes to a work handler, and the others go to
     * uiHandler.
     */
    protected static final int HANDLER_CALLBACK_REQ = 1;
    protected static final int HANDLER_CALLBACK_SUCCESS = 2;
    protected static final int HANDLER_CALLBACK_FAILURE = 3;
    protected static final int HANDLER_CALLBACK_MODIFY_SUCCESS = 4;
    protected static final int HANDLER_CALLBACK_SHOW_MESSAGE = 5;

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the fragment, so the subclass callbacks run on that thread.
     */
    protected android.os.Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CALLBACK_SUCCESS:
                    onRequestSucceeded();
                    break;
                case HANDLER_CALLBACK_FAILURE:
                    onRequestFailed();
                    break;
                case HANDLER_CALLBACK_MODIFY_SUCCESS:
                    // After the fixed success toast, the fragment closes itself.
                    showToast("修改成功");
                    finish();
                    break;
                case HANDLER_CALLBACK_SHOW_MESSAGE:
                    // msg.obj must be a String here; any other object throws ClassCastException on
                    // the UI thread.
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private RequestHandler handler;

    protected ApmDataTracker playerHelper;

    /** Tells the user why a download could not start. */
    protected void showDownloadErrorMsg(String text) {
        showToast(text);
    }

    /**
     * When true, results are posted without waiting for the fragment's first start.
     */
    public boolean dataReady = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getWorkHandler returns null until this runs, so requests can only be sent after
        // onActivityCreated.
        handler = new RequestHandler(getWorkLooper());
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCallbacks();
        // The UI queue is cleared first, through the possibly overridden clearCallbacks, and then
        // the work handler is cancelled.
        cancleHandler(handler);
    }

    public void clearCallbacks() {
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    protected Handler getUiHandler() {
        return uiHandler;
    }

    protected RequestHandler getWorkHandler() {
        return handler;
    }

    public class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every result method runs here on the work looper and may block; only the final
            // message reaches the UI thread.
            if (msg.what == HANDLER_CALLBACK_REQ) {
                if (hasPrecondition()) {
                    // Both results are computed before they are combined, so secondaryResult runs
                    // even when the precondition failed. Example: preconditionResult true and
                    // secondaryResult false posts FAILURE.
                    boolean b1 = preconditionResult();
                    if (usesSecondaryResult()) {
                        boolean b2 = secondaryResult();
                        // The wait comes after the work is done, so a slow fragment start delays
                        // only the report, not the request.
                        if (!dataReady)
                            waitForFragmentFirstStart();
                        if (!isAlive() || uiHandler == null)
                            return;
                        if (b1 && b2) {
                            // 请求加载成功
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_SUCCESS);

                        } else {
                            // 请求加载失败的情况
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);
                        }
                    } else {
                        if (!dataReady)
                            waitForFragmentFirstStart();
                        if (!isAlive() || uiHandler == null)
                            return;
                        if (b1) {
                            // 请求加载成功
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_SUCCESS);
                        } else {
                            // 请求加载失败的情况
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);
                        }
                    }
                    return;
                }
                // Without a precondition, the outcome depends on login. With the defaults here (no
                // precondition and no secondary result), isRequestSuccess alone decides.
                if (LoginManager.isLoggedIn() == true) {
                    boolean b1 = isRequestSuccess();
                    if (usesSecondaryResult()) {
                        boolean b2 = secondaryResult();
                        if (!dataReady)
                            waitForFragmentFirstStart();
                        if (!isAlive() || uiHandler == null)
                            return;
                        if (b1 && b2) {
                            // 请求加载成功
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_SUCCESS);

                        } else {
                            // 请求加载失败的情况
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);
                        }
                    } else {
                        if (!dataReady)
                            waitForFragmentFirstStart();
                        if (!isAlive() || uiHandler == null)
                            return;
                        if (b1) {
                            // 请求加载成功
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_SUCCESS);
                        } else {
                            // 请求加载失败的情况
                            uiHandler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);
                        }
                    }
                } else {
                    // 未登陆的情况
                    if (!isAlive() || uiHandler == null)
                        return;
                    // Fails at once without waiting for the fragment's first start, then aborts
                    // playerHelper's report when isReported() is true. playerHelper is never set
                    // in this class, so that step needs a subclass to assign it.
                    uiHandler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);
                    if (playerHelper != null && playerHelper.isReported()) {
                        playerHelper.abortReport();
                    }
                }
            }
        };
    };

    /**
     * 加载数据是否成功的标志
     */
    protected abstract boolean isRequestSuccess();

    protected abstract void onRequestSucceeded();

    protected abstract void onRequestFailed();

    /**
     * 构造第一个前提条件，如果不需要前提条件，则本方法在继承中不被覆盖，默认返回false
     *
     * @return "返回是否需要有前提条件"
     */
    protected boolean hasPrecondition() {
        // Overriding this to return true routes every request through preconditionResult and skips
        // the login check entirely.
        return false;
    }

    /**
     * 前提条件结果
     */
    protected boolean preconditionResult() {
        return false;
    }

    /**
     * 后续条件结果
     */
    protected boolean secondaryResult() {
        return false;
    }

    /**
     * 如果不需要后续条件，则本方法在继承中不被覆盖，默认返回false
     *
     * @return "返回是否使用后续条件的结果"
     */
    protected boolean usesSecondaryResult() {
        // When true, secondaryResult must also return true for success on both the precondition
        // and login paths. It is not consulted when nobody is logged in.
        return false;
    }

}
