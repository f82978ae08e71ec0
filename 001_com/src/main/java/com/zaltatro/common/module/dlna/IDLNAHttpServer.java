package com.zaltatro.common.module.dlna;

import java.io.IOException;

/**
 * The HTTP server that renderers fetch local files from.
 */
public interface IDLNAHttpServer {

    void addServlet(String path, DLNAServlet servlet);

    void start() throws IOException;

    void stop();

    int getPort();
}
