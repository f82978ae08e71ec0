package com.zaltatro.common.module.dlna;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The answer to one DLNA server request. Files are sent whole, or from the first byte of a
 * "Range: bytes=N-" request so that renderers can seek.
 */
public class DLNAHttpResponse {

    private final OutputStream out;
    private final DLNAHttpRequest request;
    private String contentType;

    public DLNAHttpResponse(OutputStream out, DLNAHttpRequest request) {
        this.out = out;
        this.request = request;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The headers that a GET of the file would carry, without its bytes. */
    public void sendHead(String path) throws IOException {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            sendError(404, "Not Found");
            return;
        }
        writeHeader(200, "OK", typeOf(path), file.length(), null);
        out.flush();
    }

    public void sendFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            sendError(404, "Not Found");
            return;
        }
        long length = file.length();
        long from = rangeStart();
        if (from > 0 && from >= length) {
            writeHeader(416, "Requested Range Not Satisfiable", "text/plain", 0, "bytes */" + length);
            out.flush();
            return;
        }
        if (from > 0) {
            writeHeader(206, "Partial Content", typeOf(path), length - from,
                    "bytes " + from + "-" + (length - 1) + "/" + length);
        } else {
            writeHeader(200, "OK", typeOf(path), length, null);
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.flush();
    }

    public void sendError(int code, String message) throws IOException {
        byte[] body = (message == null ? "" : message).getBytes("UTF-8");
        writeHeader(code, message, contentType != null ? contentType : "text/plain; charset=UTF-8",
                body.length, null);
        out.write(body);
        out.flush();
    }

    private long rangeStart() {
        String range = request == null ? null : request.getHeader("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        int dash = range.indexOf('-');
        try {
            return Long.parseLong(range.substring(6, dash < 0 ? range.length() : dash).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String typeOf(String path) {
        if (contentType != null) {
            return contentType;
        }
        int dot = path.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    private void writeHeader(int code, String reason, String type, long length, String contentRange)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        sb.append("Content-Type: ").append(type).append("\r\n");
        sb.append("Content-Length: ").append(length).append("\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }
}
