/*
 * Adds page-by-page loading to the network request fragment. Each HANDLER_CALLBACK_REQ sent to the
 * pagination handler advances the page counter, calls the subclass's loadPage on the work looper,
 * and then reports success or failure to the parent's UI handler. A failed or throwing load rolls
 * the counter back, so the next request asks for the same page again.
 */
package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.statistics.kpi.FlagTask;

public abstract class AbstractNetPaginationRequestFragment extends
        AbstractNetRequestFragment {

    /**
     * 当前所在的页号
     */
    private int page = 0;

    /**
     * 每页包含的条目数量
     */
    private int pageSize = 20;

    private Handler handler;

    private PaginationHandler workHandler;

    public class PaginationHandler extends Handler {

        public PaginationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Example: after pages 1 and 2 have loaded, page is 2. A failed third attempt raises
            // it to 3, then sets it back to 2, so the next request retries page 3.
            if (msg.what == HANDLER_CALLBACK_REQ) {
                try {
                    page += 1;
                    boolean success = loadPage(page, pageSize);
                    // The result waits for the fragment's first start. If the fragment is gone by
                    // then, the result is dropped with page still advanced, because this return
                    // comes before either branch.
                    waitForFragmentFirstStart();
                    if (handler == null || !isAlive())
                        return;
                    if (success) {
                        // 请求加载成功
                        handler.sendEmptyMessage(HANDLER_CALLBACK_SUCCESS);
                    } else {
                        // 请求加载失败的情况
                        page -= 1;
                        handler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);

                    }
                } catch (Exception e) {
                    page -= 1;
                    // Records a statistics flag for the failed load before reporting the failure.
                    StatisticsDispatcher.dispatch(new FlagTask(
                            getApplicationContext(),
                            2));
                    if (handler == null || !isAlive())
                        return;
                    handler.sendEmptyMessage(HANDLER_CALLBACK_FAILURE);
                }
            }

            return;
        };

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reuses the parent's UI handler, so results reach onRequestSucceeded and onRequestFailed
        // through the parent's message switch.
        handler = getUiHandler();
        workHandler = new PaginationHandler(getWorkLooper());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the counter makes a recreated view start again from page 1.
        page = 0;
        clearCallbacks();
        cancleHandler(workHandler);
    }

    /**
     * 取消所有未结束的callback
     */
    @Override
    public void clearCallbacks() {
        // handler is the parent's uiHandler, so this clears the same queue as the parent's
        // version. The parent's onDestroyView also reaches this override.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载一页数据，返回是否加载成功
     *
     * @param page
     *            "加载的页号"
     * @param pageSize
     *            "加载的页的列表条目数"
     */
    protected abstract boolean loadPage(int page, int pageSize);

    protected PaginationHandler getPaginationHandler() {
        return workHandler;
    }

    protected int getPage() {
        return page;
    }

    protected int getPageSize() {
        return pageSize;
    }

    protected int setPageSize(int pageSize) {
        return this.pageSize = pageSize;
    }

    @Override
    protected boolean isRequestSuccess() {
        // Pages load through getPaginationHandler. With this returning false, a request sent to
        // the parent's work handler under the default settings reports failure.
        return false;
    }

}
