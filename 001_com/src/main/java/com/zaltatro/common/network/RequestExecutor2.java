/*
 * Runs network requests through BaseRequestClient, built with the application context and
 * KGHttpVariables. request wraps the base call with a monitoring timer from MonitorManager. It
 * reports the outcome to callbacks that implement ApmListener and logs failures before rethrowing
 * them. getRequestDetail summarizes the base client's last response.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.app.monitor.resource.ProcessNameResolver;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RequestExecutor2 extends BaseRequestClient {

    Map<String, String> extraHeaders = new HashMap<>();

    /**
     * Reachable only through the deprecated create(); createWithFlag uses the constructor that
     * forwards the flag to the base class.
     */
    private RequestExecutor2() {
        super(KGCommonApplication.getContext(), KGHttpVariables.getInstance());
    }

    protected RequestExecutor2(boolean isEnable) {
        super(isEnable, KGCommonApplication.getContext(), KGHttpVariables.getInstance());
    }

    @Deprecated
    public static RequestExecutor2 create() {
        return new RequestExecutor2();
    }

    public static RequestExecutor2 createWithFlag(boolean isEnable) {
        return new RequestExecutor2(isEnable);
    }

    /**
     * Holds nothing to release; calling it has no effect.
     */
    public void release() {}

    /** The APM action the request is counted under; 0 for none. */
    private int apmActionKey;

    public void setApmActionKey(int apmActionKey) {
        this.apmActionKey = apmActionKey;
    }

    /** The request engine asked for; 0 for the default. This executor has one engine, which serves every id. */
    private int engineId;

    public void setEngineId(int engineId) {
        this.engineId = engineId;
    }

    /**
     * The last request this executor got an answer to: "url,status,length,elapsed ms"; "" before
     * the first answer.
     */
    public String getRequestDetail() {
        NetworkResponse response = getResponse();
        if (response == null) {
            return "";
        }
        return response.getUrl() + "," + response.getStatusCode() + "," + response.getContentLength()
                + "," + response.getElapsedMillis();
    }

    /**
     * Any exception or Error from the base request is rethrown unchanged after reporting and
     * logging.
     */
    @Override
    public void request(NetworkRequest2 networkRequest, ResponseCallback<?> callback) throws Exception {
        // Created before the request so its elapsed time covers the whole call. The finally block
        // runs it after success, an exception or an Error, skipping it when null.
        Runnable runnable = MonitorManager.getInstance().createTimedTask(ProcessNameResolver.resolveName(networkRequest));
        try {
            super.request(networkRequest, callback);
            // onSuccess is called only after the base request returns without throwing.
            if (callback instanceof ApmListener) {
                ((ApmListener) callback).onSuccess();
            }
        } catch (Exception e) {
            // The listener gets the classified error code, the message and the exception class
            // name before anything is logged.
            if (callback instanceof ApmListener) {
                ((ApmListener) callback).onFailure(ErrorClassifier.classify(e), e.getMessage(), e.getClass().getName());
            }
            // Unexpected exceptions are logged with their stack trace, while IOExceptions get a
            // one-line message.
            if (!(e instanceof IOException)) {
                DebugLog.logThrowable("Exception when request(" + networkRequest.getRequestModuleName() + ")", e);
            } else {
                DebugLog.logMessage("Exception(" + e.getClass().getName() + ") when request(" + networkRequest.getRequestModuleName() + "): " + e.getMessage());
            }
            throw e;
        } catch (Error e) {
            DebugLog.logMessage("Error(" + e.getClass().getName() + ") when request(" + networkRequest.getRequestModuleName() + "), msg:" + e.getMessage());
            throw e;
        } finally {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

}
