package com.zaltatro.android.dlna.net.server;

import com.zaltatro.common.module.dlna.DLNAHttpRequest;
import com.zaltatro.common.module.dlna.DLNAHttpResponse;
import com.zaltatro.common.module.dlna.DLNAServlet;
import com.zaltatro.common.module.dlna.IDLNAHttpServer;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the HTTP server that media renderers fetch local files from. Each request goes to the
 * servlet whose path it starts with; others get a 404.
 */
public class DlnaHttpServerFactory {

    public static IDLNAHttpServer create(int port) {
        return new Server(port);
    }

    private static class Server implements IDLNAHttpServer {
        private final int port;
        private final Map<String, DLNAServlet> servlets = new ConcurrentHashMap<String, DLNAServlet>();
        private ServerSocket serverSocket;
        private ExecutorService workers;

        Server(int port) {
            this.port = port;
        }

        @Override
        public void addServlet(String path, DLNAServlet servlet) {
            servlets.put(path, servlet);
        }

        /** Throws when the port cannot be bound; the caller then tries another. */
        @Override
        public synchronized void start() throws IOException {
            if (serverSocket != null) {
                return;
            }
            final ServerSocket socket = new ServerSocket(port);
            serverSocket = socket;
            workers = Executors.newCachedThreadPool();
            final ExecutorService pool = workers;
            Thread acceptor = new Thread("DlnaHttpServer:" + port) {
                @Override
                public void run() {
                    while (!socket.isClosed()) {
                        try {
                            final Socket client = socket.accept();
                            pool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            });
                        } catch (IOException e) {
                            // closed by stop()
                        }
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
        }

        private void serve(Socket client) {
            try {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                DLNAHttpRequest request = DLNAHttpRequest.read(in);
                if (request == null) {
                    return;
                }
                DLNAHttpResponse response = new DLNAHttpResponse(out, request);
                DLNAServlet servlet = findServlet(request.getPath());
                if (servlet == null) {
                    response.sendError(404, "Not Found");
                } else {
                    servlet.service(request, response);
                }
            } catch (IOException e) {
                // The renderer closed the connection, as it does when it seeks.
                if (DebugLog.DEBUG) {
                    DebugLog.d("DlnaHttpServer", "serve: " + e);
                }
            } finally {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }

        private DLNAServlet findServlet(String path) {
            for (Map.Entry<String, DLNAServlet> entry : servlets.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
            return null;
        }

        @Override
        public synchronized void stop() {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                serverSocket = null;
            }
            if (workers != null) {
                workers.shutdownNow();
                workers = null;
            }
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public String toString() {
            return "DlnaHttpServer:" + port;
        }
    }
}
