package com.zaltatro.common.module.dlna;

import java.io.IOException;

/**
 * Answers the requests for one path of the DLNA HTTP server.
 */
public abstract class DLNAServlet {

    protected abstract void doHead(DLNAHttpRequest request, DLNAHttpResponse response);

    protected abstract void doGet(DLNAHttpRequest request, DLNAHttpResponse response) throws IOException;

    /** Hands HEAD and GET on; any other method is refused. */
    public void service(DLNAHttpRequest request, DLNAHttpResponse response) throws IOException {
        if ("HEAD".equals(request.getMethod())) {
            doHead(request, response);
        } else if ("GET".equals(request.getMethod())) {
            doGet(request, response);
        } else {
            response.sendError(405, "Method Not Allowed");
        }
    }
}
